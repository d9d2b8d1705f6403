// Stand-in for the vendor framework's flow-layout panel, the styled JPanel under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class FlowPanel extends StyledPanel
{
  public FlowPanel(boolean opaque, int gap)
  {
    super(opaque, gap);
  }
}
