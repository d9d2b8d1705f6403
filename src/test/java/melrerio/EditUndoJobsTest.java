/*
 * Drives delete, reschedule, copy, move to another folder, rename and undo through the panel, then
 * waits until the views show each result. Each check polls getItemsForDate on the event thread
 * through items, count or folder, and the undo manager reverts the last step. Confirmation and
 * series dialogs are modal. So the action that opens one is posted with invokeLater, or a helper
 * thread answers it, while the test thread waits for it.
 */
package melrerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.folders.EventFolderActions;
import calendar.records.CalendarItem;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import melrerio.db.AppointmentQuery;

import org.junit.jupiter.api.Test;

/** Delete, reschedule, copy, move to a folder and undo, through the module as MelreRioPanel joins them. */
class EditUndoJobsTest extends JobsTestBase
{
  /** Saves an hour-long appointment today at hour and returns it as the week view holds it. */
  Appointment saved(String subject, int hour) throws Exception
  {
    // Saves an appointment lasting 60 minutes, then takes the first view entry with that subject.
    // This throws IndexOutOfBoundsException if the views do not show it.
    save(subject, at(0, hour), 60);
    return (Appointment)items(0, subject).get(0);
  }
  
  /** The entries named subject that the views show on day (today + day). */
  List items(int day, String subject) throws Exception
  {
    List found = new ArrayList();
    // The views are read on the event thread, and the matches are collected into found inside the
    // task.
    SwingUtilities.invokeAndWait(() -> {
      for (Iterator it = this.panel.getItemsForDate(at(day, 0)).iterator(); it.hasNext();) {
        Appointment item = (Appointment)it.next();
        if (item.getSubject().equals(subject)) {
          found.add(item);
        }
      }
    });
    return found;
  }
  
