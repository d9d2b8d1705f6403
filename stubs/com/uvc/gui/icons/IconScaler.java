// Stand-in for the vendor framework's icon scaler (com.uvc UI toolkit).
package com.uvc.gui.icons;

import java.awt.Image;

import javax.swing.ImageIcon;

public final class IconScaler
{
  private IconScaler()
  {
  }

  public static ImageIcon scale(ImageIcon icon, int width, int height, boolean smooth)
  {
    if (icon == null) {
      return null;
    }
    if (icon.getIconWidth() == width && icon.getIconHeight() == height) {
      return icon;
    }
    return new ImageIcon(icon.getImage().getScaledInstance(width, height, smooth ? Image.SCALE_SMOOTH : Image.SCALE_FAST));
  }
}
