// Stand-in for the vendor framework's number helpers (com.uvc.utils).
package com.uvc.utils;

public final class NumberUtils
{
  private NumberUtils()
  {
  }

  /** The integer text holds, or defaultValue when text is null or not an integer */
  public static int parseInt(String text, int defaultValue)
  {
    if (text == null) {
      return defaultValue;
    }
    try
    {
      return Integer.parseInt(text.trim());
    }
    catch (NumberFormatException e) {}
    return defaultValue;
  }
}
