// Stand-in for the vendor framework's toolbar button, ToolbarButton under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class ToolbarItem extends ToolbarButton
{
  public ToolbarItem()
  {
  }
}
