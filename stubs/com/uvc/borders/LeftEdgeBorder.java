// Stand-in for the vendor framework's one-pixel left-edge line border (com.uvc borders).
package com.uvc.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class LeftEdgeBorder
  extends AbstractBorder
{
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    Color color = UIManager.getColor("Table.gridColor");
    g.setColor(color != null ? color : Color.gray);
    g.drawLine(x, y, x, y + height - 1);
  }
  
  public Insets getBorderInsets(Component c, Insets insets)
  {
    insets.top = 0;
    insets.left = 1;
    insets.bottom = 0;
    insets.right = 0;
    return insets;
  }
}
