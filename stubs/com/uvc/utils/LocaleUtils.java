// Stand-in for the vendor framework's locale helper (com.uvc utilities): bundle look-ups, locale, orientation and date formats.
package com.uvc.utils;

import java.awt.ComponentOrientation;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class LocaleUtils
{
  public static final String DEFAULT_BUNDLE = "Resources/LocaleInfo";

  private LocaleUtils()
  {
  }

  public static String getString(String bundle, String key)
  {
    ResourceBundle resources = ResourceBundle.getBundle(bundle);
    if (resources.containsKey(key)) {
      return resources.getString(key);
    }
    return key;
  }

  public static String getString(String key)
  {
    return getString(DEFAULT_BUNDLE, key);
  }

  public static int getMnemonic(String key, String suffix)
  {
    String text = getString(key + suffix);
    return text.length() == 0 ? 0 : KeyEvent.getExtendedKeyCodeForChar(text.charAt(0));
  }

  public static ComponentOrientation getOrientation()
  {
    return ComponentOrientation.getOrientation(Locale.getDefault());
  }

  public static Locale getLocale(int kind)
  {
    return Locale.getDefault(kind == 1 ? Locale.Category.DISPLAY : Locale.Category.FORMAT);
  }

  public static DateFormat getDateFormat()
  {
    return DateFormat.getDateInstance();
  }

  public static DateFormat getDateFormat(int style)
  {
    return DateFormat.getDateInstance(style);
  }

  public static DateFormat getDateTimeFormat()
  {
    return DateFormat.getDateTimeInstance();
  }

  public static DateFormat getDateTimeFormat(int dateStyle, int timeStyle)
  {
    return DateFormat.getDateTimeInstance(dateStyle, timeStyle);
  }
}
