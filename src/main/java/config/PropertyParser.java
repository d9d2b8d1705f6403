package config;

import java.awt.Color;

/* Reads the values of the view properties the host hands in (MelreRioBackgroundPos, MelreRioBackgroundColor). */
public class PropertyParser
{
  /** The number in text, 0 when text is empty or not a number. */
  public static int parseInt(String text)
  {
    if (text == null) {
      return 0;
    }
    try {
      // Blanks around the number are allowed: " 12 " gives 12.
      return Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** The colour written as #RRGGBB, 0xRRGGBB or r,g,b; null when text is empty or no colour. */
  public static Color parseColor(String text)
  {
    if (text == null || text.trim().length() == 0) {
      return null;
    }
    String value = text.trim();
    try {
      if (value.indexOf(',') >= 0) {
        // Fewer than three parts, or a part outside 0-255, throws and is caught below as null.
        // Parts after the third are ignored.
        String[] parts = value.split(",");
        return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
      }
      // A bare hex value gets a '#', so "ff0000" decodes like "#ff0000".
      return Color.decode(value.startsWith("#") || value.startsWith("0x") ? value : "#" + value);
    } catch (RuntimeException e) {
      return null;
    }
  }
}
