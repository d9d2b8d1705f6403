package melrerio;

import com.uvc.data.GroupFolderData;
import com.uvc.utils.DateUtils;
import com.uvc.utils.TimeSpan;

import app.data.FollowUp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * A list of events and followups from a single source: either a date span
 * backed by a month cache (or the repeat list), or a group folder.
 */
public final class EventSchedule {
  private GroupFolderData folder;
  private MonthCache monthCache;
  private Calendar startDate, endDate;
  private final Calendar createdAt;
  private Calendar modifiedAt,queriedAt;

  /**
   * Each list is guarded by its own monitor. Where both are held, the events lock is taken first
   * (occursOn reaches hasFollowUpOn), so never take the events lock while holding followUps.
   */
  private final ArrayList events = new ArrayList();
  private final ArrayList followUps = new ArrayList();

  public EventSchedule(MonthCache monthCache, Calendar startDate, Calendar endDate) {
    this.monthCache = monthCache;
    createdAt = Calendar.getInstance();
    this.startDate = startDate;
    this.endDate = endDate;
  }
  EventSchedule(GroupFolderData folder) {
    this.folder = folder;
    createdAt = Calendar.getInstance();
  }

  GroupFolderData getFolder() {
    return folder;
  }
  MonthCache getMonthCache() {
    return monthCache;
  }
  Calendar getStartDate() {
    return startDate;
  }
  Calendar getEndDate() {
    return endDate;
  }
  Calendar getCreatedAt() {
    return createdAt;
  }
  Calendar getModifiedAt() {
    return modifiedAt;
  }
  Calendar getQueriedAt() {
    return queriedAt;
  }
  /**
   * Copies under the lock so callers can iterate without holding it.
   */
  PlannerEvent[] getEvents() {
    synchronized (events) {
      PlannerEvent[] es = new PlannerEvent[events.size()];
      events.toArray(es);
      return es;
    }
  }
  /**
   * Drops every day flag this schedule owns, since any change to events or followups can change
   * the answer for any day.
   */
  private void invalidateCache() {
    if (monthCache != null)
      monthCache.removeOwner(this);
  }
  // Cached day flag: -1 not cached, 1 no events, 2 has events.
  private short getDayState(Calendar date) {
    if (monthCache != null) {
      DayState day = monthCache.findSlot(date, this);
      if (day != null)
        return day.getFlag(date.get(Calendar.DAY_OF_MONTH) - 1);
    }
    return -1;
  }
  /**
   * The slot is created for the first of the month, and lookups compare only year and month. The
   * flag index is day of month minus one, 0 to 30.
   */
  private void setDayState(Calendar date, int state) {
    if (monthCache != null) {
      DayState day = monthCache.findSlot(date, this);
      if (day == null) {
        Calendar fromDay = (Calendar) date.clone();
        fromDay.set(Calendar.DAY_OF_MONTH, 1);
        day = monthCache.createSlot(fromDay, this);
      }
      day.setFlag(date.get(Calendar.DAY_OF_MONTH) - 1, (short) state);
    }
  }

  /**
   * Always returns true. A sync-driven add leaves modifiedAt unchanged, but the day flags are
   * still dropped.
   */
  public boolean addFollowUp(int recordId, Date when, int mode,
      boolean forSync) {
    synchronized (followUps) {
      followUps.add(new FollowUp(recordId, when, mode));
      invalidateCache();
      if (!forSync)
        modifiedAt = Calendar.getInstance();
    }
    return true;
  }
  public boolean addFollowUps(List newFollowUps) {
    synchronized (followUps) {
      followUps.addAll(newFollowUps);
      invalidateCache();
      modifiedAt = Calendar.getInstance();
    }
    return true;
  }
  /**
   * Matches by id and removes only the first match. Returns it, or null with nothing changed.
   */
  PlannerEvent removeEvent(Appointment event) {
    synchronized (events) {
      for (Iterator it = events.iterator(); it.hasNext();) {
        PlannerEvent e = (PlannerEvent) it.next();
        if (e.getId() == event.getId()) {
          it.remove();
          invalidateCache();
          modifiedAt = Calendar.getInstance();
          return e;
        }
      }
    }
    return null;
  }

