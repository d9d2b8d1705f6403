// Stand-in for the vendor framework's toggle toolbar button, com.uvc.ui.ToggleItem under another name (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.ui.ToggleItem;
import javax.swing.Action;

public class ToggleActionButton extends ToggleItem
{
  public ToggleActionButton(Action action)
  {
    super(action);
  }
}
