// Stand-in for the vendor framework's dialog banner (com.uvc UI toolkit): a text between an optional left and right icon.
package com.uvc.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HeaderPanel extends JPanel
{
  public HeaderPanel(Icon leftIcon, String text, Icon rightIcon)
  {
    super(new BorderLayout(10, 0));
    setBackground(Color.WHITE);
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
    if (leftIcon != null) {
      add(new JLabel(leftIcon), BorderLayout.LINE_START);
    }
    add(new JLabel(text), BorderLayout.CENTER);
    if (rightIcon != null) {
      add(new JLabel(rightIcon), BorderLayout.LINE_END);
    }
  }
}
