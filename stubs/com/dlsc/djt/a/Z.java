// Stand-in for the DLSC timeline library (obfuscated): a shaded time period of a row, e.g. non-working time.
package com.dlsc.djt.a;

import java.awt.Color;

public class Z
{
  final long start;
  final long end;
  final Color color;
  String label;

  /**
   * a period from slot start to slot end (slots as returned by L.a(Calendar)), shaded in the default colour
   */
  public Z(long start, long end)
  {
    this(start, end, new Color(128, 128, 128, 48));
  }

  public Z(long start, long end, Color color)
  {
    this.start = start;
    this.end = end;
    this.color = color;
  }

  /**
   * sets the label shown as tooltip over the period
   */
  public void a(String label)
  {
    this.label = label;
  }
}
