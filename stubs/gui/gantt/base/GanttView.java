// Stand-in for the vendor's Gantt base classes: the DLSC chart body under its readable name.
package gui.gantt.base;

import com.dlsc.djt.a.E;
import com.dlsc.djt.a.L;
import com.dlsc.djt.a.f_2;

public class GanttView extends f_2
{
  public GanttView(L model, com.dlsc.djt.b.f_2 timeline, E panel)
  {
    super(model, timeline, panel);
  }
}
