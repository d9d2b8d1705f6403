/*
 * Builds a print-settings panel for a calendar view in day, week or month mode, and lays out the
 * printed pages as a JClass flow document. The constructor stores its collaborators and reads the
 * default active hours from the user's preferences. initializeComponents builds the General tab
 * and sets up the page for the chosen mode. doOk(false) validates and records the hours and the
 * date range. doOk(true) reads those fields to emit one heading and one rendered view per day,
 * week or month, so the false call must come first.
 */
package app.calendar.print;

import common.UserPreferences;

import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.ui.StyledCheckBox;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.StyledSpinner;
import com.uvc.gui.CalendarField;
import com.uvc.utils.LocaleUtils;

import melrerio.MelreRioPanel;

import printing.BasePanel;

import output.render.preview.PreviewTarget;

import resources.AppGlobals;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * Print panel for the day, week and month calendar views, laid out as a JClass PageLayout flow (print and preview).
 */
public class CalendarFlowPrintPanel extends BasePanel {
    private AbstractApplication application;
    private UserInfoData userInfo;

    /**
     * Mode selector: 0 is day, 1 is week, and any other value is handled as month.
     */
    private int dayWeekMonth;

    private MelreRioPanel contentProvider;

    /**
     * Fallback values only; the constructor replaces both with the user's active-day hours.
     */
    private int startHour = 7;
    private int endHour = 20;

    private ResourceBundle localeBundle = AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
    private ResourceBundle mainBundle = AppGlobals.getBundle("Resources/MainPackage/LocaleInfo");
    /**
     * Set by doOk(false); the print pass then moves startDate forward in place, one period per
     * page.
     */
    private Calendar startDate;
    private Calendar endDate;

    private ButtonGroup rangeGroup;
    private ButtonGroup orientationGroup;
    private CalendarField fromDatePicker;
    private CalendarField toDatePicker;
    private JSpinner endHourSpinner;
    private JLabel startHourLabel;
    private JLabel endHourLabel;
    private JLabel fromLabel;
    private JLabel toLabel;
    private JPanel generalPanel;
    private JPanel hoursPanel;
    private JPanel rangePanel;
    private JCheckBox showHiddenCheckBox;
    private JSpinner startHourSpinner;
    private JTabbedPane tabbedPane;

    private Calendar defaultCalendar;

    public CalendarFlowPrintPanel(AbstractApplication app, Properties props, UserInfoData ui,
			       Calendar cal, MelreRioPanel contentProvider, int dayWeekMonth) {
	this.application = app;
	this.userInfo = ui;
	this.contentProvider = contentProvider;
	this.dayWeekMonth = dayWeekMonth;
	this.properties = props;
	this.defaultCalendar = cal;

	startHour = ((UserPreferences) application.getUserPreferenceData()).activeDayStartHour;
	endHour = ((UserPreferences) application.getUserPreferenceData()).activeDayEndHour;
    }

