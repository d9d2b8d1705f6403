// Stand-in for the vendor framework's file helpers (com.uvc.utils).
package com.uvc.utils;

import java.io.File;

public final class FileUtils
{
  private FileUtils()
  {
  }

  /** The file name names, with the extension (".ics") appended unless it ends with it already */
  public static File withExtension(String name, String extension)
  {
    if (!name.toLowerCase().endsWith(extension.toLowerCase())) {
      name = name + extension;
    }
    return new File(name);
  }

  /** Whether file can be written: an existing writable file, or a new one in an existing writable directory */
  public static boolean canWrite(File file)
  {
    if (file.exists()) {
      return file.isFile() && file.canWrite();
    }
    File dir = file.getAbsoluteFile().getParentFile();
    return dir != null && dir.isDirectory() && dir.canWrite();
  }

  /** The directory for temporary files */
  public static File getTempDirectory()
  {
    return new File(System.getProperty("java.io.tmpdir"));
  }
}
