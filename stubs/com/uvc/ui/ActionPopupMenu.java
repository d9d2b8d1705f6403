// Stand-in for the vendor framework's popup menu, a plain JPopupMenu (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.JPopupMenu;

public class ActionPopupMenu extends JPopupMenu
{
  public ActionPopupMenu()
  {
  }
}
