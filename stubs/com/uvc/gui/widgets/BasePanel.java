// Stand-in for the vendor framework's styled JPanel, com.uvc.ui.StyledPanel under another name (com.uvc UI toolkit).
package com.uvc.gui.widgets;

import com.uvc.ui.StyledPanel;

public class BasePanel extends StyledPanel
{
  public BasePanel(boolean opaque, boolean doubleBuffered)
  {
    super(opaque, doubleBuffered);
  }
}
