// Stand-in for the vendor framework's Action-based menu item, ActionMenuItem under another name (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.Action;

public class StyledMenuItem extends ActionMenuItem
{
  public StyledMenuItem()
  {
  }

  public StyledMenuItem(Action action)
  {
    super(action);
  }

  public StyledMenuItem(Action action, boolean menuText)
  {
    super(action, menuText);
  }
}
