// Stand-in for the vendor framework's styled JPanel (com.uvc UI toolkit).
package com.uvc.ui;

import java.awt.FlowLayout;
import javax.swing.JPanel;

public class StyledPanel extends JPanel
{
  private boolean forceOpaque;

  public StyledPanel()
  {
  }

  public StyledPanel(boolean opaque)
  {
    setOpaque(opaque);
  }

  public StyledPanel(boolean opaque, boolean doubleBuffered)
  {
    super(doubleBuffered);
    setOpaque(opaque);
  }

  public StyledPanel(boolean opaque, int gap)
  {
    super(new FlowLayout(FlowLayout.LEADING, gap, 0));
    setOpaque(opaque);
  }

  public void setForceOpaque(boolean forceOpaque)
  {
    this.forceOpaque = forceOpaque;
    repaint();
  }

  public boolean isOpaque()
  {
    return this.forceOpaque || super.isOpaque();
  }
}
