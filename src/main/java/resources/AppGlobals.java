/*
 * Gives static access to resource bundles, to string arrays read from numbered keys, and to date,
 * time, month and weekday settings taken from the default locale. String arrays come through the
 * shared ArrayBundle in resources, which caches each array once it is assembled. Date-time formats
 * join a locale date pattern with a 12- or 24-hour time pattern chosen by amPmFormat.
 */
package resources;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/* The application's resources: the bundles, the string arrays (kept in Resources/LocaleInfo as key.0 .. key.N) and the locale's date and time settings. */
public class AppGlobals
{
  private static final String ARRAY_BUNDLE = "Resources/LocaleInfo";
  public static final ResourceBundle resources = new ArrayBundle(ARRAY_BUNDLE);
  /**
   * Calendar numbers days from SUNDAY = 1, so this stores 0 for Sunday, 1 for Monday and so on.
   */
  private static int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek() - Calendar.SUNDAY;
  private static int firstWeekOfYear = 0;
  /**
   * Starts as 12-hour when the locale's default pattern has an am/pm letter; setAmPmFormat
   * overrides it.
   */
  private static boolean amPmFormat = new SimpleDateFormat().toPattern().indexOf('a') >= 0;

  public static ResourceBundle getBundle(String baseName)
  {
    return ResourceBundle.getBundle(baseName);
  }

  public static String[] getStringArray(String key)
  {
    return resources.getStringArray(key);
  }

  public static List getList(String key)
  {
    List list = new ArrayList();
    Collections.addAll(list, getStringArray(key));
    return list;
  }

  public static String[] getMonthNames(int style)
  {
    DateFormatSymbols symbols = DateFormatSymbols.getInstance();
    String[] months = style == 0 ? symbols.getMonths() : symbols.getShortMonths();
    String[] names = new String[12];
    // getMonths returns 13 entries, the last for a thirteenth month, so only the first 12 are
    // copied.
    System.arraycopy(months, 0, names, 0, 12);
    return names;
  }

  public static String[] getWeekdayNames(int style)
  {
    DateFormatSymbols symbols = DateFormatSymbols.getInstance();
    String[] days = style == 0 ? symbols.getWeekdays() : symbols.getShortWeekdays();
    String[] names = new String[7];
    // getWeekdays is indexed by Calendar day constants with index 0 unused, so copying from SUNDAY
    // (1) puts Sunday at 0 and Saturday at 6.
    System.arraycopy(days, Calendar.SUNDAY, names, 0, 7);
    return names;
  }

  public static DateFormat getShortDateFormat()
  {
    return DateFormat.getDateInstance(DateFormat.SHORT);
  }

  public static DateFormat getDateFormat(boolean longDate)
  {
    DateFormat date = DateFormat.getDateInstance(longDate ? DateFormat.LONG : DateFormat.MEDIUM);
    // A date pattern P becomes "P HH:mm" when amPmFormat is false, or "P h:mm a" when it is true.
    return new SimpleDateFormat(((SimpleDateFormat) date).toPattern() + " " + getTimePattern());
  }

  protected static String getTimePattern()
  {
    return amPmFormat ? "h:mm a" : "HH:mm";
  }

  public static String getDatePattern(int style)
  {
    return ((SimpleDateFormat) DateFormat.getDateInstance(style)).toPattern();
  }

  public static String getSetting(int id)
  {
    if (id == 3) {
      return getDatePattern(DateFormat.SHORT);
    }
    // Only setting 3 (the short date pattern) is known; every other id gives null.
    return null;
  }

  public static String[] getAmPmStrings()
  {
    return DateFormatSymbols.getInstance().getAmPmStrings();
  }

  public static int getFirstDayOfWeek()
  {
    return firstDayOfWeek;
  }

  public static void setFirstDayOfWeek(int day)
  {
    firstDayOfWeek = day;
  }

  public static void setFirstWeekOfYear(int index)
  {
    firstWeekOfYear = index;
  }

  public static void setAmPmFormat(boolean on)
  {
    amPmFormat = on;
  }

  /* The bundle of the string arrays: an array is stored as key.0, key.1, ... up to the first missing index. */
  static class ArrayBundle extends ResourceBundle
  {
    private final String baseName;
    private final Hashtable arrays = new Hashtable();

    ArrayBundle(String baseName)
    {
      this.baseName = baseName;
    }

    protected Object handleGetObject(String key)
    {
      ResourceBundle bundle = ResourceBundle.getBundle(this.baseName);
      // An exact key wins and comes back as a plain String, so ordinary getString lookups pass
      // straight through.
      if (bundle.containsKey(key)) {
        return bundle.getString(key);
      }
      if (!bundle.containsKey(key + ".0")) {
        throw new MissingResourceException("No string array " + key, this.baseName, key);
      }
      String[] array = (String[]) this.arrays.get(key);
      if (array == null) {
        ArrayList values = new ArrayList();
        // Counting stops at the first missing index: key.0, key.1 and key.3 give an array of two
        // entries.
        for (int i = 0; bundle.containsKey(key + "." + i); i++) {
          values.add(bundle.getString(key + "." + i));
        }
        array = (String[]) values.toArray(new String[values.size()]);
        this.arrays.put(key, array);
      }
      // The copy keeps callers from changing the cached array.
      return array.clone();
    }

    public Enumeration getKeys()
    {
      // These are the underlying bundle's keys, so arrays appear as their numbered entries.
      return ResourceBundle.getBundle(this.baseName).getKeys();
    }
  }
}
