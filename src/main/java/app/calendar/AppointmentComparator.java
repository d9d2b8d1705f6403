/*
 * Sorts a mixed list of Appointment objects and BaseEntryLoader records as one sequence. compare
 * looks at the start first, then the end, then the subject, and moves to the next key only on a
 * tie. The private accessors read each value from whichever type the object is, so both kinds
 * share one ordering.
 */
package app.calendar;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import melrerio.Appointment;
import shared.data.BaseEntryLoader;

/**
 * Orders calendar items (Appointment) and appointment records (BaseEntryLoader) by start, then end, then subject.
 * With timeOfDay set (the items of one day), all-day items come first and the times are compared by time of day.
 */
public class AppointmentComparator
  implements Comparator
{
  private boolean timeOfDay;
  
  public AppointmentComparator(boolean timeOfDay)
  {
    this.timeOfDay = timeOfDay;
  }
  
  public int compare(Object a, Object b)
  {
    int c = compareDates(startOf(a), startOf(b), allDay(a), allDay(b));
    if (c == 0) {
      // The end is compared with both all-day flags false, so the all-day rule decides only the
      // start comparison.
      c = compareDates(endOf(a), endOf(b), false, false);
    }
    if (c == 0) {
      c = titleOf(a).compareToIgnoreCase(titleOf(b));
    }
    return c;
  }
  
  private int compareDates(Date x, Date y, boolean allDayX, boolean allDayY)
  {
    if ((x == null) || (y == null)) {
      // A null date sorts before any real date. Two nulls compare equal, so the next key decides.
      return x == null ? y == null ? 0 : -1 : 1;
    }
    if (!this.timeOfDay) {
      return x.compareTo(y);
    }
    if (allDayX != allDayY) {
      return allDayX ? -1 : 1;
    }
    Calendar cx = Calendar.getInstance();
    cx.setTime(x);
    Calendar cy = Calendar.getInstance();
    cy.setTime(y);
    // Minutes since midnight, e.g. 09:30 gives 570. Seconds and the date are dropped, so 09:30 on
    // two different days ties.
    int mx = cx.get(Calendar.HOUR_OF_DAY) * 60 + cx.get(Calendar.MINUTE);
    int my = cy.get(Calendar.HOUR_OF_DAY) * 60 + cy.get(Calendar.MINUTE);
    return mx < my ? -1 : mx == my ? 0 : 1;
  }
  
  private static Date startOf(Object o)
  {
    // Any object that is not a BaseEntryLoader is cast to Appointment, so a third type throws
    // ClassCastException.
    return (o instanceof BaseEntryLoader) ? ((BaseEntryLoader)o).data.startDate : ((Appointment)o).getStart();
  }
  
  private static Date endOf(Object o)
  {
    return (o instanceof BaseEntryLoader) ? ((BaseEntryLoader)o).data.endDate : ((Appointment)o).getEnd();
  }
  
  private static boolean allDay(Object o)
  {
    if (o instanceof Appointment) {
      return ((Appointment)o).isAllDay();
    }
    BaseEntryLoader r = (BaseEntryLoader)o;
    // A record that lacks its start or its end never counts as all-day.
    if ((r.data.startDate == null) || (r.data.endDate == null)) {
      return false;
    }
    Calendar s = Calendar.getInstance();
    s.setTime(r.data.startDate);
    Calendar e = Calendar.getInstance();
    e.setTime(r.data.endDate);
    return Appointment.isAllDay(s, e);
  }
  
  private static String titleOf(Object o)
  {
    String t = (o instanceof BaseEntryLoader) ? ((BaseEntryLoader)o).data.subject : ((Appointment)o).getSubject();
    // A null subject becomes "", so compareToIgnoreCase does not fail on it.
    return t == null ? "" : t;
  }
}