    /**
     * Only creates and arranges the widgets; initializeComponents sets their values, models and
     * visibility afterwards.
     */
    private void createComponents() {
	rangeGroup = new ButtonGroup();
	orientationGroup = new ButtonGroup();
	tabbedPane = new JTabbedPane();
	generalPanel = new StyledPanel();
	hoursPanel = new StyledPanel();
	startHourLabel = new JLabel();
	startHourSpinner = new StyledSpinner(10);
	endHourLabel = new JLabel();
	endHourSpinner = new StyledSpinner(10);
	rangePanel = new StyledPanel();
	fromLabel = new JLabel();
	fromDatePicker = new CalendarField();
	toLabel = new JLabel();
	toDatePicker = new CalendarField();
	showHiddenCheckBox = new StyledCheckBox();

	setLayout(new BorderLayout());

	generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));

	startHourLabel.setLabelFor(startHourSpinner);
	startHourLabel.setText(localeBundle.getString("Starting_Hour:"));
	hoursPanel.add(startHourLabel);
	hoursPanel.add(startHourSpinner);

	endHourLabel.setLabelFor(endHourSpinner);
	endHourLabel.setText(localeBundle.getString("Ending_Hour:"));
	hoursPanel.add(endHourLabel);
	hoursPanel.add(endHourSpinner);

	generalPanel.add(hoursPanel);

	rangePanel.setPreferredSize(new Dimension(440, 90));
	rangePanel.setLayout(new GridBagLayout());

	fromLabel.setLabelFor(fromDatePicker);
	fromLabel.setText(mainBundle.getString("From:"));
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
	rangePanel.add(fromLabel, gridBagConstraints);

	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 0.5;
	gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
	rangePanel.add(fromDatePicker, gridBagConstraints);

	toLabel.setLabelFor(toDatePicker);
	toLabel.setText(mainBundle.getString("To:"));
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
	rangePanel.add(toLabel, gridBagConstraints);

	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 0.5;
	gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
	rangePanel.add(toDatePicker, gridBagConstraints);

	generalPanel.add(rangePanel);

	showHiddenCheckBox.setText(localeBundle.getString("Show_hidden_week_days"));
	generalPanel.add(showHiddenCheckBox);

	tabbedPane.addTab(localeBundle.getString("General"), generalPanel);

	add(tabbedPane, java.awt.BorderLayout.CENTER);
    }

    /**
     * Runs createComponents first, because every step below uses its widgets. pageSetupPanel and
     * parentDialog, inherited from BasePanel, must already exist.
     */
    protected void initializeComponents() {
	createComponents();

	String pName = getPanelName(dayWeekMonth);

	// Month mode passes true and wider 0.5 margins to configurePage, where day and week pass false
	// and 0.25.
	if (dayWeekMonth == 2) {
	    configurePage(pName, false, "", "Letter", true, 0.25, 0.2, 0.5, 0.5);
	} else {
	    configurePage(pName, false, "", "Letter", false, 0.25, 0.2, 0.25, 0.25);
	}

	rangePanel.setBorder(new TitledBorder(localeBundle.getString("Print_Range")));

	// Month mode hides the hour spinners, and day mode hides the hidden-weekdays checkbox; week
	// mode shows both.
	if (dayWeekMonth == 2) {
	    hoursPanel.setVisible(false);
	} else if (dayWeekMonth == 0) {
	    showHiddenCheckBox.setVisible(false);
	}

	startHourSpinner.setEditor(new JSpinner.NumberEditor(startHourSpinner, "00"));
	endHourSpinner.setEditor(new JSpinner.NumberEditor(endHourSpinner, "00"));

	SpinnerNumberModel startHourModel = new SpinnerNumberModel(0, 0, 23, 1);
	startHourSpinner.setModel(startHourModel);

	// The end spinner allows 24, so a range can run to midnight, while the start spinner stops at
	// 23.
	SpinnerNumberModel endHourModel = new SpinnerNumberModel(0, 0, 24, 1);
	endHourSpinner.setModel(endHourModel);

	fromDatePicker.setDateSelectable(true);
	fromDatePicker.setCalendar(defaultCalendar);

	// The To date is derived from the default date. In week mode the 10th gives the 16th; in month
	// mode it gives the last day of that month, such as the 30th in a 30-day month.
	GregorianCalendar toC = new GregorianCalendar();
	toC.setTime(defaultCalendar.getTime());

	// Week ends six days later, month at its last day
	if (dayWeekMonth == 1) {
	    toC.add(Calendar.DAY_OF_MONTH, 6);
	} else if (dayWeekMonth == 2) {
	    toC.set(Calendar.DAY_OF_MONTH, toC.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	toDatePicker.setDateSelectable(true);
	toDatePicker.setCalendar(toC);

	// Restores the checkbox from "<panelName>.ShowFullWeek", matched case-insensitively. A missing
	// or other value leaves it unselected.
	String value = properties.getProperty(pName + ".ShowFullWeek");
	if ((value != null) && value.equalsIgnoreCase("true")) {
	    showHiddenCheckBox.setSelected(true);
	}

	tabbedPane.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
					"Page_Setup"), pageSetupPanel);

	// Hour values are set only after the models are installed, because the models start at 0.
	startHourSpinner.setValue(Integer.valueOf(startHour));
	endHourSpinner.setValue(Integer.valueOf(endHour));

	applyComponentOrientation(parentDialog.getComponentOrientation());

	this.validate();
    }

    public Object prepareDocument(Object target, PageFormat pf, int idx) {
	return buildDocument(target, true, pageSetupPanel.getPageSettings(), null, null, null, null, pf, idx);
    }

    /**
     * Two modes: false validates the dialog and stores its values, and true builds the pages from
     * the values stored by that earlier call.
     */
    public boolean doOk(boolean bPrintButton) {
	if (!bPrintButton) {
	    // Validation, etc.
	    startHour = ((Integer) startHourSpinner.getValue()).intValue();
	    endHour = ((Integer) endHourSpinner.getValue()).intValue();

	    // Needs a gap of at least two hours. Start 8 and end 9 gives 1 and is rejected; 8 to 10
	    // passes.
	    if ((endHour - startHour) <= 1) {
		return false;
	    }

	    startDate = fromDatePicker.getCalendar();
	    endDate = toDatePicker.getCalendar();

	    // Both pickers must pass validation, or the dialog is rejected.
	    if ((!fromDatePicker.validateDate(false, false, true, localeBundle.getString("From_Date")))
		    || (!toDatePicker.validateDate(false, false, true, localeBundle.getString("To_Date")))) {
		return false;
	    } else {
		return true;
	    }
	}

	JCFlow flow = new JCFlow(document);

	// The printable bounds are multiplied by 72 to turn inches into points. A 7.5 inch width
	// becomes 540, then 536 after the 4-point trim. The 30 points taken from the height leave room
	// for the heading.
	Rectangle2D.Double pageSize = pageSetupPanel.getPrintableBounds(pageSetupPanel.getPaperBounds(true),
						       true);

	// Convert page size to points.
	pageSize.height *= 72;
	pageSize.width *= 72;

	pageSize.height -= 30;
	pageSize.width -= 4;

	if (dayWeekMonth == 1) // Week
	{
	    // Week pages begin on the configured first weekday. The +1 converts that 0-based day to
	    // Calendar's 1-based DAY_OF_WEEK; the move stays inside the same calendar week.
	    int firstDay = AppGlobals.getFirstDayOfWeek();

	    if (startDate.get(Calendar.DAY_OF_WEEK) != (firstDay + 1)) {
		startDate.set(Calendar.DAY_OF_WEEK, firstDay + 1);
	    }
	}

	DateFormat df = LocaleUtils.getDateFormat(DateFormat.LONG);

	// Caps output at 30 pages, even if the date range covers more periods.
	for (int i = 0; i < 30; i++) {
	    String userHeader = userInfo.getFullName() + "  ";
	    String dateString;

	    if (dayWeekMonth == 1) // Week
	    {
		dateString = userHeader + df.format(startDate.getTime());

		dateString += " - ";

		GregorianCalendar otherD = new GregorianCalendar();
		otherD.setTime(startDate.getTime());
		otherD.add(Calendar.DATE, 6);

		dateString += df.format(otherD.getTime());
	    } else if (dayWeekMonth == 2) // Month
	    {
		// Resets startDate itself to the 1st, so the heading spans the whole month and later
		// monthly steps stay on the 1st.
		startDate.set(Calendar.DAY_OF_MONTH, 1);
		dateString = userHeader + df.format(startDate.getTime());

		dateString += " - ";

		GregorianCalendar otherD = new GregorianCalendar();
		otherD.setTime(startDate.getTime());
		otherD.set(Calendar.DAY_OF_MONTH,
			   otherD.getActualMaximum(Calendar.DAY_OF_MONTH));

		dateString += df.format(otherD.getTime());
	    } else {
		// Day headings use the FULL date style of the default locale, not the LONG format from
		// LocaleUtils used for the other modes.
		dateString = userHeader + DateFormat.getDateInstance(DateFormat.FULL).format(startDate
															 .getTime());
	    }

	    flow.setCurrentTextStyle(JCTextStyle.HEADING5);
	    flow.print(dateString);

	    // Passes a clone, so the content provider cannot move the loop's own startDate.
	    JComponent comp = contentProvider.createPrintView(dayWeekMonth, (Calendar) startDate.clone(),
						       startHour, endHour, showHiddenCheckBox.isSelected(),
						       new Dimension((int) pageSize.width,
								     (int) pageSize.height));

	    // Preview embeds the component in the flow. Printing pastes it 28 points down the frame,
	    // below the heading line.
	    if (printTarget instanceof PreviewTarget) {
		flow.embedComponent(comp);
	    } else {
		flow.getCurrentFrame().pasteComponent(comp,
						      new JCUnit.Point(JCUnit.POINTS, 0, 28));
	    }

	    if (dayWeekMonth == 0) {
		startDate.add(Calendar.DATE, 1);
	    } else if (dayWeekMonth == 1) {
		startDate.add(Calendar.DATE, 7);
	    } else {
		startDate.add(Calendar.MONTH, 1);
	    }

	    // The check comes before newPage, so no blank page follows the last period. A week range
	    // from the 1st to the 10th prints the 1st and 8th, then the 15th ends the loop.
	    if (startDate.after(endDate)) {
		break;
	    }

	    flow.newPage();
	}

	// After the loop the provider is told printing has finished, and only then are the settings
	// saved.
	contentProvider.endPrinting(dayWeekMonth);

	saveSettings();

	return true;
    }

    @Override
    protected void saveSettings() {
	super.saveSettings();

	String val = showHiddenCheckBox.isSelected() ? "true" : "false";
	properties.setProperty(getPanelName(dayWeekMonth) + ".ShowFullWeek", val);
    }

    /**
     * Gives the key prefix used for the saved properties and the name handed to configurePage; any
     * value other than 0 or 1 maps to the month name.
     */
    public static String getPanelName(int dayWeekMonth) {
	if (dayWeekMonth == 0) {
	    return "CalendarDayPrintPanel";
	} else if (dayWeekMonth == 1) {
	    return "CalendarWeekPrintPanel";
	} else {
	    return "CalendarMonthPrintPanel";
	}
    }

    public String getTitle() {
	if (dayWeekMonth == 0) {
	    return localeBundle.getString("Calendar\\Day_Calendar");
	} else if (dayWeekMonth == 1) {
	    return localeBundle.getString("Calendar\\Week_Calendar");
	} else {
	    return localeBundle.getString("Calendar\\Month_Calendar");
	}
    }

    /**
     * This panel is the default when the content provider reports that the view for this mode is
     * active.
     */
    public boolean isDefaultPanel() {
	return contentProvider.isViewActive(dayWeekMonth);
    }
}
