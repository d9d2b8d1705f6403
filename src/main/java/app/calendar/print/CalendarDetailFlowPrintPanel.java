/*
 * Builds a print-options panel and a JClass PageLayout document that lists the full details of
 * calendar appointments. The user prints either the selected appointment or a date range.
 * initializeComponents builds the controls and sets the default range from startDate and
 * printRange. doOk stores the chosen options and validates the dates. prepareDocument then queries
 * appointments, sorts them into one list per day, sorts each list and prints one single-column
 * table per appointment, followed by its notes. The header and body text styles are fields shared
 * with the short addRow overload, so they are replaced for each record before that record's rows
 * are added.
 */
package app.calendar.print;

import common.calendar.AlertInfo;
import app.calendar.AppointmentComparator;
import common.calendar.AppointmentData;
import common.calendar.AppointmentDetailRecord;
import common.CustomField;
import common.CustomFieldUtils;
import common.UserPreferences;

import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.StyledCheckBox;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.StyledRadioButton;
import com.uvc.widgets.RichTextPane;
import com.uvc.gui.CalendarField;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import melrerio.EntryDataLoader;
import melrerio.MelreRioPanel;
import melrerio.EventSchedule;
import melrerio.PlannerController;
import melrerio.PlannerEvent;
import melrerio.db.AppointmentQuery;

import melrerio.Appointment;

import printing.BasePanel;

import resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Element;

/**
 * Print panel for the appointment details, laid out as JClass PageLayout tables in a flow.
 */
public class CalendarDetailFlowPrintPanel extends BasePanel {
    private final AbstractApplication app;
    /**
     * Copied from the check box in doOk; read by prepareDocument to start a new page after each
     * appointment, and used to restore the check box state when the panel is initialized.
     */
    private boolean newPageAfterEach;
    private final List appointments;
    private final UserInfoData[] users;
    private final GroupFolderData[] groupFolders;
    /**
     * In range mode every element is cast to EntryDataLoader and spread over the days it occurs
     * on; in selected mode only the first element is added.
     */
    private final ArrayList selectedAppointments;
    private final PlannerController filter;
    /**
     * Only the first element is used: its id, user code and folder code drive the
     * single-appointment query.
     */
    private final PlannerEvent[] selectedItems;
    /**
     * initializeComponents handles the values 1, 2 and 5: 1 and 2 set the default end date, and 5
     * locks the panel to the selected appointment.
     */
    private final int printRange;
    private final boolean allowSelected;
    private final Calendar startDate;
    private final UserPreferences moduleContext;
    private final ResourceBundle melreRioResources = ResourceManager.getBundle("Resources/MelreRio/LocaleInfo");
    private final ResourceBundle mainResources = ResourceManager.getBundle("Resources/MainPackage/LocaleInfo");
    /**
     * Replaced with fresh clones for each printed record; the four-argument addRow reads both of
     * these fields, so they must be set before it is called.
     */
    private JCTextStyle headerStyle = null;
    private JCTextStyle bodyStyle = null;
    private ButtonGroup rangeGroup;
    private CalendarField fromDate;
    private CalendarField toDate;
    private JLabel fromLabel;
    private JLabel toLabel;
    private JCheckBox newPageCheck;
    private JPanel generalPanel;
    private JPanel rangePanel;
    private JPanel radioPanel;
    private JRadioButton selectedRadio;
    private JRadioButton printRangeRadio;
    private JTabbedPane tabs;

    /**
     * Only stores the arguments; no components exist until initializeComponents calls buildLayout.
     */
    public CalendarDetailFlowPrintPanel(AbstractApplication app, Properties properties, UserPreferences moduleContext, List appointments, UserInfoData[] users, GroupFolderData[] groupFolders, ArrayList selectedAppointments, PlannerController filter, Calendar startDate, int printRange, PlannerEvent[] selectedItems, boolean allowSelected, boolean bDefaultPanel) {
        this.app = app;
        this.selectedItems = selectedItems;
        this.appointments = appointments;
        this.users = users;
        this.groupFolders = groupFolders;
        this.selectedAppointments = selectedAppointments;
        this.filter = filter;
        this.properties = properties;
        this.moduleContext = moduleContext;
        this.startDate = startDate;
        this.printRange = printRange;
        this.allowSelected = allowSelected;
        this.bDefaultPanel = bDefaultPanel;
    }

