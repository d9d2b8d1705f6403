// Stand-in for the vendor framework's network and resource helpers (com.uvc.utils): bounded line reading, background images by name or URL.
package com.uvc.utils;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

public final class NetworkUtils
{
  private NetworkUtils()
  {
  }

  /**
   * Reads one line (ended by \n, \r or \r\n).
   * @return null at the end of the input
   * @throws IOException when the line is longer than maxLength
   */
  public static String readLine(BufferedReader reader, int maxLength)
    throws IOException
  {
    StringBuilder line = new StringBuilder();
    int c = reader.read();
    if (c < 0) {
      return null;
    }
    while (c >= 0 && c != '\n' && c != '\r')
    {
      if (line.length() >= maxLength) {
        throw new IOException("Line longer than " + maxLength + " characters");
      }
      line.append((char)c);
      c = reader.read();
    }
    if (c == '\r')
    {
      reader.mark(1);
      if (reader.read() != '\n') {
        reader.reset();
      }
    }
    return line.toString();
  }

  /**
   * Loads the image name names.
   * @param networkBased name is a URL; else a resource beside owner or a file
   * @return null when name is empty or names no image
   */
  public static Image loadImage(boolean networkBased, String name, Class owner)
  {
    if (name == null || name.length() == 0) {
      return null;
    }
    URL url;
    if (networkBased)
    {
      try
      {
        url = new URL(name);
      }
      catch (MalformedURLException e)
      {
        UVCLogger.log(e, "loadImage: " + name, false);
        return null;
      }
    }
    else
    {
      url = owner.getResource(name);
      if (url == null)
      {
        File file = new File(name);
        if (!file.isFile()) {
          return null;
        }
        try
        {
          url = file.toURI().toURL();
        }
        catch (MalformedURLException e)
        {
          return null;
        }
      }
    }
    ImageIcon icon = new ImageIcon(url);
    return icon.getIconWidth() > 0 ? icon.getImage() : null;
  }
}
