/*
 * Holds one user's calendar settings as public fields and caches server lists for the rest of the
 * program. The constructor first pushes the week and clock settings into AppGlobals, then reload()
 * fetches users, folders and categories through the global pool's remote procedures. Any query
 * that gets no answer throws IllegalStateException. Folder rows all pass through folderFromRow as
 * 23 text columns, whether they come from the server or from the local store when offline, and
 * storeFolders writes that same layout back. Space figures are cached per user and kind until an
 * entry change clears them.
 */
package common;

import com.uvc.data.CategoryData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.DefaultGroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import resources.AppGlobals;

/*
 * The signed-in user's calendar settings, users, folders, categories and quota.
 * The settings are the public fields below, each under one name; they are read from the host's remote store
 * (section "Calendar", key = field name) when this object is made, and written back by storeSettings(),
 * which the host calls after its Preferences dialog changed them. Users, folders, categories, custom-field
 * templates, the note size limit and the space quota come from the server.
 */
public class UserPreferences
  implements UserPreferenceDataInterface
{
  /**
   * The section that every setting and the offline folder list are kept under, in both stores.
   */
  public static final String SECTION = "Calendar";

  // the signed-in user
  public String firstName = "";
  public String lastName = "";
  public Vector workgroups = null;
  /**
   * Parent of the space warning in checkAvailableSpace; while it is null, JOptionPane places the
   * dialog on a default frame.
   */
  public Frame mainFrame;
  /**
   * Product names the user holds. isSubscribedUser tests membership with equals, so a name must
   * match exactly.
   */
  public Vector subscriptions = new Vector();

  // active day (day views shade the rest; print defaults; new entries start at its start)
  public int activeDayStartHour = 8;
  public int activeDayStartMinute = 0;
  public int activeDayEndHour = 17;
  public int activeDayEndMinute = 0;
  // work week: bit 0x40 Sunday, 0x20 Monday ... 0x01 Saturday
  public int workWeekDays = 0x3E;
  // first day of the week, 0 = Sunday; index into FirstWeekOfYearText
  public int weekStartDay = Calendar.getInstance().getFirstDayOfWeek() - Calendar.SUNDAY;
  /**
   * applySettings hands this to AppGlobals together with weekStartDay and amPmFormat.
   */
  public int firstWeekOfYear = 0;
  // time zones: index into TimeZoneText, 0 = local
  public int timeZoneIndex = 0;
  public String timeZoneLabel = "";
  public boolean showAdditionalTimeZone = false;
  public int additionalTimeZoneIndex = 0;
  public String additionalTimeZoneLabel = "";
  // time scale: slots per hour (1, 2, 4, 6, 10, 12); 0 = fit the day to the window, -1 = don't
  public int timeDivision = 2;
  public int fitCalendarWindow = 0;
  /**
   * Defaults to the locale's clock: true when the default SimpleDateFormat pattern contains the
   * am/pm letter a.
   */
  public boolean amPmFormat = new SimpleDateFormat().toPattern().indexOf('a') >= 0;
  // fonts: index into FontSizeText and fontSizes
  public int calendarFontSize = 1;
  /**
   * Point sizes for the three choices of calendarFontSize, 0 to 2; this array is neither loaded
   * nor stored with the settings.
   */
  public float[] fontSizes = new float[] {10.0F, 12.0F, 14.0F};
  public String fontName = "";
  // display: viewFlags 0x1 current time in Day/Week; overlayFlags 0x1 minimize overlapping;
  // dayWeekCellFlags 0x1 user name, 0x2 always start, 0x4 always end, 0x8 bold description; allDayEventFlags 0x1 user name
  public int viewFlags = 1;
  public int overlayFlags = 0;
  public int dayWeekCellFlags = 0;
  public int allDayEventFlags = 0;
  public boolean useTagColorOnCellBackground = false;
  public boolean spanMultiDayAppointments = true;
  public boolean displayOptions = false;
  public boolean showDetails = true;
  public int borderType = 1;
  public int gradientType = 1;
  public int availableTimeGridStyle = 3;
  public int searchListGridStyle = 3;
  // the colour scheme: "V1 " + 9 tab-separated values, 6 view values (slots 0-5), then the gradient, grid and primary colours (slots 6-8)
  public String calendarStyleSettings = "";
  // tasks in the calendar: viewType 0 start date, 1 due date, 2 both, 3 span;
  // viewOptions 0x1 from 7 days before, 0x2 no due date: start date, 0x4 completed, 0x8 assigned (owner)
  public int viewType = 2;
  public int viewOptions = 0;
  // new entries
  public int defaultCategory = 7;
  public int defaultReminder = 15;
  public int allDayShowTimeAs = 1;
  public int defaultAlertMinutes = 15;
  public boolean defaultAlertPopup = true;
  public boolean defaultAlertSound = false;
  public String defaultAlertSoundFile = "";
  public boolean defaultAlertEmail = false;
  public boolean defaultAlertPhone = false;
  public boolean defaultAlertNote = false;
  public boolean autoStatus = false;
  public boolean convertAcceptedInvites = false;
  public int defaultAppointmentUserCode = 0;

  private final GlobalPoolInterface globalPool;
  /**
   * Holds the folder list for offline use, as FolderCount plus the keys Folder0, Folder1 and
   * onward.
   */
  private final PreferenceProperties localStore;
  /**
   * Holds every public setting under SECTION; loadSettings and storeSettings use only this store.
   */
  private final PreferenceProperties remoteStore;
  /**
   * reload replaces this list only after reading the whole result, so a query that gets no answer
   * leaves the old list in place.
   */
  private List users = new ArrayList();
  private List folders = new ArrayList();
  private CategoryData[] categories = new CategoryData[0];
  /**
   * Used space per user and kind, keyed userCode * 100 + type; for example, user 12 and kind 8
   * give 1208. spaceLimit uses the same keys, and updateSpaceUsage fills both together.
   */
  private final Hashtable usedSpace = new Hashtable();
  private final Hashtable spaceLimit = new Hashtable();

  public UserPreferences(GlobalPoolInterface globalPool, PreferenceProperties localStore, PreferenceProperties remoteStore)
  {
    this.globalPool = globalPool;
    this.localStore = localStore;
    this.remoteStore = remoteStore;
    // Settings come first, then the server lists. reload throws IllegalStateException when the
    // server does not answer, and construction then fails.
    loadSettings();
    reload();
  }

  public PreferenceProperties getUserProperties(UserPreferenceDataInterface.StoreType store)
  {
    // Any store type other than LOCALSTORE, null included, gives the remote store.
    return store == UserPreferenceDataInterface.StoreType.LOCALSTORE ? this.localStore : this.remoteStore;
  }

  private void loadSettings()
  {
    // Every read passes the field's current value as the default, so a missing key keeps the
    // initializer's value. Booleans are stored as 1 or 0, and any non-zero number reads as true.
    PreferenceProperties p = this.remoteStore;
    this.activeDayStartHour = p.getInt(SECTION, "activeDayStartHour", this.activeDayStartHour);
    this.activeDayStartMinute = p.getInt(SECTION, "activeDayStartMinute", this.activeDayStartMinute);
    this.activeDayEndHour = p.getInt(SECTION, "activeDayEndHour", this.activeDayEndHour);
    this.activeDayEndMinute = p.getInt(SECTION, "activeDayEndMinute", this.activeDayEndMinute);
    this.workWeekDays = p.getInt(SECTION, "workWeekDays", this.workWeekDays);
    this.weekStartDay = p.getInt(SECTION, "weekStartDay", this.weekStartDay);
    this.firstWeekOfYear = p.getInt(SECTION, "firstWeekOfYear", this.firstWeekOfYear);
    this.timeZoneIndex = p.getInt(SECTION, "timeZoneIndex", this.timeZoneIndex);
    this.timeZoneLabel = p.getString(SECTION, "timeZoneLabel", this.timeZoneLabel);
    this.showAdditionalTimeZone = p.getInt(SECTION, "showAdditionalTimeZone", this.showAdditionalTimeZone ? 1 : 0) != 0;
    this.additionalTimeZoneIndex = p.getInt(SECTION, "additionalTimeZoneIndex", this.additionalTimeZoneIndex);
    this.additionalTimeZoneLabel = p.getString(SECTION, "additionalTimeZoneLabel", this.additionalTimeZoneLabel);
    this.timeDivision = p.getInt(SECTION, "timeDivision", this.timeDivision);
    this.fitCalendarWindow = p.getInt(SECTION, "fitCalendarWindow", this.fitCalendarWindow);
    this.amPmFormat = p.getInt(SECTION, "amPmFormat", this.amPmFormat ? 1 : 0) != 0;
    this.calendarFontSize = p.getInt(SECTION, "calendarFontSize", this.calendarFontSize);
    this.fontName = p.getString(SECTION, "fontName", this.fontName);
    this.viewFlags = p.getInt(SECTION, "viewFlags", this.viewFlags);
    this.overlayFlags = p.getInt(SECTION, "overlayFlags", this.overlayFlags);
    this.dayWeekCellFlags = p.getInt(SECTION, "dayWeekCellFlags", this.dayWeekCellFlags);
    this.allDayEventFlags = p.getInt(SECTION, "allDayEventFlags", this.allDayEventFlags);
    this.useTagColorOnCellBackground = p.getInt(SECTION, "useTagColorOnCellBackground", this.useTagColorOnCellBackground ? 1 : 0) != 0;
    this.spanMultiDayAppointments = p.getInt(SECTION, "spanMultiDayAppointments", this.spanMultiDayAppointments ? 1 : 0) != 0;
    this.displayOptions = p.getInt(SECTION, "displayOptions", this.displayOptions ? 1 : 0) != 0;
    this.showDetails = p.getInt(SECTION, "showDetails", this.showDetails ? 1 : 0) != 0;
    this.borderType = p.getInt(SECTION, "borderType", this.borderType);
    this.gradientType = p.getInt(SECTION, "gradientType", this.gradientType);
    this.availableTimeGridStyle = p.getInt(SECTION, "availableTimeGridStyle", this.availableTimeGridStyle);
    this.searchListGridStyle = p.getInt(SECTION, "searchListGridStyle", this.searchListGridStyle);
    this.calendarStyleSettings = p.getString(SECTION, "calendarStyleSettings", this.calendarStyleSettings);
    this.viewType = p.getInt(SECTION, "viewType", this.viewType);
    this.viewOptions = p.getInt(SECTION, "viewOptions", this.viewOptions);
    this.defaultCategory = p.getInt(SECTION, "defaultCategory", this.defaultCategory);
    this.defaultReminder = p.getInt(SECTION, "defaultReminder", this.defaultReminder);
    this.allDayShowTimeAs = p.getInt(SECTION, "allDayShowTimeAs", this.allDayShowTimeAs);
    this.defaultAlertMinutes = p.getInt(SECTION, "defaultAlertMinutes", this.defaultAlertMinutes);
    this.defaultAlertPopup = p.getInt(SECTION, "defaultAlertPopup", this.defaultAlertPopup ? 1 : 0) != 0;
    this.defaultAlertSound = p.getInt(SECTION, "defaultAlertSound", this.defaultAlertSound ? 1 : 0) != 0;
    this.defaultAlertSoundFile = p.getString(SECTION, "defaultAlertSoundFile", this.defaultAlertSoundFile);
    this.defaultAlertEmail = p.getInt(SECTION, "defaultAlertEmail", this.defaultAlertEmail ? 1 : 0) != 0;
    this.defaultAlertPhone = p.getInt(SECTION, "defaultAlertPhone", this.defaultAlertPhone ? 1 : 0) != 0;
    this.defaultAlertNote = p.getInt(SECTION, "defaultAlertNote", this.defaultAlertNote ? 1 : 0) != 0;
    this.autoStatus = p.getInt(SECTION, "autoStatus", this.autoStatus ? 1 : 0) != 0;
    this.convertAcceptedInvites = p.getInt(SECTION, "convertAcceptedInvites", this.convertAcceptedInvites ? 1 : 0) != 0;
    this.defaultAppointmentUserCode = p.getInt(SECTION, "defaultAppointmentUserCode", this.defaultAppointmentUserCode);
    // Runs after the reads so AppGlobals follows the stored week start, first week and clock.
    applySettings();
  }

  /** Writes the settings to the remote store and puts them into effect (the host calls this after its Preferences dialog). */
  public void storeSettings()
  {
    PreferenceProperties p = this.remoteStore;
    // The keys here and in loadSettings are the field names and must stay identical; otherwise a
    // setting is written but read back as its default.
    p.setInt(SECTION, "activeDayStartHour", this.activeDayStartHour);
    p.setInt(SECTION, "activeDayStartMinute", this.activeDayStartMinute);
    p.setInt(SECTION, "activeDayEndHour", this.activeDayEndHour);
    p.setInt(SECTION, "activeDayEndMinute", this.activeDayEndMinute);
    p.setInt(SECTION, "workWeekDays", this.workWeekDays);
    p.setInt(SECTION, "weekStartDay", this.weekStartDay);
    p.setInt(SECTION, "firstWeekOfYear", this.firstWeekOfYear);
    p.setInt(SECTION, "timeZoneIndex", this.timeZoneIndex);
    p.setString(SECTION, "timeZoneLabel", this.timeZoneLabel);
    p.setInt(SECTION, "showAdditionalTimeZone", this.showAdditionalTimeZone ? 1 : 0);
    p.setInt(SECTION, "additionalTimeZoneIndex", this.additionalTimeZoneIndex);
    p.setString(SECTION, "additionalTimeZoneLabel", this.additionalTimeZoneLabel);
    p.setInt(SECTION, "timeDivision", this.timeDivision);
    p.setInt(SECTION, "fitCalendarWindow", this.fitCalendarWindow);
    p.setInt(SECTION, "amPmFormat", this.amPmFormat ? 1 : 0);
    p.setInt(SECTION, "calendarFontSize", this.calendarFontSize);
    p.setString(SECTION, "fontName", this.fontName);
    p.setInt(SECTION, "viewFlags", this.viewFlags);
    p.setInt(SECTION, "overlayFlags", this.overlayFlags);
    p.setInt(SECTION, "dayWeekCellFlags", this.dayWeekCellFlags);
    p.setInt(SECTION, "allDayEventFlags", this.allDayEventFlags);
    p.setInt(SECTION, "useTagColorOnCellBackground", this.useTagColorOnCellBackground ? 1 : 0);
    p.setInt(SECTION, "spanMultiDayAppointments", this.spanMultiDayAppointments ? 1 : 0);
    p.setInt(SECTION, "displayOptions", this.displayOptions ? 1 : 0);
    p.setInt(SECTION, "showDetails", this.showDetails ? 1 : 0);
    p.setInt(SECTION, "borderType", this.borderType);
    p.setInt(SECTION, "gradientType", this.gradientType);
    p.setInt(SECTION, "availableTimeGridStyle", this.availableTimeGridStyle);
    p.setInt(SECTION, "searchListGridStyle", this.searchListGridStyle);
    p.setString(SECTION, "calendarStyleSettings", this.calendarStyleSettings);
    p.setInt(SECTION, "viewType", this.viewType);
    p.setInt(SECTION, "viewOptions", this.viewOptions);
    p.setInt(SECTION, "defaultCategory", this.defaultCategory);
    p.setInt(SECTION, "defaultReminder", this.defaultReminder);
    p.setInt(SECTION, "allDayShowTimeAs", this.allDayShowTimeAs);
    p.setInt(SECTION, "defaultAlertMinutes", this.defaultAlertMinutes);
    p.setInt(SECTION, "defaultAlertPopup", this.defaultAlertPopup ? 1 : 0);
    p.setInt(SECTION, "defaultAlertSound", this.defaultAlertSound ? 1 : 0);
    p.setString(SECTION, "defaultAlertSoundFile", this.defaultAlertSoundFile);
    p.setInt(SECTION, "defaultAlertEmail", this.defaultAlertEmail ? 1 : 0);
    p.setInt(SECTION, "defaultAlertPhone", this.defaultAlertPhone ? 1 : 0);
    p.setInt(SECTION, "defaultAlertNote", this.defaultAlertNote ? 1 : 0);
    p.setInt(SECTION, "autoStatus", this.autoStatus ? 1 : 0);
    p.setInt(SECTION, "convertAcceptedInvites", this.convertAcceptedInvites ? 1 : 0);
    p.setInt(SECTION, "defaultAppointmentUserCode", this.defaultAppointmentUserCode);
    applySettings();
  }

  private void applySettings()
  {
    // Applied after both loading and storing, so the rest of the program formats weeks and times
    // as these fields say.
    AppGlobals.setFirstDayOfWeek(this.weekStartDay);
    AppGlobals.setFirstWeekOfYear(this.firstWeekOfYear);
    AppGlobals.setAmPmFormat(this.amPmFormat);
  }

  /** The colour in the scheme's slot (6-8; slots 0-5 hold no colours), null when the user set none there (0). */
  public static Color getColor(String scheme, int slot)
  {
    // The first three characters are the version tag, so a scheme of three characters or fewer
    // holds no values.
    if (scheme == null || scheme.length() <= 3 || slot < 6) {
      return null;
    }
    // Example: "V1 0\t0\t0\t0\t0\t0\t0\t255\t0" splits into nine values. Slot 7 gives 255, a Color
    // with blue 255 and red and green 0, while slot 6 gives 0 and so null.
    String[] values = scheme.substring(3).split("\t");
    if (slot >= values.length) {
      return null;
    }
    // A value that is not a decimal integer throws NumberFormatException; 0 means unset rather
    // than black.
    int rgb = Integer.parseInt(values[slot].trim());
    return rgb == 0 ? null : new Color(rgb);
  }

  /** The font of that name, null when no font name is set. */
  public static Font getFont(String name)
  {
    if (name == null || name.length() == 0) {
      return null;
    }
    // Always plain and 12 point; the font size settings are not applied here.
    return new Font(name, Font.PLAIN, 12);
  }

  /** Reads the users, the folders and the categories from the server again. */
  public void reload()
  {
    ArrayList list = new ArrayList();
    // Takes no parameters. An executeQuery result of 0 is treated as no answer.
    RemoteProcedureInterface rp = this.globalPool.getRemoteProcedure("SV_SelectUsers", 0, null);
    if (rp.executeQuery(false) == 0) {
      throw new IllegalStateException("The server did not answer SV_SelectUsers");
    }
    // The signed-in user's row supplies firstName and lastName; without such a row, both keep
    // their earlier values.
    int me = this.globalPool.getUserIDCode();
    while (rp.moveNext()) {
      // The columns are passed in the order 8, 0, 1 to 4, 5, then an empty string, 7 and 6.
      UserInfoData user = new UserInfoData(rp.getLong(8), rp.getLong(0), rp.getStringNoNull(1), rp.getStringNoNull(2), rp.getStringNoNull(3), rp.getStringNoNull(4), rp.getLong(5), "", rp.getShort(7), rp.getLong(6));
      list.add(user);
      if (user.getUserCode() == me) {
        this.firstName = user.getFirstName();
        this.lastName = user.getLastName();
      }
    }
    rp.close();
    this.users = list;
    reloadFolders();
    // The cached categories are always those of the calendar view.
    this.categories = getCategoryData(CategoryData.ViewType.CALENDAR);
  }

  /** Reads the folders of every user from the server again; when working offline, the list storeFolders() kept. */
  public void reloadFolders()
  {
    ArrayList list = new ArrayList();
    // Offline, no server call is made: the list comes from what storeFolders last wrote, and with
    // no FolderCount the list is empty.
    if (this.globalPool.isWorkingOffline()) {
      int count = this.localStore.getInt(SECTION, "FolderCount", 0);
      for (int i = 0; i < count; i++) {
        list.add(folderFromText(this.localStore.getString(SECTION, "Folder" + i, "")));
      }
      this.folders = list;
      return;
    }
    // Sends two parameters, 0 and a short 0. Each row is read as 23 text columns so it takes the
    // same path as a stored row.
    RemoteProcedureInterface rp = this.globalPool.getRemoteProcedure("SV_SelectFolders", 2, null);
    rp.setParamValue(0, 0);
    rp.setParamValue(1, (short) 0);
    if (rp.executeQuery(false) == 0) {
      throw new IllegalStateException("The server did not answer SV_SelectFolders");
    }
    while (rp.moveNext()) {
      // This count of 23 must match the columns that folderFromRow reads and storeFolders writes.
      String[] row = new String[23];
      for (int i = 0; i < row.length; i++) {
        row[i] = columnText(rp, i);
      }
      list.add(folderFromRow(row));
    }
    rp.close();
    this.folders = list;
  }

  private static String columnText(RemoteProcedureInterface rp, int column)
  {
    // Each column is read by its server type and returned as text for folderFromRow. Columns 3, 4,
    // 14, 15 and 16 are text, and 5, 6, 18 and 21 become 1 or 0. Columns 0, 1, 12, 19 and 20 are
    // ints, and every other column is a short.
    switch (column) {
      case 3: case 4: case 14: case 15: case 16:
        return rp.getStringNoNull(column);
      case 5: case 6: case 18: case 21:
        return rp.getBoolean(column) ? "1" : "0";
      case 0: case 1: case 12: case 19: case 20:
        return Integer.toString(rp.getLong(column));
      default:
        return Integer.toString(rp.getShort(column));
    }
  }

  /* One SV_SelectFolders row (its 23 columns as text) as a folder. */
  private static GroupFolderData folderFromRow(String[] c)
  {
    // Column 17 is a RecordType ordinal; a number past the enum's end throws
    // ArrayIndexOutOfBoundsException.
    RecordType recordType = RecordType.values()[Integer.parseInt(c[17])];
    GroupFolderData folder;
    // Column 18 set to 1 marks a default folder, which getDefaultFolder and getGroupFolderData
    // tell apart by its class.
    if (c[18].equals("1")) {
      folder = new DefaultGroupFolderData(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]), c[3], c[5].equals("1"), c[6].equals("1"), Integer.parseInt(c[8]), Integer.parseInt(c[9]), Integer.parseInt(c[10]), Integer.parseInt(c[13]), recordType, Integer.parseInt(c[19]), c[21].equals("1"), Integer.parseInt(c[22]), Integer.parseInt(c[20]));
    }
    else {
      folder = new GroupFolderData(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]), c[3], c[5].equals("1"), c[6].equals("1"), Integer.parseInt(c[8]), Integer.parseInt(c[9]), Integer.parseInt(c[10]), Integer.parseInt(c[13]), recordType, Integer.parseInt(c[19]), c[21].equals("1"), Integer.parseInt(c[22]), Integer.parseInt(c[20]));
    }
    // Columns 4, 14, 15, 16 and 7 are the ones storeFolders writes from getURL, getWebform,
    // getUserName, getUserPassword and getTreatment.
    folder.setPublishSubscribeDetails(Integer.parseInt(c[2]), c[4], c[14], c[15], c[16], Integer.parseInt(c[7]), false, false);
    return folder;
  }

  private static GroupFolderData folderFromText(String text)
  {
    // Splits on real tabs before unescaping, since storeFolders wrote tabs inside values as
    // backslash-t. The -1 limit keeps trailing empty columns, so the row still has 23.
    String[] c = text.split("\t", -1);
    Pattern escape = Pattern.compile("\\\\(.)");
    for (int i = 0; i < c.length; i++) {
      // Backslash-t becomes a tab, and a backslash before any other character becomes that
      // character. quoteReplacement is needed because replaceAll treats backslash and $ specially
      // in a replacement. Example: stored a\tb gives a, tab, b, and a\\b gives a\b.
      c[i] = escape.matcher(c[i]).replaceAll(m -> m.group(1).equals("t") ? "\t" : Matcher.quoteReplacement(m.group(1)));
    }
    return folderFromRow(c);
  }

  /** Keeps the folder list in the local store, for reloadFolders() while working offline. */
  public void storeFolders()
  {
    List list = this.folders;
    for (int i = 0; i < list.size(); i++) {
      GroupFolderData f = (GroupFolderData) list.get(i);
      // The columns follow folderFromRow's order; 11 and 12 are written as 0, and column 18 marks
      // a default folder.
      String[] c = new String[] {Integer.toString(f.getFolderCode()), Integer.toString(f.getUserCode()), Integer.toString(f.getType()), f.getDescription(), f.getURL(), f.isAutoMirror() ? "1" : "0", f.isActive() ? "1" : "0", Integer.toString(f.getTreatment()), Integer.toString(f.getLevel()), Integer.toString(f.getUploadStatus()), Integer.toString(f.getDownloadStatus()), "0", "0", Integer.toString(f.getCalendarIcon()), f.getWebform(), f.getUserName(), f.getUserPassword(), Integer.toString(f.getRecordType().ordinal()), f instanceof DefaultGroupFolderData ? "1" : "0", Integer.toString(f.getParentCode()), Integer.toString(f.getColorCode()), f.isMeetingRoom() ? "1" : "0", Integer.toString(f.getUserAccess())};
      StringBuilder text = new StringBuilder();
      for (int j = 0; j < c.length; j++) {
        if (j > 0) {
          text.append('\t');
        }
        // Backslashes are doubled before tabs become backslash-t. The other order would double the
        // new backslash, and the tab would come back as the text \t. Null values are stored as
        // empty text.
        text.append(c[j] == null ? "" : c[j].replace("\\", "\\\\").replace("\t", "\\t"));
      }
      // Keys run from Folder0 onward. Entries beyond a shorter new list stay in the store, but
      // FolderCount below limits what reloadFolders reads.
      this.localStore.setString(SECTION, "Folder" + i, text.toString());
    }
    this.localStore.setInt(SECTION, "FolderCount", list.size());
  }

  /** The folders of that kind of every user; the users' default folders only with includeDefault. */
  public GroupFolderData[] getGroupFolderData(RecordType recordType, boolean includeDefault)
  {
    ArrayList list = new ArrayList();
    for (int i = 0; i < this.folders.size(); i++) {
      GroupFolderData f = (GroupFolderData) this.folders.get(i);
      // Default folders pass only with includeDefault; other folders of that record type always
      // pass.
      if (f.getRecordType() == recordType && (includeDefault || !(f instanceof DefaultGroupFolderData))) {
        list.add(f);
      }
    }
    return (GroupFolderData[]) list.toArray(new GroupFolderData[list.size()]);
  }

  /** The user's default folder of that kind, null when the user has none (as for a subscription's entries, user 0). */
  public GroupFolderData getDefaultFolder(RecordType recordType, int userCode, int accessFlags)
  {
    for (int i = 0; i < this.folders.size(); i++) {
      GroupFolderData f = (GroupFolderData) this.folders.get(i);
      // Returns the first default folder of that kind and user in the server's order.
      if (f instanceof DefaultGroupFolderData && f.getRecordType() == recordType && f.getUserCode() == userCode) {
        return f;
      }
    }
    return null;
  }

  /** The users the signed-in user may see, in the server's order. */
  public List getUsers(int module, boolean includeSelf, boolean accessibleOnly)
  {
    ArrayList list = new ArrayList();
    int me = this.globalPool.getUserIDCode();
    for (int i = 0; i < this.users.size(); i++) {
      UserInfoData user = (UserInfoData) this.users.get(i);
      // accessibleOnly keeps users whose access type has any of its low four bits set: type 16 is
      // dropped and type 3 is kept.
      if ((includeSelf || user.getUserCode() != me) && (!accessibleOnly || (user.getAccessType() & 15) != 0)) {
        list.add(user);
      }
    }
    return list;
  }

  /** The user with that code (and, unless 0, that folder), null when there is none. */
  public UserInfoData findUser(int userCode, int folderCode)
  {
    for (int i = 0; i < this.users.size(); i++) {
      UserInfoData user = (UserInfoData) this.users.get(i);
      // Returns the first match; a folderCode of 0 matches any folder.
      if (user.getUserCode() == userCode && (folderCode == 0 || user.getFolderCode() == folderCode)) {
        return user;
      }
    }
    return null;
  }

  public CategoryData[] getCategoryData(CategoryData.ViewType viewType)
  {
    ArrayList list = new ArrayList();
    RemoteProcedureInterface rp = this.globalPool.getRemoteProcedure("SV_SelectCategories", 1, null);
    // The view type's ordinal is the parameter, so the enum's order must follow the server's
    // numbering.
    rp.setParamValue(0, (short) viewType.ordinal());
    if (rp.executeQuery(false) == 0) {
      throw new IllegalStateException("The server did not answer SV_SelectCategories");
    }
    while (rp.moveNext()) {
      int color = rp.getLong(2);
      // A colour of 0 gives a null colour, as in getColor.
      list.add(new CategoryData(rp.getLong(0), rp.getStringNoNull(1), color == 0 ? null : new Color(color)));
    }
    rp.close();
    return (CategoryData[]) list.toArray(new CategoryData[list.size()]);
  }

  public String[] getModuleCustomFieldsTemplates(int module, int userCode)
  {
    ArrayList list = new ArrayList();
    RemoteProcedureInterface rp = this.globalPool.getRemoteProcedure("SV_SelectCustomFieldTemplates", 2, null);
    rp.setParamValue(0, (short) module);
    rp.setParamValue(1, userCode);
    if (rp.executeQuery(false) == 0) {
      throw new IllegalStateException("The server did not answer SV_SelectCustomFieldTemplates");
    }
    while (rp.moveNext()) {
      list.add(rp.getStringNoNull(0));
    }
    rp.close();
    // No templates gives null rather than an empty array, so callers must test for null.
    return list.isEmpty() ? null : (String[]) list.toArray(new String[list.size()]);
  }

  public int getNoteSizeLimit(int module)
  {
    RemoteProcedureInterface rp = this.globalPool.getRemoteProcedure("SV_SelectNoteSizeLimit", 1, null);
    rp.setParamValue(0, (short) module);
    // Reads a single row; no answer or no row throws.
    if (rp.executeQuery(true) == 0 || !rp.moveNext()) {
      throw new IllegalStateException("The server did not answer SV_SelectNoteSizeLimit");
    }
    int limit = rp.getLong(0);
    rp.close();
    return limit;
  }

  public boolean isSubscribedUser(String product, boolean showMessage, String message, Component parent)
  {
    // A subscribed product answers true without any dialog. Otherwise the dialog shows only with
    // showMessage, using a default text when message is null.
    if (this.subscriptions.contains(product)) {
      return true;
    }
    if (showMessage) {
      JOptionPane.showMessageDialog(parent, message != null ? message : LocaleUtils.getString("Resources/LocaleInfo", "This_feature_is_only_available_in_the_UVC_Gold_Edition."), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.INFORMATION_MESSAGE);
    }
    return false;
  }

  /** True when the user's space of that kind (8 = calendar) holds another item; otherwise, with showMessage, tells the user so. */
  public boolean checkAvailableSpace(int type, int userCode, boolean refresh, boolean showMessage)
  {
    // Uses the same key as updateSpaceUsage: userCode * 100 + type.
    Integer key = Integer.valueOf(userCode * 100 + type);
    // Queries the server when asked to, or when this user and kind were not read since the last
    // clear. The query fills both tables, so the unboxing below finds values.
    if (refresh || !this.usedSpace.containsKey(key)) {
      updateSpaceUsage(type, userCode, false);
    }
    int limit = ((Integer) this.spaceLimit.get(key)).intValue();
    // A limit of 0 means no limit. Example: 50 used of a limit of 50 is full and answers false,
    // while 49 used answers true.
    boolean available = limit == 0 || ((Integer) this.usedSpace.get(key)).intValue() < limit;
    if (!available && showMessage) {
      JOptionPane.showMessageDialog(this.mainFrame, LocaleUtils.getString("AccountMaintenaceAvailableResourceWarning"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.WARNING_MESSAGE);
    }
    return available;
  }

  /** Reads the user's used space and limit of that kind from the server again; with showMessage, warns when it is full. */
  public void updateSpaceUsage(int type, int userCode, boolean showMessage)
  {
    RemoteProcedureInterface rp = this.globalPool.getRemoteProcedure("SV_SelectQuota", 2, null);
    rp.setParamValue(0, userCode);
    rp.setParamValue(1, (short) type);
    if (rp.executeQuery(true) == 0 || !rp.moveNext()) {
      throw new IllegalStateException("The server did not answer SV_SelectQuota");
    }
    Integer key = Integer.valueOf(userCode * 100 + type);
    this.usedSpace.put(key, Integer.valueOf(rp.getLong(0)));
    this.spaceLimit.put(key, Integer.valueOf(rp.getLong(1)));
    rp.close();
    if (showMessage) {
      // A refresh of false reuses the figures just read, so no second query runs.
      checkAvailableSpace(type, userCode, false, true);
    }
  }

  /** An entry of the module was removed from a shared folder: the space figures read so far are stale. */
  public void removeEntry(int module, int id)
  {
    // Clears the figures of every user, not only this entry's, so the next checkAvailableSpace
    // asks the server again.
    this.usedSpace.clear();
    this.spaceLimit.clear();
  }

  /** An entry of the module changed in a shared folder: the space figures read so far are stale. */
  public void refreshEntry(int module, Object key, boolean added, boolean changed)
  {
    // Clears all cached figures whatever was added or changed, so each user and kind is queried
    // afresh on its next check.
    this.usedSpace.clear();
    this.spaceLimit.clear();
  }
}
