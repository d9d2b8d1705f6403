// Stand-in for the vendor framework's time-zone combo box, a UIComboBox its owner fills with the zone names (com.uvc UI toolkit).
package com.uvc.ui.controls;

import com.uvc.ui.UIComboBox;

public class TimeZoneComboBox extends UIComboBox
{
  public TimeZoneComboBox()
  {
  }
}
