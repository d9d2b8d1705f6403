// Stand-in for the DLSC timeline library (obfuscated): a column of the timeline's resource table (its width).
package com.dlsc.djt.b;

public class g
{
  final f_2 timeline;
  int width = 150;

  g(f_2 timeline)
  {
    this.timeline = timeline;
  }

  /**
   * sets the width of the column in pixels
   */
  public void b(int width)
  {
    this.width = width;
    this.timeline.revalidate();
    this.timeline.repaint();
  }
}
