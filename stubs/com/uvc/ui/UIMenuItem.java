// Stand-in for the vendor framework's Action-based menu item, ActionMenuItem under another name (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.Action;

public class UIMenuItem extends ActionMenuItem
{
  public UIMenuItem()
  {
  }

  public UIMenuItem(Action action)
  {
    super(action);
  }

  public UIMenuItem(Action action, boolean menuText)
  {
    super(action, menuText);
  }
}
