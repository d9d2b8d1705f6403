/*
 * Hosts the calendar module: builds the day/week, month and timeline views, the mini calendar, the
 * search bar and the folder tree, and routes every toolbar and menu command to them. The selected
 * date, dates, users and folders are kept here; the views, the print panels and the data cache all
 * read them back through this panel. Selection changes go through selectDate or setStartDate, and
 * then reloadViews or refreshScreen, which ask either the active calendar view or the timeline for
 * fresh items. Item changes (save, move, copy, delete, category or flag edits) run as background
 * tasks or BackgroundEventAction steps, then come back through updateItem or refreshScreen on the
 * Swing thread.
 */
package melrerio;

import app.calendar.CalendarOptionsPanel;
import app.calendar.DashboardCalendarOptionsPanel;
import app.calendar.TimeZonePreferencePanel;
import app.calendar.print.CalendarDetailFlowPrintPanel;
import app.calendar.print.CalendarFlowPrintPanel;
import app.calendar.print.CalendarTablePrintPanel;
import app.folders.EventFolderActions;

import calendar.records.CalendarItem;

import common.GroupFolderTree;
import common.UserPreferences;
import common.calendar.AlertInfo;

import com.uvc.AppContext;
import com.uvc.MainApplication;
import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.ModuleItemData;
import com.uvc.data.UserInfoData;
import com.uvc.gui.tree.FolderTreeNode;
import com.uvc.module.ModuleCacheInterface;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.services.WindowInterface;
import com.uvc.ui.MessageDialog;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.TaskCallback;
import com.uvc.ui.UVCFileChooser;
import com.uvc.ui.color.ColorChooser;
import com.uvc.ui.tree.CheckTreeNode;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class MelreRioPanel
  extends StyledPanel
  implements PlannerController, ActionListener, ModuleItemHandlerInterface, ModuleCacheInterface
{
  /**
   * Shared highlight colour; todayColor is the same instance, so the two always match.
   */
  public static final Color orangeColor = new Color(255, 153, 0);
  public static final Color todayColor = orangeColor;
  
  /**
   * Host services: the global pool gives the user code and server calls, userPrefs the stored
   * calendar settings and folders, localPrefs the per-machine settings such as the last view.
   */
  final AppContext application;
  final GlobalPoolInterface globalPool;
  final UserPreferences userPrefs;
  final PreferenceProperties localPrefs;
  final Frame frame;
  /**
   * Passed to the day/week panel at construction and to every day/week panel built for printing.
   */
  final boolean readOnly;
  final IconSet calendarModel;
  /**
   * Holds the loaded events per user, folder and subscription; collectItems, getItemsInRange and
   * checkDoubleBooking all read from it, and refreshCaches and clearItemCache empty it.
   */
  final CalendarDataCache dataCache;
  final CalendarFolderTree folderTree;
  final CalendarModuleActions actionComponents;
  /**
   * One DayWeekPanel serves views 0, 1 and 3 (card "0"); view 3 turns it read-only and multi-user
   * in showCard.
   */
  final DayWeekPanel weekPanel;
  final PlannerPanel monthPanel;
  /**
   * The view 4 card; it is not an AbstractCalendarView, so every method that talks to activeView
   * tests viewType == 4 first and asks this panel instead.
   */
  final TimelinePlanner availablePanel;
  final MelreRioToolBar viewState;
  final MiniCalendarPanel miniCalendar;
  final GroupByMenu groupByMenu;
  final SearchPanel searchPanel;
  final ContactLinkHandler contactLinkHandler;
  final TaskLinkHandler taskLinkHandler;
  final ContactLinkActionProvider noteLinkHandler;
  /**
   * CardLayout holder; cards are named "0", "2" and "4", and showCard maps the five view numbers
   * onto them.
   */
  final JPanel viewPanel = new JPanel(new CardLayout());
  final MainPanel mainPanel;
  final JSplitPane splitPane;
  final JComponent toolbarPanel;
  final JToolBar toolBar = new JToolBar();
  final JPanel viewButtonPanel = new JPanel();
  /**
   * Rebuilt by each fillFolderTree run; it holds one child per calendar folder that has a URL.
   */
  CheckTreeNode subscriptionsNode;
  Calendar today = Calendar.getInstance();
  Calendar selectedDate = Calendar.getInstance();
  /**
   * Non-null only when more than one date is picked in the mini calendar; getDateRange then
   * returns this array itself instead of the view's own range.
   */
  Calendar[] selectedDates;
  UserInfoData currentUser;
  /**
   * Start as empty arrays rather than null, so the loops over them need no null test before the
   * constructor fills them.
   */
  UserInfoData[] selectedUsers = new UserInfoData[0];
  GroupFolderData[] selectedFolders = new GroupFolderData[0];
  GroupFolderData[] defaultFolders = new GroupFolderData[0];
  GroupFolderData[] calendarFolders = new GroupFolderData[0];
  GroupFolderData[] taskFolders = new GroupFolderData[0];
  GroupFolderData[] projectFolders = new GroupFolderData[0];
  /**
   * The folder the Edit and Delete folder commands act on; both do nothing while it is null.
   */
  GroupFolderData editingFolder;
  boolean updatingCategories;
  int groupingMode;
  javax.swing.JComboBox categoryCombo = new javax.swing.JComboBox(resources.AppGlobals.getStringArray("AppointmentCategoryText"));
  /**
   * Items whose tooltip details are being fetched; showPopup checks it so a second hover over the
   * same item starts no second load.
   */
  final ArrayList hoverQueue = new ArrayList();
  PlannerEvent hoveredItem;
  /**
   * Registry of open entry windows handed to the host on each showWindowDetailPanel call;
   * getOpenEntryWindow scans its values to reuse a window for the same event id.
   */
  final Hashtable detailWindows = new Hashtable();
  ArrayList loadedUsers = new ArrayList();
  /**
   * The calendar view of the last non-timeline card; it stays set while view 4 is shown, so
   * switching back can hide or refresh it.
   */
  private AbstractCalendarView activeView;
  /**
   * Last shown view number; the constructor overwrites it through selectView with the stored
   * value, which defaults to 1.
   */
  private int viewType = 1;
  private boolean folderSelectMode;
  private AppointmentListPanel appointmentListPanel;
  /**
   * Dashboard choices are kept apart from the module's own selection and only read by
   * getModuleDataVector.
   */
  private UserInfoData[] dashboardUsers;
  private GroupFolderData[] dashboardFolders;
  
  /**
   * Order matters: the current user and folders must exist before selectedFolders takes the
   * default folders, and the views must exist before selectView switches to the stored card.
   */
  public MelreRioPanel(AppContext application, Frame frame, boolean readOnly)
  {
    this.application = application;
    this.frame = frame;
    this.readOnly = readOnly;
    this.globalPool = application.getGlobalPool();
    this.userPrefs = ((UserPreferences)application.getUserPreferenceData());
    this.localPrefs = application.getUserPreferenceData().getUserProperties(StoreType.LOCALSTORE);
    setLayout(new BorderLayout());
    
    // The logged-in user is looked up among the stored users; the views start showing only this
    // user.
    this.currentUser = this.userPrefs.findUser(this.globalPool.getUserIDCode(), 0);
    this.loadedUsers = new ArrayList(this.userPrefs.getUsers(1, true, false));
    this.selectedUsers = new UserInfoData[] { this.currentUser };
    // Fills calendarFolders, taskFolders, projectFolders and defaultFolders; defaultFolders is
    // empty when the user has no default calendar folder.
    loadFolders();
    this.selectedFolders = this.defaultFolders;
    
    this.calendarModel = new IconSet();
    this.dataCache = new CalendarDataCache(application, this.userPrefs);
    this.folderTree = new CalendarFolderTree(this, null);
    this.actionComponents = new CalendarModuleActions(this, this.folderTree, application);
    
    this.weekPanel = new DayWeekPanel(this, this.calendarModel, readOnly, application);
    this.monthPanel = new PlannerPanel(this, this.calendarModel, application);
    this.availablePanel = new TimelinePlanner(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Available_Time"), this, this.globalPool, application);
    // Stored view settings are applied before the panels are bound to the preferences and placed
    // as cards.
    this.weekPanel.applyProperties(this.localPrefs, false);
    this.monthPanel.applyProperties(this.localPrefs, false);
    this.weekPanel.bindModel(this.userPrefs);
    this.monthPanel.bindModel(this.userPrefs);
    this.availablePanel.setContext(this.userPrefs);
    this.viewPanel.add(this.weekPanel, "0");
    this.viewPanel.add(this.monthPanel, "2");
    this.viewPanel.add(this.availablePanel, "4");
    
    this.groupByMenu = new GroupByMenu(this);
    // The toolbar wiring and date formats are set up before the group-by menu is added to the
    // button panel it fills.
    this.viewState = new MelreRioToolBar(this, this.viewButtonPanel, this.toolBar, true);
    this.viewState.initFormats();
    this.viewButtonPanel.add(this.groupByMenu);
    this.miniCalendar = new MiniCalendarPanel(this, application);
    this.searchPanel = new SearchPanel(frame, this, application);
    this.searchPanel.setSession(this.userPrefs);
    // The search bar starts hidden; with a divider size of 0 the split pane then looks like the
    // view panel alone, and onFindToggled restores both.
    this.searchPanel.setVisible(false);
    
    this.toolbarPanel = new JPanel(new BorderLayout());
    this.toolbarPanel.add(this.toolBar, BorderLayout.CENTER);
    this.toolbarPanel.add(this.viewButtonPanel, BorderLayout.EAST);
    
    this.mainPanel = new MainPanel();
    this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.searchPanel, this.viewPanel);
    this.splitPane.setDividerSize(0);
    this.mainPanel.add(this.splitPane, BorderLayout.CENTER);
    add(this.mainPanel, BorderLayout.CENTER);
    
    this.contactLinkHandler = new ContactLinkHandler(this);
    this.taskLinkHandler = new TaskLinkHandler(this);
    this.noteLinkHandler = new ContactLinkActionProvider(this);
    
    // Shows the last used view from the local settings, falling back to 1; this calls back into
    // showCard and reloadViews, so every view and the mini calendar must already exist.
    this.viewState.selectView(this.localPrefs.getInt("Calendar", "View", 1));
    // Run last, as the tree needs loadedUsers and all three folder lists.
    fillFolderTree();
  }
  
  // ---------------------------------------------------------------- host side
  
  public CalendarModuleActions getActionComponent()
  {
    return this.actionComponents;
  }
  
  public JComponent getFolderTree()
  {
    return this.folderTree;
  }
  
  public JComponent getMiniCalendar()
  {
    return this.miniCalendar;
  }
  
  /**
   * Order is contact, task, then note handler; the host receives a new array on each call.
   */
  public Object[] getLinkHandlers()
  {
    return new Object[] { this.contactLinkHandler, this.taskLinkHandler, this.noteLinkHandler };
  }
  
  public PluggablePanelInterface[] getPreferencePanels()
  {
    // The three panels are built anew on each call; openSettings picks panel 1 for the time zone
    // command and 2 for subscriptions.
    return new PluggablePanelInterface[] { new CalendarOptionsPanel(this, this.userPrefs, this.application), new TimeZonePreferencePanel(this.userPrefs), new app.calendar.CalendarSubscriptionsPanel(this, this.application) };
  }
  
  public AppointmentListPanel getAppointmentListPanel()
  {
    // Built on first request and cached; refreshScreen forwards refreshes to it only once it
    // exists.
    if (this.appointmentListPanel == null) {
      this.appointmentListPanel = new AppointmentListPanel(this, (MainApplication)this.application);
    }
    return this.appointmentListPanel;
  }
  
  public PluggablePanelInterface getAppointmentListOptionsPanel()
  {
    return new DashboardCalendarOptionsPanel(this, getAppointmentListPanel(), this.userPrefs, this.application);
  }
  
  /**
   * Reads up to six tab-separated values after the first three characters of the stored style
   * string; missing entries stay "0". A stored text of three characters followed by "4\t7" gives
   * {"4", "7", "0", "0", "0", "0"}, and a null or too short text gives six zeros.
   */
  public String[] getCalendarStyleValues()
  {
    String[] values = { "0", "0", "0", "0", "0", "0" };
    String style = this.userPrefs.calendarStyleSettings;
    if ((style != null) && (style.length() > 3))
    {
      String[] stored = style.substring(3).split("\t");
      for (int i = 0; (i < values.length) && (i < stored.length); i++) {
        values[i] = stored[i];
      }
    }
    return values;
  }
  
  /**
   * Re-reads the folder lists from the preferences: calendar folders with the flag true, task and
   * project folders with false; rebuildFolderTree calls it before each tree rebuild.
   */
  private void loadFolders()
  {
    int userCode = this.currentUser.getUserCode();
    this.calendarFolders = this.userPrefs.getGroupFolderData(RecordType.CALENDAR, true);
    this.taskFolders = this.userPrefs.getGroupFolderData(RecordType.TASK, false);
    this.projectFolders = this.userPrefs.getGroupFolderData(RecordType.PROJECT, false);
    GroupFolderData folder = this.userPrefs.getDefaultFolder(RecordType.CALENDAR, userCode, userCode);
    this.defaultFolders = folder == null ? new GroupFolderData[0] : new GroupFolderData[] { folder };
  }
  
  // ---------------------------------------------------------------- actions
  
  public void actionPerformed(ActionEvent e)
  {
    // Commands are matched against literal strings; a command none of the branches matches is
    // ignored.
    String command = e.getActionCommand();
    if ((command == "ShowAction") || (command == "ShowAction2") || (command == "ShowAction3") || (command == "ShowAction4"))
    {
      // ShowAction through ShowAction4 select views 0 to 3; view 4 is never selected from here.
      int view = command == "ShowAction" ? 0 : command == "ShowAction2" ? 1 : command == "ShowAction3" ? 2 : 3;
      this.viewState.selectView(view);
    }
    else if ((command == "NewAction") || (command == "OpenAction") || (command == "DeleteAction") || (command == "NewEventAction") || (command == "NewGroupMeetingAction"))
    {
      // In view 4 delete goes to deleteItem with the timeline's selection, and the other item
      // commands go to the timeline; in every other view the active calendar view handles all
      // five.
      if ((command == "DeleteAction") && (this.viewType == 4) && (getActiveItem() != null)) {
        deleteItem(getActiveItem(), this.selectedDate, null);
      } else if ((this.viewType == 4) && (command != "DeleteAction")) {
        if (command == "OpenAction") {
          this.availablePanel.editSelectedAppointment();
        } else if (command == "NewEventAction") {
          this.availablePanel.createAppointmentToday(e);
        } else if (command == "NewGroupMeetingAction") {
          this.availablePanel.createAppointmentForRange(e);
        } else {
          this.availablePanel.createAppointmentForSelection();
        }
      } else {
        this.activeView.handleAction(e);
      }
    }
    else if (command == "NewTaskAction")
    {
      ModuleItemHandlerInterface[] handlers = this.application.getModuleItemHandlers(2);
      // The new task gets the current user as owner and the selected date in seconds since the
      // epoch; the screen is refreshed only when the first task handler reports the item opened.
      if ((handlers.length > 0) && (handlers[0].openItem(new ModuleItemData(0, this.currentUser.getUserCode(), this.currentUser.getUserCode(), 0, (int)(this.selectedDate.getTimeInMillis() / 1000L)), true, this.selectedDate))) {
        refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL, null);
      }
    }
    else if (command == "ViewUserApprovalAction")
    {
      Appointment item = getActiveItem();
      if (item != null) {
        // The attendee dialog is modal, so setVisible returns only after it is closed.
        AppointmentRequestDialog dialog = new AppointmentRequestDialog(this.frame, new InvitationPanel(this.frame, this.userPrefs, (PlannerEvent)item, this, this.application));
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
      }
    }
    else if (command == "PrintAction")
    {
      this.application.showPrintDialog(this.frame, getPrintPanels(), false, null);
    }
    else if (command == "CategoryAction")
    {
      if (getActiveItem() != null) {
        editCategories(getActiveItem(), this.selectedDate, this.frame);
      }
    }
    else if (command == "ForwardICSAction")
    {
      if (getActiveItem() != null) {
        forwardAsIcs(getActiveItem());
      }
    }
    else if (command == "PrivateAction")
    {
      Appointment item = getActiveItem();
      if (item != null) {
        // Toggles bit 0 of the item's access flags; field 5 is the private-flag field of
        // updateEntry.
        updateEntry(item, String.valueOf(item.accessFlags ^ 0x1), this.selectedDate, 5);
      }
    }
    else if (command == "ExportToExcelAction")
    {
      exportSearchList();
    }
    else if (command == "ImportAction")
    {
      new CalendarImportDialog(this.frame, true, this.application, this).setVisible(true);
    }
    else if (command == "ExportAction")
    {
      new ExportWizard(this.frame, true, this.application.getGlobalPool(), this.application).setVisible(true);
    }
    else if ((command == "ShowTimeAsAction") || (command == "CategoryTypeAction") || (command == "StatusAction"))
    {
      Appointment item = getActiveItem();
      if (item != null) {
        // The chosen value is the menu item's position among its parent's children; with no parent
        // it is 0.
        int index = ((JComponent)e.getSource()).getParent() == null ? 0 : ((JComponent)e.getSource()).getParent().getComponentZOrder((Component)e.getSource());
        if (command == "StatusAction") {
          // Writes the position into bits 8 to 10 and keeps the other bits: flags 0x305 with
          // position 2 give (0x305 & ~0x700) | 0x200 = 0x205.
          updateEntry(item, String.valueOf((item.accessFlags & ~0x700) | (index << 8)), this.selectedDate, 1);
        } else {
          updateEntryType(item, command == "ShowTimeAsAction", index);
        }
      }
    }
    else if (command.startsWith("TimeAction"))
    {
      // The text after the ten characters of "TimeAction" is the new time division; a suffix that
      // is not a number throws NumberFormatException.
      this.userPrefs.timeDivision = Integer.parseInt(command.substring(10));
      this.userPrefs.storeSettings();
      // UPDATEPREFFOLDERS also empties the caches and rebuilds the folder tree, not just the
      // views.
      refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);
    }
    else if (command.startsWith("MoveAction") && (command.length() > 10))
    {
      if (getActiveItem() != null) {
        // The ten characters of "MoveAction" are followed by the target folder code, so the length
        // test keeps a bare "MoveAction" out of this branch.
        moveItems(new CalendarItem[] { getActiveItem() }, Integer.parseInt(command.substring(10)), true);
      }
    }
    else if (command.startsWith("DuplicateAction"))
    {
      if (getActiveItem() != null) {
        int split = command.indexOf('_');
        // After the fifteen characters of "DuplicateAction" come the user code and the folder code
        // around '_': "DuplicateAction12_34" copies to user 12, folder 34.
        copyItems(new Appointment[] { getActiveItem() }, null, null, Integer.parseInt(command.substring(15, split)), Integer.parseInt(command.substring(split + 1)));
      }
    }
    else if (command == "FitWindowAction")
    {
      // Switches the setting between 0 and -1; any other stored value becomes 0.
      this.userPrefs.fitCalendarWindow = this.userPrefs.fitCalendarWindow == 0 ? -1 : 0;
      this.userPrefs.storeSettings();
      refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);
    }
    else if ((command == "TimeZoneAction") || (command == "ChangeColorsAction") || (command == "FolderAction") || (command == "SubscriptionAction"))
    {
      openSettings(command);
    }
    else if (command == "ShowTaskAction")
    {
      Component item = (Component)e.getSource();
      int index = ((Container)item.getParent()).getComponentZOrder(item);
      if (index < 4) {
        // Menu positions 0 to 3 set the task view type; positions from 5 on toggle bit (position -
        // 5) of the view options, so position 6 toggles bit 1.
        this.userPrefs.viewType = index;
      } else {
        this.userPrefs.viewOptions ^= 1 << (index - 5);
      }
      this.userPrefs.storeSettings();
      this.actionComponents.updateTaskViewOptions(this.actionComponents.taskViewMenu);
      refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL, null);
    }
    else if (command == "NewFolderAction")
    {
      // A new folder has code 0 and an empty name; editFolder stores it only if the user types a
      // name.
      editFolder(new GroupFolderData(0, this.currentUser.getUserCode(), 0, "", 0, RecordType.CALENDAR), "New_Calendar_Folder...");
    }
    else if (command == "EditFolderAction")
    {
      if (this.editingFolder != null) {
        editFolder(this.editingFolder, "Edit_Calendar_Folder...");
      }
    }
    else if (command == "DeleteFolderAction")
    {
      // Deletion happens only after a yes (0) in the confirm dialog, and the folder lists are
      // reloaded only if the server side delete succeeded.
      if ((this.editingFolder != null) && (MessageDialog.showConfirmDialog(this.frame, LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Delete_Calendar_Folder..."), this.editingFolder.getDescription(), 0) == 0) && (EventFolderActions.deleteFolder(this.globalPool, this.editingFolder, true)))
      {
        this.userPrefs.reloadFolders();
        refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);
        // Stored after the refresh, which has by then rebuilt the tree from the reloaded folders.
        this.userPrefs.storeFolders();
      }
    }
    else if (command == "RefreshAction")
    {
      // Empties the cached data of the selected users and the subscriptions before the reload, so
      // the views read fresh data.
      refreshCaches();
      refreshAll();
    }
    else if (command == "FindToggleButtonAction")
    {
      // The toolbar toggle is set to the opposite of the search bar's current visibility.
      this.actionComponents.findToolbarItem.setSelected(!this.searchPanel.isVisible());
    }
  }
  
  /**
   * Writes the search result table as CSV: one quoted header row from the column names, then one
   * quoted row per table row, each ended with CR LF, in UTF-8. A cancelled file chooser writes
   * nothing; an I/O failure is shown as an error message.
   */
  private void exportSearchList()
  {
    UVCFileChooser chooser = UVCFileChooser.getInstance(this, true);
    // Suggested file name is the localized export label with spaces turned into underscores, plus
    // ".csv".
    chooser.setSelectedFile(new File(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Export_to_Excel").replace(' ', '_') + ".csv"));
    if (chooser.showSaveDialog(this.frame) != UVCFileChooser.APPROVE_OPTION) {
      return;
    }
    javax.swing.JTable table = this.searchPanel.table;
    try
    {
      // The writer is closed in finally, so a failed write still releases the file before the
      // error dialog.
      Writer out = new OutputStreamWriter(new FileOutputStream(chooser.getSelectedFile()), "UTF-8");
      try
      {
        for (int col = 0; col < table.getColumnCount(); col++) {
          out.write((col > 0 ? "," : "") + csvValue(table.getColumnName(col)));
        }
        out.write("\r\n");
        for (int row = 0; row < table.getRowCount(); row++)
        {
          for (int col = 0; col < table.getColumnCount(); col++) {
            out.write((col > 0 ? "," : "") + csvValue(table.getValueAt(row, col)));
          }
          out.write("\r\n");
        }
      }
      finally
      {
        out.close();
      }
    }
    catch (java.io.IOException e)
    {
      MessageDialog.showMessage(this.frame, e.getMessage(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);
    }
  }
  
  /**
   * Every value is quoted and inner quotes are doubled, so commas and line breaks stay inside one
   * field: He said "hi" becomes "He said ""hi""". Null becomes "" and dates use the locale
   * date-time format.
   */
  private static String csvValue(Object value)
  {
    String text = value == null ? "" : value instanceof Date ? LocaleUtils.getDateTimeFormat().format((Date)value) : value.toString();
    return "\"" + text.replace("\"", "\"\"") + "\"";
  }
  
  public void onFindToggled(ItemEvent e)
  {
    // Showing the search bar restores the look-and-feel divider and splits the area in half;
    // hiding it sets the divider to 0 so the views fill the panel.
    boolean show = e.getStateChange() == ItemEvent.SELECTED;
    this.searchPanel.setVisible(show);
    this.splitPane.setDividerSize(show ? javax.swing.UIManager.getInt("SplitPane.dividerSize") : 0);
    this.searchPanel.setActive(show);
    if (show) {
      this.searchPanel.onShown(true);
      this.splitPane.setDividerLocation(0.5);
    } else {
      this.searchPanel.onHidden();
    }
    this.mainPanel.revalidate();
  }
  
  public ActionListener getViewState()
  {
    return this.viewState;
  }
  
  public void addToolbar(JComponent toolbar)
  {
    // The extra toolbar goes west of the main toolbar, which keeps the center, and the view
    // buttons, which keep the east.
    this.toolbarPanel.add(toolbar, BorderLayout.WEST);
  }
  
  public void onComponentShown(ComponentEvent e, boolean shown)
  {
    // The timeline is not the active calendar view, so show and hide events are not passed on
    // while view 4 is shown.
    if (this.viewType == 4) {
      return;
    }
    if (shown) {
      this.activeView.onShow();
    } else {
      this.activeView.onHide();
    }
  }
  
  // ---------------------------------------------------------------- views and navigation
  
  void showCard(int view)
  {
    // Leaving the timeline saves its settings; otherwise the old calendar view is hidden only when
    // the card really changes: to the timeline, or between the month view and the day/week panel.
    if ((this.viewType == 4) && (view != 4)) {
      this.availablePanel.saveUserSettings();
    } else if ((this.activeView != null) && ((view == 4) || ((view == 2) != (this.viewType == 2)))) {
      this.activeView.onHide();
    }
    this.viewType = view;
    // Views 0, 1 and 3 share the day/week panel; only view 3 makes it read-only and multi-user and
    // shows the group-by menu.
    this.weekPanel.readOnly = view == 3;
    this.weekPanel.dayTable.multiUser = view == 3;
    this.groupByMenu.setVisible(view == 3);
    this.groupByMenu.updateGroupVisibility();
    // While the timeline is shown the previous calendar view stays in activeView; a first switch
    // straight to view 4 still sets the day/week panel, so activeView is never left null.
    if ((view != 4) || (this.activeView == null)) {
      this.activeView = (view == 2 ? (AbstractCalendarView)this.monthPanel : (AbstractCalendarView)this.weekPanel);
    }
    ((CardLayout)this.viewPanel.getLayout()).show(this.viewPanel, view == 2 ? "2" : view == 4 ? "4" : "0");
    // Stored so the next start opens the same view.
    this.localPrefs.setInt("Calendar", "View", view);
    this.selectedDates = null;
    // The mini calendar's week start is the stored week start day counted from Sunday; view 1
    // passes 3 as the last argument, every other view 1.
    this.miniCalendar.configureGrids(0, Calendar.SUNDAY + this.userPrefs.weekStartDay, view == 1 ? 3 : 1);
    if (view != 4) {
      // The timeline gets no onShow; reloadViews below gives it the date and a refresh.
      this.activeView.onShow();
    }
    reloadViews();
  }
  
  public int getViewType()
  {
    return this.viewType;
  }
  
  public void showNext()
  {
    moveSelectedDate(1);
  }
  
  public void showPrevious()
  {
    moveSelectedDate(-1);
  }
  
  void showToday()
  {
    setStartDate(Calendar.getInstance());
  }
  
  private void moveSelectedDate(int direction)
  {
    // Works on a copy, so selectedDate stays as it is until setStartDate replaces it.
    Calendar date = (Calendar)this.selectedDate.clone();
    // The month view moves by a month, the week view by seven days, every other view by one day.
    if (this.viewType == 2) {
      date.add(Calendar.MONTH, direction);
    } else if (this.viewType == 1) {
      date.add(Calendar.DAY_OF_MONTH, 7 * direction);
    } else {
      date.add(Calendar.DAY_OF_MONTH, direction);
    }
    setStartDate(date);
  }
  
  /**
   * Selecting alone does not reload; this pairs the two for navigation.
   */
  void setStartDate(Calendar date)
  {
    selectDate(date);
    reloadViews();
  }
  
  /** date selected, here and in the mini calendar; the views are not reloaded. */
  private void selectDate(Calendar date)
  {
    // A copy is kept, so a caller changing its Calendar later does not move the selection.
    this.selectedDate = (Calendar)date.clone();
    this.selectedDates = null;
    this.miniCalendar.setSelectedDate(this.selectedDate);
  }
  
  void setSelectedDates(Calendar[] dates)
  {
    this.selectedDates = dates;
    // The first date becomes the single selected date; reloadViews then rebuilds selectedDates
    // from the mini calendar's own selection.
    this.selectedDate = (Calendar)dates[0].clone();
    reloadViews();
  }
  
  void reloadViews()
  {
    // the dates selected together in the mini calendar (a click selects one date: the view's own range)
    ArrayList dates = new ArrayList();
    this.miniCalendar.collectSelectedDates(dates);
    java.util.Collections.sort(dates);
    // A single selected date leaves selectedDates null, so getDateRange falls back to the view's
    // own range.
    this.selectedDates = dates.size() > 1 ? (Calendar[])dates.toArray(new Calendar[dates.size()]) : null;
    if (this.viewType == 4)
    {
      // The timeline and the calendar views each get the date and a NORMAL refresh; the date label
      // is then brought up to date for both.
      this.availablePanel.setViewDate(this.selectedDate);
      this.availablePanel.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL);
    }
    else
    {
      this.activeView.setCurrentDate(this.selectedDate);
      this.activeView.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL);
    }
    this.viewState.updateDateLabel();
  }
  
  public Calendar getSelectedDate()
  {
    // A copy, so callers may change it freely.
    return (Calendar)this.selectedDate.clone();
  }
  
  public Calendar[] getDateRange()
  {
    // Several dates picked in the mini calendar win over the view's own range.
    if (this.selectedDates != null) {
      return this.selectedDates;
    }
    // Midnight of the selected day; every view but view 1 gets just this one day.
    Calendar start = new GregorianCalendar(this.selectedDate.get(Calendar.YEAR), this.selectedDate.get(Calendar.MONTH), this.selectedDate.get(Calendar.DAY_OF_MONTH));
    if ((this.viewType != 1) || (this.userPrefs == null)) {
      return new Calendar[] { start };
    }
    // DAY_OF_WEEK - 1 numbers Sunday as 0 to Saturday as 6; the loop walks back to the stored week
    // start, so with Monday (1) as week start a Wednesday goes back two days.
    while (start.get(Calendar.DAY_OF_WEEK) - 1 != this.userPrefs.weekStartDay) {
      start.add(Calendar.DAY_OF_MONTH, -1);
    }
    ArrayList days = new ArrayList();
    for (int i = 0; i < 7; i++)
    {
      // Bit 6 - (DAY_OF_WEEK - 1) of the work-week mask stands for the day: Sunday tests 64,
      // Monday 32, Saturday 1. With the full week selected all seven days are kept.
      if ((isEditable()) || ((this.userPrefs.workWeekDays & 64 >> start.get(Calendar.DAY_OF_WEEK) - 1) > 0)) {
        days.add(start.clone());
      }
      start.add(Calendar.DAY_OF_MONTH, 1);
    }
    return (Calendar[])days.toArray(new Calendar[days.size()]);
  }
  
  public boolean isEditable()
  {
    // Here editable means the toolbar asks for the full week, not only the work days.
    return this.viewState.isFullWeekSelected();
  }
  
  public void refreshAll()
  {
    this.miniCalendar.refreshDays(true);
    reloadViews();
  }
  
  public void refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType type, Object source)
  {
    // Callers on other threads are moved to the event thread, so everything below runs on it.
    if (!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(() -> refreshScreen(type, source));
      return;
    }
    // These three types empty the cached data of the selected users and the subscriptions first.
    if ((type == com.uvc.core.RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS) || (type == com.uvc.core.RefreshScreenInterface.RefreshType.REFRESHCACHE) || (type == com.uvc.core.RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE)) {
      refreshCaches();
    }
    // Preference changes rebuild the folder tree and hide both calendar views, then pass the new
    // week start and preferences to the mini calendar and the timeline.
    if ((type == com.uvc.core.RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS) || (type == com.uvc.core.RefreshScreenInterface.RefreshType.UPDATEPREF2))
    {
      rebuildFolderTree();
      this.weekPanel.onHide();
      this.monthPanel.onHide();
      this.miniCalendar.setWeekStart(Calendar.SUNDAY + this.userPrefs.weekStartDay);
      this.availablePanel.setContext(this.userPrefs);
    }
    if (this.appointmentListPanel != null) {
      this.appointmentListPanel.refreshScreen(type, source);
    }
    this.searchPanel.onRefresh(type);
    this.miniCalendar.refreshDays(true);
    if (this.viewType == 4) {
      this.availablePanel.refreshScreen(type);
    } else {
      // Only the card on screen is refreshed; the hidden view gets its data when shown again.
      this.activeView.refreshScreen(type);
    }
    this.viewState.updateDateLabel();
  }
  
  public void loadFinished()
  {
    setCursor(null);
    // The toolbar's enabled state follows whichever item is now selected.
    this.actionComponents.updateToolbarEnabled(getActiveItem());
  }
  
  /** The folder dialog: the folder's name and colour (a folder without one is offered the user's colour); OK stores the folder. */
  private void editFolder(GroupFolderData folder, String titleKey)
  {
    JTextField name = new JTextField(folder.getDescription(), 24);
    ColorChooser color = new ColorChooser();
    Color shown = folder.getColor() != null ? folder.getColor() : this.currentUser.getColor();
    if (shown != null) {
      color.setColor(shown, null);
    }
    // The colour offered in the dialog is remembered to tell a real change from the default.
    int offered = color.getColorValue();
    Object[] message = { LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Description:"), name, color };
    // Nothing is stored on Cancel or when the name is blank after trimming.
    if ((JOptionPane.showConfirmDialog(this.frame, message, LocaleUtils.getString("Resources/MelreRio/LocaleInfo", titleKey), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) && (name.getText().trim().length() > 0))
    {
      folder.setDescription(name.getText().trim());
      // The colour is saved only if the user changed it or the folder already had one; a folder
      // shown with the user's colour and left alone keeps no colour of its own.
      if ((color.getColorValue() != offered) || (folder.getColor() != null)) {
        folder.setColorCode(color.getColorValue());
      }
      // The folder is stored through the folder edit step of BackgroundEventAction.
      new BackgroundEventAction(this, folder).onComplete(BackgroundEventAction.ACTION_FOLDER_EDIT, 0);
    }
  }
  
  private void openSettings(String command)
  {
    // Opens the preferences with panel 1 for the time zone, 2 for subscriptions, and 0 for the
    // colour and folder commands.
    this.application.showPreferences(this.frame, getPreferencePanels(), command == "TimeZoneAction" ? 1 : command == "SubscriptionAction" ? 2 : 0);
  }
  
  public boolean isViewActive(int printType)
  {
    return this.viewType == printType;
  }
  
  public JComponent createPrintView(int type, Calendar start, int startHour, int endHour, boolean showHidden, Dimension size)
  {
    // Type 2 builds a seven-column month panel; the other types build a fresh day/week panel, so
    // printing leaves the views on screen untouched.
    if (type == 2) {
      return new PlannerPanel(this, this.calendarModel, this.application).createMonthPanel(7, this.userPrefs, start, showHidden, size);
    }
    ArrayList list = new ArrayList();
    Calendar day = (Calendar)start.clone();
    // Type 1 takes up to seven days from start; any other type takes one day.
    for (int i = 0; i < (type == 1 ? 7 : 1); i++)
    {
      // Type 0 always keeps its day; the other types keep a day only when showHidden is set or it
      // is a work day by the same mask as getDateRange.
      if ((type == 0) || (showHidden) || ((this.userPrefs.workWeekDays & 64 >> day.get(Calendar.DAY_OF_WEEK) - 1) > 0)) {
        list.add(day.clone());
      }
      day.add(Calendar.DAY_OF_MONTH, 1);
    }
    int numDays = list.size();
    Calendar[] days = (Calendar[])list.toArray(new Calendar[numDays]);
    // The printed grid shows the currently selected users and folders.
    return new DayWeekPanel(this, this.calendarModel, this.readOnly, this.application).buildPanel(numDays, days, this.selectedUsers, this.selectedFolders, null, this.userPrefs, startHour, endHour, size);
  }
  
  public void endPrinting(int type)
  {
    // Printing may have changed shared state, so the module reloads everything when it ends.
    refreshAll();
  }
  
  PluggablePanelInterface[] getPrintPanels()
  {
    Properties props = this.localPrefs;
    // Three flow layouts and the detail panel are always offered; the table print panel is added
    // as the fifth only while the search bar is shown.
    PluggablePanelInterface[] panels = new PluggablePanelInterface[this.searchPanel.isVisible() ? 5 : 4];
    panels[0] = new CalendarFlowPrintPanel(this.application, props, this.currentUser, getSelectedDate(), this, 0);
    panels[1] = new CalendarFlowPrintPanel(this.application, props, this.currentUser, getSelectedDate(), this, 1);
    panels[2] = new CalendarFlowPrintPanel(this.application, props, this.currentUser, getSelectedDate(), this, 2);
    Appointment item = getActiveItem();
    // The detail panel prints the selected date's items; with an item selected it is passed as the
    // only selected item and the detail flag is set.
    panels[3] = new CalendarDetailFlowPrintPanel(this.application, props, this.userPrefs, getItemsForDate(this.selectedDate), this.selectedUsers, this.selectedFolders, null, this, getDateRange()[0], this.viewType, item == null ? new PlannerEvent[0] : new PlannerEvent[] { (PlannerEvent)item }, item != null, false);
    if (this.searchPanel.isVisible()) {
      panels[4] = new CalendarTablePrintPanel(this.application, props, this.searchPanel.table, true);
    }
    return panels;
  }
  
  // ---------------------------------------------------------------- users and folders
  
  public UserInfoData getCurrentUser()
  {
    return this.currentUser;
  }
  
  UserInfoData getMyUserInfo()
  {
    // Null when the logged-in user is not among the loaded users.
    return findUser(this.globalPool.getUserIDCode());
  }
  
  void setCurrentUser(UserInfoData user, boolean async)
  {
    // Showing another user's calendar needs the subscription check; on refusal the picker, if this
    // panel sits in one, is set back to the current user and nothing else changes.
    if ((user.getUserCode() != this.globalPool.getUserIDCode()) && (!this.userPrefs.isSubscribedUser("GOLD1", true, LocaleUtils.getString("Resources/LocaleInfo", "This_feature_is_only_available_in_the_UVC_Gold_Edition."), this.frame))) {
      if (getParent() instanceof UserCalendarPanel)
      {
        UserCalendarPanel picker = (UserCalendarPanel)getParent();
        // The flag is raised only around the reset of the combo to the current user.
        picker.suppressEvents = true;
        picker.userCombo.setSelectedItem(this.currentUser);
        picker.suppressEvents = false;
      }
      return;
    }
    this.currentUser = user;
    this.selectedUsers = new UserInfoData[] { user };
    // Only that user's own calendar folders that are not subscriptions become the selection.
    ArrayList folders = getFoldersForUser(user.getUserCode(), true, false, RecordType.CALENDAR);
    this.selectedFolders = ((GroupFolderData[])folders.toArray(new GroupFolderData[folders.size()]));
    refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL, null);
  }
  
  public UserInfoData[] getUsers()
  {
    return this.selectedUsers;
  }
  
  public GroupFolderData[] getGroupFolders()
  {
    return this.selectedFolders;
  }
  
  /** The selected folders shown as rows of their own: not subscriptions, and not a folder of a selected user (that user's row shows it). */
  public GroupFolderData[] getVisibleGroupFolders()
  {
    ArrayList list = new ArrayList();
    for (int i = 0; i < this.selectedFolders.length; i++) {
      // Subscriptions are the folders with a URL; they are left out here as are folders of users
      // who already have a row.
      if ((this.selectedFolders[i].getURL() == null) && (!isSelectedUser(this.selectedFolders[i].getUserCode()))) {
        list.add(this.selectedFolders[i]);
      }
    }
    return (GroupFolderData[])list.toArray(new GroupFolderData[list.size()]);
  }
  
  private boolean isSelectedUser(int userCode)
  {
    for (int i = 0; i < this.selectedUsers.length; i++) {
      if (this.selectedUsers[i].getUserCode() == userCode) {
        return true;
      }
    }
    return false;
  }
  
  public List getLoadedUsers()
  {
    return this.loadedUsers;
  }
  
  ArrayList loadUsers()
  {
    // The folder lists are reloaded in the preferences before the users are read again.
    this.userPrefs.reloadFolders();
    this.loadedUsers = new ArrayList(this.userPrefs.getUsers(1, true, false));
    return this.loadedUsers;
  }
  
  void rebuildFolderTree()
  {
    loadFolders();
    fillFolderTree();
  }
  
  /** One node per user with the user's calendar, task and project folders below it, then the subscriptions. */
  void fillFolderTree()
  {
    FolderTreeNode root = this.folderTree.getRootNode();
    root.removeAllChildren();
    GroupFolderData[][] lists = { this.calendarFolders, this.taskFolders, this.projectFolders };
    for (Iterator it = this.loadedUsers.iterator(); it.hasNext();)
    {
      UserInfoData user = (UserInfoData)it.next();
      // User nodes carry the user's colour, text colour and icon; folder nodes below carry only
      // the folder's colour and icon.
      CheckTreeNode userNode = new CheckTreeNode(user, user.getColor(), user.getTextColor(), user.getIcon());
      userNode.setBold(true);
      userNode.setCheckBoxMode(0);
      ArrayList folderNodes = new ArrayList();
      // All three lists are scanned, so one user node holds calendar, task and project folders;
      // subscriptions are skipped here and gathered below.
      for (int l = 0; l < lists.length; l++) {
        for (int i = 0; i < lists[l].length; i++) {
          if ((lists[l][i].getUserCode() == user.getUserCode()) && (lists[l][i].getURL() == null))
          {
            CheckTreeNode node = new CheckTreeNode(lists[l][i], lists[l][i].getColor(), null, lists[l][i].getIcon());
            node.setCheckBoxMode(0);
            folderNodes.add(node);
          }
        }
      }
      for (int i = 0; i < folderNodes.size(); i++)
      {
        CheckTreeNode node = (CheckTreeNode)folderNodes.get(i);
        // Top-level folders go straight under the user; the others are placed by
        // GroupFolderTree.attachToParent among the same user's folder nodes.
        if (((GroupFolderData)node.getUserObject()).getParentCode() == 0) {
          userNode.add(node);
        } else {
          GroupFolderTree.attachToParent(node, folderNodes, userNode, null, null);
        }
      }
      // Children are sorted once all folders of the user are attached.
      FolderTreeNode.sortChildren(userNode);
      root.add(userNode);
    }
    // The subscriptions node is always added last, even when it has no children.
    this.subscriptionsNode = new CheckTreeNode(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Subscriptions"), null, null, null);
    this.subscriptionsNode.setBold(true);
    for (int i = 0; i < this.calendarFolders.length; i++) {
      if (this.calendarFolders[i].getURL() != null)
      {
        CheckTreeNode node = new CheckTreeNode(this.calendarFolders[i], this.calendarFolders[i].getColor(), null, this.calendarFolders[i].getIcon());
        node.setCheckBoxMode(0);
        this.subscriptionsNode.add(node);
      }
    }
    root.add(this.subscriptionsNode);
    // The tree widget is refreshed only after the whole model is rebuilt.
    this.folderTree.rebuild();
  }
  
  public List getAllFolders(boolean all)
  {
    ArrayList list = new ArrayList(Arrays.asList(this.calendarFolders));
    // With all false the subscriptions, which carry a URL, are removed.
    if (!all) {
      for (Iterator it = list.iterator(); it.hasNext();) {
        if (((GroupFolderData)it.next()).getURL() != null) {
          it.remove();
        }
      }
    }
    return list;
  }
  
  /**
   * Appends every user with the given code; duplicates in users are all added.
   */
  static void addMatchingUsers(ArrayList out, List users, int userCode)
  {
    for (Iterator it = users.iterator(); it.hasNext();)
    {
      UserInfoData user = (UserInfoData)it.next();
      if (user.getUserCode() == userCode) {
        out.add(user);
      }
    }
  }
  
  ArrayList getFoldersForUser(int userCode, boolean includeShared, boolean writableOnly, RecordType type)
  {
    // The list is chosen by type, with calendar folders for any type other than task or project.
    GroupFolderData[] folders = type == RecordType.TASK ? this.taskFolders : type == RecordType.PROJECT ? this.projectFolders : this.calendarFolders;
    ArrayList list = new ArrayList();
    for (int i = 0; i < folders.length; i++) {
      // Only the user's own folders that are not subscriptions; writableOnly also drops read-only
      // ones.
      if ((folders[i].getUserCode() == userCode) && (folders[i].getURL() == null) && ((!writableOnly) || (!folders[i].isReadOnly()))) {
        list.add(folders[i]);
      }
    }
    return list;
  }
  
  GroupFolderData getDefaultFolder(int userCode, RecordType type)
  {
    return this.userPrefs.getDefaultFolder(type, userCode, userCode);
  }
  
  GroupFolderData getActiveFolder(int userCode, boolean create)
  {
    // The first selected folder of the user wins; with none selected the user's default calendar
    // folder is used, which may be null.
    for (int i = 0; i < this.selectedFolders.length; i++) {
      if (this.selectedFolders[i].getUserCode() == userCode) {
        return this.selectedFolders[i];
      }
    }
    return getDefaultFolder(userCode, RecordType.CALENDAR);
  }
  
  boolean hasFolder(int userCode, int folderCode, RecordType type)
  {
    for (int i = 0; i < this.selectedFolders.length; i++) {
      // Only user and folder codes are compared; the type is not used in the search.
      if ((this.selectedFolders[i].getUserCode() == userCode) && (this.selectedFolders[i].getFolderCode() == folderCode)) {
        return true;
      }
    }
    return false;
  }
  
  GroupFolderData[] getSelectedSubscriptions(boolean all)
  {
    ArrayList list = new ArrayList();
    for (int i = 0; i < this.calendarFolders.length; i++) {
      // With all false only the subscriptions also in the current selection are returned.
      if ((this.calendarFolders[i].getURL() != null) && ((all) || (Arrays.asList(this.selectedFolders).contains(this.calendarFolders[i])))) {
        list.add(this.calendarFolders[i]);
      }
    }
    return (GroupFolderData[])list.toArray(new GroupFolderData[list.size()]);
  }
  
  void setFolderSelectMode(boolean folderMode)
  {
    this.folderSelectMode = folderMode;
  }
  
  boolean selectUserNode(boolean select, boolean refresh)
  {
    if (refresh) {
      refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL, null);
    }
    // The returned value is the folder-select mode set by setFolderSelectMode.
    return this.folderSelectMode;
  }
  
  void applyModuleSelections(ArrayList users, ArrayList folders, ArrayList subscriptions, boolean notify)
  {
    // An empty user list keeps the current users; folders and subscriptions always replace the
    // selection.
    if (!users.isEmpty()) {
      this.selectedUsers = ((UserInfoData[])users.toArray(new UserInfoData[users.size()]));
    }
    ArrayList all = new ArrayList(folders);
    all.addAll(subscriptions);
    this.selectedFolders = ((GroupFolderData[])all.toArray(new GroupFolderData[all.size()]));
    // The combined selection is saved to the local settings under a key that depends on the tree's
    // single-select state.
    this.folderTree.saveSelectedFolders(this.selectedFolders, this.localPrefs, this.folderTree.isSingleSelect() ? "SelectedCalendarFoldersV2" : "SelectedCalendarFoldersV2_Single");
    // Cached data of users and subscriptions no longer selected is dropped.
    this.dataCache.removeStaleUsers(this.selectedUsers);
    this.dataCache.removeStaleSubscriptions(getSelectedSubscriptions(false));
    if (notify) {
      refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL, null);
    }
  }
  
  boolean isUserSubscribed(int userCode)
  {
    for (int i = 0; i < this.selectedUsers.length; i++) {
      if (this.selectedUsers[i].getUserCode() == userCode) {
        return true;
      }
    }
    return false;
  }
  
  void invalidateUserCache(int userCode)
  {
    this.dataCache.removeUser(userCode);
  }
  
  public GroupFolderData findGroupFolder(int userCode, boolean create)
  {
    return getActiveFolder(userCode, create);
  }
  
  GroupFolderData findGroupFolder(int folderCode, boolean create, RecordType type)
  {
    GroupFolderData[] folders = type == RecordType.TASK ? this.taskFolders : type == RecordType.PROJECT ? this.projectFolders : this.calendarFolders;
    for (int i = 0; i < folders.length; i++) {
      if (folders[i].getFolderCode() == folderCode) {
        return folders[i];
      }
    }
    return null;
  }
  
  public GroupFolderData findRecord(int userCode, int folderCode, RecordType type)
  {
    GroupFolderData[] folders = type == RecordType.TASK ? this.taskFolders : type == RecordType.PROJECT ? this.projectFolders : this.calendarFolders;
    for (int i = 0; i < folders.length; i++) {
      if ((folders[i].getUserCode() == userCode) && (folders[i].getFolderCode() == folderCode)) {
        return folders[i];
      }
    }
    // Falls back to the user's default folder of that type, so a caller can get a folder even for
    // an unknown folder code.
    return getDefaultFolder(userCode, type);
  }
  
  public GroupFolderData findRecordById(int folderCode, RecordType type)
  {
    return findGroupFolder(folderCode, false, type);
  }
  
  public UserInfoData findUser(int userCode)
  {
    for (Iterator it = this.loadedUsers.iterator(); it.hasNext();)
    {
      UserInfoData user = (UserInfoData)it.next();
      if (user.getUserCode() == userCode) {
        return user;
      }
    }
    // Null when the code is not among the loaded users.
    return null;
  }
  
  public CategoryData[] getCategories()
  {
    return this.userPrefs.getCategoryData(CategoryData.ViewType.CALENDAR);
  }
  
  // ---------------------------------------------------------------- items
  
  public ArrayList collectItems(Calendar date, UserInfoData[] users, GroupFolderData[] folders, boolean forEach)
  {
    ArrayList items = new ArrayList();
    // A day's items come from three sources in this order: the users' and folders' events
    // including repeats, the selected subscriptions, then follow-ups.
    this.dataCache.fillRepeatEvents(users, folders, this, date, items, forEach);
    this.dataCache.fillSubscriptionsAt(getSelectedSubscriptions(false), this, date, this.dataCache.loadSubscriptions(this, getSelectedSubscriptions(false)), items);
    this.dataCache.fillFollowUpsOn(this, date, items);
    return items;
  }
  
  public ArrayList getItemsForDate(Calendar date)
  {
    return collectItems(date, this.selectedUsers, this.selectedFolders, true);
  }
  
  ArrayList getItemsInRange(Calendar start, Calendar end)
  {
    ArrayList items = new ArrayList();
    // The same three sources as collectItems, over a range; the subscriptions are loaded before
    // they are filled in.
    this.dataCache.fillEvents(this.selectedUsers, this.selectedFolders, this, start, end, true, items);
    this.dataCache.fillSubscriptions(getSelectedSubscriptions(false), this, start, end, this.dataCache.loadSubscriptions(this, getSelectedSubscriptions(false)), items);
    this.dataCache.fillFollowUps(this, start, end, items);
    // While the search bar is shown the range is narrowed to the items that match it.
    if (this.searchPanel.isVisible()) {
      for (Iterator it = items.iterator(); it.hasNext();) {
        if (!matchesSearch((Appointment)it.next())) {
          it.remove();
        }
      }
    }
    return items;
  }
  
  /** Whether the item matches the search bar: the text in its subject, location or notes (basic), or the criteria in the chosen field (advanced). */
  boolean matchesSearch(Appointment item)
  {
    String text = this.searchPanel.isAdvancedMode() ? this.searchPanel.getSearchCriteria().getText() : this.searchPanel.getSearchText();
    // Empty or blank search text matches every item.
    if ((text == null) || (text.trim().length() == 0)) {
      return true;
    }
    text = text.trim().toLowerCase();
    if (!this.searchPanel.isAdvancedMode()) {
      // Basic search matches the lowercase text anywhere in subject, location or notes, ignoring
      // case.
      return (contains(item.getSubject(), text)) || (contains(item.getLocation(), text)) || (contains(notesOf(item), text));
    }
    switch (this.searchPanel.getSearchCriteria().getField())
    {
    case 1: 
      return contains(notesOf(item), text);
    case 2: 
      // Dates are compared as text in the locale date format, so part of a date such as a year
      // also matches.
      return (item.getStart() != null) && (contains(LocaleUtils.getDateFormat().format(item.getStart()), text));
    case 3: 
      return (item.getEnd() != null) && (contains(LocaleUtils.getDateFormat().format(item.getEnd()), text));
    case 4: 
      // Priority and status need an exact match of the number as text.
      return text.equals(String.valueOf(item.priority));
    case 5: 
      return text.equals(String.valueOf(item.getStatus()));
    }
    // Any other field value searches the subject.
    return contains(item.getSubject(), text);
  }
  
  /** The item's notes; the views' items come without them, so the stored notes are read. */
  private String notesOf(Appointment item)
  {
    // Only items with empty notes and a stored id are loaded, one load per item; when the load
    // fails the empty notes are returned.
    if ((item.getNotes().length() == 0) && (item.getId() != 0))
    {
      EntryDataLoader loader = new EntryDataLoader(this.application, true);
      if (loader.loadById(item.getId(), item.getFolderCode(), item.getUserCode())) {
        return loader.data.notes;
      }
    }
    return item.getNotes();
  }
  
  private static boolean contains(String value, String lowerText)
  {
    // lowerText must already be lower case; a null value never matches.
    return (value != null) && (value.toLowerCase().indexOf(lowerText) >= 0);
  }
  
  boolean hasItemOnDate(PlannerEvent event, Calendar date)
  {
    return this.dataCache.isRepeatedOn(event, date);
  }
  
  ArrayList getMonthItems(int year, int month)
  {
    return this.dataCache.getEventDays(new GregorianCalendar(year, month, 1), this.selectedUsers, this.selectedFolders);
  }
  
  public boolean isMonthCached(int year, int month, boolean load, boolean multiple)
  {
    // The answer comes from the cache's events for the first of the month for the selected users
    // and folders.
    return this.dataCache.hasEventAt(new GregorianCalendar(year, month, 1), this.selectedUsers, this.selectedFolders);
  }
  
  public boolean canModify(Appointment item)
  {
    // Items of a selected user, or in a selected folder, count as modifiable.
    if (isUserSubscribed(item.getUserCode())) {
      return true;
    }
    for (int i = 0; i < this.selectedFolders.length; i++) {
      if (this.selectedFolders[i].getFolderCode() == item.getFolderCode()) {
        return true;
      }
    }
    return false;
  }
  
  public Appointment getActiveItem()
  {
    if (this.viewType == 4) {
      // In view 4 the timeline's selection is the active item; otherwise the calendar view's
      // model, or null before any view is set.
      return this.availablePanel.getSelectedAppointment();
    }
    return this.activeView == null ? null : (Appointment)this.activeView.getModel();
  }
  
  void selectItem(Calendar date, Appointment item, boolean scrollTo)
  {
    if (this.viewType == 4) {
      // The timeline has no selection of its own here, so it reloads on the new date.
      setStartDate(date);
    }
    else
    {
      // no reload of the old selection, which would race with the load that selects item
      selectDate(date);
      this.viewState.updateDateLabel();
    }
    // In view 4 the item is selected in the calendar view kept in activeView, not in the timeline.
    this.activeView.select(item, scrollTo);
  }
  
  public JPopupMenu createContextMenu(Appointment item, boolean editable)
  {
    return this.actionComponents.createContextMenu(item, editable);
  }
  
  public void showPopup(Appointment item, Component component, MouseEvent event)
  {
    this.hoveredItem = item instanceof PlannerEvent ? (PlannerEvent)item : null;
    // Tooltip details are fetched in the background only for a mouse event on an event whose notes
    // or attendee text is missing and which is not yet queued.
    if ((this.hoveredItem != null) && (event != null) && (((this.hoveredItem.hasNotes) && (this.hoveredItem.notes == null)) || ((this.hoveredItem.getParticipantCount() != 0) && (this.hoveredItem.extraText == null))) && (!this.hoverQueue.contains(this.hoveredItem)))
    {
      this.hoverQueue.add(this.hoveredItem);
      this.application.getThreadPool().invokeInBackground(new ToolTipLoader(this, this.hoveredItem, event));
    }
    // The context menu is editable only when canModify allows the item.
    if ((event != null) && (event.isPopupTrigger())) {
      createContextMenu(item, canModify(item)).show(component, event.getX(), event.getY());
    }
  }
  
  /** A popup trigger on a time ruler of the day/week grid: the time-scale menu (new items, time division, fit to window). */
  public void handleMouse(MouseEvent event)
  {
    // The time-scale menu is given the current division and fit setting before it opens at the
    // mouse position.
    this.actionComponents.setTimeScale(this.userPrefs.timeDivision, this.userPrefs.fitCalendarWindow);
    this.actionComponents.timeScaleMenu.show(event.getComponent(), event.getX(), event.getY());
  }
  
  public void processEntry(AppointmentCell cell, boolean allDay, boolean compact, boolean repaint)
  {
    // findRecord falls back to the user's default folder, so a cell gets a colour even when its
    // folder is unknown; a null folder leaves the colour as it is.
    GroupFolderData folder = findRecord(cell.item.getUserCode(), cell.item.getFolderCode(), RecordType.CALENDAR);
    if (folder != null) {
      cell.backgroundColor = folder.getColor();
    }
    cell.location = cell.item.getLocation();
    cell.needsRebuild = repaint;
  }
  
  // ---------------------------------------------------------------- entry editor
  
  /** The views' call (DayWeekPanel.createEvent, PlannerPanel.onNewEvent ...): allDay for a new event, meeting for a new group meeting, isNew for a new entry copied from item or linked. */
  public EntryDialog createEvent(Appointment item, boolean allDay, boolean meeting, boolean isNew, int userCode, Calendar start, Calendar end, ContactInfoData[] contacts, SaveRunnable onSave, boolean fromSearch)
  {
    // The meeting flag becomes fromGroup; fromSearch is not passed on.
    return openEntryDialog(item, isNew, false, allDay, userCode, start, end, contacts, onSave, meeting);
  }
  
  EntryDialog openEntryDialog(Appointment item, boolean isNew, boolean readOnly, boolean allDay, int userCode, Calendar start, Calendar end, ContactInfoData[] contacts, SaveRunnable onSave, boolean fromGroup)
  {
    if ((item != null) && (!(item instanceof PlannerEvent)))
    {
      // a task or project item opens in its own module (the views pick its handlers by record type)
      ModuleItemHandlerInterface[] handlers = this.application.getModuleItemHandlers(item.getRecordType() < 5 ? 2 : 5);
      if (handlers.length > 0) {
        handlers[0].openItem(new ModuleItemData(item.getId(), item.getUserCode(), item.getUserCode(), 0, 0), true, null);
      }
      return null;
    }
    if (item != null)
    {
      // An event already open in a window brings that window forward instead of a second editor.
      WindowInterface window = getOpenEntryWindow((PlannerEvent)item);
      if (window != null)
      {
        window.activate();
        return (EntryDialog)window.getDetailPanel();
      }
    }
    // Missing times default to the selected date, and a missing end to the start.
    if (start == null) {
      start = getSelectedDate();
    }
    if (end == null) {
      end = start;
    }
    GroupFolderData folder = getActiveFolder(userCode, true);
    // The editor gets the active folder of the user, or folder code 0 when there is none.
    EntryDialog dialog = new EntryDialog(this.globalPool, item, getLoadedUsers(), this.selectedUsers, this.selectedFolders, userCode, folder == null ? 0 : folder.getFolderCode(), allDay, fromGroup, this.userPrefs, this, start, end, null, contacts, isNew, this.application);
    this.application.showWindowDetailPanel(this.frame, dialog, getDetailWindowRegistry());
    if (onSave != null) {
      // The save callback is set only after the window is shown.
      dialog.saveRunnable = onSave;
    }
    return dialog;
  }
  
  Hashtable getDetailWindowRegistry()
  {
    return this.detailWindows;
  }
  
  WindowInterface getOpenEntryWindow(PlannerEvent event)
  {
    for (Iterator it = this.detailWindows.values().iterator(); it.hasNext();)
    {
      WindowInterface window = (WindowInterface)it.next();
      EntryDialog dialog = (EntryDialog)window.getDetailPanel();
      // Windows match by event id, so a copy of the same event still finds its window.
      if ((dialog.getParentEvent() != null) && (dialog.getParentEvent().getId() == event.getId())) {
        return window;
      }
    }
    return null;
  }
  
  /** A new appointment on start's day starts as one from the views: at the active day's start hour, for an hour. */
  void setDefaultTimes(Calendar start, Calendar end)
  {
    // Keeps start's day and sets the active day's start hour and minute, seconds and milliseconds
    // to zero; with a start of 9:30 the range is 9:30 to 10:30.
    start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), this.userPrefs.activeDayStartHour, this.userPrefs.activeDayStartMinute, 0);
    start.set(Calendar.MILLISECOND, 0);
    end.setTime(start.getTime());
    end.add(Calendar.HOUR_OF_DAY, 1);
  }
  
  void openEntry(int userCode, int viewIndex, PlannerEvent event)
  {
    // Only views 0 to 3 can be chosen here, and only when different from the current one.
    if ((viewIndex >= 0) && (viewIndex != this.viewType) && (viewIndex <= 3)) {
      this.viewState.selectView(viewIndex);
    }
    selectItem(event.getStartCalendar(), event, true);
  }
  
  public boolean openItem(ModuleItemData data, boolean show, Object context)
  {
    EntryDataLoader loader = new EntryDataLoader(this.application);
    if (!loader.loadById(data.getItemCode(), data.getFolderCode(), data.getUserCode())) {
      return false;
    }
    // Passes view index 0, so an item opened from another module shows in the Day view.
    openEntry(data.getUserCode(), 0, loader.toPlannerEvent(this));
    return true;
  }
  
  // ---------------------------------------------------------------- item operations
  
  public void deleteItemAt(Appointment item, Calendar date, Runnable onDone)
  {
    deleteItem(item, date, null);
    if (onDone != null) {
      onDone.run();
    }
  }
  
  void deleteItem(Appointment item, Calendar date, SaveRunnable onDone)
  {
    // With no date the item's own start is used as the occurrence.
    final Calendar start = date == null ? item.getStartCalendar() : date;
    if (item.isRepeating())
    {
      final RepeatChoiceDialog choice = new RepeatChoiceDialog(this.frame, true, 0);
      // For a series the user picks the scope first, and the delete runs only if the choice dialog
      // is accepted.
      choice.showDialog(this, () -> {
        if (choice.isAccepted()) {
          new BackgroundEventAction(this, item, null, start, choice.selectedChoice, onDone).onComplete(BackgroundEventAction.ACTION_DELETE, 0);
        }
      }, true);
    }
    else if (MessageDialog.showConfirmDialog(this.frame, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"), item.getSubject(), 0) == 0)
    {
      new BackgroundEventAction(this, item, null, start, 0, onDone).onComplete(BackgroundEventAction.ACTION_DELETE, 0);
    }
  }
  
  /** The views' selection call: item (or none) selected at date; showDay (day header click, double-click on a day): show that day in the Day view. */
  public void moveToDate(Calendar date, Appointment item, boolean showDay)
  {
    // Only showDay with a date switches to the Day view; the toolbar always follows the given
    // item.
    if ((showDay) && (date != null))
    {
      this.viewState.selectView(0);
      setStartDate(date);
    }
    this.actionComponents.updateToolbarEnabled(item);
  }
  
  public void updateTimes(Appointment item, Calendar date, Calendar start, Calendar end, int mode)
  {
    if (item.isRepeating())
    {
      // A series asks for the scope; choice 1 moves one occurrence, other choices move the series,
      // and the mode argument is then not used.
      final RepeatChoiceDialog choice = new RepeatChoiceDialog(this.frame, true, 1);
      choice.showDialog(this, () -> {
        if (choice.isAccepted()) {
          new BackgroundEventAction(this, item, date, choice.selectedChoice, start, end, item.getReminder(), true).onComplete(choice.selectedChoice == 1 ? BackgroundEventAction.ACTION_MOVE_OCCURRENCE : BackgroundEventAction.ACTION_MOVE, 0);
        }
      }, true);
      return;
    }
    new BackgroundEventAction(this, item, date, mode, start, end, item.getReminder(), true).onComplete(BackgroundEventAction.ACTION_MOVE, 0);
  }
  
  public void applyRange(Appointment[] items, Date start, Date end, int userCode, int folderCode)
  {
    copyItems(items, start, end, userCode, folderCode);
  }
  
  public void addEntry(Appointment item, String text, Calendar date, int field)
  {
    updateEntry(item, text, date, field);
  }
  
  void updateEntry(Appointment item, String value, Calendar date, int field)
  {
    // Builds the edit for the event and runs it at once.
    new UpdateEntryEdit(this, (PlannerEvent)item, value, field, date, true).execute();
  }
  
  /** Stores the show-time-as value or the category type of the item as the editor does (its record loaded, changed, saved). */
  void updateEntryType(final Appointment item, final boolean showTimeAs, final int index)
  {
    // The item is loaded, changed and saved on a pool thread; the wait cursor stays until the
    // Swing update.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    this.application.getThreadPool().invokeInBackground(new TaskCallback()
    {
      boolean saved;
      
      public void run()
      {
        EntryDataLoader loader = new EntryDataLoader(MelreRioPanel.this.application);
        if (loader.loadById(item.getId(), item.getFolderCode(), item.getUserCode()))
        {
          if (showTimeAs) {
            loader.data.showTimeAs = index;
          } else {
            loader.data.category = index;
          }
          this.saved = melrerio.db.AppointmentQuery.save(MelreRioPanel.this.globalPool, loader, false);
        }
      }
      
      public void runSwingUpdate()
      {
        setCursor(null);
        // The shown item is changed only after the save succeeded, then stored in the cache and
        // the screen refreshed.
        if (this.saved)
        {
          if (showTimeAs) {
            item.showTimeAs = index;
          } else {
            item.category = index;
          }
          updateItem(item, false, true);
        }
      }
    });
  }
  
  void moveItems(CalendarItem[] items, int folderCode, boolean undoable)
  {
    Appointment[] appointments = new Appointment[items.length];
    // Each element must be an Appointment, or the copy throws ArrayStoreException.
    System.arraycopy(items, 0, appointments, 0, items.length);
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The wait cursor is cleared when the task finishes.
    this.application.getThreadPool().invokeInBackground(new MoveToFolderTask(this, appointments, folderCode, undoable));
  }
  
  void copyItems(Appointment[] items, Date start, Date end, int userCode, int folderCode)
  {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    this.application.getThreadPool().invokeInBackground(new CopyEntriesTask(this, items, start, end, userCode, folderCode));
  }
  
  void moveItem(Appointment item, Calendar date, int mode)
  {
    // Mode 0 or a single item goes to the cache's findEvent; otherwise the occurrence at date is
    // removed from the cached series.
    if ((mode == 0) || (!item.isRepeating())) {
      this.dataCache.findEvent(item, true);
    } else {
      this.dataCache.deleteOccurrence(item, date == null ? null : date.getTime(), mode);
    }
  }
  
  void moveItem(Appointment item, Calendar date, Calendar start, Calendar end, Object repeatRule)
  {
    // Without a date the new start stands for the occurrence; the repeat rule is not used.
    updateTimes(item, date == null ? start : date, start, end, 0);
  }
  
  void editCategories(final Appointment item, final Calendar date, Frame owner)
  {
    final common.CategoryDialog dialog = new common.CategoryDialog(owner, false, CategoryData.ViewType.CALENDAR, new String[] { item.getCategoryLinks() }, this.application);
    dialog.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), new Runnable()
    {
      public void run()
      {
        // Only a confirmed dialog with a category result changes the item, as field 3.
        if ((dialog.isConfirmed()) && (dialog.getCategories() != null)) {
          updateEntry(item, dialog.getCategories(), date, 3);
        }
      }
    }, false);
  }
  
  void forwardAsIcs(Appointment item)
  {
    // The .ics goes to the temp directory; a failed export sends no mail.
    File file = exportIcsFile(this.application, item, new File(System.getProperty("java.io.tmpdir")));
    if (file != null)
    {
      // the views hold no notes: the body is the stored notes' text, as the .ics's description
      EntryDataLoader loader = new EntryDataLoader(this.application);
      loader.load(item.getId(), item.getUserCode(), item.getFolderCode());
      com.uvc.editor.NoteEditor note = new com.uvc.editor.NoteEditor();
      note.setContent(loader.data.notes);
      try
      {
        // The mail body is the plain text of the stored notes, and the .ics file is the one
        // attachment.
        this.application.getMessengerModule().sendMessage(null, item.getSubject(), note.getDocument().getText(0, note.getDocument().getLength()), new File[] { file });
      }
      catch (javax.swing.text.BadLocationException e)
      {
        throw new IllegalStateException(e);
      }
    }
  }
  
  static File getIcsFile(Appointment item, File dir)
  {
    // Characters other than letters, digits, '_', '-' and space become '_': "Team: 1/2" gives
    // "Team_ 1_2.ics", and a null subject gives "appointment.ics"; items with the same subject
    // share one file name.
    String name = item.getSubject() == null ? "appointment" : item.getSubject().replaceAll("[^A-Za-z0-9_\\- ]", "_");
    return new File(dir, name + ".ics");
  }
  
  static File exportIcsFile(AbstractApplication application, Appointment item, File dir)
  {
    File file = getIcsFile(item, dir);
    try
    {
      Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
      try
      {
        // The event text is built from the stored record by folder, user and id, not from the item
        // shown.
        out.write(CalendarTransfer.buildVEvent(application, item.getFolderCode(), item.getUserCode(), item.getId(), null, null));
      }
      finally
      {
        out.close();
      }
      return file;
    }
    catch (Exception e)
    {
      // Any failure is logged and null returned, so callers must test the result.
      com.uvc.utils.UVCLogger.log(e, "exportIcsFile: ", true);
    }
    return null;
  }
  
  void updateItem(Appointment item, boolean added, boolean refresh)
  {
    GroupFolderData folder = findRecord(item.getUserCode(), item.getFolderCode(), RecordType.CALENDAR);
    // When the low four access bits are zero the item takes the folder's access.
    if ((folder != null) && ((item.userAccess & 0xF) == 0)) {
      item.userAccess = folder.getUserAccess();
    }
    this.dataCache.updateEvent(item, false);
    if (refresh) {
      refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL, null);
    }
  }
  
  void clearFolderCache(int type, int folderCode, Appointment item)
  {
    // The whole cache is reset, whatever folder or item is given.
    this.dataCache.reset();
  }
  
  void clearItemCache()
  {
    this.dataCache.reset();
  }
  
  void refreshCaches()
  {
    for (int i = 0; i < this.selectedUsers.length; i++) {
      this.dataCache.removeUser(this.selectedUsers[i].getUserCode());
    }
    // An empty list as the kept subscriptions drops all cached subscription data.
    this.dataCache.removeStaleSubscriptions(new GroupFolderData[0]);
  }
  
  void refreshModuleViews()
  {
    refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL, null);
  }
  
  void setupAlert(AlertInfo alert, Date start)
  {
    this.application.getClock().schedule(alert, start);
  }
  
  void sendRealtimeMessage(int type, int itemId, int userCode, int folderCode, int oldFolderCode, boolean notify)
  {
    // Only another user's cache is dropped; the own user's data stays.
    if (userCode != this.globalPool.getUserIDCode()) {
      invalidateUserCache(userCode);
    }
  }
  
  boolean checkDoubleBooking(Component parent, Appointment event, Date start, Date end, GroupFolderData folder, Appointment exclude)
  {
    // Without a folder there is nothing to check and the change goes ahead.
    if (folder == null) {
      return true;
    }
    // With no new times given the event's own times are tested.
    if (start == null)
    {
      start = event.getStart();
      end = event.getEnd();
    }
    Calendar from = Calendar.getInstance();
    from.setTime(start);
    Calendar to = Calendar.getInstance();
    to.setTime(end);
    ArrayList items = new ArrayList();
    this.dataCache.fillEvents(new UserInfoData[] { findUser(folder.getUserCode()) }, new GroupFolderData[] { folder }, this, from, to, true, items);
    for (Iterator it = items.iterator(); it.hasNext();)
    {
      PlannerEvent other = (PlannerEvent)it.next();
      // Overlap needs the other item to start before the end and end after the start, so
      // 9:00-10:00 and 10:00-11:00 do not clash; exclude skips the item itself by id.
      if (((exclude == null) || (other.getId() != exclude.getId())) && (other.getStart().before(end)) && (other.getEnd().after(start))) {
        // The first overlap decides: yes (0) goes ahead, any other answer stops the change.
        return MessageDialog.showConfirmDialog(parent, LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Double_Booking"), other.getSubject(), 0) == 0;
      }
    }
    return true;
  }
  
  /** The detail window open for this event, or null. */
  WindowInterface findOpenWindow(Appointment item)
  {
    return getOpenEntryWindow((PlannerEvent)item);
  }
  
  /** The series end shifted by the move of its start. */
  Date shiftRepeatEnd(Appointment item, Calendar newStart)
  {
    Date repeatEnd = item.getPatternEndDate();
    if ((repeatEnd == null) || (newStart == null)) {
      return repeatEnd;
    }
    // The end moves by as much as the start: a start moved two days later moves the series end two
    // days later too.
    return new Date(repeatEnd.getTime() + newStart.getTimeInMillis() - item.getStart().getTime());
  }
  
  /** Tells the invitees of a change to an event the user owns. */
  void notifyInvitees(Appointment event, Appointment newEvent, Calendar date, int action)
  {
    // Only events the user owns that have attendees send anything; action 104 sends a
    // cancellation, every other action a change.
    if ((event.isOwnedByMe()) && (event.hasAttendees())) {
      new BackgroundEventAction(this, event, newEvent, date, action == 104 ? 0 : 1, null).onComplete(action == 104 ? BackgroundEventAction.ACTION_NOTIFY_CANCEL : BackgroundEventAction.ACTION_NOTIFY_CHANGE, 0);
    }
  }
  
  // ---------------------------------------------------------------- module handler for the host
  
  public void setModuleSelectedUsers(ModuleType type, UserInfoData[] users, GroupFolderData[] folders)
  {
    // Dashboard choices are only stored; the module's own selection and views stay as they are.
    if (type == ModuleType.DASHBOARD) {
      this.dashboardUsers = users;
      this.dashboardFolders = folders;
      return;
    }
    this.selectedUsers = users;
    this.selectedFolders = folders;
    refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL, null);
  }
  
  public List getModuleDataVector(ModuleType type, Calendar date, com.uvc.core.RefreshScreenInterface listener)
  {
    if (type == ModuleType.DASHBOARD) {
      // Until the dashboard has chosen folders it shows the current user's default folders.
      return this.dashboardFolders == null ? collectItems(date, new UserInfoData[] { this.currentUser }, this.defaultFolders, true) : collectItems(date, this.dashboardUsers, this.dashboardFolders, true);
    }
    return getItemsForDate(date);
  }
  
  public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] items)
  {
    ArrayList events = new ArrayList();
    for (int i = 0; i < items.length; i++)
    {
      EntryDataLoader loader = new EntryDataLoader(this.application);
      // Items that fail to load are skipped, so the panel may print fewer items than asked for.
      if (loader.loadById(items[i].getItemCode(), items[i].getFolderCode(), items[i].getUserCode())) {
        events.add(loader.toPlannerEvent(this));
      }
    }
    PlannerEvent[] selected = (PlannerEvent[])events.toArray(new PlannerEvent[events.size()]);
    // All loaded items are passed both as the items and as the selected ones, with view type 5.
    return new PluggablePanelInterface[] { new CalendarDetailFlowPrintPanel(this.application, this.localPrefs, this.userPrefs, events, this.selectedUsers, this.selectedFolders, null, this, getSelectedDate(), 5, selected, true, false) };
  }
  
  /** The panel of the search bar and the views: refreshing it refreshes the module's views. */
  final class MainPanel
    extends JPanel
  {
    MainPanel()
    {
      super(new BorderLayout());
    }
    
    /**
     * Lets a caller holding only the main panel refresh the whole module.
     */
    void refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType type, Object source)
    {
      MelreRioPanel.this.refreshScreen(type, source);
    }
  }
}
