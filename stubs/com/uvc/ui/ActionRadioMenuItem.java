// Stand-in for the vendor framework's Action-based radio menu item (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

public class ActionRadioMenuItem extends JRadioButtonMenuItem
{
  public ActionRadioMenuItem(Action action)
  {
    super(action);
  }
}
