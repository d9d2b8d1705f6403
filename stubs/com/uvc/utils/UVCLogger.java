// Stand-in for the vendor framework's logger (com.uvc.utils): writes to the standard error stream.
package com.uvc.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class UVCLogger
{
  private UVCLogger()
  {
  }

  public static void log(String message)
  {
    synchronized (System.err)
    {
      System.err.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message);
    }
  }

  /**
   * Logs the exception with message (null: the exception's own text).
   * @param trace with the stack trace
   */
  public static void log(Throwable exception, String message, boolean trace)
  {
    synchronized (System.err)
    {
      String text = String.valueOf(exception);
      log(message == null ? text : message.indexOf(text) >= 0 ? message : message + " " + text);
      if (trace) {
        exception.printStackTrace();
      }
    }
  }
}
