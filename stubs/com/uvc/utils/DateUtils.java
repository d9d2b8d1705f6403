// Stand-in for the vendor framework's date helpers (com.uvc.utils).
package com.uvc.utils;

import java.util.Calendar;

public final class DateUtils
{
  private DateUtils()
  {
  }

  /** Whether both calendars are on the same day (year, month, day of month) */
  public static boolean isSameDay(Calendar first, Calendar second)
  {
    return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
      && first.get(Calendar.MONTH) == second.get(Calendar.MONTH)
      && first.get(Calendar.DAY_OF_MONTH) == second.get(Calendar.DAY_OF_MONTH);
  }

  /** Whether both calendars are in the same month of the same year */
  public static boolean isSameMonth(Calendar first, Calendar second)
  {
    return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
      && first.get(Calendar.MONTH) == second.get(Calendar.MONTH);
  }

  /** Whether the time is 00:00:00.000 */
  public static boolean isMidnight(Calendar calendar)
  {
    return calendar.get(Calendar.HOUR_OF_DAY) == 0
      && calendar.get(Calendar.MINUTE) == 0
      && calendar.get(Calendar.SECOND) == 0
      && calendar.get(Calendar.MILLISECOND) == 0;
  }

  /** Whether the date is one the calendar can store: a year from 1900 to 2100 */
  public static boolean isValidDate(Calendar calendar)
  {
    int year = calendar.get(Calendar.YEAR);
    return year >= 1900 && year <= 2100;
  }
}