  /**
   * Polls every 50 ms for up to 5 s. It then flushes the event queue with an empty task, so
   * pending UI updates run, and asserts once more. A condition still false after this fails the
   * test.
   */
  static void await(Supplier<Boolean> done) throws Exception
  {
    long end = System.currentTimeMillis() + 5000;
    while (!done.get() && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    SwingUtilities.invokeAndWait(() -> {});
    assertTrue(done.get());
  }
  
  /**
   * Wraps the checked exception so the count can be used inside Supplier lambdas.
   */
  int count(int day, String subject)
  {
    try {
      return items(day, subject).size();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Gives the folder code of today's first entry with that subject, or -1 when there is none.
   */
  int folder(String subject)
  {
    try {
      List found = items(0, subject);
      return found.isEmpty() ? -1 : ((Appointment)found.get(0)).getFolderCode();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
  
  /** Answers the next confirmation box with its first button (Yes). */
  static void answerYes()
  {
    // Runs on its own thread because the confirmation box is modal and blocks the event-thread
    // call that opens it. It must be started before that call. It checks 100 times, 50 ms apart (5
    // s), and sets YES only on the first showing option pane it finds.
    new Thread(() -> {
      for (int i = 0; i < 100; i++) {
        for (Window w : Window.getWindows()) {
          // A showing JDialog whose first content component is a JOptionPane is taken as the
          // confirmation box.
          if (w.isShowing() && w instanceof JDialog && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane) {
            JOptionPane pane = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
            SwingUtilities.invokeLater(() -> pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION)));
            return;
          }
        }
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
    }).start();
  }
  
  void undo() throws Exception
  {
    // The undo manager is driven on the event thread, like the edits it reverts.
    SwingUtilities.invokeAndWait(() -> this.application.getUndoManager().undo());
  }
  
  @Test
  void deleteRemovesTheEntryAndUndoBringsItBack() throws Exception
  {
    Appointment item = saved("Dentist", 9);
    answerYes();
    SwingUtilities.invokeAndWait(() -> this.panel.deleteItemAt(item, at(0, 0), null));
    // Waits for the entry to leave the view and, separately, for an undoable edit, so undo is not
    // called before the delete is recorded.
    await(() -> count(0, "Dentist") == 0);
    await(() -> this.application.getUndoManager().canUndo());
    undo();
    await(() -> count(0, "Dentist") == 1);
  }
  
  @Test
  void dragToAnotherDayReschedulesAndUndoMovesBack() throws Exception
  {
    Appointment item = saved("Review", 10);
    // Moves the 10:00 entry from today to tomorrow 15:00-16:00; the stored start must then be
    // tomorrow at 15:00.
    SwingUtilities.invokeAndWait(() -> this.panel.updateTimes(item, at(0, 0), at(1, 15), at(1, 16), 0));
    await(() -> count(1, "Review") == 1 && count(0, "Review") == 0);
    assertEquals(at(1, 15).getTime(), ((Appointment)items(1, "Review").get(0)).getStart());
    undo();
    await(() -> count(0, "Review") == 1 && count(1, "Review") == 0);
  }
  
  @Test
  void ctrlDragCopiesAndUndoDeletesTheCopy() throws Exception
  {
    Appointment item = saved("Lunch", 12);
    // applyRange with the same user and folder gives a copy at 13:00-14:00 tomorrow, and the
    // original stays today. Undo removes only the copy.
    SwingUtilities.invokeAndWait(() -> this.panel.applyRange(new Appointment[] { item }, at(1, 13).getTime(), at(1, 14).getTime(), item.getUserCode(), item.getFolderCode()));
    await(() -> count(1, "Lunch") == 1 && count(0, "Lunch") == 1);
    undo();
    await(() -> count(1, "Lunch") == 0 && count(0, "Lunch") == 1);
  }
  
  @Test
  void moveToFolderMenuMovesTheEntryAndUndoMovesItBack() throws Exception
  {
    Appointment item = saved("Budget", 11);
    // The original folder is recorded so the undo check can compare against it.
    int home = item.getFolderCode();
    GroupFolderData work = new GroupFolderData(0, item.getUserCode(), 0, "Work", 0, GroupFolderData.RecordType.CALENDAR);
    assertTrue(EventFolderActions.saveFolder(this.panel.globalPool, work, true, false));
    SwingUtilities.invokeAndWait(() -> {
      // The folders are reloaded and the screen refreshed, and the background work is awaited, so
      // the panel knows "Work" before entries are moved into it.
      this.panel.userPrefs.reloadFolders();
      this.panel.refreshScreen(RefreshType.UPDATEPREFFOLDERS, null);
    });
    awaitBackground();
    SwingUtilities.invokeAndWait(() -> {
      // Both the default folder and "Work" are selected. folder() reads only the entries the views
      // show, so an entry moved into an unselected folder would read as -1.
      this.panel.applyModuleSelections(new ArrayList(), new ArrayList(Arrays.asList(this.panel.defaultFolders[0], work)), new ArrayList(), false);
    });
    // After the move, undo must bring the entry back to the home folder.
    SwingUtilities.invokeAndWait(() -> this.panel.moveItems(new CalendarItem[] { item }, work.getFolderCode(), true));
    await(() -> folder("Budget") == work.getFolderCode());
    undo();
    await(() -> folder("Budget") == home);
    // Copying into "Work" keeps the original, so today shows two "Budget" entries.
    SwingUtilities.invokeAndWait(() -> this.panel.copyItems(new Appointment[] { item }, null, null, item.getUserCode(), work.getFolderCode()));
    await(() -> count(0, "Budget") == 2);
  }
  
  @Test
  void subjectChangeIsUndone() throws Exception
  {
    Appointment item = saved("Gym", 18);
    // addEntry renames the stored entry in place, and undo must restore "Gym".
    SwingUtilities.invokeAndWait(() -> this.panel.addEntry(item, "Swim", at(0, 0), 0));
    await(() -> count(0, "Swim") == 1);
    undo();
    await(() -> count(0, "Gym") == 1 && count(0, "Swim") == 0);
  }
  
  /** Stores a weekly series with a 15-minute alert, from start on its weekday, as the editor's save does. */
  void series(String subject, Calendar start)
  {
    EntryDataLoader loader = new EntryDataLoader(this.application);
    loader.details.recurrenceType = 1;
    loader.details.interval = 1;
    // The weekday mask has bit DAY_OF_WEEK - 1 set, the same as in CalendarJobsTest.
    loader.details.dayOfWeek = (short)(1 << (start.get(Calendar.DAY_OF_WEEK) - 1));
    loader.details.repeatStart = start.getTime();
    loader.alert.reminderSet = 1;
    loader.alert.leadTime = 15;
    // The reminder is 15 minutes before the start: a start at 08:00 gives 07:45. The end below is
    // one hour (3600000 ms) after the start.
    loader.alert.reminderDate = new Date(start.getTimeInMillis() - 15 * 60000L);
    loader.data.subject = subject;
    loader.data.userCode = this.panel.currentUser.getUserCode();
    loader.data.folderCode = this.panel.defaultFolders[0].getFolderCode();
    loader.data.startDate = start.getTime();
    loader.data.endDate = new Date(start.getTimeInMillis() + 3600000L);
    assertTrue(AppointmentQuery.save(this.panel.globalPool, loader, true));
  }
  
  /** Presses OK in the series dialog once it shows, leaving its choice "This instance only". */
  static void pressOk() throws Exception
  {
    // Finds the series dialog while it is showing. This must be called off the event thread,
    // because await sleeps while the dialog is up.
    Supplier<RepeatChoiceDialog> shown = () -> {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w instanceof RepeatChoiceDialog) {
          return (RepeatChoiceDialog)w;
        }
      }
      return null;
    };
    await(() -> shown.get() != null);
    // Clicks the root pane's default button on the event thread.
    SwingUtilities.invokeAndWait(() -> shown.get().getRootPane().getDefaultButton().doClick());
  }
  
  @Test
  void deleteThisInstanceInTheMonthViewRemovesThatOccurrenceOnly() throws Exception
  {
    // an occurrence of this month that is not today (the date selected in the views)
    int day = at(0, 0).get(Calendar.DAY_OF_MONTH) > 7 ? -7 : 7;
    // The series starts 14 days ago at 9:00, so it has occurrences at -14, -7, 0, +7 and +14 days.
    // On the 20th, day is -7, which is the 13th of the same month. On the 5th, day is +7, which is
    // the 12th.
    series("Dentist", at(-14, 9));
    SwingUtilities.invokeAndWait(() -> {
      // Switches to view 2 and selects the current date there, so the month grid is built.
      this.panel.viewState.selectView(2);
      this.panel.monthPanel.select(null, true);
    });
    AppointmentCell[] cell = new AppointmentCell[1];
    // The grid can be null or empty until it is built. The loop checks every cell for an item on
    // the target day of the year, and the last match wins.
    await(() -> {
      CalendarDataBuilder grid = this.panel.monthPanel.currentGrid();
      for (int r = 0; grid != null && r < grid.cellItems.length; r++) {
        for (int c = 0; c < grid.cellItems[r].length; c++) {
          for (Object o : grid.cellItems[r][c] == null ? new ArrayList() : grid.cellItems[r][c]) {
            if (((AppointmentCell)o).startTime.get(Calendar.DAY_OF_YEAR) == at(day, 0).get(Calendar.DAY_OF_YEAR)) {
              cell[0] = (AppointmentCell)o;
            }
          }
        }
      }
      return cell[0] != null;
    });
    // Setting selectedCell directly makes DeleteAction act on that occurrence.
    SwingUtilities.invokeAndWait(() -> this.panel.monthPanel.table.selectedCell = cell[0]);
    // Posted with invokeLater because the delete opens the modal series dialog, which pressOk
    // answers from this thread.
    SwingUtilities.invokeLater(() -> this.panel.actionPerformed(new ActionEvent(this.panel, 0, "DeleteAction")));
    pressOk();
    await(() -> count(day, "Dentist") == 0);
    // Only the chosen occurrence is gone. Today's occurrence and the one 14 days after the removed
    // one (for example +7 when day is -7) remain.
    assertEquals(1, count(0, "Dentist"));
    assertEquals(1, count(day + 14, "Dentist"));
  }
  
  @Test
  void dragOfOneOccurrenceMovesItAloneAndItsAlertWithIt() throws Exception
  {
    series("Standup", at(0, 8));
    // Takes next week's occurrence of a series that starts today at 8:00.
    Appointment item = (Appointment)items(7, "Standup").get(0);
    // Drags that occurrence to day 8 at 11:00-12:00. It is posted with invokeLater because the
    // series dialog blocks until pressOk answers it.
    SwingUtilities.invokeLater(() -> this.panel.updateTimes(item, at(7, 0), at(8, 11), at(8, 12), 0));
    pressOk();
    await(() -> count(8, "Standup") == 1 && count(7, "Standup") == 0);
    // The occurrence on day 14 is untouched.
    assertEquals(1, count(14, "Standup"));
    Appointment moved = (Appointment)items(8, "Standup").get(0);
    // The moved entry is loaded again from the store, and its reminder must follow it: 11:00 less
    // 15 minutes is 10:45 on day 8.
    EntryDataLoader stored = new EntryDataLoader(this.application);
    assertTrue(stored.loadById(moved.getId(), moved.getFolderCode(), moved.getUserCode()));
    assertEquals(new Date(at(8, 11).getTimeInMillis() - 15 * 60000L), stored.alert.reminderDate);
  }
}
