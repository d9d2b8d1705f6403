// Stand-in for JClass PageLayout (commercial print layout library): the document the flows fill; breaks its content into pages of the page format and prints or previews them (java.awt.print).
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.Vector;

import javax.swing.JComponent;

public class JCDocument implements Pageable, Printable
{
  static final Object PAGE_BREAK = new Object();
  private static final double BAND = 18;

  final PageFormat format;
  final String header;
  final int firstPage;
  final boolean fit;
  private final Vector blocks = new Vector();
  private Vector pages;

  /**
   * @param header text printed at the top of every page (empty for none)
   * @param firstPage number of the first page minus one
   * @param fit scale components down to the page
   */
  public JCDocument(PageFormat format, String header, int firstPage, boolean fit)
  {
    this.format = format;
    this.header = header == null ? "" : header;
    this.firstPage = firstPage;
    this.fit = fit;
  }

  public int getNumberOfPages()
  {
    return layout().size();
  }

  /**
   * Returns this document's one format for any index, even one past the last page, whereas the
   * java.awt.print Pageable contract says to throw IndexOutOfBoundsException for a page the
   * document does not hold.
   */
  public PageFormat getPageFormat(int pageIndex)
  {
    return this.format;
  }

  /**
   * Returns this document for any index without a range check, whereas the Pageable contract says
   * to throw IndexOutOfBoundsException for a missing page; only print itself answers NO_SUCH_PAGE.
   */
  public Printable getPrintable(int pageIndex)
  {
    return this;
  }

  public int print(Graphics g0, PageFormat pf, int pageIndex)
  {
    Vector pages = layout();
    if (pageIndex < 0 || pageIndex >= pages.size())
      return NO_SUCH_PAGE;
    Graphics2D g = (Graphics2D)g0.create();
    g.translate(this.format.getImageableX(), this.format.getImageableY());
    double w = width();
    Font small = new Font("SansSerif", Font.PLAIN, 8);
    g.setColor(Color.black);
    g.setFont(small);
    if (this.header.length() > 0)
      g.drawString(this.header, 0f, 10f);
    String number = String.valueOf(this.firstPage + pageIndex + 1);
    g.drawString(number, (float)(w - g.getFontMetrics().stringWidth(number)), (float)(this.format.getImageableHeight() + (this.format.getHeight() - this.format.getImageableY() - this.format.getImageableHeight()) / 2 + 3));
    double top = top();
    Vector items = (Vector)pages.get(pageIndex);
    for (int i = 0; i < items.size(); i++)
    {
      Object[] item = (Object[])items.get(i);
      double y = top + ((Double)item[item.length - 1]).doubleValue();
      String kind = (String)item[0];
      if (kind.equals("row"))
        JCFrame.paintRow(g, (Object[])item[1], 0, y);
      else if (kind.equals("frame"))
        ((JCFrame)item[1]).paint(g, 0, y, this.fit);
      else if (kind.equals("headers"))
        ((JCPageTable)item[1]).paintHeaders(g, 0, y);
      else if (kind.equals("trow"))
        ((JCPageTable)item[1]).paintRow(g, ((Integer)item[2]).intValue(), 0, y, false);
      else
        paintComponent(g, (JComponent)item[1], 0, y, w, this.fit);
    }
    g.dispose();
    return PAGE_EXISTS;
  }

  // --- internal

  void add(Object block)
  {
    this.blocks.add(block);
    this.pages = null;
  }

  Object lastBlock()
  {
    return this.blocks.isEmpty() ? null : this.blocks.lastElement();
  }

  double width()
  {
    return this.format.getImageableWidth();
  }

  private double top()
  {
    return this.header.length() > 0 ? BAND : 0;
  }

  private double height()
  {
    return this.format.getImageableHeight() - top();
  }

  /**
   * @return the pages: each a Vector of items Object[]{kind, what..., Double y}
   */
  synchronized Vector layout()
  {
    if (this.pages != null)
      return this.pages;
    Vector pages = new Vector();
    Vector page = new Vector();
    double y = 0;
    double h = height();
    for (int b = 0; b < this.blocks.size(); b++)
    {
      Object block = this.blocks.get(b);
      if (block == PAGE_BREAK)
      {
        pages.add(page);
        page = new Vector();
        y = 0;
      }
      else if (block instanceof JCFrame && ((JCFrame)block).pasted.isEmpty())
      {
        Vector rows = ((JCFrame)block).rows();
        for (int r = 0; r < rows.size(); r++)
        {
          double rh = ((double[])((Object[])rows.get(r))[0])[0];
          if (y + rh > h && y > 0)
          {
            pages.add(page);
            page = new Vector();
            y = 0;
          }
          page.add(new Object[]{"row", rows.get(r), Double.valueOf(y)});
          y += rh;
        }
      }
      else if (block instanceof JCFrame)
      {
        double fh = ((JCFrame)block).height();
        if (y + fh > h && y > 0)
        {
          pages.add(page);
          page = new Vector();
          y = 0;
        }
        page.add(new Object[]{"frame", block, Double.valueOf(y)});
        y += fh;
      }
      else if (block instanceof JCPageTable)
      {
        JCPageTable table = (JCPageTable)block;
        table.fit(width());
        double hh = table.headerHeight();
        boolean headersShown = false;
        for (int r = 0; r < table.rows.size(); r++)
        {
          double rh = table.rowHeight(r);
          if (y + rh + (headersShown ? 0 : hh) > h && y > 0)
          {
            pages.add(page);
            page = new Vector();
            y = 0;
            headersShown = false;
          }
          if (!headersShown)
          {
            page.add(new Object[]{"headers", table, Double.valueOf(y)});
            y += hh;
            headersShown = true;
          }
          page.add(new Object[]{"trow", table, Integer.valueOf(r), Double.valueOf(y)});
          y += rh;
        }
      }
      else
      {
        Dimension d = size((JComponent)block);
        double ch = this.fit && d.width > width() ? d.height * width() / d.width : d.height;
        if (y + ch > h && y > 0)
        {
          pages.add(page);
          page = new Vector();
          y = 0;
        }
        page.add(new Object[]{"component", block, Double.valueOf(y)});
        y += ch;
      }
    }
    if (!page.isEmpty() || pages.isEmpty())
      pages.add(page);
    this.pages = pages;
    return pages;
  }

  static Dimension size(JComponent c)
  {
    Dimension d = c.getSize();
    if (d.width <= 0 || d.height <= 0)
    {
      d = c.getPreferredSize();
      c.setSize(d);
    }
    return d;
  }

  private static void layoutTree(Component c)
  {
    if (c instanceof Container)
    {
      ((Container)c).doLayout();
      Component[] children = ((Container)c).getComponents();
      for (int i = 0; i < children.length; i++)
        layoutTree(children[i]);
    }
  }

  /**
   * paints the component at x, y, scaled down to the width if fit is set, else clipped to it
   */
  static void paintComponent(Graphics2D g, JComponent c, double x, double y, double width, boolean fit)
  {
    Dimension d = size(c);
    if (c.getParent() == null)
      layoutTree(c);
    Graphics2D g2 = (Graphics2D)g.create();
    g2.translate(x, y);
    if (fit && d.width > width)
      g2.scale(width / d.width, width / d.width);
    else
      g2.clipRect(0, 0, (int)Math.ceil(width), d.height);
    c.printAll(g2);
    g2.dispose();
  }
}
