// Stand-in for the vendor framework's styled button (com.uvc UI toolkit): a JButton drawn after its ButtonStyle.
package com.uvc.ui;

import com.uvc.ui.controls.ButtonStyle;
import java.awt.Cursor;
import javax.swing.JButton;
import javax.swing.UIManager;

public class StyledButton extends JButton
{
  public StyledButton()
  {
  }

  /** iconSize: the size class (16/32) of the icons the button shows; the stand-in's icons keep their own size. */
  public StyledButton(ButtonStyle style, int iconSize)
  {
    setBorderPainted(style.borderPainted);
    setContentAreaFilled(style.contentAreaFilled);
    if (style == ButtonStyle.LINK) {
      setForeground(UIManager.getColor("textHighlight"));
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
  }
}
