// Stand-in for the vendor framework's small drop-down arrow icon (com.uvc UI toolkit).
package com.uvc.ui.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;
import javax.swing.UIManager;

public class ArrowIcon
  implements Icon
{
  public ArrowIcon()
  {
  }
  
  public int getIconWidth()
  {
    return 7;
  }
  
  public int getIconHeight()
  {
    return 4;
  }
  
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    Color color = c != null && !c.isEnabled() ? UIManager.getColor("Label.disabledForeground") : c != null ? c.getForeground() : null;
    g.setColor(color != null ? color : Color.black);
    for (int i = 0; i < 4; i++) {
      g.drawLine(x + i, y + i, x + 6 - i, y + i);
    }
  }
}
