// Stand-in for the vendor framework's one-pixel border drawn on chosen sides (com.uvc borders).
package com.uvc.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class PartialLineBorder
  extends AbstractBorder
{
  private final boolean top;
  private final boolean left;
  private final boolean bottom;
  private final boolean right;
  private final Color color;
  
  public PartialLineBorder(boolean top, boolean left, boolean bottom, boolean right, Color color)
  {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
    this.color = color;
  }
  
  private Color getLineColor()
  {
    if (this.color != null) {
      return this.color;
    }
    Color c = UIManager.getColor("Table.gridColor");
    return c != null ? c : Color.gray;
  }
  
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    g.setColor(getLineColor());
    if (this.top) {
      g.drawLine(x, y, x + width - 1, y);
    }
    if (this.bottom) {
      g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }
    if (this.left) {
      g.drawLine(x, y, x, y + height - 1);
    }
    if (this.right) {
      g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
    }
  }
  
  public Insets getBorderInsets(Component c, Insets insets)
  {
    insets.top = this.top ? 1 : 0;
    insets.left = this.left ? 1 : 0;
    insets.bottom = this.bottom ? 1 : 0;
    insets.right = this.right ? 1 : 0;
    return insets;
  }
}
