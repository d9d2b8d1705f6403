// Stand-in for the vendor framework's database helpers (com.uvc.database).
package com.uvc.database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseUtils
{
  private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

  /** Parses a date as the database writes it ("yyyy-MM-dd HH:mm:ss", the time optional); null when it is no such date. */
  public static Date parseDbDateString(String text)
  {
    if (text == null) {
      return null;
    }
    String value = text.trim();
    for (int i = 0; i < FORMATS.length; i++) {
      if (value.length() != FORMATS[i].length()) {
        continue;
      }
      SimpleDateFormat format = new SimpleDateFormat(FORMATS[i]);
      format.setLenient(false);
      try {
        return format.parse(value);
      } catch (ParseException e) {
      }
    }
    return null;
  }
}
