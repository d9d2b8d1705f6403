// Stand-in for the vendor framework's localized menu, ActionMenu under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class StyledMenu extends ActionMenu
{
  public StyledMenu()
  {
  }

  public StyledMenu(String bundle, String key, String actionCommand, boolean topLevel)
  {
    super(bundle, key, actionCommand, topLevel);
  }
}
