package melrerio.db;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import common.calendar.AlertInfo;
import common.calendar.AppointmentData;
import common.calendar.AppointmentDetailRecord;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import melrerio.Appointment;
import melrerio.PlannerEvent;
import shared.data.BaseEntryLoader;

/**
 * The server's appointment queries and changes.
 * Modes: 0 the single appointments of the users/folders in [from, to] and 1 their recurring series (summary rows),
 * 2 the repeat items (exception dates) in [from, to], 3 one appointment by id and 5 the single appointments and
 * series in [from, to] (detail rows). The detail rows of mode 3 are kept in a local cache for working offline.
 */
public class AppointmentQuery
{
  /**
   * Shared by every query and keyed by record id (Integer); only a mode-3 query with at least one
   * row puts rows here, and removeForUser drops them.
   */
  private static final Hashtable localCache = new Hashtable();
  /** The alert's date in the detail row. */
  private static final int ALERT_DATE = AppointmentData.getNumFields() + AppointmentDetailRecord.getNumFields() + 4;
  private int mode;
  private int recordId;
  private int userCode;
  private Date from;
  private Date to;
  private String users = "";
  private String folders = "";
  private AbstractApplication application;
  
  public AppointmentQuery(int mode, Date from, Date to, UserInfoData[] users, GroupFolderData[] folders, AbstractApplication application)
  {
    this.mode = mode;
    this.from = from;
    this.to = to;
    this.application = application;
    // Without a folder array the folders list stays "" and the users list comes from users.
    setLists(users, folders);
  }
  
  /**
   * The int argument is ignored; this only forwards to the constructor above.
   */
  public AppointmentQuery(int mode, int unused, Date from, Date to, UserInfoData[] users, GroupFolderData[] folders, AbstractApplication application)
  {
    this(mode, from, to, users, folders, application);
  }
  
  /** Mode 3: the appointment with the given id, of the given user and folder. */
  public AppointmentQuery(int mode, int recordId, int userCode, int folderCode, AbstractApplication application)
  {
    this.mode = mode;
    this.recordId = recordId;
    this.userCode = userCode;
    this.application = application;
  }
  
  /**
   * With folders given, users is ignored and each folder adds its own user code, so the two lists
   * pair by position: folders (user 5, folder 2) and (user 7, folder 3) give "5,7" and "2,3". Null
   * entries are skipped, and none at all leaves "".
   */
  private void setLists(UserInfoData[] users, GroupFolderData[] folders)
  {
    StringBuffer u = new StringBuffer();
    StringBuffer f = new StringBuffer();
    if (folders != null) {
      for (int i = 0; i < folders.length; i++) {
        if (folders[i] != null)
        {
          u.append(u.length() > 0 ? "," : "").append(folders[i].getUserCode());
          f.append(f.length() > 0 ? "," : "").append(folders[i].getFolderCode());
        }
      }
    } else if (users != null) {
      for (int i = 0; i < users.length; i++) {
        if (users[i] != null) {
          u.append(u.length() > 0 ? "," : "").append(users[i].getUserCode());
        }
      }
    }
    this.users = u.toString();
    this.folders = f.toString();
  }
  
