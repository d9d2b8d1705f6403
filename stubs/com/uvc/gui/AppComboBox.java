// Stand-in for the vendor framework's combo box, com.uvc.ui.StyledComboBox under another name (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.ui.StyledComboBox;

public class AppComboBox extends StyledComboBox
{
  public AppComboBox()
  {
  }
}
