// Stand-in for the vendor framework's Action-based check box menu item (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public class ActionCheckMenuItem extends JCheckBoxMenuItem
{
  public ActionCheckMenuItem(Action action)
  {
    super(action);
  }
}
