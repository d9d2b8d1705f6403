// Stand-in for the vendor framework's label styles (com.uvc UI toolkit): each style is a font style and size change applied by LabelField.
package com.uvc.ui;

import java.awt.Font;

public class LabelStyle
{
  public static final LabelStyle LABEL = new LabelStyle(Font.PLAIN, 0.0F);
  public static final LabelStyle LABEL_STRONG = new LabelStyle(Font.BOLD, 0.0F);
  public static final LabelStyle HEADING = new LabelStyle(Font.BOLD, 2.0F);
  public static final LabelStyle HEADER = new LabelStyle(Font.BOLD, 4.0F);
  public static final LabelStyle TITLE = new LabelStyle(Font.BOLD, 6.0F);
  public static final LabelStyle STATUS = new LabelStyle(Font.PLAIN, -1.0F);

  final int fontStyle;
  final float sizeDelta;

  protected LabelStyle(int fontStyle, float sizeDelta)
  {
    this.fontStyle = fontStyle;
    this.sizeDelta = sizeDelta;
  }

  Font derive(Font base)
  {
    return base.deriveFont(this.fontStyle, base.getSize2D() + this.sizeDelta);
  }
}
