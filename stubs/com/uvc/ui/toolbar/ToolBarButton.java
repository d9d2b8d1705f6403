// Stand-in for the vendor framework's toolbar button, ToolbarButton under another name (com.uvc UI toolkit).
package com.uvc.ui.toolbar;

import com.uvc.ui.ToolbarButton;
import com.uvc.ui.controls.ButtonStyle;

public class ToolBarButton extends ToolbarButton
{
  public ToolBarButton(ButtonStyle style, int iconSize)
  {
    super(style, iconSize);
  }
}
