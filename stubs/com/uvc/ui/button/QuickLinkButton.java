// Stand-in for the vendor framework's quick-link button, StyledButton with an icon key (com.uvc UI toolkit).
package com.uvc.ui.button;

import com.uvc.ui.IconButton;
import com.uvc.ui.controls.ButtonStyle;

public class QuickLinkButton extends IconButton
{
  public QuickLinkButton(ButtonStyle style, int iconSize)
  {
    super(style, iconSize);
  }
}
