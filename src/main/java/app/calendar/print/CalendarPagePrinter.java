/*
 * Splits the calendar chosen in a CalendarPrintPanel into pages and draws them. It serves as the
 * Pageable that reports the page count and format, and as the Printable that draws each page. For
 * each page index, print works out that page's start date from the panel's startDate and printType
 * and draws a header line. It then moves the origin below the header and paints a view built by
 * the panel's options object, sized to the rest of the imageable area. It reads the panel's
 * package-visible fields, so startDate and the hour range must be set before printing starts.
 */
package app.calendar.print;

import com.uvc.utils.LocaleUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class is used to print pages to the specified printer.
 */
class CalendarPagePrinter implements Pageable, Printable {
  /**
   * Fixed when the printer is built; getNumberOfPages reports it, and print does not check pageNo
   * against it.
   */
  private final int pageCount;
  /**
   * Used by drawHeader for placing the header and returned for every page index, while print lays
   * out the body from the PageFormat it is passed.
   */
  private final PageFormat pageFormat;
  final CalendarPrintPanel panel;

  /**
   * Creates a new printer object that can print maximum of pageCount pages.
   */
  CalendarPagePrinter(CalendarPrintPanel panel, int pageCount, PageFormat pageFormat) {
    this.panel = panel;
    this.pageCount = pageCount;
    this.pageFormat = pageFormat;
  }

  /**
   * Prints the output to the specified printer. The output is ultimately
   * rendered by the <code>paint</code> method of the view created for the
   * page. This method prepares the printer for input by the
   * <code>paint</code> method.
   */
  public int print(Graphics g, PageFormat pf, int pageNo) {
    // Work on a clone so that adding pageNo units never moves the panel's startDate, which every
    // page uses as its base.
    Calendar start = (Calendar) panel.startDate.clone();
    // Each page moves on by one unit of the view type: a day, seven days or a month. For a week
    // print, pageNo 2 starts 14 days after startDate.
    if (panel.printType == 0)
      start.add(Calendar.DATE, pageNo);
    else if (panel.printType == 1)
      start.add(Calendar.DATE, pageNo * 7);
    else
      start.add(Calendar.MONTH, pageNo);

    // For month prints drawHeader also moves start to day 1, so the clone passed to
    // createPrintView below begins on the first of the month.
    int headerSize = drawHeader(g, start);
    // The origin moves to the top-left of the imageable area plus the header height, and the view
    // gets that much less height, so the view does not overlap the header.
    g.translate((int) pf.getImageableX(), (int) pf.getImageableY() +
            headerSize);
    panel.options.createPrintView(panel.printType, (Calendar) start.clone(),
            panel.startHour, panel.endHour, panel.showHiddenDays.isSelected(),
            new Dimension((int) pf.getImageableWidth(),
                    (int) pf.getImageableHeight() - headerSize)).
            paint(g);
    // Reverses the earlier translate so the caller gets the Graphics back with its origin
    // unchanged.
    g.translate(-(int) pf.getImageableX(), -(int) (pf.getImageableY() +
            headerSize));
    // Always reports that the page exists; the count comes only from getNumberOfPages.
    return Printable.PAGE_EXISTS;
  }

  /**
   * Draws the header and returns the height it takes up; print shifts the body down by that
   * amount.
   */
  private int drawHeader(Graphics g, Calendar start) {
    String dateRange = "";
    DateFormat dateFormat = LocaleUtils.getDateFormat(DateFormat.MEDIUM);
    // A week covers start to start plus 6 days, for example the 3rd to the 9th.
    if (panel.printType == 1) {
      dateRange += dateFormat.format(start.getTime());
      dateRange += " - ";
      GregorianCalendar temp = new GregorianCalendar();
      temp.setTime(start.getTime());
      temp.add(Calendar.DATE, 6);
      dateRange += dateFormat.format(temp.getTime());
    }
    else if (panel.printType == 2) {
      // Changes the caller's Calendar. The range runs from day 1 to getActualMaximum(DATE), so
      // February in a leap year ends on the 29th.
      start.set(Calendar.DATE, 1);
      dateRange += dateFormat.format(start.getTime());
      dateRange += " - ";
      GregorianCalendar temp = new GregorianCalendar();
      temp.setTime(start.getTime());
      temp.set(Calendar.DATE, temp.getActualMaximum(Calendar.DATE));
      dateRange += dateFormat.format(temp.getTime());
    }
    else {
      // A day print shows one date in the platform's FULL style rather than the LocaleUtils format
      // used for ranges.
      DateFormat dateFormat2 = DateFormat.
              getDateInstance(DateFormat.FULL);
      dateRange += dateFormat2.format(start.getTime());
    }

    Font headerFont = new Font("Arial", Font.BOLD, 14);
    FontMetrics fm = g.getFontMetrics(headerFont);
    int stringWidth = fm.stringWidth(dateRange);

    LineMetrics lm = fm.getLineMetrics(dateRange, g);
    // Height minus descent puts the baseline where the glyph tops meet the top of the imageable
    // area.
    int topAdjust = (int) (lm.getHeight() - lm.getDescent());

    // for a single-user mode print the user name
    if (panel.options.getUsers().length == 1) {
      g.setColor(Color.black);
      g.setFont(headerFont);
      int userNameIndent = (int) pageFormat.getImageableX();
      g.drawString(panel.userInfo.getFullName(), userNameIndent,
              (int) pageFormat.getImageableY() + topAdjust);
    }

    // the date range is right-aligned
    int strStartX = (int) (pageFormat.getImageableX() +
            (pageFormat.getImageableWidth() - stringWidth));
    int strStartY = (int) pageFormat.getImageableY() + topAdjust;

    g.setColor(Color.black);
    g.setFont(headerFont);
    g.drawString(dateRange, strStartX, strStartY);
    // The header height is the font's line height plus a 5-pixel gap.
    return fm.getHeight() + 5;
  }

  public int getNumberOfPages() {
    return pageCount;
  }

  public PageFormat getPageFormat(int pageIndex) {
    return pageFormat;
  }

  public Printable getPrintable(int pageIndex) {
    return this;
  }

}
