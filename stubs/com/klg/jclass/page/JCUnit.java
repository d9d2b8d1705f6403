// Stand-in for JClass PageLayout (commercial print layout library): units of measure.
package com.klg.jclass.page;

public class JCUnit
{
  public static final int POINTS = 1;
  public static final int INCHES = 2;

  static double toPoints(int unit, double value)
  {
    return unit == INCHES ? value * 72 : value;
  }

  static double fromPoints(int unit, double points)
  {
    return unit == INCHES ? points / 72 : points;
  }

  /**
   * @return one measure per value, all in the unit
   */
  public static Measure[] doublesToMeasures(int unit, double[] values)
  {
    Measure[] m = new Measure[values.length];
    for (int i = 0; i < values.length; i++)
      m[i] = new Measure(unit, values[i]);
    return m;
  }

  /**
   * a length
   */
  public static class Measure
  {
    final double points;

    public Measure(int unit, double value)
    {
      this.points = toPoints(unit, value);
    }

    public double getAs(int unit)
    {
      return fromPoints(unit, this.points);
    }
  }

  /**
   * a position
   */
  public static class Point
  {
    final double x;
    final double y;

    public Point(int unit, double x, double y)
    {
      this.x = toPoints(unit, x);
      this.y = toPoints(unit, y);
    }
  }
}
