// Stand-in for the vendor framework's menu separator, StyledSeparator under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class MenuSeparator extends StyledSeparator
{
  public MenuSeparator()
  {
  }
}
