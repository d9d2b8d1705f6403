// Stand-in for the vendor framework's icon loader (com.uvc UI toolkit): icons by name from /Icons/<name>.png, else the blank placeholder.
package com.uvc.ui.icons;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public final class IconLoader
{
  public static final String PLACEHOLDER = "/Icons/Blank.png";
  private static final Hashtable icons = new Hashtable();

  private IconLoader()
  {
  }

  public static synchronized ImageIcon getIcon(String name)
  {
    ImageIcon icon = (ImageIcon) icons.get(name);
    if (icon == null) {
      URL url = IconLoader.class.getResource("/Icons/" + name + ".png");
      if (url == null) {
        url = IconLoader.class.getResource(PLACEHOLDER);
      }
      icon = new ImageIcon(url);
      icon.setDescription(name);
      icons.put(name, icon);
    }
    return icon;
  }

  public static ImageIcon getIcon(String name, boolean shared)
  {
    return shared ? getIcon(name) : new ImageIcon(getIcon(name).getImage());
  }

  public static ImageIcon loadIcon(String name)
  {
    return getIcon(name);
  }

  public static ImageIcon loadIcon(String name, boolean shared)
  {
    return getIcon(name, shared);
  }
}
