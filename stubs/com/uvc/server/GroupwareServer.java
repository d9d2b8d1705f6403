// Stand-in for the groupware server: its stored procedures answered from data kept in one file from start to start.
package com.uvc.server;

/*
 * The groupware server stand-in. A fresh server holds only the users of /server/users.properties, their
 * default calendar folders and the categories named there; everything else is created through the program. Clients call it
 * through pool.impl.GlobalPool.getRemoteProcedure(name, paramCount, null) (a ServerProcedure):
 * set the parameters (0-based) with setParamValue, then
 *   executeQuery(b)      for the procedures marked "rows" (the procedure is then the cursor; 0 = failure),
 *   executeSql(2)        for the others (0 = success),
 *   executeSqlWithPKey() for those marked "key" (the new id; 0 = failure).
 * Types: int = setParamValue(i, int), short = (i, (short)x), bool = (i, boolean), String, Date = (i, date, false);
 * a null Date or setParamNullValue means "none". Rows are read by 0-based column index.
 *
 * THE APPOINTMENT RECORDS (one fixed field order, used for the Trx parameters and the detail row)
 *   AppointmentData fields A (30):
 *     0 id int | 1 userCode int (owner) | 2 folderCode int | 3 ownerId int (master id: 0, the original's id for
 *     an invitation copy, its own id once shared) | 4 subject String | 5 location String | 6 notes String |
 *     7 startDate Date | 8 endDate Date | 9 priority short 0-2 | 10 status short (status word, status in bits 8-10) |
 *     11 category short 0-7 | 12 categoryLinks String | 13 contactLinks String | 14 customFieldValues String |
 *     15 showTimeAs short | 16 timeZone short | 17 type short | 18 accessFlags short (bit 0 private) |
 *     19 flags short (bit 0 exception copy, bit 1 shared) | 20 colorCode int | 21 creatorId int | 22 modifiedBy int |
 *     23 reminderMinutes int | 24 reminderFlags short | 25 recordType short | 26 recurrenceText String |
 *     27 extraText String | 28 miniNote String | 29 extraValue String
 *   AppointmentDetailRecord fields R (8), the recurrence:
 *     0 id int | 1 recurrenceType short 0-5 (0 = none) | 2 interval short | 3 dayOfWeek short | 4 monthInterval short |
 *     5 hasEndDate bool | 6 patternEndDate Date | 7 seriesStart Date
 *   AlertInfo fields L (14), the reminder:
 *     0 id int | 1 type short (0 = no reminder) | 2 leadTime int (minutes) | 3 unit short | 4 reminderDate Date |
 *     5 recipients String | 6 instantMessage bool | 7 mobile bool | 8 mobileNumber String | 9 email bool |
 *     10 emailAddress String | 11 soundFile String | 12 snoozeMinutes int | 13 reminderText String
 *   DETAIL ROW (57 columns) = A 0-29 | R at 30-37 | L at 38-51 | 52 created Date | 53 lastModified Date |
 *     54 createdBy String (creator's full name) | 55 hidden bool (private item of another user, or only
 *     free/busy rights: list it, do not detail it) | 56 ownerName String (owner's full name).
 *     The ids in A0, R0 and L0 are all the appointment id.
 *   SUMMARY ROW (27 columns, AppointmentQuery modes 0/1):
 *     0 id int | 1 subject | 2 location | 3 start Date | 4 end Date | 5 priority short | 6 status|accessFlags short |
 *     7 flags short | 8 id short | 9 ownerId int | 10 recurrenceType short | 11 interval short | 12 dayOfWeek short |
 *     13 monthInterval short | 14 hasEndDate bool | 15 patternEndDate Date | 16 reminderMinutes short |
 *     17 userCode int | 18 timeZone short | 19 folderCode int | 20 showTimeAs short | 21 reminderFlags short |
 *     22 categoryLinks | 23 contactLinks | 24 miniNote (nullable) | 25 ownerId int | 26 hasNotes bool
 *   REPEAT ITEM ROW (5 columns): 0 appointment id int | 1 user code int | 2 exception date Date | 3 mode short |
 *     4 folder code int. A repeat item is an occurrence of a recurring appointment that does not take place.
 * Ids of appointments start at 1000 and stay <= 32767. Range tests are overlaps (start <= to && end >= from, a null
 * bound is open); a recurring series (R1 != 0) is in a range when its start <= to and it has no end or its
 * pattern end >= from. Deleted appointments are never returned. "users"/"folders" are comma lists of codes,
 * parallel (the i-th folder belongs to the i-th user); an empty folder list matches every folder of the users,
 * empty lists for both mean the caller's own calendar.
 *
 * PROCEDURES THE CALENDAR CALLS
 *   GV_SelectCalendar_550 (4) rows: 0 short 0 | 1 int id | 2 int owner (unused) | 3 int user -> detail row of appointment id
 *   GV_SelectUserCalendarDetails_550 (5) rows: 0 short 0 | 1 String users | 2 String folders | 3 Date from | 4 Date to
 *     -> detail rows: the single appointments overlapping the range and the series that can occur in it
 *   GV_SelectUserCalendarRepeatItems_420 (4) rows: 0 short 0 | 1 String users | 2 Date from | 3 Date to -> repeat item rows
 *   GV_SelectVCalendar_410 (4) rows: 0 Date from | 1 Date to | 2 int user | 3 int folder (-1 = all) -> detail rows as _550
 *   GV_AppointmentExists_380 (4) rows: 0 Date start | 1 Date end | 2 String subject | 3 int user
 *     -> one row [0 id] when the user has an appointment with that start, end and subject
 *   GV_Appointment_Trx_810 (1+30+8+14) key: 0 short 0 insert / 1 update | A at 1 | R at 31 | L at 45
 *     -> insert: new id (A1 0 = the caller, A21 0 = the caller); update: the id A0
 *   GV_CopyCalendar_550 (11) key: 0 short mode | 1 int 0 | 2 int master id | 3 int owner | 4 int target user |
 *     5 int target folder (0 = the user's default calendar) | 6 Date start | 7 Date end | 8 Date (unused) | 9 null |
 *     10 short flags. Mode 0: a copy of the master for the target user (ownerId = master id) -> the copy's id;
 *     mode 1: the target user's copy takes the master's content again (made if missing); a non-null 6/7 replaces
 *     the copy's start/end; mode 5: the master becomes shared: flags = param 10, ownerId = its own id.
 *   GV_DeleteUndeleteCalendar_740 (4): 0 short 5 delete / 6 undelete | 1 int master id | 2 int user |
 *     3 Date occurrence (null = the whole copy; else only that occurrence, as a repeat item) -> the user's copy
 *   GV_Invitation_710 (11) key: 0 short 0 insert / 1 update / 2 delete | 1 short module | 2 int appointment id |
 *     3 short recipientType | 4 int userCode (0 for an outside recipient, who is then matched by name) | 5 String name |
 *     6 short status | 7 Date date | 8 short action | 9 int folderCode | 10 short flags -> insert: the invitation id
 *     (an invitation of the same appointment and recipient is replaced); update/delete: the invitation of
 *     (appointment, userCode or name)
 *
 * FURTHER PROCEDURES (for the query classes and the host)
 *   SV_SelectAppointments (5) rows: 0 short 0 single / 1 recurring | 1 Date from | 2 Date to (null = open) |
 *     3 String users | 4 String folders -> summary rows (mode 0: single appointments overlapping the range,
 *     mode 1: the recurring series that can occur in it)
 *   SV_SelectRepeatItems (4) rows: 0 String users | 1 String folders | 2 Date from | 3 Date to -> repeat item rows
 *   SV_SetAppointmentColumn (3): 0 int id | 1 int A index (1-29 but not 21) or L at its detail-row index (39-51) |
 *     2 the value with the type of that field (Date, String, int or short) -> sets one field (e.g. 2 folder: move;
 *     7/8: reschedule; 23 reminder; 42 the alert's date)
 *   SV_DeleteAppointment (3): 0 int id | 1 short 0 whole / 1 this occurrence / 2 this and following | 2 Date occurrence
 *     -> 0: marked deleted; 1: a repeat item (mode 1) on that date; 2: the series ends the day before
 *   SV_RestoreAppointment (2): 0 int id | 1 Date occurrence (null = undelete the whole, else drop that repeat item)
 *   SV_CopyAppointment (7) key: 0 int source id | 1 int target user | 2 int target folder | 3 Date start | 4 Date end
 *     (both null: same times, the recurrence is kept; else a single appointment at those times) |
 *     5 int reminderMinutes (-1 = keep) | 6 int flags (-1 = keep) -> the copy's id (ownerId 0, creator the caller)
 *   SV_SelectInvitations (1) rows: 0 int appointment id -> 0 id int | 1 recipientType short | 2 userCode int |
 *     3 name | 4 folderCode int | 5 action short | 6 status short | 7 date Date | 8 creatorCode int |
 *     9 copy id int (the recipient's copy, 0 = none) | 10 flags short
 *   SV_SelectFollowUps (3) rows: 0 int user | 1 Date from | 2 Date to -> 0 id int | 1 user short | 2 recordType int |
 *     3 recordId short | 4 title | 5 date Date | 6 senderCode int | 7 senderName
 *   SV_InsertFollowUp (7) key: 0 int user | 1 int recordType (module) | 2 int recordId | 3 String title | 4 Date date |
 *     5 int senderCode | 6 String senderName -> the follow-up id
 *   SV_SaveItemLink (8) key: 0 int appointment id | 1 int owner | 2 short moduleId | 3 int itemId | 4 int folderId |
 *     5 int parentId | 6 int entryIndex | 7 short flags -> the link id (replaces the appointment's link)
 *   SV_SelectItemLink (2) rows: 0 int appointment id | 1 int owner -> 0 itemId int | 1 flags short | 2 folderId int |
 *     3 moduleId short | 4 parentId int | 5 entryIndex int
 *   SV_SelectFolders (2) rows: 0 int user (0 = every user) | 1 short 0 all folders / 1 subscriptions only
 *     (folders with a URL) -> 0 folderCode int | 1 userCode int | 2 type short | 3 description | 4 url |
 *     5 autoMirror bool | 6 active bool | 7 treatment short | 8 level short | 9 uploadStatus short |
 *     10 downloadStatus short | 11 short 0 | 12 int 0 | 13 calendarIcon short | 14 webform | 15 userName |
 *     16 password | 17 recordType short (GroupFolderData.RecordType ordinal) | 18 isDefault bool |
 *     19 parentCode int | 20 color int (RGB, 0 = none) | 21 meetingRoom bool | 22 userAccess short (the caller's rights)
 *   SV_SaveFolder (18) key: 0 int folderCode (0 = new) | 1 int user | 2 short type | 3 description | 4 url |
 *     5 bool autoMirror | 6 bool active | 7 short treatment | 8 short level | 9 short uploadStatus |
 *     10 short downloadStatus | 11 short calendarIcon | 12 webform | 13 userName | 14 password |
 *     15 short recordType ordinal | 16 int parentCode | 17 int color -> the folder code
 *   SV_DeleteFolder (1): 0 int folderCode -> the folder and its appointments are deleted (not a default folder)
 *   SV_SelectUsers (0) rows: 0 userCode int | 1 fullName | 2 firstName | 3 lastName | 4 email | 5 color int (RGB) |
 *     6 textColor int (0 = derive) | 7 accessType short (the caller's rights on the user's calendar: 2 own) |
 *     8 default calendar folder code int | 9 login
 *   SV_SelectCategories (1) rows: 0 short view type (CategoryData.ViewType ordinal: only CALENDAR) -> 0 code int | 1 name |
 *     2 color int (RGB)
 *   SV_SelectCustomFieldTemplates (2) rows: 0 short module | 1 int user -> 0 template String (none on a fresh server)
 *   SV_SelectNoteSizeLimit (1) rows: 0 short module -> 0 limit int (characters)
 *   SV_SelectQuota (2) rows: 0 int user | 1 short type (8 = calendar) -> 0 used int (the user's live appointments) |
 *     1 limit int (0 = none)
 *   SV_SaveModuleItem (8) key: 0 int id (0 = new) | 1 short module (2 task, 5 project, ...) | 2 int user | 3 String subject |
 *     4 String notes | 5 Date start | 6 Date due | 7 short status -> the item id (items of the other modules)
 *   SV_SelectModuleItems (5) rows: 0 short module | 1 String users (empty = the caller) | 2 Date from | 3 Date to |
 *     4 int id (0 = all, else only that item, whatever 1-3 say) -> 0 id int | 1 user int | 2 subject | 3 notes |
 *     4 start Date | 5 due Date | 6 status short; an item is in the range when [start or due, due or start] overlaps it
 * Java API for the host: new GroupwareServer() reads the users; findUserCode(login) signs a user in.
 * STORE: the data are kept in the file server.ser of the folder named by the system property melrerio.store (default
 * ~/.melrerio), written after every change and read at the start; without that file the server starts fresh.
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class GroupwareServer
{
  public static final int NUM_A = 30;
  public static final int NUM_R = 8;
  public static final int NUM_L = 14;

  static final int A_ID = 0, A_USER = 1, A_FOLDER = 2, A_OWNERID = 3, A_SUBJECT = 4, A_LOCATION = 5, A_NOTES = 6,
      A_START = 7, A_END = 8, A_PRIORITY = 9, A_STATUS = 10, A_CATEGORY = 11, A_CATEGORYLINKS = 12,
      A_CONTACTLINKS = 13, A_CUSTOMFIELDS = 14, A_SHOWTIMEAS = 15, A_TIMEZONE = 16, A_TYPE = 17, A_ACCESS = 18,
      A_FLAGS = 19, A_COLOR = 20, A_CREATOR = 21, A_MODIFIEDBY = 22, A_REMINDERMINUTES = 23, A_REMINDERFLAGS = 24,
      A_RECORDTYPE = 25, A_RECURRENCETEXT = 26, A_EXTRATEXT = 27, A_MININOTE = 28, A_EXTRAVALUE = 29;
  static final int R_ID = 0, R_TYPE = 1, R_INTERVAL = 2, R_DAYOFWEEK = 3, R_MONTHINTERVAL = 4, R_HASEND = 5,
      R_PATTERNEND = 6, R_SERIESSTART = 7;
  static final int L_ID = 0;

  private static final int MAX_ID = 32767;

  private static class User implements Serializable
  {
    int code;
    String login;
    String fullName;
    String firstName;
    String lastName;
    String email;
    int color;
    int access;
    int defaultFolder;
    int quota;
  }

  private static class Folder implements Serializable
  {
    int code;
    int userCode;
    int type;
    String description;
    String url = "";
    boolean autoMirror;
    boolean active = true;
    int treatment;
    int level;
    int uploadStatus;
    int downloadStatus;
    int calendarIcon;
    String webform = "";
    String userName = "";
    String password = "";
    int recordType;
    boolean isDefault;
    int parentCode;
    int color;
    boolean meetingRoom;
  }

  private static class Appt implements Serializable
  {
    Object[] a = new Object[NUM_A];
    Object[] r = new Object[NUM_R];
    Object[] l = new Object[NUM_L];
    Date created;
    Date modified;
    boolean deleted;
  }

  private static class RepeatItem implements Serializable
  {
    int apptId;
    int userCode;
    Date date;
    int mode;
    int folderCode;
  }

  private static class Invitation implements Serializable
  {
    int id;
    int apptId;
    int recipientType;
    int userCode;
    String name;
    int status;
    Date date;
    int action;
    int folderCode;
    int flags;
    int creatorCode;
  }

  private static class FollowUp implements Serializable
  {
    int id;
    int userCode;
    int recordType;
    int recordId;
    String title;
    Date date;
    int senderCode;
    String senderName;
  }

  private static class Category implements Serializable
  {
    int code;
    String name;
    int color;
  }

  private static class ModuleItem implements Serializable
  {
    int id;
    int module;
    int userCode;
    String subject;
    String notes;
    Date start;
    Date due;
    int status;
  }

  private static class ItemLink implements Serializable
  {
    int id;
    int apptId;
    int ownerCode;
    int moduleId;
    int itemId;
    int folderId;
    int parentId;
    int entryIndex;
    int flags;
  }

  private List users = new ArrayList();
  private List folders = new ArrayList();
  private Hashtable appointments = new Hashtable();
  private List repeatItems = new ArrayList();
  private List invitations = new ArrayList();
  private List followUps = new ArrayList();
  private List itemLinks = new ArrayList();
  private List categories = new ArrayList();
  private List moduleItems = new ArrayList();
  private int noteSizeLimit;
  private int nextAppointmentId = 1000;
  private int nextFolderCode = 1000;
  private int nextId = 1;
  private final File file = new File(System.getProperty("melrerio.store", new File(System.getProperty("user.home"), ".melrerio").getPath()), "server.ser");

  /** A server holding what its store file keeps; without one, the users of /server/users.properties, their default calendar folders and the categories named there. */
  public GroupwareServer()
  {
    if (this.file.exists()) {
      read();
      return;
    }
    Properties p = new Properties();
    InputStream in = GroupwareServer.class.getResourceAsStream("/server/users.properties");
    if (in == null) {
      throw new IllegalStateException("/server/users.properties is missing from the class path");
    }
    try {
      try {
        p.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException("cannot read /server/users.properties: " + e.getMessage());
    }
    this.noteSizeLimit = Integer.parseInt(p.getProperty("noteSizeLimit"));
    StringTokenizer st = new StringTokenizer(p.getProperty("users", ""), ", ");
    while (st.hasMoreTokens()) {
      String key = "user." + st.nextToken().trim() + ".";
      User u = new User();
      u.code = Integer.parseInt(key.substring(5, key.length() - 1));
      u.login = p.getProperty(key + "login", "");
      u.fullName = p.getProperty(key + "fullName", u.login);
      u.firstName = p.getProperty(key + "firstName", "");
      u.lastName = p.getProperty(key + "lastName", "");
      u.email = p.getProperty(key + "email", "");
      u.color = Integer.parseInt(p.getProperty(key + "color", "0"), 16);
      u.access = Integer.parseInt(p.getProperty(key + "access", "1"));
      u.defaultFolder = Integer.parseInt(p.getProperty(key + "folder"));
      u.quota = Integer.parseInt(p.getProperty(key + "quota", "0"));
      this.users.add(u);
      Folder f = new Folder();
      f.code = u.defaultFolder;
      f.userCode = u.code;
      f.description = p.getProperty(key + "folderName", "Calendar");
      f.recordType = 0;
      f.isDefault = true;
      f.color = u.color;
      this.folders.add(f);
    }
    st = new StringTokenizer(p.getProperty("categories", ""), ", ");
    while (st.hasMoreTokens()) {
      String key = "category." + st.nextToken().trim() + ".";
      Category c = new Category();
      c.code = Integer.parseInt(key.substring(9, key.length() - 1));
      c.name = p.getProperty(key + "name");
      c.color = Integer.parseInt(p.getProperty(key + "color", "0"), 16);
      this.categories.add(c);
    }
  }

  /** The code of the user who signs in with login, 0 when there is none. */
  public synchronized int findUserCode(String login)
  {
    for (Iterator it = this.users.iterator(); it.hasNext();) {
      User u = (User)it.next();
      if (u.login.equalsIgnoreCase(login)) {
        return u.code;
      }
    }
    return 0;
  }

  // ---------------------------------------------------------------- dispatch

  /** Runs a procedure that returns rows (Object[] each). */
  public synchronized List query(String name, Object[] p, int caller)
  {
    if (name.equals("GV_SelectCalendar_550")) {
      List rows = new ArrayList();
      Appt x = appt(asInt(p[1]));
      if (x != null && !x.deleted) {
        rows.add(detailRow(x, caller));
      }
      return rows;
    }
    if (name.equals("GV_SelectUserCalendarDetails_550")) {
      return detailRows(pairs(asString(p[1]), asString(p[2]), caller), asDate(p[3]), asDate(p[4]), caller);
    }
    if (name.equals("GV_SelectVCalendar_410")) {
      int folder = asInt(p[3]);
      return detailRows(pairs(Integer.toString(asInt(p[2])), folder == -1 ? "" : Integer.toString(folder), caller), asDate(p[0]), asDate(p[1]), caller);
    }
    if (name.equals("GV_SelectUserCalendarRepeatItems_420")) {
      return repeatItemRows(pairs(asString(p[1]), "", caller), asDate(p[2]), asDate(p[3]));
    }
    if (name.equals("SV_SelectRepeatItems")) {
      return repeatItemRows(pairs(asString(p[0]), asString(p[1]), caller), asDate(p[2]), asDate(p[3]));
    }
    if (name.equals("GV_AppointmentExists_380")) {
      List rows = new ArrayList();
      for (Iterator it = liveAppointments().iterator(); it.hasNext();) {
        Appt x = (Appt)it.next();
        if (asInt(x.a[A_USER]) == asInt(p[3]) && same(asDate(x.a[A_START]), asDate(p[0])) && same(asDate(x.a[A_END]), asDate(p[1]))
            && asString(x.a[A_SUBJECT]).equals(asString(p[2]))) {
          rows.add(new Object[] { x.a[A_ID] });
          break;
        }
      }
      return rows;
    }
    if (name.equals("SV_SelectAppointments")) {
      boolean recurring = asInt(p[0]) == 1;
      int[][] pairs = pairs(asString(p[3]), asString(p[4]), caller);
      List rows = new ArrayList();
      for (Iterator it = liveAppointments().iterator(); it.hasNext();) {
        Appt x = (Appt)it.next();
        if (isRecurring(x) == recurring && matches(x, pairs) && inRange(x, asDate(p[1]), asDate(p[2]))) {
          rows.add(summaryRow(x));
        }
      }
      return rows;
    }
    if (name.equals("SV_SelectInvitations")) {
      List rows = new ArrayList();
      for (Iterator it = this.invitations.iterator(); it.hasNext();) {
        Invitation v = (Invitation)it.next();
        if (v.apptId == asInt(p[0])) {
          Appt copy = copyOf(v.apptId, v.userCode);
          rows.add(new Object[] { Integer.valueOf(v.id), Short.valueOf((short)v.recipientType), Integer.valueOf(v.userCode), v.name,
              Integer.valueOf(v.folderCode), Short.valueOf((short)v.action), Short.valueOf((short)v.status), v.date,
              Integer.valueOf(v.creatorCode), Integer.valueOf(copy == null ? 0 : asInt(copy.a[A_ID])), Short.valueOf((short)v.flags) });
        }
      }
      return rows;
    }
    if (name.equals("SV_SelectFollowUps")) {
      List rows = new ArrayList();
      for (Iterator it = this.followUps.iterator(); it.hasNext();) {
        FollowUp f = (FollowUp)it.next();
        if (f.userCode == asInt(p[0]) && within(f.date, asDate(p[1]), asDate(p[2]))) {
          rows.add(new Object[] { Integer.valueOf(f.id), Short.valueOf((short)f.userCode), Integer.valueOf(f.recordType),
              Short.valueOf((short)f.recordId), f.title, f.date, Integer.valueOf(f.senderCode), f.senderName });
        }
      }
      return rows;
    }
    if (name.equals("SV_SelectItemLink")) {
      List rows = new ArrayList();
      ItemLink k = itemLink(asInt(p[0]), asInt(p[1]));
      if (k != null) {
        rows.add(new Object[] { Integer.valueOf(k.itemId), Short.valueOf((short)k.flags), Integer.valueOf(k.folderId),
            Short.valueOf((short)k.moduleId), Integer.valueOf(k.parentId), Integer.valueOf(k.entryIndex) });
      }
      return rows;
    }
    if (name.equals("SV_SelectFolders")) {
      List rows = new ArrayList();
      for (Iterator it = this.folders.iterator(); it.hasNext();) {
        Folder f = (Folder)it.next();
        if ((asInt(p[0]) == 0 || f.userCode == asInt(p[0])) && (asInt(p[1]) == 0 || f.url.length() > 0)) {
          rows.add(new Object[] { Integer.valueOf(f.code), Integer.valueOf(f.userCode), Short.valueOf((short)f.type), f.description,
              f.url, Boolean.valueOf(f.autoMirror), Boolean.valueOf(f.active), Short.valueOf((short)f.treatment),
              Short.valueOf((short)f.level), Short.valueOf((short)f.uploadStatus), Short.valueOf((short)f.downloadStatus),
              Short.valueOf((short)0), Integer.valueOf(0), Short.valueOf((short)f.calendarIcon), f.webform, f.userName,
              f.password, Short.valueOf((short)f.recordType), Boolean.valueOf(f.isDefault), Integer.valueOf(f.parentCode),
              Integer.valueOf(f.color), Boolean.valueOf(f.meetingRoom), Short.valueOf((short)accessOf(caller, f.userCode)) });
        }
      }
      return rows;
    }
    if (name.equals("SV_SelectUsers")) {
      List rows = new ArrayList();
      for (Iterator it = this.users.iterator(); it.hasNext();) {
        User u = (User)it.next();
        rows.add(new Object[] { Integer.valueOf(u.code), u.fullName, u.firstName, u.lastName, u.email, Integer.valueOf(u.color),
            Integer.valueOf(0), Short.valueOf((short)accessOf(caller, u.code)), Integer.valueOf(u.defaultFolder), u.login });
      }
      return rows;
    }
    if (name.equals("SV_SelectCategories")) {
      List rows = new ArrayList();
      for (Iterator it = this.categories.iterator(); it.hasNext();) {
        Category c = (Category)it.next();
        rows.add(new Object[] { Integer.valueOf(c.code), c.name, Integer.valueOf(c.color) });
      }
      return rows;
    }
    if (name.equals("SV_SelectCustomFieldTemplates")) {
      return new ArrayList();
    }
    if (name.equals("SV_SelectNoteSizeLimit")) {
      List rows = new ArrayList();
      rows.add(new Object[] { Integer.valueOf(this.noteSizeLimit) });
      return rows;
    }
    if (name.equals("SV_SelectQuota")) {
      User u = user(asInt(p[0]));
      if (u == null || asInt(p[1]) != 8) {
        throw new IllegalArgumentException("no quota of kind " + asInt(p[1]) + " for user " + asInt(p[0]));
      }
      int used = 0;
      for (Iterator it = liveAppointments().iterator(); it.hasNext();) {
        if (asInt(((Appt)it.next()).a[A_USER]) == u.code) {
          used++;
        }
      }
      List rows = new ArrayList();
      rows.add(new Object[] { Integer.valueOf(used), Integer.valueOf(u.quota) });
      return rows;
    }
    if (name.equals("SV_SelectModuleItems")) {
      int[][] pairs = pairs(asString(p[1]), "", caller);
      List rows = new ArrayList();
      for (Iterator it = this.moduleItems.iterator(); it.hasNext();) {
        ModuleItem m = (ModuleItem)it.next();
        boolean wanted;
        if (asInt(p[4]) != 0) {
          wanted = m.id == asInt(p[4]);
        } else {
          boolean user = false;
          for (int k = 0; k < pairs.length; k++) {
            user |= pairs[k][0] == m.userCode;
          }
          Date first = m.start != null ? m.start : m.due;
          Date last = m.due != null ? m.due : m.start;
          wanted = m.module == asInt(p[0]) && user && (asDate(p[3]) == null || first == null || !first.after(asDate(p[3])))
              && (asDate(p[2]) == null || last == null || !last.before(asDate(p[2])));
        }
        if (wanted) {
          rows.add(new Object[] { Integer.valueOf(m.id), Integer.valueOf(m.userCode), m.subject, m.notes, m.start, m.due,
              Short.valueOf((short)m.status) });
        }
      }
      return rows;
    }
    throw new IllegalArgumentException("no procedure " + name + " returning rows");
  }

  /** Runs a procedure that changes data and keeps the data in the store file; returns the new (or changed) key, or 0 when it has none. Failures throw. */
  public synchronized int execute(String name, Object[] p, int caller)
  {
    int key = change(name, p, caller);
    write();
    return key;
  }

  private int change(String name, Object[] p, int caller)
  {
    if (name.equals("GV_Appointment_Trx_810")) {
      return transaction(p, caller);
    }
    if (name.equals("GV_CopyCalendar_550")) {
      return copyCalendar(p, caller);
    }
    if (name.equals("GV_DeleteUndeleteCalendar_740")) {
      Appt copy = copyOf(asInt(p[1]), asInt(p[2]));
      if (copy == null) {
        throw new IllegalArgumentException("user " + asInt(p[2]) + " has no copy of appointment " + asInt(p[1]));
      }
      if (asInt(p[0]) == 5) {
        delete(copy, asDate(p[3]) == null ? 0 : 1, asDate(p[3]));
      } else {
        restore(copy, asDate(p[3]));
      }
      return 0;
    }
    if (name.equals("GV_Invitation_710")) {
      return invitation(p, caller);
    }
    if (name.equals("SV_SetAppointmentColumn")) {
      Appt x = existing(asInt(p[0]));
      int column = asInt(p[1]);
      if (column > NUM_A + NUM_R + L_ID && column < NUM_A + NUM_R + NUM_L) {
        x.l[column - NUM_A - NUM_R] = p[2];
      } else if (column < 1 || column >= NUM_A || column == A_CREATOR) {
        throw new IllegalArgumentException("appointment field " + column + " cannot be set");
      } else {
        x.a[column] = p[2];
      }
      touch(x, caller);
      return asInt(x.a[A_ID]);
    }
    if (name.equals("SV_DeleteAppointment")) {
      Appt x = existing(asInt(p[0]));
      delete(x, asInt(p[1]), asDate(p[2]));
      return 0;
    }
    if (name.equals("SV_RestoreAppointment")) {
      Appt x = appt(asInt(p[0]));
      if (x == null) {
        throw new IllegalArgumentException("no appointment " + asInt(p[0]));
      }
      restore(x, asDate(p[1]));
      return 0;
    }
    if (name.equals("SV_CopyAppointment")) {
      Appt source = existing(asInt(p[0]));
      int folder = asInt(p[2]) == 0 ? defaultFolder(asInt(p[1])) : asInt(p[2]);
      Appt copy = copy(source, asInt(p[1]), folder, caller);
      copy.a[A_OWNERID] = Integer.valueOf(0);
      if (asDate(p[3]) != null || asDate(p[4]) != null) {
        copy.a[A_START] = asDate(p[3]);
        copy.a[A_END] = asDate(p[4]);
        copy.r = new Object[NUM_R];
      }
      if (asInt(p[5]) != -1) {
        copy.a[A_REMINDERMINUTES] = Integer.valueOf(asInt(p[5]));
      }
      if (asInt(p[6]) != -1) {
        copy.a[A_FLAGS] = Short.valueOf((short)asInt(p[6]));
      }
      return store(copy);
    }
    if (name.equals("SV_InsertFollowUp")) {
      FollowUp f = new FollowUp();
      f.id = this.nextId++;
      f.userCode = asInt(p[0]);
      f.recordType = asInt(p[1]);
      f.recordId = asInt(p[2]);
      f.title = asString(p[3]);
      f.date = asDate(p[4]);
      f.senderCode = asInt(p[5]);
      f.senderName = asString(p[6]);
      this.followUps.add(f);
      return f.id;
    }
    if (name.equals("SV_SaveItemLink")) {
      ItemLink k = itemLink(asInt(p[0]), asInt(p[1]));
      if (k == null) {
        k = new ItemLink();
        k.id = this.nextId++;
        k.apptId = asInt(p[0]);
        k.ownerCode = asInt(p[1]);
        this.itemLinks.add(k);
      }
      k.moduleId = asInt(p[2]);
      k.itemId = asInt(p[3]);
      k.folderId = asInt(p[4]);
      k.parentId = asInt(p[5]);
      k.entryIndex = asInt(p[6]);
      k.flags = asInt(p[7]);
      return k.id;
    }
    if (name.equals("SV_SaveFolder")) {
      Folder f = null;
      if (asInt(p[0]) != 0) {
        f = folder(asInt(p[0]));
        if (f == null) {
          throw new IllegalArgumentException("no folder " + asInt(p[0]));
        }
      } else {
        f = new Folder();
        f.code = this.nextFolderCode++;
        this.folders.add(f);
      }
      f.userCode = asInt(p[1]);
      f.type = asInt(p[2]);
      f.description = asString(p[3]);
      f.url = asString(p[4]);
      f.autoMirror = asBoolean(p[5]);
      f.active = asBoolean(p[6]);
      f.treatment = asInt(p[7]);
      f.level = asInt(p[8]);
      f.uploadStatus = asInt(p[9]);
      f.downloadStatus = asInt(p[10]);
      f.calendarIcon = asInt(p[11]);
      f.webform = asString(p[12]);
      f.userName = asString(p[13]);
      f.password = asString(p[14]);
      f.recordType = asInt(p[15]);
      f.parentCode = asInt(p[16]);
      f.color = asInt(p[17]);
      return f.code;
    }
    if (name.equals("SV_DeleteFolder")) {
      Folder f = folder(asInt(p[0]));
      if (f == null || f.isDefault) {
        throw new IllegalArgumentException("folder " + asInt(p[0]) + " cannot be deleted");
      }
      this.folders.remove(f);
      for (Iterator it = liveAppointments().iterator(); it.hasNext();) {
        Appt x = (Appt)it.next();
        if (asInt(x.a[A_FOLDER]) == f.code && asInt(x.a[A_USER]) == f.userCode) {
          x.deleted = true;
        }
      }
      return 0;
    }
    if (name.equals("SV_SaveModuleItem")) {
      ModuleItem m = null;
      for (Iterator it = this.moduleItems.iterator(); it.hasNext();) {
        ModuleItem k = (ModuleItem)it.next();
        if (asInt(p[0]) != 0 && k.id == asInt(p[0])) {
          m = k;
        }
      }
      if (m == null) {
        if (asInt(p[0]) != 0) {
          throw new IllegalArgumentException("no item " + asInt(p[0]));
        }
        m = new ModuleItem();
        m.id = this.nextId++;
        this.moduleItems.add(m);
      }
      m.module = asInt(p[1]);
      m.userCode = asInt(p[2]) == 0 ? caller : asInt(p[2]);
      m.subject = asString(p[3]);
      m.notes = asString(p[4]);
      m.start = asDate(p[5]);
      m.due = asDate(p[6]);
      m.status = asInt(p[7]);
      return m.id;
    }
    throw new IllegalArgumentException("no procedure " + name + " changing data");
  }

  // ---------------------------------------------------------------- store

  private void read()
  {
    try {
      ObjectInputStream in = new ObjectInputStream(new FileInputStream(this.file));
      try {
        Object[] t = (Object[])in.readObject();
        this.users = (List)t[0];
        this.folders = (List)t[1];
        this.appointments = (Hashtable)t[2];
        this.repeatItems = (List)t[3];
        this.invitations = (List)t[4];
        this.followUps = (List)t[5];
        this.itemLinks = (List)t[6];
        this.categories = (List)t[7];
        this.moduleItems = (List)t[8];
        this.noteSizeLimit = ((Integer)t[9]).intValue();
        this.nextAppointmentId = ((Integer)t[10]).intValue();
        this.nextFolderCode = ((Integer)t[11]).intValue();
        this.nextId = ((Integer)t[12]).intValue();
      } finally {
        in.close();
      }
    } catch (IOException | ClassNotFoundException e) {
      throw new IllegalStateException("cannot read the server store " + this.file + ": " + e.getMessage());
    }
  }

  private void write()
  {
    this.file.getParentFile().mkdirs();
    try {
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(this.file));
      try {
        out.writeObject(new Object[] { this.users, this.folders, this.appointments, this.repeatItems, this.invitations, this.followUps,
            this.itemLinks, this.categories, this.moduleItems, Integer.valueOf(this.noteSizeLimit), Integer.valueOf(this.nextAppointmentId),
            Integer.valueOf(this.nextFolderCode), Integer.valueOf(this.nextId) });
      } finally {
        out.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException("cannot write the server store " + this.file + ": " + e.getMessage());
    }
  }

  // ---------------------------------------------------------------- appointments

  private int transaction(Object[] p, int caller)
  {
    int mode = asInt(p[0]);
    Appt x;
    if (mode == 0) {
      x = new Appt();
      x.created = new Date();
    } else if (mode == 1) {
      x = existing(asInt(p[1 + A_ID]));
    } else {
      throw new IllegalArgumentException("transaction type " + mode);
    }
    Object id = x.a[A_ID];
    System.arraycopy(p, 1, x.a, 0, NUM_A);
    System.arraycopy(p, 1 + NUM_A, x.r, 0, NUM_R);
    System.arraycopy(p, 1 + NUM_A + NUM_R, x.l, 0, NUM_L);
    if (mode == 0) {
      if (asInt(x.a[A_USER]) == 0) {
        x.a[A_USER] = Integer.valueOf(caller);
      }
      if (asInt(x.a[A_CREATOR]) == 0) {
        x.a[A_CREATOR] = Integer.valueOf(caller);
      }
      x.a[A_MODIFIEDBY] = Integer.valueOf(caller);
      x.modified = x.created;
      return store(x);
    }
    x.a[A_ID] = id;
    touch(x, caller);
    return asInt(id);
  }

  private int copyCalendar(Object[] p, int caller)
  {
    int mode = asInt(p[0]);
    Appt master = existing(asInt(p[2]));
    if (mode == 5) {
      master.a[A_FLAGS] = Short.valueOf((short)asInt(p[10]));
      master.a[A_OWNERID] = master.a[A_ID];
      touch(master, caller);
      return asInt(master.a[A_ID]);
    }
    int user = asInt(p[4]);
    int folder = asInt(p[5]) == 0 ? defaultFolder(user) : asInt(p[5]);
    Appt copy = mode == 1 ? copyOf(asInt(p[2]), user) : null;
    int id;
    if (copy == null) {
      copy = copy(master, user, folder, caller);
      copy.a[A_OWNERID] = master.a[A_ID];
      copy.a[A_FLAGS] = Short.valueOf((short)asInt(p[10]));
      applyTimes(copy, p);
      id = store(copy);
    } else {
      Object[] own = { copy.a[A_ID], copy.a[A_USER], copy.a[A_FOLDER], copy.a[A_FLAGS] };
      copy.a = master.a.clone();
      copy.r = master.r.clone();
      copy.a[A_ID] = own[0];
      copy.a[A_USER] = own[1];
      copy.a[A_FOLDER] = own[2];
      copy.a[A_FLAGS] = own[3];
      copy.a[A_OWNERID] = master.a[A_ID];
      applyTimes(copy, p);
      touch(copy, caller);
      id = asInt(copy.a[A_ID]);
    }
    return id;
  }

  private void applyTimes(Appt copy, Object[] p)
  {
    if (asDate(p[6]) != null) {
      copy.a[A_START] = asDate(p[6]);
    }
    if (asDate(p[7]) != null) {
      copy.a[A_END] = asDate(p[7]);
    }
  }

  /** A new, not yet stored appointment with the content of source for user/folder. */
  private Appt copy(Appt source, int user, int folder, int caller)
  {
    Appt x = new Appt();
    x.a = source.a.clone();
    x.r = source.r.clone();
    x.l = source.l.clone();
    x.a[A_USER] = Integer.valueOf(user);
    x.a[A_FOLDER] = Integer.valueOf(folder);
    x.a[A_CREATOR] = Integer.valueOf(caller);
    x.a[A_MODIFIEDBY] = Integer.valueOf(caller);
    x.created = new Date();
    x.modified = x.created;
    return x;
  }

  /** Gives x a new id and keeps it. */
  private int store(Appt x)
  {
    if (this.nextAppointmentId > MAX_ID) {
      throw new IllegalStateException("no more appointment ids");
    }
    int id = this.nextAppointmentId++;
    x.a[A_ID] = Integer.valueOf(id);
    this.appointments.put(Integer.valueOf(id), x);
    return id;
  }

  private void touch(Appt x, int caller)
  {
    x.modified = new Date();
    x.a[A_MODIFIEDBY] = Integer.valueOf(caller);
  }

  private void delete(Appt x, int mode, Date occurrence)
  {
    if (mode == 0) {
      x.deleted = true;
    } else if (mode == 1) {
      RepeatItem item = new RepeatItem();
      item.apptId = asInt(x.a[A_ID]);
      item.userCode = asInt(x.a[A_USER]);
      item.folderCode = asInt(x.a[A_FOLDER]);
      item.date = occurrence;
      item.mode = 1;
      this.repeatItems.add(item);
    } else if (mode == 2) {
      Calendar c = Calendar.getInstance();
      c.setTime(occurrence);
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
      c.add(Calendar.DATE, -1);
      x.r[R_HASEND] = Boolean.TRUE;
      x.r[R_PATTERNEND] = c.getTime();
    } else {
      throw new IllegalArgumentException("delete mode " + mode);
    }
    x.modified = new Date();
  }

  private void restore(Appt x, Date occurrence)
  {
    if (occurrence == null) {
      x.deleted = false;
    } else {
      for (Iterator it = this.repeatItems.iterator(); it.hasNext();) {
        RepeatItem item = (RepeatItem)it.next();
        if (item.apptId == asInt(x.a[A_ID]) && sameDay(item.date, occurrence)) {
          it.remove();
        }
      }
    }
    x.modified = new Date();
  }

  private Appt appt(int id)
  {
    return (Appt)this.appointments.get(Integer.valueOf(id));
  }

  private Appt existing(int id)
  {
    Appt x = appt(id);
    if (x == null || x.deleted) {
      throw new IllegalArgumentException("no appointment " + id);
    }
    return x;
  }

  /** The copy that user holds of the master appointment (a live one before a deleted one), null when none. */
  private Appt copyOf(int masterId, int user)
  {
    Appt found = null;
    for (Iterator it = this.appointments.values().iterator(); it.hasNext();) {
      Appt x = (Appt)it.next();
      if (asInt(x.a[A_USER]) == user && asInt(x.a[A_ID]) != masterId && asInt(x.a[A_OWNERID]) == masterId
          && (found == null || found.deleted)) {
        found = x;
      }
    }
    return found;
  }

  private List liveAppointments()
  {
    List list = new ArrayList();
    for (Iterator it = this.appointments.values().iterator(); it.hasNext();) {
      Appt x = (Appt)it.next();
      if (!x.deleted) {
        list.add(x);
      }
    }
    return list;
  }

  private boolean isRecurring(Appt x)
  {
    return asInt(x.r[R_TYPE]) != 0;
  }

  /** Single appointments overlapping [from, to]; series that can occur in it. */
  private boolean inRange(Appt x, Date from, Date to)
  {
    Date start = asDate(x.a[A_START]);
    Date end = asDate(x.a[A_END]);
    if (isRecurring(x)) {
      Date patternEnd = asDate(x.r[R_PATTERNEND]);
      return (to == null || start == null || !start.after(to))
          && (!asBoolean(x.r[R_HASEND]) || patternEnd == null || from == null || !patternEnd.before(from));
    }
    return (to == null || start == null || !start.after(to)) && (from == null || end == null || !end.before(from));
  }

  private List detailRows(int[][] pairs, Date from, Date to, int caller)
  {
    List rows = new ArrayList();
    for (Iterator it = liveAppointments().iterator(); it.hasNext();) {
      Appt x = (Appt)it.next();
      if (matches(x, pairs) && inRange(x, from, to)) {
        rows.add(detailRow(x, caller));
      }
    }
    return rows;
  }

  private List repeatItemRows(int[][] pairs, Date from, Date to)
  {
    List rows = new ArrayList();
    for (Iterator it = this.repeatItems.iterator(); it.hasNext();) {
      RepeatItem item = (RepeatItem)it.next();
      Appt x = appt(item.apptId);
      if (x != null && !x.deleted && matches(x, pairs) && within(item.date, from, to)) {
        rows.add(new Object[] { Integer.valueOf(item.apptId), Integer.valueOf(item.userCode), item.date,
            Short.valueOf((short)item.mode), Integer.valueOf(item.folderCode) });
      }
    }
    return rows;
  }

  private Object[] detailRow(Appt x, int caller)
  {
    Object[] row = new Object[NUM_A + NUM_R + NUM_L + 5];
    System.arraycopy(x.a, 0, row, 0, NUM_A);
    System.arraycopy(x.r, 0, row, NUM_A, NUM_R);
    System.arraycopy(x.l, 0, row, NUM_A + NUM_R, NUM_L);
    row[NUM_A + R_ID] = x.a[A_ID];
    row[NUM_A + NUM_R + L_ID] = x.a[A_ID];
    int k = NUM_A + NUM_R + NUM_L;
    row[k] = x.created;
    row[k + 1] = x.modified;
    User creator = user(asInt(x.a[A_CREATOR]));
    row[k + 2] = creator == null ? "" : creator.fullName;
    int owner = asInt(x.a[A_USER]);
    row[k + 3] = Boolean.valueOf(owner != caller && ((asInt(x.a[A_ACCESS]) & 1) != 0 || (accessOf(caller, owner) & 15) == 1));
    User ownerUser = user(owner);
    row[k + 4] = ownerUser == null ? "" : ownerUser.fullName;
    return row;
  }

  private Object[] summaryRow(Appt x)
  {
    String notes = asString(x.a[A_NOTES]);
    return new Object[] { x.a[A_ID], asString(x.a[A_SUBJECT]), asString(x.a[A_LOCATION]), x.a[A_START], x.a[A_END], asShort(x.a[A_PRIORITY]),
        Short.valueOf((short)(asInt(x.a[A_STATUS]) | asInt(x.a[A_ACCESS]))), asShort(x.a[A_FLAGS]), asShort(x.a[A_ID]), x.a[A_OWNERID],
        asShort(x.r[R_TYPE]), asShort(x.r[R_INTERVAL]), asShort(x.r[R_DAYOFWEEK]), asShort(x.r[R_MONTHINTERVAL]), Boolean.valueOf(asBoolean(x.r[R_HASEND])),
        x.r[R_PATTERNEND], asShort(x.a[A_REMINDERMINUTES]), x.a[A_USER], asShort(x.a[A_TIMEZONE]), x.a[A_FOLDER], asShort(x.a[A_SHOWTIMEAS]),
        asShort(x.a[A_REMINDERFLAGS]), asString(x.a[A_CATEGORYLINKS]), asString(x.a[A_CONTACTLINKS]), x.a[A_MININOTE], x.a[A_OWNERID],
        Boolean.valueOf(notes.length() > 0) };
  }

  // ---------------------------------------------------------------- invitations, links, folders, users

  private int invitation(Object[] p, int caller)
  {
    int mode = asInt(p[0]);
    Invitation v = findInvitation(asInt(p[2]), asInt(p[4]), asString(p[5]));
    if (mode == 2) {
      if (v != null) {
        this.invitations.remove(v);
      }
      return 0;
    }
    if (mode == 1 && v == null) {
      throw new IllegalArgumentException("no invitation of " + asString(p[5]) + " to appointment " + asInt(p[2]));
    }
    if (mode == 0) {
      if (v != null) {
        this.invitations.remove(v);
      }
      v = new Invitation();
      v.id = this.nextId++;
      v.apptId = asInt(p[2]);
      v.creatorCode = caller;
      this.invitations.add(v);
    }
    v.recipientType = asInt(p[3]);
    v.userCode = asInt(p[4]);
    v.name = asString(p[5]);
    v.status = asInt(p[6]);
    v.date = asDate(p[7]);
    v.action = asInt(p[8]);
    v.folderCode = asInt(p[9]);
    v.flags = asInt(p[10]);
    return v.id;
  }

  private Invitation findInvitation(int apptId, int userCode, String name)
  {
    for (Iterator it = this.invitations.iterator(); it.hasNext();) {
      Invitation v = (Invitation)it.next();
      if (v.apptId == apptId && (userCode != 0 ? v.userCode == userCode : v.userCode == 0 && v.name.equalsIgnoreCase(name))) {
        return v;
      }
    }
    return null;
  }

  private ItemLink itemLink(int apptId, int ownerCode)
  {
    for (Iterator it = this.itemLinks.iterator(); it.hasNext();) {
      ItemLink k = (ItemLink)it.next();
      if (k.apptId == apptId && k.ownerCode == ownerCode) {
        return k;
      }
    }
    return null;
  }

  private Folder folder(int code)
  {
    for (Iterator it = this.folders.iterator(); it.hasNext();) {
      Folder f = (Folder)it.next();
      if (f.code == code) {
        return f;
      }
    }
    return null;
  }

  private int defaultFolder(int userCode)
  {
    User u = user(userCode);
    if (u == null) {
      throw new IllegalArgumentException("no user " + userCode);
    }
    return u.defaultFolder;
  }

  private User user(int code)
  {
    for (Iterator it = this.users.iterator(); it.hasNext();) {
      User u = (User)it.next();
      if (u.code == code) {
        return u;
      }
    }
    return null;
  }

  /** The rights of caller on the calendar of owner: 2 on the own one, else what the owner grants. */
  private int accessOf(int caller, int owner)
  {
    if (caller == owner) {
      return 2;
    }
    User u = user(owner);
    return u == null ? 0 : u.access;
  }

  /** The (user, folder) pairs of parallel comma lists; folder -1 = any; both empty = the caller's own calendar. */
  private int[][] pairs(String userList, String folderList, int caller)
  {
    int[] u = codes(userList);
    int[] f = codes(folderList);
    if (u.length == 0 && f.length == 0) {
      return new int[][] { { caller, -1 } };
    }
    int[][] result = new int[u.length][];
    for (int k = 0; k < u.length; k++) {
      result[k] = new int[] { u[k], k < f.length ? f[k] : -1 };
    }
    return result;
  }

  private int[] codes(String list)
  {
    StringTokenizer st = new StringTokenizer(list == null ? "" : list, ", ");
    int[] result = new int[st.countTokens()];
    for (int k = 0; k < result.length; k++) {
      result[k] = Integer.parseInt(st.nextToken());
    }
    return result;
  }

  private boolean matches(Appt x, int[][] pairs)
  {
    for (int k = 0; k < pairs.length; k++) {
      if (asInt(x.a[A_USER]) == pairs[k][0] && (pairs[k][1] == -1 || asInt(x.a[A_FOLDER]) == pairs[k][1])) {
        return true;
      }
    }
    return false;
  }

  // ---------------------------------------------------------------- values

  private static int asInt(Object v)
  {
    if (v instanceof Boolean) {
      return ((Boolean)v).booleanValue() ? 1 : 0;
    }
    return v == null ? 0 : ((Number)v).intValue();
  }

  private static Short asShort(Object v)
  {
    return Short.valueOf((short)asInt(v));
  }

  private static String asString(Object v)
  {
    return v == null ? "" : v.toString();
  }

  private static Date asDate(Object v)
  {
    return (Date)v;
  }

  private static boolean asBoolean(Object v)
  {
    if (v instanceof Number) {
      return ((Number)v).intValue() != 0;
    }
    return v != null && ((Boolean)v).booleanValue();
  }

  private static boolean same(Date x, Date y)
  {
    return x == null ? y == null : y != null && x.getTime() / 1000 == y.getTime() / 1000;
  }

  private static boolean sameDay(Date x, Date y)
  {
    Calendar a = Calendar.getInstance();
    a.setTime(x);
    Calendar c = Calendar.getInstance();
    c.setTime(y);
    return a.get(Calendar.YEAR) == c.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
  }

  private static boolean within(Date date, Date from, Date to)
  {
    return date != null && (from == null || !date.before(from)) && (to == null || !date.after(to));
  }
}
