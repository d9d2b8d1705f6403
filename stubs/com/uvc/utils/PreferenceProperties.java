// Stand-in for the vendor framework's preference store (com.uvc.utils): named values kept in a properties file.
package com.uvc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class PreferenceProperties
  extends Properties
{
  private final File file;

  /** The store kept in file (read now if it exists; written on every change). */
  public PreferenceProperties(File file)
  {
    this.file = file;
    if (file.exists()) {
      try (InputStream in = new FileInputStream(file)) {
        load(in);
      } catch (IOException e) {
        throw new UncheckedIOException("Cannot read the preferences " + file, e);
      }
    }
  }

  public synchronized String getString(String section, String key, String defaultValue)
  {
    return getProperty(name(section, key), defaultValue);
  }

  public synchronized void setString(String section, String key, String value)
  {
    setProperty(name(section, key), value);
  }

  /** Sets the value under its full name (section.key) and writes the store. */
  public synchronized Object setProperty(String name, String value)
  {
    Object old = super.setProperty(name, value);
    save();
    return old;
  }

  public int getInt(String section, String key, int defaultValue)
  {
    String value = getString(section, key, null);
    if (value == null) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public void setInt(String section, String key, int value)
  {
    setString(section, key, Integer.toString(value));
  }

  private static String name(String section, String key)
  {
    return section == null ? key : section + "." + key;
  }

  private void save()
  {
    File dir = this.file.getAbsoluteFile().getParentFile();
    if (dir != null) {
      dir.mkdirs();
    }
    try (OutputStream out = new FileOutputStream(this.file)) {
      store(out, null);
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot write the preferences " + this.file, e);
    }
  }
}
