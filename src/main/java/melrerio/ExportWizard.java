/*
 * A two-step wizard dialog that gathers calendar export settings and hands them to
 * CalendarTransfer, which writes a vCalendar, CSV or XML file. The first card
 * ("ExportFormatPanel") picks the format, folder and date range. The second card ("ExportPanel")
 * picks fields, header row, custom fields, filename and character set. nextStep checks the dates,
 * shows or hides second-card controls to suit the format, and flips the CardLayout; on the last
 * step it calls runExport instead. runExport re-checks the input, works out the extension, charset
 * and folder scope, and calls exportVCalendar or exportCsv. The folders array built in the
 * constructor is the scope used when "All" is chosen.
 */
package melrerio;

import resources.ResourceManager;
import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.gui.CalendarField;
import com.uvc.gui.FileChooser;
import com.uvc.gui.ListComboModel;
import com.uvc.gui.LocalizedScrollHeader;
import com.uvc.ui.MessageDialog;
import com.uvc.gui.SectionHeader;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.WindowUtils;
import com.uvc.gui.WizardDialog;
import com.uvc.gui.checklist.CheckListItem;
import com.uvc.gui.list.CheckBoxList;
import com.uvc.gui.wizard.WizardButtonPanel;
import com.uvc.gui.wizard.WizardController;
import com.uvc.gui.wizard.WizardHeaderPanel;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.FileUtils;
import com.uvc.utils.LocaleUtils;

