/*
 * Edits one calendar appointment inside a module frame. The constructor seeds an AppointmentData
 * record from an EntryDataLoader with owner, folder, times, category and linked contacts.
 * initialize then creates the attachment panel and runs an AppointmentFormUpdater, either directly
 * or on the thread pool. setupListeners builds the Swing form, menus and toolbar; populateFields
 * copies the record into the widgets, and collectChanges copies them back, marking each changed
 * field dirty and counting the changes. The record, its detail record and its alert info are
 * shared by reference with the loader and with the recurrence and alert editors, so setModel swaps
 * all three together and setDetails copies into them in place. Saving and closing run through
 * isModified, confirmAndClose and validateAndSave, which either close at once or pass a
 * TabActionHandler action code to a confirmation dialog or straight to the handler.
 */
package melrerio;

import com.uvc.AppContext;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.ApplicationInterface.PluggablePanelType;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.UserInfoData;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.WindowMenuInterface;
import com.uvc.ui.ActionFactory;
import com.uvc.gui.CalendarField;
import com.uvc.ui.ComboModel;
import com.uvc.ui.DropDownButton;
import com.uvc.ui.FlowPanel;
import com.uvc.ui.FormPanel;
import com.uvc.ui.LabelField;
import com.uvc.ui.LabelStyle;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.MenuSeparator;
import com.uvc.ui.NotesEditorPane;
import com.uvc.ui.OptionPane;
import com.uvc.ui.ScrollPanel;
import com.uvc.ui.SearchTextField;
import com.uvc.ui.SeparatorLine;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.TaskCallback;
import com.uvc.ui.ToolbarButton;
import com.uvc.ui.ToolbarSeparator;
import com.uvc.ui.UICheckBox;
import com.uvc.ui.UIComboBox;
import com.uvc.ui.UIMenu;
import com.uvc.ui.UIMenuItem;
import com.uvc.ui.UIPopupMenu;
import com.uvc.ui.controls.ButtonStyle;
import com.uvc.ui.controls.LinkButton;
import com.uvc.ui.controls.TimeZoneComboBox;
import com.uvc.ui.editor.NotesEditorKit;
import com.uvc.ui.icons.IconLoader;
import com.uvc.ui.renderers.IconItem;
import com.uvc.ui.renderers.IconListRenderer;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;

import common.ActionTemplateDialog;
import common.AlertEditor;
import common.CategoryDialog;
import common.CategoryTypeButton;
import common.ContactLinkUtils;
import common.ContactListView;
import common.CustomFieldUtils;
import common.EntryRecord;
import common.RecurrenceEditor;
import shared.RepeatPanel;
import common.UserPreferences;
import common.attachments.AttachmentFile;
import common.attachments.AttachmentPanel;
import common.entry.EntryValue;
import common.links.LinkRecord;
import common.calendar.AlertInfo;
import common.calendar.AppointmentData;
import common.calendar.AppointmentDetailRecord;

import app.calendar.print.CalendarDetailPrintPanel;
import shared.PersistentSplitPane;

import frames.ModuleFrame;

import resources.AppGlobals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
* Appointment Scheduling
*/
public class EntryDialog extends AbstractDetailPanel implements ActionListener, DocumentListener {
    /**
     * Pool handed to the contact link dialog in editContacts; createNextItem also reads the
     * current user ID code from it when it links a follow-up task.
     */
    final GlobalPoolInterface globalPool;
    final AppContext application;
    final UserPreferences userPrefs;
    
    /**
     * Planner event being edited. Several checks treat null as neither read-only nor local-only:
     * componentClosing, confirmAndClose, printAppointment and buildMenus all test for null before
     * asking it anything.
     */
    Appointment parentEvent;
    /**
     * Linked email or task recorded by setLinkedItem; the linked-messages strip is made visible
     * when it is set after the form exists.
     */
    EntryRecord linkedRecord;
    /**
     * Same object as dataLoader.data. setModel replaces it, and collectChanges writes widget
     * values into it with dirty flags, so any call to isModified also updates this record.
     */
    AppointmentData appointment; //   the appointment to display
    /**
     * Aliases dataLoader.details; the recurrence editor receives this object in setModel, and
     * setDetails overwrites its fields without replacing the reference.
     */
    AppointmentDetailRecord detailRecord;
    /**
     * Aliases dataLoader.alert; the alert editor receives this object, and validateAndSave reads
     * its leadTime for the repeat-without-time-zone warning.
     */
    AlertInfo alertInfo;
    RecurrenceEditor recurrenceEditor;
    AlertEditor alertEditor;
    InvitationPanel invitationPanel;
    /**
     * Sticky change flag. Once it is true, isModified reports a change even when no widget
     * differs; setModel, setContent, setDetails and isModified itself set it.
     */
    boolean modified = false;
    /**
     * Changes several rules: the owner is taken from the owner combo, the folder is always
     * written, cleared text is not counted as a change, delete stays disabled, and the auto-send
     * prompt can appear.
     */
    boolean newItem = false;
    boolean pendingSave = false;
    boolean attendeesChanged = false;
    boolean repeatDisabled = false; // no recurrence stored for this appointment yet
    boolean alarmDisabled = false; // no reminder stored for this appointment yet


    /**
     * Appointment sets passed through untouched to the print panel in printAppointment.
     */
    final List items;
    /**
     * Falls back to the current time when the caller passes no start time; it also seeds
     * appointment.startDate.
     */
    final Calendar startCalendar; // start time for new items
    /**
     * Applied to the all-day check box at the end of setupListeners, which fires no action
     * listener, so setAllDay is not run for it there.
     */
    private final boolean allDay; // all day event selected
    final boolean fromGroup;
    
    /**
     * Created lazily in onOwnerChanged only when the owner has templates and the subscription
     * check passes; while it is null, collectChanges skips custom fields.
     */
    private CustomFieldUtils customFields; // custom field controller
    /**
     * Fetched in initialize; validateAndSave asks each non-null entry to accept its input and
     * switches to the first panel that refuses.
     */
    PluggablePanelInterface[] pluggablePanels; // pluggable panels defined for events
    /**
     * Must be assigned before populateFields, which scans it for the record's user code and
     * selects the same index in the owner combo, so the combo must list users in this order.
     */
    UserInfoData[] users;
    /**
     * Rebuilt in onOwnerChanged from the same list that becomes the folder combo model, so index j
     * here is item j in the combo; populateFields and printAppointment scan it by folder code.
     */
    private GroupFolderData[] groupFolders; // the current groups/folders
    
    /**
     * Full user and folder lists handed to the invitation panel by refreshAttendees when either
     * auto check box is ticked.
     */
    final UserInfoData[] allUsers;
    private final GroupFolderData[] allGroupFolders;
    /**
     * Also passed on to plannerPanel.deleteItem and to the follow-up appointment created in
     * createNextItem.
     */
    SaveRunnable saveRunnable;     // runnable called when this appointment is saved
    String displayName; //   current user's full name
    /**
     * Replaced wholesale by setModel; onForward and createNextItem turn it into a planner event
     * with toPlannerEvent.
     */
    EntryDataLoader dataLoader;
    /**
     * Supplies the priority and category icons, per-owner folder lists, default times, caches and
     * the event factory used for follow-ups; openActionTemplate and onForward test it for null.
     */
    final MelreRioPanel plannerPanel; 
    /**
     * True only while setAllDay rewrites both pickers, so the start-time listener does not push
     * the end time forward by the stored duration in the middle of that rewrite.
     */
    private boolean updatingTimes = false;
    final boolean newEntry;
    
    /**
     * Linked contacts, seeded from the constructor's linkedContacts and replaced when the contact
     * dialog is confirmed; collectChanges turns them into appointment.contactLinks.
     */
    ContactInfoData[] contacts; //   linked contacts
    
    // components of dialog box 
    AttendeeTimePanel timePanel = null;
    /**
     * Shared kit for the notes editor; populateFields sets its attachment source just before
     * loading the notes through it.
     */
    private final NotesEditorKit editorKit = new NotesEditorKit();
    AttachmentPanel attachmentPanel;
    NotesEditorPane notesEditor;
    /**
     * Format tag passed to the notes editor along with the notes; it stays null until setContent
     * supplies one.
     */
    private String notesFormat = null;
    /**
     * The addressBookPane widget viewed as a ContactListView; assigned in setupListeners and used
     * to show contact links.
     */
    private ContactListView addressBookView;
    /**
     * Guards the one-time part of initialize, so the frame can call initialize again without
     * rebuilding the attachment panel or rerunning the updater.
     */
    private boolean initialized = false;
    /**
     * Until one forced call to updateAlertEditor has happened, unforced calls from the start-time
     * listener are ignored.
     */
    private boolean timesSynced = false;
    /**
     * All-day state last seen by updateAlertEditor; the alert editor is refreshed only when the
     * check box differs from it.
     */
    private boolean lastAllDay = false;

    /**
     * Module strings such as time and location captions; mainBundle below holds the shared
     * captions like Description, Status and Save prompts.
     */
    final ResourceBundle localeBundle = AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
    final ResourceBundle mainBundle = AppGlobals.getBundle("Resources/MainPackage/LocaleInfo");
    
    final ContactInfoData[] linkedContacts; // contacts to link to the appointment
    
    /*
     * Menu items
     */
    private UIMenu toolsMenu;
    /**
     * Tools menu item that triggers the ForwardAction command handled by onForward.
     */
    UIMenuItem forwardItem;
    
    UIMenuItem applyTemplateItem;
    /**
     * The four mark-complete menu items; updateEnabledState enables or disables them together with
     * the save controls.
     */
    private UIMenuItem markCompleteAppointmentCopyItem, markCompleteAppointmentItem, markCompleteTaskItem, markCompleteTaskCopyItem;
    /**
     * Toolbar buttons created in buildMenus; saveToolbarButton's enabled state is also the test
     * for whether the panel may save at all in componentClosing and confirmAndClose.
     */
    ToolbarButton deleteButton, printButton, saveButton, saveToolbarButton, categoryTypeButton, contactsButton, attachButton;
    /**
     * Drop-down whose main action carries the command MarkCompleteAction with no number, which
     * actionPerformed maps to mode 0.
     */
    private DropDownButton markCompleteButton;
   
    
    
    
    /**
     * Stores the arguments and fills the loader's fresh record, but builds no widgets, so methods
     * that touch widgets need initialize and setupListeners to have run first.
     */
    public EntryDialog(final GlobalPoolInterface globalPool, Appointment parentEvent, 
            final List appointmentSets, UserInfoData[] allUsers,
            GroupFolderData[] allGroupFolders,  int userCode, int folderCode,
            boolean isAllDay, boolean fromGroup, final UserPreferences coreUserPrefs, MelreRioPanel plannerPanel,
            Calendar startTime, Calendar endTime, 
            String linkNotes, ContactInfoData[] linkedContacts, boolean isNew, AppContext application) {
        this.globalPool = globalPool;
        this.parentEvent = parentEvent;
        items = appointmentSets;
        this.userPrefs = coreUserPrefs;
        this.allUsers = allUsers;
        this.allGroupFolders = allGroupFolders;
        this.plannerPanel = plannerPanel;
        this.application = application;
        // Without a start time the current moment is used; the same calendar object is kept and
        // its time becomes the record's start.
        startCalendar = startTime != null  ? startTime :  Calendar.getInstance();
        newEntry = isNew;
        allDay = isAllDay;
        this.fromGroup = fromGroup;
        this.linkedContacts = linkedContacts;
         
        
        // Full name joined with a single space, e.g. first name Ann and last name Lee give "Ann
        // Lee".
        displayName = userPrefs.firstName + ' ' + userPrefs.lastName;
        // A new loader creates the record, detail record and alert that the three alias fields
        // below point to.
        dataLoader = new EntryDataLoader(application);  // contains appointment data
        appointment = dataLoader.data;
        detailRecord = dataLoader.details;
        alertInfo = dataLoader.alert;
        
        // Defaults for a fresh record: priority 1, the user's default category, and the caller's
        // category link text.
        appointment.userCode = userCode;
        appointment.folderCode = folderCode;
        appointment.priority = 1;
        appointment.category = userPrefs.defaultCategory;
        appointment.categoryLinks = linkNotes;

        // Contacts are only adopted when at least one is given; an empty or null array leaves
        // contacts null and contactLinks unset.
        if (linkedContacts != null && linkedContacts.length > 0) {
            contacts = linkedContacts;
            appointment.contactLinks = ContactLinkUtils.toLinkString(linkedContacts);
        }
        
        // A missing end time gives a zero-length appointment; e.g. a start of 09:00 with no end
        // gives end 09:00, which still passes the end-before-start check in validateAndSave.
        appointment.startDate = startCalendar.getTime();
        if (endTime != null) {
            appointment.endDate = endTime.getTime();
        } else {
            appointment.endDate = appointment.startDate;
        }
        // Only all-day appointments take the user's preferred show-time-as value here; others keep
        // the record's default.
        if (isAllDay) {
            appointment.showTimeAs = userPrefs.allDayShowTimeAs;
        }
        // The time zone is stored as an index into the TimeZoneText list, starting from the user's
        // own index.
        appointment.timeZoneId = userPrefs.timeZoneIndex;
    }
    
    
    /**
     * Set the contents of the action.
     * 
     * @param dataLoader the loader holding the appointment data
     */
    public void setModel(final EntryDataLoader dataLoader) {
        // Loads another loader's data into a built form. It marks the panel modified first, so the
        // record is treated as changed on close even if no widget differs. alertEditor and
        // recurrenceEditor must already exist.
        modified = true;
        
        this.dataLoader = dataLoader;
        appointment = dataLoader.data;
        detailRecord = dataLoader.details;
        alertInfo = dataLoader.alert;
        
        // update special components with reminder & repeat data
        alertEditor.setAlert(alertInfo);
        recurrenceEditor.setRecurrence(detailRecord);
        
        populateFields();
    }

