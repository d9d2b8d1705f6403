// Stand-in for the DLSC timeline library (obfuscated): a row (resource) of the chart; shows its name in the resource column and holds the entries.
package com.dlsc.djt.a;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

public class a_2 extends JComponent
{
  final String name;

  /**
   * the entries of the row
   */
  protected b[] a;

  E chart;

  public a_2(String name)
  {
    this.name = name;
  }

  /**
   * attaches the row to the chart
   */
  public void a(E chart)
  {
    this.chart = chart;
  }

  /**
   * adds an entry (may be called from a background thread)
   */
  public void a(b entry)
  {
    synchronized (this)
    {
      int n = this.a == null ? 0 : this.a.length;
      b[] entries = new b[n + 1];
      if (n > 0)
        System.arraycopy(this.a, 0, entries, 0, n);
      entries[n] = entry;
      entry.row = this;
      this.a = entries;
    }
    repaint();
  }

  /**
   * @return index of the first entry overlapping the range start..end (milliseconds)
   */
  public int a(long start, long end)
  {
    b[] entries = this.a;
    if (entries == null)
      return 0;
    for (int i = 0; i < entries.length; i++)
    {
      if (entries[i].d() >= start && entries[i].c() <= end)
        return i;
    }
    return entries.length;
  }

  /**
   * repaints the name and the row's bars in the chart
   */
  public void repaint()
  {
    super.repaint();
    E c = this.chart;
    if (c != null && c.view != null)
      c.view.repaint();
  }

  protected void paintComponent(Graphics g)
  {
    Insets in = getInsets();
    g.setFont(getFont());
    g.setColor(getForeground());
    int y = (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
    g.drawString(this.name, in.left + 4, y);
  }
}