    /**
     * Creates every Swing control and places the new-page check box, the two range radio buttons
     * and the From/To date row on a "General" tab. The two radio buttons share one ButtonGroup, so
     * selecting one clears the other.
     */
    private void buildLayout() {
        this.rangeGroup = new ButtonGroup();
        this.tabs = new JTabbedPane();
        this.generalPanel = new StyledPanel();
        this.newPageCheck = new StyledCheckBox();
        this.radioPanel = new StyledPanel();
        this.printRangeRadio = new StyledRadioButton();
        this.selectedRadio = new StyledRadioButton();
        this.rangePanel = new StyledPanel();
        this.fromLabel = new JLabel();
        this.fromDate = new CalendarField();
        this.toLabel = new JLabel();
        this.toDate = new CalendarField();
        this.setLayout(new BorderLayout());
        this.generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));
        this.newPageCheck.setText(this.melreRioResources.getString("New_page_after_each_appointment"));
        this.generalPanel.add(this.newPageCheck);
        this.radioPanel.setPreferredSize(new Dimension(440, 40));
        this.radioPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        this.rangeGroup.add(this.printRangeRadio);
        this.printRangeRadio.setSelected(true);
        this.printRangeRadio.setText(this.melreRioResources.getString("Print_Range"));
        this.radioPanel.add(this.printRangeRadio);
        this.rangeGroup.add(this.selectedRadio);
        this.selectedRadio.setText(this.melreRioResources.getString("Selected_Appointment"));
        this.radioPanel.add(this.selectedRadio);
        this.generalPanel.add(this.radioPanel);
        this.rangePanel.setPreferredSize(new Dimension(440, 90));
        this.rangePanel.setLayout(new GridBagLayout());
        this.fromLabel.setLabelFor(this.fromDate);
        this.fromLabel.setText(this.mainResources.getString("From:"));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 5, 0, 0);
        this.rangePanel.add(this.fromLabel, constraints);
        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.5D;
        constraints.insets = new Insets(0, 5, 0, 0);
        this.rangePanel.add(this.fromDate, constraints);
        this.toLabel.setLabelFor(this.toDate);
        this.toLabel.setText(this.mainResources.getString("To:"));
        constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 10, 0, 0);
        this.rangePanel.add(this.toLabel, constraints);
        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.5D;
        constraints.insets = new Insets(0, 5, 0, 5);
        this.rangePanel.add(this.toDate, constraints);
        this.generalPanel.add(this.rangePanel);
        this.tabs.addTab(this.melreRioResources.getString("General"), this.generalPanel);
        this.add(this.tabs, "Center");
    }

    /**
     * The date fields are editable only while "Print Range" is selected, because selected mode
     * ignores them.
     */
    private void updateRangeControls() {
        boolean rangeSelected = this.printRangeRadio.isSelected();
        this.fromDate.setEnabled(rangeSelected);
        this.toDate.setEnabled(rangeSelected);
    }

    protected void initializeComponents() {
        this.buildLayout();
        // Both radio buttons resync the date fields; setSelected calls made later in this method
        // fire no action events, so updateRangeControls is also called directly below.
        this.printRangeRadio.addActionListener((ev)-> {
            this.updateRangeControls();
        });
        this.selectedRadio.addActionListener((ev)-> {
            this.updateRangeControls();
        });
        String panelName = getPanelName();
        // A missing header, or one equal to the default "Calendar_Detail" text, is stored as an
        // empty string, so the printed page header stays blank unless the user entered their own.
        if(this.properties.getProperty(panelName + ".Header") == null || this.properties.getProperty(panelName + ".Header").equals(this.melreRioResources.getString("Calendar_Detail"))) {
            this.properties.setProperty(panelName + ".Header", "");
        }

        this.setupPage(panelName, true, "", "Letter", false, 0.25D, 0.5D, 0.5D, 0.5D);
        this.rangePanel.setBorder(new TitledBorder(this.melreRioResources.getString("Print_Range")));
        // printRange 5 forces selected mode and disables the range option. Otherwise the selected
        // option is disabled when it is not allowed, and preselected when it is.
        if(this.printRange == 5) {
            this.printRangeRadio.setEnabled(false);
            this.selectedRadio.setSelected(true);
        } else if(!this.allowSelected) {
            this.selectedRadio.setEnabled(false);
        } else {
            this.selectedRadio.setSelected(true);
        }

        this.fromDate.setDateOnly(true);
        this.fromDate.setCalendar(this.startDate);
        // The end date starts as a copy of startDate. For printRange 1 it moves six days on, e.g.
        // the 3rd becomes the 9th, giving a seven-day range. For printRange 2 it moves to the
        // month's last day, e.g. 10 February 2024 becomes the 29th. Any other value leaves a
        // one-day range.
        GregorianCalendar endDate = new GregorianCalendar();
        endDate.setTime(this.startDate.getTime());
        if(this.printRange == 1) {
            endDate.add(Calendar.DATE, 6);
        } else if(this.printRange == 2) {
            endDate.set(Calendar.DATE, endDate.getActualMaximum(Calendar.DATE));
        }

        this.toDate.setDateOnly(true);
        this.toDate.setCalendar(endDate);
        // Syncs the date fields with whichever radio button the branches above left selected.
        this.updateRangeControls();
        this.tabs.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), this.pageSetupPanel);
        this.newPageCheck.setSelected(this.newPageAfterEach);
        // Takes its orientation from parentDialog, which must already be set by the time this
        // method runs.
        this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
        this.validate();
    }

    /**
     * Uses the current headerStyle and bodyStyle fields, so the output depends on the styles
     * prepareDocument set for the record being printed.
     */
    protected void addRow(JCFrame frame, String label, String value, boolean leftToRight) {
        this.addRow(frame, label, value, this.headerStyle, this.bodyStyle, leftToRight);
    }

    /**
     * Builds the whole document in one pass. It gathers records into per-day lists, then walks
     * those lists day by day from the From date, printing a table and the notes for each record.
     * Errors in one record are logged and that record is skipped, so the rest still print.
     */
    public Object prepareDocument(Object target, PageFormat pageFormat, int pageIndex) {
        this.setupDocument(target, false, this.pageSetupPanel.getPageSettings(), null, null, null, null, pageFormat, pageIndex);
        JCFlow flow = new JCFlow(this.document);
        // The schedule decides which days a record occurs on; the repeat rows loaded below are
        // added to it as follow-ups before any record is tested.
        final EventSchedule schedule = new EventSchedule(null, this.fromDate.getCalendar(), this.toDate.getCalendar());
        // One list per printed day, or a single list for the selected appointment
        ArrayList[] dayLists;
        // Selected mode uses a single list at index 0. Range mode uses up to 31 slots, where index
        // n is n days after From; slots stay null until a record is added, and days beyond the
        // 31st slot are never filled or printed.
        if(this.selectedRadio.isSelected()) {
            dayLists = new ArrayList[1];
            dayLists[0] = new ArrayList();
        } else {
            dayLists = new ArrayList[31];
        }

        ResultSetInterface results = null;
        final Calendar from = this.fromDate.getCalendar();
        final Calendar to = this.toDate.getCalendar();
        if(this.selectedRadio.isSelected()) {
            // Without a selected item the results stay null, so only selectedAppointments can add
            // anything in selected mode.
            if(this.selectedItems != null && this.selectedItems.length > 0) {
                results = (new AppointmentQuery(3, this.selectedItems[0].getId(), this.selectedItems[0].getUserCode(), this.selectedItems[0].getFolderCode(), this.app)).execute();
            }
        } else {
            // Repeat items are added to the schedule before the appointments are read
            ((Runnable)()-> {
                // The query window ends one day after To so that records on the last chosen day
                // fall inside it.
                Calendar end = (Calendar)to.clone();
                end.add(Calendar.DATE, 1);
                ResultSetInterface repeatResults = (new AppointmentQuery(2, from.getTime(), end.getTime(), this.users, this.groupFolders, this.app)).execute();
                if(repeatResults != null) {
                    while(repeatResults.moveNext()) {
                        try {
                            int itemId = (int)repeatResults.getLong(0);
                            // Column 1 is read but not used; each row adds its item id, date and
                            // short value to the schedule.
                            repeatResults.getLong(1);
                            schedule.addFollowUp(itemId, repeatResults.getDate(2), repeatResults.getShort(3), true);
                        } catch (Throwable ex) {
                            UVCLogger.log(ex, "SelectUserCalendarRepeatItems: " + ex, false);
                        }
                    }

                    repeatResults.close();
                }

            }).run();
            Calendar end = (Calendar)to.clone();
            end.add(Calendar.DATE, 1);
            // The main range query uses the same widened window as the repeat query above it.
            results = (new AppointmentQuery(5, 0, from.getTime(), end.getTime(), this.users, this.groupFolders, this.app)).execute();
        }

        // The null check covers selected mode with no selected item, where no query ran.
        while(results != null && results.moveNext()) {
            try {
                EntryDataLoader record = new EntryDataLoader(this.app, true);
                // Rows that fail to load are dropped without being added to any day.
                if(record.load(results, this.groupFolders)) {
                    if(this.selectedRadio.isSelected()) {
                        dayLists[0].add(record);
                    } else {
                        PlannerEvent event = record.toPlannerEvent((MelreRioPanel)null);
                        Calendar day = (Calendar)from.clone();
                        Calendar occurrenceStart = new GregorianCalendar(1970, 1, 1);
                        GregorianCalendar occurrenceEnd = new GregorianCalendar(1970, 1, 1);

                        // Walks forward from From one day at a time, stopping after To or after 31
                        // days, whichever comes first. A record must both occur on the day and
                        // pass filter.canModify to be listed.
                        for(int dayIndex = 0; dayIndex < 31; ++dayIndex) {
                            if(schedule.occursOn(event, day, this.moduleContext.weekStartDay, -1) && this.filter.canModify(event)) {
                                EventSchedule.findNextOccurrence(event, day, this.moduleContext.weekStartDay, -1, occurrenceStart, occurrenceEnd);
                                // On From itself any occurrence is kept; on later days the record
                                // is kept only when the day of month of the occurrence start found
                                // for that day equals the day's own. For example, with From on the
                                // 1st, a start found on the 28th is listed on the 1st but not on
                                // the 2nd, since 28 ≠ 2.
                                if(day.equals(from) || occurrenceStart.get(Calendar.DATE) == day.get(Calendar.DATE)) {
                                    if(dayLists[dayIndex] == null) {
                                        dayLists[dayIndex] = new ArrayList();
                                    }

                                    dayLists[dayIndex].add(record);
                                }
                            }

                            day.add(Calendar.DATE, 1);
                            if(day.after(to)) {
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable ex) {
                UVCLogger.log(ex, "CalendarDetailPrintPanel: " + ex, false);
            }
        }

        if(results != null) {
            results.close();
        }

        // Appointments passed in by the caller are added on top of the queried ones. In range mode
        // they skip the start-day check used above, so they are listed on every day they occur on
        // within the range.
        if(this.selectedAppointments != null) {
            if(this.selectedRadio.isSelected()) {
                if(this.selectedAppointments != null) {
                    dayLists[0].add(this.selectedAppointments.get(0));
                }
            } else {
                Iterator selectedIterator = this.selectedAppointments.iterator();

                while(selectedIterator.hasNext()) {
                    EntryDataLoader record = (EntryDataLoader)selectedIterator.next();

                    try {
                        PlannerEvent event = record.toPlannerEvent((MelreRioPanel)null);
                        Calendar day = (Calendar)from.clone();

                        for(int dayIndex = 0; dayIndex < 31; ++dayIndex) {
                            if(schedule.occursOn(event, day, this.moduleContext.weekStartDay, -1) && this.filter.canModify(event)) {
                                if(dayLists[dayIndex] == null) {
                                    dayLists[dayIndex] = new ArrayList();
                                }

                                dayLists[dayIndex].add(record);
                            }

                            day.add(Calendar.DATE, 1);
                            if(day.after(to)) {
                                break;
                            }
                        }
                    } catch (Throwable ex) {
                        UVCLogger.log(ex, "CalendarDetailPrintPanel: " + ex, false);
                    }
                }
            }
        }

        // currentDay stays in step with the list index i, so recurring records can find the
        // occurrence for the day being printed.
        Calendar currentDay = (Calendar)from.clone();
        DateFormat dateFormat = LocaleUtils.getDateFormat(DateFormat.FULL);
        DateFormat dateTimeFormat = LocaleUtils.getDateTimeFormat(DateFormat.FULL, DateFormat.MEDIUM);
        DateFormat alertFormat = ResourceManager.getDateFormat(false);
        RichTextPane notesPane = new RichTextPane();
        ArrayList customFields = null;
        // templateOwner caches which owner's custom field templates are held in customFields; it
        // starts at 0.
        int templateOwner = 0;
        int printedCount = 0;

        for(int i = 0; i < dayLists.length; ++i) {
            Iterator recordIterator;
            // An empty day still advances currentDay, keeping later indexes aligned with their
            // dates.
            if(dayLists[i] == null) {
                recordIterator = (new ArrayList(0)).iterator();
            } else {
                try {
                    // If sorting throws, the error is logged and the day's list prints in
                    // insertion order.
                    Collections.sort(dayLists[i], new AppointmentComparator(true));
                } catch (Throwable ex) {
                    UVCLogger.log(ex, "CalendarDetailPrintPanel: " + ex, false);
                }

                recordIterator = dayLists[i].iterator();
            }

            while(recordIterator.hasNext()) {
                try {
                    EntryDataLoader record = (EntryDataLoader)recordIterator.next();
                    AppointmentData data = record.data;
                    AppointmentDetailRecord detail = record.details;
                    AlertInfo alert = record.alert;
                    double[] widths = new double[1];
                    widths[0] = 5.0D;
                    // One 5-inch column; the header cell holds the subject and the body cell
                    // receives every label/value row.
                    JCPageTable table = new JCPageTable(this.document, JCUnit.doublesToMeasures(JCUnit.INCHES, widths), JCTableStyle.STYLE_1);
                    JCPageTable headers = table.createHeaders();
                    this.formatTable(table, flow.getCurrentFrame(), flow.getCurrentTextStyle());
                    JCFrame headerFrame = headers.getCellFrame(0, 0);
                    this.headerStyle = (JCTextStyle)JCTextStyle.HEADING5.clone();
                    this.headerStyle.setFontFamily("Arial");
                    headerFrame.print(JCTextStyle.HEADING5, data.subject);
                    String ownerName = null;
                    int userIndex;
                    // Takes the full name of the first user whose code matches the record's owner;
                    // with no match, no Owner row is printed.
                    if(this.users != null) {
                        UserInfoData[] userList = this.users;
                        int userCount = userList.length;

                        for(userIndex = 0; userIndex < userCount; ++userIndex) {
                            UserInfoData user = userList[userIndex];
                            if(user.getUserCode() == data.userCode) {
                                ownerName = user.getFullName();
                                break;
                            }
                        }
                    }

                    // Hidden records are skipped here, before the table is added to the flow
                    // further down.
                    if(record.hidden) {
                        continue;
                    }

                    JCFrame frame = table.getCellFrame(0, 0);
                    // Fresh clones are made for each record, because addTab adds tab stops to the
                    // style and reusing one style would pile up stops from earlier records.
                    this.headerStyle = (JCTextStyle)JCTextStyle.BOLD.clone();
                    this.bodyStyle = (JCTextStyle)JCTextStyle.NORMAL.clone();
                    this.headerStyle.setFontFamily("Arial");
                    this.bodyStyle.setFontFamily("Arial");
                    boolean leftToRight = LocaleUtils.getOrientation().isLeftToRight();
                    // Right-to-left layouts place the tab stops 2 inches from the right edge and
                    // at the edge; left-to-right layouts place them at 2 and 4 inches.
                    if(!leftToRight) {
                        this.headerStyle.setAlignment(3);
                        this.bodyStyle.setAlignment(3);
                        this.bodyStyle.addTab(2, new JCUnit.Measure(JCUnit.INCHES, frame.getColumnWidth().getAs(JCUnit.INCHES) - 2.0D));
                        this.bodyStyle.addTab(2, new JCUnit.Measure(JCUnit.INCHES, frame.getColumnWidth().getAs(JCUnit.INCHES)));
                    } else {
                        this.bodyStyle.addTab(1, new JCUnit.Measure(JCUnit.INCHES, 2.0D));
                        this.bodyStyle.addTab(1, new JCUnit.Measure(JCUnit.INCHES, 4.0D));
                    }

                    this.addRow(frame, this.mainResources.getString("Description:"), data.subject, leftToRight);
                    // Status is kept in bits 8-10 of the flags
                    if((data.status >> 8 & 7) > 0) {
                        // For a status of 0x0300, (0x300 >> 8) & 7 is 3, so entry 3 of the status
                        // text array is printed; a zero field adds no Status row.
                        this.addRow(frame, this.mainResources.getString("Status:"), ResourceManager.getStringArray("AppointmentStatusText")[data.status >> 8 & 7], leftToRight);
                    }

                    if(ownerName != null) {
                        this.addRow(frame, LocaleUtils.getString("Resources/LocaleInfo", "Owner:"), ownerName, leftToRight);
                    }

                    if(data.location != null && data.location.length() > 0) {
                        this.addRow(frame, this.melreRioResources.getString("Location:"), data.location, leftToRight);
                    }

                    Calendar occurrenceStart = new GregorianCalendar(1970, 1, 1);
                    Calendar occurrenceEnd = new GregorianCalendar(1970, 1, 1);
                    // In range mode a recurring record prints the dates of its occurrence on
                    // currentDay, and is skipped when none is found. Otherwise the stored start
                    // and end are used, and a null end leaves occurrenceEnd at its 1970
                    // placeholder.
                    if(!this.selectedRadio.isSelected() && detail.recurrenceType > 0) {
                        if(EventSchedule.findNextOccurrence(record.toPlannerEvent((MelreRioPanel)null), currentDay, this.moduleContext.weekStartDay, -1, occurrenceStart, occurrenceEnd) == null) {
                            continue;
                        }
                    } else {
                        occurrenceStart.setTime(data.startDate);
                        if(data.endDate != null) {
                            occurrenceEnd.setTime(data.endDate);
                        }
                    }

                    // An all-day span prints dates only; any other span adds the time.
                    if(PlannerEvent.isAllDay(occurrenceStart, occurrenceEnd)) {
                        this.addRow(frame, this.melreRioResources.getString("Start_Date:"), dateFormat.format(occurrenceStart.getTime()), leftToRight);
                        this.addRow(frame, this.melreRioResources.getString("End_Date:"), dateFormat.format(occurrenceEnd.getTime()), leftToRight);
                    } else {
                        this.addRow(frame, this.melreRioResources.getString("Start_Date:"), dateTimeFormat.format(occurrenceStart.getTime()), leftToRight);
                        this.addRow(frame, this.melreRioResources.getString("End_Date:"), dateTimeFormat.format(occurrenceEnd.getTime()), leftToRight);
                    }

                    // Time zone, priority and category are stored as indexes into localized string
                    // arrays.
                    this.addRow(frame, this.melreRioResources.getString("Time_Zone:"), ResourceManager.getStringArray("TimeZoneText")[data.timeZoneId], leftToRight);
                    this.addRow(frame, this.mainResources.getString("Priority:"), ResourceManager.getStringArray("AppointmentPriorityText")[data.priority], leftToRight);
                    this.addRow(frame, this.melreRioResources.getString("CategoryType:"), ResourceManager.getStringArray("AppointmentCategoryText")[data.category], leftToRight);
                    if(data.categoryLinks != null && data.categoryLinks.length() > 0) {
                        this.addRow(frame, this.mainResources.getString("Linked_Categories:"), data.categoryLinks, leftToRight);
                    }

                    if(data.contactLinks != null && data.contactLinks.length() > 0) {
                        this.addRow(frame, this.mainResources.getString("Linked_Contacts:"), Appointment.formatContacts(data.contactLinks), leftToRight);
                    }

                    this.addRow(frame, this.melreRioResources.getString("Created_By:"), record.createdBy, leftToRight);
                    // Alert rows appear only when a positive lead time and recipients are present.
                    // The channel text lists each enabled channel followed by a space; for instant
                    // message plus email it reads as the instant-message label, a space, then the
                    // address with the email label and a trailing space.
                    if(alert.leadTime > 0 && alert.recipients != null) {
                        frame.newLine(this.headerStyle);
                        this.addRow(frame, this.melreRioResources.getString("Alert_Time:"), alertFormat.format(alert.getAlertDate()), leftToRight);
                        String channels = "";
                        if(alert.instantMessage) {
                            channels = channels + LocaleUtils.getString("Resources/LocaleInfo", "UVC_Instant_Message") + ' ';
                        }

                        if(alert.mobile) {
                            channels = channels + alert.mobileNumber + LocaleUtils.getString("Resources/LocaleInfo", "(Mobile)") + ' ';
                        }

                        if(alert.email) {
                            channels = channels + alert.emailAddress + LocaleUtils.getString("Resources/LocaleInfo", "(Email)") + ' ';
                        }

                        this.addRow(frame, this.melreRioResources.getString("Alert_Sent_Using:"), channels, leftToRight);
                    }

                    // For recurring records the repeat start is always the stored start date, not
                    // the occurrence printed above.
                    if(detail.recurrenceType > 0) {
                        frame.newLine(this.headerStyle);
                        if(data.startDate != null) {
                            this.addRow(frame, this.melreRioResources.getString("Repeat_Start_Date:"), dateTimeFormat.format(data.startDate), leftToRight);
                        }

                        this.addRow(frame, this.melreRioResources.getString("Repeat:"), detail.getRepeatText(), leftToRight);
                        if(detail.hasEndDate) {
                            if(detail.patternEndDate != null) {
                                this.addRow(frame, this.melreRioResources.getString("Stop_Repeat_on:"), dateFormat.format(detail.patternEndDate), leftToRight);
                            }
                        }
                    }

                    // Custom field templates are reloaded only when the owner changes
                    if(data.userCode != templateOwner) {
                        customFields = CustomFieldUtils.parseTemplates(this.moduleContext.getModuleCustomFieldsTemplates(2, data.userCode), true);
                        templateOwner = data.userCode;
                    }

                    if(customFields != null) {
                        Iterator fieldIterator = customFields.iterator();

                        String fieldValue;
                        // Values are cleared first, so a template list reused across records of
                        // the same owner never shows the previous record's values.
                        while(fieldIterator.hasNext()) {
                            CustomField field = (CustomField)fieldIterator.next();
                            field.setValue("");
                        }

                        // Custom values come from the record's XML; without a "UVCFields1.0" root
                        // no custom section is printed.
                        Element fieldsElement = CustomFieldUtils.findRoot(CustomFieldUtils.parseDocument(data.customFields), "UVCFields1.0");
                        if(fieldsElement != null) {
                            CustomFieldUtils.loadValues(customFields, fieldsElement);
                            frame.newLine(this.headerStyle);
                            Iterator valueIterator = customFields.iterator();

                            while(valueIterator.hasNext()) {
                                CustomField field = (CustomField)valueIterator.next();
                                fieldValue = field.getValue();
                                // Only fields with a value that are not marked hidden get a row.
                                if(fieldValue != null && !field.hidden) {
                                    this.addRow(frame, CustomFieldUtils.getLabel(field.name), fieldValue, leftToRight);
                                }
                            }
                        }
                    }

                    // The table is added to the flow only after all its rows are written; the
                    // notes follow it as plain flow text.
                    frame.newLine(this.headerStyle);
                    flow.print(table);
                    if(data.notes != null && data.notes.length() > 0) {
                        flow.setCurrentTextStyle(this.headerStyle);
                        flow.print(this.melreRioResources.getString("Notes:"));
                        flow.newLine();
                        flow.setCurrentTextStyle(this.bodyStyle);
                        // Notes are converted to plain text through the text pane
                        notesPane.setContent(data.notes);
                        // The text pane turns the stored rich notes into plain text, and that text
                        // replaces the record's notes field before it is printed.
                        data.notes = notesPane.getDocument().getText(0, notesPane.getDocument().getLength());
                        this.printNotes(flow, data.notes, false);
                    }

                    flow.newParagraph();
                    // The page break follows the trailing paragraph, so the next appointment
                    // starts on a new page.
                    if(this.newPageAfterEach) {
                        flow.newPage();
                    }

                    ++printedCount;
                } catch (Throwable ex) {
                    // A failing record is logged and the loop moves on to the next record of the
                    // same day.
                    UVCLogger.log(ex, "CalendarDetailPrintPanel: " + ex, true);
                }
            }

            // The loop stops once currentDay passes To. In selected mode there is only one list,
            // so it ends after one pass anyway.
            currentDay.add(Calendar.DATE, 1);
            if(currentDay.after(to)) {
                break;
            }
        }

        flow.newParagraph();
        return this.document;
    }

    /**
     * When not cancelled, the new-page option is stored and, in range mode, both dates must pass
     * validateDate; a failure returns false. When cancelled, saveSettings is called and true is
     * returned.
     */
    public boolean doOk(boolean cancelled) {
        if(!cancelled) {
            this.newPageAfterEach = this.newPageCheck.isSelected();
            if(!this.selectedRadio.isSelected()) {
                this.fromDate.getCalendar();
                this.toDate.getCalendar();
                if(!this.fromDate.validateDate(false, true, true, this.melreRioResources.getString("From_Date"))) {
                    return false;
                }

                if(!this.toDate.validateDate(false, true, true, this.melreRioResources.getString("To_Date"))) {
                    return false;
                }
            }

            return true;
        } else {
            this.saveSettings();
            return true;
        }
    }

    /**
     * Also used as the prefix of the ".Header" property key checked in initializeComponents.
     */
    public static String getPanelName() {
        return "CalendarDetailPrintPanel";
    }

    /**
     * The resource key includes a backslash-separated path, and the panel's title is read from the
     * MelreRio bundle under that key.
     */
    public String getTitle() {
        return this.melreRioResources.getString("Calendar\\Calendar_Detail");
    }
}
