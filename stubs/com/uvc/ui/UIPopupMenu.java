// Stand-in for the vendor framework's popup menu, ActionPopupMenu under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class UIPopupMenu extends ActionPopupMenu
{
  public UIPopupMenu()
  {
  }
}
