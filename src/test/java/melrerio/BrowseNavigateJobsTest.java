/*
 * Drives the calendar panel's browsing behaviour end to end through its actions, key presses and
 * mouse presses. Every test starts from a fresh sign-in with the stored view set to 1, a new
 * MelreRioPanel in a visible frame with the mini calendar on the west, and a wait for background
 * loading. Because loading runs off the event thread, the tests poll with 50 ms sleeps, up to 100
 * times, and flush the event queue with an empty invokeAndWait before reading any state. Helpers
 * save appointments carrying notes, collect the subjects laid out in the week view, and search
 * component trees by type.
 */
package melrerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.MainApplication;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.ui.tree.CheckTreeNode;

import gui.calendar.MonthView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import resources.AppGlobals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Browsing and navigating: the views, the dates, the mini calendar, the folder tree, against a fresh server. */
class BrowseNavigateJobsTest extends JobsTestBase
{
  JFrame window;
  
  @BeforeEach
  void start() throws Exception
  {
    // Removes the locally stored preferences, so view and layout settings from an earlier run do
    // not carry over.
    new java.io.File(System.getProperty("user.home"), ".melrerio/anna.local.properties").delete();
    // The panel and frame are built on the event dispatch thread, as Swing requires.
    SwingUtilities.invokeAndWait(() -> {
      this.application = signIn();
      // The panel reads the stored view when it is constructed, so the view is written first; in
      // this view Next moves by seven days, as goMenuMovesByTheViewAndBackToToday expects.
      this.application.getUserPreferenceData().getUserProperties(StoreType.LOCALSTORE).setInt("Calendar", "View", 1);
      this.panel = new MelreRioPanel(this.application, this.application.mainFrame, false);
      this.window = new JFrame();
      this.window.add(this.panel);
      this.window.add(this.panel.miniCalendar, BorderLayout.WEST);
      this.window.setSize(1100, 700);
      this.window.setVisible(true);
    });
    awaitBackground();
  }
  
  @AfterEach
  void close() throws Exception
  {
    ui(() -> this.window.dispose());
  }
  
  /** The appointments of this class carry notes, for the hover preview. */
  EntryDataLoader save(String subject, Calendar start, int minutes, com.uvc.data.GroupFolderData folder)
  {
    return save(subject, null, "Bring the insurance card", start, minutes, folder);
  }
  
  void ui(Runnable r) throws Exception
  {
    SwingUtilities.invokeAndWait(r);
  }
  
  /** The subjects the week/day view laid out, after its background load finished. */
  List viewSubjects(String expected) throws Exception
  {
    ArrayList subjects = new ArrayList();
    // Polls for up to about 5 seconds; an expected subject that never appears just waits out the
    // loop, which some tests use to let the view settle.
    for (int i = 0; i < 100 && !subjects.contains(expected); i++) {
      Thread.sleep(50);
      // Flushes pending event-thread work so the day data read next reflects the latest layout.
      ui(() -> {});
      // Cleared on each pass so only the latest layout is counted.
      subjects.clear();
      AppointmentRetriever data = this.panel.weekPanel.getDayData();
      collect(data.cellsByDay, subjects);
      collect(data.rowsByDay, subjects);
    }
    return subjects;
  }
  
  /**
   * Walks nested arrays and lists, adding the subject of each AppointmentCell found; any other
   * object, null included, is ignored.
   */
  static void collect(Object o, List out)
  {
    if (o instanceof AppointmentCell) {
      out.add(((AppointmentCell)o).item.getSubject());
    } else if (o instanceof Object[]) {
      for (Object x : (Object[])o) collect(x, out);
    } else if (o instanceof List) {
      for (Object x : (List)o) collect(x, out);
    }
  }
  
  /**
   * Depth-first search from c itself, so matches come in tree order and get(0) is the first one
   * found.
   */
  static List find(Component c, Class type, List out)
  {
    if (type.isInstance(c)) out.add(c);
    if (c instanceof Container) for (Component x : ((Container)c).getComponents()) find(x, type, out);
    return out;
  }
  
  @Test
  void weekViewShowsTheSavedAppointmentWithoutOpeningIt() throws Exception
  {
    save("Dentist", todayAt(9), 60);
    ui(() -> { this.panel.refreshCaches(); this.panel.refreshAll(); });
    assertTrue(viewSubjects("Dentist").contains("Dentist"));
    // Showing the appointment in the view must not open a detail window for it.
    assertTrue(this.panel.getDetailWindowRegistry().isEmpty());
  }
  