  /**
   * A new event is always appended; an existing one only if the list does not already contain it.
   * The cache is cleared even when nothing was added.
   */
  boolean addEvent(PlannerEvent event, boolean forSync) {
    synchronized (events) {
      if (event.isNew() || !events.contains(event)) 
        events.add(event);
      invalidateCache();
      if (!forSync)
        modifiedAt = Calendar.getInstance();
    }
    return true;
  }
  /**
   * A repeating event occurs only if an occurrence covers today and no followup for its record
   * falls on that occurrence's day. A one-off event occurs on its start day or while today lies
   * inside its span.
   */
  public boolean occursOn(PlannerEvent e, Calendar today, int startOfWeek,
      int timeZoneIndex) {
    Calendar eventStart = new GregorianCalendar(1970, 1, 1), 
      eventEnd = new GregorianCalendar(1970, 1, 1);
    eventStart = findNextOccurrence(e, today, startOfWeek, timeZoneIndex, eventStart, 
      eventEnd);
    if (e.recurrenceType != 0) {
      if (eventStart == null)
        return false;
      // The followup check uses the occurrence's date at midnight, not today.
      return !hasFollowUpOn(new GregorianCalendar(eventStart.get(Calendar.YEAR),
        eventStart.get(Calendar.MONTH), eventStart.get(Calendar.DAY_OF_MONTH)),
        e.getRecordType());
    }
    if (DateUtils.isSameDay(today, eventStart))
      return true;
    if (TimeSpan.b(eventStart, eventEnd) > 0) {
      // Crossing midnight makes the end inclusive; otherwise both bounds are exclusive.
      if (PlannerEvent.crossesMidnight(eventStart, eventEnd)) {
        if (today.after(eventStart) && 
            today.getTimeInMillis() <= eventEnd.getTimeInMillis())
          return true;
      } else {
        if (today.after(eventStart) && today.before(eventEnd))
          return true;
      }
    }
    return false;
  }

  /**
   * A cached flag answers without scanning. Dates outside the span return false without storing a
   * flag; otherwise the result is cached for that day.
   */
  boolean hasEventOn(Calendar today, int firstDayOfWeek, int timeZoneIndex) {
    short dayState = getDayState(today);
    if (dayState == 1) 
      return false;
    if (dayState == 2)
      return true;

    if (!isWithinSpan(today))
      return false;
    queriedAt = Calendar.getInstance();
    synchronized (events) {
      for (Iterator it = events.iterator(); it.hasNext();) {
        PlannerEvent e = (PlannerEvent) it.next();
        if (occursOn(e, today, firstDayOfWeek, timeZoneIndex)) {
          setDayState(today, 2);
          return true;
        }
      }
    }
    setDayState(today, 1);
    return false;
  }

  boolean overlapsPeriod(PlannerEvent e, Calendar periodStart,
      Calendar periodEnd, int timeZoneIndex) {
    if (!overlapsWindow(periodStart, periodEnd))
      return false;
    Calendar eventStart = new GregorianCalendar(1970, 1, 1);
    Calendar eventEnd = new GregorianCalendar(1970, 1, 1);
    eventStart.setTime(e.getStart());
    eventEnd.setTime(e.getEnd());
    if (timeZoneIndex != -1) {
      int minutes = e.getOffsetMinutes(timeZoneIndex, eventStart);
      eventStart.add(Calendar.MINUTE, minutes);
      eventEnd.add(Calendar.MINUTE, minutes);
    }
    // True when the event starts in [periodStart, periodEnd) or its span overlaps the period.
    if (!eventStart.before(periodStart)) {
      if (eventStart.before(periodEnd)) 
        return true;
    }
    int timeSpan = TimeSpan.b(eventStart, eventEnd);
    if (timeSpan > 0) {
      if (PlannerEvent.crossesMidnight(eventStart, eventEnd)) {
        if (!eventEnd.before(periodStart)) {
          if (eventStart.before(periodEnd)) 
            return true;
        }
      } else {
        if (eventEnd.after(periodStart)) {
          if (eventStart.before(periodEnd)) 
            return true;
        }
      }
    }
    // A repeating event counts whenever its pattern starts before periodEnd and has not ended
    // before periodStart, without checking single occurrences.
    if (e.recurrenceType > 0) {
      if (eventStart.before(periodEnd)) {
        if (!e.hasEndDate || !periodStart.getTime().after(e.getPatternEndDate()))
          return true;
      }
    }
    return false;
  }
  void collectEvents(Calendar periodStart, Calendar periodEnd, int dayOfWeek,
      int timeZoneIndex, ArrayList result) {
    if (!overlapsWindow(periodStart, periodEnd))
      return;
    queriedAt = Calendar.getInstance();
    synchronized (events) {
      for (Iterator it = events.iterator(); it.hasNext();) {
        PlannerEvent e = (PlannerEvent) it.next();
        if (overlapsPeriod(e, periodStart, periodEnd, timeZoneIndex))
          result.add(e);
      }
    }
  }

