// Stand-in for the vendor framework's empty inset border (com.uvc borders).
package com.uvc.borders;

import java.awt.Component;
import java.awt.Insets;
import javax.swing.border.AbstractBorder;

public class InsetBorder
  extends AbstractBorder
{
  private final int vertical;
  private final int horizontal;
  
  public InsetBorder(int vertical, int horizontal)
  {
    this.vertical = vertical;
    this.horizontal = horizontal;
  }
  
  public Insets getBorderInsets(Component c, Insets insets)
  {
    insets.top = this.vertical;
    insets.bottom = this.vertical;
    insets.left = this.horizontal;
    insets.right = this.horizontal;
    return insets;
  }
  
  public boolean isBorderOpaque()
  {
    return false;
  }
}
