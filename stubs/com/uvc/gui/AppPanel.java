// Stand-in for the vendor framework's styled JPanel, com.uvc.ui.StyledPanel under another name (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.ui.StyledPanel;

public class AppPanel extends StyledPanel
{
  public AppPanel()
  {
  }
}
