/*
 * Caches calendar appointments, recurring appointments, follow-ups and iCalendar subscriptions per
 * user and folder, and loads only what is not already held. Appointment and follow-up schedules
 * sit in MonthCache objects that groupCache holds through soft references, so the garbage
 * collector may drop them and a later request reloads them. Each fill method works in four steps:
 * a load step gathers the schedules already cached and queues the uncovered ranges on the
 * application's thread pool; waitForReads waits on the matching ReadSignal; addToCache registers
 * the new schedules; the events for the requested range or day are then collected into the
 * caller's list. Subscriptions are split in two: loadSubscriptions starts the downloads, and a
 * later fillSubscriptions or fillSubscriptionsAt call waits for them and stores the list it is
 * given. Every package-level method synchronizes on the instance, while the background tasks write
 * only into schedules that are not yet reachable from groupCache.
 */
package melrerio;

import com.googlecode.sardine.Sardine;
import com.googlecode.sardine.SardineFactory;
import com.uvc.ReadSignal;
import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.ColorUtil;
import com.uvc.gui.ErrorDialog;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;
import common.UserPreferences;
import common.ical.ICalEvent;
import melrerio.db.AppointmentQuery;
import followup.FollowUpData;
import followup.db.FollowUpQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

public final class CalendarDataCache
{
  private final AbstractApplication application;
  private final UserPreferences settings;
  /**
   * Holds SoftReference objects wrapping MonthCache. Every scan prunes the references whose
   * referent has been collected, so the list only ever shrinks through those scans or through the
   * remove methods.
   */
  private final ArrayList groupCache = new ArrayList();
  /**
   * Subscription schedules, matched to folders by URL. They are held strongly and are dropped only
   * by removeStaleSubscriptions.
   */
  private final ArrayList subscriptionEntries = new ArrayList();
  /**
   * There is one signal per kind of background load. A load method sets its signal ready up front,
   * clears it only when it queues work, and the worker calls markReady when it finishes, whether
   * it succeeded or failed.
   */
  private final ReadSignal eventsRead = new ReadSignal();
  private final ReadSignal repeatRead = new ReadSignal();
  private final ReadSignal calendarRead = new ReadSignal();
  private final ReadSignal subscriptionRead = new ReadSignal();
  private final ReadSignal followUpRead = new ReadSignal();
  /**
   * Cleared by either repeat worker on failure. fillEvents and fillRepeatEvents read it after
   * waiting, to decide whether the repeat schedules are cached and used.
   */
  private boolean repeatLoaded;
  /**
   * Counts finished subscription downloads and is guarded by the subscriptionRead monitor. The
   * last worker to finish, failed or not, marks subscriptionRead ready.
   */
  private int completedSubscriptions;
  /**
   * Sixty seconds, passed to each waitReady call.
   */
  private static final int TIMEOUT_MS = 60000;
  
  public CalendarDataCache(AbstractApplication application0, UserPreferences settings0) {
    this.application = application0;
    this.settings = settings0;
  }
  
  public void reset() {}
  
  /**
   * Returns the first live MonthCache that matches the user, folder and kind, removing cleared
   * soft references as it scans. A MonthCache created by a load method is not found here until
   * addToCache registers it.
   */
  private MonthCache findGroup(int userCode, int folderCode, EventKind eventKind) {
    Iterator it = groupCache.iterator();
    while (it.hasNext()) {
      SoftReference ref = (SoftReference) it.next();
      MonthCache monthCache = (MonthCache) ref.get();
      if (monthCache == null) {
        it.remove();
      } else if (monthCache.matches(userCode, folderCode, eventKind)) {
        return monthCache;
      }
    }    
    return null;
  }
  
  /**
   * Copies the items under the list's own lock, so callers can iterate the snapshot without
   * holding that lock. It returns an empty array when nothing is cached.
   */
  private EventSchedule[] getEvents(int userCode, int folderCode, EventKind eventKind) {
    MonthCache cache = findGroup(userCode, folderCode, eventKind);
    if (cache != null) {
      synchronized(cache.getItems()) {
        return (EventSchedule[]) cache.getItems().toArray(new EventSchedule[cache.getItems().size()]);
      }
    } else {
      return new EventSchedule[0];
    }
  }
  
  /**
   * Like getEvents, but merges the schedules of one kind across every folder of the user.
   * findEvent uses it to search all folders at once.
   */
  private EventSchedule[] getEventsOfType(int userCode, EventKind eventKind) {
    ArrayList events = new ArrayList();
    Iterator it = groupCache.iterator();
    while (it.hasNext()) {
      SoftReference ref = (SoftReference) it.next();
      MonthCache monthCache = (MonthCache) ref.get();
      if (monthCache == null) {
        it.remove();
      } else if (monthCache.getUserCode() == userCode && monthCache.getKind() == eventKind) {
        synchronized(monthCache.getItems()) {
          events.addAll(monthCache.getItems());
        }
      }
    }    
    return (EventSchedule[]) events.toArray(new EventSchedule[events.size()]);
  }
  
