package melrerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.calendar.CalendarOptionsPanel;
import app.calendar.TimeZonePreferencePanel;
import app.folders.EventFolderActions;
import com.sun.net.httpserver.HttpServer;
import com.uvc.MainApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import common.UserPreferences;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Calendar options, time zones, folders, web subscriptions and the dashboard list, through the module as the host joins it. */
class CalendarSettingsJobsTest extends JobsTestBase
{
  static java.awt.Component find(java.awt.Container c, Class type, int index)
  {
    List found = new ArrayList();
    collect(c, type, found);
    // The index counts matches in depth-first order. An index out of range throws
    // IndexOutOfBoundsException.
    return (java.awt.Component)found.get(index);
  }
  
  static void collect(java.awt.Container c, Class type, List found)
  {
    // Only descendants are tested, never the container itself.
    for (java.awt.Component child : c.getComponents())
    {
      if (type.isInstance(child)) {
        found.add(child);
      }
      if (child instanceof java.awt.Container) {
        collect((java.awt.Container)child, type, found);
      }
    }
  }
  
  /** Options and time zones set in the Preferences panels are kept by the host and read again after a restart. */
  @Test
  void optionsAndTimeZonesOutliveRestart() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      CalendarOptionsPanel options = (CalendarOptionsPanel)this.panel.getPreferencePanels()[0];
      TimeZonePreferencePanel zones = (TimeZonePreferencePanel)this.panel.getPreferencePanels()[1];
      options.initialize(new JDialog(), null);
      zones.initialize(new JDialog(), null);
      ((JSpinner)find(options, JSpinner.class, 0)).setValue(Integer.valueOf(6));
      ((JComboBox)find(options, JComboBox.class, 1)).setSelectedIndex(1);
      ((JCheckBox)find(zones, JCheckBox.class, 0)).doClick();
      // Both panels must accept their values before the settings are stored.
      assertTrue(options.doOk(true) && zones.doOk(true) && options.isModified(1));
      // Written to the host's store, so a new MainApplication reads them back.
      this.panel.userPrefs.storeSettings();
      // the host's refresh after OK: the mini calendar's weeks start on Monday too, its first column a Monday
      this.panel.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);
      gui.calendar.MonthView month = (gui.calendar.MonthView)find(this.panel.miniCalendar, gui.calendar.MonthView.class, 0);
      // Not in a visible window, the grid has no size of its own, and the click needs one.
      month.setSize(140, 140);
      month.dispatchEvent(new java.awt.event.MouseEvent(month, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 40 * 2 + 5, 1, false));
      assertEquals(Calendar.MONDAY, this.panel.getSelectedDate().get(Calendar.DAY_OF_WEEK));
    });
    // A new application for the same user reads the stored settings back, as after a restart.
    UserPreferences again = (UserPreferences)new MainApplication("anna").getUserPreferenceData();
    assertEquals(6, again.activeDayStartHour);
    assertEquals(1, again.weekStartDay);
    assertTrue(again.showAdditionalTimeZone);
    // Puts back the values the other tests start from.
    again.activeDayStartHour = 8;
    again.weekStartDay = 0;
    again.showAdditionalTimeZone = false;
    again.storeSettings();
  }
  
  /** A new folder is stored through the folder action and shows in the folder list; renamed and recoloured as the folder dialog does, the list shows it so; deleting removes it. */
  @Test
  void newFolderAppearsAndDeleteRemovesIt() throws Exception
  {
    // Runs the completion of the background save directly, which adds the folder to the panel's
    // list.
    SwingUtilities.invokeAndWait(() -> new BackgroundEventAction(this.panel, new GroupFolderData(0, this.panel.currentUser.getUserCode(), 0, "Projects", 0, RecordType.CALENDAR)).onComplete(20, 0));
    GroupFolderData made = folderNamed("Projects", null);
    assertTrue(made != null);
    made.setDescription("Projekte");
    made.setColorCode(0x22AA44);
    GroupFolderData edited = made;
    SwingUtilities.invokeAndWait(() -> new BackgroundEventAction(this.panel, edited).onComplete(20, 0));
    // Passing the edited object forces a copy read again from the server, not the object changed
    // here.
    made = folderNamed("Projekte", edited);
    assertEquals(0x22AA44, made.getColorCode());
    assertTrue(EventFolderActions.deleteFolder(this.panel.globalPool, made, false));
    // Reloads the folders so that the refresh shows the list without the deleted one.
    this.panel.userPrefs.reloadFolders();
    SwingUtilities.invokeAndWait(() -> this.panel.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null));
    // Lets updates queued by the refresh finish before the list is checked.
    SwingUtilities.invokeAndWait(() -> {});
    for (GroupFolderData f : this.panel.calendarFolders) {
      assertTrue(!"Projekte".equals(f.getDescription()));
    }
  }
  
  /** A new folder named with a path (a backslash before a t) keeps its name in the folder list read while working offline. */
  @Test
  void folderNamedWithAPathKeepsItsNameOffline() throws Exception
  {
    // A backslash before t must stay two characters and not become a tab.
    SwingUtilities.invokeAndWait(() -> new BackgroundEventAction(this.panel, new GroupFolderData(0, this.panel.currentUser.getUserCode(), 0, "Scans C:\\temp", 0, RecordType.CALENDAR)).onComplete(20, 0));
    assertNotNull(folderNamed("Scans C:\\temp", null));
    SwingUtilities.invokeAndWait(() -> {});
    ((pool.impl.GlobalPool)this.panel.globalPool).getConnectionHandler().disconnect(true);
    // Reloaded after disconnecting, so the list comes from the copy kept for offline use.
    this.panel.userPrefs.reloadFolders();
    List names = new ArrayList();
    for (GroupFolderData f : this.panel.userPrefs.getGroupFolderData(RecordType.CALENDAR, false)) {
      names.add(f.getDescription());
    }
    assertTrue(names.contains("Scans C:\\temp"), names.toString());
  }
  
  /** A subscription to an .ics served over http is fetched with Sardine and its event is given to the views; the tree lists it. */
  @Test
  void subscriptionFeedIsFetchedAndListed() throws Exception
  {
    // One timed event and one all-day event (VALUE=DATE), both inside the week fetched below.
    byte[] ics = ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nBEGIN:VEVENT\r\nUID:t1\r\nDTSTART:20261210T100000\r\nDTEND:20261210T113000\r\n"
      + "SUMMARY:Web Feed Meeting\r\nEND:VEVENT\r\nBEGIN:VEVENT\r\nUID:t2\r\nDTSTART;VALUE=DATE:20261209\r\nDTEND;VALUE=DATE:20261210\r\nSUMMARY:Feed Holiday\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n").getBytes(StandardCharsets.UTF_8);
    // Port 0 picks a free port, and the feed URL is built from the one assigned.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The exact content length is sent so the client reads the whole calendar.
    server.createContext("/feed.ics", x -> { x.sendResponseHeaders(200, ics.length); x.getResponseBody().write(ics); x.close(); });
    server.start();
    try
    {
      GroupFolderData feed = new GroupFolderData(0, 0, 0, "Feed", 0, RecordType.CALENDAR);
      feed.setPublishSubscribeDetails(0, "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.ics", "", "", "", 0, false, false);
      assertTrue(EventFolderActions.saveFolder(this.panel.globalPool, feed, true, false));
      // Preferences are reloaded so the new subscription folder is known before the refresh.
      this.panel.userPrefs.reload();
      SwingUtilities.invokeAndWait(() -> this.panel.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.UPDATEPREF2, null));
      SwingUtilities.invokeAndWait(() -> {});
      assertEquals(1, this.panel.subscriptionsNode.getChildCount());
      GroupFolderData[] subs = this.panel.getSelectedSubscriptions(true);
      ArrayList items = new ArrayList();
      // Calendar months count from 0, so 11 is the twelfth month.
      this.panel.dataCache.fillSubscriptions(subs, this.panel, new GregorianCalendar(2026, 11, 7), new GregorianCalendar(2026, 11, 13), this.panel.dataCache.loadSubscriptions(this.panel, subs), items);
      // The order follows the feed, with the timed event first.
      assertEquals(Arrays.asList("Web Feed Meeting", "Feed Holiday"), subjects(items));
      assertTrue(((Appointment)items.get(1)).isAllDay() && !((Appointment)items.get(0)).isAllDay());
      // Sardine's factory found a JAXB implementation (else it prints a JAXBException on the first fetch)
      assertNotNull(new com.googlecode.sardine.Factory().getContext());
    }
    finally
    {
      // Stopped in finally, so a failed assertion does not leave the port open.
      server.stop(0);
    }
  }
  
  /** Today's appointment of the user's calendar is in the dashboard list. */
  @Test
  void dashboardListsTodaysAppointment()
  {
    // Saved at the application clock's time, so it falls on today's list.
    save("Dashboard Call", this.application.getClock().now(), 60);
    AppointmentListPanel list = this.panel.getAppointmentListPanel();
    AppointmentListLoader load = new AppointmentListLoader(list);
    // Runs on this thread, so the list is filled before it is read.
    load.run();
    List names = new ArrayList();
    for (Iterator it = list.buildAppointmentList(0).iterator(); it.hasNext();) {
      names.add(((AppointmentCell)it.next()).item.getSubject());
    }
    assertTrue(names.contains("Dashboard Call"), names.toString());
  }
  
  /** A subscription's entries belong to no user: looking up their folder falls back to no folder instead of failing. */
  @Test
  void entryOfNoUserHasNoDefaultFolder()
  {
    // User code 0, as for a subscription's entries, gives null rather than an exception.
    assertNull(this.panel.findRecord(0, 0, RecordType.CALENDAR));
  }
  
  /** The user's calendar folder of that name (read again from the server: not old) once the folder action's background save has been shown, null when none comes. */
  GroupFolderData folderNamed(String name, GroupFolderData old) throws Exception
  {
    // Polls for up to 5 s, 50 ms apart. Each round first lets queued event-thread work run.
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50))
    {
      SwingUtilities.invokeAndWait(() -> {});
      for (GroupFolderData f : this.panel.calendarFolders) {
        // f != old skips the very object the test changed, so any match is a copy read again.
        if ((name.equals(f.getDescription())) && (f != old)) {
          return f;
        }
      }
    }
    return null;
  }
  
  static List subjects(List items)
  {
    ArrayList list = new ArrayList();
    for (Iterator it = items.iterator(); it.hasNext();) {
      list.add(((Appointment)it.next()).getSubject());
    }
    return list;
  }
}