import common.filter.ExtensionFileFilter;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class ExportWizard
  extends WizardDialog
  implements WizardController, ActionListener
{
  public ExportWizard(Frame owner, boolean modal, GlobalPoolInterface pool, AbstractApplication application)
  {
    super(owner, modal);
    initComponents();
    setTitle(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Export"));
    this.owner = owner;
    this.pool = pool;
    this.application = application;
    
    // Nullable fields let either bound be cleared; runExport then passes a null date, so the range
    // has no limit on that side.
    this.startDate.setNullable(true);
    this.endDate.setNullable(true);
    // start from the first day of the current month
    Calendar firstOfMonth = Calendar.getInstance();
    firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
    this.startDate.setCalendar(firstOfMonth);
    // The end bound defaults to the current moment, so the default range runs from the first of
    // the month to now.
    this.endDate.setCalendar(Calendar.getInstance());
    
    new LocalizedScrollHeader(false, "Resources/LocaleInfo", "Select_fields_to_include_in_file").attachTo(this.fieldScroll);
    // One checked item per entry in fieldNames, in that order, so every field is included unless
    // the user unticks it.
    CheckListItem[] fieldItems = new CheckListItem[fieldNames.length];
    for (int i = 0; i < fieldNames.length; i++) {
      fieldItems[i] = new CheckListItem(fieldNames[i], true);
    }
    this.fieldList.setListData(fieldItems);
    SwingPluggableExtensions.install(this.fieldList);
    
    // Index 0 is a localized "default" label rather than a charset name; runExport uses the combo
    // text only when the index is above 0, so index 0 leaves the charset null.
    ListComboModel model = new ListComboModel(new String[] { LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "DefaultCharSet"), "UTF-8", "UTF-16" }, true);
    
    this.charsetCombo.setModel(model);
    
    // The order of these entries fixes the format index used throughout the class: 0 is vCalendar,
    // 1 is CSV and 2 is XML.
    model = new ListComboModel(new String[] { LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "vCalendar_Files_(*.vcs)"), LocaleUtils.getString("Resources/LocaleInfo", "Comma_separated_file_(*.csv)"), LocaleUtils.getString("Resources/LocaleInfo", "XML_file_(*.xml)") }, true);
    
    this.formatCombo.setModel(model);
    
    GroupFolderData[] calendarFolders = application.getUserPreferenceData().getGroupFolderData(RecordType.CALENDAR, false);
    
    Arrays.sort(calendarFolders);
    // The default calendar folder always comes first, followed by the sorted folders whose user
    // code matches the current user; folders owned by others are left out.
    ArrayList folderList = new ArrayList();
    folderList.add(application.getUserPreferenceData().getDefaultFolder(RecordType.CALENDAR, pool.getUserIDCode(), 130));
    for (GroupFolderData folder : calendarFolders) {
      if (folder.getUserCode() == pool.getUserIDCode()) {
        folderList.add(folder);
      }
    }
    // This snapshot is taken before the "All" entry is inserted, so it holds only real folders and
    // becomes the scope for an "All" export.
    this.folders = ((GroupFolderData[])folderList.toArray(new GroupFolderData[folderList.size()]));
    
    // the "All" entry is only shown in the combo, it is not one of the exported folders
    folderList.add(0, new GroupFolderData(0, 0, 0, LocaleUtils.getString("Resources/LocaleInfo", "All"), 0, RecordType.DEFAULT));
    
    this.folderCombo.setModel(new ListComboModel(folderList));
    
    // These command strings are compared with == in actionPerformed; the comparison holds only
    // because both sides are the same interned literal.
    this.browseButton.setActionCommand("BrowseAction");
    this.browseButton.addActionListener(this);
    this.formatCombo.setActionCommand("ExportCalendarAction");
    this.formatCombo.addActionListener(this);
    
    // The dialog acts as the WizardController for the button panel.
    getContentPane().add(new WizardButtonPanel(this, this, false), "South");
    
    WizardHeaderPanel header = new WizardHeaderPanel(null, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "This_wizard_allows_you_to_export_data."), null);
    
    getContentPane().add(header, "North");
    
    WindowUtils.prepareDialog(this, true, true);
  }
  
  /**
   * Builds both cards in one CardLayout panel. The card names added here must match the strings
   * passed to show() in nextStep and previousStep. Both resource bundles are field initializers,
   * so they already exist when the constructor calls this method.
   */
  private void initComponents()
  {
    this.cardPanel = new JPanel();
    this.formatPanel = new JPanel();
    this.formatLabel = new JLabel();
    this.formatCombo = new StyledComboBox();
    this.formatHeader = new SectionHeader();
    this.spacerPanel = new JPanel();
    this.dateRangePanel = new JPanel();
    this.startDateLabel = new JLabel();
    this.startDate = new CalendarField();
    this.endDateLabel = new JLabel();
    this.endDate = new CalendarField();
    this.includeRepeats = new JCheckBox();
    this.dateRangeHeader = new SectionHeader();
    this.folderLabel = new JLabel();
    this.folderCombo = new StyledComboBox();
    this.exportPanel = new JPanel();
    this.includeHeader = new JCheckBox();
    this.fieldsPanel = new JPanel();
    this.fieldScroll = new JScrollPane();
    this.fieldList = new CheckBoxList(false);
    this.exportCustomFields = new JCheckBox();
    this.filenamePanel = new JPanel();
    this.filenameLabel = new JLabel();
    this.filenameField = new JTextField();
    this.browseButton = new JButton();
    this.charsetLabel = new JLabel();
    this.charsetCombo = new StyledComboBox();
    this.filenameHeader = new SectionHeader();
    
    this.cardPanel.setLayout(new CardLayout());
    
    this.formatPanel.setLayout(new GridBagLayout());
    
    this.formatLabel.setText(this.mainBundle.getString("Select_export_format:"));
    GridBagConstraints constraints = new GridBagConstraints();
    // Format-card grid rows: section header at 0, format at 1, folder at 3, date header at 5, date
    // range at 6 and a spacer at 7.
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.insets = new Insets(10, 20, 0, 0);
    this.formatPanel.add(this.formatLabel, constraints);
    
    constraints = new GridBagConstraints();
    constraints.gridx = 1;
    constraints.gridy = 1;
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.weightx = 1.0D;
    constraints.insets = new Insets(10, 10, 0, 10);
    this.formatPanel.add(this.formatCombo, constraints);
    
    this.formatHeader.setTitle(this.mainBundle.getString("Export_Type"));
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the header spans the rest of the row.
    constraints.gridwidth = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1.0D;
    constraints.insets = new Insets(40, 10, 0, 10);
    this.formatPanel.add(this.formatHeader, constraints);
    
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 7;
    constraints.gridwidth = 0;
    // The spacer's weighty soaks up any extra height, keeping the rows above it packed at the top.
    constraints.weighty = 1.0D;
    this.formatPanel.add(this.spacerPanel, constraints);
    
    this.dateRangePanel.setPreferredSize(new java.awt.Dimension(500, 100));
    // FlowLayout alignment 0 is FlowLayout.LEFT.
    this.dateRangePanel.setLayout(new FlowLayout(0));
    
    this.startDateLabel.setLabelFor(this.startDate);
    this.startDateLabel.setText(this.mainBundle.getString("From:"));
    this.dateRangePanel.add(this.startDateLabel);
    
    this.dateRangePanel.add(this.startDate);
    
    this.endDateLabel.setLabelFor(this.endDate);
    this.endDateLabel.setText(this.mainBundle.getString("To:"));
    this.dateRangePanel.add(this.endDateLabel);
    
    this.dateRangePanel.add(this.endDate);
    
    this.includeRepeats.setText(this.melreRioBundle.getString("Inlucde_repeat_events_instances_in_that_period"));
    // Stays disabled until actionPerformed sees a CSV or XML format, because only exportCsv
    // receives the repeat flag.
    this.includeRepeats.setEnabled(false);
    this.dateRangePanel.add(this.includeRepeats);
    
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 6;
    constraints.gridwidth = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(5, 15, 0, 10);
    this.formatPanel.add(this.dateRangePanel, constraints);
    
    this.dateRangeHeader.setTitle(this.mainBundle.getString("Date_Range"));
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 5;
    constraints.gridwidth = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(20, 10, 0, 10);
    this.formatPanel.add(this.dateRangeHeader, constraints);
    
    this.folderLabel.setText(this.melreRioBundle.getString("Folder_Group:"));
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 3;
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.insets = new Insets(10, 20, 0, 0);
    this.formatPanel.add(this.folderLabel, constraints);
    
    constraints = new GridBagConstraints();
    constraints.gridx = 1;
    constraints.gridy = 3;
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.weightx = 1.0D;
    constraints.insets = new Insets(10, 10, 0, 10);
    this.formatPanel.add(this.folderCombo, constraints);
    
    this.cardPanel.add(this.formatPanel, "ExportFormatPanel");
    
    this.exportPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    this.exportPanel.setLayout(new java.awt.BorderLayout());
    
    // Both checkboxes start ticked, so by default the header names and the custom fields are both
    // exported.
    this.includeHeader.setSelected(true);
    this.includeHeader.setText(this.mainBundle.getString("Include_header_name"));
    this.exportPanel.add(this.includeHeader, "North");
    
    this.fieldsPanel.setLayout(new java.awt.BorderLayout());
    
    this.fieldScroll.setPreferredSize(new java.awt.Dimension(400, 200));
    this.fieldScroll.setViewportView(this.fieldList);
    
    this.fieldsPanel.add(this.fieldScroll, "Center");
    
    this.exportCustomFields.setSelected(true);
    this.exportCustomFields.setText(this.mainBundle.getString("Export_Custom_Fields"));
    this.fieldsPanel.add(this.exportCustomFields, "North");
    
    this.exportPanel.add(this.fieldsPanel, "Center");
    
    this.filenamePanel.setLayout(new GridBagLayout());
    
    this.filenameLabel.setLabelFor(this.filenameField);
    this.filenameLabel.setText(this.mainBundle.getString("Filename:"));
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.insets = new Insets(5, 10, 0, 0);
    this.filenamePanel.add(this.filenameLabel, constraints);
    
    this.filenameField.setColumns(20);
    constraints = new GridBagConstraints();
    constraints.gridx = 1;
    constraints.gridy = 1;
    constraints.gridwidth = 2;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1.0D;
    constraints.insets = new Insets(5, 10, 0, 0);
    this.filenamePanel.add(this.filenameField, constraints);
    
    this.browseButton.setText(this.mainBundle.getString("Browse"));
    constraints = new GridBagConstraints();
    constraints.gridx = 3;
    constraints.gridy = 1;
    constraints.insets = new Insets(5, 8, 0, 0);
    this.filenamePanel.add(this.browseButton, constraints);
    
    this.charsetLabel.setLabelFor(this.charsetCombo);
    this.charsetLabel.setText(this.mainBundle.getString("Character_Set:"));
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 2;
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.insets = new Insets(5, 10, 5, 0);
    this.filenamePanel.add(this.charsetLabel, constraints);
    
    constraints = new GridBagConstraints();
    constraints.gridx = 1;
    constraints.gridy = 2;
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.insets = new Insets(5, 10, 5, 0);
    this.filenamePanel.add(this.charsetCombo, constraints);
    
    this.filenameHeader.setTitle(this.mainBundle.getString("Select_export_filename"));
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(15, 0, 0, 0);
    this.filenamePanel.add(this.filenameHeader, constraints);
    
    this.exportPanel.add(this.filenamePanel, "South");
    
    this.cardPanel.add(this.exportPanel, "ExportPanel");
    
    getContentPane().add(this.cardPanel, "Center");
  }
  
  /**
   * Returns false and leaves the dialog open when the filename, file access, dates, subscription
   * check or field selection is rejected. Otherwise it runs the export, shows the completion
   * message only if the transfer reports success, then accepts and closes the dialog and returns
   * true whether or not the export succeeded.
   */
  public boolean runExport()
  {
    String fileName = this.filenameField.getText();
    
    if (fileName.length() == 0)
    {
      this.filenameField.requestFocusInWindow();
      MessageDialog.showMessage(this, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "You_must_select_a_target_filename..."), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 1, false);
      
      return false;
    }
    
    // The extension follows the format index: 0 gives ".ics", 1 gives ".csv" and 2 gives ".xml".
    // For example, "report" with CSV selected goes through FileUtils.withExtension(fileName,
    // ".csv").
    File file = this.formatCombo.getSelectedIndex() == 0 ? FileUtils.withExtension(fileName, ".ics") : FileUtils.withExtension(fileName, this.formatCombo.getSelectedIndex() == 1 ? ".csv" : ".xml");
    
    if (!FileUtils.canWrite(file))
    {
      this.filenameField.requestFocusInWindow();
      MessageDialog.showMessage(this, LocaleUtils.getString("Resources/LocaleInfo", "UnableToSaveFileReadOnlyWarning"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, true);
      
      return false;
    }
    
    // A cleared date field yields a null Calendar, which is passed on as a null Date meaning no
    // bound.
    Date fromDate = null;
    Calendar fromCalendar = this.startDate.getCalendar();
    if (fromCalendar != null) {
      fromDate = fromCalendar.getTime();
    }
    
    Date toDate = null;
    Calendar toCalendar = this.endDate.getCalendar();
    if (toCalendar != null) {
      toDate = toCalendar.getTime();
    }
    
    // Re-validates both dates here, since they may have been edited after nextStep checked them on
    // the first card.
    if ((!this.startDate.validateInput(false, true, true, LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "From_Date"))) || (!this.endDate.validateInput(false, true, true, LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "To_Date")))) {
      return false;
    }
    CalendarTransfer transfer = new CalendarTransfer();
    
    String charset = null;
    
    // XML always gets UTF-8, which is why nextStep hides the charset controls for it. For
    // vCalendar and CSV, only indexes above 0 give a named charset; index 0 keeps null.
    if (this.formatCombo.getSelectedIndex() == 2) {
      charset = "UTF-8";
    }
    else if (this.charsetCombo.getSelectedIndex() > 0) {
      charset = this.charsetCombo.getSelectedItem().toString();
    }
    
    // With "All" or no selection, folderCode stays -1 and the full folders array is exported.
    // Picking a real folder narrows both to that one folder.
    int folderCode = -1;
    
    GroupFolderData[] exportFolders = this.folders;
    GroupFolderData selectedFolder = (GroupFolderData)this.folderCombo.getSelectedItem();
    if ((selectedFolder != null) && (selectedFolder.getUserCode() != 0)) {
      exportFolders = new GroupFolderData[] { selectedFolder };
      folderCode = selectedFolder.getFolderCode();
    }
    
    boolean success;
    
    // The vCalendar path takes no field list, header or repeat options; it uses only the folder
    // code, file, date range and charset.
    if (this.formatCombo.getSelectedIndex() == 0) {
      success = transfer.exportVCalendar(this.pool, this.pool.getUserIDCode(), folderCode, file, fromDate, toDate, false, charset, this.application); }
    else {
      // CSV and XML exports go through the "GOLD1" subscription check; if it fails, the method
      // returns false and the dialog stays open.
      if (!this.application.getUserPreferenceData().isSubscribedUser("GOLD1", true, null, this))
        return false;
      Object[] selectedFields = this.fieldList.getSelectedValues();
      // If the field list reports no selected values, the method returns false without showing any
      // message.
      if (selectedFields.length == 0) {
        return false;
      }
      boolean includeHeaderName = this.includeHeader.isSelected();
      boolean includeCustomFields = this.exportCustomFields.isSelected();
      // The format index is passed on so that one call serves both CSV (1) and XML (2), along with
      // the folder array and the options from the second card.
      success = transfer.exportCsv(this.pool, 0, this.pool.getUserIDCode(), folderCode, exportFolders, this.formatCombo.getSelectedIndex(), this.includeRepeats.isSelected(), file, fromDate, toDate, selectedFields, includeHeaderName, includeCustomFields, charset, this.application);
    }
    
    if (success) {
      // The message is parented to the owner frame because the dialog is closed immediately
      // afterwards.
      MessageDialog.showMessage(this.owner, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Export_completed..."), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, false);
    }
    
    setAccepted(true);
    closeDialog();
    
    return true;
  }
  
  /**
   * On step 0 it advances to step 1 only if both dates validate. On the last step (1 of 2, because
   * 1 >= 2 - 1) it calls runExport and returns the same step; the return value of runExport is
   * ignored here.
   */
  public int nextStep(int step)
  {
    String nextPanel = null;
    
    if (step >= getStepCount() - 1)
    {
      runExport();
      
      return step;
    }
    
    if (step == 0)
    {
      this.startDate.getCalendar();
      this.endDate.getCalendar();
      if ((!this.startDate.validateInput(false, true, true, LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "From_Date"))) || (!this.endDate.validateInput(false, true, true, LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "To_Date"))))
      {
        return step;
      }
      
      // Adjusts the second card for the format. The field list is enabled and the header checkbox
      // shown only for CSV. The custom-fields box is shown for CSV and XML. The charset controls
      // are hidden for XML, because runExport forces UTF-8 there.
      this.fieldList.setEnabled(this.formatCombo.getSelectedIndex() == 1);
      this.includeHeader.setVisible(this.formatCombo.getSelectedIndex() == 1);
      this.exportCustomFields.setVisible(this.formatCombo.getSelectedIndex() > 0);
      this.charsetLabel.setVisible(this.formatCombo.getSelectedIndex() < 2);
      this.charsetCombo.setVisible(this.formatCombo.getSelectedIndex() < 2);
      nextPanel="ExportPanel";
    }
    // The step advances only when a next card was chosen, so a step that chooses no card returns
    // unchanged.
    if (nextPanel !=null){
    	step+=1;
    	((CardLayout)this.cardPanel.getLayout()).show(this.cardPanel, nextPanel);
    	this.filenameField.requestFocus();   
    }
    
    return step;
  }
  
  public int previousStep(int step)// 返回上一个操作。
  {
    // Step 0 has no previous card; any later step goes back to the format card.
    if (step == 0) {
      return step;
    }
    step--;
    ((CardLayout)this.cardPanel.getLayout()).show(this.cardPanel, "ExportFormatPanel");
    
    return step;
  }
  
  /**
   * With two steps, only step 1 is the last one.
   */
  public boolean isLastStep(int step)
  {
    return step == getStepCount() - 1;
  }
  
  public int getStepCount()
  {
    return 2;
  }
  
  /**
   * The file filter follows the current format, and the chooser starts from whatever path is typed
   * in filenameField.
   */
  private void showBrowseDialog(ActionEvent event)
  {
    FileChooser chooser = FileChooser.getInstance(this, false);
    
    ExtensionFileFilter filter = null;
    if (this.formatCombo.getSelectedIndex() == 0)
    {
      // The vCalendar filter accepts both ".vcs" and ".ics", although runExport always writes
      // ".ics" for this format.
      filter = new ExtensionFileFilter(".vcs;.ics", LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "vCalendar_Files_(*.vcs)"));
    }
    else if (this.formatCombo.getSelectedIndex() == 1)
    {
      filter = new ExtensionFileFilter(".csv", LocaleUtils.getString("Resources/LocaleInfo", "Comma_separated_file_(*.csv)"));
    }
    else
    {
      filter = new ExtensionFileFilter(".xml", LocaleUtils.getString("Resources/LocaleInfo", "XML_file_(*.xml)"));
    }
    
    chooser.addChoosableFileFilter(filter);
    chooser.setFileFilter(filter);
    
    chooser.setSelectedFile(new File(this.filenameField.getText()));
    
    // The listener is bound to filenameField, which runExport later reads as the target path.
    chooser.addActionListener(FileChooser.getTextFieldBrowseListener(this.filenameField));
    
    chooser.showUVCSaveDialog(getRootPane(), true);
  }
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    String command = event.getActionCommand();
    
    if (command == "BrowseAction")
    {
      showBrowseDialog(event);
    }
    else if (command == "ExportCalendarAction")
    {
      // vCalendar (index 0) unticks and disables the repeat option, so a stale tick from CSV or
      // XML is not kept.
      int i = this.formatCombo.getSelectedIndex();
      
      this.includeRepeats.setEnabled(i != 0);
      if (i == 0) {
        this.includeRepeats.setSelected(false);
      }
    }
  }
  
  /**
   * The order here is the order of the checkable items in the field list; all 25 start ticked.
   */
  private static final String[] fieldNames = { 
    "UID", "Subject", "Location", "All day event", "Start Date", "End Date", "Start Time", "End Time", "Priority", "Status", "Type", "Description", "Show time as", "Private", "Categories", "ContactLinks", "ContactLinkCodes", "TimeZoneID", "IsRecurring", "RecurrenceType", "Interval", "Instance", "DayOfWeekMask", "NoEndDate", "PatternEndDate" };
  
  /**
   * Kept separately as the parent for the completion message.
   */
  private final Frame owner;
  
  private final GlobalPoolInterface pool;
  
  private final AbstractApplication application;
  
  /**
   * Holds the default calendar folder plus the user's own folders, without the "All" entry;
   * runExport exports all of them when "All" is selected.
   */
  private final GroupFolderData[] folders;
  
  private final ResourceBundle mainBundle = ResourceManager.AppGlobals.getBundle("Resources/MainPackage/LocaleInfo");
  
  private final ResourceBundle melreRioBundle = ResourceManager.AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
  
  private JButton browseButton;
  
  private CalendarField startDate;
  
  private CalendarField endDate;
  
  private JPanel cardPanel;
  
  private JComboBox charsetCombo;
  
  private JLabel charsetLabel;
  
  private JCheckBox exportCustomFields;
  
  private JComboBox formatCombo;
  
  private JPanel exportPanel;
  
  private JPanel fieldsPanel;
  
  private JTextField filenameField;
  
  private JComboBox folderCombo;
  
  private JCheckBox includeHeader;
  
  private JCheckBox includeRepeats;
  
  private JLabel startDateLabel;
  
  private JLabel endDateLabel;
  
  private JLabel filenameLabel;
  
  private JLabel formatLabel;
  
  private JLabel folderLabel;
  
  private JList fieldList;
  
  private JPanel filenamePanel;
  
  private JPanel dateRangePanel;
  
  private JPanel formatPanel;
  
  private JPanel spacerPanel;
  
  private JScrollPane fieldScroll;
  
  private SectionHeader filenameHeader;
  
  private SectionHeader formatHeader;
  
  private SectionHeader dateRangeHeader;
}
