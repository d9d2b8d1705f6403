// Stand-in for the vendor framework's look-and-feel queries (com.uvc.utils): asks the installed Swing look and feel.
package com.uvc.utils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

public final class LookUtils
{
  private LookUtils()
  {
  }

  private static String getId()
  {
    return UIManager.getLookAndFeel().getID();
  }

  public static boolean isAquaLook()
  {
    return getId().equals("Aqua");
  }

  public static boolean isNimbusLook()
  {
    return getId().equals("Nimbus");
  }

  public static boolean isWindowsLook()
  {
    return getId().startsWith("Windows");
  }

  /** A flat look (FlatLaf) */
  public static boolean isFlatLook()
  {
    return UIManager.getLookAndFeel().getName().startsWith("Flat");
  }

  /** A look with small fonts (labels under 12 points) */
  public static boolean isCompactLook()
  {
    Font font = UIManager.getFont("Label.font");
    return font != null && font.getSize() < 12;
  }

  /** A look with a light (near white) panel background */
  public static boolean isLightLook()
  {
    Color color = UIManager.getColor("Panel.background");
    if (color == null) {
      return false;
    }
    float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
    return hsb[2] > 0.95f && hsb[1] < 0.05f;
  }
}
