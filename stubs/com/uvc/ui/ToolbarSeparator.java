// Stand-in for the vendor framework's toolbar separator, a vertical StyledSeparator (com.uvc UI toolkit).
package com.uvc.ui;

public class ToolbarSeparator extends StyledSeparator
{
  public ToolbarSeparator()
  {
    super(VERTICAL);
  }
}
