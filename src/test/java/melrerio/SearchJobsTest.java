/*
 * Tests the calendar panel's search bar, its results table, advanced criteria, Sort by and export.
 * Setup saves three appointments for today, at 10, 14 and 12 o'clock, then builds the menus and
 * toolbar, keeping the returned items for tests that look up components. find fills the private
 * search field (or the advanced criteria) and fires FindAction. listed waits until the table's
 * cursor is cleared and reads column 0. Every test ends by disposing the main frame.
 */
package melrerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.MainApplication;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The search bar, its results table with Headers/Sort by, and the search list exported for a spreadsheet. */
class SearchJobsTest extends JobsTestBase
{
  /**
   * JUnit creates a fresh directory for each test, and the export file is written there.
   */
  @TempDir
  File dir;
  /**
   * The component data returned by setup, searched for the Sort by menu and the Forward button.
   */
  List menuItems;
  List toolbarItems;
  
  @BeforeEach
  void start() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      this.application = signIn();
      this.panel = new MelreRioPanel(this.application, this.application.mainFrame, false);
      save("Dentist", "Main street", "", 10);
      save("Review", "", "budget for next year", 14);
      save("Lunch", "Cafe", "", 12);
      this.menuItems = this.panel.getActionComponent().setupMainMenuItems(com.uvc.module.ModuleActionComponentInterface.LoadingPhase.PHASE1);
      this.toolbarItems = this.panel.getActionComponent().setupToolbarItems(com.uvc.module.ModuleActionComponentInterface.LoadingPhase.PHASE1);
      this.application.mainFrame.getContentPane().add(this.panel);
      this.application.mainFrame.setSize(1000, 700);
      this.application.mainFrame.setVisible(true);
    });
    awaitBackground();
  }
  
  @AfterEach
  void close() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> this.application.mainFrame.dispose());
  }
  
  void save(String subject, String location, String notes, int hour)
  {
    // Saves into the panel's first default folder, at hour today, with 60 as the length.
    save(subject, location, notes, todayAt(hour), 60, this.panel.defaultFolders[0]);
  }
  
  /** Types the text in the search field (or the advanced criteria), presses Enter, and returns the subjects listed once the search ran. */
  List find(String text, boolean advanced) throws Exception
  {
    // searchField is private, so it is read through reflection.
    java.lang.reflect.Field field = SearchPanel.class.getDeclaredField("searchField");
    field.setAccessible(true);
    JTextField input = advanced ? this.panel.searchPanel.getSearchCriteria() : (JTextField)field.get(this.panel.searchPanel);
    SwingUtilities.invokeAndWait(() -> {
      input.setText(text);
      this.panel.searchPanel.actionPerformed(new java.awt.event.ActionEvent(input, 0, "FindAction"));
    });
    return listed();
  }
  
  List listed() throws Exception
  {
    // The table's cursor is treated as a running search and waited out for up to 5 s, and then the
    // event queue is flushed.
    for (int i = 0; (i < 100) && (this.panel.searchPanel.table.isCursorSet()); i++) {
      Thread.sleep(50);
    }
    SwingUtilities.invokeAndWait(() -> {});
    ArrayList subjects = new ArrayList();
    for (int row = 0; row < this.panel.searchPanel.table.getRowCount(); row++) {
      subjects.add(this.panel.searchPanel.table.getValueAt(row, 0));
    }
    return subjects;
  }
  
  void showSearchBar() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> this.panel.actionComponents.findToolbarItem.setSelected(true));
    // Gives the bar time to lay out before its showing state and its height are checked.
    Thread.sleep(200);
  }
  
  /** The bar shares the height with the view; the text and the From/To days (the To day whole) filter the list; Down moves through it without opening the editor. */
  @Test
  void findToggleShowsTheBarAndTheTextAndDaysFilterTheList() throws Exception
  {
    showSearchBar();
    javax.swing.JTable table = this.panel.searchPanel.table;
    assertTrue(this.panel.searchPanel.isShowing());
    assertEquals(new java.util.HashSet(Arrays.asList("Dentist", "Lunch", "Review")), new java.util.HashSet(listed()));
    // The message reports the list's actual height when the check fails.
    assertTrue(table.getVisibleRect().height >= 3 * table.getRowHeight(), "list " + table.getVisibleRect().height + " px high");
    assertEquals(Arrays.asList("Dentist"), find("dent", false));
    assertEquals(Arrays.asList("Lunch"), find("cafe", false));
    assertEquals(Arrays.asList(), find("holiday", false));
    // Sets both From and To to today's midnight. Because the To day counts whole, the 10, 12 and
    // 14 o'clock appointments are all still listed.
    for (String name : new String[] { "fromField", "toField" }) {
      java.lang.reflect.Field field = SearchPanel.class.getDeclaredField(name);
      field.setAccessible(true);
      com.uvc.gui.CalendarField day = (com.uvc.gui.CalendarField)field.get(this.panel.searchPanel);
      SwingUtilities.invokeAndWait(() -> day.setDate(todayAt(0)));
    }
    assertEquals(new java.util.HashSet(Arrays.asList("Dentist", "Lunch", "Review")), new java.util.HashSet(find("", false)));
    SwingUtilities.invokeAndWait(() -> {
      table.setRowSelectionInterval(0, 0);
      // The key press is redispatched through the focus manager so that the table's own Down
      // handling moves the selection to row 1.
      java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(table, new java.awt.event.KeyEvent(table, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.CHAR_UNDEFINED));
    });
    assertEquals(1, table.getSelectedRow());
    // Moving with Down must not open any editor.
    assertTrue(this.panel.getDetailWindowRegistry().isEmpty());
  }
  
  /** An appointment from yesterday to tomorrow is listed for the From/To day between. */
  @Test
  void daysFilterListsAnAppointmentRunningOverThem() throws Exception
  {
    // Starts yesterday at 9 with a length of 56 * 60 = 3360, which carries it from yesterday into
    // tomorrow, so only a days filter that checks overlap lists it.
    save("Conference", null, null, at(-1, 9), 56 * 60, this.panel.defaultFolders[0]);
    showSearchBar();
    for (String name : new String[] { "fromField", "toField" }) {
      java.lang.reflect.Field field = SearchPanel.class.getDeclaredField(name);
      field.setAccessible(true);
      com.uvc.gui.CalendarField day = (com.uvc.gui.CalendarField)field.get(this.panel.searchPanel);
      SwingUtilities.invokeAndWait(() -> day.setDate(todayAt(0)));
    }
    assertTrue(find("", false).contains("Conference"));
  }
  
  /** Each result picked in turn, the task's row too, is the one selected in the calendar; the toolbar forwards only appointments; Open on the task opens it in its module. */
  @Test
  void pickedResultsAreEachTheCalendarsSelection() throws Exception
  {
    // A task dated today adds a fourth row to the three appointments.
    saveTask("Draft report", todayAt(0).getTime(), todayAt(0).getTime(), 0);
    showSearchBar();
    javax.swing.JTable table = this.panel.searchPanel.table;
    assertEquals(4, listed().size());
    AbstractButton forward = null;
    // Finds the Forward button among the toolbar items by its action command.
    for (Object item : this.toolbarItems) {
      Component c = ((com.uvc.data.ModuleActionComponentData)item).getComponent();
      if ((c instanceof AbstractButton) && ("ForwardICSAction".equals(((AbstractButton)c).getActionCommand()))) {
        forward = (AbstractButton)c;
      }
    }
    for (int pick = 0; pick < 12; pick++)
    {
      // Twelve picks cycle through rows 0 to 3 three times, for example pick 5 selects row 1, so
      // every switch between rows is repeated.
      int row = pick % 4;
      SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
      Object picked = table.getValueAt(row, 0);
      // Waits up to 2 s for the panel's active item to take the picked subject, then lets
      // background work settle.
      for (int i = 0; (i < 40) && ((this.panel.getActiveItem() == null) || (!picked.equals(this.panel.getActiveItem().getSubject()))); i++) {
        Thread.sleep(50);
      }
      Thread.sleep(250);
      awaitBackground();
      assertEquals(picked, this.panel.getActiveItem() == null ? null : this.panel.getActiveItem().getSubject(), "pick " + pick);
      // Forward must be enabled for every appointment and disabled for the task's row.
      assertEquals(!"Draft report".equals(picked), forward.isEnabled(), "Forward for " + picked);
    }
    // Looked up again, because the row order is not fixed by this test.
    int task = listed().indexOf("Draft report");
    SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(task, task));
    Thread.sleep(250);
    awaitBackground();
    SwingUtilities.invokeAndWait(() -> this.panel.actionPerformed(new java.awt.event.ActionEvent(this.panel, 0, "OpenAction")));
    boolean opened = false;
    // The task must open in a frame titled "Task: Draft report", which is disposed so it is not
    // left open.
    for (Window w : Window.getWindows()) {
      if ((w.isShowing()) && (w instanceof javax.swing.JFrame) && ("Task: Draft report".equals(((javax.swing.JFrame)w).getTitle()))) {
        opened = true;
        w.dispose();
      }
    }
    assertTrue(opened);
  }
  
  @Test
  void advancedCriteriaSearchTheChosenField() throws Exception
  {
    showSearchBar();
    // searchModePanel is private, so the mode switcher is reached through reflection.
    java.lang.reflect.Field mode = SearchPanel.class.getDeclaredField("searchModePanel");
    mode.setAccessible(true);
    common.SearchModeSwitcher switcher = (common.SearchModeSwitcher)mode.get(this.panel.searchPanel);
    SwingUtilities.invokeAndWait(() -> switcher.actionPerformed(new java.awt.event.ActionEvent(switcher, 0, "AdvancedSearchAction")));
    assertTrue(this.panel.searchPanel.isAdvancedMode());
    // The field chooser is taken as the first component of the criteria field's parent. Index 1
    // selects a field holding Review's notes, which contain "budget", while index 0 matches
    // nothing.
    javax.swing.JComboBox fields = (javax.swing.JComboBox)((java.awt.Container)this.panel.searchPanel.getSearchCriteria().getParent()).getComponent(0);
    SwingUtilities.invokeAndWait(() -> fields.setSelectedIndex(1));
    assertEquals(Arrays.asList("Review"), find("budget", true));
    SwingUtilities.invokeAndWait(() -> fields.setSelectedIndex(0));
    assertEquals(Arrays.asList(), find("budget", true));
  }
  
  @Test
  void sortByMenuOrdersTheListThatExportsToASpreadsheet() throws Exception
  {
    showSearchBar();
    listed();
    javax.swing.JMenu[] menu = new javax.swing.JMenu[1];
    SwingUtilities.invokeAndWait(() -> {
      for (Object item : this.menuItems) {
        Component c = ((com.uvc.data.ModuleActionComponentData)item).getComponent();
        // Finds the Sort by menu among the main menu items by its text.
        if ((c instanceof javax.swing.JMenu) && ("Sort by".equals(((javax.swing.JMenu)c).getText()))) {
          menu[0] = (javax.swing.JMenu)c;
        }
      }
    });
    javax.swing.JMenu sortBy = menu[0];
    SwingUtilities.invokeAndWait(() -> {
      // updateUIMainMenu fills the menu before its first and last items are clicked. The resulting
      // order is by start time, latest first (14, 12, 10 o'clock).
      this.panel.actionComponents.updateUIMainMenu(sortBy, com.uvc.module.ModuleActionComponentInterface.ParentType.DEFAULT);
      ((AbstractButton)sortBy.getMenuComponent(0)).doClick();
      ((AbstractButton)sortBy.getMenuComponent(sortBy.getMenuComponentCount() - 1)).doClick();
    });
    assertEquals(Arrays.asList("Review", "Lunch", "Dentist"), listed());
    File file = new File(this.dir, "list.csv");
    // invokeLater, because the export opens a modal file chooser. The loop then finds it as the
    // first component of a showing dialog's content pane.
    SwingUtilities.invokeLater(() -> this.panel.actionPerformed(new java.awt.event.ActionEvent(this.panel, 0, "ExportToExcelAction")));
    JFileChooser[] chooser = new JFileChooser[1];
    for (int i = 0; (i < 100) && (chooser[0] == null); i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && (w instanceof javax.swing.JDialog) && (((javax.swing.JDialog)w).getContentPane().getComponent(0) instanceof JFileChooser)) {
          chooser[0] = (JFileChooser)((javax.swing.JDialog)w).getContentPane().getComponent(0);
        }
      }
    }
    SwingUtilities.invokeAndWait(() -> {
      chooser[0].setSelectedFile(file);
      // approveSelection confirms the chosen file just as the Save button would.
      chooser[0].approveSelection();
    });
    // Lets the events queued by the approval run before the file is read.
    SwingUtilities.invokeAndWait(() -> {});
    List lines = Files.readAllLines(file.toPath());
    // A header line plus one line for each of the three appointments.
    assertEquals(4, lines.size());
    assertTrue(((String)lines.get(0)).startsWith("\"Description\",\"Start\""), (String)lines.get(0));
    // The first data line is Review, whose start is written in the LocaleUtils date-time format,
    // which confirms that the export follows the sorted order.
    assertTrue(((String)lines.get(1)).startsWith("\"Review\",\"" + com.uvc.utils.LocaleUtils.getDateTimeFormat().format(CalendarJobsTest.todayAt(14).getTime())), (String)lines.get(1));
  }
}