  /**
   * Only a cached "no events" flag short-circuits. A cached "has events" still scans, because the
   * events themselves are needed. All matches are added, then the flag is stored.
   */
  void collectEventsOn(Calendar today, int dayOfWeek, int timeZoneIndex,
      ArrayList result) {
    if (getDayState(today) == 1)
      return;
    if (!isWithinSpan(today))
      return;
    int state = 1;
    queriedAt = Calendar.getInstance();
    synchronized (events) {
      for (Iterator it = events.iterator(); it.hasNext();) {
        PlannerEvent e = (PlannerEvent) it.next();
        if (occursOn(e, today, dayOfWeek, timeZoneIndex)) {
          state = 2;
          result.add(e);
        }
      }
    }
    setDayState(today, state);
  }
  /**
   * Only date-span schedules (month cache, no folder) are limited; the repeat list and folder
   * schedules always overlap. The parameters shadow the fields, so the schedule's own span is read
   * through this.
   */
  boolean overlapsWindow(Calendar startDate, Calendar endDate) {
    if (monthCache != null && folder == null) {
      if (monthCache.getKind() == EventKind.REPEATEVENTS)
        return true;
      Calendar cacheStart = (Calendar) this.startDate.clone();
      Calendar cacheEnd = (Calendar) this.endDate.clone();
      // The window runs from one day before startDate to one month after endDate, start inclusive,
      // end exclusive. Example: a span of 1 to 31 March gives 28 or 29 February through 30 April.
      cacheStart.add(Calendar.DAY_OF_MONTH, -1);
      cacheEnd.add(Calendar.MONTH, 1);
      if (cacheStart.getTimeInMillis() <= endDate.getTimeInMillis() &&
          cacheEnd.getTimeInMillis() > startDate.getTimeInMillis()) 
        return true;
    } else
      return true;
    return false;
  }

	/**
	 * Same window as overlapsWindow, tested against a single instant.
	 */
	boolean isWithinSpan(Calendar currentDate) {
    if (monthCache != null && folder == null) {
      if (monthCache.getKind() == EventKind.REPEATEVENTS)
        return true;
      Calendar cacheStart = (Calendar) this.startDate.clone();
      Calendar cacheEnd = (Calendar) this.endDate.clone();
      cacheStart.add(Calendar.DAY_OF_MONTH, -1);
      cacheEnd.add(Calendar.MONTH, 1);
      if (cacheStart.getTimeInMillis() <= currentDate.getTimeInMillis() &&
          cacheEnd.getTimeInMillis() > currentDate.getTimeInMillis()) 
        return true;
    } else
      return true;
    return false;
  }

  /**
   * Adds the event's length in milliseconds, so across a daylight-saving change the wall-clock end
   * can differ from the original. Example: 10:00 to 11:30 gives start plus 90 minutes.
   */
  static Calendar shiftByDuration(PlannerEvent e, Calendar eventStart) {
    long difference = e.getEnd().getTime() - e.getStart().getTime();
    GregorianCalendar eventEnd = new GregorianCalendar(1970, 1, 1);
    eventEnd.setTimeInMillis(eventStart.getTimeInMillis() + difference);
    return eventEnd;
  }

