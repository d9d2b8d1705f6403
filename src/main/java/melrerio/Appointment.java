package melrerio;

import calendar.records.CalendarItem;
import com.uvc.core.AbstractApplication;
import com.uvc.utils.TimeZoneUtils;
import com.uvc.data.ContactInfoData;
import common.ContactLinkUtils;
import common.entry.EntryValue;
import common.links.LinkRecord;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * An item of the calendar views: an appointment (PlannerEvent), a follow-up (ExportRecord) or an item of another module.
 * userCode is the owner's user code, userAccess the user's access to it (&0xf: 1 free/busy, 2 full, 4 read-only;
 * 32 creator only), accessFlags the flag word (bit 0 private, bit 1 owned, the status in bits 8-10), flags bit 0
 * exception copy / bit 1 shared (invitations sent).
 */
public class Appointment
  implements CalendarItem, LinkRecord
{
  public int id;
  public int userCode;
  public int userAccess;
  public String title;
  public String location;
  public int accessFlags;
  public int showTimeAs;
  public int priority;
  public int flags;
  public int recurrenceType;
  public int reminderMinutes;
  public int timeZoneIndex;
  public int folderCode;
  public int reminderFlags;
  public String miniNote;
  public int category;
  public String categoryLinks = "";
  public String contactLinks = "";
  public int state;
  public int savedId;
  public int colorCode;
  private Date startDate;
  private Date endDate;
  private int itemKind;
  private int masterId;
  private boolean notesAttached;
  private List fieldValues = new ArrayList();
  
  public Appointment(int id, int userCode, int userAccess, String title, String location, int accessFlags, int showTimeAs, int priority, int flags, int recurrenceType, int reminderMinutes, Date startDate, Date endDate, int timeZoneIndex, int folderCode, int reminderFlags, String categoryLinks, String contactLinks, String miniNote)
  {
    this.id = id;
    this.userCode = userCode;
    this.userAccess = userAccess;
    // Null title and location become "", so getSubject and toString start out non-null.
    this.title = title == null ? "" : title;
    this.location = location == null ? "" : location;
    this.accessFlags = accessFlags;
    this.showTimeAs = showTimeAs;
    this.priority = priority;
    this.flags = flags;
    this.recurrenceType = recurrenceType;
    this.reminderMinutes = reminderMinutes;
    this.startDate = startDate;
    this.endDate = endDate;
    this.timeZoneIndex = timeZoneIndex;
    this.folderCode = folderCode;
    this.reminderFlags = reminderFlags;
    this.categoryLinks = categoryLinks;
    this.contactLinks = contactLinks;
    this.miniNote = miniNote;
  }
  
  public Appointment(int id, int userCode, int userAccess, String title, String location, int accessFlags, int showTimeAs, int priority, int flags, int recurrenceType, int reminderMinutes, Date startDate, Date endDate, int timeZoneIndex, int recordType, int ownerId, int folderCode, int reminderFlags, String categoryLinks, String contactLinks, String miniNote, boolean hasNotes)
  {
    this(id, userCode, userAccess, title, location, accessFlags, showTimeAs, priority, flags, recurrenceType, reminderMinutes, startDate, endDate, timeZoneIndex, folderCode, reminderFlags, categoryLinks, contactLinks, miniNote);
    // Only this constructor sets kind, master and notes. The other leaves them 0 and false.
    this.itemKind = recordType;
    this.masterId = ownerId;
    this.notesAttached = hasNotes;
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public int getItemType()
  {
    return this.itemKind;
  }
  
  public int getRecordType()
  {
    return this.itemKind;
  }
  
  public int getDefaultIndex()
  {
    return this.itemKind;
  }
  
  public int getOwnerId()
  {
    return this.masterId;
  }
  
  public int getResponsibleId()
  {
    return this.masterId;
  }
  
  public boolean hasNotes()
  {
    return this.notesAttached;
  }
  
  public int getUserCode()
  {
    return this.userCode;
  }
  
  public int getFolderCode()
  {
    return this.folderCode;
  }
  
  public String getSubject()
  {
    return this.title;
  }
  
  public String getDisplayTitle()
  {
    return this.title;
  }
  
  /** True for an invitation copy (its master is another appointment): its status follows the invitee's response. */
  public boolean hasFixedStatus()
  {
    // A master id of 0 (no master) or equal to the item's own id (the master itself) gives false.
    return (getOwnerId() != 0) && (getOwnerId() != this.id);
  }
  
  public String getDisplayNote()
  {
    return this.miniNote;
  }
  
  public String getLocation()
  {
    return this.location;
  }
  
  public String getContactLinks()
  {
    return this.contactLinks;
  }
  
  public String getCategoryLinks()
  {
    return this.categoryLinks;
  }
  
  public String getContactIds()
  {
    return ContactLinkUtils.toContactIds(ContactLinkUtils.getContacts(this.contactLinks));
  }
  
  public String getContactNames()
  {
    return ContactLinkUtils.toContactNames(ContactLinkUtils.getContacts(this.contactLinks), false);
  }
  
  /** True for an item that lives only in the client (a subscribed calendar's item): it is not in the server. */
  public boolean isLocalOnly()
  {
    // Compares the whole access word, so only exactly 36 matches, not every word that has bits 32
    // and 4 set.
    return this.userAccess == 36;
  }
  
  /** True when the bar for exception copies and assigned items is not drawn: busy blocks and subscribed items. */
  public boolean isTopBarHidden()
  {
    return (isBusyBlock()) || (isLocalOnly());
  }
  
  /** The user who entered the appointment into this calendar when that is another user than the calendar's, else 0. */
  public int getAssignedId()
  {
    // Only a PlannerEvent has a creator, so other items always give 0. A creator equal to the
    // owner also gives 0.
    int creator = (this instanceof PlannerEvent) ? ((PlannerEvent)this).creatorId : 0;
    return creator != this.userCode ? creator : 0;
  }
  
  /** True for an item shown as free time: it is drawn as an outline only. */
  public boolean isOutline()
  {
    return getShowTimeAs() == 1;
  }
  
  /** True when only the busy time is shown: free/busy access, or a private item in a calendar without full access. */
  public boolean isBusyBlock()
  {
    // A private item is a busy block under every access but full (2), so read-only (4) also shows
    // only busy time.
    return (isFreeBusy()) || ((isPrivate()) && ((this.userAccess & 0xF) != 2));
  }
  
  public Date getStart()
  {
    return this.startDate;
  }
  
  public Date getEnd()
  {
    return this.endDate;
  }
  
  public void setStart(Date d)
  {
    this.startDate = d;
  }
  
  public void setEnd(Date d)
  {
    this.endDate = d;
  }
  
  public int getStatus()
  {
    // The shift runs before the mask: accessFlags 0x205 gives (0x205 >> 8) & 7 = 2.
    return this.accessFlags >> 8 & 0x7;
  }
  
  public int getShowTimeAs()
  {
    return this.showTimeAs;
  }
  
  public int getFlags()
  {
    return this.flags;
  }
  
  public int getReminder()
  {
    return this.reminderMinutes;
  }
  
  public int getTimeZoneIndex()
  {
    return this.timeZoneIndex;
  }
  
  public boolean isPrivate()
  {
    return (this.accessFlags & 0x1) != 0;
  }
  
  public boolean isReadOnly()
  {
    // Every access but full counts as read-only, free/busy (1) included.
    return (this.userAccess & 0xF) != 2;
  }
  
  public boolean isHidden()
  {
    return (this.userAccess & 0xF) == 1;
  }
  
  public boolean isFreeBusy()
  {
    return (this.userAccess & 0xF) == 1;
  }
  
  public boolean isNew()
  {
    return this.id == 0;
  }
  
  public int getRecurrence()
  {
    return this.recurrenceType;
  }
  
  public boolean isAllDay()
  {
    // Without both dates, an item is never all-day.
    if ((this.startDate == null) || (this.endDate == null)) {
      return false;
    }
    // Calendar.getInstance uses the default zone, so midnight is checked in the JVM's zone.
    Calendar s = Calendar.getInstance();
    s.setTime(this.startDate);
    Calendar e = Calendar.getInstance();
    e.setTime(this.endDate);
    return isAllDay(s, e);
  }
  
  /** True when both times fall on midnight: an all-day item (the end is its last day, or the next midnight in iCalendar). */
  public static boolean isAllDay(Calendar start, Calendar end)
  {
    // Milliseconds are not checked. An end equal to the start counts, and an end before the start
    // does not.
    return (start.get(Calendar.HOUR_OF_DAY) == 0) && (start.get(Calendar.MINUTE) == 0) && (start.get(Calendar.SECOND) == 0) && (end.get(Calendar.HOUR_OF_DAY) == 0) && (end.get(Calendar.MINUTE) == 0) && (end.get(Calendar.SECOND) == 0) && (!end.before(start));
  }
  
  /** The names of the contacts of a link string (ContactLinkUtils), ", "-separated. */
  public static String formatContacts(String contactLinks)
  {
    ContactInfoData[] c = ContactLinkUtils.getContacts(contactLinks);
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < c.length; i++) {
      // No separator before the first name: A and B give "A, B".
      s.append(i > 0 ? ", " : "").append(c[i].getName());
    }
    return s.toString();
  }
  
  /** True when the end falls on a later day than the start. */
  public static boolean crossesMidnight(Calendar start, Calendar end)
  {
    // Compares calendar days, not durations: 23:00 to 01:00 the next day is true, and 31 December
    // to 1 January is true through the year test.
    return (end.get(Calendar.YEAR) > start.get(Calendar.YEAR)) || ((end.get(Calendar.YEAR) == start.get(Calendar.YEAR)) && (end.get(Calendar.DAY_OF_YEAR) > start.get(Calendar.DAY_OF_YEAR)));
  }
  
  private static TimeZone zone(int index)
  {
    // Index 0, a negative index or one past ZONE_IDS falls back to the default zone.
    if ((index <= 0) || (index >= TimeZoneUtils.ZONE_IDS.length)) {
      return TimeZone.getDefault();
    }
    return TimeZone.getTimeZone(TimeZoneUtils.ZONE_IDS[index]);
  }
  
  /** Minutes to add to a wall-clock time of this item's zone to get the wall-clock time of the zone with the given index, at the given instant. */
  public int getOffsetMinutes(int zone, Calendar at)
  {
    long t = at.getTimeInMillis();
    // Both offsets are taken at the same instant, so daylight saving is included. Item zone +1h
    // (3,600,000 ms) and target +3h (10,800,000 ms) give 7,200,000 / 60000 = 120.
    return (zone(zone).getOffset(t) - zone(this.timeZoneIndex).getOffset(t)) / 60000;
  }
  
  /** The format of this item's times: with the date when the item spans several days. */
  public DateFormat getTimeFormat(boolean withDate, boolean longDate)
  {
    return withDate ? DateFormat.getDateTimeInstance(longDate ? DateFormat.LONG : DateFormat.SHORT, DateFormat.SHORT) : DateFormat.getTimeInstance(DateFormat.SHORT);
  }
  
  /** The format of this item's times: the time, with the date when withDate (the views pass false inside a day's cell) unless timeOnly; all-day items show the date only. */
  public DateFormat getDateFormat(boolean withDate, boolean timeOnly)
  {
    DateFormat f;
    // Read as timeOnly || (!withDate && !isAllDay()): timeOnly wins even for all-day items, and an
    // all-day item shows the date whatever withDate is.
    if (timeOnly || !withDate && !isAllDay()) {
      f = DateFormat.getTimeInstance(DateFormat.SHORT);
    } else if (isAllDay()) {
      f = DateFormat.getDateInstance(DateFormat.SHORT);
    } else {
      f = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    }
    return f;
  }
  
  public EntryValue getValue(int fieldId)
  {
    // The first value with the field id wins. Null when there is none.
    for (Iterator it = this.fieldValues.iterator(); it.hasNext();)
    {
      EntryValue v = (EntryValue)it.next();
      if (v.fieldId == fieldId) {
        return v;
      }
    }
    return null;
  }
  
  public void setFieldValues(List values)
  {
    // The list is copied, so later changes to the caller's list do not reach the item. A null list
    // throws NullPointerException.
    this.fieldValues = new ArrayList(values);
  }
  
  public boolean isRepeating()
  {
    // Any positive type repeats. Zero or negative means a single item.
    return this.recurrenceType > 0;
  }
  
  /**
   * The filter of the calendar views for an appointment on day (every day when null): mode 0 the grids, which show
   * busy blocks too, 2 the lists, which show only items whose details the user may see. A series counts from its
   * start to its end date, a single item on the days from its start to its end.
   */
  public boolean isActiveOn(int mode, Date day)
  {
    // Lists drop busy blocks before any date test, even when day is null.
    if ((mode == 2) && (isBusyBlock())) {
      return false;
    }
    if ((day == null) || (this.startDate == null)) {
      return true;
    }
    Calendar from = new GregorianCalendar();
    from.setTime(day);
    from.set(Calendar.HOUR_OF_DAY, 0);
    from.set(Calendar.MINUTE, 0);
    from.set(Calendar.SECOND, 0);
    from.set(Calendar.MILLISECOND, 0);
    Calendar to = (Calendar)from.clone();
    // Adding a day of the month keeps the window right on 23- and 25-hour days.
    to.add(Calendar.DAY_OF_MONTH, 1);
    // An item starting at or after the next midnight is not yet active.
    if (!this.startDate.before(to.getTime())) {
      return false;
    }
    if (isRepeating()) {
      Date until = getPatternEndDate();
      // Only a PlannerEvent with hasEndDate stops, and it still shows on the day of its end date.
      // Every other series runs on once it has started.
      return (until == null) || (!(this instanceof PlannerEvent)) || (!((PlannerEvent)this).hasEndDate) || (!from.getTime().after(until));
    }
    Date end = this.endDate == null ? this.startDate : this.endDate;
    // An item ending exactly at midnight still shows on that day. Without an end, only its start
    // day counts.
    return !end.before(from.getTime());
  }
  
  /**
   * The task filter of the calendar views for an item of the task or project module on day (every day when null):
   * viewType 0 shows it on its start date, 1 on its due date, 2 on both, 3 on every day from start to due;
   * earlyStart shows it from 7 days before those dates, startOnly shows an item without due date on its start date
   * only (else on every day from its start), showCompleted shows completed items (status 2) and showAssigned the
   * items the user assigned to someone else.
   */
  public boolean isVisibleOn(int viewType, boolean earlyStart, boolean startOnly, boolean showCompleted, boolean showAssigned, Date day)
  {
    if ((!showCompleted) && (getStatus() == 2)) {
      return false;
    }
    // A master of 0 counts as the user's own item.
    if ((!showAssigned) && (this.masterId != 0) && (this.masterId != this.userCode)) {
      return false;
    }
    if (day == null) {
      return true;
    }
    // Without a start, the due date stands in for it.
    Date start = this.startDate == null ? this.endDate : this.startDate;
    if (start == null) {
      return false;
    }
    Calendar from = new GregorianCalendar();
    from.setTime(day);
    from.set(Calendar.HOUR_OF_DAY, 0);
    from.set(Calendar.MINUTE, 0);
    from.set(Calendar.SECOND, 0);
    from.set(Calendar.MILLISECOND, 0);
    Calendar to = (Calendar)from.clone();
    to.add(Calendar.DAY_OF_MONTH, 1);
    int lead = earlyStart ? 7 : 0;
    if (this.endDate == null) {
      if (startOnly) {
        return isWithin(start, lead, from, to);
      }
      // Without a due date and startOnly false, the item shows on every day from its start, and
      // lead is ignored.
      return start.before(to.getTime());
    }
    switch (viewType)
    {
    case 0: 
      return isWithin(start, lead, from, to);
    case 1: 
      return isWithin(this.endDate, lead, from, to);
    case 3: 
      Calendar first = new GregorianCalendar();
      first.setTime(start);
      first.add(Calendar.DAY_OF_MONTH, -lead);
      // View 3 runs from lead days before the start through the due day.
      return (first.getTime().before(to.getTime())) && (!this.endDate.before(from.getTime()));
    }
    // View 2, and any other value, shows the item on its start day or its due day.
    return (isWithin(start, lead, from, to)) || (isWithin(this.endDate, lead, from, to));
  }
  
  /** True when date, or one of the lead days before it, falls on the day from..to. */
  private static boolean isWithin(Date date, int lead, Calendar from, Calendar to)
  {
    Calendar first = new GregorianCalendar();
    first.setTime(date);
    first.add(Calendar.DAY_OF_MONTH, -lead);
    // With lead 7 and a date on the 10th, this is true for days 3 through 10.
    return (first.getTime().before(to.getTime())) && (!date.before(from.getTime()));
  }
  
  public Calendar getStartCalendar()
  {
    Calendar c = Calendar.getInstance();
    // Needs a start date. A null start throws NullPointerException.
    c.setTime(this.startDate);
    return c;
  }
  
  /** True when invitations were sent for the item (flags bit 1). */
  public boolean hasAttendees()
  {
    return (this.flags & 0x2) != 0;
  }
  
  /** 1 when the item has participants (invitations were sent, flags bit 1), else 0; the rows themselves come from EventQuery. */
  public int getParticipantCount()
  {
    // 0 or 1, never the number of participants.
    return hasAttendees() ? 1 : 0;
  }
  
  /** True when the signed-in user owns the item. */
  public boolean isOwnedByMe()
  {
    return this.userCode == AbstractApplication.getGlobalInstance().getGlobalPool().getUserIDCode();
  }
  
  /** The end of the item's series; items other than appointments have none (null). */
  Date getPatternEndDate()
  {
    return null;
  }
  
  /** The notes of the item: an appointment's notes, else its field 1. */
  public String getNotes()
  {
    if ((this instanceof PlannerEvent)) {
      // Null notes become "".
      return ((PlannerEvent)this).notes == null ? "" : ((PlannerEvent)this).notes;
    }
    EntryValue v = getValue(1);
    return v == null ? "" : v.toString();
  }
  
  /** The module an item of another module comes from ("Task" for kind 2, "Project" for kind 5); "" for the calendar's own items. */
  public String getSource()
  {
    if ((this instanceof PlannerEvent)) {
      return "";
    }
    int kind = getRecordType();
    // Only kinds 2 and 5 have a source. Every other kind gives "", and getSourceLabel then shows
    // nothing.
    return kind == 2 ? "Task" : kind == 5 ? "Project" : "";
  }
  
  /** The shown name of getSource(). */
  public String getSourceLabel()
  {
    String source = getSource();
    // The source string is the resource key, so "Task" and "Project" must match keys in
    // LocaleInfo.
    return source.length() == 0 ? "" : com.uvc.utils.LocaleUtils.getString("Resources/MelreRio/LocaleInfo", source);
  }
  
  public String getDetailsText()
  {
    return toString();
  }
  
  public String toString()
  {
    return this.title;
  }
  
  /** True for the access to a group folder (bit 32: its items are matched by folder, not by owner). */
  public static boolean isFolderAccess(int accessType)
  {
    // Any word with bit 32 set counts, whatever the low bits hold, so 34 and 36 both count.
    return (accessType & 32) != 0;
  }
}
