/*
 * Settings panel for printing day, week or month calendars (printType 0, 1 or 2), which turns the
 * chosen settings into a CalendarPagePrinter. The constructor stores its inputs and takes the
 * active-day hours from user preferences. initializeComponents builds the widgets, fills the
 * spinners and date fields, and restores the stored "ShowFullWeek" flag. doOk(false) reads and
 * checks the hours and the date range, moving the start to the first day of the week or month.
 * prepareDocument then counts the pages between startDate and endDate, and doOk(true) saves the
 * settings.
 */
package app.calendar.print;

import common.UserPreferences;

import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.gui.CalendarField;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.StyledCheckBox;
import com.uvc.ui.StyledSpinner;
import com.uvc.utils.LocaleUtils;

import resources.AppGlobals;
import melrerio.MelreRioPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import printing.AbstractPrintPanel;

/**
 * Print panel for the day, week and month calendar views.
 */
public class CalendarPrintPanel extends AbstractPrintPanel {
  /**
   * Application from which this panel is called.
   */
  private final AbstractApplication application;
  /**
   * Date the panel opens on; it seeds both date fields in initializeComponents.
   */
  private final Calendar date;

  final UserInfoData userInfo;
  /**
   * View type: 0 = day, 1 = week, 2 = month.
   */
  final int printType;
  final MelreRioPanel options;
  /**
   * The initial values are replaced, first by the constructor from preferences and then by doOk
   * from the spinners. CalendarPagePrinter passes them to the print view.
   */
  int startHour = 7, endHour = 20;
  /**
   * Stays null until doOk(false) runs. Both countPages and CalendarPagePrinter clone it as their
   * starting point.
   */
  Calendar startDate;
  /**
   * Upper limit for countPages; it is set only in doOk(false).
   */
  private Calendar endDate;

  private final ResourceBundle bundle =
          AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
  private final ResourceBundle mainBundle =
          AppGlobals.getBundle("Resources/MainPackage/LocaleInfo");
  private ButtonGroup tabButtonGroup;
  private ButtonGroup rangeButtonGroup;
  private CalendarField startDateField;
  private CalendarField endDateField;
  private JSpinner endHourSpinner;
  private JLabel startHourLabel;
  private JLabel endHourLabel;
  private JLabel fromLabel;
  private JLabel toLabel;
  private JPanel mainPanel;
  private JPanel hoursPanel;
  private JPanel rangePanel;
  /**
   * Package-visible because CalendarPagePrinter reads its checked state for each page.
   */
  JCheckBox showHiddenDays;
  private JSpinner startHourSpinner;
  private JTabbedPane tabbedPane;

  /**
   * Creates new form CalendarPrintPanel.
   *
   * @param application Application from which this panel is called.
   */
  public CalendarPrintPanel(AbstractApplication application, Properties properties,
                            UserInfoData userInfo, Calendar date,
                            MelreRioPanel options, int printType) {
    this.application = application;
    this.userInfo = userInfo;
    this.options = options;
    this.printType = printType;
    this.properties = properties;
    this.date = date;
    // The cast needs the application's preference data to be a UserPreferences.
    startHour = ((UserPreferences)application.getUserPreferenceData()).activeDayStartHour;
    endHour = ((UserPreferences)application.getUserPreferenceData()).activeDayEndHour;

  }

