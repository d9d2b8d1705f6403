// Stand-in for the vendor framework's scroll-pane corner panel matching a table header (com.uvc widgets).
package com.uvc.widgets;

import java.awt.Dimension;
import javax.swing.JPanel;
import javax.swing.table.JTableHeader;

public class HeaderCornerPanel
  extends JPanel
{
  private final JTableHeader header;
  private int cornerWidth;
  
  public HeaderCornerPanel(JTableHeader header)
  {
    this.header = header;
    this.cornerWidth = -1;
  }
  
  public void setCornerWidth(int width)
  {
    this.cornerWidth = width;
    revalidate();
    repaint();
  }
  
  public Dimension getPreferredSize()
  {
    Dimension size = super.getPreferredSize();
    if (this.cornerWidth >= 0) {
      size.width = this.cornerWidth;
    }
    if (this.header != null) {
      size.height = Math.max(size.height, this.header.getPreferredSize().height);
    }
    return size;
  }
}
