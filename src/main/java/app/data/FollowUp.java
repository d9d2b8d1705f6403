package app.data;

import java.util.Calendar;
import java.util.Date;

/**
 * An exception date of a recurring appointment: on that day the occurrence of the series is left out.
 */
public class FollowUp
{
  private int recordId;
  private Date date;
  private int mode;
  
  public FollowUp(int recordId, Date date, int mode)
  {
    this.recordId = recordId;
    this.date = date;
    this.mode = mode;
  }
  
  /** True when this exception is of the given appointment and falls on the day of the given calendar. */
  public boolean isOn(int recordId, Calendar day)
  {
    if ((recordId != this.recordId) || (this.date == null)) {
      return false;
    }
    // The stored date is read in the default time zone, so a day calendar in another zone can
    // match a different day. A null date never matches.
    Calendar c = Calendar.getInstance();
    c.setTime(this.date);
    return (c.get(Calendar.YEAR) == day.get(Calendar.YEAR)) && (c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR));
  }
  
  /** The id of the appointment the exception belongs to. */
  public int getRecordId()
  {
    return this.recordId;
  }
}
