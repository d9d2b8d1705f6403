// Stand-in for the DLSC timeline library (obfuscated): the timeline; shows the resource column (caption and row names) and the time axis around the chart body.
package com.dlsc.djt.b;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class f_2 extends JComponent
{
  String caption = "";
  Locale locale = Locale.getDefault();
  int rowHeight = 20;
  Color gridColor = new Color(0xE0, 0xE0, 0xE0);
  boolean zebra = true;
  boolean horizontalLines = true;
  boolean verticalLines = true;
  boolean loading;
  final g column = new g(this);
  final Names names = new Names();
  final Axis axis = new Axis();
  final JScrollPane scroller;

  public f_2()
  {
    setLayout(new BorderLayout());
    this.scroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    this.scroller.setRowHeaderView(this.names);
    this.scroller.setColumnHeaderView(this.axis);
    this.scroller.setCorner(JScrollPane.UPPER_LEFT_CORNER, new Corner());
    add(this.scroller, BorderLayout.CENTER);
    setFocusable(true);
    addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        requestFocusInWindow();
      }
    });
  }

  /**
   * rows go to the resource column, the chart body into the scrolled area
   */
  protected void addImpl(Component c, Object constraints, int index)
  {
    if (c instanceof com.dlsc.djt.a.a_2 && this.names != null)
    {
      this.names.add(c);
      this.names.revalidate();
    }
    else if (c instanceof com.dlsc.djt.a.f_2 && this.scroller != null)
      this.scroller.setViewportView(c);
    else
      super.addImpl(c, constraints, index);
  }

  /**
   * zebra stripes in the resource column
   */
  public void h(boolean stripes)
  {
    this.zebra = stripes;
    repaint();
  }

  /**
   * lines between the rows of the resource column, lines at the ticks of the axis
   */
  public void a(boolean horizontal, boolean vertical)
  {
    this.horizontalLines = horizontal;
    this.verticalLines = vertical;
    repaint();
  }

  /**
   * sets the loading state: while loading the resource column shows no rows
   */
  public void a(boolean loading)
  {
    this.loading = loading;
    this.names.revalidate();
    repaint();
  }

  /**
   * clears the resource column until the next a(false)
   */
  public void q()
  {
    a(true);
  }

  /**
   * sets the locale of the axis labels
   */
  public void a(Locale locale)
  {
    this.locale = locale;
    repaint();
  }

  /**
   * sets the caption of the resource column
   */
  public void c(String caption)
  {
    this.caption = caption;
    repaint();
  }

  /**
   * @return index of the resource column
   */
  public int c()
  {
    return 0;
  }

  /**
   * @return the column at the index
   */
  public g a(int index)
  {
    return this.column;
  }

  /**
   * sets the colour of the grid lines
   */
  public void d(Color color)
  {
    this.gridColor = color;
    repaint();
  }

  /**
   * sets the row height
   */
  public void f(int height)
  {
    this.rowHeight = Math.max(8, height);
    this.names.revalidate();
    if (this.scroller.getViewport().getView() != null)
      ((JComponent)this.scroller.getViewport().getView()).revalidate();
    repaint();
  }

  /**
   * @return the row height
   */
  public int i()
  {
    return this.rowHeight;
  }

  // --- internal

  private com.dlsc.djt.a.E chart()
  {
    return (com.dlsc.djt.a.E)SwingUtilities.getAncestorOfClass(com.dlsc.djt.a.E.class, this);
  }

  /**
   * the resource column: one child per row
   */
  final class Names extends JComponent
  {
    Names()
    {
      setLayout(null);
    }

    public Dimension getPreferredSize()
    {
      return new Dimension(f_2.this.column.width, getComponentCount() * f_2.this.rowHeight);
    }

    public void doLayout()
    {
      for (int i = 0; i < getComponentCount(); i++)
      {
        Component row = getComponent(i);
        row.setFont(f_2.this.getFont());
        row.setBounds(0, i * f_2.this.rowHeight, getWidth(), f_2.this.rowHeight);
      }
    }

    protected void paintComponent(Graphics g)
    {
      g.setColor(Color.white);
      g.fillRect(0, 0, getWidth(), getHeight());
      int rh = f_2.this.rowHeight;
      for (int i = 0; i < getComponentCount(); i++)
      {
        if (f_2.this.zebra && i % 2 == 1)
        {
          g.setColor(new Color(0xF4, 0xF6, 0xFA));
          g.fillRect(0, i * rh, getWidth(), rh);
        }
        if (f_2.this.horizontalLines)
        {
          g.setColor(f_2.this.gridColor);
          g.drawLine(0, i * rh + rh - 1, getWidth(), i * rh + rh - 1);
        }
      }
      g.setColor(f_2.this.gridColor);
      g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
    }

    protected void paintChildren(Graphics g)
    {
      if (!f_2.this.loading)
        super.paintChildren(g);
    }
  }

  /**
   * the caption of the resource column
   */
  final class Corner extends JComponent
  {
    protected void paintComponent(Graphics g)
    {
      g.setColor(Color.white);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setFont(f_2.this.getFont().deriveFont(Font.BOLD));
      g.setColor(Color.black);
      g.drawString(f_2.this.caption, 4, getHeight() - g.getFontMetrics().getDescent() - 3);
      g.setColor(f_2.this.gridColor);
      g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
      g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
    }
  }

  /**
   * the time axis: a band with the larger unit above the ticks of the zoom level
   */
  final class Axis extends JComponent
  {
    public Dimension getPreferredSize()
    {
      FontMetrics fm = getFontMetrics(f_2.this.getFont());
      return new Dimension(400, 2 * (fm.getHeight() + 4));
    }

    protected void paintComponent(Graphics g)
    {
      int w = getWidth();
      int h = getHeight();
      g.setColor(Color.white);
      g.fillRect(0, 0, w, h);
      com.dlsc.djt.a.E chart = chart();
      Component body = f_2.this.scroller.getViewport().getView();
      if (chart == null || !(body instanceof com.dlsc.djt.a.f_2))
        return;
      com.dlsc.djt.a.L model = chart.a();
      com.dlsc.djt.a.M map = ((com.dlsc.djt.a.f_2)body).a();
      int level = model.b().intValue();
      int field = model.b(level);
      int step = model.c(level);
      int upper = upperField(field);
      g.setFont(f_2.this.getFont());
      FontMetrics fm = g.getFontMetrics();
      int half = h / 2;
      SimpleDateFormat upperFormat = new SimpleDateFormat(upperPattern(upper), f_2.this.locale);
      SimpleDateFormat tickFormat = new SimpleDateFormat(tickPattern(field), f_2.this.locale);
      Calendar c = com.dlsc.djt.a.f_2.floor(model.a(0), upper, 1);
      for (int guard = 0; guard < 500; guard++)
      {
        int x = map.a(c).intValue();
        if (x > w)
          break;
        String label = upperFormat.format(c.getTime());
        c.add(upper, 1);
        int next = map.a(c).intValue();
        g.setColor(f_2.this.gridColor);
        g.drawLine(x, 0, x, half);
        Graphics band = g.create(Math.max(x, 0), 0, Math.max(0, next - Math.max(x, 0)), half);
        band.setColor(Color.black);
        band.drawString(label, 3, half - fm.getDescent() - 2);
        band.dispose();
      }
      c = com.dlsc.djt.a.f_2.floor(model.a(0), field, step);
      for (int guard = 0; guard < 2000; guard++)
      {
        int x = map.a(c).intValue();
        if (x > w)
          break;
        if (f_2.this.verticalLines)
        {
          g.setColor(f_2.this.gridColor);
          g.drawLine(x, half, x, h);
        }
        g.setColor(Color.black);
        g.drawString(tickFormat.format(c.getTime()), x + 2, h - fm.getDescent() - 2);
        c.add(field, step);
      }
      g.setColor(f_2.this.gridColor);
      g.drawLine(0, half, w, half);
      g.drawLine(0, h - 1, w, h - 1);
    }
  }

  static int upperField(int field)
  {
    switch (field)
    {
      case Calendar.MINUTE: case Calendar.HOUR: case Calendar.HOUR_OF_DAY: return Calendar.DAY_OF_MONTH;
      case Calendar.MONTH: return Calendar.YEAR;
      default: return Calendar.MONTH;
    }
  }

  static String upperPattern(int field)
  {
    switch (field)
    {
      case Calendar.DAY_OF_MONTH: return "EEE d MMM yyyy";
      case Calendar.YEAR: return "yyyy";
      default: return "MMMM yyyy";
    }
  }

  static String tickPattern(int field)
  {
    switch (field)
    {
      case Calendar.MINUTE: return "HH:mm";
      case Calendar.HOUR: case Calendar.HOUR_OF_DAY: return "HH";
      case Calendar.WEEK_OF_YEAR: return "'W'w";
      case Calendar.MONTH: return "MMM";
      case Calendar.YEAR: return "yyyy";
      default: return "d";
    }
  }
}
