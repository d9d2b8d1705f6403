/*
 * Drives the entry editor and in-place edits through the panel. The tests open an EntryDialog,
 * change its private descriptionField by reflection, save with doOk(true), and poll the views
 * until the stored subject, time, status or privacy shows. Other tests cover the series question
 * for recurring entries, the grid's context menu, and an entry created by keys pressed over a
 * selection in a printed day grid. The detail-window registry shows whether an editor is still
 * open.
 */
package melrerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Creating and editing appointments through the module as MelreRioPanel joins it. */
class EntryEditorJobsTest extends JobsTestBase
{
  /** Polls cond on the event thread for up to 10 s. */
  static boolean await(Callable cond) throws Exception
  {
    // Tries up to 100 times, 100 ms apart (about 10 s). An exception from cond counts as false, so
    // a check on a dialog that is not ready yet simply retries. The method returns false rather
    // than failing, so callers wrap it in assertTrue.
    for (int i = 0; i < 100; i++)
    {
      final boolean[] ok = new boolean[1];
      SwingUtilities.invokeAndWait(() -> { try { ok[0] = Boolean.TRUE.equals(cond.call()); } catch (Exception e) { } });
      if (ok[0]) {
        return true;
      }
      Thread.sleep(100);
    }
    return false;
  }
  
  static JTextField description(EntryDialog dialog) throws Exception
  {
    // descriptionField is private, so it is read by reflection. If the field is renamed, this
    // throws NoSuchFieldException.
    Field f = EntryDialog.class.getDeclaredField("descriptionField");
    f.setAccessible(true);
    return (JTextField)f.get(dialog);
  }
  
  List todaysSubjects()
  {
    // Refreshes the caches before reading today's entries, so each poll sees the latest stored
    // rows.
    this.panel.refreshCaches();
    return CalendarJobsTest.subjects(this.panel.getItemsForDate(CalendarJobsTest.todayAt(0)));
  }
  
  Appointment stored(String subject)
  {
    // Gives the first entry today with that subject, or null; the caches are refreshed on every
    // call.
    this.panel.refreshCaches();
    for (Object o : this.panel.getItemsForDate(CalendarJobsTest.todayAt(0))) {
      if (subject.equals(((Appointment)o).getSubject())) {
        return (Appointment)o;
      }
    }
    return null;
  }
  
  /** Opens the editor for a new hour-long appointment of the user today at hour, types the subject and presses Save & Close. */
  void saveInNewEditor(String subject, int hour) throws Exception
  {
    final EntryDialog[] dialog = new EntryDialog[1];
    // The editor is created on the event thread, for the current user from hour to hour + 1 today.
    SwingUtilities.invokeAndWait(() -> dialog[0] = this.panel.createEvent(null, true, false, false, this.panel.currentUser.getUserCode(), CalendarJobsTest.todayAt(hour), CalendarJobsTest.todayAt(hour + 1), null, null, false));
    assertTrue(await(() -> description(dialog[0]) != null && dialog[0].isShowing()));
    // The subject is typed and Save & Close pressed in one event-thread task, so the save reads
    // the typed text.
    SwingUtilities.invokeAndWait(() -> { try { description(dialog[0]).setText(subject); } catch (Exception e) { } dialog[0].doOk(true); });
  }
  
  @Test
  void newAppointmentSavedAndClosedFromTheEditorIsInTheView() throws Exception
  {
    saveInNewEditor("Team sync", 10);
    assertTrue(await(() -> todaysSubjects().contains("Team sync")));
    // An empty registry means the editor window closed after saving.
    assertTrue(await(() -> this.panel.getDetailWindowRegistry().isEmpty()));
  }
  
  @Test
  void closingAnUntouchedNewAppointmentAsksNothingThoughItHasTheDefaultReminder() throws Exception
  {
    final EntryDialog[] dialog = new EntryDialog[1];
    SwingUtilities.invokeAndWait(() -> dialog[0] = this.panel.createEvent(null, false, false, false, this.panel.currentUser.getUserCode(), CalendarJobsTest.todayAt(10), CalendarJobsTest.todayAt(11), null, null, false));
    // Waits until the editor has filled in the user's default reminder lead time. An untouched new
    // entry must then not count as modified, even though it carries that reminder.
    assertTrue(await(() -> dialog[0].isShowing() && dialog[0].alertInfo.leadTime == this.panel.userPrefs.defaultAlertMinutes));
    final boolean[] asks = new boolean[1];
    SwingUtilities.invokeAndWait(() -> asks[0] = dialog[0].isModified(0));
    assertFalse(asks[0]);
  }
  
