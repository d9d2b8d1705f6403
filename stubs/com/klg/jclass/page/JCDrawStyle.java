// Stand-in for JClass PageLayout (commercial print layout library): a line style.
package com.klg.jclass.page;

public class JCDrawStyle
{
  public static final JCDrawStyle LINE_2POINT = new JCDrawStyle(2f);

  final float width;

  JCDrawStyle(float width)
  {
    this.width = width;
  }
}
