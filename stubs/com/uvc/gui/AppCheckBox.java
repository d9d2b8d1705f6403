// Stand-in for the vendor framework's check box, com.uvc.ui.StyledCheckBox under another name (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.ui.StyledCheckBox;

public class AppCheckBox extends StyledCheckBox
{
  public AppCheckBox()
  {
  }
}
