// Stand-in for the vendor framework's printing (com.uvc print toolkit): prints a text pane's content over as many pages as it needs, breaking between lines.
package com.uvc.print;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;

import javax.swing.JTextPane;

public class TextPanePrintable implements Printable
{
  private final JTextPane pane;
  private final boolean shrinkToWidth;

  /**
   * @param shrinkToWidth lay the text out at its own width and scale it down to the page; else wrap at the page width
   */
  public TextPanePrintable(JTextPane pane, boolean shrinkToWidth)
  {
    this.pane = pane;
    this.shrinkToWidth = shrinkToWidth;
  }

  public int print(Graphics g, PageFormat pf, int pageIndex)
  {
    if (this.pane.getDocument().getLength() == 0)
      return NO_SUCH_PAGE;
    double width = pf.getImageableWidth();
    double scale = 1;
    if (this.shrinkToWidth)
    {
      this.pane.setSize(this.pane.getPreferredSize());
      scale = Math.min(1, width / Math.max(1, this.pane.getPreferredSize().width));
    }
    else
      this.pane.setSize((int)width, Integer.MAX_VALUE / 2);
    Dimension d = this.pane.getPreferredSize();
    this.pane.setSize(this.shrinkToWidth ? d.width : (int)width, d.height);
    int pageHeight = (int)(pf.getImageableHeight() / scale);
    ArrayList breaks = new ArrayList();
    int top = 0;
    breaks.add(Integer.valueOf(0));
    while (top + pageHeight < d.height)
    {
      int end = top + pageHeight;
      try
      {
        int pos = this.pane.viewToModel2D(new Point(0, end));
        Rectangle2D r = this.pane.modelToView2D(pos);
        if (r != null && r.getY() > top && r.getY() < end && r.getY() + r.getHeight() > end)
          end = (int)r.getY();
      }
      catch (Exception e)
      {
        // keep the plain cut
      }
      top = end;
      breaks.add(Integer.valueOf(top));
    }
    if (pageIndex >= breaks.size())
      return NO_SUCH_PAGE;
    int from = ((Integer)breaks.get(pageIndex)).intValue();
    int to = pageIndex + 1 < breaks.size() ? ((Integer)breaks.get(pageIndex + 1)).intValue() : d.height;
    Graphics2D g2 = (Graphics2D)g.create();
    g2.translate(pf.getImageableX(), pf.getImageableY());
    g2.scale(scale, scale);
    g2.clip(new Rectangle(0, 0, this.pane.getWidth(), to - from));
    g2.translate(0, -from);
    this.pane.printAll(g2);
    g2.dispose();
    return PAGE_EXISTS;
  }
}