  /** Runs the query; the rows, or null when the server failed. */
  public ResultSetInterface execute()
  {
    GlobalPoolInterface gp = this.application.getGlobalPool();
    RemoteProcedureInterface proc;
    switch (this.mode)
    {
    case 0: 
    case 1: 
      proc = gp.getRemoteProcedure("SV_SelectAppointments", 5, null);
      proc.setParamValue(0, (short)this.mode);
      proc.setParamValue(1, this.from, false);
      proc.setParamValue(2, this.to, false);
      proc.setParamValue(3, this.users);
      proc.setParamValue(4, this.folders);
      break;
    case 2: 
      proc = gp.getRemoteProcedure("SV_SelectRepeatItems", 4, null);
      proc.setParamValue(0, this.users);
      proc.setParamValue(1, this.folders);
      proc.setParamValue(2, this.from, false);
      proc.setParamValue(3, this.to, false);
      break;
    case 3: 
      proc = gp.getRemoteProcedure("GV_SelectCalendar_550", 4, null);
      proc.setParamValue(0, (short)0);
      proc.setParamValue(1, this.recordId);
      proc.setParamValue(2, this.userCode);
      proc.setParamValue(3, gp.getUserIDCode());
      break;
    case 5: 
      proc = gp.getRemoteProcedure("GV_SelectUserCalendarDetails_550", 5, null);
      proc.setParamValue(0, (short)0);
      proc.setParamValue(1, this.users);
      proc.setParamValue(2, this.folders);
      proc.setParamValue(3, this.from, false);
      proc.setParamValue(4, this.to, false);
      break;
    case 4: 
    default: 
      throw new IllegalArgumentException("AppointmentQuery has no mode " + this.mode);
    }
    // 0 is a failed call. Only modes other than 3 hand back the open procedure itself, which the
    // caller then has to close.
    if (proc.executeQuery(this.mode == 3) == 0)
    {
      proc.close();
      return null;
    }
    if (this.mode != 3) {
      return proc;
    }
    // The rows are copied before proc is closed on the next line. An empty result is not cached,
    // so an earlier copy of the same appointment stays available offline.
    CachedRows rows = new CachedRows(proc, BaseEntryLoader.getNumColumns());
    proc.close();
    if (rows.size() > 0) {
      localCache.put(Integer.valueOf(this.recordId), rows);
    }
    // A fresh cursor, so the caller's reading never moves the cached copy's position.
    return rows.reopen();
  }
  
  /** The rows of this appointment kept from its last successful mode-3 query, or null. */
  public ResultSetInterface openCachedResultSet()
  {
    CachedRows rows = (CachedRows)localCache.get(Integer.valueOf(this.recordId));
    return rows == null ? null : rows.reopen();
  }
  
  /** Drops the locally kept rows of the user's appointments. */
  public static boolean removeForUser(GlobalPoolInterface gp, int userCode, boolean showErrors)
  {
    // The lock holds off puts during the enumeration, and keys are collected first so the table is
    // not changed while it is being enumerated. The result is always true.
    synchronized (localCache)
    {
      ArrayList drop = new ArrayList();
      for (Enumeration e = localCache.keys(); e.hasMoreElements();)
      {
        Object key = e.nextElement();
        // isOfUser matches on column 1 of any row.
        if (((CachedRows)localCache.get(key)).isOfUser(userCode)) {
          drop.add(key);
        }
      }
      for (int i = 0; i < drop.size(); i++) {
        localCache.remove(drop.get(i));
      }
    }
    return true;
  }
  
  private static boolean run(RemoteProcedureInterface proc, boolean showErrors)
  {
    // The procedure is closed whether or not it succeeds; only a result of 0 counts as success.
    proc.setShowWarningMessage(showErrors);
    boolean ok = proc.executeSql(2) == 0;
    proc.close();
    return ok;
  }
  
  private static int runWithKey(RemoteProcedureInterface proc, boolean showErrors)
  {
    proc.setShowWarningMessage(showErrors);
    // 0 is the failure value; every caller treats a 0 key as "not stored".
    int key = proc.executeSqlWithPKey();
    proc.close();
    return key;
  }
  
  /** actionMode 0 deletes the whole appointment, 1 only the occurrence on that date, 2 that occurrence and the following ones. */
  public static boolean removeAppointment(GlobalPoolInterface gp, int actionMode, int id, int userCode, Date occurrence, boolean showErrors)
  {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("SV_DeleteAppointment", 3, null);
    proc.setParamValue(0, id);
    proc.setParamValue(1, (short)actionMode);
    proc.setParamValue(2, occurrence, false);
    return run(proc, showErrors);
  }
  
  /** Undoes a delete: the whole appointment (occurrence null) or the removed occurrence on that date. */
  public static boolean restoreAppointment(GlobalPoolInterface gp, int id, int userCode, Date occurrence, boolean showErrors)
  {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("SV_RestoreAppointment", 2, null);
    proc.setParamValue(0, id);
    proc.setParamValue(1, occurrence, false);
    return run(proc, showErrors);
  }
  
