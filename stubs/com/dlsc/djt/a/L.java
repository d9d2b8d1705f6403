// Stand-in for the DLSC timeline library (obfuscated): the time model of a chart (range, zoom levels, time/pixel mapping, scrolling, selection).
package com.dlsc.djt.a;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class L
{
  private static final long DAY = 86400000L;

  Calendar start;
  Calendar end;
  final long slotMillis;
  int level = 3;
  final int[] fields = {Calendar.MONTH, Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
  final int[] steps = {1, 1, 1, 6, 1, 15};
  final int[] widths = {28, 28, 28, 28, 28, 28};
  final DefaultBoundedRangeModel scroll = new DefaultBoundedRangeModel();
  private final Vector listeners = new Vector();
  private boolean quiet;
  Locale locale = Locale.getDefault();
  boolean showNow;
  private Timer nowTimer;
  boolean showPeriods;
  boolean verticalLines;
  Color horizontalColor = new Color(0xE0, 0xE0, 0xE0);
  Color verticalColor = new Color(0xE0, 0xE0, 0xE0);
  b selected;
  E chart;
  int viewWidth;
  /** time at the left edge of the visible range */
  private long left;
  /** left edge of a change not yet applied to the scroll model, else Long.MIN_VALUE */
  private volatile long pending = Long.MIN_VALUE;

  /**
   * @param rasterSize number of slots per day (96 = quarter hours)
   */
  public L(Calendar start, Calendar end, long rasterSize)
  {
    this.start = (Calendar)start.clone();
    this.end = (Calendar)end.clone();
    this.slotMillis = DAY / rasterSize;
    this.scroll.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        if (!L.this.quiet)
        {
          L.this.left = L.this.start.getTimeInMillis() + (long)(L.this.scroll.getValue() / pixelsPerMilli());
          fireChanged();
        }
      }
    });
    sync(this.start.getTimeInMillis());
  }

  /**
   * adds a listener told of every change of the visible range or zoom level (source: this model)
   */
  public void a(ChangeListener l)
  {
    this.listeners.add(l);
  }

  /**
   * @return the horizontal scroll model (pixels from the range start)
   */
  public BoundedRangeModel a()
  {
    return this.scroll;
  }

  /**
   * sets the start of the range
   */
  public void b(Calendar start)
  {
    long visible = visibleStart();
    this.start = (Calendar)start.clone();
    sync(visible);
  }

  /**
   * sets the end of the range
   */
  public void d(Calendar end)
  {
    long visible = visibleStart();
    this.end = (Calendar)end.clone();
    sync(visible);
  }

  /**
   * scrolls the date to the left edge; a date outside the range moves the range
   */
  public void e(Calendar date)
  {
    long t = date.getTimeInMillis();
    long s = this.start.getTimeInMillis();
    long length = this.end.getTimeInMillis() - s;
    if (t < s || t > s + length)
    {
      this.start = (Calendar)date.clone();
      this.end = (Calendar)date.clone();
      this.end.setTimeInMillis(t + length);
    }
    sync(t);
  }

  /**
   * @return the time at the left edge of the visible range
   */
  public Calendar g()
  {
    return calendar(visibleStart());
  }

  /**
   * @return the current zoom level (0 = months ... 5 = quarter hours)
   */
  public Integer b()
  {
    return Integer.valueOf(this.level);
  }

  /**
   * sets the zoom level, keeping the left edge
   */
  public void d(int level)
  {
    long visible = visibleStart();
    this.level = Math.max(0, Math.min(this.fields.length - 1, level));
    sync(visible);
  }

  /**
   * @return the width in pixels of one tick of the level
   */
  public int a(Integer level)
  {
    return this.widths[level.intValue()];
  }

  /**
   * @return the Calendar field of the ticks of the level
   */
  public int b(int level)
  {
    return this.fields[level];
  }

  /**
   * @return the number of field units per tick of the level
   */
  public int c(int level)
  {
    return this.steps[level];
  }

  /**
   * configures a level: ticks of step units of the Calendar field, each width pixels wide
   */
  public void a(int level, int field, int width, int step)
  {
    long visible = visibleStart();
    this.fields[level] = field;
    this.widths[level] = Math.max(4, width);
    this.steps[level] = Math.max(1, step);
    sync(visible);
  }

  /**
   * @return the slot (local time, rasterSize slots per day) of the time
   */
  public long a(Calendar time)
  {
    long t = time.getTimeInMillis();
    return Math.floorDiv(t + time.getTimeZone().getOffset(t), this.slotMillis);
  }

  /**
   * @return the time at pixel x of the visible range
   */
  public Calendar a(int x)
  {
    return calendar(visibleStart() + (long)(x / pixelsPerMilli()));
  }

  /**
   * @return the width of the visible range in pixels
   */
  public double getWidth()
  {
    return this.viewWidth;
  }

  /**
   * @return the entry at the point of the chart body, or null
   */
  public b a(int x, int y)
  {
    E c = this.chart;
    if (c == null)
      return null;
    a_2[] rows = c.rows();
    int rowHeight = c.b().i();
    int index = y / rowHeight;
    if (y < 0 || index >= rows.length)
      return null;
    b[] entries = rows[index].a;
    if (entries == null)
      return null;
    for (int i = entries.length - 1; i >= 0; i--)
    {
      int x1 = x(entries[i].c());
      int x2 = Math.max(x1 + 3, x(entries[i].d()));
      if (x >= x1 && x < x2)
        return entries[i];
    }
    return null;
  }

  /**
   * clears the selected entry
   */
  public void d()
  {
    this.selected = null;
    repaintView();
  }

  /**
   * shows a line at the current time, updated every interval milliseconds
   */
  public void a(boolean show, int interval)
  {
    this.showNow = show;
    if (this.nowTimer != null)
      this.nowTimer.stop();
    this.nowTimer = null;
    if (show)
    {
      this.nowTimer = new Timer(interval, new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          repaintView();
        }
      });
      this.nowTimer.start();
    }
    repaintView();
  }

  /**
   * shows the periods of the period providers in the rows
   */
  public void a(boolean show)
  {
    this.showPeriods = show;
    repaintView();
  }

  /**
   * draws vertical lines at the ticks
   */
  public void f(boolean show)
  {
    this.verticalLines = show;
    repaintView();
  }

  /**
   * sets the locale of the calendars (first day of the week)
   */
  public void a(Locale locale)
  {
    this.locale = locale;
    repaintView();
  }

  /**
   * sets the colour of the lines between the rows
   */
  public void c(Color color)
  {
    this.horizontalColor = color;
    repaintView();
  }

  /**
   * sets the colour of the vertical tick lines
   */
  public void d(Color color)
  {
    this.verticalColor = color;
    repaintView();
  }

  // --- internal

  double pixelsPerMilli()
  {
    return this.widths[this.level] / (double)tickMillis(this.fields[this.level], this.steps[this.level]);
  }

  static long tickMillis(int field, int step)
  {
    long unit;
    switch (field)
    {
      case Calendar.YEAR: unit = 31556952000L; break;
      case Calendar.MONTH: unit = 2629746000L; break;
      case Calendar.WEEK_OF_YEAR: unit = 7 * DAY; break;
      case Calendar.HOUR_OF_DAY: case Calendar.HOUR: unit = 3600000L; break;
      case Calendar.MINUTE: unit = 60000L; break;
      default: unit = DAY;
    }
    return unit * step;
  }

  long visibleStart()
  {
    long p = this.pending;
    if (p != Long.MIN_VALUE)
      return p;
    return this.left;
  }

  /**
   * @return the pixel of the time (milliseconds) in the visible range
   */
  int x(long millis)
  {
    return (int)Math.round((millis - visibleStart()) * pixelsPerMilli());
  }

  /**
   * @return the time in milliseconds of a slot
   */
  long millis(long slot)
  {
    TimeZone zone = TimeZone.getDefault();
    long local = slot * this.slotMillis;
    return local - zone.getOffset(local - zone.getOffset(local));
  }

  Calendar calendar(long millis)
  {
    Calendar c = Calendar.getInstance(this.locale);
    c.setTimeInMillis(millis);
    return c;
  }

  void setViewWidth(int width)
  {
    if (width == this.viewWidth)
      return;
    long visible = visibleStart();
    this.viewWidth = width;
    sync(visible);
  }

  /**
   * sets the scroll model for the range and level so that the time is at the left edge (on the
   * event thread; a change made from another thread is applied there later)
   */
  void sync(long visible)
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      this.pending = Long.MIN_VALUE;
      apply(visible);
      return;
    }
    this.pending = visible;
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        long p = L.this.pending;
        if (p == Long.MIN_VALUE)
          return;
        L.this.pending = Long.MIN_VALUE;
        apply(p);
      }
    });
  }

  /**
   * the range can be scrolled half a screen beyond both ends (and always to the time asked for)
   */
  private void apply(long visible)
  {
    this.left = visible;
    double ppm = pixelsPerMilli();
    long origin = this.start.getTimeInMillis();
    int total = (int)Math.round((this.end.getTimeInMillis() - origin) * ppm);
    int extent = Math.max(0, this.viewWidth);
    int value = (int)Math.round((visible - origin) * ppm);
    int min = Math.min(-extent / 2, value);
    int max = Math.max(total + extent / 2, value + extent);
    this.quiet = true;
    try
    {
      this.scroll.setRangeProperties(value, extent, min, max, this.scroll.getValueIsAdjusting());
    }
    finally
    {
      this.quiet = false;
    }
    fireChanged();
  }

  void select(b entry)
  {
    this.selected = entry;
    repaintView();
    E c = this.chart;
    if (c != null && entry != null)
      c.fireSelected(entry);
  }

  void fireChanged()
  {
    ChangeEvent e = new ChangeEvent(this);
    Object[] ls = this.listeners.toArray();
    for (int i = 0; i < ls.length; i++)
      ((ChangeListener)ls[i]).stateChanged(e);
  }

  void repaintView()
  {
    E c = this.chart;
    if (c != null && c.view != null)
      c.view.repaint();
  }
}
