/*
 * Holds one appointment reminder and moves it to and from the server in the order of FIELDS.
 * setParamValues writes the fourteen values into consecutive procedure parameters from first on.
 * read fills the fields from consecutive result columns from first on and returns the next free
 * column, so a caller can go on reading values placed after them.
 */
package common.calendar;

import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import java.util.Date;

/**
 * The reminder of an appointment. FIELDS gives the one order of its values (parameters, detail-row columns, server record).
 */
public class AlertInfo
{
  /**
   * setParamValues and read follow this array position by position, so a change here needs the
   * same change in both; getNumFields lets a caller step past the block.
   */
  public static final String[] FIELDS = { "AlertID", "AlertType", "LeadTime", "LeadUnit", "AlertDate", "Recipients", "InstantMessage", "Mobile", "MobileNumber", "Email", "EmailAddress", "SoundFile", "SnoozeMinutes", "AlertText" };
  public int id;
  /**
   * Written and read as the AlertType column, and sent as a short like reminderUnit (LeadUnit).
   */
  public int reminderSet;
  public int leadTime;
  public int reminderUnit;
  public Date reminderDate;
  public String recipients;
  public boolean instantMessage;
  public boolean mobile;
  /**
   * Text fields start empty and read uses getStringNoNull for them; recipients alone starts as
   * null and is read with plain getString.
   */
  public String mobileNumber = "";
  public boolean email;
  public String emailAddress = "";
  public String soundFile = "";
  public int snoozeMinutes;
  public String reminderText = "";
  
  public static int getNumFields()
  {
    return FIELDS.length;
  }
  
  public void setParamValues(RemoteProcedureInterface proc, int first)
  {
    // Each value advances i by one, so this order must match FIELDS.
    int i = first;
    proc.setParamValue(i++, this.id);
    proc.setParamValue(i++, (short)this.reminderSet);
    proc.setParamValue(i++, this.leadTime);
    proc.setParamValue(i++, (short)this.reminderUnit);
    proc.setParamValue(i++, this.reminderDate, false);
    proc.setParamValue(i++, this.recipients);
    proc.setParamValue(i++, this.instantMessage);
    proc.setParamValue(i++, this.mobile);
    proc.setParamValue(i++, this.mobileNumber);
    proc.setParamValue(i++, this.email);
    proc.setParamValue(i++, this.emailAddress);
    proc.setParamValue(i++, this.soundFile);
    proc.setParamValue(i++, this.snoozeMinutes);
    proc.setParamValue(i++, this.reminderText);
  }
  
  public int read(ResultSetInterface rs, int first)
  {
    int i = first;
    this.id = rs.getLong(i++);
    this.reminderSet = rs.getLong(i++);
    this.leadTime = rs.getLong(i++);
    this.reminderUnit = rs.getLong(i++);
    this.reminderDate = rs.getDate(i++);
    this.recipients = rs.getString(i++);
    this.instantMessage = rs.getBoolean(i++);
    this.mobile = rs.getBoolean(i++);
    this.mobileNumber = rs.getStringNoNull(i++);
    this.email = rs.getBoolean(i++);
    this.emailAddress = rs.getStringNoNull(i++);
    this.soundFile = rs.getStringNoNull(i++);
    this.snoozeMinutes = rs.getLong(i++);
    this.reminderText = rs.getStringNoNull(i++);
    // Example: with first = 5 the values fill columns 5 to 18 and 19 is returned.
    return i;
  }
  
  public Date getAlertDate()
  {
    return this.reminderDate;
  }
}
