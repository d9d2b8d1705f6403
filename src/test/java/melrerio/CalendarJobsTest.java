/*
 * Tests the calendar panel against a fresh server: appointments are stored through the base
 * class's save helpers, the panel's caches are refreshed, and getItemsForDate is read back as
 * subject lists. The tests cover the starting view and menus, moving between views and dates, the
 * per-user day view filled in the background, delete and restore, and removing one occurrence of a
 * weekly series.
 */
package melrerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.module.ModuleActionComponentInterface.LoadingPhase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import melrerio.db.AppointmentQuery;

import org.junit.jupiter.api.Test;

/** The calendar's jobs, run through the module as the host stand-in creates it, against a fresh server. */
class CalendarJobsTest extends JobsTestBase
{
  /**
   * Maps items to their subjects in the same order; an empty list gives an empty list, and any
   * element that is not an Appointment throws ClassCastException. EntryEditorJobsTest reuses it.
   */
  static List subjects(List items)
  {
    ArrayList list = new ArrayList();
    for (Iterator it = items.iterator(); it.hasNext();) {
      list.add(((Appointment)it.next()).getSubject());
    }
    return list;
  }
  
  @Test
  void startShowsTheWeekViewAndTheModuleMenus()
  {
    // The panel starts in view type 1, whose date range holds at least five days.
    assertEquals(1, this.panel.getViewType());
    assertTrue(this.panel.getDateRange().length >= 5);
    // Both the main menu and the toolbar give items in PHASE1.
    assertFalse(this.panel.getActionComponent().setupMainMenuItems(LoadingPhase.PHASE1).isEmpty());
    assertFalse(this.panel.getActionComponent().setupToolbarItems(LoadingPhase.PHASE1).isEmpty());
  }
  
  @Test
  void savedAppointmentIsInTheViewsOfItsDayOnly()
  {
    save("Dentist", todayAt(9), 60);
    // Each check that follows a store refreshes the caches first, so getItemsForDate reads the new
    // row.
    this.panel.refreshCaches();
    assertTrue(subjects(this.panel.getItemsForDate(todayAt(0))).contains("Dentist"));
    // Tomorrow's midnight is today's midnight plus one day; the 9:00 entry lasts 60 minutes, so it
    // must not show on that day.
    Calendar tomorrow = todayAt(0);
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    assertFalse(subjects(this.panel.getItemsForDate(tomorrow)).contains("Dentist"));
  }
  
  @Test
  void navigationMovesTheSelectedDateByTheView()
  {
    // From the starting view, showNext moves the selected date forward by 7 days.
    Calendar before = this.panel.getSelectedDate();
    this.panel.showNext();
    assertEquals(7, daysBetween(before, this.panel.getSelectedDate()));
    // the view, not laid out yet, has no picture to slide: no transition
    assertFalse(this.panel.weekPanel.startTransition(true));
    // After switching to view 2, showPrevious changes the date but must keep view type 2.
    this.panel.showCard(2);
    this.panel.showPrevious();
    assertEquals(2, this.panel.getViewType());
    this.panel.showToday();
    // daysBetween rounds, so "today" passes as long as the selected date is within half a day of
    // now.
    assertEquals(0, daysBetween(Calendar.getInstance(), this.panel.getSelectedDate()));
  }
  
