package shared.data;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.database.ResultSetInterface;
import common.UserPreferences;
import common.calendar.AlertInfo;
import common.calendar.AppointmentData;
import common.calendar.AppointmentDetailRecord;
import java.util.Date;
import melrerio.Appointment;
import melrerio.db.AppointmentQuery;
import melrerio.MelreRioPanel;
import melrerio.PlannerEvent;

/**
 * One appointment with its recurrence and reminder, as the editor, the exports and the print panels use it.
 * The detail row (GV_SelectCalendar_550, GV_SelectUserCalendarDetails_550, GV_SelectVCalendar_410, AppointmentQuery
 * modes 3 and 5) holds, in this order: the AppointmentData.FIELDS, the AppointmentDetailRecord.FIELDS, the
 * AlertInfo.FIELDS, then HOLDER_FIELDS (date created, last modified, the creator's name, hidden: a private item of
 * another user, shown without its details, and the owner's name).
 */
public abstract class BaseEntryLoader
{
  /**
   * These columns are read last and in this order, right after the alert's columns. read() depends
   * on this order.
   */
  public static final String[] HOLDER_FIELDS = { "DateCreated", "LastModified", "CreatedByName", "Hidden", "OwnerName" };
  public AppointmentData data = new AppointmentData();
  public AppointmentDetailRecord details = new AppointmentDetailRecord();
  public AlertInfo alert = new AlertInfo();
  public Date created;
  public Date lastModified;
  public String createdBy = "";
  public boolean hidden;
  public String ownerName = "";
  public AbstractApplication application;
  public UserPreferences options;
  
  /** showProgress is the callers' wish for a busy indication; loading here runs on the caller's thread without one. */
  public BaseEntryLoader(AbstractApplication application, boolean showProgress)
  {
    this.application = application;
    // The application's preference data must be a UserPreferences, or the cast throws
    // ClassCastException.
    this.options = (UserPreferences)application.getUserPreferenceData();
  }
  
  public static int getNumColumns()
  {
    // This must match what read() consumes: the fields of the three records plus the five holder
    // columns.
    return AppointmentData.getNumFields() + AppointmentDetailRecord.getNumFields() + AlertInfo.getNumFields() + HOLDER_FIELDS.length;
  }
  
  /** Reads the detail row at the cursor; false (and nothing read) when folders is given and holds no folder of the row's user and folder. */
  public boolean load(ResultSetInterface rs, GroupFolderData[] folders)
  {
    if (folders != null)
    {
      // Columns 1 and 2 give the row's user and folder, which are matched against the folders.
      int user = rs.getLong(1);
      int folder = rs.getLong(2);
      boolean known = false;
      // Null slots are skipped and the loop stops at the first match. An empty array rejects every
      // row.
      for (int i = 0; (i < folders.length) && (!known); i++) {
        known = (folders[i] != null) && (folders[i].getUserCode() == user) && (folders[i].getFolderCode() == folder);
      }
      if (!known) {
        return false;
      }
    }
    read(rs);
    return true;
  }
  
  /** Reads the detail row at the cursor. */
  public void read(ResultSetInterface rs)
  {
    // Each read returns the next column index, so the parts follow one another without fixed
    // offsets.
    int i = this.data.read(rs, 0);
    i = this.details.read(rs, i);
    i = this.alert.read(rs, i);
    this.created = rs.getDate(i++);
    this.lastModified = rs.getDate(i++);
    this.createdBy = rs.getStringNoNull(i++);
    this.hidden = rs.getBoolean(i++);
    this.ownerName = rs.getStringNoNull(i++);
  }
  
  /** Loads the appointment with the given id from the server (AppointmentQuery mode 3); false when it is not there. */
  public boolean load(int id, int userCode, int folderCode)
  {
    ResultSetInterface rs = new AppointmentQuery(3, id, userCode, folderCode, this.application).execute();
    // If the query could not run, that counts as not found.
    if (rs == null) {
      return false;
    }
    boolean found = false;
    if (rs.moveNext()) {
      // No folders are passed, so the folder check is skipped. Only the first row is read.
      found = load(rs, null);
    }
    // The result set is closed whether or not a row was found.
    rs.close();
    return found;
  }
  
  public abstract PlannerEvent toPlannerEvent(MelreRioPanel panel);
}
