// Stand-in for the vendor framework's busy indicator, com.uvc.ui.BusyIndicatorFactory under another name (com.uvc UI toolkit).
package com.uvc.widgets;

import com.uvc.ui.BusyIndicatorFactory;

public class SpinnerFactory extends BusyIndicatorFactory
{
  private SpinnerFactory()
  {
  }
}
