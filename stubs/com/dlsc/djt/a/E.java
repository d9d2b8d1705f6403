// Stand-in for the DLSC timeline library (obfuscated): the chart panel; owns the time model, the timeline (resource column and time axis), the chart body and the rows.
package com.dlsc.djt.a;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

public class E extends JPanel
{
  final L model;
  final com.dlsc.djt.b.f_2 timeline;
  final f_2 view;
  private final Vector rows = new Vector();
  private final Vector providers = new Vector();
  private final Vector selectionListeners = new Vector();
  Color topColor = Color.white;
  Color bottomColor = Color.white;

  /**
   * @param start start of the range, or null for today
   * @param end end of the range (used with start)
   * @param gridBlockSize first slot of the initial range
   * @param minBlockSize last slot of the initial range
   * @param rasterSize slots per day
   */
  public E(String title, Calendar start, Calendar end, long gridBlockSize, long minBlockSize, long rasterSize)
  {
    super(new BorderLayout());
    setName(title);
    this.model = a(start, end, gridBlockSize, minBlockSize, rasterSize);
    this.model.chart = this;
    this.timeline = a_7();
    this.view = a(this.model, this.timeline, this);
    this.timeline.add(this.view);
    add(this.timeline, BorderLayout.CENTER);
    JScrollBar bar = new JScrollBar(JScrollBar.HORIZONTAL);
    bar.setModel(this.model.a());
    bar.setUnitIncrement(28);
    add(bar, BorderLayout.SOUTH);
  }

  /**
   * @return the time model
   */
  public L a()
  {
    return this.model;
  }

  /**
   * @return the timeline (resource column and time axis)
   */
  public com.dlsc.djt.b.f_2 b()
  {
    return this.timeline;
  }

  /**
   * adds a provider of the shaded periods of the rows
   */
  public void a(q provider)
  {
    this.providers.add(provider);
    this.view.repaint();
  }

  /**
   * adds a listener told when the user selects an entry
   */
  public void a(C listener)
  {
    this.selectionListeners.add(listener);
  }

  /**
   * adds a row (may be called from a background thread)
   */
  public void a(final a_2 row)
  {
    row.chart = this;
    this.rows.add(row);
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        if (row.chart == E.this)
          E.this.timeline.add(row);
        a_3();
      }
    });
  }

  /**
   * removes all rows (may be called from a background thread)
   */
  public void o()
  {
    final Object[] old = this.rows.toArray();
    this.rows.clear();
    for (int i = 0; i < old.length; i++)
      ((a_2)old[i]).chart = null;
    this.model.selected = null;
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        for (int i = 0; i < old.length; i++)
        {
          a_2 row = (a_2)old[i];
          if (row.getParent() != null)
            row.getParent().remove(row);
        }
        a_3();
      }
    });
  }

  /**
   * sets the background gradient of the chart body
   */
  public void a(Color top, Color bottom)
  {
    this.topColor = top;
    this.bottomColor = bottom;
    this.view.repaint();
  }

  /**
   * lays out the timeline and the body again after the rows changed
   */
  public void a_3()
  {
    this.view.revalidate();
    this.timeline.revalidate();
    this.timeline.repaint();
    this.view.repaint();
  }

  /**
   * creates the timeline
   */
  protected com.dlsc.djt.b.f_2 a_7()
  {
    return new com.dlsc.djt.b.f_2();
  }

  /**
   * creates the time model; without a start the range begins today and spans
   * (minBlockSize - gridBlockSize) slots
   */
  protected L a(Calendar start, Calendar end, long gridBlockSize, long minBlockSize, long rasterSize)
  {
    if (start == null)
    {
      Calendar now = Calendar.getInstance();
      start = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
      end = (Calendar)start.clone();
      end.add(Calendar.DAY_OF_MONTH, (int)((minBlockSize - gridBlockSize) / rasterSize));
    }
    return new L(start, end, rasterSize);
  }

  /**
   * creates the chart body
   */
  protected f_2 a(L model, com.dlsc.djt.b.f_2 timeline, E panel)
  {
    return new f_2(model, timeline, panel);
  }

  // --- internal

  a_2[] rows()
  {
    Object[] o = this.rows.toArray();
    a_2[] r = new a_2[o.length];
    System.arraycopy(o, 0, r, 0, o.length);
    return r;
  }

  Z[] periods(a_2 row, long start, long end)
  {
    Vector all = new Vector();
    Object[] ps = this.providers.toArray();
    for (int i = 0; i < ps.length; i++)
    {
      Z[] z = ((q)ps[i]).a(row, start, end, this.model.start, this.model.end);
      if (z != null)
        for (int j = 0; j < z.length; j++)
          all.add(z[j]);
    }
    Z[] result = new Z[all.size()];
    all.toArray(result);
    return result;
  }

  void fireSelected(b entry)
  {
    B event = new B(entry);
    Object[] ls = this.selectionListeners.toArray();
    for (int i = 0; i < ls.length; i++)
      ((C)ls[i]).a(event);
  }
}
