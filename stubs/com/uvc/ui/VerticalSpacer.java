// Stand-in for the vendor framework's vertical filler (com.uvc UI toolkit): an empty component that takes up the free height.
package com.uvc.ui;

import java.awt.Dimension;
import javax.swing.Box;

public class VerticalSpacer extends Box.Filler
{
  public VerticalSpacer()
  {
    super(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, Short.MAX_VALUE));
  }
}