  /** The date of the stored appointment's alert moved by as much as its start moves to newStart; null when it has none. */
  private static Date movedAlertDate(GlobalPoolInterface gp, int id, int userCode, Date newStart)
  {
    Date at = null;
    RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_SelectCalendar_550", 4, null);
    proc.setParamValue(0, (short)0);
    proc.setParamValue(1, id);
    proc.setParamValue(2, userCode);
    proc.setParamValue(3, gp.getUserIDCode());
    // A null newStart skips the query, so no alert date is moved.
    if (newStart != null && proc.executeQuery(true) != 0 && proc.moveNext() && proc.getDate(ALERT_DATE) != null) {
      // The alert keeps its lead on the start: alert 08:45, stored start (column 7) 09:00,
      // newStart 14:00 gives 13:45. This needs the start as it is stored before the move.
      at = new Date(proc.getDate(ALERT_DATE).getTime() + newStart.getTime() - proc.getDate(7).getTime());
    }
    proc.close();
    return at;
  }
  
  private static boolean setAlertDate(GlobalPoolInterface gp, int id, Date at, boolean showErrors)
  {
    // No alert to move counts as success.
    if (at == null) {
      return true;
    }
    RemoteProcedureInterface proc = column(gp, id, ALERT_DATE);
    proc.setParamValue(2, at, false);
    return run(proc, showErrors);
  }
  
  private static int copy(GlobalPoolInterface gp, Appointment source, int userCode, int folderCode, Date start, Date end, int reminderMinutes, int flags, boolean showErrors)
  {
    // Read from the source before the copy exists; with start null no alert date is set.
    Date alertAt = movedAlertDate(gp, source.getId(), source.getUserCode(), start);
    RemoteProcedureInterface proc = gp.getRemoteProcedure("SV_CopyAppointment", 7, null);
    proc.setParamValue(0, source.getId());
    proc.setParamValue(1, userCode);
    proc.setParamValue(2, folderCode);
    proc.setParamValue(3, start, false);
    proc.setParamValue(4, end, false);
    proc.setParamValue(5, reminderMinutes);
    proc.setParamValue(6, flags);
    int id = runWithKey(proc, showErrors);
    // The alert is set only on the new copy. If that update fails, 0 is returned although the copy
    // is already stored.
    return id != 0 && setAlertDate(gp, id, alertAt, showErrors) ? id : 0;
  }
  
  /**
   * Stores copy (made from an appointment) as a new single appointment of the user and folder from start to end with
   * the reminder and the flags ORed into its own; the new id is written into copy.
   */
  public static boolean insertAppointment(GlobalPoolInterface gp, int action, Appointment copy, int userCode, int folderCode, Date start, Date end, Date originalOccurrence, int reminderMinutes, int flags, boolean showErrors)
  {
    // The flags sent to the server and those written back into copy are the same union.
    int newId = copy(gp, copy, userCode, folderCode, start, end, reminderMinutes, copy.flags | flags, showErrors);
    if (newId == 0) {
      return false;
    }
    copy.id = newId;
    copy.flags |= flags;
    copy.recurrenceType = 0;
    return true;
  }
  
  /** Copies the appointment to the user and folder (at start..end when given, keeping its reminder); the new id is written into copy. */
  public static boolean copyEntry(GlobalPoolInterface gp, int action, PlannerEvent copy, int userCode, int folderCode, Date start, Date end, Date repeatEnd, int reminderMinutes, int flags, boolean showErrors)
  {
    int newId = copy(gp, copy, userCode, folderCode, start, end, reminderMinutes, copy.flags | flags, showErrors);
    if (newId == 0) {
      return false;
    }
    copy.id = newId;
    copy.flags |= flags;
    // Without a new start the copy keeps its recurrence; with one it becomes a single appointment.
    if (start != null) {
      copy.recurrenceType = 0;
    }
    return true;
  }
  
  private static RemoteProcedureInterface column(GlobalPoolInterface gp, int id, int index)
  {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("SV_SetAppointmentColumn", 3, null);
    proc.setParamValue(0, id);
    proc.setParamValue(1, index);
    return proc;
  }
  