  @Test
  void openingAStoredAppointmentShowsTheEditorLoadedWithIt() throws Exception
  {
    save("Dentist", CalendarJobsTest.todayAt(9), 60);
    final Appointment item = stored("Dentist");
    final EntryDialog[] dialog = new EntryDialog[1];
    SwingUtilities.invokeAndWait(() -> dialog[0] = this.panel.openEntryDialog(item, false, false, false, item.getUserCode(), null, null, null, null, false));
    assertTrue(await(() -> dialog[0].isShowing() && "Dentist".equals(description(dialog[0]).getText())));
    assertTrue(SwingUtilities.getWindowAncestor(dialog[0]) instanceof java.awt.Frame);
    // The editor sits in a Frame whose title is the subject followed by " - " and the localized
    // "Appointment" text.
    assertEquals("Dentist - " + dialog[0].localeBundle.getString("Appointment"), ((java.awt.Frame)SwingUtilities.getWindowAncestor(dialog[0])).getTitle());
  }
  
  @Test
  void anAppointmentMovedInTheViewOpensUntouchedWithoutAskingToSave() throws Exception
  {
    saveInNewEditor("Budget review", 10);
    assertTrue(await(() -> stored("Budget review") != null && this.panel.getDetailWindowRegistry().isEmpty()));
    final Appointment item = stored("Budget review");
    // Moves the entry to 14:00-15:00 today. The editor opened afterwards must still report no
    // changes once its reminder is loaded.
    SwingUtilities.invokeAndWait(() -> this.panel.updateTimes(item, CalendarJobsTest.todayAt(0), CalendarJobsTest.todayAt(14), CalendarJobsTest.todayAt(15), 0));
    assertTrue(await(() -> CalendarJobsTest.todayAt(14).getTime().equals(stored("Budget review").getStart())));
    final Appointment moved = stored("Budget review");
    final EntryDialog[] dialog = new EntryDialog[1];
    SwingUtilities.invokeAndWait(() -> dialog[0] = this.panel.openEntryDialog(moved, false, false, false, moved.getUserCode(), null, null, null, null, false));
    assertTrue(await(() -> dialog[0].isShowing() && dialog[0].alertInfo.reminderDate != null));
    final boolean[] asks = new boolean[1];
    SwingUtilities.invokeAndWait(() -> asks[0] = dialog[0].isModified(0));
    assertFalse(asks[0]);
  }
  
  @Test
  void anAppointmentWithFlagsAboveItsStatusOpensUntouchedAndItsSaveKeepsThem() throws Exception
  {
    EntryDataLoader loader = new EntryDataLoader(this.application);
    // 0x1000 | (2 << 8) is 4096 + 512 = 4608. The bits above the status must survive both opening
    // the entry and saving a new subject.
    loader.data.status = 0x1000 | (2 << 8);
    save(loader, "Dentist", null, null, CalendarJobsTest.todayAt(9), 60, this.panel.defaultFolders[0]);
    final Appointment item = stored("Dentist");
    final EntryDialog[] dialog = new EntryDialog[1];
    SwingUtilities.invokeAndWait(() -> dialog[0] = this.panel.openEntryDialog(item, false, false, false, item.getUserCode(), null, null, null, null, false));
    assertTrue(await(() -> dialog[0].isShowing() && "Dentist".equals(description(dialog[0]).getText())));
    final boolean[] asks = new boolean[1];
    SwingUtilities.invokeAndWait(() -> asks[0] = dialog[0].isModified(0));
    assertFalse(asks[0]);
    SwingUtilities.invokeAndWait(() -> { try { description(dialog[0]).setText("Dentist at 9"); } catch (Exception e) { } dialog[0].doOk(true); });
    assertTrue(await(() -> stored("Dentist at 9") != null));
    EntryDataLoader reloaded = new EntryDataLoader(this.application);
    // Loading by id, folder and user reads the stored row, not the view copy.
    assertTrue(reloaded.loadById(item.getId(), item.getFolderCode(), item.getUserCode()));
    assertEquals(0x1000 | (2 << 8), reloaded.data.status);
  }
  
  @Test
  void renameInPlaceAndQuickAddStoreTheSubject() throws Exception
  {
    save("Lunch", CalendarJobsTest.todayAt(12), 60);
    final Appointment item = stored("Lunch");
    // Renames the stored entry in place.
    SwingUtilities.invokeAndWait(() -> this.panel.addEntry(item, "Lunch with Ben", null, 0));
    assertTrue(await(() -> todaysSubjects().contains("Lunch with Ben")));
    // Quick add: addEntry on an unsaved PlannerEvent for 15:00-16:00 today stores a new entry
    // named "Call Bob".
    SwingUtilities.invokeAndWait(() -> this.panel.addEntry(new PlannerEvent(0, this.panel.currentUser.getUserCode(), 0, "", "", 0, 0, 1, 0, 0, 0, CalendarJobsTest.todayAt(15).getTime(), CalendarJobsTest.todayAt(16).getTime(), 0, 0, 0, 0, 0, "", "", null, false), "Call Bob", null, 0));
    assertTrue(await(() -> todaysSubjects().contains("Call Bob")));
  }
  
