// Stand-in for the vendor framework's separator, a plain JSeparator (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.JSeparator;

public class StyledSeparator extends JSeparator
{
  public StyledSeparator()
  {
  }

  public StyledSeparator(int orientation)
  {
    super(orientation);
  }
}
