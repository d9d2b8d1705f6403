// Stand-in for the vendor framework's toggle toolbar button (com.uvc UI toolkit): a JToggleButton whose icon and text are given by name and bundle key.
package com.uvc.ui;

import com.uvc.ui.icons.IconLoader;
import javax.swing.Action;
import javax.swing.JToggleButton;

public class ToggleItem extends JToggleButton
{
  public ToggleItem()
  {
    setFocusable(false);
  }

  public ToggleItem(Action action)
  {
    super(action);
    setFocusable(false);
  }

  public void setIconKey(String iconKey)
  {
    setIcon(IconLoader.getIcon(iconKey));
  }

  public void setResourceKey(String bundle, String key)
  {
    setText(ActionFactory.text(bundle, key));
  }
}