  /** The series question ("this instance only" or "all instances") when it is showing, else null. */
  static RepeatChoiceDialog seriesQuestion()
  {
    // Gives the first showing RepeatChoiceDialog, or null.
    for (java.awt.Window w : java.awt.Window.getWindows()) {
      if ((w instanceof RepeatChoiceDialog) && (w.isShowing())) {
        return (RepeatChoiceDialog)w;
      }
    }
    return null;
  }
  
  @Test
  void renamingOneOccurrenceOfAWeeklySeriesInPlaceLeavesTheOthers() throws Exception
  {
    Calendar start = CalendarJobsTest.todayAt(10);
    // A weekly series at 10:00 today, whose weekday mask is today's bit.
    saveSeries("Standup", start, 30, 1, 1 << (start.get(Calendar.DAY_OF_WEEK) - 1));
    final Appointment item = stored("Standup");
    // Renaming an occurrence of the series in place brings up the series question, not an
    // immediate save.
    SwingUtilities.invokeAndWait(() -> this.panel.addEntry(item, "Moved standup", CalendarJobsTest.todayAt(0), 0));
    assertTrue(await(() -> seriesQuestion() != null));
    // The default button leaves "this instance only". An editor for the occurrence then opens in
    // the registry, and the test saves the new subject there.
    SwingUtilities.invokeAndWait(() -> seriesQuestion().getRootPane().getDefaultButton().doClick());
    assertTrue(await(() -> !this.panel.getDetailWindowRegistry().isEmpty()));
    final EntryDialog dialog = (EntryDialog)((com.uvc.services.WindowInterface)this.panel.getDetailWindowRegistry().values().iterator().next()).getDetailPanel();
    assertTrue(await(() -> dialog.isShowing() && "Standup".equals(description(dialog).getText())));
    SwingUtilities.invokeAndWait(() -> { try { description(dialog).setText("Moved standup"); } catch (Exception e) { } dialog.doOk(true); });
    // Today shows only the renamed occurrence. Next week still shows the original "Standup".
    assertTrue(await(() -> todaysSubjects().equals(List.of("Moved standup"))));
    assertEquals(List.of("Standup"), CalendarJobsTest.subjects(this.panel.getItemsForDate(CalendarJobsTest.at(7, 0))));
  }
  
  @Test
  void renamingAnOccurrenceOfADailySeriesAsksWhichOccurrences() throws Exception
  {
    // Recurrence type 5 with an empty weekday mask; the test name calls this a daily series.
    saveSeries("Walk", CalendarJobsTest.todayAt(7), 30, 5, 0);
    final Appointment item = stored("Walk");
    SwingUtilities.invokeAndWait(() -> this.panel.addEntry(item, "Run", CalendarJobsTest.todayAt(0), 0));
    assertTrue(await(() -> seriesQuestion() != null));
    // The test only checks that the question appears, so it closes the dialog without answering.
    SwingUtilities.invokeAndWait(() -> seriesQuestion().dispose());
  }
  
  /** The menu item of the grid's context menu with that text (looked up in its submenus too). */
  static JMenuItem menuItem(java.awt.Container menu, String text)
  {
    // A JMenu keeps its items in its popup, so they are read through getMenuComponents. Only one
    // level is searched, which is why the caller looks up "Status" first and then searches that
    // submenu.
    for (java.awt.Component c : menu instanceof JMenu ? ((JMenu)menu).getMenuComponents() : menu.getComponents()) {
      if ((c instanceof JMenuItem) && (text.equals(((JMenuItem)c).getText()))) {
        return (JMenuItem)c;
      }
    }
    return null;
  }
  
