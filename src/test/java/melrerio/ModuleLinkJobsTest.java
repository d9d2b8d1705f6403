/*
 * Drives the calendar module's links to other modules (tasks, mail, notes, contacts) through its
 * real Swing UI. Each test works on the application and panel that start builds, and stop disposes
 * every window afterwards. Actions run on the event thread, and the test thread then polls for
 * their effects. weekSubjects waits for the week view to reload, saveAndClose waits for the save
 * callback to fill a one-element array, and shown waits for a titled window. Actions that open
 * modal dialogs are posted with invokeLater, so the test thread is not blocked and can reach the
 * dialog through shown.
 */
package melrerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.MainApplication;
import com.uvc.data.MessageRecipientData;
import com.uvc.mail.MailMessage;
import com.uvc.module.ModuleActionComponentInterface.LoadingPhase;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;

import common.attachments.AttachmentFile;
import common.data.LinkData;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs that cross to the client's other modules: tasks on the calendar, new task, mark complete, linked items, appointments from mail, tasks and notes. */
class ModuleLinkJobsTest extends JobsTestBase
{
  /**
   * All setup runs on the event thread because the panel and the frame are Swing components. The
   * Calendar View preference is stored before the panel is created, and the menus and toolbar are
   * set up before the panel is added and shown.
   */
  @BeforeEach
  void start() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      this.application = signIn();
      this.application.getUserPreferenceData().getUserProperties(StoreType.LOCALSTORE).setInt("Calendar", "View", 1);
      this.panel = new MelreRioPanel(this.application, this.application.mainFrame, false);
      this.panel.getActionComponent().setupMainMenuItems(LoadingPhase.PHASE1);
      this.panel.getActionComponent().setupToolbarItems(LoadingPhase.PHASE1);
      this.application.mainFrame.getContentPane().add(this.panel);
      this.application.mainFrame.setSize(1000, 700);
      this.application.mainFrame.setVisible(true);
      this.panel.refreshAll();
    });
    // Runs after invokeAndWait has returned, so each test starts only once the loading started by
    // refreshAll has settled.
    awaitBackground();
  }

  @AfterEach
  void stop() throws Exception
  {
    // Disposes every window, not just the main frame, so editors and dialogs a test left open are
    // no longer showing when shown() searches by title in the next test.
    SwingUtilities.invokeAndWait(() -> {
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        w.dispose();
      }
    });
  }

  /**
   * The date comes from the panel's date range, so index 0 is the first day the week view shows.
   */
  Date day(int index)
  {
    return this.panel.getDateRange()[index].getTime();
  }

  /** The subjects the week view laid out on each of its days, once it was reloaded after before and day shows expected (or 10 s passed). */
  List[] weekSubjects(Object before, int day, String expected) throws Exception
  {
    // An empty array means not ready. The loop continues while it is empty or, when expected is
    // given, while that day's list lacks it, for at most 200 rounds of 50 ms.
    List[] days = new List[0];
    for (int i = 0; (i < 200) && ((days.length == 0) || ((expected != null) && !days[day].contains(expected))); i++)
    {
      Thread.sleep(50);
      // The empty invokeAndWait lets events already queued run before the day data are read.
      SwingUtilities.invokeAndWait(() -> {});
      AppointmentRetriever data = this.panel.weekPanel.getDayData();
      days = new List[data.dates.size()];
      // Each day's list holds the subjects of cellsByDay followed by those of rowsByDay. The null
      // check covers a view that has not been laid out yet.
      for (int d = 0; (data.cellsByDay != null) && (d < days.length); d++)
      {
        days[d] = new ArrayList();
        for (Iterator it = data.cellsByDay[d].iterator(); it.hasNext();) {
          days[d].add(((AppointmentCell)it.next()).item.getSubject());
        }
        for (Iterator it = data.rowsByDay[d].iterator(); it.hasNext();) {
          days[d].add(((AppointmentCell)it.next()).item.getSubject());
        }
      }
      // Data identical to before are the ones from before the change, so they are discarded like a
      // missing layout. With before null any layout is accepted, so weekSubjects(null, 0, null)
      // returns at the first layout.
      if ((data.cellsByDay == null) || (data == before)) {
        days = new List[0];
      }
    }
    return days;
  }

  /** Clicks item index of the folder popup's Task View Options; the week view's data before the click. */
  Object taskOption(int index) throws Exception
  {
    // Captured before the click so that weekSubjects can wait for day data other than this object.
    Object before = this.panel.weekPanel.getDayData();
    SwingUtilities.invokeAndWait(() -> ((JMenuItem)this.panel.actionComponents.taskViewMenu.getMenuComponent(index)).doClick());
    return before;
  }

  @Test
  void taskViewOptionsDecideTheDaysATaskShowsOn() throws Exception
  {
    saveTask("Report", day(0), day(2), 0);
    saveTask("Done already", day(1), day(1), 2);
    // Resetting viewOptions gives the menu clicks a known starting state.
    this.panel.userPrefs.viewOptions = 0;
    // Only waits for the first layout, so that later calls can compare against reloaded data.
    weekSubjects(null, 0, null);
    // After item 1, Report (days 0 to 2) must show on day 2 but not on day 0, and the task saved
    // with 2 as its last argument must be absent.
    List[] days = weekSubjects(taskOption(1), 2, "Report");
    assertTrue(days[2].contains("Report"));
    assertFalse(days[0].contains("Report"));
    assertFalse(days[1].contains("Done already"));
    // Item 3 is clicked without waiting. The wait after item 7 looks for Report on day 0, where it
    // then appears along with every other day of its span.
    taskOption(3);
    days = weekSubjects(taskOption(7), 0, "Report");
    assertTrue(days[0].contains("Report") && days[1].contains("Report") && days[2].contains("Report"));
    assertTrue(days[1].contains("Done already"));
    assertEquals(3, this.panel.userPrefs.viewType);
    assertEquals(4, this.panel.userPrefs.viewOptions);
  }

  /** The entry editor the module opened last, waited for. */
  EntryDialog openEditor() throws Exception
  {
    // Flushes the event queue so an editor created by earlier events is registered, then takes the
    // first key of the detail window registry.
    SwingUtilities.invokeAndWait(() -> {});
    return (EntryDialog)this.panel.getDetailWindowRegistry().keySet().iterator().next();
  }

  /** Saves editor as Save & Close does and gives the appointment saved (null after 10 s). */
  Appointment saveAndClose(EntryDialog editor, Appointment[] saved) throws Exception
  {
    // doOk(true) saves on the event thread, but the save callback may fill saved[0] later, so it
    // is polled for up to 10 s (200 × 50 ms).
    SwingUtilities.invokeAndWait(() -> editor.doOk(true));
    for (int i = 0; (i < 200) && (saved[0] == null); i++) {
      Thread.sleep(50);
    }
    return saved[0];
  }

  /** The editor of a new appointment linked to the contacts (a link string); saving puts the appointment into saved[0]. */
  EntryDialog newEditor(String contacts, Appointment[] saved)
  {
    // Callers run this inside invokeAndWait because it builds the editor. The contacts string is
    // turned into contacts by getContacts, and the SaveRunnable copies getSavedData into saved[0],
    // which saveAndClose polls.
    return this.panel.createEvent(null, false, false, false, this.panel.currentUser.getUserCode(), null, null, common.ContactLinkUtils.getContacts(contacts), new com.uvc.module.SaveRunnable()
    {
      public void run()
      {
        saved[0] = (Appointment)getSavedData();
      }
    }, false);
  }

  /** Opens the stored appointment as a double-click does; its editor once its data are loaded. */
  EntryDialog reopen(Appointment item) throws Exception
  {
    // Opens the item with the panel's selected date as both dates, on the event thread.
    SwingUtilities.invokeAndWait(() -> this.panel.createEvent(item, item.isAllDay(), false, false, this.panel.currentUser.getUserCode(), this.panel.getSelectedDate(), this.panel.getSelectedDate(), null, null, false));
    EntryDialog editor = openEditor();
    // The editor's appointment id stays 0 until its data are loaded, so it is polled for up to 5 s
    // (100 × 50 ms).
    for (int i = 0; (i < 100) && (editor.appointment.id == 0); i++) {
      Thread.sleep(50);
    }
    awaitBackground();
    return editor;
  }

  /** The module and item the stored appointment links to. */
  int[] storedLink(Appointment item)
  {
    // Queries the item's link rows. Column 3 gives the linked module and column 0 the linked
    // item's id.
    com.uvc.database.ResultSetInterface rs = new shared.query.ItemLinkQuery(0, 1, 1, item.getId(), item.getUserCode(), this.application).openResultSet();
    // Fails here if the appointment stored no link at all.
    assertTrue(rs.moveNext());
    int[] link = { rs.getShort(3), (int)rs.getLong(0) };
    rs.close();
    return link;
  }

  @Test
  void appointmentsFromMailTaskAndNoteOpenPrefilledAndStoreTheLink() throws Exception
  {
    // The handlers are indexed in the same order as items: mail, task, note.
    Object[] handlers = this.panel.getLinkHandlers();
    MessageRecipientData ben = new MessageRecipientData(0, "Ben", "ben.keller@example.com", 0, 0);
    MailMessage mail = new MailMessage(0, 77, 1, 2, new MessageRecipientData[] { ben }, new MessageRecipientData[] { ben }, "Budget", new String[] { "", "", "Bring Q3" }, null, new AttachmentFile[0], "", false, false, true);
    int taskId = saveTask("Write report", day(0), day(1), 0);
    // The task is read back from module handler 2 so that the link handler gets the stored object.
    // Element 0 is taken because it is the only task saved.
    Appointment task = (Appointment)this.application.getModuleItemHandlers(2)[0].getModuleDataVector(null, null, null).get(0);
    LinkData note = new LinkData();
    note.noteId = 55;
    note.subject = "Idea";
    note.text = "Try it";
    note.contactIds = "";
    note.category = "";
    Object[][] items = { { mail }, { task }, { note } };
    String[] subjects = { "Budget", "Write report", "Idea" };
    // Expected {module, id} pairs: the mail gives 100 and 77 (its second constructor argument),
    // the task gives 2 and its saved id, and the note gives 3 and noteId 55.
    int[][] links = { { 100, 77 }, { 2, taskId }, { 3, 55 } };
    for (int k = 0; k < 3; k++)
    {
      Appointment[] saved = new Appointment[1];
      ModuleActionComponentLinkInterface handler = (ModuleActionComponentLinkInterface)handlers[k];
      Object[] selected = items[k];
      // Each round passes its own saved array, so one round's result cannot satisfy the next
      // round's wait.
      SwingUtilities.invokeAndWait(() -> handler.moduleUILinkActionPerformed(new ActionEvent(this, 0, "NewContactLinkAppointmentAction"), this.panel.currentUser.getUserCode(), selected, new com.uvc.module.SaveRunnable()
      {
        public void run()
        {
          saved[0] = (Appointment)getSavedData();
        }
      }));
      // The editor must open with the source item's subject before it is saved.
      EntryDialog editor = openEditor();
      assertEquals(subjects[k], editor.appointment.subject);
      Appointment stored = saveAndClose(editor, saved);
      assertEquals(subjects[k], stored.getSubject());
      assertEquals(links[k][0], storedLink(stored)[0]);
      assertEquals(links[k][1], storedLink(stored)[1]);
    }
  }

  @Test
  void reopenedAppointmentKeepsItsContactsAndOpensTheTaskItCameFrom() throws Exception
  {
    int taskId = saveTask("Call supplier", day(0), day(0), 0);
    Appointment[] saved = new Appointment[1];
    // The linked item is an EntryRecord pointing at module 2 and taskId. It is set on the editor
    // before saving so that the link is stored with the appointment.
    SwingUtilities.invokeAndWait(() -> newEditor("2:2:Ben Carter", saved).setLinkedItem(new common.EntryRecord(0, 0, 2, taskId, 1, 0, "", this.panel.currentUser.getUserCode(), taskId)));
    Appointment stored = saveAndClose(openEditor(), saved);
    EntryDialog editor = reopen(stored);
    assertEquals("2:2:Ben Carter", editor.appointment.contactLinks);
    // The linked messages panel must show because the stored appointment has a link.
    assertTrue(editor.linkedMessagesPanel.isVisible());
    SwingUtilities.invokeAndWait(() -> editor.actionPerformed(new ActionEvent(this, 0, "LinksAction")));
    assertTrue(shown("Task: Call supplier") != null);
    // invokeLater, because ContactAction opens a modal dialog that would block invokeAndWait.
    SwingUtilities.invokeLater(() -> editor.actionPerformed(new ActionEvent(this, 0, "ContactAction")));
    javax.swing.JDialog contacts = (javax.swing.JDialog)shown("Contacts");
    javax.swing.JList list = (javax.swing.JList)find(contacts, javax.swing.JList.class);
    // The dialog preselects the contacts already on the appointment.
    assertEquals("[Ben Carter]", list.getSelectedValuesList().toString());
    SwingUtilities.invokeAndWait(() -> {
      // Adds index 2 to the existing selection, so Ben Carter stays selected and the stored links
      // grow to two entries separated by ';'.
      list.addSelectionInterval(2, 2);
      ok(contacts).doClick();
    });
    SwingUtilities.invokeAndWait(() -> editor.doOk(true));
    // Waits up to 10 s for the registry to empty, meaning the editor has closed after saving,
    // before the appointment is reopened.
    for (int i = 0; (i < 200) && !this.panel.getDetailWindowRegistry().isEmpty(); i++) {
      Thread.sleep(50);
    }
    assertEquals("2:2:Ben Carter;3:3:Clara Diaz", reopen(stored).appointment.contactLinks);
  }

  @Test
  void markCompletePlusNextAppointmentStoresTheStatusAndOpensTheNextWithTheNotes() throws Exception
  {
    Appointment[] saved = new Appointment[1];
    // The notes "Agenda: pricing" are what the next appointment must carry over.
    SwingUtilities.invokeAndWait(() -> newEditor("", saved).setContent("Visit client", "", "Agenda: pricing", null));
    EntryDialog editor = openEditor();
    // MarkCompleteAction3 saves through the editor's SaveRunnable, so saved[0] is polled the same
    // way saveAndClose does.
    SwingUtilities.invokeAndWait(() -> editor.actionPerformed(new ActionEvent(this, 0, "MarkCompleteAction3")));
    for (int i = 0; (i < 200) && (saved[0] == null); i++) {
      Thread.sleep(50);
    }
    assertEquals(5, saved[0].getStatus());
    // Lets the event that opens the next appointment's editor run before the registry is read.
    SwingUtilities.invokeAndWait(() -> {});
    EntryDialog next = openEditor();
    // The editor found must be a new one, not the completed one.
    assertTrue(next != editor);
    assertTrue(next.appointment.notes.contains("Agenda: pricing"));
    assertFalse(next.allDayCheckBox.isSelected());
  }
  
  @Test
  void appliedActionTemplateShowsItsFollowUpOnItsDate() throws Exception
  {
    ((common.UserPreferences)this.application.getUserPreferenceData()).subscriptions.add("CRM01");
    Appointment[] saved = new Appointment[1];
    SwingUtilities.invokeAndWait(() -> newEditor("2:2:Ben Carter", saved).setContent("Pitch", "", "", null));
    EntryDialog editor = reopen(saveAndClose(openEditor(), saved));
    // invokeLater, because the template dialog is modal.
    SwingUtilities.invokeLater(() -> editor.actionPerformed(new ActionEvent(this, 0, "ActionTemplateAction")));
    javax.swing.JDialog template = (javax.swing.JDialog)shown("Action Template");
    // Captured before OK so that weekSubjects waits for the reload the template causes.
    Object before = this.panel.weekPanel.getDayData();
    SwingUtilities.invokeAndWait(() -> {
      ((javax.swing.JTextArea)find(template, javax.swing.JTextArea.class)).setText("0 Call back");
      ok(template).doClick();
    });
    // The follow-up's subject combines the template text with the appointment's contact, and it
    // must show on the selected day's index.
    assertTrue(weekSubjects(before, today(), "Call back: Ben Carter")[today()].contains("Call back: Ben Carter"));
  }

  @Test
  void newTaskGoesToTheTaskModuleOnTheSelectedDayAndShowsInTheWeek() throws Exception
  {
    weekSubjects(null, 0, null);
    Object before = this.panel.weekPanel.getDayData();
    // invokeLater, because New task opens a modal dialog.
    SwingUtilities.invokeLater(() -> this.panel.actionPerformed(new ActionEvent(this, 0, "NewTaskAction")));
    javax.swing.JDialog dialog = (javax.swing.JDialog)shown("New task");
    SwingUtilities.invokeAndWait(() -> {
      ((javax.swing.JTextField)find(dialog, javax.swing.JTextField.class)).setText("Order paper");
      ((javax.swing.JOptionPane)find(dialog, javax.swing.JOptionPane.class)).setValue(Integer.valueOf(javax.swing.JOptionPane.OK_OPTION));
    });
    assertTrue(weekSubjects(before, today(), "Order paper")[today()].contains("Order paper"));
  }
  
  /** A task added in the Tasks module's own window shows on the calendar at once. */
  @Test
  void taskAddedInTheTasksWindowShowsInTheWeekAtOnce() throws Exception
  {
    weekSubjects(null, 0, null);
    Object before = this.panel.weekPanel.getDayData();
    javax.swing.JFrame[] tasks = new javax.swing.JFrame[1];
    // openWindow returns the Tasks module's frame. Its first menu's first item opens the New task
    // dialog, so it is clicked with invokeLater.
    SwingUtilities.invokeAndWait(() -> tasks[0] = ((com.uvc.host.TaskModule)this.application.getModuleItemHandlers(2)[0]).openWindow());
    SwingUtilities.invokeLater(() -> tasks[0].getJMenuBar().getMenu(0).getItem(0).doClick());
    javax.swing.JDialog dialog = (javax.swing.JDialog)shown("New task");
    SwingUtilities.invokeAndWait(() -> {
      ((javax.swing.JTextField)find(dialog, javax.swing.JTextField.class)).setText("Order ink");
      ((javax.swing.JOptionPane)find(dialog, javax.swing.JOptionPane.class)).setValue(Integer.valueOf(javax.swing.JOptionPane.OK_OPTION));
    });
    assertTrue(weekSubjects(before, today(), "Order ink")[today()].contains("Order ink"));
  }
  
  /** The week view's index of the selected day. */
  int today()
  {
    // Compares only the day of the year, stepping through the date range from index 0. For
    // example, with a range starting Monday and Wednesday selected, it returns 2.
    int today = 0;
    while (this.panel.getDateRange()[today].get(Calendar.DAY_OF_YEAR) != this.panel.getSelectedDate().get(Calendar.DAY_OF_YEAR)) {
      today++;
    }
    return today;
  }
  
  /** The window or dialog titled title once it shows (null after 5 s). */
  static java.awt.Window shown(String title) throws Exception
  {
    // Checks every 50 ms up to 100 times. Only showing windows count, and each is matched by its
    // Frame or Dialog title.
    for (int i = 0; i < 100; i++)
    {
      Thread.sleep(50);
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        if (w.isShowing() && title.equals(w instanceof java.awt.Frame ? ((java.awt.Frame)w).getTitle() : ((java.awt.Dialog)w).getTitle())) {
          return w;
        }
      }
    }
    return null;
  }

  /** The OK button of the dialog. */
  static javax.swing.JButton ok(javax.swing.JDialog dialog)
  {
    // The OK button is taken as the first component of the container in the SOUTH region, which
    // requires a BorderLayout content pane.
    java.awt.Container buttons = (java.awt.Container)((java.awt.BorderLayout)dialog.getContentPane().getLayout()).getLayoutComponent(java.awt.BorderLayout.SOUTH);
    return (javax.swing.JButton)buttons.getComponent(0);
  }

  /**
   * Depth-first in component order. It descends into containers that do not match themselves,
   * returns the first match, and returns null if nothing matches.
   */
  static Object find(java.awt.Container c, Class type)
  {
    for (java.awt.Component k : c.getComponents())
    {
      Object f = type.isInstance(k) ? k : (k instanceof java.awt.Container ? find((java.awt.Container)k, type) : null);
      if (f != null) {
        return f;
      }
    }
    return null;
  }
}
