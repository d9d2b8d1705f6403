// Stand-in for the vendor framework's section title with a rule (com.uvc UI toolkit).
package com.uvc.gui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

public class SectionHeader
  extends JPanel
{
  private final JLabel titleLabel;
  
  public SectionHeader()
  {
    super(new GridBagLayout());
    setOpaque(false);
    this.titleLabel = new JLabel();
    this.titleLabel.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD));
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 0, 0, 5);
    add(this.titleLabel, c);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.weightx = 1.0D;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(new JSeparator(), c);
  }
  
  public void setTitle(String title)
  {
    this.titleLabel.setText(title);
  }
  
  public JLabel getTitleLabel()
  {
    return this.titleLabel;
  }
}
