// Stand-in for JClass PageLayout (commercial print layout library): the look of a table (cell lines, header shading).
package com.klg.jclass.page;

import java.awt.Color;

public class JCTableStyle
{
  /** thin grey cell lines, light header */
  public static final JCTableStyle STYLE_1 = new JCTableStyle(Color.gray, new Color(0xE8, 0xE8, 0xE8));

  final Color lineColor;
  final Color headerBackground;

  JCTableStyle(Color lineColor, Color headerBackground)
  {
    this.lineColor = lineColor;
    this.headerBackground = headerBackground;
  }
}