  @Test
  void dayByUserShowsOnlyTheOwnColumnInTheStandardEdition() throws Exception
  {
    ui(() -> this.panel.viewState.selectView(3));
    viewSubjects("");
    // Only the signed-in user's column is laid out, even though the table is in multi-user mode.
    assertEquals(1, this.panel.weekPanel.getDayData().userInfos.length);
    assertEquals(this.panel.currentUser.getUserCode(), this.panel.weekPanel.getDayData().userInfos[0].getUserCode());
    assertTrue(this.panel.weekPanel.dayTable.multiUser);
    assertTrue(this.panel.groupByMenu.isVisible());
  }
  
  @Test
  void goMenuMovesByTheViewAndBackToToday() throws Exception
  {
    Calendar before = this.panel.getSelectedDate();
    ui(() -> this.panel.viewState.actionPerformed(new ActionEvent(this, 0, "NextAction")));
    // Week view, so Next moves the selected date by seven days; Today then brings it back to the
    // starting date.
    assertEquals(7, CalendarJobsTest.daysBetween(before, this.panel.getSelectedDate()));
    ui(() -> this.panel.viewState.actionPerformed(new ActionEvent(this, 0, "TodayAction")));
    assertEquals(0, CalendarJobsTest.daysBetween(before, this.panel.getSelectedDate()));
  }
  
  @Test
  void miniCalendarFollowsTheDateAndMarksDaysWithAppointments() throws Exception
  {
    save("Dentist", todayAt(9), 60);
    Calendar later = todayAt(0);
    later.add(Calendar.MONTH, 1);
    ui(() -> { this.panel.refreshCaches(); this.panel.setStartDate(later); });
    JSpinner month = (JSpinner)find(this.panel.miniCalendar, JSpinner.class, new ArrayList()).get(0);
    // The month spinner holds the full month name as its value, so it is compared with
    // getMonthNames(0).
    assertEquals(AppGlobals.getMonthNames(0)[later.get(Calendar.MONTH)], month.getValue());
    ui(() -> this.panel.setStartDate(todayAt(0)));
    MonthView first = (MonthView)find(this.panel.miniCalendar, MonthView.class, new ArrayList()).get(0);
    // Waits until the mini calendar has loaded the days to mark.
    for (int i = 0; i < 100 && first.getEventDates() == null; i++) Thread.sleep(50);
    ui(() -> {});
    assertNotNull(first.getEventDates());
    // Only the saved appointment's day is marked.
    assertEquals(1, first.getEventDates().size());
  }
  
  @Test
  void leftArrowAtTheFirstColumnShowsThePreviousWeek() throws Exception
  {
    this.panel.getActionComponent().setupToolbarItems(com.uvc.module.ModuleActionComponentInterface.LoadingPhase.PHASE1);
    // Selects a cell in column 0, so the left arrow falls off the first column.
    ui(() -> this.panel.weekPanel.dayTable.changeSelection(10, 0, false, false));
    Calendar before = this.panel.getSelectedDate();
    ui(() -> { this.panel.weekPanel.keyPressed(new java.awt.event.KeyEvent(this.panel.weekPanel.dayTable, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_LEFT, java.awt.event.KeyEvent.CHAR_UNDEFINED)); });
    assertEquals(-7, CalendarJobsTest.daysBetween(before, this.panel.getSelectedDate()));
  }
  
  @Test
  void monthViewStartsWithTheWeekOfTheFirst() throws Exception
  {
    ui(() -> this.panel.viewState.selectView(2));
    awaitBackground();
    // The first grid cell must be 0 to 6 days before the 1st of the current month, that is, in the
    // week that holds it.
    long days = CalendarJobsTest.daysBetween(this.panel.monthPanel.monthGrid.getDateForCell(0, 0), new java.util.GregorianCalendar(todayAt(0).get(Calendar.YEAR), todayAt(0).get(Calendar.MONTH), 1));
    assertTrue((days >= 0) && (days < 7), "first cell " + days + " days before the 1st");
  }
  
