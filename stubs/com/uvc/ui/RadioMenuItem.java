// Stand-in for the vendor framework's Action-based radio menu item, ActionRadioMenuItem under another name (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.Action;

public class RadioMenuItem extends ActionRadioMenuItem
{
  public RadioMenuItem(Action action)
  {
    super(action);
  }
}
