// Stand-in for the vendor framework's message box and window helpers, MessageDialog under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class StyledOptionPane extends MessageDialog
{
  private StyledOptionPane()
  {
  }
}