  @Test
  void dayByUserShowsAColumnForEachSelectedUser() throws Exception
  {
    // The second user and the calendar folders of users 1 and 2 are gathered off the event thread,
    // before the selection is applied.
    com.uvc.data.UserInfoData ben = this.panel.findUser(2);
    ArrayList folders = this.panel.getFoldersForUser(1, true, false, com.uvc.data.GroupFolderData.RecordType.CALENDAR);
    folders.addAll(this.panel.getFoldersForUser(2, true, false, com.uvc.data.GroupFolderData.RecordType.CALENDAR));
    // The selection, the view command and select(null, false) run in this order, together, on the
    // event thread.
    javax.swing.SwingUtilities.invokeAndWait(() -> {
      this.panel.setModuleSelectedUsers(com.uvc.core.ApplicationInterface.ModuleType.CALENDAR, new com.uvc.data.UserInfoData[] { this.panel.currentUser, ben }, (com.uvc.data.GroupFolderData[])folders.toArray(new com.uvc.data.GroupFolderData[0]));
      this.panel.actionPerformed(new java.awt.event.ActionEvent(this.panel, 0, "ShowAction4"));
      this.panel.weekPanel.select(null, false);
    });
    // The per-user day data is filled in the background, so this polls up to 50 rounds until
    // column 1 has a user. If none ever comes, the assertions below fail.
    for (int i = 0; i < 50 && this.panel.weekPanel.getDayData().getUser(1) == null; i++) {
      awaitBackground();
    }
    // The "ShowAction4" command leaves the panel in view type 3, with the second user in column 1.
    assertEquals(3, this.panel.getViewType());
    assertEquals(ben, this.panel.weekPanel.getDayData().getUser(1));
  }
  
  /**
   * Subtracts the times in milliseconds, divides by one day and rounds, so daylight-saving shifts
   * do not count. For example, 7 days less one hour is 601200000 ms, which is 6.958 days and
   * rounds to 7. The result is negative when b is before a.
   */
  static long daysBetween(Calendar a, Calendar b)
  {
    return Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
  }
  
  @Test
  void deletedAppointmentLeavesTheViewAndComesBackWhenRestored()
  {
    EntryDataLoader loader = save("Call Bob", todayAt(14), 30);
    int id = loader.data.id;
    assertNotNull(loader.data);
    // Type 0 removes the whole appointment by id, user and start date; restoreAppointment below
    // brings it back, and each step is checked after refreshing the caches.
    assertTrue(AppointmentQuery.removeAppointment(this.panel.globalPool, 0, id, loader.data.userCode, loader.data.startDate, false));
    this.panel.refreshCaches();
    assertFalse(subjects(this.panel.getItemsForDate(todayAt(0))).contains("Call Bob"));
    assertTrue(AppointmentQuery.restoreAppointment(this.panel.globalPool, id, loader.data.userCode, null, false));
    this.panel.refreshCaches();
    assertTrue(subjects(this.panel.getItemsForDate(todayAt(0))).contains("Call Bob"));
  }
  
  @Test
  void weeklySeriesShowsEachWeekAndLosesADeletedOccurrence()
  {
    Calendar start = todayAt(10);
    // Recurrence type 1, interval 1, with a weekday mask bit of DAY_OF_WEEK - 1. A Sunday (1)
    // gives mask 1; a Wednesday (4) gives 1 << 3 = 8.
    EntryDataLoader loader = saveSeries("Team meeting", start, 60, 1, 1 << (start.get(Calendar.DAY_OF_WEEK) - 1));
    Calendar nextWeek = todayAt(0);
    nextWeek.add(Calendar.DAY_OF_MONTH, 7);
    Calendar weekAfter = todayAt(0);
    weekAfter.add(Calendar.DAY_OF_MONTH, 14);
    Calendar tomorrow = todayAt(0);
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    this.panel.refreshCaches();
    assertTrue(subjects(this.panel.getItemsForDate(nextWeek)).contains("Team meeting"));
    assertFalse(subjects(this.panel.getItemsForDate(tomorrow)).contains("Team meeting"));
    // The occurrence to remove is next week at 10:00, the series' start hour. Removing with type 1
    // drops only that date, so the week after must still show the meeting.
    Calendar occurrence = (Calendar)nextWeek.clone();
    occurrence.set(Calendar.HOUR_OF_DAY, 10);
    assertTrue(AppointmentQuery.removeAppointment(this.panel.globalPool, 1, loader.data.id, loader.data.userCode, occurrence.getTime(), false));
    this.panel.refreshCaches();
    assertFalse(subjects(this.panel.getItemsForDate(nextWeek)).contains("Team meeting"));
    assertTrue(subjects(this.panel.getItemsForDate(weekAfter)).contains("Team meeting"));
  }
}
