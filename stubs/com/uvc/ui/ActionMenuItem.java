// Stand-in for the vendor framework's Action-based menu item (com.uvc UI toolkit).
package com.uvc.ui;

import com.uvc.ui.icons.IconLoader;
import javax.swing.Action;
import javax.swing.JMenuItem;

public class ActionMenuItem extends JMenuItem
{
  public ActionMenuItem()
  {
  }

  public ActionMenuItem(Action action)
  {
    super(action);
  }

  /** With menuText the item shows the action's long (menu) text, e.g. "Open..." instead of "Open". */
  public ActionMenuItem(Action action, boolean menuText)
  {
    super(action);
    Object longName = action.getValue(Action.LONG_DESCRIPTION);
    if (menuText && longName != null) {
      setText((String)longName);
    }
  }

  public void setIconName(String iconName)
  {
    setIcon(IconLoader.getIcon(iconName));
  }
}
