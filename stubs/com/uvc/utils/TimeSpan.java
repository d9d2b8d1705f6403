// Stand-in for the vendor framework's time span arithmetic (com.uvc.utils): differences of dates in calendar units.
package com.uvc.utils;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class TimeSpan
{
  private TimeSpan()
  {
  }

  /** The local calendar day of calendar as a day number (days since 1970-01-01) */
  private static long dayNumber(Calendar calendar)
  {
    return LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)).toEpochDay();
  }

  private static Calendar toCalendar(Date date)
  {
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    return calendar;
  }

  /** The number of day boundaries from start to end (0: same day; more than 0: the span runs over several days) */
  public static int b(Calendar start, Calendar end)
  {
    return (int)(dayNumber(end) - dayNumber(start));
  }

  /** The number of calendar days from to to (negative when to is earlier) */
  public static int a(Date from, Date to)
  {
    return (int)(dayNumber(toCalendar(to)) - dayNumber(toCalendar(from)));
  }

  /**
   * The number of field units (Calendar.YEAR, MONTH, DAY_OF_MONTH, MINUTE) from from to to,
   * negative when to is earlier; years and months count calendar months, days count calendar days.
   */
  public static int a(int field, Date from, Date to)
  {
    Calendar start = toCalendar(from);
    Calendar end = toCalendar(to);
    switch (field)
    {
    case Calendar.YEAR:
      return end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
    case Calendar.MONTH:
      return (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
    case Calendar.DAY_OF_MONTH:
      return (int)(dayNumber(end) - dayNumber(start));
    case Calendar.MINUTE:
      return (int)((to.getTime() - from.getTime()) / 60000L);
    default:
      throw new IllegalArgumentException("field " + field);
    }
  }
}
