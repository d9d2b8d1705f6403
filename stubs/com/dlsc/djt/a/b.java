// Stand-in for the DLSC timeline library (obfuscated): an entry (bar) of a row, from start to end.
package com.dlsc.djt.a;

import java.awt.Color;
import java.util.Calendar;

public class b
{
  final String title;
  final Calendar start;
  final Calendar end;
  Color background = new Color(0x99, 0xBB, 0xEE);
  a_2 row;

  public b(String title, Calendar start, Calendar end)
  {
    this.title = title;
    this.start = (Calendar)start.clone();
    this.end = (Calendar)end.clone();
  }

  public void setBackground(Color color)
  {
    this.background = color;
  }

  /**
   * @return the start of the entry
   */
  public Calendar a()
  {
    return (Calendar)this.start.clone();
  }

  /**
   * @return start in milliseconds
   */
  public long c()
  {
    return this.start.getTimeInMillis();
  }

  /**
   * @return end in milliseconds
   */
  public long d()
  {
    return this.end.getTimeInMillis();
  }

  /**
   * @return true if the entry can no longer be selected: its row was removed from the chart
   */
  public boolean k()
  {
    return this.row == null || this.row.chart == null;
  }

  public String getToolTipText()
  {
    return this.title;
  }
}
