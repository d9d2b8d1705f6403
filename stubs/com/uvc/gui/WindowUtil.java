// Stand-in for the vendor framework's message box and window helpers, com.uvc.ui.MessageDialog under another name (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.ui.MessageDialog;

public class WindowUtil extends MessageDialog
{
  private WindowUtil()
  {
  }
}