  /** A click selects a date; a Ctrl-click adds another: both are shown, the clicked one first. */
  @Test
  void ctrlClickedDaysOfTheMiniCalendarAreTheDaysShown() throws Exception
  {
    MonthView month = (MonthView)find(this.panel.miniCalendar, MonthView.class, new ArrayList()).get(0);
    // Presses at mid-width and y = height * row / 7 + 2 for rows 2 and 3, with Ctrl only on row 3;
    // with a height of 140 that is y = 42 and y = 62, two adjacent week rows.
    ui(() -> { for (int row = 2; row <= 3; row++) month.dispatchEvent(new java.awt.event.MouseEvent(month, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, row == 3 ? java.awt.event.InputEvent.CTRL_DOWN_MASK : 0, month.getWidth() / 2, month.getHeight() * row / 7 + 2, 1, false)); });
    for (int i = 0; i < 100 && this.panel.weekPanel.getDayData().dates.size() != 2; i++) Thread.sleep(50);
    assertEquals(2, this.panel.weekPanel.getDayData().dates.size());
    // Adjacent week rows are seven days apart, and the first click's date comes first.
    assertEquals(7, CalendarJobsTest.daysBetween(this.panel.weekPanel.getDayData().getDate(0), this.panel.weekPanel.getDayData().getDate(1)));
  }
  
  @Test
  void uncheckingTheDefaultFolderHidesItsAppointments() throws Exception
  {
    save("Dentist", todayAt(9), 60);
    CheckTreeNode folderNode = null;
    for (Enumeration e = this.panel.folderTree.getRootNode().preorderEnumeration(); e.hasMoreElements();) {
      CheckTreeNode node = (CheckTreeNode)e.nextElement();
      // Matched by identity with the panel's own default folder object.
      if (node.getUserObject() == this.panel.defaultFolders[0]) folderNode = node;
    }
    assertTrue(folderNode.isChecked());
    final CheckTreeNode node = folderNode;
    ui(() -> { node.setChecked(false); this.panel.folderTree.refreshModules(true); });
    // Waits until the unchecked folder has left the selection.
    for (int i = 0; i < 100 && this.panel.selectedFolders.length > 0; i++) Thread.sleep(50);
    assertFalse(CalendarJobsTest.subjects(this.panel.getItemsForDate(todayAt(0))).contains("Dentist"));
  }
  
  /** After a new folder the week view still has its columns and entries, no busy spinner, and a ticked folder of another user stays ticked. */
  @Test
  void newFolderKeepsTheWeekColumnsAndTheTickedFolders() throws Exception
  {
    save("Dentist", todayAt(9), 60);
    ui(() -> { this.panel.refreshCaches(); this.panel.refreshAll(); });
    viewSubjects("Dentist");
    int columns = this.panel.weekPanel.dayTable.getColumnCount();
    int parts = this.panel.weekPanel.gridScrollPane.getComponentCount();
    // The second loaded user, whose folder is ticked so the test can check that it stays ticked.
    int ben = ((com.uvc.data.UserInfoData)this.panel.loadedUsers.get(1)).getUserCode();
    int folders = this.panel.calendarFolders.length;
    ui(() -> { folderNode(ben).setChecked(true); this.panel.folderTree.refreshModules(true); });
    for (int i = 0; i < 100 && this.panel.selectedFolders.length < 2; i++) Thread.sleep(50);
    // Completes a background action for a new "Projects" calendar folder of the current user, as
    // if the server had created it.
    ui(() -> new BackgroundEventAction(this.panel, new com.uvc.data.GroupFolderData(0, this.panel.currentUser.getUserCode(), 0, "Projects", 0, com.uvc.data.GroupFolderData.RecordType.CALENDAR)).onComplete(20, 0));
    // Waits until the panel has taken in the new folder.
    for (int i = 0; i < 100 && this.panel.calendarFolders.length == folders; i++) Thread.sleep(50);
    awaitBackground();
    assertTrue(viewSubjects("Dentist").contains("Dentist"));
    assertEquals(columns, this.panel.weekPanel.dayTable.getColumnCount());
    assertEquals(parts, this.panel.weekPanel.gridScrollPane.getComponentCount());
    // The overlay is the busy spinner; it must be hidden once loading is done.
    assertFalse(this.panel.weekPanel.overlay.isVisible());
    assertTrue(folderNode(ben).isChecked());
  }
  
  /** The tree node of the user's calendar folder. */
  CheckTreeNode folderNode(int userCode)
  {
    for (Enumeration e = this.panel.folderTree.getRootNode().preorderEnumeration(); e.hasMoreElements();) {
      CheckTreeNode node = (CheckTreeNode)e.nextElement();
      // The first node in preorder whose folder belongs to the user; null when there is none.
      if ((node.getUserObject() instanceof com.uvc.data.GroupFolderData) && (((com.uvc.data.GroupFolderData)node.getUserObject()).getUserCode() == userCode)) return node;
    }
    return null;
  }
  
