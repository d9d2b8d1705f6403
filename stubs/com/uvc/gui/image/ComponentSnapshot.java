// Stand-in for the vendor framework's component-to-image helper (com.uvc UI toolkit), used for drag images.
package com.uvc.gui.image;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.swing.JComponent;

public final class ComponentSnapshot
{
  private ComponentSnapshot() {}
  
  public static BufferedImage capture(JComponent component, Color tint, float alpha)
  {
    int w = component.getWidth();
    int h = component.getHeight();
    if ((w <= 0) || (h <= 0))
    {
      Dimension size = component.getPreferredSize();
      w = Math.max(size.width, 1);
      h = Math.max(size.height, 1);
      component.setSize(w, h);
      component.doLayout();
    }
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    component.paint(g);
    if (tint != null)
    {
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));
      g.setColor(tint);
      g.fillRect(0, 0, w, h);
    }
    g.dispose();
    if ((tint == null) && (alpha < 1.0F))
    {
      BufferedImage faded = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D fg = faded.createGraphics();
      fg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
      fg.drawImage(image, 0, 0, null);
      fg.dispose();
      return faded;
    }
    return image;
  }
}
