// Stand-in for the vendor framework's separator, com.uvc.ui.StyledSeparator under another name (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.ui.StyledSeparator;

public class AppSeparator extends StyledSeparator
{
  public AppSeparator()
  {
  }
}
