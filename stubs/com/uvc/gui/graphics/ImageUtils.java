// Stand-in for the vendor framework's component-to-image helper under its other name (same as com.uvc.gui.image.ComponentSnapshot).
package com.uvc.gui.graphics;

import com.uvc.gui.image.ComponentSnapshot;
import java.awt.Color;
import java.awt.image.BufferedImage;
import javax.swing.JComponent;

public final class ImageUtils
{
  private ImageUtils() {}
  
  public static BufferedImage createImage(JComponent component, Color tint, float alpha)
  {
    return ComponentSnapshot.capture(component, tint, alpha);
  }
}
