// Stand-in for the vendor framework's category carrier (com.uvc.data): a user-defined category with its colour.
package com.uvc.data;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.StringTokenizer;
import javax.swing.Icon;

public class CategoryData
{
  /** The module whose categories are meant. */
  public static enum ViewType
  {
    CALENDAR;
  }

  public int code;
  public String name;
  public Color color;

  public CategoryData(int code, String name, Color color)
  {
    this.code = code;
    this.name = name;
    this.color = color;
  }

  /**
   * The categories named in text (names separated by ',' or ';'), taken from all by name (case ignored);
   * with addUnknown a name that is not in all is given as a new category without colour, otherwise it is left out.
   */
  public static CategoryData[] getCategoriesFromString(CategoryData[] all, String text, boolean addUnknown)
  {
    ArrayList result = new ArrayList();
    if (text != null) {
      StringTokenizer st = new StringTokenizer(text, ",;");
      while (st.hasMoreTokens()) {
        String token = st.nextToken().trim();
        if (token.length() == 0) {
          continue;
        }
        CategoryData found = null;
        for (int i = 0; all != null && i < all.length; i++) {
          if (all[i].name.equalsIgnoreCase(token)) {
            found = all[i];
            break;
          }
        }
        if (found == null && addUnknown) {
          found = new CategoryData(0, token, null);
        }
        if (found != null && !result.contains(found)) {
          result.add(found);
        }
      }
    }
    return (CategoryData[])result.toArray(new CategoryData[result.size()]);
  }

  /** A row of colour squares, one per coloured category, at most maxWidth wide and 16 high; null when none has a colour. */
  public static Icon getIcon(CategoryData[] categories, int maxWidth)
  {
    return getIcon(categories, maxWidth, 16);
  }

  /** A row of colour squares, one per coloured category, at most maxWidth wide and height high; null when none has a colour. */
  public static Icon getIcon(CategoryData[] categories, int maxWidth, final int height)
  {
    final ArrayList colors = new ArrayList();
    for (int i = 0; categories != null && i < categories.length; i++) {
      if (categories[i].color != null) {
        colors.add(categories[i].color);
      }
    }
    if (colors.isEmpty()) {
      return null;
    }
    final int side = Math.max(4, height - 4);
    int count = Math.max(1, Math.min(colors.size(), (maxWidth - 2) / (side + 2)));
    final int shown = count;
    final int width = shown * (side + 2) + 2;
    return new Icon()
    {
      public void paintIcon(Component comp, Graphics g, int x, int y)
      {
        int top = y + (height - side) / 2;
        for (int i = 0; i < shown; i++) {
          Color c = (Color)colors.get(i);
          int left = x + 2 + i * (side + 2);
          g.setColor(c);
          g.fillRect(left, top, side, side);
          g.setColor(c.darker());
          g.drawRect(left, top, side - 1, side - 1);
        }
      }

      public int getIconWidth()
      {
        return width;
      }

      public int getIconHeight()
      {
        return height;
      }
    };
  }

  public String toString()
  {
    return this.name;
  }
}
