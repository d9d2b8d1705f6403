// Stand-in for the vendor framework's popup menu, ActionPopupMenu under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class StyledPopupMenu extends ActionPopupMenu
{
  public StyledPopupMenu()
  {
  }
}
