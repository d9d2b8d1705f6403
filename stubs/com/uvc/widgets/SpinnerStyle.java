// Stand-in for the vendor framework's busy-indicator styles, com.uvc.ui.IndicatorStyle under another name (com.uvc UI toolkit).
package com.uvc.widgets;

import com.uvc.ui.IndicatorStyle;

public class SpinnerStyle extends IndicatorStyle
{
  private SpinnerStyle()
  {
    super(0);
  }
}