  /**
   * Reports whether the cache already covers the date for every calendar folder. It does not check
   * whether an event falls on that date. Non-calendar folders are skipped, and an empty folder
   * array yields true.
   */
  synchronized boolean hasEventAt(Calendar date, UserInfoData[] users, GroupFolderData[] folders) {
    for (GroupFolderData folder: folders) {
      if (folder.getRecordType() != GroupFolderData.RecordType.CALENDAR) {
        continue;
      }
      // A folder with no repeat schedule at all counts as not covered.
      boolean hasRepeatCached = getEvents(folder.getUserCode(), folder.getFolderCode(), EventKind.REPEATEVENTS).length > 0;
      if (!hasRepeatCached) {
        return false;
      }
      boolean hasCached = false;
      for (EventSchedule cache: getEvents(folder.getUserCode(), folder.getFolderCode(), EventKind.EVENTS)) {
        // Coverage is half-open: the start instant is included and the end instant is excluded.
        if (!date.before(cache.getStartDate()) && date.before(cache.getEndDate())) {
          hasCached = true;
          break;
        }
      }
      if (!hasCached) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Walks day by day from the given date's own day to the last day of its month and returns clones
   * of the days that have an event. It returns null instead of a list when a folder with no event
   * that day lacks repeat schedules or lacks an events schedule covering the day. So null means an
   * incomplete answer, and an empty list means no events.
   */
  synchronized ArrayList getEventDays(Calendar date, UserInfoData[] users, GroupFolderData[] folders) {
    ArrayList hasEvent = new ArrayList();
    Calendar day = (Calendar) date.clone();
    // The loop stops as soon as adding a day rolls into the next month. Starting on day 28 of a
    // 30-day month checks days 28, 29 and 30.
    while (day.get(Calendar.MONTH) == date.get(Calendar.MONTH)) {
      boolean event = false;
      for (GroupFolderData folder: folders) {
        if (folder.getRecordType() != GroupFolderData.RecordType.CALENDAR) {
          continue;
        }
        boolean hasRepeatCached = false;
        boolean hasCached = false;
        // hasRepeatCached is set by entering the loop at all, so any repeat schedule for the
        // folder counts, whatever its contents.
        for (EventSchedule repeatCache : getEvents(folder.getUserCode(), folder.getFolderCode(), EventKind.REPEATEVENTS)) {
          hasRepeatCached = true;
          if (repeatCache.hasEventOn(day, settings.weekStartDay, settings.timeZoneIndex)) {
            event = true;
            break;
          }
        }
        if (event) {
          break;
        }
        // Coverage and the event test are both tracked here. Once an event is found the loop
        // breaks, and the coverage check below no longer matters for this day.
        for (EventSchedule cache : getEvents(folder.getUserCode(), folder.getFolderCode(), EventKind.EVENTS)) {
          if (!day.before(cache.getStartDate()) && day.before(cache.getEndDate())) {
            hasCached = true;
          }
          if (cache.hasEventOn(day, settings.weekStartDay, settings.timeZoneIndex)) {
            event = true;
            break;
          }
        }
        if (event) {
          break;
        } else if (!hasRepeatCached || !hasCached) {
          // Not everything is cached yet, so the answer would be incomplete
          return null;
        }
      }
      if (event) {
        // Cloned because day is advanced in place on the next line.
        hasEvent.add(day.clone());
      }
      day.add(Calendar.DAY_OF_MONTH, 1);
    }
    return hasEvent;
  }
  
  // Collects cached schedules covering the range and queues the uncovered parts for loading
  private int fillMissingRanges(MonthCache cache, Calendar firstDate, Calendar lastDate, boolean extended, 
                                  ArrayList cached, ArrayList toLoad)
  {
    // limitDate is firstDate truncated to midnight. In extended mode it is moved back to the first
    // day of the previous month. For firstDate on day 15 of month M, it becomes day 1 of M-1.
    GregorianCalendar limitDate  = new GregorianCalendar(firstDate.get(Calendar.YEAR), firstDate.get(Calendar.MONTH), firstDate.get(Calendar.DAY_OF_MONTH));
    // The initial value is always overwritten below.
    GregorianCalendar emptyDate = new GregorianCalendar(1970, 1, 1);
    if (extended) {
      limitDate.set(Calendar.DAY_OF_MONTH, 1);
      limitDate.add(Calendar.MONTH, -1);
    }
    // This is a reference comparison, so it holds only when the same Calendar object is passed
    // twice, as fillRepeatEvents and fillFollowUpsOn do. The window is then exactly two months:
    // with limitDate on day 1 of M-1, emptyDate is day 1 of M+1, so months M-1 and M are checked.
    if (extended && firstDate == lastDate) {
      emptyDate.setTime(limitDate.getTime());
      emptyDate.add(Calendar.MONTH, 2);  
    } else {
      emptyDate.setTime(lastDate.getTime());
    }
    Calendar startDate = null;
    Calendar endDate = null;
    int monthCount = 0;
    // Steps one month at a time. In non-extended mode the dates are not aligned to month starts.
    // For a window from the day before to the day after, only one step runs, because the next step
    // lands past emptyDate.
    while (limitDate.before(emptyDate)) {
      boolean monthCached = false;
      synchronized (cache.getItems()) {
        for (EventSchedule schedule : (ArrayList<EventSchedule>) cache.getItems()) {
          Calendar scheduleStartDate = schedule.getStartDate();
          Calendar scheduleEndDate = schedule.getEndDate();
          // A month counts as cached when one schedule spans its start instant. Each covering
          // schedule is added to cached once, even when it spans several of the months checked.
          if (scheduleStartDate.getTimeInMillis() <= limitDate.getTimeInMillis()  &&
              scheduleEndDate.getTimeInMillis()     > limitDate.getTimeInMillis()) 
          {
            monthCached = true;
            if (!cached.contains(schedule)) {
              cached.add(schedule);
            }
            break;
          }
        }
      }
      // Starts a gap at the first uncovered month, or extends an open one. In extended mode the
      // end moves to one month past the current step; otherwise it is lastDate.
      if (!monthCached) {
        if (startDate == null) {
          startDate = new GregorianCalendar(1970, 1, 1);
          startDate.setTime(limitDate.getTime());
        }
        endDate = new GregorianCalendar(1970, 1, 1);
        if (extended) {
          endDate.setTime(limitDate.getTime());
          endDate.add(Calendar.MONTH, 1);
        } else {
          endDate.setTime(lastDate.getTime());
        }
      } else if (startDate != null) {
        toLoad.add(new EventSchedule(cache, startDate, endDate));
        monthCount++;
        startDate = null;
      }
      limitDate.add(Calendar.MONTH, 1);
    }
    // A gap still open after the last month is queued here. It is not included in monthCount.
    if (startDate != null) {
      toLoad.add(new EventSchedule(cache, startDate, endDate));
    }
    return monthCount;
  }

  /**
   * The returned list is the same object the background task reads and may clear. The caller must
   * wait on calendarRead before using it. Its new schedules are not yet part of any MonthCache
   * item list.
   */
  private ArrayList loadEvents(final UserInfoData[] users,  final GroupFolderData[] folders, final MelreRioPanel manager,
                                 Calendar firstDate, Calendar lastDate, ArrayList cached, boolean extended) 
  {
    // Set ready first, so that a later wait has nothing pending when every range is already
    // cached.
    calendarRead.setReady(true);
    final ArrayList toLoad = new ArrayList();
    for (GroupFolderData folder : folders) {
      if (folder.getRecordType() != GroupFolderData.RecordType.CALENDAR) {
        continue;
      }
      // When none is found, a new MonthCache is used only as the owner of the queued schedules. It
      // joins groupCache later, through addToCache.
      MonthCache cache = findGroup(folder.getUserCode(), folder.getFolderCode(), EventKind.EVENTS);
      if (cache == null) {
        cache = new MonthCache(folder.getUserCode(), folder.getFolderCode(), EventKind.EVENTS);
      }
      fillMissingRanges(cache, firstDate, lastDate, extended, cached, toLoad);
    }
    if (toLoad.size() > 0) {
      calendarRead.setReady(false);
      final EventSchedule[] schedules = new EventSchedule[toLoad.size()];
      toLoad.toArray(schedules);
      // One background query covers all queued gaps. Each row is then routed to the gap containing
      // its start, and rows that fall in the cached months between gaps match no schedule and are
      // dropped.
      application.getThreadPool().invokeInBackground(new Runnable() {
        public void run() {
          // The far-off starting values are replaced by the first schedule, because toLoad is
          // non-empty here.
          Calendar earliest = new GregorianCalendar(2100, 1, 1);
          Calendar latest = new GregorianCalendar(1900, 1, 1);
          for (EventSchedule schedule : schedules) {
            if (schedule.getStartDate().before(earliest)) {
              earliest = schedule.getStartDate();
            }
            if (schedule.getEndDate().after(latest)) {
              latest = schedule.getEndDate();
            }
          }
          // When the query fails, clearing the shared list makes the caller's addToCache and
          // collection skip every queued schedule.
          if (!loadEventRows(schedules, users, folders, earliest, latest, false)) {
            toLoad.clear();
          }
          calendarRead.markReady();
        }
      });
    }
    return toLoad;
  }
  
  /**
   * Queues one schedule spanning a wide fixed range for each calendar folder without a repeat
   * MonthCache. Folders that already have one contribute all their cached repeat schedules to
   * cached. repeatLoaded is reset to true on every call.
   */
  private ArrayList loadRepeatEvents(final MelreRioPanel manager, final UserInfoData[] users, final GroupFolderData[] folders, ArrayList cached) {
    eventsRead.setReady(true);
    repeatRead.setReady(true);
    repeatLoaded = true;
    ArrayList toLoad = new ArrayList();
    for (GroupFolderData folder : folders) {
      if (folder.getRecordType() != GroupFolderData.RecordType.CALENDAR) {
        continue;
      }
      MonthCache cache = findGroup(folder.getUserCode(), folder.getFolderCode(), EventKind.REPEATEVENTS);
      if (cache == null) {
        cache = new MonthCache(folder.getUserCode(), folder.getFolderCode(), EventKind.REPEATEVENTS);
        toLoad.add(new EventSchedule(cache, new GregorianCalendar(1900, 1, 1), new GregorianCalendar(2100, 1, 1)));
      } else {
        cached.addAll(cache.getItems());
      }
    }
    if (toLoad.size() > 0) {
      eventsRead.setReady(false);
      repeatRead.setReady(false);
      final EventSchedule[] schedules = new EventSchedule[toLoad.size()];
      toLoad.toArray(schedules);
      // The two workers below share the same schedules. One adds follow-up rows through
      // loadRepeatRows, and the other adds recurring appointments through loadEventRows in its
      // forEach mode. A failure in either clears repeatLoaded.
      application.getThreadPool().invokeInBackground(new Runnable() {
        public void run() {
          if (!loadRepeatRows(manager, schedules, users, folders, new GregorianCalendar(1970, 1, 1), new GregorianCalendar(2100, 1, 1))) {
            repeatLoaded = false;
          }
          eventsRead.markReady();
        }
      });
      application.getThreadPool().invokeInBackground(new Runnable() {
        public void run() {
          if (!loadEventRows(schedules, users, folders, new GregorianCalendar(1900, 1, 1), new GregorianCalendar(2100, 1, 1), true)) {
            repeatLoaded = false;
          }
          repeatRead.markReady();
        }
      });
    }
    return toLoad;
  }
  
  /**
   * Works like loadEvents, for the current user's follow-ups, which are kept under folder code 0.
   * The same shared-list and wait rules apply, with followUpRead as the signal.
   */
  private ArrayList loadFollowUps(MelreRioPanel manager, Calendar firstDate, Calendar lastDate, ArrayList cached, boolean extended) {
    followUpRead.setReady(true);
    MonthCache cache = findGroup(application.getGlobalPool().getUserIDCode(), 0, EventKind.FOLLOWUPS);
    if (cache == null) {
      cache = new MonthCache(application.getGlobalPool().getUserIDCode(), 0, EventKind.FOLLOWUPS);
    }
    final ArrayList toLoad = new ArrayList();
    fillMissingRanges(cache, firstDate, lastDate, extended, cached, toLoad);
    if (toLoad.size() > 0) {
      followUpRead.setReady(false);
      final EventSchedule[] schedules = new EventSchedule[toLoad.size()];
      toLoad.toArray(schedules);
      application.getThreadPool().invokeInBackground(new Runnable() {
        public void run() {
          Calendar earliest = new GregorianCalendar(2100, 1, 1);
          Calendar latest = new GregorianCalendar(1900, 1, 1);
          for (EventSchedule schedule : schedules) {
            if (schedule.getStartDate().before(earliest)) {
              earliest = schedule.getStartDate();
            }
            if (schedule.getEndDate().after(latest)) {
              latest = schedule.getEndDate();
            }
          }
          if (!loadFollowUpRows(schedules, earliest, latest)) {
            toLoad.clear();
          }
          followUpRead.markReady();
        }
      });
    }
    return toLoad;
  }
  
  /**
   * Waits on each selected signal in turn. Only the calendar and repeat results affect the return
   * value and the error dialog. The subscription and follow-up waits are made, but their results
   * are ignored.
   */
  private boolean waitForReads(boolean calendars, boolean repeats, boolean subscriptions, boolean followups) {
    boolean status = true;
    if (calendars) {
      if (!calendarRead.waitReady(TIMEOUT_MS)) {
        status = false;
      }
    }
    if (repeats) {
      // Both repeat signals are always waited on, even when the first wait fails.
      boolean status1 = eventsRead.waitReady(TIMEOUT_MS);
      boolean status2 = repeatRead.waitReady(TIMEOUT_MS);
      if (!status1 || !status2) {
        status = false;
      }
    }
    if (subscriptions) {
      subscriptionRead.waitReady(TIMEOUT_MS);
    }
    if (followups) {
      followUpRead.waitReady(TIMEOUT_MS);
    }
    // The dialog appears once per call, no matter how many waits failed.
    if (!status) {
      new ErrorDialog(null, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Failed_to_receive_response_from_server"),
               "CalendarDataCache waitOnRead failed", LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 2);
    }
    return status;
  }
  
  /**
   * Starts one background download for each folder whose URL matches no stored subscription, and
   * returns the new schedules. It does not store them: the list must be passed to
   * fillSubscriptions or fillSubscriptionsAt, which wait for subscriptionRead first. Folders here
   * are not filtered by record type.
   */
  synchronized ArrayList loadSubscriptions(final MelreRioPanel manager, GroupFolderData[] folders) {
    subscriptionRead.setReady(true);
    ArrayList toLoad = new ArrayList();
    for (final GroupFolderData folder : folders) {
      boolean fetched = false;
      // The match is by URL string only, so two folders with the same URL share one stored
      // subscription.
      for (EventSchedule schedule : (ArrayList<EventSchedule>) subscriptionEntries) {
        if (folder.getURL().equals(schedule.getFolder().getURL())) {
          fetched = true;
          break;
        }
      }
      if (!fetched) {
        toLoad.add(new EventSchedule(folder));
      }
    }
    if (toLoad.size() > 0) {
      subscriptionRead.setReady(false);
      final EventSchedule[] schedules = new EventSchedule[toLoad.size()];
      toLoad.toArray(schedules);
      // Reset before any task is submitted, so that each task's increment counts toward this
      // batch.
      completedSubscriptions = 0;
      for (final EventSchedule schedule : schedules) {
        application.getThreadPool().invokeInBackground(new Runnable() {
          public void run() {
            BufferedReader reader = null;
            try {
              String icalString;
              // Every occurrence of the webcal: scheme text is rewritten to http: before the
              // request is made.
              String urlString = schedule.getFolder().getURL().replaceAll("webcal:", "http:");
              // An empty user name means the request is made without credentials. Otherwise the
              // folder's user name and password are passed to Sardine.
              if (schedule.getFolder().getUserName().length() == 0) {
                Sardine sardine = SardineFactory.begin();
                InputStream stream = sardine.getInputStream(urlString);
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
              } else {
                Sardine sardine = SardineFactory.begin(schedule.getFolder().getUserName(), schedule.getFolder().getUserPassword());
                InputStream stream = sardine.getInputStream(urlString);
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
              }
              // Reads one iCalendar event at a time until readEvent returns null, and adds each
              // event to the schedule as it is parsed.
              while (true) {
                PlannerEvent event;
                ICalEvent icalEvent = new ICalEvent();
                icalString = ICalEvent.readEvent(reader);
                if (icalString != null) {
                  icalEvent.parse(icalString);
                  event = PlannerEvent.fromRecord(icalEvent);
                } else {
                  break;
                }
                // Every subscription event gets the same fixed access value and the subscribed
                // folder's code.
                event.userAccess = 36;
                event.folderCode = schedule.getFolder().getFolderCode();
                schedule.addEvent(event, true);
              }
            } catch (Throwable e) {
              UVCLogger.log(e, "retreiveSubscriptionData: " + e, true);
              if (e instanceof IOException) {
                String icalUrl = schedule.getFolder().getURL() + ' ';
                icalUrl += LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Subscrition_file_could_not_be_opened.");   
                ColorUtil.showMessage(null, icalUrl, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 1);
              }
            } finally {
              try {
                if (reader != null) {
                  reader.close();
                }
              } catch (IOException e) {
              }
            }
            // This runs after success or failure, so subscriptionRead is marked ready once every
            // task in the batch has counted itself.
            synchronized (subscriptionRead) {
              completedSubscriptions++;
              if (completedSubscriptions == toLoad.size()) {
                subscriptionRead.markReady();
              }
            }
          }          
        });
      }
    }
    return toLoad;
  }
  
  /**
   * Appends each loaded schedule to its MonthCache. When isValid reports true, invalidate is
   * called first and the MonthCache is added to groupCache, which is how a MonthCache created by a
   * load method becomes findable.
   */
  private void addToCache(ArrayList toLoad) {
    for (EventSchedule schedule : (ArrayList<EventSchedule>) toLoad) {
      MonthCache monthCache = schedule.getMonthCache();
      if (monthCache.isValid()) {
        monthCache.invalidate();
        groupCache.add(new SoftReference(monthCache));
      }
      // Locks the item list, matching the locking in getEvents and fillMissingRanges.
      synchronized (monthCache.getItems()) {
        monthCache.getItems().add(schedule);
      }
    }
  }
  
  /**
   * Loads the missing appointment months around the range, plus all repeat data when forEach is
   * true. It waits, caches, and then appends to calendars. Recurring events are added whole, and
   * one-off events are filtered to the firstDate to lastDate range.
   */
  synchronized void fillEvents(UserInfoData[] users, GroupFolderData[] folders, MelreRioPanel manager,
                                 Calendar firstDate, Calendar lastDate, boolean forEach, ArrayList calendars) 
  {
    ArrayList tempCalendars = new ArrayList();
    ArrayList calendarsToLoad = loadEvents(users, folders, manager, firstDate, lastDate, tempCalendars, true);
    ArrayList repeatsToLoad = null;
    if (forEach) {
      repeatsToLoad = loadRepeatEvents(manager, users, folders, tempCalendars);
    }
    // Must come before addToCache and before reading the returned lists, because the background
    // tasks fill or clear those lists.
    waitForReads(true, forEach, false, false);
    addToCache(calendarsToLoad);
    if (forEach && repeatLoaded) {
      addToCache(repeatsToLoad);
    }
    tempCalendars.addAll(calendarsToLoad);
    if (forEach && repeatLoaded) {
      tempCalendars.addAll(repeatsToLoad);
    }
    // tempCalendars holds the previously cached schedules together with the newly loaded ones.
    // Repeat schedules appear only when forEach is true, because only then was loadRepeatEvents
    // called.
    for (EventSchedule schedule : (ArrayList<EventSchedule>) tempCalendars) {
      if (forEach && schedule.getMonthCache().getKind() == EventKind.REPEATEVENTS) {
        calendars.addAll(Arrays.asList(schedule.getEvents()));
      } else if (schedule.getMonthCache().getKind() == EventKind.EVENTS) {
        schedule.collectEvents(firstDate, lastDate, settings.weekStartDay, settings.timeZoneIndex, calendars);
      }
    }
  }
  
  /**
   * Waits for the downloads started by loadSubscriptions, stores their schedules, and collects
   * events from every stored subscription whose URL matches a folder. Stored ones from earlier
   * calls are included.
   */
  synchronized void fillSubscriptions(GroupFolderData[] folders, MelreRioPanel manager, Calendar firstDate, Calendar lastDate, ArrayList subscriptions, ArrayList calendars) {
    waitForReads(false, false, true, false);
    subscriptionEntries.addAll(subscriptions);
    for (GroupFolderData folder : folders) {
      for (EventSchedule schedule: (ArrayList<EventSchedule>) subscriptionEntries) {
        if (folder.getURL().equals(schedule.getFolder().getURL())) {
          // With both dates given, only events in the range are collected. If either date is null,
          // every event of the subscription is added.
          if (firstDate != null && lastDate != null) {
            schedule.collectEvents(firstDate, lastDate, settings.weekStartDay, settings.timeZoneIndex, calendars);
          } else {
            calendars.addAll(Arrays.asList(schedule.getEvents()));
          }                
        }
      }
    }
  }

  /**
   * Loads the missing follow-up months around the range, waits, caches, and collects the
   * follow-ups in the firstDate to lastDate range into calendars.
   */
  synchronized void fillFollowUps(MelreRioPanel manager, Calendar firstDate, Calendar lastDate, ArrayList calendars) {
    ArrayList tempCalendars = new ArrayList();
    ArrayList calendarsToLoad = loadFollowUps(manager, firstDate, lastDate, tempCalendars, true);
    waitForReads(false, false, false, true);
    addToCache(calendarsToLoad);
    tempCalendars.addAll(calendarsToLoad);
    for (EventSchedule schedule : (ArrayList<EventSchedule>) tempCalendars) {
      schedule.collectEvents(firstDate, lastDate, settings.weekStartDay, settings.timeZoneIndex, calendars);
    }
  }

  /**
   * Same as fillSubscriptions, but collects only the events on one day.
   */
  synchronized void fillSubscriptionsAt(GroupFolderData[] folders, MelreRioPanel manager, Calendar date, ArrayList subscriptions, ArrayList calendars) {
    waitForReads(false, false, true, false);
    subscriptionEntries.addAll(subscriptions);
    for (GroupFolderData folder : folders) {
      for (EventSchedule schedule: (ArrayList<EventSchedule>) subscriptionEntries) {
        if (folder.getURL().equals(schedule.getFolder().getURL())) {
          schedule.collectEventsOn(date, settings.weekStartDay, settings.timeZoneIndex, calendars);
        }
      }
    }
  }
  
  /**
   * Collects everything on one day: repeat data plus one-off appointments. When forEach is true,
   * the same date object is passed twice, which gives the two-month window in fillMissingRanges.
   * Otherwise a one-day window on each side is loaded.
   */
  synchronized void fillRepeatEvents(UserInfoData[] users,  GroupFolderData[] folders, MelreRioPanel manager,
                                       Calendar date, ArrayList calendars, boolean forEach) 
  {
    ArrayList tempCalendars = new ArrayList();
    ArrayList repeatsToLoad = loadRepeatEvents(manager, users, folders, tempCalendars);
    ArrayList calendarsToLoad;
    if (forEach) {
      calendarsToLoad = loadEvents(users, folders, manager, date, date, tempCalendars, true);
    } else {
      // With the window from the day before to the day after in non-extended mode, a single gap is
      // queued, starting at midnight of the day before and ending at the day after, at date's own
      // time.
      Calendar earlierDate = (Calendar) date.clone();
      earlierDate.add(Calendar.DAY_OF_MONTH, -1);
      Calendar laterDate = (Calendar) date.clone();
      laterDate.add(Calendar.DAY_OF_MONTH, 1);
      calendarsToLoad = loadEvents(users, folders, manager, earlierDate, laterDate, tempCalendars, forEach);
    }
    waitForReads(true, false, false, false);
    // The narrow non-forEach loads are used for this call's result but are never added to the
    // cache.
    if (forEach) {
      addToCache(calendarsToLoad);
    }
    waitForReads(false, true, false, false);
    // Repeat schedules are collected whenever the load succeeded, but cached only when forEach is
    // true.
    if (repeatLoaded && forEach) {
      addToCache(repeatsToLoad);
    }
    tempCalendars.addAll(calendarsToLoad);
    if (repeatLoaded) {
      tempCalendars.addAll(repeatsToLoad);
    }
    for (EventSchedule schedule : (ArrayList<EventSchedule>) tempCalendars) {
      schedule.collectEventsOn(date, settings.weekStartDay, settings.timeZoneIndex, calendars);
    }
  }

  /**
   * Passes the same date twice, so the two-month window around the day is loaded. The follow-ups
   * on that day are then collected.
   */
  synchronized void fillFollowUpsOn(MelreRioPanel manager, Calendar date, ArrayList calendars) {
    ArrayList tempCalendars = new ArrayList();
    ArrayList calendarsToLoad = loadFollowUps(manager, date, date, tempCalendars, true);
    waitForReads(false, false, false, true);
    addToCache(calendarsToLoad);
    tempCalendars.addAll(calendarsToLoad);
    for (EventSchedule schedule : (ArrayList<EventSchedule>) tempCalendars) {
      schedule.collectEventsOn(date, settings.weekStartDay, settings.timeZoneIndex, calendars);
    }
  }

  /**
   * Removes the event's old copy and inserts the new one, returning the removed copy or null.
   * findEvent is used for its removing side effect. With forGroup set, nothing is removed, and the
   * event is only inserted.
   */
  synchronized Appointment updateEvent(Appointment event, boolean forGroup) {
    Appointment oldEvent = null;
    if (!forGroup) {
      oldEvent = findEvent(event, true);
      // When the event moved to another folder, its follow-up entries are taken from the old
      // folder's repeat schedules and added to every repeat schedule of the new folder.
      if (oldEvent != null && oldEvent.getFolderCode() != event.getFolderCode()) {
        ArrayList followups = new ArrayList();
        for (EventSchedule schedule : getEvents(oldEvent.getUserCode(), oldEvent.getFolderCode(), EventKind.REPEATEVENTS)) {
          followups.addAll(schedule.takeFollowUps(oldEvent.getId(), true));
        }
        if (followups.size() > 0) {
          EventSchedule [] repeats = getEvents(event.getUserCode(), event.getFolderCode(), EventKind.REPEATEVENTS);
          for (EventSchedule schedule : repeats) {
            schedule.addFollowUps(followups);
          }
        }
      }
    }
    // A one-off event goes into the events schedule whose half-open range holds its start. If none
    // covers it, it is not cached at all.
    if (event.recurrenceType <= 0) {
      EventSchedule[] events = getEvents(event.getUserCode(), event.getFolderCode(), EventKind.EVENTS);
      for (EventSchedule schedule : events) {
        if (schedule.getStartDate().getTimeInMillis() <= event.getStart().getTime() &&
            schedule.getEndDate().getTimeInMillis()   >  event.getStart().getTime()) 
        {
          schedule.addEvent((PlannerEvent) event, false);
          break;
        }
      }
    } else {
      // A recurring event goes into the folder's first repeat schedule, and is dropped when the
      // folder has none cached.
      EventSchedule [] repeats = getEvents(event.getUserCode(), event.getFolderCode(), EventKind.REPEATEVENTS);
      if (repeats.length > 0) {
        repeats[0].addEvent((PlannerEvent) event, false);
      }
    }
    return oldEvent;
  }
  
  /**
   * Replaces the current user's cached entry for the follow-up. The first schedule that removes a
   * matching record stops the search, and the new record is added to the schedule covering its
   * start. Returns the removed record or null.
   */
  synchronized Appointment getFollowUpEvent(FollowUpData followUp) {
    EventSchedule[] followUps = getEvents(application.getGlobalPool().getUserIDCode(), 0, EventKind.FOLLOWUPS);
    ExportRecord rec = new ExportRecord(followUp, application.getGlobalPool().getUserIDCode());
    Appointment oldEvent = null;
    for (EventSchedule schedule : followUps) {
      oldEvent = schedule.removeEvent(rec);
      if (oldEvent != null) {
        break;
      }
    }
    for (EventSchedule schedule : followUps) {
      if (schedule.getStartDate().getTimeInMillis() <= rec.getStart().getTime() &&
          schedule.getEndDate().getTimeInMillis()   >  rec.getStart().getTime()) 
      {
        schedule.addEvent(rec, false);
        break;
      }
    }
    return oldEvent;
  }

  /**
   * Removes the event from cached schedules, across all the user's folders when all is set,
   * otherwise from its own folder only. Returns the first copy removed. Removal continues through
   * the remaining schedules, so duplicate copies are removed too.
   */
  synchronized Appointment findEvent(Appointment event, boolean all) {
    Appointment oldEvent = null;
    EventSchedule [] repeats = null;
    if (all) {
      repeats = getEventsOfType(event.getUserCode(), EventKind.REPEATEVENTS);
    } else {
      repeats = getEvents(event.getUserCode(), event.getFolderCode(), EventKind.REPEATEVENTS);
    }
    for (EventSchedule cache : repeats) {
      if (oldEvent == null) {
        oldEvent = cache.removeEvent(event);
      } else {
        cache.removeEvent(event);
      }
    }
    // Events schedules are searched only when no repeat schedule held a copy.
    if (oldEvent == null) {
      EventSchedule[] events = null;
      if (all) {
        events = getEventsOfType(event.getUserCode(), EventKind.EVENTS);
      } else {
        events = getEvents(event.getUserCode(), event.getFolderCode(), EventKind.EVENTS);
      }
      for (EventSchedule cache : events) {
        if (oldEvent == null) {
          oldEvent = cache.removeEvent(event);
        } else {
          cache.removeEvent(event);
        }
      }
    }
    return oldEvent;
  }

  /**
   * True when any repeat schedule of the event's folder holds a follow-up entry for this event id
   * on the date.
   */
  synchronized boolean isRepeatedOn(final Appointment event, Calendar date) {
    EventSchedule [] repeats = getEvents(event.getUserCode(), event.getFolderCode(), EventKind.REPEATEVENTS);
    for (EventSchedule cache : repeats) {
      if (cache.hasFollowUpOn(date, event.getId())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Records the deleted occurrence as a follow-up entry. It stops at the first repeat schedule
   * whose addFollowUp returns true, and nothing is recorded when the folder has no repeat
   * schedules cached.
   */
  synchronized void deleteOccurrence(final Appointment event, Date date, int mode) {
    EventSchedule [] repeats = getEvents(event.getUserCode(), event.getFolderCode(), EventKind.REPEATEVENTS);
    for (EventSchedule cache : repeats) {
      if (cache.addFollowUp(event.getId(), date, mode, false)) {
        break;
      }
    }
  }
  
  /**
   * Drops stored subscriptions whose URL matches none of the folders. An empty array drops them
   * all.
   */
  synchronized void removeStaleSubscriptions(GroupFolderData[] folders) {
    for (Iterator it = subscriptionEntries.iterator(); it.hasNext();) {
      EventSchedule schedule = (EventSchedule) it.next();
      String url =  schedule.getFolder().getURL();
      boolean remove = true;
      for (GroupFolderData folder : folders) {
        if (folder.getURL().equals(url)) {
          remove = false;
          break;
        }
      }
      if (remove) {
        it.remove();
      }
    }
  }

  /**
   * Drops cached groups for users not in the list and prunes cleared references. An empty array
   * removes every live group.
   */
  synchronized void removeStaleUsers(UserInfoData[] users) {
    for (Iterator it = groupCache.iterator(); it.hasNext();) {
      SoftReference ref = (SoftReference) it.next();
      MonthCache cache = (MonthCache) ref.get();
      if (cache == null) {
        it.remove();
      } else {
        int userCode = cache.getUserCode();
        boolean remove = true;
        for (UserInfoData user : users) {
          if (user.getUserCode() == userCode) {
            remove = false;
            break;
          }
        }
        if (remove) {
          // Called once per removed MonthCache, so a user with several cached groups gets several
          // calls.
          AppointmentQuery.removeForUser(application.getGlobalPool(), userCode, true);
          it.remove();
        }
      }
    }    
  }
  /**
   * Calls removeForUser even when nothing is cached for the user. Returns whether any live group
   * for that user was dropped.
   */
  synchronized boolean removeUser(int userCode) {
    AppointmentQuery.removeForUser(application.getGlobalPool(), userCode, true);
    boolean remove = false;
    for (Iterator it = groupCache.iterator(); it.hasNext();) {
      SoftReference ref = (SoftReference) it.next();
      MonthCache cache = (MonthCache) ref.get();
      if (cache == null) {
        it.remove();
      } else if (cache.getUserCode() == userCode) {
        it.remove();
        remove = true;
      }
    }    
    return remove;
  }
  
  /**
   * Returns the first schedule matching the user, folder and kind. Because && binds tighter than
   * ||, a repeat kind accepts the first match without reading date, so loadRepeatRows can pass
   * null. Other kinds also need date inside the half-open range.
   */
  private EventSchedule findMatchingEvent(EventSchedule [] events, int userCode, int folderCode, EventKind eventKind, java.util.Date date) {
    for (EventSchedule cache : events) {
      if (!cache.getMonthCache().matches(userCode, folderCode, eventKind)) {
        continue;
      }
      if (eventKind == EventKind.REPEATEVENTS || !date.before(cache.getStartDate().getTime()) && date.before(cache.getEndDate().getTime())) {
        return cache;
      }
    }
    return null;
  }
  
  /**
   * Runs query mode 2 over the range and adds each row as a follow-up entry to the matching repeat
   * schedule. Rows for folders with no queued schedule are ignored.
   */
  private boolean loadRepeatRows(MelreRioPanel manager, EventSchedule[] repeats, UserInfoData[] users, GroupFolderData[] folders, Calendar firstDate, Calendar lastDate) {
    ResultSetInterface rs = new AppointmentQuery(2, firstDate.getTime(), lastDate.getTime(), users, folders, application).execute();
    // Only a null result set counts as failure. A bad row is logged and skipped without failing
    // the load.
    if (rs == null) {
      return false;
    }
    while (rs.moveNext()) {
      try {
        int appointmentId = (int) rs.getLong(0);
        int userCode = (int) rs.getLong(1);
        Date date = rs.getDate(2);
        short mode = rs.getShort(3);
        int folderCode = (int) rs.getLong(4);
        EventSchedule schedule = findMatchingEvent(repeats, userCode, folderCode, EventKind.REPEATEVENTS, null);
        if (schedule != null) {
          schedule.addFollowUp(appointmentId, date, mode, true);
        }
      } catch (Throwable ex) {
        UVCLogger.log(ex, "SelectUserCalendarRepeatItems: " + ex, false);
      }
    }
    rs.close();
    return true;
  }

  /**
   * Loads the current user's follow-ups in the range and routes each by its date to the queued
   * schedule covering it. Returns false only when the query yields no result set.
   */
  private boolean loadFollowUpRows(EventSchedule [] events, Calendar firstDate, Calendar lastDate) {
    ResultSetInterface rs = new FollowUpQuery(0, application.getGlobalPool().getUserIDCode(), firstDate.getTime(), lastDate.getTime(), application).execute();
    if (rs != null) {
      while (rs.moveNext()) {
        try {
          int followupId = (int) rs.getLong(0);
          short userCode = rs.getShort(1);
          int recordType = (int) rs.getLong(2);
          short recordId = rs.getShort(3);
          String title = rs.getString(4);
          Date date = rs.getDate(5);
          int senderCode = (int) rs.getLong(6);
          String senderName = rs.getString(7);
          FollowUpData data = new FollowUpData(followupId, senderCode, userCode, recordType, recordId, date, title, senderName);
          EventSchedule schedule = findMatchingEvent(events, application.getGlobalPool().getUserIDCode(), 0, EventKind.FOLLOWUPS, date);
          if (schedule != null) {
            schedule.addEvent(new ExportRecord(data, application.getGlobalPool().getUserIDCode()), true);
          }
        } catch (Throwable ex) {
          UVCLogger.log(ex, "selectFollowUp: " + ex, false);
        }
      }
      rs.close();
    }
    return rs != null;
  }

  private UserInfoData findUser(UserInfoData[] users, int userCode) {
    for (UserInfoData user : users) {
      if (user.getUserCode() == userCode) {
        return user;
      }
    }
    return null;
  }

  private GroupFolderData findFolder(GroupFolderData[] folders, int userCode, int folderCode) {
    for (GroupFolderData folder : folders) {
      if (folder.getUserCode() == userCode && folder.getFolderCode() == folderCode && folder.getRecordType() == RecordType.CALENDAR) {
        return folder;
      }
    }
    return null;
  }
  
  /**
   * Returns the distinct users owning the schedules. A user code missing from users gets a new
   * UserInfoData carrying only that code, with empty and zero fields.
   */
  private UserInfoData[] usersFor(EventSchedule[] eventSchedules, UserInfoData[] users) {
    ArrayList lst = new ArrayList(eventSchedules.length);
    for (EventSchedule schedule : eventSchedules) {
      UserInfoData user = findUser(users, schedule.getMonthCache().getUserCode());
      if (user == null) {
        user = new UserInfoData(0, schedule.getMonthCache().getUserCode(), "", "", "", "", 0, "", 0, 0);
      }
      if (!lst.contains(user)) {
        lst.add(user);
      }
    }
    return (UserInfoData[]) lst.toArray(new UserInfoData[lst.size()]);
  }

  /**
   * Builds an array parallel to the schedules, so it may repeat a folder. A missing calendar
   * folder gets a new GroupFolderData carrying only its folder and user code.
   */
  private GroupFolderData[] foldersFor(EventSchedule[] eventSchedules, GroupFolderData[] folders) {
    GroupFolderData [] result = new GroupFolderData[eventSchedules.length];
    for (int i = 0; i < eventSchedules.length; ++i) {
      result[i] = findFolder(folders, eventSchedules[i].getMonthCache().getUserCode(), eventSchedules[i].getMonthCache().getFolderCode());
      if (result[i] == null) {
        result[i] = new GroupFolderData(eventSchedules[i].getMonthCache().getFolderCode(), eventSchedules[i].getMonthCache().getUserCode(), 0, "", false, false, 0, 0, 0, 0,
                              GroupFolderData.RecordType.CALENDAR, 0, false, 0, 0);
      }
    }
    return result;
  }
  
  /**
   * With forEach set, it runs query mode 1 from a fixed start with no end date and routes rows to
   * repeat schedules. Otherwise it runs mode 0 over firstDate to lastDate and routes each row by
   * its start to an events schedule. Returns false only when the query fails.
   */
  private boolean loadEventRows(EventSchedule[] events, UserInfoData[] users,  GroupFolderData[] folders, Calendar firstDate, Calendar lastDate, boolean forEach) {
    UserInfoData[] usersToLoad = usersFor(events, users);
    GroupFolderData[] foldersToLoad = foldersFor(events, folders);
    ResultSetInterface rs = null;
    if (forEach) {
      Calendar startDate = new GregorianCalendar(1970, 1, 1);
      rs = new AppointmentQuery(1, startDate.getTime(), null, usersToLoad, foldersToLoad, application).execute();
    } else {
      rs = new AppointmentQuery(0, firstDate.getTime(), lastDate.getTime(), usersToLoad, foldersToLoad, application).execute();
    }
    if (rs == null) {
      return false;
    }
    while (rs.moveNext()) {
      try {
        // The columns are read strictly in order through index, 27 in all, so this sequence must
        // match the query's select list.
        int index = 0;
        int id = (int) rs.getLong(index++);
        String subject = rs.getStringNoNull(index++);
        String location = rs.getStringNoNull(index++);
        Date start = rs.getDate(index++);
        Date end = rs.getDate(index++);
        short priority = rs.getShort(index++);
        short accessFlags = rs.getShort(index++);
        short flags = rs.getShort(index++);
        short recordType = rs.getShort(index++);
        int parent = (int) rs.getLong(index++);
        short recurrenceType = rs.getShort(index++);
        short interval = rs.getShort(index++);
        short dayOfWeek = rs.getShort(index++);
        short monthInterval = rs.getShort(index++);
        boolean hasEndDate = rs.getBoolean(index++);
        Date patternEndDate = rs.getDate(index++);
        short reminderMinutes = rs.getShort(index++);
        int userCode = (int) rs.getLong(index++);
        short timeZoneIndex = rs.getShort(index++);
        int folderCode = (int) rs.getLong(index++);
        short showTimeAs = rs.getShort(index++);
        short reminderFlags = rs.getShort(index++);
        String categoryLinks = rs.getStringNoNull(index++);
        String contactLinks = rs.getStringNoNull(index++);
        String miniNote = rs.getString(index++);
        int ownerId = (int) rs.getLong(index++);
        boolean hasNotes = rs.getBoolean(index++);
        // This lookup uses the caller's folders, not foldersToLoad, so rows for folders outside
        // the caller's calendar folders are skipped.
        GroupFolderData folder = findFolder(folders, userCode, folderCode);
        if (folder == null) {
          continue;
        }
        // Only the low two bits of priority are kept.
        PlannerEvent event = new PlannerEvent(id, userCode, 0, subject, location, accessFlags, showTimeAs, priority & 3, flags, recurrenceType, 
                            reminderMinutes, start, end, timeZoneIndex, recordType, parent, folderCode, reminderFlags, categoryLinks, contactLinks, miniNote, hasNotes);
        event.ownerId = ownerId;
        event.userAccess = folder.getUserAccess();
        // Access is replaced by a fixed value only when the low four bits of the folder's access
        // equal 2, convertAcceptedInvites is on, and bits 8 to 10 of accessFlags equal 5.
        if ((event.userAccess & 0xF) == 2 && this.settings.convertAcceptedInvites && (accessFlags >> 8 & 7) == 5) {
          event.userAccess = 4;
        }
        event.interval = interval;
        event.dayOfWeek = dayOfWeek;
        event.monthInterval = monthInterval;
        event.hasEndDate = hasEndDate;
        event.setPatternEndDate(patternEndDate);
        // Private events of record type 2 are dropped after being built, so they never reach a
        // schedule.
        if (event.isPrivate() && event.recordType == 2) {
          continue;
        }
        // A row whose start falls outside every queued gap matches no schedule and is discarded.
        EventSchedule schedule = findMatchingEvent(events, userCode, folderCode, forEach ? EventKind.REPEATEVENTS : EventKind.EVENTS, start);
        if (schedule != null) {
          schedule.addEvent(event, true);
        }
      } catch (Throwable ex) {
        UVCLogger.log(ex, "SelectUserCalendar: " + ex, false);
      }
    }
    rs.close();
    return true;
  }

}