  /** Moves the appointment to newStart..newEnd with the reminder lead time; its alert's date moves with the start. */
  public static boolean rescheduleAppointment(GlobalPoolInterface gp, Appointment event, Date newStart, Date newEnd, Date occurrence, int reminderMinutes, boolean showErrors)
  {
    // Computed before column 7 changes, otherwise the stored start would already equal newStart
    // and the offset would be lost.
    Date alertAt = movedAlertDate(gp, event.getId(), event.getUserCode(), newStart);
    // Start (7), end (8) and reminder (23) are written in turn. The first failure stops the chain,
    // leaving the earlier columns already changed.
    RemoteProcedureInterface proc = column(gp, event.getId(), 7);
    proc.setParamValue(2, newStart, false);
    if (!run(proc, showErrors)) {
      return false;
    }
    proc = column(gp, event.getId(), 8);
    proc.setParamValue(2, newEnd, false);
    if (!run(proc, showErrors)) {
      return false;
    }
    proc = column(gp, event.getId(), 23);
    proc.setParamValue(2, reminderMinutes);
    return run(proc, showErrors) && setAlertDate(gp, event.getId(), alertAt, showErrors);
  }
  
  /** Writes the appointment, its recurrence and its reminder (GV_Appointment_Trx_810); after an insert the records hold the new id. */
  public static boolean save(GlobalPoolInterface gp, BaseEntryLoader loader, boolean isNew)
  {
    int dataFields = AppointmentData.getNumFields();
    int detailFields = AppointmentDetailRecord.getNumFields();
    // One parameter for the mode plus every field of the three records, laid out back to back.
    // With 30 data and 10 detail fields, details start at 31 and the alert at 41.
    RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_Appointment_Trx_810", 1 + dataFields + detailFields + AlertInfo.getNumFields(), null);
    proc.setParamValue(0, (short)(isNew ? 0 : 1));
    loader.data.setParamValues(proc, 1);
    loader.details.setParamValues(proc, 1 + dataFields);
    loader.alert.setParamValues(proc, 1 + dataFields + detailFields);
    // Errors are always shown here, whatever the caller passed to insert.
    int id = runWithKey(proc, true);
    // On failure the records keep their old ids.
    if (id == 0) {
      return false;
    }
    loader.data.id = id;
    loader.details.id = id;
    loader.alert.id = id;
    return true;
  }
  
  public static boolean insert(GlobalPoolInterface gp, BaseEntryLoader loader, boolean showErrors)
  {
    return save(gp, loader, true);
  }
  
  /** Stores one value of the appointment: 0 subject, 1 status word, 3 category names, 4 priority, 5 access flags (private), 6 colour. */
  public static boolean updateField(GlobalPoolInterface gp, int field, Appointment entry, String value, boolean showErrors)
  {
    RemoteProcedureInterface proc;
    switch (field)
    {
    case 0: 
      proc = column(gp, entry.getId(), 4);
      proc.setParamValue(2, value);
      break;
    case 3: 
      proc = column(gp, entry.getId(), 12);
      proc.setParamValue(2, value);
      break;
    case 1: 
    case 4: 
    case 5: 
      proc = column(gp, entry.getId(), field == 1 ? 10 : field == 4 ? 9 : 18);
      // the item's flag word holds the status (bits 8-10, stored in the status column) and the access flags (bits 0-7)
      proc.setParamValue(2, (short)(Integer.parseInt(value.trim()) & (field == 1 ? 0xFF00 : field == 5 ? 0xFF : 0xFFFF)));
      break;
    case 6: 
      proc = column(gp, entry.getId(), 20);
      proc.setParamValue(2, Integer.parseInt(value.trim()));
      break;
    case 2: 
    default: 
      // Field 2 and unknown fields are rejected rather than ignored.
      throw new IllegalArgumentException("AppointmentQuery.updateField has no field " + field);
    }
    return run(proc, showErrors);
  }
  
