// Stand-in for the vendor framework's busy-indicator styles (com.uvc UI toolkit): the size of the spinning indicator.
package com.uvc.ui;

public class IndicatorStyle
{
  public static final IndicatorStyle DEFAULT = new IndicatorStyle(24);
  public static final IndicatorStyle STANDARD = DEFAULT;
  public static final IndicatorStyle SPINNER = new IndicatorStyle(32);

  final int size;

  protected IndicatorStyle(int size)
  {
    this.size = size;
  }
}