  /**
   * Only builds and lays out the widgets, with text taken from the bundles; initializeComponents
   * calls it first and then sets the models, values and visibility.
   */
  private void createComponents() {//GEN-BEGIN:initComponents
    tabButtonGroup = new ButtonGroup();
    rangeButtonGroup = new ButtonGroup();

    tabbedPane = new JTabbedPane();
    mainPanel = new StyledPanel();
    hoursPanel = new StyledPanel();
    startHourLabel = new JLabel();
    startHourSpinner = new StyledSpinner(10);
    endHourLabel = new JLabel();
    endHourSpinner = new StyledSpinner(10);
    rangePanel = new StyledPanel();
    fromLabel = new JLabel();
    startDateField = new CalendarField();
    toLabel = new JLabel();
    endDateField = new CalendarField();
    showHiddenDays = new StyledCheckBox();

    setLayout(new BorderLayout());

    mainPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));

    startHourLabel.setLabelFor(startHourSpinner);
    startHourLabel.setText(bundle.getString("Starting_Hour:"));
    hoursPanel.add(startHourLabel);

    hoursPanel.add(startHourSpinner);

    endHourLabel.setLabelFor(endHourSpinner);
    endHourLabel.setText(bundle.getString("Ending_Hour:"));
    hoursPanel.add(endHourLabel);

    hoursPanel.add(endHourSpinner);

    mainPanel.add(hoursPanel);

    rangePanel.setPreferredSize(new Dimension(440, 90));
    rangePanel.setLayout(new GridBagLayout());

    fromLabel.setLabelFor(startDateField);
    fromLabel.setText(mainBundle.getString("From:"));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 5, 0, 0);
    rangePanel.add(fromLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new Insets(0, 5, 0, 0);
    rangePanel.add(startDateField, gridBagConstraints);

    toLabel.setLabelFor(endDateField);
    toLabel.setText(mainBundle.getString("To:"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 10, 0, 0);
    rangePanel.add(toLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
    rangePanel.add(endDateField, gridBagConstraints);

    mainPanel.add(rangePanel);

    showHiddenDays.setText(bundle.getString("Show_hidden_week_days"));
    mainPanel.add(showHiddenDays);

    tabbedPane.addTab(bundle.getString("General"), mainPanel);

    add(tabbedPane, BorderLayout.CENTER);

  }//GEN-END:initComponents

  /**
   * Initialize the panel.
   */
  protected void initializeComponents() {
    createComponents();

    String panelName = getPanelName(printType);

    // Month prints pass different page-setup arguments than day and week prints.
    if (printType == 2)
      setupPage(panelName, false, "", "Letter",
              true, 0.25, 0.2, 0.5, 0.5);
    else
      setupPage(panelName, false, "", "Letter",
              false, 0.25, 0.2, 0.25, 0.25);
    rangePanel.setBorder(new TitledBorder(bundle.getString("Print_Range")));
    // Month prints have no hour range, and hidden week days mean nothing for a single day, so the
    // control that doesn't apply is hidden.
    if (printType == 2)
      hoursPanel.setVisible(false);
    else if (printType == 0)
      showHiddenDays.setVisible(false);

    startHourSpinner.setEditor(new JSpinner.NumberEditor(startHourSpinner, "00"));
    endHourSpinner.setEditor(new JSpinner.NumberEditor(endHourSpinner, "00"));
    // The start hour runs from 0 to 23 and the end hour from 0 to 24, so a range can run to the
    // end of the day.
    SpinnerNumberModel model = new SpinnerNumberModel(0, 0, 23, 1);
    startHourSpinner.setModel(model);
    model = new SpinnerNumberModel(0, 0, 24, 1);
    endHourSpinner.setModel(model);

    startDateField.setActive(true);
    startDateField.setCalendar(date);
    // The default end date is the same day for a day print, six days later for a week, and the
    // last day of the opening date's month for a month.
    GregorianCalendar to = new GregorianCalendar();
    to.setTime(date.getTime());
    if (printType == 1)
      to.add(Calendar.DATE, 6);
    else if (printType == 2)
      to.set(Calendar.DATE, to.getActualMaximum(Calendar.DATE));
    endDateField.setActive(true);
    endDateField.setCalendar(to);

//	 fetch the current settings of the "Show full week" attribute
    String showFullWeek = properties.getProperty(panelName + ".ShowFullWeek");
    if (showFullWeek != null && showFullWeek.equalsIgnoreCase("true"))
      showHiddenDays.setSelected(true);

    tabbedPane.addTab(LocaleUtils.getString("Resources/MainPackage/" +
                    "LocaleInfo", "Page_Setup"), this.setupPanel);

    // Set after the models are installed, so the spinners show the preference hours.
    startHourSpinner.setValue(startHour);
    endHourSpinner.setValue(endHour);
    // parentDialog must be set before this method is called.
    this.applyComponentOrientation(parentDialog.getComponentOrientation());
    this.validate();
  }

  /**
   * Returns the number of pages required to print the entire schedule.
   */
  private int countPages() {
    /*
     * Run through the code of the print method and determine the number of
     * pages required.
     */
    Calendar start = (Calendar) startDate.clone();
    // Counts the first page, then moves on one unit per page until the date passes endDate. For a
    // week from the 3rd to the 20th, the 10th and 17th are not after it and the 24th is, so it
    // returns 3. If the end is never passed, the loop stops and returns 30.
    int pages = 1;
    for (; pages < 30; pages++) {
      if (printType == 0)
        start.add(Calendar.DATE, 1);
      else if (printType == 1)
        start.add(Calendar.DATE, 7);
      else
        start.add(Calendar.MONTH, 1);
      if (start.after(endDate))
        break;
    }
    return pages;
  }

  /**
   * Prepares the document for printing.
   */
  public Object prepareDocument(Object paintedObject, PageFormat pageFormat, int currentPage) {
    // A new printer is built on each call, so the page count reflects the dates from the latest
    // doOk.
    return new CalendarPagePrinter(this, countPages(), pageFormat);
  }

  /**
   * Validates the entered settings, or stores them once printing is confirmed.
   */
  public boolean doOk(boolean fromSystem_PrepairDocument) {
    // With false, the method checks the entered values and applies them; with true, it only saves
    // the settings.
    if (!fromSystem_PrepairDocument) {
      startHour = (Integer) startHourSpinner.getValue();
      endHour = (Integer) endHourSpinner.getValue();
      // The end hour must be at least two hours after the start: 7 to 9 passes, 7 to 8 returns
      // false before the dates are read.
      if (endHour - startHour <= 1)
        return false;

      startDate = startDateField.getCalendar();
      endDate = endDateField.getCalendar();
      if (printType == 1) {
        // AppGlobals' first day of the week is an offset from SUNDAY, which is 1, so an offset of
        // 1 gives MONDAY. startDate is then moved to that weekday.
        int first = AppGlobals.getFirstDayOfWeek() + Calendar.SUNDAY;
        if (startDate.get(Calendar.DAY_OF_WEEK) != first)
          startDate.set(Calendar.DAY_OF_WEEK, first);
      } else if (printType == 2) {
        // A month print always starts on day 1, whatever day the user picked.
        startDate.set(Calendar.DATE, 1);
      }

      // The hours and dates have already been stored by this point, even if the check fails.
      return startDateField.validateDate(false, false, true, bundle.getString("From_Date")) &&
              endDateField.validateDate(false, false, true, bundle.getString("To_Date"));
    }
    saveSettings();
    return true;

  }


  /**
   * <br>Overrides {@link AbstractPrintPanel#saveSettings()}
   */
  @Override
  protected void saveSettings() {
    // The base class saves the common settings first. The ShowFullWeek flag is then written under
    // the same key that initializeComponents reads back.
    super.saveSettings();
    String showFullWeek =
            (showHiddenDays.isSelected() ? "true" : "false");
    properties.setProperty(getPanelName(printType) + ".ShowFullWeek", showFullWeek);

  }

  /**
   * Any printType other than 0 or 1 gives the month name. The name is the prefix for this panel's
   * keys in the settings properties.
   */
  public static String getPanelName(int printType) {
    String panelName;
    if (printType == 0)
      panelName = "CalendarDayPrintPanel";
    else if (printType == 1)
      panelName = "CalendarWeekPrintPanel";
    else
      panelName = "CalendarMonthPrintPanel";
    return panelName;
  }

  public String getTitle() {
    if (printType == 0)
      return bundle.getString("Calendar\\Day_Calendar");
    else if (printType == 1)
      return bundle.getString("Calendar\\Week_Calendar");
    return bundle.getString("Calendar\\Month_Calendar");
  }

  /**
   * The panel is the default when options has the view for this printType active.
   */
  public boolean isDefaultPanel() {
    return options.isViewActive(printType);
  }


}