    // set the current list of attachment files
    void setAttachments(AttachmentFile[] attachmentFiles) {
        // Attachments are keyed by the record's id and user code, so call this after the record
        // for those files is in place.
        attachmentPanel.setAttachments(appointment.id, appointment.userCode, attachmentFiles, true);
    }

    // set subject, location and notes
    void setContent(String subject, String location, String contents, String contentFormat) {
        // Writes the record first so the values survive when the form is not built yet;
        // populateFields will later load them from the record.
        modified = true;
        appointment.notes = contents;
        notesFormat = contentFormat;
        appointment.subject = subject;
        appointment.location = location;
        
        // descriptionField is null until buildComponents runs, so the widgets are only updated
        // once the form exists.
        if (descriptionField != null) {
            descriptionField.setText(subject);
            locationField.setText(location);
            notesEditor.setContent(contents, notesFormat, editorKit);
        }
    }
    
    // set an existing linked email or task
    void setLinkedItem(EntryRecord r) {
        linkedRecord = r;
        // linkedMessagesPanel exists only after buildComponents; before that only the record
        // reference is kept.
        if (linkedMessagesPanel != null) {
            linkedMessagesPanel.setVisible(true);
        }
    }
    
    // set display and details attributes for appointment
    void setDetails(int cflags, int category, AppointmentDetailRecord detail, AlertInfo reminder) {
        // Marks the panel modified and selects the category in the combo, so it must run after
        // buildComponents; cflags replaces the whole status word, including the bits at 8 to 10
        // read as the status index.
        modified = true;
        appointment.status = cflags;
        categoryCombo.setSelectedIndex(category);
        
        // set repeating and reminder data
        detailRecord.recurrenceType = detail.recurrenceType;
        detailRecord.dayOfWeek = detail.dayOfWeek;
        detailRecord.patternEndDate = detail.patternEndDate;
        detailRecord.interval = detail.interval;
        detailRecord.recurrenceType = detail.recurrenceType;
        detailRecord.repeatStart = detail.repeatStart;
        alertInfo.leadTime = reminder.leadTime;
        alertInfo.reminderUnit = reminder.reminderUnit;
        alertInfo.soundFile = reminder.soundFile;
        alertInfo.snoozeMinutes = reminder.snoozeMinutes;
        alertInfo.reminderSet = reminder.reminderSet;
        alertInfo.reminderText = reminder.reminderText;
        alertInfo.reminderDate = reminder.reminderDate;
    }

    /**
     * Set runnable to execute when appointment is saved
     **/
    public void setSaveCallback(SaveRunnable runnable) {
        saveRunnable = runnable;
    }

    /**
     * Initialize appointment panel.
     *
     * @param frame the parent window
     * @param restoreObject restore data passed to the parent panel
     */
    @Override
    public void initialize(java.awt.Window frame, Object restoreObject) {
        // The superclass runs on every call, but the body below runs once per panel because of the
        // initialized flag.
        super.initialize(frame, restoreObject);
        if (initialized)
            return;
        initialized = true;
        
        // create the attachment interface
        pluggablePanels = application.getPluggablePanels(PluggablePanelType.APPOINTMENTFRAME);
        attachmentPanel = new AttachmentPanel(1, application);
        // The updater takes this panel and works in two phases, a background part and a Swing
        // update.
        TaskCallback callback = new AppointmentFormUpdater(this);
        // Only an event with a non-zero id that is not local-only goes through the thread pool; a
        // new or local-only event is updated on the current thread right away.
        if (parentEvent != null && parentEvent.getId() != 0 && !parentEvent.isLocalOnly()) {
            application.getThreadPool().invokeInBackground(callback);
        } else {
            callback.runSwingUpdate();
        }
    }

    /**
     * Build the components and set up listeners.
     */
    final void setupListeners() {
        // Everything below uses widgets created by buildComponents, so it has to come first;
        // attachmentPanel from initialize must already exist as well.
        buildComponents();

        // Empty borders on the General tab's scroller and viewport.
        generalScroll.setBorder(BorderFactory.createEmptyBorder());
        generalScroll.setViewportBorder(BorderFactory.createEmptyBorder());
        // Registered before the notes editor is created below, which is why onTabChanged checks it
        // for null.
        tabbedPane.addChangeListener(ev -> onTabChanged(ev));

        // Ticking or clearing either auto option rebuilds the unsent part of the attendee list
        // through refreshAttendees.
        autoCreateCheckBox.addActionListener(ev -> refreshAttendees());
        autoSendCheckBox.addActionListener(ev -> refreshAttendees());
        // Toggling all-day reformats both pickers through setAllDay, which also updates the title.
        allDayCheckBox.addActionListener(ev -> setAllDay(allDayCheckBox.isSelected()));
        attachmentPanel.setContentBorder(BorderFactory.createEmptyBorder());

        priorityComboBox.setRenderer(new IconListRenderer());
        categoryCombo.setRenderer(new IconListRenderer());

        // The pane was created as a ContactListView in buildComponents, so this cast holds.
        addressBookView = (ContactListView) addressBookPane;
        
        // Created here, not in buildComponents, so buildMenus below can pull its edit and format
        // menus and toolbar components.
        notesEditor = new NotesEditorPane();

        // The editor kit gets this panel and the thread pool, and is told whether the application
        // runs under sandbox limits.
        editorKit.init(null, this, application.getThreadPool(), false, application.isSandboxRestricted());
        notesEditor.setEditorKit(editorKit);
        // set the font size from the user's settings
        float fontSize = userPrefs.fontSizes[userPrefs.calendarFontSize];
        editorKit.setFontSize(fontSize);
        Font plainFont = UserPreferences.getFont(userPrefs.fontName);
        if (plainFont != null) {
            // When the named font resolves, it is handed to the editor twice, so both font slots
            // use the user's font.
            notesEditor.setEditorFonts(plainFont, UserPreferences.getFont(userPrefs.fontName));
        }
        notesEditor.setSpellChecker(application.getSpellCheck());
        notesEditor.setApplication(application);
        
        // set parent frame for dialogs opened by the editor
        notesEditor.setDialogParent(parentFrame, application.getDesktopExtensions().getGlassPaneParent(this));
        // Both this panel and the notes editor are registered with the attachment panel; only the
        // notes editor is added with the true flag.
        attachmentPanel.addEditor(this, false);
        attachmentPanel.addEditor(notesEditor, true);

        // The link button label opens the contact editor through the ContactAction command.
        contactsLinkButton.setAction(ActionFactory.create("Resources/MainPackage/LocaleInfo", "Linked_Contacts:", "ContactAction", this));

        // hide these components until they are set after we know the data
        categoryPanel.setVisible(false);
        priorityPanel.setVisible(false);
        contactsPanel.setVisible(false);
        linkedMessagesPanel.setVisible(false);
        
        // add listeners to components that change status or trigger refresh
        ownerComboBox.setActionCommand("OwnerComboAction");
        ownerComboBox.addActionListener(this);
        folderComboBox.setActionCommand("FolderComboAction");
        folderComboBox.addActionListener(this);
        priorityComboBox.setActionCommand("PriorityAction");
        priorityComboBox.addActionListener(this);
        // Added after buildComponents has replaced the field's document with a LimitedDocument, so
        // the listener is attached to the document actually in use.
        descriptionField.getDocument().addDocumentListener(this);
        
        // build menus and toolbar
        buildMenus();
        // setup other listeners
        startTimePicker.setFireActionEvents(true);
        endTimePicker.setFireActionEvents(true);
        ((LabelField)linkedCategoriesLabel).setLocaleText("Resources/MainPackage/LocaleInfo", "Linked_Categories:");
        categoryButton.setActionCommand("CategoryAction");
        categoryButton.addActionListener(this);
        // The open-messages button sends LinksAction, handled by openLinkedMessages.
        openMessagesButton.setAction(ActionFactory.create("Resources/LocaleInfo", "Open_Linked_Message", "LinksAction", this));
        openMessagesButton.setIcon(IconLoader.getIcon("Inbox16", true));

        showTimeZoneButton.setActionCommand("ShowAction");
        showTimeZoneButton.addActionListener(this);
        
        // get all flag combos from shared definitions
        String[] actions = AppGlobals.getStringArray("AppointmentPriorityText");
        IconItem[] categories = new IconItem[plannerPanel.calendarModel.priorityIcons.length];
        for (int i = 0; i < plannerPanel.calendarModel.priorityIcons.length; ++i) {
            categories[i] = new IconItem(plannerPanel.calendarModel.priorityIcons[i], actions[i]);
        }
        // Combo indexes are the stored values: collectChanges writes the selected index straight
        // into appointment.priority.
        priorityComboBox.setModel(new ComboModel(categories, true));

        // setup timezone combo box
        ((UIComboBox)timeZoneComboBox).setPopupWidth(200);
        ((UIComboBox)timeZoneComboBox).setMaximumPopupWidth(300);
        // The time zone combo index is the stored timeZoneId, with the TimeZoneText entries in
        // list order.
        actions = AppGlobals.getStringArray("TimeZoneText");
        timeZoneComboBox.setModel(new ComboModel(actions, true));
        
        // Status index i corresponds to bits 8 to 10 of appointment.status.
        actions = AppGlobals.getStringArray("AppointmentStatusText");
        statusCombo.setModel(new ComboModel(actions, true));

        // Same pairing rule as priority: the category text array must cover every category icon.
        actions = AppGlobals.getStringArray("AppointmentCategoryText");
        categories = new IconItem[plannerPanel.calendarModel.categoryIcons.length];
        for (int i = 0; i < plannerPanel.calendarModel.categoryIcons.length; ++i) {
                categories[i] = new IconItem(plannerPanel.calendarModel.categoryIcons[i], actions[i]);
        }
        categoryCombo.setModel(new ComboModel(categories, true));

        // get show text combo flags from shared definitions
        actions = AppGlobals.getStringArray("ShowTimeAsText");
        // The show-time-as index is stored as-is in appointment.showTimeAs.
        showTimeAsCombo.setModel(new ComboModel(actions, true));
        
        // Setting the check box here fires no action listener, so the pickers keep their time
        // parts until the user toggles it.
        if (allDay) {
            allDayCheckBox.setSelected(true);
        }
    }