  /** Stores the extra value (field 7) of the item, or of the appointment just saved for it. */
  public static boolean updateValue(GlobalPoolInterface gp, int field, Appointment item, String value, boolean showErrors)
  {
    if (field != 7) {
      throw new IllegalArgumentException("AppointmentQuery.updateValue has no field " + field);
    }
    // An item not yet stored has id 0, so the id of the appointment just saved for it is used.
    RemoteProcedureInterface proc = column(gp, item.getId() != 0 ? item.getId() : item.savedId, 29);
    proc.setParamValue(2, value);
    return run(proc, showErrors);
  }
  
  /** Moves the appointment from its folder to newFolder (column is the folder column of AppointmentData, 2). */
  public static boolean updateFolder(GlobalPoolInterface gp, int column, PlannerEvent entry, int oldFolder, int newFolder, boolean showErrors)
  {
    // column is used directly as the server's column index.
    RemoteProcedureInterface proc = column(gp, entry.getId(), column);
    proc.setParamValue(2, newFolder);
    return run(proc, showErrors);
  }
  
  /** Rows copied from a server result, readable again; strings stand for numbers and flags where the server sent those. */
  static class CachedRows
    implements ResultSetInterface
  {
    private List rows = new ArrayList();
    private int position = -1;
    
    /**
     * Consumes rs to its end. Each column is tried as a date first, and a RuntimeException falls
     * back to the string. A column whose getDate returns null without throwing is kept as null.
     */
    CachedRows(ResultSetInterface rs, int columns)
    {
      while (rs.moveNext())
      {
        Object[] row = new Object[columns];
        for (int c = 0; c < columns; c++) {
          try
          {
            row[c] = rs.getDate(c);
          }
          catch (RuntimeException notADate)
          {
            row[c] = rs.getString(c);
          }
        }
        this.rows.add(row);
      }
    }
    
    /**
     * Shares the row list, so reopened copies see the same rows but start before the first one.
     */
    private CachedRows(List rows)
    {
      this.rows = rows;
    }
    
    int size()
    {
      return this.rows.size();
    }
    
    CachedRows reopen()
    {
      return new CachedRows(this.rows);
    }
    
    boolean isOfUser(int userCode)
    {
      for (int i = 0; i < this.rows.size(); i++)
      {
        Object v = ((Object[])this.rows.get(i))[1];
        if ((v != null) && (v.toString().equals(Integer.toString(userCode)))) {
          return true;
        }
      }
      return false;
    }
    
    public boolean moveNext()
    {
      // Past the end, position stays at size, so reading a value then throws
      // IndexOutOfBoundsException, as it does before the first moveNext.
      if (this.position + 1 >= this.rows.size())
      {
        this.position = this.rows.size();
        return false;
      }
      this.position += 1;
      return true;
    }
    
    private Object value(int column)
    {
      return ((Object[])this.rows.get(this.position))[column];
    }
    
    /**
     * Flags kept as "true"/"false" read as 1/0 and null as 0. Other text is parsed and throws
     * NumberFormatException when not an integer, as a cached Date does.
     */
    public int getLong(int column)
    {
      Object v = value(column);
      if (v == null) {
        return 0;
      }
      String s = v.toString();
      if (s.equals("true")) {
        return 1;
      }
      if (s.equals("false")) {
        return 0;
      }
      return Integer.parseInt(s);
    }
    
    public short getShort(int column)
    {
      // Narrowing keeps the low 16 bits: 70000 becomes 4464.
      return (short)getLong(column);
    }
    
    public Date getDate(int column)
    {
      Object v = value(column);
      // A copy, so callers changing the Date do not alter the cache. Non-date values give null.
      return (v instanceof Date) ? new Date(((Date)v).getTime()) : null;
    }
    
    public String getString(int column)
    {
      Object v = value(column);
      return v == null ? null : v.toString();
    }
    
    public String getStringNoNull(int column)
    {
      String s = getString(column);
      return s == null ? "" : s;
    }
    
    public boolean getBoolean(int column)
    {
      return getLong(column) != 0;
    }
    
    public void close()
    {
      // Only moves the cursor; the rows stay, so the cached copy stays readable.
      this.position = this.rows.size();
    }
  }
}
