// Stand-in for the vendor framework's OK/Cancel button bar, ButtonPanel under another name (com.uvc UI toolkit).
package com.uvc.ui.panels;

import com.uvc.ui.BaseDialog;

public class LoadAttendeesTask extends ButtonPanel
{
  public LoadAttendeesTask(BaseDialog dialog, boolean okOnly)
  {
    super(dialog, okOnly);
  }
}