    // pass the new start time on to the alert editor
    void updateAlertEditor(boolean force) {
        // Without force, nothing happens until one forced call has set timesSynced, so start-time
        // edits before that are not pushed to the alert editor.
        if (!timesSynced && !force) {
            return;
        }
        timesSynced = true;
        // The alert editor receives the picker's start and the all-day flag on every synced call.
        alertEditor.setStartDate(startTimePicker.getCalendar(), allDayCheckBox.isSelected());
        // The refresh runs only when the all-day state differs from the last one passed, e.g.
        // ticking all-day once triggers one refresh, and repeated start edits trigger none.
        if (allDayCheckBox.isSelected() != lastAllDay) {
            lastAllDay = allDayCheckBox.isSelected();
            alertEditor.refresh();
        }
    }

    // keep the appointment duration when the start time changes
    final void addTimeListeners() {
        // Keeps the stored duration when the start moves. E.g. a stored 09:00 to 10:30 gives 90
        // minutes; moving the start to 13:00 sets the end picker to 14:30. The duration comes from
        // the record, not the end picker, so it only changes when collectChanges or setModel
        // updates the record.
        startTimePicker.addPropertyChangeListener(event -> {
            if (event.getPropertyName().equals("ActionEvent")) {
                updateAlertEditor(false);
                // The alert and recurrence editors get the new start even while setAllDay is
                // running; only the end-time shift below is skipped.
                recurrenceEditor.setStartDate(startTimePicker.getCalendar());
                if (updatingTimes) {
                    return;
                }
                // Milliseconds between the record's end and start; a zero-length record leaves the
                // end equal to the new start.
                long duration = appointment.endDate.getTime() - appointment.startDate.getTime();
                Calendar calendar = startTimePicker.getCalendar();
                // A picker with no valid date returns null, and then the end time is left alone.
                if (calendar != null) {
                    calendar.setTimeInMillis(calendar.getTimeInMillis() + duration);
                    endTimePicker.setDate(calendar.getTime());
                }
            }
        });
    }

    void setTimes(Calendar startTime, Calendar endTime) {
        // Sets both pickers directly; this goes through setCalendar, not setDate as the start-time
        // listener does.
        startTimePicker.setCalendar(startTime);
        endTimePicker.setCalendar(endTime);
    }

    Appointment getParentEvent() {
        return parentEvent;
    }
    
    // set initial contents of main fields
    void setFieldValue(int fieldType, String value) {
        // Field codes: 0 subject, 1 packed status word, 2 priority index, 3 category link text, 4
        // private flag, 5 show-time-as index, 6 category index; other codes are ignored. Before
        // the form exists, only code 3 is kept, in the record.
        if (descriptionField == null) {
            if (fieldType == 3) {
                appointment.categoryLinks = value;
            }
            return;
        }
        // Numeric codes parse the text, so a non-number or a missing value is caught and logged
        // here rather than thrown to the caller.
        try {
            switch (fieldType) {
                case 0:
                    descriptionField.setText(value);
                    break;
                    
                case 1:
                    // Status is read from bits 8 to 10, e.g. "1280" is 0x500, which shifted right
                    // by 8 and masked with 7 gives index 5.
                    statusCombo.setSelectedIndex((Integer.parseInt(value) >> 8) & 7);
                    break;
                
                case 2:
                    priorityComboBox.setSelectedIndex(Integer.parseInt(value));
                    break;
                
                case 3:
                    // An empty or null text hides the category strip; the button still gets the
                    // text and an icon built from the calendar categories named in it.
                    categoryPanel.setVisible(value != null && value.length() > 0);
                    categoryButton.setText(value);
                    categoryButton.setIcon(CategoryData.getIcon(CategoryData.getCategoriesFromString(application.getUserPreferenceData()
                        .getCategoryData(CategoryData.ViewType.CALENDAR), value, false), 60));
                    break;

                case 4:
                    // Only the exact text "1" ticks the box; "true" or "01" clear it.
                    privateCheckBox.setSelected(value.equals("1"));
                    break;

                case 5:
                    showTimeAsCombo.setSelectedIndex(Integer.parseInt(value));
                    break;
                    
                case 6:
                    categoryCombo.setSelectedIndex(Integer.parseInt(value));
                    break;
                
                default:
                    break;
            }
        } catch (Throwable t) {
            UVCLogger.log(t, null, true);
        }
    }

    boolean isNewItem() {
        return newItem;
    }
        
    /**
     * Update fields
     */
    final void populateFields() {
        // get flag combos from appointment record
        categoryCombo.setSelectedIndex(appointment.category > 7 ? 0 : appointment.category);
        // Out-of-range stored values fall back to a default index: a category above 7 becomes 0, a
        // priority above 2 becomes 1, and a show-time-as above 4 becomes 0. Negative values are
        // passed through unchanged.
        priorityComboBox.setSelectedIndex(appointment.priority > 2 ? 1 : appointment.priority);
        showTimeAsCombo.setSelectedIndex(appointment.showTimeAs > 4 ? 0 : appointment.showTimeAs);

        // set fields that appear under first tab
        descriptionField.setText(appointment.subject);
        // Subject and location are set from the record; the private box follows bit 0 of
        // accessFlags.
        locationField.setText(appointment.location);
        privateCheckBox.setSelected((appointment.accessFlags & 1) > 0);

        timeZoneComboBox.setSelectedIndex(appointment.timeZoneId);
        // The zone combo is shown only when a non-zero zone differs from the user's own; otherwise
        // the Show Timezone link is shown instead, e.g. zone 0, or a zone equal to the user's
        // index, shows the link.
        boolean visible = timeZoneComboBox.getSelectedIndex() != 0 && appointment.timeZoneId != userPrefs.timeZoneIndex;
        timeZoneComboBox.setVisible(visible);
        showTimeZoneButton.setVisible(!visible);
        // Status index comes from bits 8 to 10, as in setFieldValue code 1.
        statusCombo.setSelectedIndex((appointment.status >> 8) & 7);
        int i;
        // Selects the owner whose user code matches; when none matches, the loop ends with i equal
        // to the array length and the first owner is chosen.
        for (i = 0; i < users.length; ++i) {
            if (users[i].getUserCode() == appointment.userCode) {
                ownerComboBox.setSelectedIndex(i);
                break;
            }
        }
        if (i == users.length) {
            ownerComboBox.setSelectedIndex(0);
        }
        // select matching group folder
        for (int j = 0; j < groupFolders.length; ++j) {
            // The folder has no fallback: if no folder code matches, the combo keeps its current
            // selection.
            if (groupFolders[j].getFolderCode() == appointment.folderCode) {
                folderComboBox.setSelectedIndex(j);
                break;
            }
        }
        // Assigned before setContent below, which receives the same kit along with the notes.
        editorKit.attachmentSource = attachmentPanel.getAttachmentSource();

        notesEditor.setContent(appointment.notes, notesFormat, editorKit);
        // Loading content must not count as a user edit, otherwise collectChanges would see
        // modified notes on every check.
        notesEditor.setModified(false);

        // Contact links are shown from the record's link string through the address book module.
        addressBookView.setContactLinks(appointment.contactLinks, application.getAddressBookModule());

        // Strips are shown only for non-empty link text; the category button gets the text and a
        // matching icon even when it is hidden.
        contactsPanel.setVisible(appointment.contactLinks != null && appointment.contactLinks.length() > 0);
        categoryPanel.setVisible(appointment.categoryLinks != null && appointment.categoryLinks.length() > 0);
        categoryButton.setText(appointment.categoryLinks);
        categoryButton.setIcon(CategoryData.getIcon(CategoryData.getCategoriesFromString(application.getUserPreferenceData()
            .getCategoryData(CategoryData.ViewType.CALENDAR), appointment.categoryLinks, false), 60));
        // Null dates leave the pickers untouched.
        if (appointment.startDate != null) {
            startTimePicker.setDate(appointment.startDate);
        }
        if (appointment.endDate != null) {
            endTimePicker.setDate(appointment.endDate);
        }
    }
    
    /**
     * Copies each widget into the record when it differs, marks that field dirty and counts it;
     * the total feeds isModified. Some writes are dirty but not counted: the folder of a new item,
     * an empty subject, location or category text on a new item, and the contact links of a new
     * item. E.g. a new item with only a subject typed counts 1.
     */
    private int collectChanges() {
        int kept = 0;
        
        // Only a new item takes its owner from the combo; an existing item keeps its user code
        // whatever the combo shows.
        if (newItem) {
            appointment.userCode = ((UserInfoData)ownerComboBox.getSelectedItem()).getUserCode();
        }
        // A folder is only read when one is selected.
        if (folderComboBox.getSelectedIndex() >= 0) {
            int folderCode = ((GroupFolderData)folderComboBox.getSelectedItem()).getFolderCode();
            // A new item always writes the folder; an existing one only when the combo is enabled
            // and the code differs, and only that case is counted.
            if (newItem || (folderComboBox.isEnabled() && appointment.folderCode != folderCode)) {
                appointment.folderCode = folderCode;
                appointment.setFieldDirty("AppointmentGroupCode", true);
                if (!newItem) {
                    ++kept;
                }
            }
        }
        
        // Replaces bits 8 to 10 with the combo index. E.g. status 0x0123 with index 5: clearing
        // 0x700 gives 0x0023, adding 5 shifted by 8 gives 0x0523; the other bits are kept.
        int flags = statusCombo.getSelectedIndex();
        if (((appointment.status >> 8) & 7) != flags) {
            appointment.status &= ~0x700;
            appointment.status |= (flags << 8);
            appointment.setFieldDirty("Status", true);
            ++kept;
        }
        
        // Category, priority, show-time-as and time zone store the combo index directly, each
        // under its own dirty field name.
        flags = categoryCombo.getSelectedIndex();
        if (appointment.category != flags) {
            appointment.category = flags;
            appointment.setFieldDirty("Category", true);
            ++kept;
        }

        flags = priorityComboBox.getSelectedIndex();
        if (appointment.priority != flags) {
            appointment.priority = flags;
            appointment.setFieldDirty("Priority", true);
            ++kept;
        }

        flags = showTimeAsCombo.getSelectedIndex();
        if (appointment.showTimeAs != flags) {
            appointment.showTimeAs = flags;
            appointment.setFieldDirty("ShowTimeAsFlag", true);
            ++kept;
        }

        flags = timeZoneComboBox.getSelectedIndex();
        if (appointment.timeZoneId != flags) {
            appointment.timeZoneId = flags;
            appointment.setFieldDirty("TimeZoneID", true);
            ++kept;
        }
        
        // Only bit 0 of accessFlags is compared and replaced; other access bits are kept.
        flags = 0;
        if (privateCheckBox.isSelected()) {
            flags |= 1;
        }
        if ((appointment.accessFlags & 1) != flags) {
            appointment.accessFlags &= ~1;
            appointment.accessFlags |= flags;
            appointment.setFieldDirty("AccessType", true);
            ++kept;
        }
        
        // Any difference marks the field dirty, but on a new item an empty subject is not counted,
        // so a blank new form alone does not count as modified.
        String subject = descriptionField.getText();
        if (!subject.equals(appointment.subject)) {
            appointment.subject = subject;
            appointment.setFieldDirty("Description", true);
            if (!newItem || subject.length() > 0) {
                ++kept;
            }
        }
        
        // Location follows the same rule as the subject.
        String location = locationField.getText();
        if (!location.equals(appointment.location)) {
            appointment.location = location;
            appointment.setFieldDirty("Location", true);
            if (!newItem || location.length() > 0) {
                ++kept;
            }
        }
        
        // Notes are taken only when the editor reports an edit, cut to the user's note size limit,
        // and then passed through the attachment panel before they are stored.
        if (notesEditor.isModified()) {
            appointment.notes = notesEditor.getContent(userPrefs.getNoteSizeLimit(1));
            appointment.notes = attachmentPanel.processNotes(appointment.notes);
            appointment.setFieldDirty("Notes", true);
            ++kept;
        }
        
        // A hidden category strip stands for no links, so hiding it clears the record's category
        // links.
        String linkNotes = "";
        if (categoryPanel.isVisible()) {
            linkNotes = categoryButton.getText();
        }
        if (!linkNotes.equals(appointment.categoryLinks)) {
            appointment.categoryLinks = linkNotes;
            appointment.setFieldDirty("CategoryLinks", true);
            if (!newItem || linkNotes.length() > 0) {
                ++kept;
            }
        }

        // A picker without a valid date yields null; clearing a stored date, or any change in
        // value, counts as a change.
        java.util.Date startDate = null;
        Calendar calendar = startTimePicker.getCalendar();
        if (calendar != null) {
            startDate = calendar.getTime();
        }
        if ((startDate == null && appointment.startDate != null)
        || (startDate != null && !startDate.equals(appointment.startDate))) {
            
            appointment.startDate = startDate;
            appointment.setFieldDirty("StartDate", true);
            ++kept;
        }

        // The end date is stored under the DueDate dirty field, with the same null rules as the
        // start.
        java.util.Date endDate = null;
        calendar = endTimePicker.getCalendar();
        if (calendar != null) {
            endDate = calendar.getTime();
        }
        if ((endDate == null && appointment.endDate != null)
        || (endDate != null && !endDate.equals(appointment.endDate))) {
            
            appointment.endDate = endDate;
            appointment.setFieldDirty("DueDate", true);
            ++kept;
        }

        
        // getValues is read before isModified is asked, and the values are stored only when the
        // controller reports a change.
        if (customFields != null) {
            String customInfo = customFields.getValues();
            if (customFields.isModified()) {
                appointment.customFields = customInfo;
                appointment.setFieldDirty("CustomFieldValues", true);
                ++kept;
            }
        }
        
        // A null link-data result leaves contact links untouched; otherwise a new item always
        // writes the link string, while an existing one writes it only when it differs, and only
        // that write is counted.
        String contactLinkData = ContactLinkUtils.toLinkData(contacts, newItem);
        if (contactLinkData != null) {
            String linkValue = ContactLinkUtils.toLinkString(contacts);
            if (!linkValue.equals(appointment.contactLinks) || newItem) {
                appointment.contactLinks = linkValue;
                appointment.setFieldDirty("ContactLinks", true);
                if (!newItem) {
                    ++kept;
                }
            }
        }
        
        // Zero means no tracked field differs; isModified still adds recurrence, alert and
        // attachment changes.
        return kept;
    }
    
