// Stand-in for the vendor framework's opaque panel, the styled JPanel under another name (com.uvc UI toolkit).
package com.uvc.ui.widgets;

import com.uvc.ui.StyledPanel;

public class OpaquePanel extends StyledPanel
{
  public OpaquePanel(boolean opaque, boolean doubleBuffered)
  {
    super(opaque, doubleBuffered);
  }
}
