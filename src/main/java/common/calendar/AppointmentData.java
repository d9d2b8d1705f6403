/*
 * Holds an appointment's main record and carries it between the editor and the server in the order
 * of FIELDS. setParamValues writes thirty consecutive procedure parameters from first on. read
 * fills the fields from thirty consecutive columns, returns the next column and forgets all marked
 * edits. The editor marks changed column names with setFieldDirty, and isModified reports whether
 * any are marked until the next read; copyFrom duplicates another record together with its marks.
 */
package common.calendar;

import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import java.util.Date;
import java.util.HashSet;

/**
 * The main row of an appointment. FIELDS gives the one order of its values: the parameters written by setParamValues,
 * the first columns of the detail row read by read(ResultSetInterface, int), and the server's record
 * (com.uvc.server.GroupwareServer, fields A). status holds the status in bits 8-10; accessFlags bit 0 = private;
 * flags bit 0 = exception copy, bit 1 = shared; ownerId is the master appointment of an invitation copy.
 */
public class AppointmentData
{
  /**
   * Positions match setParamValues and read one to one, e.g. subject is Description, endDate is
   * DueDate, folderCode is AppointmentGroupCode and accessFlags is AccessType; a column added here
   * needs the same place in both methods.
   */
  public static final String[] FIELDS = { "AppointmentID", "UserCode", "AppointmentGroupCode", "OwnerID", "Description", "Location", "Notes", "StartDate", "DueDate", "Priority", "Status", "Category", "CategoryLinks", "ContactLinks", "CustomFieldValues", "ShowTimeAsFlag", "TimeZoneID", "Type", "AccessType", "Flags", "ColorCode", "CreatedBy", "ModifiedBy", "ReminderMinutes", "ReminderFlags", "RecordType", "RecurrenceText", "ExtraText", "MiniNote", "ExtraValue" };
  public int id;
  public int userCode;
  public int folderCode;
  public int ownerId;
  /**
   * String fields start empty and read fills them with getStringNoNull, so they are non-null
   * unless a caller assigns null.
   */
  public String subject = "";
  public String location = "";
  public String notes = "";
  public Date startDate;
  public Date endDate;
  /**
   * A new appointment starts at priority 1; read replaces it.
   */
  public int priority = 1;
  public int status;
  public int category;
  public String categoryLinks = "";
  public String contactLinks = "";
  public String customFields = "";
  public int showTimeAs;
  public int timeZoneId;
  public int type;
  public int accessFlags;
  public int flags;
  public int colorCode;
  public int creatorId;
  public int modifiedBy;
  public int reminderMinutes;
  public int reminderFlags;
  public int recordType;
  public String recurrenceText = "";
  public String extraText = "";
  public String miniNote = "";
  public String extraValue = "";
  /**
   * Names from FIELDS that the editor marked as changed; cleared by read, duplicated by copyFrom.
   */
  private HashSet dirtyFields = new HashSet();
  
  public static int getNumFields()
  {
    return FIELDS.length;
  }
  
  public void setParamValues(RemoteProcedureInterface proc, int first)
  {
    int i = first;
    proc.setParamValue(i++, this.id);
    proc.setParamValue(i++, this.userCode);
    proc.setParamValue(i++, this.folderCode);
    proc.setParamValue(i++, this.ownerId);
    proc.setParamValue(i++, this.subject);
    proc.setParamValue(i++, this.location);
    proc.setParamValue(i++, this.notes);
    proc.setParamValue(i++, this.startDate, false);
    proc.setParamValue(i++, this.endDate, false);
    // The fields cast to short here must fit in -32768..32767; 40000, for example, would be sent
    // as -25536.
    proc.setParamValue(i++, (short)this.priority);
    proc.setParamValue(i++, (short)this.status);
    proc.setParamValue(i++, (short)this.category);
    proc.setParamValue(i++, this.categoryLinks);
    proc.setParamValue(i++, this.contactLinks);
    proc.setParamValue(i++, this.customFields);
    proc.setParamValue(i++, (short)this.showTimeAs);
    proc.setParamValue(i++, (short)this.timeZoneId);
    proc.setParamValue(i++, (short)this.type);
    proc.setParamValue(i++, (short)this.accessFlags);
    proc.setParamValue(i++, (short)this.flags);
    proc.setParamValue(i++, this.colorCode);
    proc.setParamValue(i++, this.creatorId);
    proc.setParamValue(i++, this.modifiedBy);
    proc.setParamValue(i++, this.reminderMinutes);
    proc.setParamValue(i++, (short)this.reminderFlags);
    proc.setParamValue(i++, (short)this.recordType);
    proc.setParamValue(i++, this.recurrenceText);
    proc.setParamValue(i++, this.extraText);
    proc.setParamValue(i++, this.miniNote);
    proc.setParamValue(i++, this.extraValue);
  }
  
