/*
 * Adds date and time format choosers on top of the inherited AppGlobals patterns; a time format
 * with date defers to getDateFormat(false).
 */
package localization;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import resources.AppGlobals;

public class LocaleSettings extends AppGlobals
{
  public static DateFormat getTimeFormat(boolean withDate)
  {
    if (withDate) {
      return getDateFormat(false);
    }
    return new SimpleDateFormat(getTimePattern());
  }

  public static DateFormat getDateFormat()
  {
    return getShortDateFormat();
  }
}