    /**
    * Return the start date of the appointment
    */
    Calendar getStartDate() {
        // Calendar from the start picker, or null when it holds no valid date.
        return startTimePicker.getCalendar();
    }

    UserInfoData getSelectedOwner() {
        // The owner combo's current choice, cast to UserInfoData.
        return (UserInfoData)ownerComboBox.getSelectedItem();
    }

    void showAttendeesTab() {
        // Brings the attendee tab to the front; invitationPanel must already be in the tabbed
        // pane.
        tabbedPane.setSelectedComponent(invitationPanel);
    }
    
    /**
     * Menu items built by buildMenus; updateEnabledState switches the save and delete items along
     * with the toolbar.
     */
    private UIMenuItem closeItem, deleteItem, printItem, printPreviewItem, saveCloseItem, saveItem,
            linkContactItem, categoriesItem; 

    /**
     * Build the menu bar and toolbar items.
     */
    private void buildMenus() {
        // first build appropriate menubar
        UIMenu fileMenu = new UIMenu();
        // Builds the frame's menu bar and toolbar and hands both to parentInterface; it needs
        // notesEditor and attachmentPanel to exist first. The File menu holds save,
        // save-and-close, delete, print preview, print and close.
        toolsMenu = new UIMenu();
        saveCloseItem = new UIMenuItem();
        saveItem = new UIMenuItem();
        deleteItem = new UIMenuItem();
        printItem = new UIMenuItem();
        printPreviewItem = new UIMenuItem();
        closeItem = new UIMenuItem();
        fileMenu.add(saveCloseItem);
        fileMenu.add(saveItem);
        fileMenu.add(new MenuSeparator());
        fileMenu.add(deleteItem);
        fileMenu.add(new MenuSeparator());
        fileMenu.add(printPreviewItem);
        fileMenu.add(printItem);
        fileMenu.add(new MenuSeparator());
        fileMenu.add(closeItem);
        
        // Collects menu bar entries in display order; the list is passed to parentInterface once
        // at the end.
        ArrayList menuList = new ArrayList();
        
        menuList.add(new ModuleActionComponentData(ParentType.MENUBAR, -1, fileMenu));
        // Each item's action sends its command string to this panel's actionPerformed.
        forwardItem = new UIMenuItem(ActionFactory.createMenuAction("Resources/MainPackage/LocaleInfo", "Forward_via_e-mail", "Forward_via_e-mail...", "ForwardAction", this), true);
        linkContactItem = new UIMenuItem(ActionFactory.create("Resources/LocaleInfo", "Link_to_Contacts...", "ContactAction", this));
        categoriesItem = new UIMenuItem(ActionFactory.createLabeled("Resources/MainPackage/LocaleInfo", "Categories...", "Categories...", "CategoryAction", this));

        applyTemplateItem = new UIMenuItem(ActionFactory.createSimpleMenuAction("Resources/LocaleInfo", "Apply_Action_Template", "ActionTemplateAction", this), true);
        // The trailing digit 0 to 3 of each command is parsed in actionPerformed and mapped by
        // onMarkComplete to the follow-up kind.
        markCompleteTaskItem = new UIMenuItem(ActionFactory.createMenuAction("Resources/LocaleInfo", "Mark_Complete_+_Next_Task", "Mark_Complete_+_Next_Task", "MarkCompleteAction0", this));
        markCompleteAppointmentItem = new UIMenuItem(ActionFactory.createMenuAction("Resources/LocaleInfo", "Mark_Complete_+_Next_Appointment", "Mark_Complete_+_Next_Appointment", "MarkCompleteAction1", this));
        markCompleteTaskCopyItem = new UIMenuItem(ActionFactory.createMenuAction("Resources/LocaleInfo", "Mark_Complete_+_Next_Task_(Copy_Notes)", "Mark_Complete_+_Next_Task_(Copy_Notes)", "MarkCompleteAction2", this));
        markCompleteAppointmentCopyItem = new UIMenuItem(ActionFactory.createMenuAction("Resources/LocaleInfo", "Mark_Complete_+_Next_Appointment_(Copy_Notes)", "Mark_Complete_+_Next_Appointment_(Copy_Notes)", "MarkCompleteAction3", this));
        
        toolsMenu.add(forwardItem);
        toolsMenu.add(linkContactItem);
        toolsMenu.add(categoriesItem);
        toolsMenu.add(applyTemplateItem);
        toolsMenu.add(new MenuSeparator());
        toolsMenu.add(markCompleteTaskItem);
        toolsMenu.add(markCompleteAppointmentItem);
        toolsMenu.add(markCompleteTaskCopyItem);
        toolsMenu.add(markCompleteAppointmentCopyItem);
    
        // The File menu title and mnemonic come from the shared bundle; the Tools title from the
        // module strings.
        fileMenu.setText(mainBundle.getString("File"));
        fileMenu.setMnemonic(LocaleUtils.getMnemonic("FileMenuAction", ".MNEMONIC"));
        toolsMenu.setText(LocaleUtils.getString("Resources/LocaleInfo", "Tools"));
        
        // Each creator is shared by a menu item and a toolbar button, so both send the same
        // command, e.g. save-and-close from the menu and from the toolbar both reach onSaveClose.
        ActionFactory creator = ActionFactory.createToolbarAction("Resources/MainPackage/LocaleInfo", "SaveCloseAction", "SaveCloseAction", "SaveCloseAction", this, true, false, false);
        ActionFactory saveActionCreator = ActionFactory.createSimpleMenuAction("Resources/MainPackage/LocaleInfo", "Save", "SaveAction", this);
        ActionFactory deleteActionCreator = ActionFactory.createToolbarAction("Resources/MainPackage/LocaleInfo", "Delete...", "Delete...", "DeleteAction", this, true, false, false);
        ActionFactory printPreviewActionCreator = ActionFactory.createSimpleMenuAction("Resources/MainPackage/LocaleInfo", "Print_Preview...", "PrintPreviewAction", this);
        ActionFactory printActionCreator = ActionFactory.createToolbarAction("Resources/MainPackage/LocaleInfo", "Print...", "Print...", "PrintAction", this, true, false, false);
        ActionFactory markCompleteCreator = ActionFactory.createMenuAction("Resources/LocaleInfo", "Mark_Complete_+_Next_Action", "Mark_Complete_+_Next_Action", "MarkCompleteAction", this);
        markCompleteCreator.setIconName("NextAction");

        // pass the creators along to the menu items
        saveItem.setAction(saveActionCreator);
        // Save-and-close and save get separate actions, though both buttons below use the
        // SaveClose icon.
        saveCloseItem.setAction(creator);
        deleteItem.setAction(deleteActionCreator);
        printPreviewItem.setAction(printPreviewActionCreator);
        printItem.setAction(printActionCreator);
        closeItem.setAction(ActionFactory.createSimpleMenuAction("Resources/MainPackage/LocaleInfo", "Close", "CloseAction", this));
        
        saveCloseItem.setIconName("SaveClose");
        saveItem.setIconName("empty16");
        deleteItem.setIconName("Delete");
        printItem.setIconName("Print");
        printPreviewItem.setIconName("empty16");
        closeItem.setIconName("empty16");

        // notes menu items
        menuList.add(new ModuleActionComponentData(ParentType.MENUBAR, -1, notesEditor.getEditMenu()));
        // The notes editor's Edit and Format menus appear in the frame's menu bar; one format
        // option is turned off on macOS.
        menuList.add(new ModuleActionComponentData(ParentType.MENUBAR, -1, notesEditor.getFormatMenu(
                true, true, !SystemUtils.isMacOS(), true)));

        // The attachment menu is included only when the attachment panel exists.
        if (attachmentPanel != null) {
            menuList.add(new ModuleActionComponentData(ParentType.MENUBAR, -1, attachmentPanel.getAttachmentMenu()));
        }

        menuList.add(new ModuleActionComponentData(ParentType.MENUBAR, -1, toolsMenu));
        
        // add window menu if the frame provides one
        if (parentInterface instanceof ModuleFrame) {
            // A window menu is added only when the parent is a ModuleFrame that returns one.
            WindowMenuInterface windowMenu = ((ModuleFrame)parentInterface).createWindowMenu(application.getMenuBuilder(), false, false);
            if (windowMenu != null) {
                menuList.add(new ModuleActionComponentData(ParentType.MENUBAR, -1, windowMenu.getWindowMenu()));
            }
        }
        
        // add the default help menu
        menuList.add(new ModuleActionComponentData(ParentType.MENUBAR, -1, application.getMenuBuilder().getHelpMenu()));
        // The help menu is last, so it ends up at the end of the menu bar.
        parentInterface.setMenuItems((ModuleActionComponentData[]) menuList.toArray(new ModuleActionComponentData[menuList.size()]));
        // build standard menu for toolbar button                
        UIPopupMenu subMenu = new UIPopupMenu();
        // The drop-down's popup repeats the four follow-up actions with their own action objects,
        // split into two groups by a separator.
        subMenu.add(new UIMenuItem(ActionFactory.createMenuAction("Resources/LocaleInfo", "Mark_Complete_+_Next_Task", "Mark_Complete_+_Next_Task", "MarkCompleteAction0", this)));
        subMenu.add(new UIMenuItem(ActionFactory.createMenuAction("Resources/LocaleInfo", "Mark_Complete_+_Next_Appointment", "Mark_Complete_+_Next_Appointment", "MarkCompleteAction1", this)));
        subMenu.add(new MenuSeparator());
        subMenu.add(new UIMenuItem(ActionFactory.createMenuAction("Resources/LocaleInfo", "Mark_Complete_+_Next_Task_(Copy_Notes)", "Mark_Complete_+_Next_Task_(Copy_Notes)", "MarkCompleteAction2", this)));
        subMenu.add(new UIMenuItem(ActionFactory.createMenuAction("Resources/LocaleInfo", "Mark_Complete_+_Next_Appointment_(Copy_Notes)", "Mark_Complete_+_Next_Appointment_(Copy_Notes)", "MarkCompleteAction3", this)));
        // Toolbar entries are collected in display order and passed to parentInterface in one call
        // at the end.
        ArrayList toolbarList = new ArrayList();
        saveButton = new ToolbarButton();
        saveToolbarButton = new ToolbarButton();
        printButton = new ToolbarButton();
        deleteButton = new ToolbarButton();
        // The button's main action sends MarkCompleteAction with no digit, which actionPerformed
        // parses with a fallback of 0, i.e. complete and create a next task.
        markCompleteButton = new DropDownButton(markCompleteCreator, null, false);
        markCompleteButton.setPopupMenu(subMenu);
    
        saveToolbarButton.setAction(creator);
        saveToolbarButton.setIconName("SaveClose");
        saveButton.setAction(saveActionCreator);
        saveButton.setIconName("SaveClose");
        // The delete and print buttons show only their icons; hideActionText keeps the action's
        // label off them.
        deleteButton.putClientProperty("hideActionText", Boolean.TRUE);
        deleteButton.setAction(deleteActionCreator);
        deleteButton.setIconName("Delete");
        printButton.putClientProperty("hideActionText", Boolean.TRUE);
        printButton.setAction(printActionCreator);
        printButton.setIconName("Print");
        
        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, saveToolbarButton));
        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, saveButton));
        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, printButton));
        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));        
        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, deleteButton));
        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        // The notes editor's formatting buttons sit between the delete and attach groups.
        List toolbarItems = notesEditor.getToolbarComponents(true, false);
        Iterator it = toolbarItems.iterator();
        while (it.hasNext()) {
            toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, (JComponent)it.next()));
        }

        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        
        // The attach action is bound to the attachment panel, so its command goes there rather
        // than to this panel's actionPerformed.
        attachButton = new ToolbarButton();
        attachButton.putClientProperty("hideActionText", Boolean.TRUE);
        attachButton.setAction(ActionFactory.createMenuAction("Resources/LocaleInfo", "Attach", "Attach", "AttachAction", attachmentPanel));
        attachButton.setIconName("Messenger/Attach");
        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, attachButton));
        // Only the attach button is disabled here for a read-only event; the save and delete
        // controls are handled by updateEnabledState.
        if (parentEvent != null && parentEvent.isReadOnly()) {
            attachButton.setEnabled(false);
        }

        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, markCompleteButton));
        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));

        // The category type button sends commands that start with CategoryTypeAction;
        // actionPerformed passes the rest of the command to onCategoryType.
        categoryTypeButton = new CategoryTypeButton(ActionFactory.createMenuAction("Resources/MainPackage/LocaleInfo", "Categories", "Categories...", "CategoryAction", this), "CategoryTypeAction", this, application, CategoryData.ViewType.CALENDAR);
        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, categoryTypeButton));
        contactsButton = new ToolbarButton();
        contactsButton.setAction(ActionFactory.createMenuAction("Resources/MainPackage/LocaleInfo", "Contacts", "Contacts", "ContactAction", this));
        contactsButton.setIconName("Messenger/Recipient");
        toolbarList.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, contactsButton));
        parentInterface.setToolbarItems((ModuleActionComponentData[]) toolbarList.toArray(new ModuleActionComponentData[toolbarList.size()]));
    }

    /**
     * Build components for all panes.
     */

    private JPanel mainPanel;
    /**
     * Holds the General and Details tabs built here; other code adds invitationPanel to it, which
     * showAttendeesTab selects.
     */
    JTabbedPane tabbedPane;

    private JScrollPane generalScroll;
    private JPanel generalPanel;
    private JLabel descriptionLabel;
    private JTextField descriptionField;
    private JLabel locationLabel;
    private JTextField locationField;
    private JLabel startTimeLabel;
    private JLabel stopTimeLabel;
    private JPanel dueSpacer;
    private JSeparator generalSeparator;
    private JSeparator topSeparator;
    JCheckBox allDayCheckBox;
    CalendarField startTimePicker;
    CalendarField endTimePicker;
    JComboBox ownerComboBox;
    private JComboBox timeZoneComboBox;
    JPanel checkBoxPanel;
    JCheckBox autoSendCheckBox;
    JCheckBox autoCreateCheckBox;
    private JLabel folderGroupLabel;
    JComboBox folderComboBox;
    /**
     * Created elsewhere as a RepeatPanel; componentClosing casts it and disposes it.
     */
    JPanel repeatPanel; // contains the recurrence panel
    /**
     * Persistent split pane placed in row 13 of the General tab, where it takes all spare space.
     */
    JComponent splitPane; // holds the notes editor and the attachments
    private JPanel sizedPanel;
    private JPanel spacerPanel;
    private JButton showTimeZoneButton;
    private JLabel statusLabel;
    private JComboBox statusCombo;
    /**
     * Vertical box under the check boxes; onOwnerChanged passes it to CustomFieldUtils for custom
     * fields.
     */
    JPanel extraPanel;
  

    private JPanel detailsPanel;
    private JLabel createdByLabel;
    JTextField createdByField;
    private JLabel createdDateLabel;
    JTextField createdDateField;
    private JLabel modifiedDateLabel;
    JTextField modifiedDateField;
   
    private JLabel detailsLabel;
    private JSeparator detailsSeparator;
    private JLabel categoryTypeLabel;
    private JComboBox categoryCombo;
    private JPanel categoryTypePanel;
    private JSeparator detailsSeparatorBottom;
    private JLabel priorityCaptionLabel;
    private JComboBox priorityComboBox;
    private JCheckBox privateCheckBox;
    private JPanel detailsSpacer;
    private JLabel showSpaceAsLabel;
    private JComboBox showTimeAsCombo;
    
    private JPanel northPanel;
    private JPanel categoryPanel;
    private JLabel linkedCategoriesLabel;
    private JButton categoryButton;
    private JPanel priorityPanel;
    private JLabel priorityLabel;
    private JPanel contactsPanel;
    private JButton contactsLinkButton;
    private JScrollPane addressBookPane;
    JPanel linkedMessagesPanel;
    private JButton openMessagesButton;

    /**
     * Creates every widget, then lays out the General tab on a GridBag grid (row 0 subject and
     * location, 4 start and zone, 5 end and all-day, 8 owner, folder and status, 11 auto options,
     * 12 custom fields, 13 notes split pane), then the Details tab, then the north strip above the
     * tabs.
     */
    private void buildComponents() {
        mainPanel = new StyledPanel();
        tabbedPane = new JTabbedPane();
        generalScroll = new ScrollPanel(true);
        generalPanel = new FormPanel(false);
        descriptionLabel = new JLabel();
        // Field widths are 100 and 50 columns; buildComponents later caps their text with
        // LimitedDocument.
        descriptionField = new SearchTextField(100);
        locationLabel = new JLabel();
        locationField = new SearchTextField(50);
        startTimeLabel = new JLabel();
        stopTimeLabel = new JLabel();
        dueSpacer = new StyledPanel();
        generalSeparator = new SeparatorLine(5);
        topSeparator = new SeparatorLine(5);
        allDayCheckBox = new UICheckBox();
        startTimePicker = new CalendarField();
        endTimePicker = new CalendarField();
        ownerComboBox = new UIComboBox();
        timeZoneComboBox = new TimeZoneComboBox();
        checkBoxPanel = new StyledPanel();
        autoSendCheckBox = new UICheckBox();
        autoCreateCheckBox = new UICheckBox();
        folderGroupLabel = new JLabel();
        folderComboBox = new UIComboBox();
        splitPane = new PersistentSplitPane();
        sizedPanel = new StyledPanel();
        spacerPanel = new StyledPanel();
        showTimeZoneButton = new LinkButton(ButtonStyle.PLAIN, 16);
        statusLabel = new JLabel();
        statusCombo = new UIComboBox();
        extraPanel = new StyledPanel();
        detailsPanel = new StyledPanel();
        createdByLabel = new JLabel();
        createdByField = new SearchTextField();
        createdDateLabel = new JLabel();
        createdDateField = new SearchTextField();
        modifiedDateLabel = new JLabel();
        modifiedDateField = new SearchTextField();
        detailsLabel = new LabelField(LabelStyle.HEADER);
        detailsSeparator = new SeparatorLine(5);
        categoryTypeLabel = new JLabel();
        categoryCombo = new UIComboBox();
        categoryTypePanel = new StyledPanel();
        detailsSeparatorBottom = new SeparatorLine(5);
        priorityCaptionLabel = new JLabel();
        priorityComboBox = new UIComboBox();
        privateCheckBox = new UICheckBox();
        detailsSpacer = new StyledPanel();
        showSpaceAsLabel = new JLabel();
        showTimeAsCombo = new UIComboBox();
        northPanel = new JPanel();
        categoryPanel = new StyledPanel();
        linkedCategoriesLabel = new LabelField();
        categoryButton = new LinkButton();
        priorityPanel = new FlowPanel(true, 0);
        priorityLabel = new LabelField();
        contactsPanel = new StyledPanel();
        contactsLinkButton = new LinkButton();
        addressBookPane = new ContactListView(false);
        linkedMessagesPanel = new FlowPanel(true, 0);
        openMessagesButton = new LinkButton(ButtonStyle.ICON, 32);


        // The panel has one centre child, mainPanel, holding the tabs and the north strip.
        setLayout(new BorderLayout());

        mainPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        mainPanel.setLayout(new BorderLayout());

        // Preferred size of the General tab's scroller, which is also what the tabbed pane asks
        // for.
        generalScroll.setPreferredSize(new Dimension(800, 550));

        generalPanel.setLayout(new GridBagLayout());

        descriptionLabel.setLabelFor(descriptionField);
        descriptionLabel.setText(mainBundle.getString("Description:"));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(20, 10, 0, 0);
        generalPanel.add(descriptionLabel, gridBagConstraints1);

        // The subject is capped at 200 characters, the location at 100; replacing the document
        // here is why setupListeners attaches its listener afterwards.
        descriptionField.setDocument(new LimitedDocument(200, false));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(20, 15, 0, 0);
        generalPanel.add(descriptionField, gridBagConstraints1);

        locationLabel.setLabelFor(locationField);
        locationLabel.setText(localeBundle.getString("Location:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 5;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.insets = new Insets(20, 20, 0, 0);
        generalPanel.add(locationLabel, gridBagConstraints1);

        locationField.setDocument(new LimitedDocument(100, false));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 8;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(20, 15, 0, 10);
        generalPanel.add(locationField, gridBagConstraints1);

        startTimeLabel.setLabelFor(startTimePicker);
        startTimeLabel.setText(localeBundle.getString("Start_Time:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
        generalPanel.add(startTimeLabel, gridBagConstraints1);

        stopTimeLabel.setLabelFor(endTimePicker);
        stopTimeLabel.setText(localeBundle.getString("Stop_Time:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
        generalPanel.add(stopTimeLabel, gridBagConstraints1);

        // Row 14 spacer spans all columns below the split pane, which itself covers rows 13 and
        // 14.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 14;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_END;
        generalPanel.add(dueSpacer, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(15, 10, 10, 10);
        generalPanel.add(generalSeparator, gridBagConstraints1);
            
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(15, 10, 10, 10);
        generalPanel.add(topSeparator, gridBagConstraints1);

        allDayCheckBox.setText(localeBundle.getString("All_day_event"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(10, 20, 0, 0);
        generalPanel.add(allDayCheckBox, gridBagConstraints1);
            
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(0, 15, 0, 0);
        generalPanel.add(startTimePicker, gridBagConstraints1);
            
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(10, 15, 0, 0);
        generalPanel.add(endTimePicker, gridBagConstraints1);
            
        // Owner sits at column 2 and the folder combo at column 3 of row 8, with the folder label
        // at column 0.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(0, 15, 0, 0);
        generalPanel.add(ownerComboBox, gridBagConstraints1);
            
        // The zone combo cannot take keyboard focus, so tabbing from the start picker skips it.
        timeZoneComboBox.setFocusable(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(0, 20, 0, 10);
        generalPanel.add(timeZoneComboBox, gridBagConstraints1);

        // The two auto options stack vertically in one cell spanning the row.
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));

        autoSendCheckBox.setText(localeBundle.getString("Auto_send_invitations_for_all_selected_calendars"));
        checkBoxPanel.add(autoSendCheckBox);

        autoCreateCheckBox.setText(localeBundle.getString("Auto_create_appointment_on_all_selected_calendars_with_Write_Access"));
        checkBoxPanel.add(autoCreateCheckBox);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 11;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(15, 10, 0, 0);
        generalPanel.add(checkBoxPanel, gridBagConstraints1);

        folderGroupLabel.setText(localeBundle.getString("Folder_Group:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
        generalPanel.add(folderGroupLabel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
        generalPanel.add(folderComboBox, gridBagConstraints1);

        // Only the split pane has both weights set to 1, so extra height and width of the General
        // tab go to the notes and attachments.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 13;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(20, 0, 0, 0);
        generalPanel.add(splitPane, gridBagConstraints1);

        // The 250-pixel filler in row 3 under columns 2 and 3 keeps the picker columns at least
        // that wide.
        sizedPanel.setMinimumSize(new Dimension(250, 0));
        sizedPanel.setPreferredSize(new Dimension(250, 0));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        generalPanel.add(sizedPanel, gridBagConstraints1);
            
        // Weighted spacer at column 4 of row 8, which absorbs spare width between the folder combo
        // and the status label.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.weightx = 1.0;
        generalPanel.add(spacerPanel, gridBagConstraints1);

        showTimeZoneButton.setText(localeBundle.getString("Show_Timezone"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 5;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints1.insets = new Insets(0, 25, 0, 10);
        generalPanel.add(showTimeZoneButton, gridBagConstraints1);

        statusLabel.setText(mainBundle.getString("Status:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 5;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(0, 20, 0, 0);
        generalPanel.add(statusLabel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 8;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipadx = 60;
        gridBagConstraints1.insets = new Insets(0, 15, 0, 10);
        generalPanel.add(statusCombo, gridBagConstraints1);

        extraPanel.setLayout(new BoxLayout(extraPanel, BoxLayout.Y_AXIS));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 12;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        generalPanel.add(extraPanel, gridBagConstraints1);

        generalScroll.setViewportView(generalPanel);

        // The General tab comes first, at index 0, which onTabChanged relies on to enable the
        // editor menus.
        tabbedPane.addTab(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "General"), generalScroll);

        // Details tab: header and separator, show-time-as and category in row 3, priority and
        // private in row 4, a bottom separator, then created and modified info in rows 6 and 7.
        detailsPanel.setLayout(new GridBagLayout());

        createdByLabel.setText(localeBundle.getString("Created_By:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
        detailsPanel.add(createdByLabel, gridBagConstraints1);

        // Created-by and the two date fields are read-only, 20 columns wide.
        createdByField.setColumns(20);
        createdByField.setEditable(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(10, 15, 0, 0);
        detailsPanel.add(createdByField, gridBagConstraints1);

        createdDateLabel.setText(localeBundle.getString("Created_Date:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
        detailsPanel.add(createdDateLabel, gridBagConstraints1);

        createdDateField.setColumns(20);
        createdDateField.setEditable(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(0, 15, 0, 0);
        detailsPanel.add(createdDateField, gridBagConstraints1);

        modifiedDateLabel.setText(localeBundle.getString("Modified_Date:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 5;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(0, 25, 0, 0);
        detailsPanel.add(modifiedDateLabel, gridBagConstraints1);

        modifiedDateField.setColumns(20);
        modifiedDateField.setEditable(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 6;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(0, 15, 0, 10);
        detailsPanel.add(modifiedDateField, gridBagConstraints1);

        detailsLabel.setText(localeBundle.getString("Details"));
        detailsLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
        detailsPanel.add(detailsLabel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
        detailsPanel.add(detailsSeparator, gridBagConstraints1);

        categoryTypeLabel.setText(localeBundle.getString("CategoryType:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 5;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(20, 26, 0, 0);
        detailsPanel.add(categoryTypeLabel, gridBagConstraints1);
            
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 6;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(20, 15, 0, 10);
        detailsPanel.add(categoryCombo, gridBagConstraints1);

        // An empty 270-pixel filler under columns 1 to 3 that sets a minimum width for the label
        // and combo columns.
        categoryTypePanel.setMinimumSize(new Dimension(270, 0));
        categoryTypePanel.setLayout(new BorderLayout());
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 3;
        detailsPanel.add(categoryTypePanel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(15, 10, 10, 10);
        detailsPanel.add(detailsSeparatorBottom, gridBagConstraints1);

        priorityCaptionLabel.setText(mainBundle.getString("Priority:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
        detailsPanel.add(priorityCaptionLabel, gridBagConstraints1);
            
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(10, 15, 0, 0);
        detailsPanel.add(priorityComboBox, gridBagConstraints1);

        privateCheckBox.setText(mainBundle.getString("Private"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 6;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(10, 13, 0, 10);
        detailsPanel.add(privateCheckBox, gridBagConstraints1);

        // Weighted spacer in row 12 that pushes the Details content to the top.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 12;
        gridBagConstraints1.gridwidth = 9;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        detailsPanel.add(detailsSpacer, gridBagConstraints1);

        showSpaceAsLabel.setText(localeBundle.getString("Show_Space_As:"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(20, 10, 0, 0);
        detailsPanel.add(showSpaceAsLabel, gridBagConstraints1);
            
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(20, 15, 0, 0);
        detailsPanel.add(showTimeAsCombo, gridBagConstraints1);

        tabbedPane.addTab(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Details"), detailsPanel);

        mainPanel.add(tabbedPane, BorderLayout.CENTER);

        // The north strip stacks category links, the priority label, contacts and linked messages
        // above the tabs; setupListeners hides each strip until its data is known.
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));

        categoryPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 3, 0));
        categoryPanel.setLayout(new BorderLayout(10, 0));

        linkedCategoriesLabel.setForeground(Color.gray);
        categoryPanel.add(linkedCategoriesLabel, BorderLayout.WEST);

        categoryButton.setForeground(Color.blue);
        categoryButton.setHorizontalAlignment(SwingConstants.LEADING);
        categoryPanel.add(categoryButton, BorderLayout.CENTER);

        northPanel.add(categoryPanel);

        priorityPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        priorityPanel.add(priorityLabel);

        northPanel.add(priorityPanel);

        contactsPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
        contactsPanel.setLayout(new BorderLayout(10, 0));

        contactsLinkButton.setForeground(Color.gray);
        contactsPanel.add(contactsLinkButton, BorderLayout.LINE_START);
        
        // Caps the contact list's height at 50 pixels so it stays a single strip.
        addressBookPane.setMaximumSize(new Dimension(10000, 50));
        contactsPanel.add(addressBookPane, BorderLayout.CENTER);

        northPanel.add(contactsPanel);

        linkedMessagesPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

        openMessagesButton.setForeground(Color.blue);
        linkedMessagesPanel.add(openMessagesButton);

        northPanel.add(linkedMessagesPanel);

        mainPanel.add(northPanel, BorderLayout.PAGE_START);

        add(mainPanel, BorderLayout.CENTER);
    }
    
    
    /**
     * Folder list for one user, built by the planner for calendar records; the newItem flag is
     * passed through to it.
     */
    ArrayList loadFoldersForUser(UserInfoData u) {
        return plannerPanel.getFoldersForUser(u.getUserCode(), newItem, true, GroupFolderData.RecordType.CALENDAR); 
    }
        
    private void onOwnerChanged(ActionEvent ev) {
        // Rebuilds groupFolders and the folder combo from one list so their indexes match, then
        // resets custom fields and the owner attendee, then updates what may be saved.
        ArrayList list = loadFoldersForUser((UserInfoData)ownerComboBox.getSelectedItem());
        groupFolders = (GroupFolderData[])list.toArray(new GroupFolderData[list.size()]);
        folderComboBox.setModel(new ComboModel(list));
        UserInfoData user = (UserInfoData)ownerComboBox.getSelectedItem();
        // Custom field templates for this owner are read from the user's preferences.
        String[] templates = userPrefs.getModuleCustomFieldsTemplates(2, user.getUserCode());
        // Old fields are cleared first, so an owner without templates, or without the
        // subscription, shows none.
        if (customFields != null) {
            customFields.clear();
        }
        if (templates != null && userPrefs.isSubscribedUser("GOLD1", false, null, null)) {
            if (customFields == null) {
                customFields = new CustomFieldUtils(tabbedPane, extraPanel);
            }
            // The record's stored values are applied against the new owner's templates.
            customFields.setTemplates(templates, appointment.customFields);
        }
        // Lays out the panel again after custom field widgets may have been added or removed.
        this.validate();
        // The invitation panel's owner entry follows the chosen user and the selected folder's
        // code.
        invitationPanel.setOwnerAttendee(user.getUserCode(), ((GroupFolderData)folderComboBox.getSelectedItem()).getFolderCode(), user.toString());
        updateEnabledState();
    }
    
    private void onFolderChanged(ActionEvent ev) {
        UserInfoData user = (UserInfoData)ownerComboBox.getSelectedItem();
        // A folder change only moves the owner attendee and rechecks what may be saved.
        invitationPanel.setOwnerAttendee(user.getUserCode(), ((GroupFolderData)folderComboBox.getSelectedItem()).getFolderCode(), user.toString());
        updateEnabledState();
    }
    
    /**
    * Check if label should be displayed for priority
    */
    final void updatePriorityLabel() {
        // The priority strip shows only for indexes 2 and 3, e.g. index 2 shows the Priority
        // caption followed by entry 2 of TaskPriorityText in bold.
        priorityPanel.setVisible(priorityComboBox.getSelectedIndex() == 2 
            || priorityComboBox.getSelectedIndex() == 3);
        if (priorityPanel.isVisible()) {
            // need to put in label tags to get the bold style
            priorityLabel.setText("<html>" + mainBundle.getString("Priority:") 
                + " <b>" + AppGlobals.getStringArray("TaskPriorityText")[priorityComboBox.getSelectedIndex()]);
        }
    }
    
    /**
    * Update button status when item is changed
    */
    private void updateEnabledState() {
       
        // Starts read-only and becomes writable only when the item is new or the event is not
        // read-only, a folder is selected, and that folder is not read-only. E.g. a new item in a
        // writable folder enables save but leaves delete off.
        boolean readOnly = true;
        if ((newItem || !parentEvent.isReadOnly()) && folderComboBox.getSelectedIndex() >= 0) {
            GroupFolderData f = (GroupFolderData)folderComboBox.getSelectedItem();
            readOnly = f.isReadOnly();
        }
        
        // Save, save-and-close and all mark-complete controls follow the same read-only rule.
        saveButton.setEnabled(!readOnly);
        // Delete also needs an existing item.
        deleteItem.setEnabled(!newItem && !readOnly);
        deleteButton.setEnabled(!newItem && !readOnly);
        saveCloseItem.setEnabled(!readOnly);
        saveToolbarButton.setEnabled(!readOnly);
        saveItem.setEnabled(!readOnly);
        markCompleteButton.setEnabled(!readOnly);
        markCompleteTaskItem.setEnabled(!readOnly);
        markCompleteTaskCopyItem.setEnabled(!readOnly);
        markCompleteAppointmentItem.setEnabled(!readOnly);
        markCompleteAppointmentCopyItem.setEnabled(!readOnly);
    }
    
    /**
    * Recalculate attendees when the auto selection flags change
    */
    final void refreshAttendees() {
        // Unsent invitations are dropped on every change; users are added again only while at
        // least one auto option is ticked.
        invitationPanel.clearUnsentInvitations();
        if (autoCreateCheckBox.isSelected() || autoSendCheckBox.isSelected()) {
            invitationPanel.addUsers(allUsers, allGroupFolders, autoCreateCheckBox.isSelected());
        }
    }
    
    /**
    * Cleanup for all day event changes.
    */
    void setAllDay(boolean allDay) {
        // Blocks the start-time listener's end-time shift while both pickers are rewritten, and
        // hides their time parts for all-day events.
        updatingTimes = true;
        // hide the start and end times
        startTimePicker.setTimeVisible(!allDay);
        endTimePicker.setTimeVisible(!allDay);
        Calendar calendar;
        GregorianCalendar groundedCalendar;
        
        if (allDay) {
            // set both start and end times to date only
            calendar = startTimePicker.getCalendar();
            // Keeps only year, month and day, e.g. a start of 14:35 becomes midnight of the same
            // day; the end picker is handled the same way.
            groundedCalendar = new GregorianCalendar(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));
            startTimePicker.setDate(groundedCalendar.getTime());
            
            calendar = endTimePicker.getCalendar();
            groundedCalendar = new GregorianCalendar(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));
            endTimePicker.setDate(groundedCalendar.getTime());
            
            // A new item switches show-time-as to the user's all-day preference; an existing one
            // keeps its value.
            if (newItem) {
                showTimeAsCombo.setSelectedIndex(userPrefs.allDayShowTimeAs);
            }
        } else {
            // set start time
            calendar = startTimePicker.getCalendar();
            // Turning all-day off keeps the pickers' dates but restores hour and minute from the
            // record, e.g. a stored 09:15 start put on a new day becomes 09:15 on that day.
            groundedCalendar = new GregorianCalendar();
            groundedCalendar.setTime(appointment.startDate);
            calendar.set(calendar.HOUR_OF_DAY, groundedCalendar.get(groundedCalendar.HOUR_OF_DAY));
            calendar.set(calendar.MINUTE, groundedCalendar.get(groundedCalendar.MINUTE));
            startTimePicker.setDate(calendar.getTime());
            // set end time
            calendar = endTimePicker.getCalendar();
            groundedCalendar.setTime(appointment.endDate);
            calendar.set(calendar.HOUR_OF_DAY, groundedCalendar.get(groundedCalendar.HOUR_OF_DAY));
            calendar.set(calendar.MINUTE, groundedCalendar.get(groundedCalendar.MINUTE));
            endTimePicker.setDate(calendar.getTime());
            if (newItem) {
                showTimeAsCombo.setSelectedIndex(0);
            }
        }
        // The flag is cleared before the title update, so later start edits move the end time
        // again.
        updatingTimes = false;
        updateTitle();
    }
    
    /**
    * Check if one of the main fields has changed.
    */
    public boolean isModified(int newStatus) {
        
        // collectChanges writes widget values into the record as a side effect, so asking this
        // question also updates the record.
        int count = collectChanges();
        count += recurrenceEditor.getChangeCount();
        count += alertEditor.getChangeCount();
        // Unchanged means no sticky flag, no counted changes in fields, recurrence or alert, and
        // no attachment changes; any change sets the sticky flag.
        if (!modified && count <= 0 && !attachmentPanel.isModified()) {
            return false;
        }
        modified = true;
        return true;
    }

    /**
    * Determine if panel can be closed
    * @return true if component can close.
    */
    public boolean componentClosing(boolean canCancel) {        
        // Prompts only when the user can cancel, saving is allowed and the event is not read-only;
        // otherwise the panel closes without asking.
        if (canCancel && saveToolbarButton.isEnabled() && (parentEvent == null || !parentEvent.isReadOnly())) {
            if (isModified(0)) {
                // A record with a non-zero ownerId, on an existing item, gets the
                // group-appointment wording; new items get the plain prompt.
                if (newItem || appointment.ownerId == 0) {
                    OptionPane.showOptionMessage(this, 
                    mainBundle.getString("You_have_made_some_changes._Do_you_want_to_save_your_modifications?"),
                        mainBundle.getString("Info"), 
                        20, 
                        3, 
                        TabActionHandler.ACTION_CANCEL, 
                        new TabActionHandler(this), 
                        true);
                } else {
                    OptionPane.showOptionMessage(this, 
                        localeBundle.getString("You_have_made_some_changes._Do_you_want_to_save_your_modifications?\nTHIS_IS_A_GROUP_APPOINTMENT."),
                        mainBundle.getString("Info"), 
                        20, 
                        3, 
                        TabActionHandler.ACTION_CANCEL, 
                        new TabActionHandler(this), 
                        true);
                }
                // Refuses to close for now; the TabActionHandler passed to the dialog handles the
                // user's answer.
                return false;
            } else {
                // With no field changes, pending attendee changes on an existing item still get
                // their own prompt.
                if (!newItem && invitationPanel.hasPendingChanges()) {
                     OptionPane.showOptionMessage(this, 
                        localeBundle.getString("You_have_made_some_changes_to_your_attendee_list._Do_you_want_to_save_your_modifications?"),
                        mainBundle.getString("Info"), 
                        20, 
                        3, 
                        TabActionHandler.ACTION_CLOSE, 
                        new TabActionHandler(this), 
                        true);
                    return false;
                }
            }
        }
        
        // Resources are released only when closing proceeds, after any prompt has been dealt with.
        attachmentPanel.dispose();
        ((RepeatPanel)repeatPanel).dispose();
        if (timePanel != null) {
            timePanel.dispose();
        }
        invitationPanel.dispose();
        notesEditor.dispose();
        
        return true;
    }

       
    /**
     * Set the default button and focus the description field when shown.
     */
    public void componentShown() {
        // Makes save-and-close the default button and puts the cursor in the subject field.
        application.getDesktopExtensions().getGlassPaneParent(this).setDefaultButton(saveToolbarButton);
        descriptionField.requestFocusInWindow();
    }

    /**
     * Process calendar actions.
     *
     * @param event ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // perform basic processing for standard actions
        String command = event.getActionCommand();
        // Dispatches by command string; mark-complete and category-type commands are matched by
        // prefix and carry a suffix that is passed on.
        if (command == "SaveAction") {
            onSave(event);
        } else if (command == "SaveCloseAction") {
            onSaveClose(event);
        } else if (command == "DeleteAction") {
            onDelete(event);
        } else if (command == "PrintAction") { 
            printAppointment(false); 
        } else if (command == "PrintPreviewAction") { 
            printAppointment(true); 
        } else if (command == "CloseAction") {
            parentInterface.doClose(true);
        } else if (command == "ForwardAction") {
            onForward(event);
        } else if (command == "CategoryAction") {
            onCategories(event);
        } else if (command.startsWith("MarkCompleteAction")) {
            // The digit after the prefix picks the follow-up kind; a missing or non-numeric suffix
            // falls back to 0.
            onMarkComplete(event, NumberUtils.parseInt(command.substring("MarkCompleteAction".length()), 0));
        } else if (command.startsWith("CategoryTypeAction")) {
            // The text after the prefix is passed as the order to onCategoryType.
            onCategoryType(command.substring("CategoryTypeAction".length()));
        } else if (command == "ContactAction") {
            editContacts(event);
        } else if (command == "OwnerComboAction") {
            onOwnerChanged(event);
        } else if (command == "FolderComboAction") {
            onFolderChanged(event);
        } else if (command == "ShowAction") {
            // The Show Timezone link swaps itself for the zone combo; populateFields can hide the
            // combo again.
            timeZoneComboBox.setVisible(true);
            showTimeZoneButton.setVisible(false);
        } else if (command == "PriorityAction") {
            // Any priority selection change rechecks whether the north priority strip is shown.
            updatePriorityLabel();
        } else if  (command == "LinksAction") {
            openLinkedMessages();
        } else if (command == "ActionTemplateAction") {
            openActionTemplate(event);
        }
    }
    
    /**
     * Opens template dialog for applying a template to the current appointment data.
     * 
     * @param evt The ActionEvent
     */
    private void openActionTemplate(ActionEvent evt) {
        // Contacts chosen in this session win; otherwise they are rebuilt from the record's stored
        // link string.
        ContactInfoData[] c = contacts;
        if (c == null) {
            c = ContactLinkUtils.getContacts(appointment.contactLinks);
        }
        ActionTemplateDialog td = new ActionTemplateDialog(OptionPane.getFrameForComponent(this),
                false, 1, appointment.id, 
                appointment.userCode, c, application);
        td.showDialog(application.getDesktopExtensions().getGlassPaneParent(this), null, false);
        if (plannerPanel != null) {
            // the follow-ups are cached by month: the user's cache goes so the views show the new ones
            plannerPanel.invalidateUserCache(appointment.userCode);
            plannerPanel.refreshModuleViews();
        }
        
    }
    
    // forward the appointment
    private void onForward(ActionEvent evt) {
        // Forwarding needs the planner, so nothing happens without one.
        if (plannerPanel == null) { 
            return; 
        }
        // get the compiled appointment 
        Appointment record = dataLoader.toPlannerEvent(plannerPanel);
        // The loader's data is turned into a planner event and forwarded as ICS by the planner.
        plannerPanel.forwardAsIcs(record);
    }
    
    // open linked messages for display
    private void openLinkedMessages() {
        // Shows the wait cursor, then opens the linked messages in a background task built from
        // this panel.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        application.getThreadPool().invokeInBackground(new ItemOpenTask(this));
    }
    
    // open dialog for editing linked contacts
    private void editContacts(ActionEvent evt) {
        // The contact dialog works for the owner currently selected in the combo, not necessarily
        // the record's stored user code.
        final ContactLinkUtils contactDialog =  new ContactLinkUtils(parentFrame, false, 
            globalPool, ((UserInfoData)ownerComboBox.getSelectedItem()).getUserCode(), application);
        contactDialog.setContacts(1, appointment.id, contacts);

        Runnable mainCallback = new Runnable() {
            public void run() {
                // Cancelling leaves contacts unchanged; confirming replaces them and shows the
                // strip only when at least one contact remains.
                if (!contactDialog.isConfirmed()) {
                    return;
                }
                contacts =  contactDialog.getContacts();
                addressBookView.setContacts(contacts, application.getAddressBookModule());
                contactsPanel.setVisible(contacts != null && contacts.length > 0);
            }
        };
        contactDialog.showDialog(application.getDesktopExtensions().getGlassPaneParent(this), mainCallback, false);
    }
    
    // show the categories dialog
    private void onCategories(ActionEvent evt) {
        // Current links come from the button only while the strip is visible; a hidden strip
        // starts the dialog with no categories.
        String currentLinks = "";
        if (categoryPanel.isVisible()) {
            currentLinks = categoryButton.getText();
        }
        final CategoryDialog dialog = new CategoryDialog(parentFrame, false, CategoryData.ViewType.CALENDAR, new String[] {currentLinks}, application);
        Runnable mainCallback = new Runnable() {
            public void run() {
                if (!dialog.isConfirmed()) {
                    return;
                }
                String categories = dialog.getCategories();
                // Confirmed text goes through setFieldValue code 3, which updates the strip,
                // button text and icon.
                if (categories != null) {
                    setFieldValue(3, categories);
                }
            }
        };
        dialog.showDialog(application.getDesktopExtensions().getGlassPaneParent(this), mainCallback, false);
    }
    
    // select the default category type
    private void onCategoryType(String order) {
        // Applies the chosen default type to the current link text and shows the result through
        // setFieldValue code 3.
        String currentLinks = "";
        if (categoryPanel.isVisible()) {
            currentLinks = categoryButton.getText();
        }
        currentLinks = CategoryDialog.setDefaultType(currentLinks, order);
        setFieldValue(3, currentLinks);
    }
    
    private void printAppointment(boolean preview) {
        // The wait cursor is reset before the print dialog opens.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        PluggablePanelInterface[] panels = new PluggablePanelInterface[1];
        ArrayList dataList =  null;
        // A local-only event passes the loader itself as print data; otherwise the data list stays
        // null.
        if (parentEvent != null && parentEvent.isLocalOnly()) {
            dataList = new ArrayList();
            dataList.add(dataLoader);
        }
        GroupFolderData[] folder = null;
        // Finds the record's folder in the current owner's list; with no match, folder stays null.
        for (GroupFolderData group:groupFolders) {
            if (group.getFolderCode() == appointment.folderCode) {
                folder = new GroupFolderData[] {group};
                break;
            }
        }
        Properties window = new Properties();
        // Detail print of this appointment for the selected owner, starting at the start picker's
        // date.
        panels[0] = new CalendarDetailPrintPanel(
            application, window, userPrefs, items, 
            new UserInfoData[] {(UserInfoData)ownerComboBox.getSelectedItem()}, folder, dataList, 
            plannerPanel, startTimePicker.getCalendar(), 5, 
            new PlannerEvent[] {(PlannerEvent)parentEvent}, notesEditor, true, true);
        
        
        setCursor(null);
        application.showPrintDialog(OptionPane.getFrameForComponent(this), panels, preview, null);
    }
    
    // tell current item to save
    private void onSave(ActionEvent evt) {
        // Plain save uses the save action code, which confirmAndClose ignores when nothing has
        // changed.
        confirmAndClose(TabActionHandler.ACTION_SAVE);
    }
    
    private void onSaveClose(ActionEvent evt) {
        // Save-and-close goes through doOk, which always sends the save-and-close code.
        doOk(true);
    }
    
    /**
    * Mark complete and continue with the selected follow-up item
    */
    private void onMarkComplete(ActionEvent evt, int mode) {
        // Sets the status combo to index 5 first, so collectChanges sees a status change and the
        // save path runs.
        statusCombo.setSelectedIndex(5);
        // Mode 1 is next appointment, 2 next task with notes, 3 next appointment with notes; mode
        // 0 and any other value mean next task.
        int action = TabActionHandler.ACTION_COMPLETE_NEXT_TASK;
        switch (mode) {
            case 1:
                action = TabActionHandler.ACTION_COMPLETE_NEXT_APPOINTMENT;
                break;
                
            case 2:
                action = TabActionHandler.ACTION_COMPLETE_NEXT_TASK_NOTES;
                break;
                
            case 3:
                action = TabActionHandler.ACTION_COMPLETE_NEXT_APPOINTMENT_NOTES;
                break;
        }
        confirmAndClose(action);
    }

    /**
     * Call when a user clicks the appointment planner OK button.
     *
     * @return True if OK.
     */
    @Override
    public boolean doOk(boolean autoClose) {
        // Always returns true; the outcome of saving is left to confirmAndClose and its handler.
        confirmAndClose(TabActionHandler.ACTION_SAVE_CLOSE);
        return true;
    }

    private void confirmAndClose(int code) {
        // Read-only panels close at once without saving. Unchanged panels close, follow the
        // attendee path or create a follow-up, depending on the code; a plain save with nothing
        // changed does nothing. Changed panels go to validateAndSave.
        if (!saveToolbarButton.isEnabled() || (parentEvent != null && parentEvent.isReadOnly())) {
            parentInterface.doClose(false);
        } else if (!isModified(0)) {
            if (!newItem && invitationPanel.hasPendingChanges()) {
                TabActionHandler t = new TabActionHandler(this);
                // Unsaved attendee changes are handled as a close action already marked done, with
                // no prompt.
                t.handleAction(TabActionHandler.ACTION_CLOSE, TabActionHandler.STATE_DONE);
            } else if (code == TabActionHandler.ACTION_SAVE_CLOSE) {
                parentInterface.doClose(false);
            } else if (code == TabActionHandler.ACTION_COMPLETE_NEXT_TASK 
            || code == TabActionHandler.ACTION_COMPLETE_NEXT_APPOINTMENT
            || code == TabActionHandler.ACTION_COMPLETE_NEXT_TASK_NOTES
            || code == TabActionHandler.ACTION_COMPLETE_NEXT_APPOINTMENT_NOTES) { 
                // Closes first, then creates the follow-up from the unchanged record.
                parentInterface.doClose(false);
                createNextItem(code);
            }
        } else {
            validateAndSave(code, false, false);
        }
    }
    
    void createNextItem(int mode) {
        // Task modes need a link from the task module to the contact module; without one, nothing
        // is created.
        if (mode == TabActionHandler.ACTION_COMPLETE_NEXT_TASK || mode == TabActionHandler.ACTION_COMPLETE_NEXT_TASK_NOTES) {
            ModuleActionComponentLinkInterface link = application.getModuleUILink(ModuleType.TASK, ModuleType.CONTACT);
            if (link == null){
                return;
            }
            Appointment record = dataLoader.toPlannerEvent(plannerPanel);
            // The notes-copy task mode puts the notes into entry 1 of the new task's field values
            // when there are notes.
            if (mode == TabActionHandler.ACTION_COMPLETE_NEXT_TASK_NOTES && appointment.notes != null) {
                record.setFieldValues(java.util.Arrays.asList(new EntryValue[] {new EntryValue(1, appointment.notes)}));
            }
            link.moduleUILinkActionPerformed(new ActionEvent(this, 0, "NewContactLinkTaskAction"), 
                globalPool.getUserIDCode(), new LinkRecord[] {record}, null);
        } else {
            // Appointment modes get default start and stop times from the planner and open a new
            // dialog for the same user, contacts and save callback.
            Calendar startDate = Calendar.getInstance();
            GregorianCalendar stopDate = new GregorianCalendar();
            plannerPanel.setDefaultTimes(startDate, stopDate);
            EntryDialog duplicateDialog = plannerPanel.createEvent(null, false, false, true, appointment.userCode, startDate, stopDate, ContactLinkUtils.getContacts(appointment.contactLinks), saveRunnable, false);
            // Copies the category links; this works even before the new dialog's form exists,
            // because setFieldValue keeps code 3 in the record.
            duplicateDialog.setFieldValue(3, appointment.categoryLinks);
            // The notes-copy mode copies only the notes, with an empty subject and location and no
            // format.
            if (mode == TabActionHandler.ACTION_COMPLETE_NEXT_APPOINTMENT_NOTES) {
                // copy the notes
                duplicateDialog.setContent("", "", appointment.notes, null);
            }
        }
    }
    
    /**
     * Checks in order: start picker, end picker, end not before start, alert editor, recurrence
     * editor, then each pluggable panel; the first failure returns false. Then it shows one of
     * three confirmations or passes the code straight to the handler.
     */
    final boolean validateAndSave(final int code, final boolean forceSave, boolean blocking) {
        // check panels
        if (!startTimePicker.validateInput(false, true, true, localeBundle.getString("Start_Time:"), tabbedPane, generalScroll)) {
            return false;
        }
        if (!endTimePicker.validateInput(false, true, true, localeBundle.getString("Stop_Time:"), tabbedPane, generalScroll)) {
            return false;
        }
        // Compares the record's dates, which collectChanges set during isModified; equal start and
        // end pass.
        if (appointment.endDate.before(appointment.startDate)) {
            OptionPane.showMessage(this,
                localeBundle.getString("Stop_Time:") + ' ' + mainBundle.getString("you_have_entered_is_invalid.\nPlease_try_again..."),
                mainBundle.getString("Error"), 0, true);
            return false;
        }
        if (!alertEditor.validateInput(tabbedPane, alertEditor)) {
            return false;
        }
        if (!recurrenceEditor.validateInput(tabbedPane, recurrenceEditor)) {
            return false;
        }
        // Null entries in the pluggable list are skipped; a refusing panel is brought to the
        // front.
        for (PluggablePanelInterface p : pluggablePanels) {
            if (p != null && !p.doOk(false)) {
                tabbedPane.setSelectedComponent(p.getPanel());
                return false;
            }
        }

        // a repeating reminder without a time zone needs confirmation
        final TabActionHandler handler = new TabActionHandler(this);
        
        // A reminder with lead time on a repeating appointment with time zone 0 gets a warning
        // pointing at tab 0; the user's answer goes to the handler with the original code.
        if (alertInfo.leadTime > 0 
            && detailRecord.interval > 0
            && appointment.timeZoneId == 0) {
            handler.setTabIndex(0);
            OptionPane.showOptionMessage(this, 
                localeBundle.getString("RepeatAlertNoTimezoneWarning") + "\n ",
                mainBundle.getString("Warning"), 
                0, 
                3, 
                code, 
                handler, 
                true);
        } else 
        // check if we should auto send
        if (newItem
            && autoSendCheckBox.isSelected()
            && !invitationPanel.isInvitationSent() 
            && invitationPanel.getAttendeeList().size() >= 2
            ){
                
            // Auto-send asks first when a new item has auto-send ticked, no invitation sent yet
            // and at least two entries in the attendee list; the handler is pointed at tab 4.
            handler.setTabIndex(4);
            OptionPane.showOptionMessage(this, 
                localeBundle.getString("An_appointment_request_will_be_automatically_sent_to_selected_attendees.\nWould_you_like_to_continue?\n\nIf"
                    + "_you_would_like_to_confirm_your_attendee_list_or_if_you_want_to_include_additional_\ninvitation_instruction_then_select_'No'") + "\n ",
                mainBundle.getString("Info"),
                0, 
                3, 
                code, 
                handler, 
                true);
        } else {
            // group appointment edit
            if (!newItem && !forceSave && appointment.ownerId != 0) {
                // Editing an existing item with a non-zero ownerId asks for confirmation unless
                // forceSave is set.
                OptionPane.showOptionMessage(this, 
                    localeBundle.getString("This_appointment_belongs_to_a_group_appointment._Do_you_still_want_to_make_modification?"),
                    mainBundle.getString("Info"), 
                    0, 
                    3, 
                    code, 
                    handler, 
                    true);
            } else {
                // With no prompt needed, the handler runs the action at once as already confirmed.
                handler.handleAction(code, TabActionHandler.STATE_DONE);
            }
        }
        
        // Blocking callers wait up to 30000 ms, i.e. 30 seconds, on the handler's lock and get its
        // result; otherwise true only means the action was started.
        if (blocking) {
            handler.waitLock.waitReady(30000);
            return handler.result;
        }
        return true;
    }

    /**
     * Return true if the calendar can be closed.
     */
    public boolean confirmDiscard() {
        // Unchanged panels may close at once; otherwise the frame is brought forward before
        // asking.
        if (!isModified(0)) {
            return true;
        }
        parentInterface.activate();
        int confirm = OptionPane.showConfirmDialog(this,
            mainBundle.getString("You_have_made_some_changes._Do_you_want_to_save_your_modifications?"),
            LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"),
            1);
        // An answer of 2 keeps the panel open, 0 saves and waits for the result, and any other
        // answer closes without saving.
        if (confirm == 2) {
            return false;
        }
        if (confirm == 0) {
            return validateAndSave(TabActionHandler.ACTION_SAVE, false, true);
        }
        return true;
    }
    
    /**
     * Process delete command.
     *
     * @param evt ActionEvent
     */
    private void onDelete(ActionEvent evt) {
        // Passes the event and its stored start date to the planner's delete, together with the
        // save callback.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(appointment.startDate);
        plannerPanel.deleteItem(parentEvent, calendar, saveRunnable);
    }

    /**
     * Update the title when the description changes.
     *
     * @param event DocumentEvent
     */
    @Override
    public void  removeUpdate(DocumentEvent event) {
        // Only edits to the subject field's document update the title; the three document
        // callbacks behave the same.
        if (event.getDocument() == descriptionField.getDocument()) {
            updateTitle();
        }
    }

    @Override
    public void  insertUpdate(DocumentEvent event) {
        if (event.getDocument() == descriptionField.getDocument()) {
            updateTitle();
        }
    }

    @Override
    public void  changedUpdate(DocumentEvent event) {
        if (event.getDocument() == descriptionField.getDocument()) {
            updateTitle();
        }
    }

    @Override
    public String getTitle() {
        // An empty subject uses the Untitled text, and the suffix follows the all-day box, e.g. an
        // empty subject with all-day ticked gives the Untitled text, " - " and the Event text.
        String description = descriptionField.getText();
        if (description.length() == 0) {
            description = mainBundle.getString("Untitled");
        }
        String title;
        if (allDayCheckBox.isSelected()) {
            title = description + " - " + localeBundle.getString("Event");
        } else {
            title = description + " - " + localeBundle.getString("Appointment");
        }
        return title;
    }

    private void updateTitle() {
        // Pushes the current title to the frame; called on subject edits and all-day changes.
        parentInterface.setTitle(getTitle());
    }

    public javax.swing.ImageIcon getIcon(PluggablePanelInterface.IconType iconType) {
        // The small icon size gets the 16-pixel image; every other size gets the 24-pixel image.
        if (iconType == PluggablePanelInterface.IconType.SMALL) {
            return new javax.swing.ImageIcon(getClass().getResource("/Icons/Calender16.png"));
        } else {
            return new javax.swing.ImageIcon(getClass().getResource("/Icons/Calender24.png"));
        }
    }
    
    // enable the editor menus and toolbar only on the first tab
    private void onTabChanged(ChangeEvent ev) {
        // The tab listener is registered before setupListeners creates the notes editor, so early
        // tab events are ignored.
        if (notesEditor == null) { 
            return; 
        }
        int idx = tabbedPane.getSelectedIndex();
        // Editor menus and toolbar are active only on tab 0, the General tab that holds the notes.
        notesEditor.setMenusEnabled(idx == 0);
        notesEditor.setToolbarEnabled(idx == 0);
    }
}