  /** Reads the fields from the columns first... of the current row; returns the index of the next column. */
  public int read(ResultSetInterface rs, int first)
  {
    // Example: first = 1 reads columns 1 to 30 and returns 31, the first column after this block.
    int i = first;
    this.id = rs.getLong(i++);
    this.userCode = rs.getLong(i++);
    this.folderCode = rs.getLong(i++);
    this.ownerId = rs.getLong(i++);
    this.subject = rs.getStringNoNull(i++);
    this.location = rs.getStringNoNull(i++);
    this.notes = rs.getStringNoNull(i++);
    this.startDate = rs.getDate(i++);
    this.endDate = rs.getDate(i++);
    this.priority = rs.getShort(i++);
    this.status = rs.getShort(i++);
    this.category = rs.getShort(i++);
    this.categoryLinks = rs.getStringNoNull(i++);
    this.contactLinks = rs.getStringNoNull(i++);
    this.customFields = rs.getStringNoNull(i++);
    this.showTimeAs = rs.getShort(i++);
    this.timeZoneId = rs.getShort(i++);
    this.type = rs.getShort(i++);
    this.accessFlags = rs.getShort(i++);
    this.flags = rs.getShort(i++);
    this.colorCode = rs.getLong(i++);
    this.creatorId = rs.getLong(i++);
    this.modifiedBy = rs.getLong(i++);
    this.reminderMinutes = rs.getLong(i++);
    this.reminderFlags = rs.getShort(i++);
    this.recordType = rs.getShort(i++);
    this.recurrenceText = rs.getStringNoNull(i++);
    this.extraText = rs.getStringNoNull(i++);
    this.miniNote = rs.getStringNoNull(i++);
    this.extraValue = rs.getStringNoNull(i++);
    // Cleared last, so a freshly read record reports isModified false.
    this.dirtyFields.clear();
    return i;
  }
  
  /** Marks the column (a name of FIELDS) as changed by the editor, or not. */
  public void setFieldDirty(String column, boolean dirty)
  {
    if (dirty) {
      // A set, so marking the same column twice counts once and one unmark clears it.
      this.dirtyFields.add(column);
    } else {
      this.dirtyFields.remove(column);
    }
  }
  
  /** True when the editor changed any column since the record was read. */
  public boolean isModified()
  {
    return !this.dirtyFields.isEmpty();
  }
  
  public void copyFrom(AppointmentData other)
  {
    // Strings and Dates are assigned, not copied: both records refer to the same Date objects, so
    // changing one of them in place shows in both.
    this.id = other.id;
    this.userCode = other.userCode;
    this.folderCode = other.folderCode;
    this.ownerId = other.ownerId;
    this.subject = other.subject;
    this.location = other.location;
    this.notes = other.notes;
    this.startDate = other.startDate;
    this.endDate = other.endDate;
    this.priority = other.priority;
    this.status = other.status;
    this.category = other.category;
    this.categoryLinks = other.categoryLinks;
    this.contactLinks = other.contactLinks;
    this.customFields = other.customFields;
    this.showTimeAs = other.showTimeAs;
    this.timeZoneId = other.timeZoneId;
    this.type = other.type;
    this.accessFlags = other.accessFlags;
    this.flags = other.flags;
    this.colorCode = other.colorCode;
    this.creatorId = other.creatorId;
    this.modifiedBy = other.modifiedBy;
    this.reminderMinutes = other.reminderMinutes;
    this.reminderFlags = other.reminderFlags;
    this.recordType = other.recordType;
    this.recurrenceText = other.recurrenceText;
    this.extraText = other.extraText;
    this.miniNote = other.miniNote;
    this.extraValue = other.extraValue;
    // A new set, so marks made on either record afterwards don't affect the other.
    this.dirtyFields = new HashSet(other.dirtyFields);
  }
}
