// Stand-in for the vendor framework's check box, StyledCheckBox under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class UICheckBox extends StyledCheckBox
{
  public UICheckBox()
  {
  }
}
