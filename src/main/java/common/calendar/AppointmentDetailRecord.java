/*
 * Holds an appointment's recurrence and moves it between a remote procedure call, a result row and
 * a readable sentence. setParamValues and read walk the same eight values in FIELDS order from a
 * caller-chosen start index, so a record can sit inside a longer parameter list or row.
 * getNumFields tells the caller how many slots the record takes.
 */
package common.calendar;

import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import java.text.DateFormatSymbols;
import java.util.Date;

/**
 * The recurrence of an appointment. FIELDS gives the one order of its values (parameters, detail-row columns, server record).
 * recurrenceType: 0 none, 1 weekly on the dayOfWeek mask, 2 monthly on the n-th (interval 0-3, 4 = last) weekday dayOfWeek
 * every monthInterval months, 3 monthly on the same day, 4 yearly, 5 every interval days.
 */
public class AppointmentDetailRecord
{
  /**
   * The order here, in setParamValues and in read must stay the same; adding a value means
   * changing all three.
   */
  public static final String[] FIELDS = { "RepeatID", "RepeatType", "RepeatInterval", "RepeatDays", "RepeatMonths", "HasStopDate", "StopDate", "RepeatStart" };
  public int id;
  public short recurrenceType;
  public short interval;
  public short dayOfWeek;
  public short monthInterval;
  public boolean hasEndDate;
  public Date patternEndDate;
  public Date repeatStart;
  
  public static int getNumFields()
  {
    return FIELDS.length;
  }
  
  /**
   * Writes exactly getNumFields() parameters from index first on, so the procedure must have been
   * created with room for them after any earlier parameters.
   */
  public void setParamValues(RemoteProcedureInterface proc, int first)
  {
    int i = first;
    proc.setParamValue(i++, this.id);
    proc.setParamValue(i++, this.recurrenceType);
    proc.setParamValue(i++, this.interval);
    proc.setParamValue(i++, this.dayOfWeek);
    proc.setParamValue(i++, this.monthInterval);
    proc.setParamValue(i++, this.hasEndDate);
    proc.setParamValue(i++, this.patternEndDate, false);
    proc.setParamValue(i++, this.repeatStart, false);
  }
  
  /**
   * Returns the index after the last column read, so a caller can go on reading further columns of
   * the same row.
   */
  public int read(ResultSetInterface rs, int first)
  {
    int i = first;
    this.id = rs.getLong(i++);
    this.recurrenceType = rs.getShort(i++);
    this.interval = rs.getShort(i++);
    this.dayOfWeek = rs.getShort(i++);
    this.monthInterval = rs.getShort(i++);
    this.hasEndDate = rs.getBoolean(i++);
    this.patternEndDate = rs.getDate(i++);
    this.repeatStart = rs.getDate(i++);
    return i;
  }
  
  public String getRepeatText()
  {
    // Weekday names come from the default locale and are indexed from 1 for Sunday, hence days[d +
    // 1] below.
    String[] days = new DateFormatSymbols().getWeekdays();
    switch (this.recurrenceType)
    {
    case 1: 
      StringBuilder s = new StringBuilder(this.interval > 1 ? "Every " + this.interval + " weeks on " : "Weekly on ");
      boolean first = true;
      for (int d = 0; d < 7; d++) {
        // Bit d of the mask is weekday d counting from Sunday, e.g. 34 (bits 1 and 5) with
        // interval 1 gives "Weekly on Monday, Friday" in an English locale.
        if ((this.dayOfWeek & 1 << d) != 0)
        {
          if (!first) {
            s.append(", ");
          }
          s.append(days[d + 1]);
          first = false;
        }
      }
      return s.toString();
    case 2: 
      String[] nth = { "first", "second", "third", "fourth", "last" };
      // interval is clamped to 0–4 so it always indexes nth; e.g. interval 4, dayOfWeek 5 and
      // monthInterval 1 give "The last Friday of every month".
      return "The " + nth[Math.max(0, Math.min(4, this.interval))] + " " + days[this.dayOfWeek % 7 + 1] + (this.monthInterval > 1 ? " of every " + this.monthInterval + " months" : " of every month");
    case 3: 
      return this.interval > 1 ? "Every " + this.interval + " months" : "Monthly";
    case 4: 
      return this.interval > 1 ? "Every " + this.interval + " years" : "Yearly";
    case 5: 
      return this.interval > 1 ? "Every " + this.interval + " days" : "Daily";
    }
    // Type 0 and any type not handled above read as None.
    return "None";
  }
}
