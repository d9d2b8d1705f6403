// Stand-in for JClass PageLayout (commercial print layout library): a text style (font, alignment, tab stops).
package com.klg.jclass.page;

import java.awt.Font;
import java.util.Vector;

public class JCTextStyle implements Cloneable
{
  public static final JCTextStyle NORMAL = new JCTextStyle(10, false);
  public static final JCTextStyle BOLD = new JCTextStyle(10, true);
  public static final JCTextStyle HEADING5 = new JCTextStyle(12, true);

  String family = "SansSerif";
  final int size;
  final boolean bold;
  /** 0 left, 1 centre, 3 right */
  int alignment;
  /** tab stops: int[]{type (1 left, 2 right)} and their positions in points */
  Vector tabTypes = new Vector();
  Vector tabPositions = new Vector();

  JCTextStyle(int size, boolean bold)
  {
    this.size = size;
    this.bold = bold;
  }

  public Object clone()
  {
    try
    {
      JCTextStyle s = (JCTextStyle)super.clone();
      s.tabTypes = (Vector)this.tabTypes.clone();
      s.tabPositions = (Vector)this.tabPositions.clone();
      return s;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e);
    }
  }

  public void setFontFamily(String family)
  {
    this.family = family;
  }

  /**
   * @param alignment 0 left, 1 centre, 3 right
   */
  public void setAlignment(int alignment)
  {
    this.alignment = alignment;
  }

  /**
   * adds a tab stop
   * @param type 1 = text starts at the stop, 2 = text ends at the stop
   */
  public void addTab(int type, JCUnit.Measure position)
  {
    this.tabTypes.add(Integer.valueOf(type));
    this.tabPositions.add(Double.valueOf(position.points));
  }

  Font font()
  {
    return new Font(this.family, this.bold ? Font.BOLD : Font.PLAIN, this.size);
  }
}
