// Stand-in for the vendor framework's browser handler (com.uvc.core): opens web pages in the desktop's browser.
package com.uvc.core;

import java.awt.Desktop;
import java.net.URL;

import javax.swing.JOptionPane;

public class BrowserHandler
{
  /** Opens url in the desktop's browser (target: the browser window name, unused by a desktop browser); tells the URL when no browser can be started. */
  public void showDocument(URL url, String target)
  {
    try
    {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
      {
        Desktop.getDesktop().browse(url.toURI());
        return;
      }
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(null, url + "\n" + e, "Browser", JOptionPane.ERROR_MESSAGE);
      return;
    }
    JOptionPane.showMessageDialog(null, url.toString(), "Browser", JOptionPane.INFORMATION_MESSAGE);
  }
}
