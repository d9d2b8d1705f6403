/*
 * Drives import and export in the calendar module through its Swing surface. A made-up file drop
 * on the week grid opens the import dialog, which is started and whose summary message is read
 * back. The export wizard gets its format and file name set through reflection and is then stepped
 * forward. One appointment is rendered as iCalendar through forwarding and through a drag
 * transferable. Each test gets a freshly started module and writes its files into a JUnit
 * temporary directory. Helpers poll the window list and sleep because results arrive later, as
 * dialogs and frames.
 */
package melrerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.MainApplication;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Import calendar files (dialog, file drop), the export wizard, sharing one entry as iCalendar. */
class ImportExportJobsTest extends JobsTestBase
{
  /**
   * JUnit gives each test its own temporary directory, so files such as mine.ics or out.ics from
   * one test never reach another.
   */
  @TempDir
  File dir;
  
  @BeforeEach
  void start() throws Exception
  {
    this.panel = startModule();
  }
  
  MelreRioPanel startModule() throws Exception
  {
    // The one-element array lets the lambda, which runs on the event thread, hand the panel back,
    // since lambdas capture only effectively final locals.
    MelreRioPanel[] made = new MelreRioPanel[1];
    // invokeAndWait blocks until sign-in and panel construction have run on the event thread, and
    // awaitBackground then lets the panel's background loading settle before the panel is
    // returned.
    SwingUtilities.invokeAndWait(() -> {
      this.application = signIn();
      made[0] = new MelreRioPanel(this.application, this.application.mainFrame, false);
    });
    awaitBackground();
    return made[0];
  }
  
  File write(String name, String text) throws Exception
  {
    File file = new File(this.dir, name);
    // Writes the text as UTF-8 bytes and replaces any earlier file of that name.
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }
  
  File ics() throws Exception
  {
    // Both events carry today's date in the default time zone, so they fall inside the range that
    // subjectsToday and today read.
    String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
    // Two VEVENTs: one from 10:00 to 11:00 with summary, location and description, and one from
    // 14:00 to 15:00 with only a summary. Tests expect both to be imported, Dentist first.
    return write("mine.ics", "BEGIN:VCALENDAR\nVERSION:2.0\nBEGIN:VEVENT\nDTSTART:" + day + "T100000\nDTEND:" + day + "T110000\nSUMMARY:Dentist\nLOCATION:Main street\nDESCRIPTION:Bring the x-rays\nEND:VEVENT\n"
      + "BEGIN:VEVENT\nDTSTART:" + day + "T140000\nDTEND:" + day + "T150000\nSUMMARY:Review\nEND:VEVENT\nEND:VCALENDAR\n");
  }
  
  static void waitFor(BooleanSupplier done) throws Exception
  {
    // Polls at most 200 times at 50 ms, about 10 seconds, and stops early once the condition
    // holds.
    for (int i = 0; (i < 200) && (!done.getAsBoolean()); i++) {
      Thread.sleep(50);
    }
    // The empty invokeAndWait flushes events already queued on the event thread, so Swing updates
    // caused by the finished work have run before the final check.
    SwingUtilities.invokeAndWait(() -> {});
    // The condition is checked again after the flush, and one still false fails the test with
    // "timed out".
    assertTrue(done.getAsBoolean(), "timed out");
  }
  
  /** The texts of the message boxes now showing, which are then closed. */
  static String closeMessages() throws Exception
  {
    StringBuilder text = new StringBuilder();
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) {
        // Only option-pane boxes count: a showing JDialog whose first content component is a
        // JOptionPane.
        if ((w.isShowing()) && (w instanceof JDialog) && (((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)) {
          // Messages are joined one per line, so callers can run contains over all open boxes at
          // once.
          text.append(((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).getMessage()).append('\n');
          w.dispose();
        }
      }
    });
    return text.toString();
  }
  
