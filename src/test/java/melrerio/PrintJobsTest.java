/*
 * Tests printing by calling the calendar panel's print panels in the same steps the host's print
 * dialog uses, painting each resulting page into an image, and counting pixels of one colour
 * class. pages runs those steps on the event thread and hands their result or exception back to
 * the test thread. print sums the counts over all pages. Each test compares a count taken before
 * saving an appointment, or before deleting an occurrence, with one taken after, using print
 * panels 1, 3 and 4.
 */
package melrerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.module.PluggablePanelInterface;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.Calendar;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import printing.BasePanel;

/** Printing the calendar, an appointment's details and the search list, as the host's print dialog does it (pages painted into an image). */
class PrintJobsTest extends JobsTestBase
{
  /** Pixels of the pages matching the test: 0 white, 1 dark (text, lines), 2 strong blue (appointments). */
  static int count(Printable printable, PageFormat format, int page, int kind) throws Exception
  {
    // The image has the page's size and is filled white first, so unpainted pixels match neither
    // kind.
    BufferedImage image = new BufferedImage((int)format.getWidth(), (int)format.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(java.awt.Color.white);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    g.setColor(java.awt.Color.black);
    // Fails if the printable reports that no page exists at this index.
    assertEquals(Printable.PAGE_EXISTS, printable.print(g, format, page));
    g.dispose();
    int n = 0;
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = 0; y < image.getHeight(); y++)
      {
        java.awt.Color c = new java.awt.Color(image.getRGB(x, y));
        // Kind 1 counts pixels whose red, green and blue sum to less than 200, for example (60,
        // 60, 60) sums to 180 and counts. Any other kind counts pixels with blue above 150 and red
        // below 100, for example (30, 90, 200).
        if (kind == 1 ? c.getRed() + c.getGreen() + c.getBlue() < 200 : c.getBlue() > 150 && c.getRed() < 100) {
          n++;
        }
      }
    }
    return n;
  }
  
  /** The host dialog's steps: show the panel, check, prepare the document, store; the pixels of kind on its pages. */
  static int print(PluggablePanelInterface panel, int kind) throws Exception
  {
    // Passes a plain Object as the target and adds up the counts of every page.
    return java.util.Arrays.stream(pages(panel, kind, new Object())).sum();
  }
  
  /** The same for target (the printer, or the host's preview window); the pixels of kind on each page. */
  static int[] pages(PluggablePanelInterface panel, int kind, Object target) throws Exception
  {
    // One-element arrays carry the result and the error out of the lambda. Checked exceptions are
    // caught inside because a Runnable cannot throw them, while assertion errors reach the caller
    // through invokeAndWait's InvocationTargetException.
    int[][] result = new int[1][];
    Exception[] error = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        panel.initialize(new JDialog(), null);
        PageFormat format = ((BasePanel)panel).getPageSetup();
        assertTrue(panel.doOk(false));
        Object document = ((BasePanel)panel).prepareDocument(target, format, 0);
        assertTrue(panel.doOk(true));
        // A document that is not Pageable is counted as page 0 with the panel's page setup. A
        // Pageable document is counted page by page, each with its own format.
        if (!(document instanceof Pageable)) {
          result[0] = new int[] { count((Printable)document, format, 0, kind) };
        } else {
          result[0] = new int[((Pageable)document).getNumberOfPages()];
          for (int i = 0; i < result[0].length; i++) {
            result[0][i] = count(((Pageable)document).getPrintable(i), ((Pageable)document).getPageFormat(i), i, kind);
          }
        }
      }
      catch (Exception e)
      {
        error[0] = e;
      }
    });
    if (error[0] != null) {
      throw error[0];
    }
    return result[0];
  }
  
  EntryDataLoader dentist(Calendar start)
  {
    return save("Dentist Dr. Miller", start, 60);
  }
  
  @Test
  void weekCalendarPagesPaintTheAppointment() throws Exception
  {
    // The week pages show no blue before an appointment exists.
    assertEquals(0, print(this.panel.getPrintPanels()[1], 2));
    dentist(CalendarJobsTest.todayAt(9));
    // The caches are refreshed so that the print reads the newly saved appointment.
    this.panel.refreshCaches();
    assertTrue(print(this.panel.getPrintPanels()[1], 2) > 1000);
  }
  
  @Test
  void weekPreviewShowsTheCalendarOnThePageOfItsHeader() throws Exception
  {
    dentist(CalendarJobsTest.todayAt(9));
    this.panel.refreshCaches();
    // An empty subclass of PreviewTarget stands as the preview target, and only the first page's
    // count is checked.
    assertTrue(pages(this.panel.getPrintPanels()[1], 2, new output.render.preview.PreviewTarget() {})[0] > 1000);
  }
  
  @Test
  void detailPanelOfTheCalendarPrintsTheDaysAppointment() throws Exception
  {
    // The baseline counts the dark pixels of an empty day, so the test then needs more than 200
    // extra.
    int empty = print(this.panel.getPrintPanels()[3], 1);
    dentist(CalendarJobsTest.todayAt(10));
    this.panel.refreshCaches();
    assertTrue(print(this.panel.getPrintPanels()[3], 1) > empty + 200);
  }
  
  @Test
  void detailPanelLeavesOutTheDeletedOccurrenceOfASeries() throws Exception
  {
    // a daily series, its occurrence of Wednesday 9 December 2026 deleted; the week of that Wednesday printed
    Calendar wednesday = new java.util.GregorianCalendar(2026, Calendar.DECEMBER, 9, 9, 0);
    EntryDataLoader loader = saveSeries("Standup", new java.util.GregorianCalendar(2026, Calendar.DECEMBER, 1, 9, 0), 30, 5, 0);
    SwingUtilities.invokeAndWait(() -> this.panel.setStartDate(wednesday));
    int all = print(this.panel.getPrintPanels()[3], 1);
    assertTrue(melrerio.db.AppointmentQuery.removeAppointment(this.panel.globalPool, 1, loader.data.id, loader.data.userCode, wednesday.getTime(), false));
    // the server answers the print's queries on the event thread first (as a busy server answers a second connection late)
    java.lang.reflect.Field field = pool.impl.GlobalPool.class.getDeclaredField("server");
    field.setAccessible(true);
    Object server = field.get(this.panel.globalPool);
    java.awt.SecondaryLoop loop = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    // The event thread enters a secondary loop while holding server's monitor and keeps
    // dispatching events inside it. The print's work on the event thread can still lock that
    // monitor, because monitors are reentrant, while other threads that lock it wait until
    // loop.exit.
    SwingUtilities.invokeLater(() -> { synchronized (server) { loop.enter(); } });
    int without = print(this.panel.getPrintPanels()[3], 1);
    loop.exit();
    // The deleted Wednesday occurrence must remove more than 200 dark pixels from the printed
    // week.
    assertTrue(without < all - 200);
  }
  
  @Test
  void searchListPrintsItsRowsWhenTheEditionIsSubscribed() throws Exception
  {
    ((common.UserPreferences)this.application.getUserPreferenceData()).subscriptions.add("GOLD1");
    SwingUtilities.invokeAndWait(() -> {
      this.application.mainFrame.getContentPane().add(this.panel);
      this.application.mainFrame.setSize(1000, 700);
      this.application.mainFrame.setVisible(true);
    });
    // A synthetic SELECTED ItemEvent switches the find view on, as the toggle button would.
    SwingUtilities.invokeAndWait(() -> this.panel.onFindToggled(new java.awt.event.ItemEvent(new javax.swing.JToggleButton(), 0, null, java.awt.event.ItemEvent.SELECTED)));
    int empty = print(this.panel.getPrintPanels()[4], 1);
    dentist(CalendarJobsTest.todayAt(11));
    this.panel.refreshCaches();
    SwingUtilities.invokeAndWait(() -> this.panel.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL, null));
    // Waits up to 10 s for the search table to list the new appointment before printing.
    for (int i = 0; i < 100 && this.panel.searchPanel.table.getRowCount() == 0; i++) {
      Thread.sleep(100);
    }
    assertTrue(print(this.panel.getPrintPanels()[4], 1) > empty + 100);
    // Disposed here, since this class has no teardown of its own.
    SwingUtilities.invokeAndWait(() -> this.application.mainFrame.dispose());
  }
}