  @Test
  void privateAndStatusFromTheGridsContextMenuAreStoredForAnEntryJustSavedInTheEditor() throws Exception
  {
    saveInNewEditor("Budget", 14);
    assertTrue(await(() -> this.panel.getDetailWindowRegistry().isEmpty()));
    awaitBackground();
    // Assumes "Budget" is the only entry today.
    final Appointment shown = (Appointment)this.panel.getItemsForDate(CalendarJobsTest.todayAt(0)).get(0);
    final JPopupMenu[] menu = new JPopupMenu[1];
    // Sets up the main menu items before the context menu is built.
    SwingUtilities.invokeAndWait(() -> this.panel.getActionComponent().setupMainMenuItems(com.uvc.module.ModuleActionComponentInterface.LoadingPhase.PHASE1));
    // Each poll selects the entry again and rebuilds the context menu, until the panel reports an
    // active item.
    assertTrue(await(() -> { this.panel.selectItem(CalendarJobsTest.todayAt(0), shown, false); menu[0] = this.panel.createContextMenu(shown, false); return this.panel.getActiveItem() != null; }));
    assertTrue(menuItem(menu[0], "Private").isEnabled());
    SwingUtilities.invokeAndWait(() -> menuItem(menu[0], "Private").doClick());
    assertTrue(await(() -> stored("Budget").isPrivate()));
    awaitBackground();
    final Appointment reloaded = stored("Budget");
    // "Budget" is read again after the private change, so the status change acts on the stored
    // entry.
    assertTrue(await(() -> { this.panel.selectItem(CalendarJobsTest.todayAt(0), reloaded, false); menu[0] = this.panel.createContextMenu(reloaded, false); return this.panel.getActiveItem() != null; }));
    SwingUtilities.invokeAndWait(() -> menuItem((JMenu)menuItem(menu[0], "Status"), "Tentative").doClick());
    // "Tentative" stores status 2, and the private flag set before must be kept.
    assertTrue(await(() -> stored("Budget").getStatus() == 2 && stored("Budget").isPrivate()));
  }
  
  @Test
  void selectingAnEntryOrAnEmptySlotLeavesTheEntryWhereItIs() throws Exception
  {
    save("Review", CalendarJobsTest.todayAt(13), 30);
    final Appointment item = stored("Review");
    SwingUtilities.invokeAndWait(() -> {
      this.panel.getActionComponent().setupToolbarItems(com.uvc.module.ModuleActionComponentInterface.LoadingPhase.PHASE1);
      // Selecting the entry's slot and then nothing, with the toolbar set up, must not move the
      // entry. The fixed 500 ms wait lets any background change land before the start is checked.
      this.panel.moveToDate(CalendarJobsTest.todayAt(13), item, false);
      this.panel.moveToDate(null, null, false);
    });
    Thread.sleep(500);
    assertEquals(CalendarJobsTest.todayAt(13).getTime(), stored("Review").getStart());
  }
  
  /** In a grid whose first row is 8:00 (a day printed from 8 to 18), Enter and typing over the rows of 10:00-11:00 give an entry of those hours. */
  @Test
  void entryFromASelectionOfAGridStartingAtEightTakesTheSelectedHours() throws Exception
  {
    final MelreRioTable[] table = new MelreRioTable[1];
    SwingUtilities.invokeAndWait(() -> {
      this.panel.getActionComponent().setupToolbarItems(com.uvc.module.ModuleActionComponentInterface.LoadingPhase.PHASE1);
      // A printed day view of today from 8 to 18. Its grid table is found through
      // InvitationJobsTest.find.
      table[0] = (MelreRioTable)InvitationJobsTest.find(this.panel.createPrintView(0, todayAt(0), 8, 18, false, new java.awt.Dimension(600, 800)), MelreRioTable.class);
      // timeDivision is the number of rows per hour. With the first row at 8:00, rows 2*slots
      // through 3*slots - 1 span 10:00-11:00. For example, 4 slots gives rows 8 to 11.
      int slots = this.panel.userPrefs.timeDivision;
      table[0].changeSelection(2 * slots, 0, false, false);
      table[0].changeSelection(3 * slots - 1, 0, false, true);
      // Only key listeners that are a DayWeekPanel get the keys. Enter and then typing "a" start
      // an entry over the selection.
      for (java.awt.event.KeyListener grid : table[0].getKeyListeners()) {
        if (grid instanceof DayWeekPanel) {
          grid.keyPressed(new java.awt.event.KeyEvent(table[0], java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ENTER, '\n'));
          grid.keyPressed(new java.awt.event.KeyEvent(table[0], java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_A, 'a'));
        }
      }
    });
    // Both the entry being edited in the grid and the editor that opens take the selected hours,
    // 10:00 to 11:00.
    assertEquals(todayAt(10).getTime(), table[0].editingItem.item.getStart());
    assertEquals(todayAt(11).getTime(), table[0].editingItem.item.getEnd());
    assertTrue(await(() -> this.panel.getDetailWindowRegistry().size() == 1));
    final EntryDialog dialog = (EntryDialog)((com.uvc.services.WindowInterface)this.panel.getDetailWindowRegistry().values().iterator().next()).getDetailPanel();
    assertEquals(todayAt(10).getTime(), dialog.appointment.startDate);
    assertEquals(todayAt(11).getTime(), dialog.appointment.endDate);
  }
}
