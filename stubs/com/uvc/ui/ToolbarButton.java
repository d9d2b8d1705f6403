// Stand-in for the vendor framework's toolbar button (com.uvc UI toolkit): an IconButton that does not take the focus.
package com.uvc.ui;

import com.uvc.ui.controls.ButtonStyle;

public class ToolbarButton extends IconButton
{
  public ToolbarButton()
  {
    setFocusable(false);
  }

  public ToolbarButton(ButtonStyle style, int iconSize)
  {
    super(style, iconSize);
    setFocusable(false);
  }
}
