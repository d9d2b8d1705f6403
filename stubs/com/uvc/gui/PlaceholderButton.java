// Stand-in for the vendor framework's styled button, com.uvc.ui.StyledButton under another name (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.ui.StyledButton;

public class PlaceholderButton extends StyledButton
{
  public PlaceholderButton()
  {
  }
}
