// Stand-in for the vendor framework's link button, StyledButton under another name (com.uvc UI toolkit).
package com.uvc.ui.controls;

import com.uvc.ui.StyledButton;

public class LinkButton extends StyledButton
{
  public LinkButton()
  {
    super(ButtonStyle.LINK, 16);
  }

  public LinkButton(ButtonStyle style, int iconSize)
  {
    super(style, iconSize);
  }
}