  @Test
  void startInTheStoredMonthViewShowsTheMonthName() throws Exception
  {
    ui(() -> {
      this.application.getUserPreferenceData().getUserProperties(StoreType.LOCALSTORE).setInt("Calendar", "View", 2);
      // A second panel is built from the changed setting; the frame still shows the first one.
      this.panel = new MelreRioPanel(this.application, this.application.mainFrame, false);
    });
    assertEquals(2, this.panel.getViewType());
  }
  
  @Test
  void timeDivisionFromTheViewMenuChangesTheSlots() throws Exception
  {
    ui(() -> this.panel.actionPerformed(new ActionEvent(this, 0, "TimeAction4")));
    viewSubjects("");
    // TimeAction4 sets 15-minute slots.
    assertEquals(15, this.panel.weekPanel.dayTable.minutesPerSlot);
  }
  
  @Test
  void hoverPreviewLoadsTheStartOfTheNotes() throws Exception
  {
    save("Dentist", todayAt(9), 60);
    this.panel.getActionComponent().setupToolbarItems(com.uvc.module.ModuleActionComponentInterface.LoadingPhase.PHASE1);
    this.panel.refreshCaches();
    PlannerEvent item = (PlannerEvent)this.panel.getItemsForDate(todayAt(0)).get(0);
    ui(() -> this.panel.showPopup(item, this.panel.weekPanel.dayTable, new java.awt.event.MouseEvent(this.panel.weekPanel.dayTable, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false)));
    // The notes are loaded in the background when the popup is shown.
    for (int i = 0; i < 100 && item.notes == null; i++) Thread.sleep(50);
    ui(() -> {});
    // A separate cell with fixed times from 9 to 10 renders the tooltip from the item's loaded
    // notes.
    AppointmentCell preview = new AppointmentCell(item);
    preview.startTime = todayAt(9);
    preview.endTime = todayAt(10);
    assertTrue(preview.getTooltipText(1, 0, false).contains("Bring the insurance card"));
  }
  
  @Test
  void pickingAnotherUserShowsTheirCalendarInTheGoldEdition() throws Exception
  {
    ((common.UserPreferences)this.application.getUserPreferenceData()).subscriptions.add("GOLD1");
    com.uvc.data.UserInfoData ben = (com.uvc.data.UserInfoData)this.panel.loadedUsers.get(1);
    // Saved into the other user's default calendar folder, so it shows up only after switching to
    // that user.
    save("Ben's review", todayAt(11), 30, this.panel.getDefaultFolder(ben.getUserCode(), com.uvc.data.GroupFolderData.RecordType.CALENDAR));
    UserCalendarPanel picker = userPicker();
    ui(() -> picker.userCombo.setSelectedIndex(this.panel.loadedUsers.indexOf(ben)));
    this.panel.refreshCaches();
    // After the switch, only the other user's appointment is listed for today.
    assertEquals(List.of("Ben's review"), CalendarJobsTest.subjects(this.panel.getItemsForDate(todayAt(0))));
  }
  
  /** The host's user picker around the module, its combo filled as the host's start fills it. */
  UserCalendarPanel userPicker() throws Exception
  {
    UserCalendarPanel[] picker = new UserCalendarPanel[1];
    ui(() -> {
      picker[0] = new UserCalendarPanel(this.window, this.panel.globalPool, this.panel, this.application);
      // Runs the loader and then its Swing update on the event thread, filling the combo as the
      // host's start does.
      UserComboLoader loader = new UserComboLoader(picker[0]);
      loader.run();
      loader.runSwingUpdate();
    });
    awaitBackground();
    return picker[0];
  }
  
  /** When the edition check refuses another user, the picker shows again the user whose calendar is shown. */
  @Test
  void refusedUserIsNotLeftInThePicker() throws Exception
  {
    com.uvc.data.UserInfoData ben = (com.uvc.data.UserInfoData)this.panel.loadedUsers.get(1);
    UserCalendarPanel picker = userPicker();
    EditUndoJobsTest.answerYes();
    ui(() -> picker.userCombo.setSelectedIndex(this.panel.loadedUsers.indexOf(ben)));
    // After the refusal, the combo shows the current user again.
    assertEquals(this.panel.currentUser, picker.userCombo.getSelectedItem());
    assertTrue(this.panel.currentUser != ben);
  }
}
