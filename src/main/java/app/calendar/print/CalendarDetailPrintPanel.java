/*
 * Builds the options panel for printing calendar appointments in detail, then gathers and lays out
 * the appointments to be printed. The user picks either the selected appointment or a From/To date
 * range. prepareDocument queries the database for that choice, places each appointment into
 * per-day lists in appointmentsByDay, sorts them and returns a page provider bound to this panel.
 * That provider calls back into hasPage, getPrintable and getDetailDocument, which all map a page
 * index to an appointment through getAppointmentAt, so prepareDocument must run before any of
 * them. Each appointment uses two page indexes: an even one for its detail summary and custom
 * fields, and the following odd one for its notes body.
 */
package app.calendar.print;

import common.CustomField;
import common.CustomFieldUtils;
import common.UserPreferences;
import common.calendar.AlertInfo;
import app.calendar.AppointmentComparator;
import common.calendar.AppointmentData;
import common.calendar.AppointmentDetailRecord;
import melrerio.Appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.print.AbtractPrintableProvider;
import com.uvc.print.PrintDocumentPane;
import com.uvc.print.PrintablePageProvider;
import com.uvc.print.TextPanePrintable;
import com.uvc.gui.BodyTextUtils;
import com.uvc.gui.CalendarField;
import com.uvc.gui.PrintEditorPane;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.StyledRadioButton;
import com.uvc.gui.text.HtmlUtils;
import com.uvc.gui.text.RichTextEditorKit;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import melrerio.EntryDataLoader;
import melrerio.MelreRioPanel;
import melrerio.EventSchedule;
import melrerio.PlannerController;
import melrerio.PlannerEvent;
import melrerio.db.AppointmentQuery;

import printing.AbstractPrintPanel;

import resources.AppGlobals;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.html.HTML;

import org.w3c.dom.Element;

public class CalendarDetailPrintPanel extends AbstractPrintPanel implements PrintablePageProvider {

  // ---------------------------------------------------------------------------------------------
  // Instance Variables
  // ---------------------------------------------------------------------------------------------

  private final AbstractApplication application;
  private final List appointmentSource;
  private final UserInfoData[] users;
  private final GroupFolderData[] groupFolders;
  /**
   * Extra appointment loaders merged after the query results: in selection mode only the first one
   * is used, and in range mode each is placed on every day it occurs.
   */
  private final ArrayList selectedItems;

  /**
   * Consulted through canModify: an appointment is placed on a day only when this returns true for
   * it.
   */
  private final PlannerController appointmentFilter;
  private final PlannerEvent[] selectedAppointments;
  /**
   * Codes read in initializeComponents and getPrintable: 1 moves the default To date six days past
   * From, 2 moves it to the last day of the month, and 5 forces single-appointment printing and
   * prints the supplied document.
   */
  private final int rangeType;
  /**
   * When false and rangeType is not 5, the Selected Appointment option is disabled.
   */
  private final boolean selectionAvailable;
  /**
   * Initial From date, and the base from which the default To date is computed.
   */
  private final Calendar startDate;

  /**
   * Supplies weekStartDay for every occurrence check.
   */
  private final UserPreferences settings;

  /**
   * Optional pane from the caller. When set, it renders notes bodies in place of a pane created
   * here, and with rangeType 5 its own text is printed as is.
   */
  private PrintEditorPane document;
  /**
   * Created on the first body page when no document is supplied, then reused for later pages.
   */
  private PrintEditorPane defaultDocument;

  /** The list of lists of appointments (one list for each day). */
  private ArrayList[] appointmentsByDay;

  private final ResourceBundle melreRioBundle = AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
  private final ResourceBundle mainBundle = AppGlobals.getBundle("Resources/MainPackage/LocaleInfo");

  // ---------------------------------------------------------------------------------------------
  // GUI Components
  // ---------------------------------------------------------------------------------------------

  private ButtonGroup rangeGroup;
  private CalendarField fromDate;
  private CalendarField toDate;
  private JLabel fromLabel;
  private JLabel toLabel;

  private JPanel generalPanel;
  private JPanel rangePanel;
  private JPanel radioPanel;
  private JRadioButton selectedAppointmentButton;
  private JRadioButton printRangeButton;
  private JTabbedPane tabs;

  // ---------------------------------------------------------------------------------------------
  // Custom Fields
  // ---------------------------------------------------------------------------------------------

  /** The custom field templates of the owner whose fields were printed last. */
  private List userFieldTemplates = null;

  /** The owner code for which the custom field templates were loaded. */
  private int cachedUserCode = 0;

