// Stand-in for the DLSC timeline library (obfuscated): the chart body; paints the rows' periods and entries over the time range and handles selection, scrolling and zooming by mouse.
package com.dlsc.djt.a;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class f_2 extends JComponent implements Scrollable
{
  final L model;
  final com.dlsc.djt.b.f_2 timeline;
  final E panel;
  private final M mapper;

  public f_2(L model, com.dlsc.djt.b.f_2 timeline, E panel)
  {
    this.model = model;
    this.timeline = timeline;
    this.panel = panel;
    this.mapper = new M(model);
    setOpaque(true);
    ToolTipManager.sharedInstance().registerComponent(this);
    model.a(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        repaint();
      }
    });
    addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
        f_2.this.model.setViewWidth(getWidth());
      }
    });
    MouseAdapter mouse = new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        f_2.this.timeline.requestFocusInWindow();
        f_2.this.model.select(f_2.this.model.a(e.getX(), e.getY()));
      }

      public void mouseWheelMoved(MouseWheelEvent e)
      {
        wheel(e);
      }
    };
    addMouseListener(mouse);
    addMouseWheelListener(mouse);
  }

  /**
   * @return the time/pixel mapping
   */
  public M a()
  {
    return this.mapper;
  }

  /**
   * wheel: scrolls in time; with Ctrl: zooms; with Shift: scrolls the rows
   */
  void wheel(MouseWheelEvent e)
  {
    int n = e.getWheelRotation();
    if (e.isControlDown())
    {
      this.model.d(this.model.b().intValue() - n);
    }
    else if (e.isShiftDown())
    {
      JScrollPane sp = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
      if (sp != null)
      {
        JScrollBar bar = sp.getVerticalScrollBar();
        bar.setValue(bar.getValue() + n * this.timeline.i());
      }
    }
    else
    {
      this.model.scroll.setValue(this.model.scroll.getValue() + n * this.model.widths[this.model.level]);
    }
  }

  public String getToolTipText(MouseEvent e)
  {
    b entry = this.model.a(e.getX(), e.getY());
    if (entry != null)
      return entry.getToolTipText();
    a_2[] rows = this.panel.rows();
    int index = e.getY() / this.timeline.i();
    if (this.model.showPeriods && index >= 0 && index < rows.length)
    {
      long slot = this.model.a(this.model.a(e.getX()));
      Z[] periods = this.panel.periods(rows[index], slot, slot + 1);
      for (int i = periods.length - 1; i >= 0; i--)
        if (periods[i].start <= slot && slot < periods[i].end && periods[i].label != null)
          return periods[i].label;
    }
    return null;
  }

  public Dimension getPreferredSize()
  {
    return new Dimension(400, this.panel.rows().length * this.timeline.i());
  }

  protected void paintComponent(Graphics g0)
  {
    Graphics2D g = (Graphics2D)g0.create();
    int w = getWidth();
    int h = getHeight();
    g.setPaint(new GradientPaint(0, 0, this.panel.topColor, 0, h, this.panel.bottomColor));
    g.fillRect(0, 0, w, h);
    Rectangle clip = g.getClipBounds();
    if (clip == null)
      clip = new Rectangle(0, 0, w, h);
    int rh = this.timeline.i();
    a_2[] rows = this.panel.rows();
    long startSlot = this.model.a(this.model.a(0));
    long endSlot = this.model.a(this.model.a(w)) + 1;
    long startMillis = this.model.a(0).getTimeInMillis();
    long endMillis = this.model.a(w).getTimeInMillis();
    FontMetrics fm = g.getFontMetrics(getFont());
    g.setFont(getFont());
    for (int r = 0; r < rows.length; r++)
    {
      int y = r * rh;
      if (y + rh < clip.y || y > clip.y + clip.height)
        continue;
      if (this.model.showPeriods)
      {
        Z[] periods = this.panel.periods(rows[r], startSlot, endSlot);
        for (int i = 0; i < periods.length; i++)
        {
          int x1 = this.model.x(this.model.millis(periods[i].start));
          int x2 = this.model.x(this.model.millis(periods[i].end));
          g.setColor(periods[i].color);
          g.fillRect(x1, y, x2 - x1, rh);
        }
      }
      b[] entries = rows[r].a;
      if (entries != null)
      {
        for (int i = Math.max(0, rows[r].a(startMillis, endMillis)); i < entries.length; i++)
        {
          b entry = entries[i];
          if (entry.d() < startMillis || entry.c() > endMillis)
            continue;
          int x1 = this.model.x(entry.c());
          int x2 = Math.max(x1 + 3, this.model.x(entry.d()));
          g.setColor(entry.background);
          g.fillRect(x1, y + 2, x2 - x1, rh - 4);
          g.setColor(entry == this.model.selected ? Color.black : entry.background.darker());
          g.drawRect(x1, y + 2, x2 - x1 - 1, rh - 5);
          if (x2 - x1 > 12)
          {
            Graphics t = g.create(x1 + 2, y, x2 - x1 - 4, rh);
            t.setColor(Color.black);
            t.drawString(entry.title, 1, (rh + fm.getAscent() - fm.getDescent()) / 2);
            t.dispose();
          }
        }
      }
      if (this.model.horizontalColor != null)
      {
        g.setColor(this.model.horizontalColor);
        g.drawLine(0, y + rh - 1, w, y + rh - 1);
      }
    }
    if (this.model.verticalLines && this.model.verticalColor != null)
    {
      g.setColor(this.model.verticalColor);
      int field = this.model.fields[this.model.level];
      int step = this.model.steps[this.model.level];
      Calendar c = floor(this.model.a(0), field, step);
      for (int guard = 0; guard < 2000; guard++)
      {
        int x = this.model.x(c.getTimeInMillis());
        if (x > w)
          break;
        g.drawLine(x, 0, x, h);
        c.add(field, step);
      }
    }
    if (this.model.showNow)
    {
      int x = this.model.x(System.currentTimeMillis());
      g.setColor(Color.red);
      g.drawLine(x, 0, x, h);
    }
    g.dispose();
  }

  /**
   * @return the start of the tick containing the time
   */
  public static Calendar floor(Calendar c, int field, int step)
  {
    c.set(Calendar.MILLISECOND, 0);
    c.set(Calendar.SECOND, 0);
    if (field == Calendar.MINUTE)
    {
      c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) / step * step);
      return c;
    }
    c.set(Calendar.MINUTE, 0);
    if (field == Calendar.HOUR_OF_DAY || field == Calendar.HOUR)
    {
      c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) / step * step);
      return c;
    }
    c.set(Calendar.HOUR_OF_DAY, 0);
    if (field == Calendar.WEEK_OF_YEAR)
    {
      while (c.get(Calendar.DAY_OF_WEEK) != c.getFirstDayOfWeek())
        c.add(Calendar.DATE, -1);
      return c;
    }
    if (field == Calendar.MONTH)
      c.set(Calendar.DAY_OF_MONTH, 1);
    if (field == Calendar.YEAR)
      c.set(Calendar.DAY_OF_YEAR, 1);
    return c;
  }

  public Dimension getPreferredScrollableViewportSize()
  {
    return getPreferredSize();
  }

  public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
  {
    return this.timeline.i();
  }

  public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
  {
    return Math.max(this.timeline.i(), visible.height - this.timeline.i());
  }

  public boolean getScrollableTracksViewportWidth()
  {
    return true;
  }

  public boolean getScrollableTracksViewportHeight()
  {
    return getParent() != null && getParent().getHeight() > getPreferredSize().height;
  }
}
