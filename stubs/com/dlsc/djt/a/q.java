// Stand-in for the DLSC timeline library (obfuscated): provider of the shaded periods of a row.
package com.dlsc.djt.a;

import java.util.Calendar;

public interface q
{
  /**
   * @return the periods to shade in the row for the visible slots start..end (may be null)
   */
  Z[] a(a_2 row, long start, long end, Calendar minDate, Calendar maxDate);
}
