// Stand-in for the vendor framework's separator, StyledSeparator under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class SeparatorLine extends StyledSeparator
{
  public SeparatorLine(int orientation)
  {
    super(orientation);
  }
}
