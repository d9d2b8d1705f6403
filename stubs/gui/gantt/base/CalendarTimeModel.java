// Stand-in for the vendor's Gantt base classes: the DLSC time model under its readable name.
package gui.gantt.base;

import com.dlsc.djt.a.L;

import java.util.Calendar;

public class CalendarTimeModel extends L
{
  public CalendarTimeModel(Calendar start, Calendar end, long rasterSize)
  {
    super(start, end, rasterSize);
  }
}
