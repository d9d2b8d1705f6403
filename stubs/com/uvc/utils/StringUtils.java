// Stand-in for the vendor framework's string helpers (com.uvc.utils): iCalendar date texts, literal replace, split.
package com.uvc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class StringUtils
{
  private StringUtils()
  {
  }

  /** The day of calendar as an iCalendar date: yyyyMMdd */
  public static String formatDate(Calendar calendar)
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    format.setTimeZone(calendar.getTimeZone());
    return format.format(calendar.getTime());
  }

  /**
   * The time of calendar as an iCalendar date-time: yyyyMMdd'T'HHmmss.
   * @param utc the instant in UTC, with a trailing Z; else the wall-clock time of the calendar
   */
  public static String formatDateTime(Calendar calendar, boolean utc)
  {
    SimpleDateFormat format = new SimpleDateFormat(utc ? "yyyyMMdd'T'HHmmss'Z'" : "yyyyMMdd'T'HHmmss");
    format.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : calendar.getTimeZone());
    return format.format(calendar.getTime());
  }

  /** Whether the iCalendar date-time is in UTC (ends with Z) */
  public static boolean isUtc(String text)
  {
    return text != null && text.endsWith("Z");
  }

  /**
   * Reads an iCalendar date (yyyyMMdd) or date-time (yyyyMMdd'T'HHmm[ss][Z]).
   * @param zoneId the zone of the time ("GMT" for UTC); null: UTC when the text ends with Z, else the local zone
   * @return null when the text is no such date
   */
  public static Date parseDate(String text, String zoneId)
  {
    if (text == null) {
      return null;
    }
    String value = text.trim();
    boolean utc = value.endsWith("Z");
    if (utc) {
      value = value.substring(0, value.length() - 1);
    }
    String pattern;
    if (value.length() == 8) {
      pattern = "yyyyMMdd";
    } else if (value.length() == 13) {
      pattern = "yyyyMMdd'T'HHmm";
    } else if (value.length() == 15) {
      pattern = "yyyyMMdd'T'HHmmss";
    } else {
      return null;
    }
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setLenient(false);
    if (zoneId != null) {
      format.setTimeZone(TimeZone.getTimeZone(zoneId));
    } else if (utc) {
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    try
    {
      return format.parse(value);
    }
    catch (ParseException e) {}
    return null;
  }

  /** text with every occurrence of target replaced by replacement (no patterns) */
  public static String replace(String text, String target, String replacement)
  {
    return text.replace(target, replacement);
  }

  /** The parts of text between the separators, empty parts included */
  public static String[] split(String text, char separator)
  {
    ArrayList parts = new ArrayList();
    int start = 0;
    int end;
    while ((end = text.indexOf(separator, start)) >= 0)
    {
      parts.add(text.substring(start, end));
      start = end + 1;
    }
    parts.add(text.substring(start));
    return (String[])parts.toArray(new String[parts.size()]);
  }
}
