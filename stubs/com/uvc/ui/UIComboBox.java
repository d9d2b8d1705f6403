// Stand-in for the vendor framework's combo box, StyledComboBox under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class UIComboBox extends StyledComboBox
{
  public UIComboBox()
  {
  }
}