  /**
   * Only stores the inputs; the Swing components are built later by initializeComponents.
   * properties and bDefaultPanel are inherited fields.
   */
  public CalendarDetailPrintPanel(AbstractApplication application, Properties properties,
      UserPreferences settings, List appointmentSource, UserInfoData[] users,
      GroupFolderData[] groupFolders, ArrayList selectedItems, PlannerController appointmentFilter,
      Calendar startDate, int rangeType, PlannerEvent[] selectedAppointments,
      PrintEditorPane document, boolean selectionAvailable, boolean bDefaultPanel) {
    super();

    this.application = application;
    this.selectedAppointments = selectedAppointments;
    this.appointmentSource = appointmentSource;
    this.users = users;
    this.groupFolders = groupFolders;
    this.selectedItems = selectedItems;
    this.appointmentFilter = appointmentFilter;
    this.properties = properties;
    this.settings = settings;
    this.startDate = startDate;
    this.rangeType = rangeType;
    this.document = document;
    this.selectionAvailable = selectionAvailable;
    this.bDefaultPanel = bDefaultPanel;
  }

  /** Creates the components of this panel. */
  private void createComponents() {
    // Builds a single General tab: a row with the two range radio buttons, grouped so only one can
    // be selected, above a grid-bag row holding the From and To labels with their date fields.
    rangeGroup = new ButtonGroup();
    tabs = new JTabbedPane();
    generalPanel = new StyledPanel();
    radioPanel = new StyledPanel();
    printRangeButton = new StyledRadioButton();
    selectedAppointmentButton = new StyledRadioButton();
    rangePanel = new StyledPanel();
    fromLabel = new JLabel();
    fromDate = new CalendarField();
    toLabel = new JLabel();
    toDate = new CalendarField();
    //======== this ========
    setLayout(new BorderLayout());
    //======== generalPanel ========
    {
      generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));
      //======== radioPanel ========
      radioPanel.setPreferredSize(new Dimension(440, 40));
      radioPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
      //---- printRangeButton ----
      rangeGroup.add(printRangeButton);
      // Print Range starts selected; initializeComponents may switch the choice afterwards
      // according to rangeType and selectionAvailable.
      printRangeButton.setSelected(true);
      printRangeButton.setText(melreRioBundle.getString("Print_Range"));
      radioPanel.add(printRangeButton);
      //---- selectedAppointmentButton ----
      rangeGroup.add(selectedAppointmentButton);
      selectedAppointmentButton.setText(melreRioBundle.getString("Selected_Appointment"));
      radioPanel.add(selectedAppointmentButton);
      generalPanel.add(radioPanel);
      //======== rangePanel ========
      rangePanel.setPreferredSize(new Dimension(440, 90));
      rangePanel.setLayout(new GridBagLayout());
      //---- fromLabel ----
      fromLabel.setLabelFor(fromDate);
      fromLabel.setText(mainBundle.getString("From:"));
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(0, 5, 0, 0);
      rangePanel.add(fromLabel, gridBagConstraints);
      //---- fromDate ----
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      // Both date fields have weightx 0.5, so spare width is split evenly between them.
      gridBagConstraints1.weightx = 0.5;
      gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
      rangePanel.add(fromDate, gridBagConstraints1);
      //---- toLabel ----
      toLabel.setLabelFor(toDate);
      toLabel.setText(mainBundle.getString("To:"));
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.insets = new Insets(0, 10, 0, 0);
      rangePanel.add(toLabel, gridBagConstraints2);
      //---- toDate ----
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints3.weightx = 0.5;
      gridBagConstraints3.insets = new Insets(0, 5, 0, 5);
      rangePanel.add(toDate, gridBagConstraints3);
      generalPanel.add(rangePanel);
    }
    tabs.addTab(melreRioBundle.getString("General"), generalPanel);
    add(tabs, BorderLayout.CENTER);
  }

  private void updateRangeControls() {
    // Enables the date fields only while Print Range is selected, because selection mode ignores
    // them.
    final boolean range = printRangeButton.isSelected();

    fromDate.setEnabled(range);
    toDate.setEnabled(range);
  }

  /**
   * Must run after construction and before prepareDocument, since it creates every control the
   * later methods read.
   */
  protected void initializeComponents() {
    // Create the component.
    createComponents();

    // Both buttons share the same handler, so switching modes in either direction refreshes the
    // date fields.
    printRangeButton.addActionListener(e -> updateRangeControls());

    selectedAppointmentButton.addActionListener(e -> updateRangeControls());

    // Apply the settings, if necessary.
    final String propertyPrefix = getPropertyPrefix();

    // Remove the header if it's the default.
    if ((properties.getProperty(propertyPrefix + ".Header") == null) ||
        (properties.getProperty(propertyPrefix + ".Header").equals(
            melreRioBundle.getString("Calendar_Detail")))) {
      // A missing header, or one equal to the localized default title, is stored as an empty
      // string.
      properties.setProperty(propertyPrefix + ".Header", "");
    }

    setupPage(propertyPrefix, true, "", "Letter", false, 0.25, 0.5, 0.5, 0.5);

    rangePanel.setBorder(new TitledBorder(melreRioBundle.getString("Print_Range")));

    // rangeType 5 locks the panel to the selected appointment. Otherwise the selection option is
    // disabled when nothing is selected, and preselected when something is.
    if (rangeType == 5) {
      printRangeButton.setEnabled(false);
      selectedAppointmentButton.setSelected(true);
    } else if (!selectionAvailable) {
      selectedAppointmentButton.setEnabled(false);
    } else {
      selectedAppointmentButton.setSelected(true);
    }

    fromDate.setDateOnly(true);
    fromDate.setCalendar(startDate);

    // The To date starts as a copy of the From date, so the adjustments below leave startDate
    // unchanged.
    Calendar endDate = new GregorianCalendar();
    endDate.setTime(startDate.getTime());

    // Example: with rangeType 1 and a From date on the 10th, To becomes the 16th, seven days
    // inclusive. With rangeType 2 in a 30-day month, To becomes the 30th. Any other code leaves To
    // equal to From.
    if (rangeType == 1) {
      endDate.add(Calendar.DATE, 6);
    } else if (rangeType == 2) {
      endDate.set(Calendar.DATE, endDate.getActualMaximum(Calendar.DATE));
    }

    toDate.setDateOnly(true);
    toDate.setCalendar(endDate);

    // Syncs the date fields with whichever radio button the branches above left selected.
    updateRangeControls();

    // Add the page setup panel and validate the dialog.
    tabs.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
        "Page_Setup"), pageSetupPanel);

    // parentDialog is inherited; its orientation is applied to this panel and both tabs.
    applyComponentOrientation(parentDialog.getComponentOrientation());
    this.validate();
  }

  /**
   * Rebuilds appointmentsByDay on every call. Selection mode uses one list. Range mode uses 31
   * slots, one per day counted from the From date, and each slot stays null until that day gets an
   * appointment.
   */
  public Object prepareDocument(Object document, PageFormat pageFormat, int numberOfPages) {
    final EventSchedule scheduler = new EventSchedule(null, fromDate.getCalendar(),
        toDate.getCalendar());

    if (selectedAppointmentButton.isSelected()) {
      appointmentsByDay = new ArrayList[1];
      appointmentsByDay[0] = new ArrayList();
    } else {
      // Create one appointment list per day.
      appointmentsByDay = new ArrayList[31];
    }

    ResultSetInterface results = null;
    final Calendar queryStart = fromDate.getCalendar();
    final Calendar queryEnd = toDate.getCalendar();

    // Selection mode loads only the first selected appointment, by its id, user code and folder
    // code. With no selection, results stay null and only selectedItems can fill the list.
    if (selectedAppointmentButton.isSelected()) {
      if ((selectedAppointments != null) && (selectedAppointments.length > 0)) {
        results = (new AppointmentQuery(3,
            selectedAppointments[0].getId(), selectedAppointments[0].getUserCode(),
            selectedAppointments[0].getFolderCode(), application)).execute();
      }
    } else {
      ((Runnable) () -> {
        // Repeat rows for the range are fed to the scheduler before the main query is read, so the
        // occurrence checks below can take them into account. A row that fails to read is logged
        // and skipped.
        final Calendar queryEnd2 = (Calendar) queryEnd.clone();

        // The upper bound is moved one day past the To date so that the To day itself lies inside
        // the queried span.
        queryEnd2.add(Calendar.DATE, 1);

        final ResultSetInterface results2 = new AppointmentQuery(2,
            queryStart.getTime(), queryEnd2.getTime(), users, groupFolders, application).execute();

        if (results2 != null) {
          while (results2.moveNext()) {
            try {
              final int repeatId = results2.getLong(0);
              results2.getLong(1);
              scheduler.addFollowUp(repeatId, results2.getDate(2), results2.getShort(3), true);
            } catch (Throwable ig) {
              UVCLogger.log(ig, "SelectUserCalendarRepeatItems: " + ig, false);
            }
          }

          results2.close();
        }
      }).run();

      final Calendar queryEnd2 = (Calendar) queryEnd.clone();

      // The main appointment query uses the same one-day extension.
      queryEnd2.add(Calendar.DATE, 1);
      results = (new AppointmentQuery(5, 0,
          queryStart.getTime(), queryEnd2.getTime(), users, groupFolders,
          application)).execute();
    }

    // Each row becomes a loader. Rows whose load returns false are skipped, and any exception
    // drops just that row after logging it.
    while ((results != null) && (results.moveNext())) {
      try {
        final EntryDataLoader appt = new EntryDataLoader(application, true);

        if (!appt.load(results, groupFolders)) {
          continue;
        }

        if (selectedAppointmentButton.isSelected()) {
          appointmentsByDay[0].add(appt);
        } else {
          // Hidden appointments are left out of range printing but kept when printing a selection.
          if (appt.hidden) {
            continue;
          }

          final PlannerEvent evt = appt.toPlannerEvent((MelreRioPanel) null);
          // Walks day by day from the From date, with the slot index equal to the day offset, and
          // stops after the To date or after 31 days, whichever comes first.
          final Calendar startDate = (Calendar) queryStart.clone();
          final Calendar start = new GregorianCalendar(1970, 1, 1);
          final GregorianCalendar end = new GregorianCalendar(1970, 1, 1);

          // Put the appointment into all the applicable days in the range.
          for (int index = 0; index < 31; index++) {
            if ((scheduler.occursOn(evt, startDate, settings.weekStartDay, -1)) &&
                    (appointmentFilter.canModify(evt))) {
              EventSchedule.findNextOccurrence(evt, startDate, settings.weekStartDay, -1, start, end);

              // On the first day of the range the appointment is listed whenever it occurs. On a
              // later day it is listed only when its next occurrence starts on that day; the check
              // compares only the day-of-month field. Example: a From date on the 3rd and an
              // occurrence starting on the 5th give slot 2, and also slot 0 if occursOn holds on
              // the 3rd.
              if (startDate.equals(queryStart) || (start.get(Calendar.DATE) == startDate.get(Calendar.DATE))) {
                if (appointmentsByDay[index] == null) {
                  appointmentsByDay[index] = new ArrayList();
                }

                appointmentsByDay[index].add(appt);
              }
            }

            // The date advances after the check, so slot 0 is the From day itself.
            startDate.add(Calendar.DATE, 1);

            if (startDate.after(queryEnd)) {
              break;
            }
          }
        }
      } catch (Throwable ig) {
        UVCLogger.log(ig, "CalendarDetailPrintPanel: " + ig, false);
      }
    }

    if (results != null) {
      results.close();
    }

    // Caller-supplied loaders are added after the query results.
    if (selectedItems != null) {
      if (selectedAppointmentButton.isSelected()) {
        if (selectedItems != null) {
          appointmentsByDay[0].add(selectedItems.get(0));
        }
      } else {
        // Unlike the query loop, these are placed on every day that occursOn and canModify accept.
        // There is no check on the occurrence's start day and no hidden check.
        for (EntryDataLoader appt : (ArrayList<EntryDataLoader>) selectedItems) {
          try {
            final PlannerEvent evt = appt.toPlannerEvent((MelreRioPanel) null);
            final Calendar startDate = (Calendar) queryStart.clone();

            // Put the appointment into all the applicable days in the range.
            for (int index = 0; index < 31; index++) {
              if ((scheduler.occursOn(evt, startDate, settings.weekStartDay, -1)) &&
                      (appointmentFilter.canModify(evt))) {
                if (appointmentsByDay[index] == null) {
                  appointmentsByDay[index] = new ArrayList();
                }

                appointmentsByDay[index].add(appt);
              }

              startDate.add(Calendar.DATE, 1);

              if (startDate.after(queryEnd)) {
                break;
              }
            }
          } catch (Throwable ig) {
            UVCLogger.log(ig, "CalendarDetailPrintPanel: " + ig, false);
          }
        }
      }
    }

    // Each day's list is sorted on its own with AppointmentComparator; a failure leaves that day
    // unsorted and is logged.
    for (int index = 0; index < appointmentsByDay.length; index++) {
      try {
        if (appointmentsByDay[index] != null) {
          Collections.sort(appointmentsByDay[index],
              new AppointmentComparator(true));
        }
      } catch (Throwable ig) {
        UVCLogger.log(ig, "CalendarDetailPrintPanel: " + ig, false);
      }
    }

    // The returned provider holds this panel and calls back into it for page content.
    return new AbtractPrintableProvider(this,
        new MessageFormat("{1}"), 4,
        new MessageFormat("Page - {0}"), 0, pageFormat,
        -1);
  }

  /**
   * With ok false, validates the range dates and returns false, keeping the dialog open, when
   * either date is invalid; selection mode skips the check. With ok true, saves the settings and
   * returns true.
   */
  public boolean doOk(boolean ok) {
    if (!ok) {
      // Validate the date range, if a range is printed.
      if (!selectedAppointmentButton.isSelected()) {
        fromDate.getCalendar();
        toDate.getCalendar();

        if ((!fromDate.validateDate(false, true, true,
            melreRioBundle.getString("From_Date"))) ||
                (!toDate.validateDate(false, true, true,
                    melreRioBundle.getString("To_Date")))) {
          return false;
        }
      }

      return true;
    }

    // Save the settings.
    saveSettings();

    return true;
  }

  public static String getPropertyPrefix() {
    // Also the prefix of this panel's property keys, such as the header key checked in
    // initializeComponents.
    return "CalendarDetailPrintPanel";
  }

  public String getTitle() {
    return melreRioBundle.getString("Calendar\\Calendar_Detail");
  }

  /**
   * Even indexes map to the custom fields of appointment pageIndex/2, and odd indexes map to its
   * notes body. Example: index 5 gives the body of appointment 2, and index 4 gives its custom
   * fields.
   */
  public Printable getPrintable(int pageIndex) {
    if ((pageIndex % 2) == 0) {
      return getUserFieldsPrintable(pageIndex / 2);
    }

    final EntryDataLoader appt = getAppointmentAt(pageIndex / 2);

    if (appt == null) {
      return null;
    }

    // Print the supplied document when a single appointment is printed.
    if ((rangeType == 5) && (document != null)) {
      // With rangeType 5, the whole supplied document text is printed instead of the appointment
      // notes.
      return document.createPrintable(null, document.getDocumentText(false), true);
    }

    // Set up the editor kit for HTML and RTF documents.
    final RichTextEditorKit kit = new RichTextEditorKit();

    // A supplied document replaces defaultDocument on each call. Otherwise a single read-only pane
    // with the rich-text kit is built once and reused.
    if (document != null) {
      // Use the supplied document to render the HTML or RTF objects.
      defaultDocument = document;
    } else if (defaultDocument == null) {
      // Use the default document to render the HTML or RTF objects.
      defaultDocument = new PrintEditorPane();
      defaultDocument.setEditable(false);
      defaultDocument.setEditorKit(kit);
    }

    // Null notes are treated as empty text.
    String body = appt.data.notes;

    if (body == null) {
      body = "";
    }

    // The format is detected in order: an html tag means HTML, then the \rtf marker means RTF, and
    // anything else is plain text. Each case is converted to the body text the pane prints.
    if (HtmlUtils.indexOfTag(body, 0, false, false,
            new HTML.Tag[]{ HTML.Tag.HTML }) != -1) {
      // Extract the message body from an HTML document.
      body = HtmlUtils.extractBody(body, false);
    } else if (body.contains("\\rtf")) {
      // Extract the message body from an RTF document.
      body = BodyTextUtils.rtfToText(body, kit);
    } else {
      // Extract the message body from a plain text document.
      body = BodyTextUtils.plainToText(body, null, true);
    }

    // Use the document to print the message body.
    return defaultDocument.createPrintable(kit, body, true);
  }

  /**
   * Counts through the day lists in order, skipping null days, so index is a flat position over
   * all days. An appointment listed on several days is counted once per day. Example: day 0 with
   * two items, day 1 null and day 2 with three items make index 3 the second item of day 2.
   * Returns null past the end.
   */
  private EntryDataLoader getAppointmentAt(int index) {
    int dayIndex;
    int itemIndex = 0;

    for (dayIndex = 0; dayIndex < appointmentsByDay.length; dayIndex++) {
      if (appointmentsByDay[dayIndex] != null) {
        for (Iterator itr = appointmentsByDay[dayIndex].iterator();
             itr.hasNext(); itemIndex++) {
          EntryDataLoader appt = (EntryDataLoader) itr.next();

          if (itemIndex == index) {
            return appt;
          }
        }
      }
    }

    return null;
  }

  /**
   * Builds a styled summary of appointment index/2 for even indexes. Odd indexes and indexes past
   * the end give null.
   */
  public PrintDocumentPane getDetailDocument(int index, boolean isPreview) {
    // Detail documents are only on even pages.
    if ((index % 2) > 0) {
      return null;
    }

    final EntryDataLoader appt = getAppointmentAt(index / 2);

    if (appt == null) {
      return null;
    }

    final AppointmentData appointmentData = appt.data;
    final AppointmentDetailRecord appointmentDetail = appt.details;
    final AlertInfo alertData = appt.alert;
    String ownerName = null;

    // The owner name is found by matching user codes. When users is null or nothing matches, the
    // Owner line is omitted.
    if (users != null) {
      for (UserInfoData ui : users) {
        if (ui.getUserCode() == appointmentData.userCode) {
          ownerName = ui.getFullName();
          break;
        }
      }
    }

    // Set up the date formatters.
    DateFormat dateFormatter = LocaleUtils.getDateFormat(DateFormat.FULL);
    DateFormat dateTimeFormat = LocaleUtils.getDateTimeFormat(DateFormat.FULL, DateFormat.MEDIUM);
    DateFormat alertTimeFormat = AppGlobals.getDateFormat(false);
    PrintDocumentPane printDoc = new PrintDocumentPane();

    printDoc.setEditable(false);

    final StyledDocument document = printDoc.getStyledDocument();

    // Set up the styles for the document.
    StyleContext styleContext = new StyleContext();

    // Hidden appointments yield an empty document.
    if (appt.hidden) {
      return printDoc;
    }

    Style normal = styleContext.addStyle("normalAttr", null);

    StyleConstants.setFontSize(normal, 9);
    // Every label ends with a tab, so the stops at 140 and 300 points line the values up in a
    // column after the labels.
    normal.addAttribute(StyleConstants.TabSet, new TabSet(new TabStop[]{
        new TabStop(140f), new TabStop(300f)
    }));

    // The bold label style and the 18-point title style inherit the 9-point size and tab stops
    // from normal; the title overrides the size.
    Style headerAttr = styleContext.addStyle("nameAttr", normal);

    StyleConstants.setBold(headerAttr, true);

    Style titleAttr = styleContext.addStyle("titleAttr", normal);

    StyleConstants.setFontSize(titleAttr, 18);
    StyleConstants.setBold(titleAttr, true);

    // Any exception, such as an index past the end of a text array, stops adding lines. The
    // partial document is still returned after logging.
    try {
      // Set the default paragraph style.
      printDoc.setParagraphAttributes(normal, false);

      // Insert the title.
      document.insertString(document.getLength(),
          appointmentData.subject + "\n\n", titleAttr);

      // Document the status.
      if (((appointmentData.status >> 8) & 7) > 0) {
        // Bits 8 to 10 of status select the status text. Example: status 0x0300 gives (0x0300 >>
        // 8) & 7 = 3, the fourth entry. A result of 0 omits the line.
        document.insertString(document.getLength(), LocaleUtils.getString(
            "Resources/MainPackage/LocaleInfo", "Status:") + '\t', headerAttr);
        document.insertString(document.getLength(), (AppGlobals.getStringArray(
                "AppointmentStatusText")[(appointmentData.status >> 8) & 7]) + '\n', normal);
      }

      // Document the owner.
      if (ownerName != null) {
        document.insertString(document.getLength(), LocaleUtils.getString(
            "Resources/LocaleInfo", "Owner:") + '\t', headerAttr);
        document.insertString(document.getLength(), ownerName + '\n', normal);
      }

      // Document the location.
      if ((appointmentData.location != null) && (appointmentData.location.length() > 0)) {
        document.insertString(document.getLength(), LocaleUtils.getString(
            "Resources/MelreRio/LocaleInfo", "Location:") + '\t', headerAttr);
        document.insertString(document.getLength(), appointmentData.location + '\n',
            normal);
      }

      // In the stored-dates branch, start is always set, while stop keeps its initial value when
      // endDate is null.
      final Calendar start = new GregorianCalendar(1970, 1, 1);
      final Calendar stop = new GregorianCalendar(1970, 1, 1);

      // In range mode, a repeating appointment shows its next occurrence from the From date rather
      // than its stored dates. Selection mode always shows the stored dates.
      if (!selectedAppointmentButton.isSelected() && (appointmentDetail.recurrenceType > 0)) {
        // For repeating appointments, set the start and stop dates
        // according to the repeating settings.
        final PlannerEvent evt = appt.toPlannerEvent((MelreRioPanel) null);
        final Calendar startDate = (Calendar) fromDate.getCalendar().clone();

        EventSchedule.findNextOccurrence(evt, startDate, settings.weekStartDay, -1, start, stop);
      } else {
        // Use the stored start and end dates.
        start.setTime(appointmentData.startDate);

        if (appointmentData.endDate != null) {
          stop.setTime(appointmentData.endDate);
        }
      }

      // Document the start date.
      final boolean allDay = PlannerEvent.isAllDay(start, stop);

      // All-day spans print the date only; other spans print the full date with a medium time.
      final DateFormat rangeFormat = allDay ? dateFormatter : dateTimeFormat;
      document.insertString(document.getLength(), LocaleUtils.getString(
          "Resources/MelreRio/LocaleInfo", "Start_Date:") + '\t', headerAttr);
      document.insertString(document.getLength(),
          rangeFormat.format(start.getTime()) + '\n', normal);

      // Document the end date.
      document.insertString(document.getLength(), LocaleUtils.getString(
          "Resources/MelreRio/LocaleInfo", "End_Date:") + '\t', headerAttr);
      document.insertString(document.getLength(),
          rangeFormat.format(stop.getTime()) + '\n', normal);

      // Document the time zone.
      document.insertString(document.getLength(), LocaleUtils.getString(
          "Resources/MelreRio/LocaleInfo", "Time_Zone:") + '\t', headerAttr);
      // timeZoneId, priority and category index the localized text arrays directly.
      document.insertString(document.getLength(), AppGlobals.getStringArray(
          "TimeZoneText")[appointmentData.timeZoneId] + '\n', normal);

      // Document the priority.
      document.insertString(document.getLength(), LocaleUtils.getString(
          "Resources/MainPackage/LocaleInfo", "Priority:") + '\t', headerAttr);
      document.insertString(document.getLength(), AppGlobals.getStringArray(
          "AppointmentPriorityText")[appointmentData.priority] + '\n', normal);

      // Document the category.
      document.insertString(document.getLength(), LocaleUtils.getString(
          "Resources/MelreRio/LocaleInfo", "CategoryType:") + '\t', headerAttr);
      document.insertString(document.getLength(), AppGlobals.getStringArray(
          "AppointmentCategoryText")[appointmentData.category] + '\n', normal);

      // Document the linked categories.
      if ((appointmentData.categoryLinks != null) && (appointmentData.categoryLinks.length() > 0)) {
        document.insertString(document.getLength(), LocaleUtils.getString(
            "Resources/MainPackage/LocaleInfo", "Linked_Categories:") + '\t', headerAttr);
        document.insertString(document.getLength(), appointmentData.categoryLinks + '\n',
            normal);
      }

      // Document the linked contacts.
      if ((appointmentData.contactLinks != null) && (appointmentData.contactLinks.length() > 0)) {
        document.insertString(document.getLength(), LocaleUtils.getString(
            "Resources/MainPackage/LocaleInfo", "Linked_Contacts:") + '\t', headerAttr);
        document.insertString(document.getLength(), Appointment.formatContacts(
            appointmentData.contactLinks) + '\n', normal);
      }

      // Document the creator of the appointment.
      document.insertString(document.getLength(), LocaleUtils.getString(
          "Resources/MelreRio/LocaleInfo", "Created_By:") + '\t', headerAttr);
      document.insertString(document.getLength(), appt.createdBy + '\n', normal);

      // Insert the alarm settings.
      if ((alertData.reminderSet > 0) && (alertData.recipients != null)) {
        // Insert an empty line.
        document.insertString(document.getLength(), "\n", normal);

        // Document the alert time.
        document.insertString(document.getLength(), LocaleUtils.getString(
            "Resources/MelreRio/LocaleInfo", "Alert_Time:") + '\t', headerAttr);
        // The alert block appears only when reminderSet is positive and recipients is non-null.
        document.insertString(document.getLength(), alertTimeFormat.format(alertData.getAlertDate()) + '\n',
            normal);

        // Each enabled channel appends its text followed by a space. With no channel set, the line
        // prints with an empty value.
        String recipients = "";

        if (alertData.instantMessage) {
          recipients += LocaleUtils.getString("Resources/LocaleInfo",
              "UVC_Instant_Message") + ' ';
        }

        if (alertData.mobile) {
          recipients += alertData.mobileNumber +
              LocaleUtils.getString("Resources/LocaleInfo", "(Mobile)") + ' ';
        }

        if (alertData.email) {
          recipients += alertData.emailAddress +
              LocaleUtils.getString("Resources/LocaleInfo", "(Email)") + ' ';
        }

        document.insertString(document.getLength(), LocaleUtils.getString(
            "Resources/MelreRio/LocaleInfo", "Alert_Sent_Using:") + '\t', headerAttr);
        document.insertString(document.getLength(), recipients + '\n', normal);
      }

      // Do not document the repeat if the appointment does not repeat.
      if (appointmentDetail.recurrenceType > 0) {
        // Insert an empty line.
        document.insertString(document.getLength(), "\n", normal);

        // Document the start date of the repeats.
        if (appointmentData.startDate != null) {
          // Uses the stored start date, unlike the Start Date line above, which may show the next
          // occurrence.
          document.insertString(document.getLength(), LocaleUtils.getString(
              "Resources/MelreRio/LocaleInfo", "Repeat_Start_Date:") + '\t', headerAttr);
          document.insertString(document.getLength(),
              dateTimeFormat.format(appointmentData.startDate) + '\n', normal);
        }

        // Document the repeat.
        document.insertString(document.getLength(), LocaleUtils.getString(
            "Resources/MelreRio/LocaleInfo", "Repeat:") + '\t', headerAttr);
        document.insertString(document.getLength(), appointmentDetail.getRepeatText() + '\n',
            normal);

        // The stop line needs both hasEndDate and a non-null patternEndDate.
        if (appointmentDetail.hasEndDate) {
          // Document the stop date of repeats.
          if (appointmentDetail.patternEndDate != null) {
            document.insertString(document.getLength(), LocaleUtils.getString(
                "Resources/MelreRio/LocaleInfo", "Stop_Repeat_on:") + '\t', headerAttr);
            document.insertString(document.getLength(),
                dateFormatter.format(appointmentDetail.patternEndDate) + '\n', normal);
          }
        }
      }
    } catch (Throwable ig) {
      UVCLogger.log(ig, null, true);
    }

    return printDoc;
  }

  /**
   * Prints the custom fields of the appointment at this flat index as label and value lines.
   */
  private Printable getUserFieldsPrintable(int index) {
    final EntryDataLoader appt = getAppointmentAt(index);

    if (appt == null) {
      return null;
    }

    // Templates are parsed only when the owner's user code differs from the cached one, so
    // consecutive appointments of one owner share the same template objects.
    if (cachedUserCode != appt.data.userCode) {
      userFieldTemplates = CustomFieldUtils.parseTemplates(
          application.getUserPreferenceData().getModuleCustomFieldsTemplates(2, appt.data.userCode),
          true);
      cachedUserCode = appt.data.userCode;
    }

    PrintDocumentPane printDoc = new PrintDocumentPane();
    String value;

    printDoc.setEditable(false);

    final StyledDocument document = printDoc.getStyledDocument();

    // Set up the styles for the document.
    StyleContext styleContext = new StyleContext();
    Style normal = styleContext.addStyle("normalAttr", null);

    StyleConstants.setFontSize(normal, 9);
    normal.addAttribute(StyleConstants.TabSet, new TabSet(new TabStop[]{
        new TabStop(140f), new TabStop(300f)
    }));

    Style headerAttr = styleContext.addStyle("nameAttr", normal);

    StyleConstants.setBold(headerAttr, true);

    try {
      // Set the default paragraph style.
      printDoc.setParagraphAttributes(normal, false);

      // Document the custom fields.
      if (userFieldTemplates != null) {
        for (CustomField cf : (List<CustomField>) userFieldTemplates) {
          // Values are cleared first because the template objects are shared between appointments.
          // Without this, a field missing from this appointment would print the previous
          // appointment's value.
          cf.setValue("");
        }

        // Values are read only from the root element named UVCFields1.0; without it, no fields are
        // printed.
        Element fieldParent = CustomFieldUtils.findRoot(
            CustomFieldUtils.parseDocument(appt.data.customFields), "UVCFields1.0");

        if (fieldParent != null) {
          CustomFieldUtils.loadValues(userFieldTemplates, fieldParent);

          for (CustomField cf : (List<CustomField>) userFieldTemplates) {
            value = cf.getValue();

            // Fields whose value is null are skipped. The label is followed by a space, not a tab.
            if (value == null) {
              continue;
            }

            // Document the label.
            document.insertString(document.getLength(), cf.label + ' ',
                headerAttr);

            // Document the value.
            document.insertString(document.getLength(), value + '\n', normal);
          }
        }
      }
    } catch (Throwable ig) {
      // Failures are logged, and the pane keeps whatever was inserted before them.
      UVCLogger.log(ig, null, true);
    }

    return new TextPanePrintable(printDoc, false);
  }

  public boolean hasPage(int pageIndex, int numberOfPages) {
    // Reports a page only for odd indexes whose appointment exists, that is, only the body pages.
    // Even indexes return false even though getDetailDocument and getPrintable produce content for
    // them.
    if (getAppointmentAt(pageIndex / 2) == null) {
      return false;
    }

    // Odd page indexes hold the appointment body.
    return (pageIndex % 2) > 0;
  }
}