  static Component find(Container c, Class type)
  {
    for (Component child : c.getComponents()) {
      // Depth-first: the search goes into a non-matching container before trying the next sibling,
      // so the first match in component order wins. It returns null when nothing matches.
      Component found = type.isInstance(child) ? child : child instanceof Container ? find((Container)child, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
  
  static Appointment today(MelreRioPanel p)
  {
    // Takes the first item between 0:00 and 23:00 today. With the ics() data that is the 10:00
    // Dentist entry, as the forward test's checks on its summary and notes show.
    return (Appointment)p.getItemsInRange(CalendarJobsTest.todayAt(0), CalendarJobsTest.todayAt(23)).get(0);
  }
  
  List subjectsToday(MelreRioPanel p)
  {
    Calendar from = CalendarJobsTest.todayAt(0);
    // The clone lets adding a day move only the end, so the range runs from midnight today to
    // midnight tomorrow.
    Calendar to = (Calendar)from.clone();
    to.add(Calendar.DATE, 1);
    return CalendarJobsTest.subjects(p.getItemsInRange(from, to));
  }
  
  /** Drops the files on the day/week grid, as a file manager does, and runs the import dialog it opens; returns the summary shown. */
  String dropAndImport(MelreRioPanel p, File... files) throws Exception
  {
    CalendarImportDialog[] dialog = { drop(p, files) };
    // startImport runs on the event thread, and the finished import is then signalled by an
    // option-pane message, which the next line waits for.
    SwingUtilities.invokeAndWait(() -> dialog[0].startImport());
    waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane));
    String summary = closeMessages();
    // The dialog is disposed only after its progress bar has been hidden.
    waitFor(() -> !find(dialog[0], javax.swing.JProgressBar.class).isVisible());
    SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
    return summary;
  }
  
  /** Drops the files on the day/week grid, as a file manager does; returns the import dialog it opens. */
  CalendarImportDialog drop(MelreRioPanel p, File... files) throws Exception
  {
    // The drop goes straight to the grid table's drop method, with no real drag gesture.
    MelreRioTable grid = (MelreRioTable)find(p.weekPanel, MelreRioTable.class);
    // The transferable offers only the Java file-list flavor and hands back the given files.
    // StringSelection serves merely as a base class.
    Transferable data = new StringSelection("") {
      public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
      public Object getTransferData(DataFlavor flavor) { return Arrays.asList(files); }
    };
    // A DropTargetDropEvent needs a DropTargetContext, taken here from a throwaway DropTarget on
    // the grid. The overrides supply the file data and make acceptDrop and dropComplete do
    // nothing.
    SwingUtilities.invokeAndWait(() -> grid.drop(new DropTargetDropEvent(new DropTarget(grid, null).getDropTargetContext(), new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
      public Transferable getTransferable() { return data; }
      public void acceptDrop(int action) {}
      public void dropComplete(boolean success) {}
    }));
    CalendarImportDialog[] dialog = new CalendarImportDialog[1];
    // The assignment inside the condition keeps the first showing CalendarImportDialog found while
    // polling, which is then returned.
    waitFor(() -> (dialog[0] = (CalendarImportDialog)Arrays.stream(Window.getWindows()).filter(w -> w instanceof CalendarImportDialog && w.isShowing()).findFirst().orElse(null)) != null);
    return dialog[0];
  }
  
  @Test
  void droppedIcsFileImportsIntoTheViewsAndAgainSkipsWhatExists() throws Exception
  {
    File file = ics();
    assertTrue(dropAndImport(this.panel, file).contains("2 Entries Imported"));
    assertEquals(Arrays.asList("Dentist", "Review"), subjectsToday(this.panel));
    // A second import of the same file must report the two existing entries as skipped and none as
    // imported, and the day keeps exactly two entries.
    String again = dropAndImport(this.panel, file);
    assertTrue(again.contains("2 Entries Skipped") && again.contains("0 Entries Imported"), again);
    assertEquals(2, subjectsToday(this.panel).size());
  }
  
  @Test
  void wizardExportsIcsThatImportsBackToTheSameAppointments() throws Exception
  {
    dropAndImport(this.panel, ics());
    File out = new File(this.dir, "out");
    // Format index 0 with the base name "out". The file read back later is out.ics, so the export
    // adds the extension.
    runWizard(0, out);
    assertTrue(closeMessages().contains("Export completed"));
    // Deleting the server store and starting a second module makes the re-import in fresh report
    // both entries as newly imported.
    freshStore();
    MelreRioPanel fresh = startModule();
    assertTrue(dropAndImport(fresh, new File(this.dir, "out.ics")).contains("2 Entries Imported"));
    assertEquals(subjectsToday(this.panel), subjectsToday(fresh));
    // Besides the subjects, the first entry's end time must survive the export and re-import.
    assertEquals(today(this.panel).getEnd(), today(fresh).getEnd());
  }
  
  void runWizard(int format, File file) throws Exception
  {
    ExportWizard wizard = new ExportWizard(this.application.mainFrame, false, this.application.getGlobalPool(), this.application);
    // The format combo and file name field are reached by reflection with setAccessible and set as
    // a user would set them.
    java.lang.reflect.Field combo = ExportWizard.class.getDeclaredField("formatCombo");
    java.lang.reflect.Field name = ExportWizard.class.getDeclaredField("filenameField");
    combo.setAccessible(true);
    name.setAccessible(true);
    ((JComboBox)combo.get(wizard)).setSelectedIndex(format);
    ((JTextField)name.get(wizard)).setText(file.getPath());
    // nextStep(0) runs to completion, while nextStep(1) is queued with invokeLater, so a message
    // box it opens cannot hold up the test thread. The fixed 800 ms sleep gives it time to appear.
    SwingUtilities.invokeAndWait(() -> wizard.nextStep(0));
    SwingUtilities.invokeLater(() -> wizard.nextStep(1));
    Thread.sleep(800);
  }
  
  @Test
  void csvExportNeedsTheGoldEditionThenWritesTheAppointments() throws Exception
  {
    dropAndImport(this.panel, ics());
    runWizard(1, new File(this.dir, "list"));
    // Without a subscription, the CSV run shows a message naming the Gold Edition and writes no
    // list.csv.
    assertTrue(closeMessages().contains("Gold Edition"));
    assertFalse(new File(this.dir, "list.csv").exists());
    ((common.UserPreferences)this.application.getUserPreferenceData()).subscriptions.add("GOLD1");
    runWizard(1, new File(this.dir, "list"));
    // The completion message is closed so that it cannot linger for later window lookups.
    closeMessages();
    String csv = new String(Files.readAllBytes(new File(this.dir, "list.csv").toPath()), "UTF-8");
    assertTrue(csv.contains("Subject") && csv.contains("Dentist") && csv.contains("Review"), csv);
  }
  
  @Test
  void forwardAndDragOutGiveTheEntryAsICalendar() throws Exception
  {
    dropAndImport(this.panel, ics());
    Appointment item = today(this.panel);
    // forwardAsIcs writes the entry's iCalendar file, read back here from the path getIcsFile
    // gives for the system temp directory, and shows a message window.
    SwingUtilities.invokeAndWait(() -> this.panel.forwardAsIcs(item));
    String sent = new String(Files.readAllBytes(MelreRioPanel.getIcsFile(item, new File(System.getProperty("java.io.tmpdir"))).toPath()), "UTF-8");
    assertTrue(sent.contains("SUMMARY:Dentist") && sent.contains("LOCATION:Main street") && sent.contains("DESCRIPTION:Bring the x-rays"), sent);
    String[] mail = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) {
        // The message window is found by its title, which is built from the subject, and its text
        // area holds the body.
        if ((w.isShowing()) && (w instanceof javax.swing.JFrame) && ((javax.swing.JFrame)w).getTitle().equals("Message sent: Dentist")) {
          mail[0] = ((javax.swing.JTextArea)find(w, javax.swing.JTextArea.class)).getText();
        }
      }
    });
    // The body must end with the notes after a blank line.
    assertTrue(mail[0].endsWith("\n\nBring the x-rays"), mail[0]);
    // For dragging out, the transferable gives the entry as a text/calendar stream and as a file
    // list whose first file ends in .ics.
    TransferableSelection drag = new TransferableSelection(this.application, new AppointmentCell(item), this.panel, null);
    String calendar = new String(((java.io.InputStream)drag.getTransferData(new DataFlavor("text/calendar"))).readAllBytes(), "UTF-8");
    assertTrue(calendar.contains("BEGIN:VEVENT") && calendar.contains("SUMMARY:Dentist"), calendar);
    assertTrue(((File)((List)drag.getTransferData(DataFlavor.javaFileListFlavor)).get(0)).getName().endsWith(".ics"));
  }
  
  @Test
  void fileThatIsNoCalendarImportsNothing() throws Exception
  {
    // A plain text file is read without any error box and yields no entries.
    String summary = dropAndImport(this.panel, write("notes.txt", "hello\nno calendar here\n"));
    assertTrue(summary.contains("0 Entries Imported"), summary);
    assertTrue(subjectsToday(this.panel).isEmpty());
  }
  /** Closing the CSV import's question with the window's close button imports nothing, as No does. */
  @Test
  void closedCsvQuestionImportsNothing() throws Exception
  {
    // Importing a CSV file first asks a question, which this test closes with the window close
    // event instead of a button.
    CalendarImportDialog dialog = drop(this.panel, write("mine.csv", "Subject,Start Date,End Date\r\nDentist,2026-12-09 10:00:00,2026-12-09 11:00:00\r\n"));
    // Queued with invokeLater, so the test thread stays free to find and close the question while
    // startImport waits on it.
    SwingUtilities.invokeLater(() -> dialog.startImport());
    JDialog[] question = new JDialog[1];
    waitFor(() -> (question[0] = (JDialog)Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane).findFirst().orElse(null)) != null);
    // Dispatching WINDOW_CLOSING to the dialog acts like the title bar's close button.
    SwingUtilities.invokeAndWait(() -> question[0].dispatchEvent(new java.awt.event.WindowEvent(question[0], java.awt.event.WindowEvent.WINDOW_CLOSING)));
    // The pause gives any import time to show a summary, and no shown text may contain "Imported".
    Thread.sleep(1000);
    String shown = closeMessages();
    SwingUtilities.invokeAndWait(() -> dialog.dispose());
    assertFalse(shown.contains("Imported"), shown);
  }
}
