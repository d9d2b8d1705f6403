// Stand-in for the vendor's Gantt base classes: the DLSC timeline under its readable name.
package gui.gantt.base;

import com.dlsc.djt.b.f_2;

public class GanttTimeline extends f_2
{
  public GanttTimeline()
  {
    super();
  }
}
