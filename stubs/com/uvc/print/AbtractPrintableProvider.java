// Stand-in for the vendor framework's printing (com.uvc print toolkit): the pages of a PrintablePageProvider, item after item, with a header and a footer line.
package com.uvc.print;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.SwingConstants;

public class AbtractPrintableProvider implements Pageable
{
  private final PrintablePageProvider provider;
  private final MessageFormat header;
  private final int headerAlignment;
  private final MessageFormat footer;
  private final int footerAlignment;
  private final PageFormat format;
  private final int maxPages;
  private final Date printed = new Date();
  /** physical pages: Object[]{Printable, Integer page of that printable} */
  private ArrayList pages;

  /**
   * @param header, footer formats of the lines above and below the pages ({0} page number, {1} date printed)
   * @param headerAlignment, footerAlignment SwingConstants.LEFT, CENTER or RIGHT
   * @param maxPages most pages to print, -1 for all
   */
  public AbtractPrintableProvider(PrintablePageProvider provider, MessageFormat header, int headerAlignment,
                                  MessageFormat footer, int footerAlignment, PageFormat format, int maxPages)
  {
    this.provider = provider;
    this.header = header;
    this.headerAlignment = headerAlignment;
    this.footer = footer;
    this.footerAlignment = footerAlignment;
    this.format = format;
    this.maxPages = maxPages;
  }

  public int getNumberOfPages()
  {
    return pages().size();
  }

  public PageFormat getPageFormat(int pageIndex)
  {
    return this.format;
  }

  public Printable getPrintable(final int pageIndex)
  {
    return new Printable()
    {
      public int print(Graphics g, PageFormat pf, int index) throws PrinterException
      {
        ArrayList pages = pages();
        if (pageIndex >= pages.size())
          return NO_SUCH_PAGE;
        Object[] page = (Object[])pages.get(pageIndex);
        int result = ((Printable)page[0]).print(g, pf, ((Integer)page[1]).intValue());
        Object[] args = {Integer.valueOf(pageIndex + 1), AbtractPrintableProvider.this.printed};
        line(g, pf, AbtractPrintableProvider.this.header, AbtractPrintableProvider.this.headerAlignment, args, true);
        line(g, pf, AbtractPrintableProvider.this.footer, AbtractPrintableProvider.this.footerAlignment, args, false);
        return result;
      }
    };
  }

  private static void line(Graphics g, PageFormat pf, MessageFormat format, int alignment, Object[] args, boolean top)
  {
    if (format == null)
      return;
    String text = format.format(args);
    g.setFont(new Font("SansSerif", Font.PLAIN, 8));
    int w = g.getFontMetrics().stringWidth(text);
    double x = pf.getImageableX();
    if (alignment == SwingConstants.RIGHT)
      x += pf.getImageableWidth() - w;
    else if (alignment == SwingConstants.CENTER)
      x += (pf.getImageableWidth() - w) / 2;
    double y = top ? Math.max(10, pf.getImageableY() - 6) : Math.min(pf.getHeight() - 4, pf.getImageableY() + pf.getImageableHeight() + 12);
    g.setColor(java.awt.Color.black);
    g.drawString(text, (int)x, (int)y);
  }

  /**
   * goes through the items: details and the printable after them (even index), the body (odd index)
   */
  private synchronized ArrayList pages()
  {
    if (this.pages != null)
      return this.pages;
    ArrayList pages = new ArrayList();
    Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    try
    {
      for (int index = 0; this.maxPages < 0 || pages.size() < this.maxPages; index++)
      {
        if (index % 2 == 0)
        {
          PrintDocumentPane details = this.provider.getDetailDocument(index, false);
          if (details == null)
            break;
          add(pages, new TextPanePrintable(details, false), scratch);
          add(pages, this.provider.getPrintable(index), scratch);
        }
        else if (this.provider.hasPage(index, pages.size()))
          add(pages, this.provider.getPrintable(index), scratch);
      }
    }
    catch (PrinterException e)
    {
      throw new IllegalStateException(e);
    }
    finally
    {
      scratch.dispose();
    }
    if (this.maxPages >= 0)
      while (pages.size() > this.maxPages)
        pages.remove(pages.size() - 1);
    this.pages = pages;
    return pages;
  }

  private void add(ArrayList pages, Printable printable, Graphics2D scratch) throws PrinterException
  {
    if (printable == null)
      return;
    for (int i = 0; i < 1000 && printable.print(scratch.create(), this.format, i) == Printable.PAGE_EXISTS; i++)
      pages.add(new Object[]{printable, Integer.valueOf(i)});
  }
}
