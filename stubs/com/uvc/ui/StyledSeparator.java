// Stand-in for the vendor framework's separator, a plain JSeparator (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.JSeparator;

public class StyledSeparator extends JSeparator
{
  public StyledSeparator()
  {
  }

  /** orientation: VERTICAL, or a horizontal line (the callers' 5: the line under a form's section) */
  public StyledSeparator(int orientation)
  {
    super(orientation == VERTICAL ? VERTICAL : HORIZONTAL);
  }
}
