/*
 * Settings panel for printing the calendar table list, which hands a JTable to the JClass page
 * layout for printing. initializeComponents builds a one-tab panel, clears the header setting if
 * it still holds the default title, and adds the page-setup tab. doOk runs a subscription check on
 * both paths. doOk(true) builds a flow, turns the table into a styled page table, prints it and
 * then stores the settings. prepareDocument passes the setup tab's page settings on to
 * buildDocument.
 */
package app.calendar.print;

import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCPageTable;
import com.uvc.core.AbstractApplication;
import com.uvc.ui.StyledPanel;
import com.uvc.utils.LocaleUtils;

import resources.AppGlobals;
import gui.table.export.CalendarTableFactory;
import printing.BasePanel;

import java.awt.BorderLayout;
import java.awt.print.PageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * Print panel for the calendar table list.
 */
public class CalendarTablePrintPanel extends BasePanel {
  private final AbstractApplication application;
  /**
   * Holds the rows to print; doOk(true) turns it into a page table.
   */
  private final JTable table;
  private final ResourceBundle bundle =
          AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
  private ButtonGroup tabButtonGroup;
  private ButtonGroup rangeButtonGroup;
  private JLabel headerLabel;
  private JPanel contentPanel;
  private JTabbedPane tabbedPane;

  public CalendarTablePrintPanel(AbstractApplication application,
                                 Properties properties, JTable table,
                                 boolean bDefaultPanel) {
    this.application = application;
    // bDefaultPanel and properties are fields inherited from BasePanel.
    this.bDefaultPanel = bDefaultPanel;
    this.properties = properties;
    this.table = table;
  }

  /**
   * Only builds and lays out the widgets; initializeComponents calls it before setting up the
   * page.
   */
  private void createComponents() {//GEN-BEGIN:initComponents
    tabButtonGroup = new ButtonGroup();
    rangeButtonGroup = new ButtonGroup();

    tabbedPane = new JTabbedPane();
    contentPanel = new StyledPanel();
    headerLabel = new JLabel();

    setLayout(new BorderLayout());

    contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 1, 20));
    contentPanel.setLayout(new BorderLayout());

    headerLabel.setText(bundle.getString("This_shows_the_appointments_" +
            "as_listed_on_your_search_list_screen"));
    contentPanel.add(headerLabel, BorderLayout.NORTH);

    tabbedPane.addTab(bundle.getString("General"), contentPanel);

    add(tabbedPane, BorderLayout.CENTER);

  }//GEN-END:initComponents

  /**
   * Initialize the panel.
   */
  protected void initializeComponents() {
    createComponents();
    String panelName = getPanelName();

    // Clear the header if it is unset or still the default title
    if (properties.getProperty(panelName + ".Header") == null
            || properties.getProperty(panelName + ".Header").
            equals(bundle.getString("Calendar_Table_List"))) {
      properties.setProperty(panelName + ".Header", "");
    }

    // The header property is adjusted before page setup is started.
    initPageSetup(panelName, true, "", "Letter",
            false, 0.25, 0.5, 0.5, 0.5);
    tabbedPane.addTab(LocaleUtils.getString("Resources/MainPackage/" +
                    "LocaleInfo", "Page_Setup"), this.setupPanel);
    // parentDialog must be set before this method is called.
    this.applyComponentOrientation(parentDialog.getComponentOrientation());
    this.validate();
  }

  /**
   * Prepares the document for printing.
   */
  public Object prepareDocument(Object paintedObject, PageFormat pageFormat, int currentPage) {
    // Builds the document from the current settings of the page-setup tab.
    return buildDocument(paintedObject, false, setupPanel.getPageSettings(), null, null, null, null, pageFormat, currentPage);
  }

  /**
   * Checks the subscription and prints the table.
   */
  public boolean doOk(boolean fromSystem_PrepairDocument) {
    // The subscription check runs on both paths, so a user who fails it can neither confirm nor
    // print; the method returns false.
    if (!application.getUserPreferenceData().isSubscribedUser("GOLD1", true , null, parentDialog)) {
      return false;
    }
    // With false, the method only confirms; the document is built when it is called again with
    // true.
    if (!fromSystem_PrepairDocument) {
      return true;
    }
    // The flow is built on the inherited panel. The page table gets a 2-point header border and
    // the flow's current frame and text style before it is printed.
    JCFlow flow = new JCFlow(panel);
    JCPageTable pageTable = CalendarTableFactory.createPageTable(panel, table, true);
    pageTable.setHeaderBorder(JCDrawStyle.LINE_2POINT);
    applyTableStyle(pageTable, flow.getCurrentFrame(), flow.getCurrentTextStyle());
    flow.print(pageTable);
    // Settings are stored only after the table has been printed.
    storeSettings();
    return true;
  }

  /**
   * Used as the key prefix for this panel's settings, for example
   * "CalendarTablePrintPanel.Header".
   */
  public static String getPanelName() {
    return "CalendarTablePrintPanel";
  }

  public String getTitle() {
    return bundle.getString("Calendar\\Calendar_Table_List");
  }
}