  /**
   * Weeks in cal's month, less one when the month's last day falls earlier in the week than cal's
   * weekday, since the final partial week then holds no such weekday. WEEK_OF_MONTH follows cal's
   * own first day of week, which the caller sets to match fromWeekdayIndex0. Example: Sunday
   * start, last day Tuesday (index 2), cal on Friday (index 5): the count drops by one.
   */
  public static int countWeeks(Calendar cal, int fromWeekdayIndex0) {
    int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    int count = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);
    Calendar end = (Calendar) cal.clone();
    end.set(Calendar.DAY_OF_MONTH, maxDays);
    int startIndex0 = cal.get(Calendar.DAY_OF_WEEK) - 1 - fromWeekdayIndex0;
    if (startIndex0 < 0)
      startIndex0 += 7;
    int endIndex0 = end.get(Calendar.DAY_OF_WEEK) - 1 - fromWeekdayIndex0;
    if (endIndex0 < 0)
      endIndex0 += 7;
    if (endIndex0 < startIndex0)
      count--;
    return count;
  }

  /**
   * Finds the occurrence of the event that covers today, looking back from
   * today over the event's day span. Returns null if none matches.
   */
  public static Calendar findNextOccurrence(PlannerEvent e, Calendar today, 
      int startOfWeek, int timeZoneIndex, Calendar calResult, Calendar endResult) {
    // calResult and endResult are overwritten with the pattern's start and end. On a match both
    // move to that occurrence; on null they keep the pattern values.
    if (endResult == null)
      endResult = new GregorianCalendar(1970, 1, 1);
    calResult.setTime(e.getStart());
    endResult.setTime(e.getEnd());
    if (timeZoneIndex != -1) {
      int minutes = e.getOffsetMinutes(timeZoneIndex, calResult);
      calResult.add(Calendar.MINUTE, minutes);
      endResult.add(Calendar.MINUTE, minutes);
    }
    int timeSpan = TimeSpan.b(calResult, endResult);
    // One-off events return their start whatever today is; callers compare it themselves.
    if (e.recurrenceType == 0) // Not repeating.
      return calResult;
    if (DateUtils.isSameDay(today, calResult))
      return calResult;

    if (timeSpan > 0) {
      if (PlannerEvent.crossesMidnight(calResult, endResult)) {
        if (today.after(calResult) && 
            today.getTimeInMillis() <= endResult.getTimeInMillis()) {
          return calResult;
        }
      } else {
        if (today.after(calResult) && today.before(endResult)) 
          return calResult;
      }
    }
    GregorianCalendar testDay = new GregorianCalendar(1970, 1, 1);
    // startOfWeek is 0-based while Calendar weekdays start at 1. WEEK_OF_MONTH for type 2 depends
    // on this setting.
    testDay.setFirstDayOfWeek(startOfWeek + 1);
    // i runs up to timeSpan inclusive, so a timeSpan of 0 checks only today.
    for (int i = 0; i <= timeSpan ; i++) {
      testDay.setTime(today.getTime());
      testDay.add(Calendar.DAY_OF_MONTH, -i);
      if (!e.hasEndDate || !testDay.getTime().after(e.getPatternEndDate())) {
        // Only days strictly after the pattern start qualify; the first occurrence was handled
        // above.
        if (testDay.after(calResult)) {
          // Pick up precise time from calResult.
          testDay.set(Calendar.HOUR_OF_DAY, calResult.get(Calendar.HOUR_OF_DAY));
          testDay.set(Calendar.MINUTE, calResult.get(Calendar.MINUTE));
          testDay.set(Calendar.SECOND, calResult.get(Calendar.SECOND));
          testDay.set(Calendar.MILLISECOND, calResult.get(Calendar.MILLISECOND));
          if (e.recurrenceType == 1) { // weekly on selected weekdays
            // dayOfWeek is a bit mask with bit 0 for Sunday. An empty mask is written back into
            // the event as the start's weekday.
            if (e.dayOfWeek == 0)
              e.dayOfWeek = (short) (1 << (calResult.get(Calendar.DAY_OF_WEEK)
                  - 1));
            if ((e.dayOfWeek & (1 << (testDay.get(Calendar.DAY_OF_WEEK) - 1)))
                == 0)
              continue;
            // Both dates are moved back to the first day of their week, so c compares week starts
            // whatever weekday each date falls on.
            Calendar resultSunday = (Calendar) testDay.clone();
            Calendar calendarSunday = (Calendar) calResult.clone();
            int weekday = resultSunday.get(Calendar.DAY_OF_WEEK) - 1 - 
              startOfWeek;
            if (weekday < 0)
              weekday += 7;
            resultSunday.add(Calendar.DAY_OF_MONTH, -weekday);
            weekday = calendarSunday.get(Calendar.DAY_OF_WEEK) - 1 - startOfWeek;
            if (weekday < 0)
              weekday += 7;
            calendarSunday.add(Calendar.DAY_OF_MONTH, -weekday);
            int c = TimeSpan.a(calendarSunday.getTime(), 
              resultSunday.getTime()) / 7;
            // Zero intervals here and below are written back into the event as 1, so this call
            // changes the event.
            if (e.interval == 0)
              e.interval = 1;
            if (c % e.interval != 0)
              continue;
          } else if (e.recurrenceType == 2) { // monthly on a weekday of a week
            // Here dayOfWeek is a single 0-based weekday, not a mask.
            if (e.dayOfWeek != testDay.get(Calendar.DAY_OF_WEEK) - 1)
              continue;
            // Interval 4 means the last such weekday of the month. Other values pick by (day - 1)
            // / 7; for example, day 15 gives 2, the third such weekday.
            boolean lastWeek = e.interval == 4 && 
              testDay.get(Calendar.WEEK_OF_MONTH) !=  
                countWeeks(testDay, startOfWeek);
            boolean weekOfMonth = e.interval != 4 && 
              ((testDay.get(Calendar.DAY_OF_MONTH) - 1) / 7) != e.interval;
            if (lastWeek || weekOfMonth) 
              continue;
            if (e.monthInterval == 0)
              e.monthInterval = 1;
            Calendar eventMonthStart = (Calendar) calResult.clone();
            eventMonthStart.set(Calendar.DAY_OF_MONTH, 1);
            if ((TimeSpan.a(Calendar.MONTH, 
                  testDay.getTime(), eventMonthStart.getTime())) % e.monthInterval 
                != 0)
              continue;
          } else if (e.recurrenceType == 3) { // monthly on the same day
            // A start on the 31st never matches months with fewer days.
            if (testDay.get(Calendar.DAY_OF_MONTH) != 
                calResult.get(Calendar.DAY_OF_MONTH))
              continue;
            if (e.interval == 0)
              e.interval = 1;
            if ((TimeSpan.a(Calendar.MONTH, testDay.getTime(), 
                  calResult.getTime())) % e.interval != 0)
              continue;
          } else if (e.recurrenceType == 4) { // yearly on the same date
            // A 29 February start only matches in leap years.
            if (testDay.get(Calendar.MONTH) != calResult.get(Calendar.MONTH))
              continue;
            if (testDay.get(Calendar.DAY_OF_MONTH) != 
                calResult.get(Calendar.DAY_OF_MONTH))
              continue;
            if (e.interval == 0)
              e.interval = 1;
            if ((TimeSpan.a(Calendar.YEAR, testDay.getTime(), 
                  calResult.getTime())) % e.interval != 0)
              continue;
          } else if (e.recurrenceType == 5) { // every n days
            if (e.interval == 0)
              e.interval = 1;
            if ((TimeSpan.a(Calendar.DAY_OF_MONTH, testDay.getTime(), 
                  calResult.getTime())) % e.interval != 0)
              continue;
          }
          // Other nonzero types match any day after the start. The found day keeps the start's
          // time of day, and the end keeps the original duration.
          calResult.setTime(testDay.getTime());
          Calendar tempEnd = shiftByDuration(e, testDay);
          endResult.setTime(tempEnd.getTime());
          return calResult;
        }
      }
    }
    return null;
  }
  public boolean hasFollowUpOn(Calendar date, int recordId) {
    synchronized (followUps) {
      for (Iterator it = followUps.iterator(); it.hasNext();) {
        FollowUp fu = (FollowUp) it.next();
        if (fu.isOn(recordId, date))
          return true;
      }
    }
    return false;
  }

	/**
	 * Returns every followup of the record, removing them from this schedule when remove is true.
	 */
	ArrayList takeFollowUps(int recordId, boolean remove) {
		ArrayList result = new ArrayList();
    synchronized (followUps) {
      for (Iterator it = followUps.iterator(); it.hasNext();) {
        FollowUp fu = (FollowUp) it.next();
        if (fu.getRecordId() == recordId) {
          result.add(fu);
          if (remove)
            it.remove();
        }
      }
    }
		return result;
	}

}
