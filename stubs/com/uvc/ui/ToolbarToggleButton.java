// Stand-in for the vendor framework's toggle toolbar button, ToggleItem under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class ToolbarToggleButton extends ToggleItem
{
  public ToolbarToggleButton()
  {
  }
}
