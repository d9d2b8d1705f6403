// Stand-in for the DLSC timeline library (obfuscated): time/pixel mapping of a chart body.
package com.dlsc.djt.a;

import java.util.Calendar;

public class M
{
  final L model;

  M(L model)
  {
    this.model = model;
  }

  /**
   * @return the time at pixel x
   */
  public Calendar b(int x)
  {
    return this.model.a(x);
  }

  /**
   * @return the pixel of the time (an Integer, so that b(a(time)) snaps that pixel)
   */
  public Integer a(Calendar time)
  {
    return Integer.valueOf(this.model.x(time.getTimeInMillis()));
  }

  /**
   * @return the pixel x snapped to the nearest slot boundary
   */
  public int b(Integer x)
  {
    long t = this.model.a(x.intValue()).getTimeInMillis();
    long slot = this.model.slotMillis;
    return this.model.x(Math.round(t / (double)slot) * slot);
  }

  /**
   * @return the zoom level
   */
  public int b()
  {
    return this.model.b().intValue();
  }
}
