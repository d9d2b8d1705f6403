// Stand-in for the vendor framework's text field, com.uvc.ui.SearchTextField under another name (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.ui.SearchTextField;

public class AppTextField extends SearchTextField
{
  public AppTextField(int maxLength)
  {
    super(maxLength);
  }
}
