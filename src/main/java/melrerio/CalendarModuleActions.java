/*
 * Builds the calendar module's menus, toolbar buttons and quick links, and keeps their enabled,
 * visible and selected state in step with the current appointment, view type and user preferences.
 * Nearly every action is bound to the module panel held in actionHost; the navigation entries and
 * the hidden-days toggle are bound to its view state instead. setupMainMenuItems and
 * setupToolbarItems create the components only in the first loading phase. They return descriptors
 * for the host to place and keep references in fields, and the update methods here assume both
 * have already run. createContextMenu, updateToolbarEnabled, updateUIMainMenu and setTimeScale
 * then adjust those same instances, while updateLanguage and applyOrientation reapply text and
 * orientation to the two popup menus. Many entries are built twice as separate objects because a
 * Swing component can sit in only one parent menu at a time.
 */
package melrerio;

import resources.AppGlobals;
import common.CategoryToolbarButton;
import common.UserPreferences;
import melrerio.Appointment;

import com.uvc.AppContext;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.CategoryData.ViewType;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.ui.ActionCheckMenuItem;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenu;
import com.uvc.ui.ActionMenuItem;
import com.uvc.ui.ActionPopupMenu;
import com.uvc.ui.ActionRadioMenuItem;
import com.uvc.ui.MenuSeparator;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.ToggleItem;
import com.uvc.ui.ToolbarActionButton;
import com.uvc.ui.ToolbarItem;
import com.uvc.ui.ToolbarSeparator;
import com.uvc.ui.ToolbarToggleButton;
import com.uvc.ui.VerticalSpacer;
import com.uvc.ui.controls.ButtonStyle;
import com.uvc.ui.button.QuickLinkButton;
import com.uvc.module.ModuleActionComponentInterface;
import com.uvc.module.ModuleActionComponentInterface.LoadingPhase;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.utils.SystemUtils;

import java.awt.ComponentOrientation;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Menu and toolbar provider for the calendar module; the host reaches it through
 * ModuleActionComponentInterface, passing a loading phase to the setup methods and a menu plus
 * parent type to updateUIMainMenu.
 */
public final class CalendarModuleActions implements ModuleActionComponentInterface {
   /**
    * Context popup for appointments, built once in setupMainMenuItems and returned as the same
    * instance by every createContextMenu call; null until that first phase has run, which
    * updateLanguage and applyOrientation check for.
    */
   private ActionPopupMenu mainMenu;
   /**
    * Second popup holding the new-item shortcuts, the time scale radios, fit-to-window and time
    * zones; it is built next to mainMenu but only filled here, not shown.
    */
   ActionPopupMenu timeScaleMenu;
   /**
    * Task view options submenu that setupMainMenuItems appends to the folder tree's view menu; the
    * View menu gets its own copy in taskViewSubMenu.
    */
   ActionMenu taskViewMenu;
   private ActionMenuItem newAppointmentAction;
   private ActionMenuItem openAction;
   private ActionMenuItem deleteAction;
   private ActionMenuItem inviteesAction;
   private ActionMenuItem newEventAction;
   private ActionMenuItem newGroupMeetingAction;
   private ActionMenuItem newTaskAction;
   private ActionMenuItem printAction;
   private ActionMenuItem categoriesAction;
   private ActionMenuItem forwardAction;
   /**
    * Check item in the context menu; createContextMenu sets its tick from the appointment and
    * clears it when no appointment is given.
    */
   ActionCheckMenuItem privateAction;
   /**
    * These three radio submenus are filled from resource string arrays, so an item's position is
    * the value read back from the appointment: show-time-as, category and status.
    */
   ActionMenu showSpaceAsMenu;
   ActionMenu categoryTypeMenu;
   ActionMenu statusMenu;
   private ActionMenuItem exportAction;
   private ActionMenuItem newAppointmentShortcut;
   private ActionMenuItem newEventShortcut;
   private ActionMenuItem newGroupMeetingShortcut;
   /**
    * The six time scale radios of timeScaleMenu share one ButtonGroup, so selecting one in
    * setTimeScale deselects the rest.
    */
   ActionRadioMenuItem sixtyMinutesItem;
   ActionRadioMenuItem thirtyMinutesItem;
   ActionRadioMenuItem fifteenMinutesItem;
   ActionRadioMenuItem tenMinutesItem;
   ActionRadioMenuItem sixMinutesItem;
   ActionRadioMenuItem fiveMinutesItem;
   /**
    * Ticked when the preference flag passed to setTimeScale is 0, not when it is non-zero.
    */
   ActionCheckMenuItem fitWindowItem;
   private ActionMenuItem timeZonesAction;
   private ActionRadioMenuItem showTasksOnStartItem;
   private ActionRadioMenuItem showTasksOnDueItem;
   private ActionRadioMenuItem showTasksOnBothItem;
   private ActionRadioMenuItem spanTasksItem;
   private ActionCheckMenuItem startShowingTasksItem;
   private ActionCheckMenuItem noDueDateItem;
   private ActionCheckMenuItem showCompletedItem;
   private ActionCheckMenuItem showAssignedItem;
   ActionMenuItem newFolderAction;
   ActionMenuItem editFolderAction;
   ActionMenuItem deleteFolderAction;
   ActionMenuItem subscriptionAction;
   private ActionMenuItem folderAction;
   private ActionMenuItem changeColorsAction;
   private ActionMenuItem refreshAction;
   private ActionMenu headersMenu;
   private ActionMenu sortByMenu;
   private ActionMenu taskViewSubMenu;
   private ActionMenu timeDivisionMenu;
   private ActionMenu melreRioMenu;
   /**
    * Mirrors the find toolbar toggle whenever the View menu is refreshed and uses the same
    * FindToggleButtonAction command.
    */
   private ActionCheckMenuItem searchBarItem;
   private ActionCheckMenuItem showHiddenDaysItem;
   private ActionRadioMenuItem dayViewItem;
   private ActionRadioMenuItem weekViewItem;
   private ActionRadioMenuItem monthViewItem;
   /**
    * Only created when the session is not sandbox restricted, so it may stay null;
    * updateUIMainMenu checks for that.
    */
   private ActionRadioMenuItem dayByUserItem;
   /**
    * Move and Copy entries of the Day Planner menu, separate from the context menu's moveToMenu
    * and copyToMenu but fed by the same populator listeners.
    */
   private ActionMenu moveToPopupMenu;
   private ActionMenu copyToPopupMenu;
   /**
    * Move and Copy entries of the context popup; createContextMenu enables or shows them per
    * appointment.
    */
   private ActionMenu moveToMenu;
   private ActionMenu copyToMenu;
   private ToolbarItem newAppointmentToolbarButton;
   private ToolbarItem openToolbarButton;
   private ToolbarItem deleteToolbarButton;
   private ToolbarItem forwardToolbarButton;
   private ToolbarItem printToolbarButton;
   CategoryToolbarButton categoriesToolbarButton;
   /**
    * Find toggle on the main toolbar, created in setupToolbarItems; its selection drives the
    * search bar tick and whether the Headers and Sort by menus are enabled.
    */
   ToggleItem findToolbarItem;
   /**
    * Module panel that receives almost every action and supplies the view type, the active item,
    * the search panel and the toolbar panel used here.
    */
   final MelreRioPanel actionHost;
   /**
    * Preference object read when the time division and task view menus open; updateTaskViewOptions
    * can also write back to its viewType.
    */
   private final UserPreferences userPreferences;
   private final AppContext userSession;
   /**
    * Folder tree whose view menu gets the task options and folder actions appended during
    * setupMainMenuItems.
    */
   private final CalendarFolderTree viewHost;

   /**
    * Only stores references and casts the session's preference data to UserPreferences; a
    * different preference type would fail here with a ClassCastException, and no component is
    * built until the setup methods run.
    */
   CalendarModuleActions(MelreRioPanel actionHost, CalendarFolderTree viewHost, AppContext userSession) {
	  this.actionHost = actionHost;
	  this.userSession = userSession;
	  this.viewHost = viewHost;
	  this.userPreferences = (UserPreferences)userSession.getUserPreferenceData();
   }

   /**
    * Re-reads the three label arrays for the current language and writes them onto the existing
    * radio items by position, so the arrays must list entries in the same order as when the menus
    * were built.
    */
   public void updateLanguage() {
	  if(this.mainMenu != null) {
		 String[] texts = AppGlobals.resources.getStringArray("ShowTimeAsText");

		 int index;
		 for(index = 0; index < texts.length; ++index) {
			// Item index equals array index here, so an array longer than the number of items
			// built would raise an index error from getMenuComponent.
			ActionRadioMenuItem item = (ActionRadioMenuItem)this.showSpaceAsMenu.getMenuComponent(index);
			item.setText(texts[index]);
		 }

		 texts = AppGlobals.resources.getStringArray("AppointmentCategoryText");

		 for(index = 0; index < texts.length; ++index) {
			ActionRadioMenuItem item = (ActionRadioMenuItem)this.categoryTypeMenu.getMenuComponent(index);
			item.setText(texts[index]);
		 }

		 texts = AppGlobals.resources.getStringArray("AppointmentStatusText");

		 for(index = 0; index < texts.length; ++index) {
			// Empty status texts are skipped, as in setupMainMenuItems, where no item is created
			// for them.
			if(texts[index].length() != 0) {
			   ActionRadioMenuItem item = (ActionRadioMenuItem)this.statusMenu.getMenuComponent(index);
			   item.setText(texts[index]);
			}
		 }

		 // Popups that are not showing sit outside any window's component tree, so they are
		 // refreshed explicitly here.
		 SwingUtilities.updateComponentTreeUI(this.mainMenu);
	  }

	  if(this.timeScaleMenu != null) {
		 SwingUtilities.updateComponentTreeUI(this.timeScaleMenu);
	  }

   }

   /**
    * Applies the orientation to both popups when they exist; the menu bar and toolbar entries are
    * not touched here.
    */
   public void applyOrientation(ComponentOrientation orientation) {
	  if(this.mainMenu != null) {
		 this.mainMenu.applyComponentOrientation(orientation);
	  }

	  if(this.timeScaleMenu != null) {
		 this.timeScaleMenu.applyComponentOrientation(orientation);
	  }

   }

   /**
    * Prepares and returns the shared context popup for the given appointment, or for none when it
    * is null. Read-only appointments leave open, delete, categories and the edit submenus disabled
    * or hidden. The invitees, show-time-as, category, status and private entries also need a
    * PlannerEvent. Must not be called before setupMainMenuItems has run its first phase, since
    * every field used here is created there.
    */
   public JPopupMenu createContextMenu(Appointment appointment, boolean showExport) {
	  this.deleteAction.setEnabled(appointment != null && !appointment.isReadOnly());
	  this.openAction.setEnabled(appointment != null && !appointment.isReadOnly());
	  // Invitees also needs the session to be online; when working offline it stays disabled even
	  // for a writable PlannerEvent.
	  this.inviteesAction.setEnabled(!this.userSession.getGlobalPool().isWorkingOffline() && appointment != null && !appointment.isReadOnly() && appointment instanceof PlannerEvent);
	  this.categoriesAction.setEnabled(appointment != null && !appointment.isReadOnly());
	  // Forwarding needs a writable PlannerEvent that is not local-only, is not an ExportRecord
	  // and belongs to a session that is not sandbox restricted; any one of these failing disables
	  // it.
	  this.forwardAction.setEnabled(appointment != null && !this.userSession.isSandboxRestricted() && !appointment.isLocalOnly() && !appointment.isReadOnly() && appointment instanceof PlannerEvent && !(appointment instanceof ExportRecord));
	  // On platforms that show disabled menu items the submenus are greyed out; elsewhere the same
	  // rules hide them instead.
	  if(SystemUtils.showsDisabledMenuItems()) {
		 this.moveToMenu.setEnabled(appointment != null && !appointment.isReadOnly());
		 // Copy is allowed for read-only appointments too; only a null appointment or an
		 // ExportRecord turns it off.
		 this.copyToMenu.setEnabled(appointment != null && !(appointment instanceof ExportRecord));
		 this.showSpaceAsMenu.setEnabled(appointment != null && !appointment.isReadOnly() && appointment instanceof PlannerEvent);
		 this.categoryTypeMenu.setEnabled(appointment != null && !appointment.isReadOnly() && appointment instanceof PlannerEvent);
		 this.statusMenu.setEnabled(appointment != null && !appointment.isReadOnly() && appointment instanceof PlannerEvent);
	  } else {
		 this.moveToMenu.setVisible(appointment != null && !appointment.isReadOnly());
		 this.copyToMenu.setVisible(appointment != null && !(appointment instanceof ExportRecord));
		 this.showSpaceAsMenu.setVisible(appointment != null && !appointment.isReadOnly() && appointment instanceof PlannerEvent);
		 this.categoryTypeMenu.setVisible(appointment != null && !appointment.isReadOnly() && appointment instanceof PlannerEvent);
		 this.statusMenu.setVisible(appointment != null && !appointment.isReadOnly() && appointment instanceof PlannerEvent);
	  }

	  // Enabled only for writable PlannerEvents, while its tick below is set for any non-null
	  // appointment.
	  this.privateAction.setEnabled(appointment != null && !appointment.isReadOnly() && appointment instanceof PlannerEvent);
	  if(appointment != null) {
		 this.privateAction.setSelected(appointment.isPrivate());
		 // Guards the index with the item count; if the value is at least the count, the earlier
		 // selection in the group is left unchanged.
		 if(this.showSpaceAsMenu.getMenuComponentCount() > appointment.getShowTimeAs()) {
			((ActionRadioMenuItem)this.showSpaceAsMenu.getMenuComponent(appointment.getShowTimeAs())).setSelected(true);
		 }

		 if(this.categoryTypeMenu.getMenuComponentCount() > appointment.category) {
			((ActionRadioMenuItem)this.categoryTypeMenu.getMenuComponent(appointment.category)).setSelected(true);
		 }

		 // the status index is kept in bits 8-10
		 int statusIndex = appointment.accessFlags >> 8 & 7;
		 // For example, accessFlags 0x0300 gives (0x0300 >> 8) & 7 = 3, which selects the fourth
		 // status item when the menu has more than three.
		 if(this.statusMenu.getMenuComponentCount() > statusIndex) {
			((ActionRadioMenuItem)this.statusMenu.getMenuComponent(statusIndex)).setSelected(true);
		 }
	  } else {
		 // With no appointment only the private tick is reset; the radio groups keep whatever they
		 // showed last.
		 this.privateAction.setSelected(false);
	  }

	  // Export to Excel is shown or hidden by the caller's flag, independent of the appointment.
	  this.exportAction.setVisible(showExport);
	  // The same popup object is returned on each call, already updated, so callers must not keep
	  // state of their own in it.
	  return this.mainMenu;
   }

   /**
    * Builds all menu components on PHASE1 and returns null for any other phase. It fills the
    * context and time scale popups, appends to the folder tree's view menu, and returns
    * descriptors for the Day Planner menu bar entry and for the View and Go menus. Calling it
    * twice on PHASE1 would replace the fields and append the folder items to the view menu a
    * second time.
    */
   public List setupMainMenuItems(LoadingPhase phase) {
	  if(phase != LoadingPhase.PHASE1) {
		 return null;
	  } else {
		 // One populator of each kind is shared by the context menu and the Day Planner menu, so
		 // both Move submenus and both Copy submenus are filled the same way.
		 MoveMenuPopulator moveListener = new MoveMenuPopulator(this);
		 DuplicateMenuPopulator copyListener = new DuplicateMenuPopulator(this);
		 this.mainMenu = new ActionPopupMenu();
		 this.timeScaleMenu = new ActionPopupMenu();
		 this.newAppointmentAction = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Appointment", "New_Appointment...", "NewAction", this.actionHost, true, false, false), true);
		 this.openAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Open", "Open...", "OpenAction", this.actionHost), true);
		 this.deleteAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Delete", "Delete...", "DeleteAction", this.actionHost), true);
		 this.inviteesAction = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Invitees/Acceptance_Status...", "ViewUserApprovalAction", this.actionHost));
		 this.newEventAction = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Event...", "NewEventAction", this.actionHost));
		 this.newGroupMeetingAction = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Group_Meeting...", "NewGroupMeetingAction", this.actionHost));
		 this.newTaskAction = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Task/To_Do...", "NewTaskAction", this.actionHost));
		 this.printAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Print", "Print...", "PrintAction", this.actionHost), true);
		 this.categoriesAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "Categories...", "CategoryAction", this.actionHost, true, false, false), true);
		 this.forwardAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Forward_via_e-mail", "Forward_via_e-mail...", "ForwardICSAction", this.actionHost), true);
		 this.privateAction = new ActionCheckMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Private", "PrivateAction", this.actionHost));
		 this.moveToMenu = new ActionMenu("Resources/LocaleInfo", "Move_to", "MoveAction", false);
		 this.moveToMenu.addMenuListener(moveListener);
		 this.copyToMenu = new ActionMenu("Resources/LocaleInfo", "Copy_to", "CopyAction", false);
		 this.copyToMenu.addMenuListener(copyListener);
		 this.showSpaceAsMenu = new ActionMenu("Resources/MelreRio/LocaleInfo", "Show_Space_As", null, false);
		 this.categoryTypeMenu = new ActionMenu("Resources/MelreRio/LocaleInfo", "CategoryType", null, false);
		 this.statusMenu = new ActionMenu("Resources/MainPackage/LocaleInfo", "Status", null, false);
		 this.exportAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Export_to_Excel", "ExportToExcelAction", this.actionHost));
		 ButtonGroup showAsGroup = new ButtonGroup();

		 // Each show-time-as label becomes a radio item with the shared ShowTimeAsAction command;
		 // the item's position is the value createContextMenu reads from getShowTimeAs.
		 for(String text : AppGlobals.resources.getStringArray("ShowTimeAsText")) {
			ActionRadioMenuItem item = new ActionRadioMenuItem(ActionFactory.createAction(null, null, "ShowTimeAsAction", this.actionHost));
			item.setText(text);
			showAsGroup.add(item);
			this.showSpaceAsMenu.add(item);
		 }

		 ButtonGroup categoryGroup = new ButtonGroup();

		 for(String text : AppGlobals.resources.getStringArray("AppointmentCategoryText")) {
			ActionRadioMenuItem item = new ActionRadioMenuItem(ActionFactory.createAction(null, null, "CategoryTypeAction", this.actionHost));
			item.setText(text);
			categoryGroup.add(item);
			this.categoryTypeMenu.add(item);
		 }

		 ButtonGroup statusGroup = new ButtonGroup();

		 // Empty entries in the status array get no item, so the status menu can hold fewer items
		 // than the array has entries.
		 for(String text : AppGlobals.resources.getStringArray("AppointmentStatusText")) {
			if(text.length() != 0) {
			   ActionRadioMenuItem item = new ActionRadioMenuItem(ActionFactory.createAction(null, null, "StatusAction", this.actionHost));
			   item.setText(text);
			   statusGroup.add(item);
			   this.statusMenu.add(item);
			}
		 }

		 this.mainMenu.add(this.newAppointmentAction);
		 this.mainMenu.add(this.newEventAction);
		 this.mainMenu.add(this.newGroupMeetingAction);
		 // New Task is added only when the task module is active, so the context menu can have one
		 // entry fewer; createContextMenu finds its entries by field, not by position.
		 if(this.userSession.isModuleActive(ModuleType.TASK)) {
			this.mainMenu.add(this.newTaskAction);
		 }

		 this.mainMenu.add(this.openAction);
		 this.mainMenu.add(this.deleteAction);
		 this.mainMenu.add(new MenuSeparator());
		 this.mainMenu.add(this.moveToMenu);
		 this.mainMenu.add(this.copyToMenu);
		 this.mainMenu.add(this.privateAction);
		 this.mainMenu.add(this.showSpaceAsMenu);
		 this.mainMenu.add(this.categoryTypeMenu);
		 this.mainMenu.add(this.statusMenu);
		 this.mainMenu.add(new MenuSeparator());
		 this.mainMenu.add(this.categoriesAction);
		 this.mainMenu.add(this.inviteesAction);
		 this.mainMenu.add(new MenuSeparator());
		 this.mainMenu.add(this.forwardAction);
		 this.mainMenu.add(this.printAction);
		 this.mainMenu.add(this.exportAction);
		 // Separate shortcut items for timeScaleMenu with the same commands as the context menu's
		 // first three entries, since a component can belong to only one menu.
		 this.newAppointmentShortcut = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Appointment", "New_Appointment...", "NewAction", this.actionHost, true, false, false), true);
		 this.newEventShortcut = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Event...", "NewEventAction", this.actionHost));
		 this.newGroupMeetingShortcut = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Group_Meeting...", "NewGroupMeetingAction", this.actionHost));
		 // The codes 1, 2, 4, 6, 10 and 12 in the action names match the labels as 60 divided by
		 // the minutes: 60/1 = 60, 60/2 = 30, 60/4 = 15, 60/6 = 10, 60/10 = 6 and 60/12 = 5, the
		 // same codes that setTimeScale and updateTimeDivision take.
		 this.sixtyMinutesItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "60_Minutes", "TimeAction1", this.actionHost));
		 this.thirtyMinutesItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "30_Minutes", "TimeAction2", this.actionHost));
		 this.fifteenMinutesItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "15_Minutes", "TimeAction4", this.actionHost));
		 this.tenMinutesItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "10_Minutes", "TimeAction6", this.actionHost));
		 this.sixMinutesItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "6_Minutes", "TimeAction10", this.actionHost));
		 this.fiveMinutesItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "5_Minutes", "TimeAction12", this.actionHost));
		 this.fitWindowItem = new ActionCheckMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "FitCalendarWindow", "FitWindowAction", this.actionHost));
		 this.timeZonesAction = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Time_Zones...", "TimeZoneAction", this.actionHost));
		 // Without a shared group the six radio items would not exclude one another.
		 ButtonGroup timeScaleGroup = new ButtonGroup();
		 timeScaleGroup.add(this.sixtyMinutesItem);
		 timeScaleGroup.add(this.thirtyMinutesItem);
		 timeScaleGroup.add(this.fifteenMinutesItem);
		 timeScaleGroup.add(this.tenMinutesItem);
		 timeScaleGroup.add(this.sixMinutesItem);
		 timeScaleGroup.add(this.fiveMinutesItem);
		 this.timeScaleMenu.add(this.newAppointmentShortcut);
		 this.timeScaleMenu.add(this.newEventShortcut);
		 this.timeScaleMenu.add(this.newGroupMeetingShortcut);
		 this.timeScaleMenu.add(new MenuSeparator());
		 this.timeScaleMenu.add(this.sixtyMinutesItem);
		 this.timeScaleMenu.add(this.thirtyMinutesItem);
		 this.timeScaleMenu.add(this.fifteenMinutesItem);
		 this.timeScaleMenu.add(this.tenMinutesItem);
		 this.timeScaleMenu.add(this.sixMinutesItem);
		 this.timeScaleMenu.add(this.fiveMinutesItem);
		 this.timeScaleMenu.add(new MenuSeparator());
		 this.timeScaleMenu.add(this.fitWindowItem);
		 this.timeScaleMenu.add(new MenuSeparator());
		 this.timeScaleMenu.add(this.timeZonesAction);
		 // The four placement radios share one group; the four check items after the separator
		 // stay independent, and all eight use the ShowTaskAction command.
		 this.taskViewMenu = new ActionMenu("Resources/MelreRio/LocaleInfo", "Task_View_Options", null, false);
		 this.showTasksOnStartItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Show_Tasks_Only_on_Start_Date", "ShowTaskAction", this.actionHost));
		 this.showTasksOnDueItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Show_Tasks_Only_on_Due_Date", "ShowTaskAction", this.actionHost));
		 this.showTasksOnBothItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Show_Tasks_on_Start_Date_and_Due_Date", "ShowTaskAction", this.actionHost));
		 this.spanTasksItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Span_Tasks_between_Start_Date_and_Due_Date", "ShowTaskAction", this.actionHost));
		 this.startShowingTasksItem = new ActionCheckMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Start_Showing_Tasks_7_Days_Before", "ShowTaskAction", this.actionHost));
		 this.noDueDateItem = new ActionCheckMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "If_Task_has_no_Due_Date_Show_Only_on_Start_Date", "ShowTaskAction", this.actionHost));
		 this.showCompletedItem = new ActionCheckMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Show_Completed_Tasks", "ShowTaskAction", this.actionHost));
		 this.showAssignedItem = new ActionCheckMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Show_Assigned_Tasks_(Owner)", "ShowTaskAction", this.actionHost));
		 this.newFolderAction = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Calendar_Folder...", "NewFolderAction", this.actionHost));
		 this.editFolderAction = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Edit_Calendar_Folder...", "EditFolderAction", this.actionHost));
		 this.deleteFolderAction = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Delete_Calendar_Folder...", "DeleteFolderAction", this.actionHost));
		 this.subscriptionAction = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Setup_Calendar_Subscriptions...", "SubscriptionAction", this.actionHost));
		 this.folderAction = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Setup_Calendar_Folders...", "FolderAction", this.actionHost));
		 this.changeColorsAction = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Change_Colors...", "ChangeColorsAction", this.actionHost));
		 this.refreshAction = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Refresh", "RefreshAction", this.actionHost));
		 ButtonGroup taskViewGroup = new ButtonGroup();
		 taskViewGroup.add(this.showTasksOnStartItem);
		 taskViewGroup.add(this.showTasksOnDueItem);
		 taskViewGroup.add(this.showTasksOnBothItem);
		 taskViewGroup.add(this.spanTasksItem);
		 this.taskViewMenu.add(this.showTasksOnStartItem);
		 this.taskViewMenu.add(this.showTasksOnDueItem);
		 this.taskViewMenu.add(this.showTasksOnBothItem);
		 this.taskViewMenu.add(this.spanTasksItem);
		 this.taskViewMenu.add(new MenuSeparator());
		 this.taskViewMenu.add(this.startShowingTasksItem);
		 this.taskViewMenu.add(this.noDueDateItem);
		 this.taskViewMenu.add(this.showCompletedItem);
		 this.taskViewMenu.add(this.showAssignedItem);
		 // These items go into a menu owned by the folder tree rather than into the returned list,
		 // so the host does not place them.
		 ActionPopupMenu viewMenu = this.viewHost.getViewMenu();
		 viewMenu.add(new MenuSeparator());
		 viewMenu.add(this.taskViewMenu);
		 viewMenu.add(new MenuSeparator());
		 viewMenu.add(this.newFolderAction);
		 viewMenu.add(this.editFolderAction);
		 viewMenu.add(this.deleteFolderAction);
		 viewMenu.add(new MenuSeparator());
		 viewMenu.add(this.subscriptionAction);
		 viewMenu.add(this.folderAction);
		 viewMenu.add(this.changeColorsAction);
		 viewMenu.add(new MenuSeparator());
		 viewMenu.add(this.refreshAction);
		 // The list order is the order in which the host receives the entries: one for the menu
		 // bar, the View group, then the Go group.
		 ArrayList items = new ArrayList();
		 // Day Planner menu for the menu bar; it is filled further down after the View and Go
		 // entries are built.
		 this.melreRioMenu = new ActionMenu("Resources/MelreRio/LocaleInfo", "Day_Planner", "MelreRioMenuAction", true);
		 items.add(new ModuleActionComponentData(ParentType.MENUBAR, -1, this.melreRioMenu));
		 // The menus given this object as handler are exactly the ones updateUIMainMenu tells
		 // apart in its DEFAULT branch.
		 this.melreRioMenu.setHandler(this);
		 this.headersMenu = new ActionMenu("Resources/LocaleInfo", "Headers", "HeadersAction", false);
		 items.add(new ModuleActionComponentData(ParentType.VIEW, -1, this.headersMenu));
		 this.headersMenu.setHandler(this);
		 this.sortByMenu = new ActionMenu("Resources/LocaleInfo", "Sort_by", "SortByMenuAction", false);
		 items.add(new ModuleActionComponentData(ParentType.VIEW, -1, this.sortByMenu));
		 this.sortByMenu.setHandler(this);
		 items.add(new ModuleActionComponentData(ParentType.VIEW, -1, new MenuSeparator()));
		 // Same command as the find toggle, so the menu tick and the toolbar toggle trigger the
		 // same action; updateUIMainMenu copies the toggle's state into it.
		 this.searchBarItem = new ActionCheckMenuItem(ActionFactory.createAction("Resources/LocaleInfo", "Search_Bar", "Search_Bar", "FindToggleButtonAction", this.actionHost, true, false, false));
		 items.add(new ModuleActionComponentData(ParentType.VIEW, -1, this.searchBarItem));
		 // Targets the panel's view state, not the panel itself, as the Previous, Today and Next
		 // items do.
		 this.showHiddenDaysItem = new ActionCheckMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Show_Hidden_Days", "ShowFullWeekAction", this.actionHost.getViewState()));
		 items.add(new ModuleActionComponentData(ParentType.VIEW, -1, this.showHiddenDaysItem));
		 items.add(new ModuleActionComponentData(ParentType.VIEW, -1, new MenuSeparator()));
		 this.dayViewItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Day", "ShowAction", this.actionHost));
		 this.weekViewItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Week", "ShowAction2", this.actionHost));
		 this.monthViewItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Month", "ShowAction3", this.actionHost));
		 items.add(new ModuleActionComponentData(ParentType.VIEW, -1, this.dayViewItem));
		 items.add(new ModuleActionComponentData(ParentType.VIEW, -1, this.weekViewItem));
		 items.add(new ModuleActionComponentData(ParentType.VIEW, -1, this.monthViewItem));
		 // Day By User is offered only outside sandbox-restricted sessions; updateUIMainMenu copes
		 // with the field staying null.
		 if(!this.userSession.isSandboxRestricted()) {
			this.dayByUserItem = new ActionRadioMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Day_By_User", "ShowAction4", this.actionHost));
			items.add(new ModuleActionComponentData(ParentType.VIEW, -1, this.dayByUserItem));
		 }

		 items.add(new ModuleActionComponentData(ParentType.VIEW, -1, new MenuSeparator()));
		 // Layout relied on by updateTimeDivision: radios 60 to 5 minutes at positions 0 to 5, a
		 // separator at 6 and fit-to-window at 7.
		 this.timeDivisionMenu = new ActionMenu("Resources/MelreRio/LocaleInfo", "Time_Division", null, false);
		 this.timeDivisionMenu.setHandler(this);
		 items.add(new ModuleActionComponentData(ParentType.VIEW, -1, this.timeDivisionMenu));
		 ButtonGroup timeDivisionGroup = new ButtonGroup();
		 ActionRadioMenuItem sixtyItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "60_Minutes", "TimeAction1", this.actionHost));
		 this.timeDivisionMenu.add(sixtyItem);
		 timeDivisionGroup.add(sixtyItem);
		 ActionRadioMenuItem thirtyItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "30_Minutes", "TimeAction2", this.actionHost));
		 this.timeDivisionMenu.add(thirtyItem);
		 timeDivisionGroup.add(thirtyItem);
		 ActionRadioMenuItem fifteenItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "15_Minutes", "TimeAction4", this.actionHost));
		 this.timeDivisionMenu.add(fifteenItem);
		 timeDivisionGroup.add(fifteenItem);
		 ActionRadioMenuItem tenItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "10_Minutes", "TimeAction6", this.actionHost));
		 this.timeDivisionMenu.add(tenItem);
		 timeDivisionGroup.add(tenItem);
		 ActionRadioMenuItem sixItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "6_Minutes", "TimeAction10", this.actionHost));
		 this.timeDivisionMenu.add(sixItem);
		 timeDivisionGroup.add(sixItem);
		 ActionRadioMenuItem fiveItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "5_Minutes", "TimeAction12", this.actionHost));
		 this.timeDivisionMenu.add(fiveItem);
		 timeDivisionGroup.add(fiveItem);
		 ActionCheckMenuItem fitItem = new ActionCheckMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "FitCalendarWindow", "FitWindowAction", this.actionHost));
		 this.timeDivisionMenu.add(new MenuSeparator());
		 this.timeDivisionMenu.add(fitItem);
		 // Layout relied on by updateTaskViewOptions: placement radios at 0 to 3, a separator at 4
		 // and the option checks at 5 to 8.
		 this.taskViewSubMenu = new ActionMenu("Resources/MelreRio/LocaleInfo", "Task_View_Options", null, false);
		 this.taskViewSubMenu.setHandler(this);
		 items.add(new ModuleActionComponentData(ParentType.VIEW, -1, this.taskViewSubMenu));
		 ButtonGroup taskOptionsGroup = new ButtonGroup();
		 ActionRadioMenuItem startDateItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Show_Tasks_Only_on_Start_Date", "ShowTaskAction", this.actionHost));
		 this.taskViewSubMenu.add(startDateItem);
		 taskOptionsGroup.add(startDateItem);
		 ActionRadioMenuItem dueDateItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Show_Tasks_Only_on_Due_Date", "ShowTaskAction", this.actionHost));
		 this.taskViewSubMenu.add(dueDateItem);
		 taskOptionsGroup.add(dueDateItem);
		 ActionRadioMenuItem bothDatesItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Show_Tasks_on_Start_Date_and_Due_Date", "ShowTaskAction", this.actionHost));
		 this.taskViewSubMenu.add(bothDatesItem);
		 taskOptionsGroup.add(bothDatesItem);
		 ActionRadioMenuItem spanItem = new ActionRadioMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Span_Tasks_between_Start_Date_and_Due_Date", "ShowTaskAction", this.actionHost));
		 this.taskViewSubMenu.add(spanItem);
		 taskOptionsGroup.add(spanItem);
		 this.taskViewSubMenu.add(new MenuSeparator());
		 ActionCheckMenuItem sevenDaysItem = new ActionCheckMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Start_Showing_Tasks_7_Days_Before", "ShowTaskAction", this.actionHost));
		 this.taskViewSubMenu.add(sevenDaysItem);
		 ActionCheckMenuItem noDueDateOptionItem = new ActionCheckMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "If_Task_has_no_Due_Date_Show_Only_on_Start_Date", "ShowTaskAction", this.actionHost));
		 this.taskViewSubMenu.add(noDueDateOptionItem);
		 ActionCheckMenuItem completedItem = new ActionCheckMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Show_Completed_Tasks", "ShowTaskAction", this.actionHost));
		 this.taskViewSubMenu.add(completedItem);
		 ActionCheckMenuItem assignedItem = new ActionCheckMenuItem(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Show_Assigned_Tasks_(Owner)", "ShowTaskAction", this.actionHost));
		 this.taskViewSubMenu.add(assignedItem);
		 // The Go entries start with their own separator ahead of Previous, Today and Next.
		 items.add(new ModuleActionComponentData(ParentType.GO, -1, new MenuSeparator()));
		 // Each navigation item gets an icon name; Today uses an empty one, which keeps the menu
		 // texts aligned in the code's own layout.
		 ActionMenuItem previousItem = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Previous", "Previous", "PreviousAction", this.actionHost.getViewState()));
		 previousItem.setIconName("Previous");
		 items.add(new ModuleActionComponentData(ParentType.GO, -1, previousItem));
		 ActionMenuItem todayItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Today", "Today", "TodayAction", this.actionHost.getViewState()));
		 todayItem.setIconName("empty16");
		 items.add(new ModuleActionComponentData(ParentType.GO, -1, todayItem));
		 ActionMenuItem nextItem = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Next", "Next", "NextAction", this.actionHost.getViewState()));
		 nextItem.setIconName("Next");
		 items.add(new ModuleActionComponentData(ParentType.GO, -1, nextItem));
		 // Day Planner layout: subscriptions 0, folders 1, colors 2, separator 3, new folder 4,
		 // separator 5, then new appointment, event, group meeting and task at 6 to 9.
		 ActionMenuItem subscriptionItem = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Setup_Calendar_Subscriptions...", "SubscriptionAction", this.actionHost));
		 this.melreRioMenu.add(subscriptionItem);
		 ActionMenuItem foldersItem = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Setup_Calendar_Folders...", "FolderAction", this.actionHost));
		 this.melreRioMenu.add(foldersItem);
		 ActionMenuItem colorsItem = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Change_Colors...", "ChangeColorsAction", this.actionHost));
		 this.melreRioMenu.add(colorsItem);
		 this.melreRioMenu.add(new MenuSeparator());
		 ActionMenuItem newFolderItem = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Calendar_Folder...", "NewFolderAction", this.actionHost));
		 this.melreRioMenu.add(newFolderItem);
		 this.melreRioMenu.add(new MenuSeparator());
		 ActionMenuItem newAppointmentItem = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Appointment", "New_Appointment...", "NewAction", this.actionHost, true, false, false), true);
		 this.melreRioMenu.add(newAppointmentItem);
		 ActionMenuItem newEventItem = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Event...", "NewEventAction", this.actionHost));
		 this.melreRioMenu.add(newEventItem);
		 ActionMenuItem newGroupMeetingItem = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Group_Meeting...", "NewGroupMeetingAction", this.actionHost));
		 this.melreRioMenu.add(newGroupMeetingItem);
		 ActionMenuItem newTaskItem = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Task/To_Do...", "NewTaskAction", this.actionHost));
		 this.melreRioMenu.add(newTaskItem);
		 // New Task is always added and only hidden, so the later positions stay fixed: open 10,
		 // delete 11, move 13, copy 14, categories 15, invitees 16 and forward 18, which
		 // updateUIMainMenu reads by number.
		 if(!this.userSession.isModuleActive(ModuleType.TASK)) {
			newTaskItem.setVisible(false);
		 }

		 ActionMenuItem openItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Open", "Open...", "OpenAction", this.actionHost), true);
		 this.melreRioMenu.add(openItem);
		 ActionMenuItem deleteItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Delete", "Delete...", "DeleteAction", this.actionHost), true);
		 this.melreRioMenu.add(deleteItem);
		 this.melreRioMenu.add(new MenuSeparator());
		 // The Move and Copy submenus of the Day Planner menu reuse the populators of the context
		 // menu.
		 this.moveToPopupMenu = new ActionMenu("Resources/LocaleInfo", "Move_to", "MoveAction", false);
		 this.moveToPopupMenu.addMenuListener(moveListener);
		 this.melreRioMenu.add(this.moveToPopupMenu);
		 this.copyToPopupMenu = new ActionMenu("Resources/LocaleInfo", "Copy_to", "CopyAction", false);
		 this.copyToPopupMenu.addMenuListener(copyListener);
		 this.melreRioMenu.add(this.copyToPopupMenu);
		 ActionMenuItem categoriesItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "Categories...", "CategoryAction", this.actionHost, true, false, false), true);
		 this.melreRioMenu.add(categoriesItem);
		 ActionMenuItem inviteesItem = new ActionMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Invitees/Acceptance_Status...", "ViewUserApprovalAction", this.actionHost));
		 this.melreRioMenu.add(inviteesItem);
		 this.melreRioMenu.add(new MenuSeparator());
		 ActionMenuItem forwardItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Forward_via_e-mail", "Forward_via_e-mail...", "ForwardICSAction", this.actionHost), true);
		 this.melreRioMenu.add(forwardItem);
		 // Non-empty on PHASE1: the Day Planner menu, the View entries (including Day By User only
		 // when allowed) and the Go entries.
		 return items;
	  }
   }

   /**
    * Called with VIEW to sync the View entries, or with DEFAULT and a particular menu to refresh
    * that menu. The VIEW branch reads findToolbarItem, so setupToolbarItems must already have run.
    */
   public void updateUIMainMenu(JMenu menu, ParentType type) {
	  if(type == ParentType.VIEW) {
		 this.searchBarItem.setSelected(this.findToolbarItem.isSelected());
		 this.showHiddenDaysItem.setSelected(this.actionHost.isEditable());
		 // View type 0 is day, 1 week, 2 month and 3 day by user, matching the radio selections
		 // below; hidden days can only be toggled in week or month view.
		 this.showHiddenDaysItem.setEnabled(this.actionHost.getViewType() == 1 || this.actionHost.getViewType() == 2);
		 this.dayViewItem.setSelected(this.actionHost.getViewType() == 0);
		 this.weekViewItem.setSelected(this.actionHost.getViewType() == 1);
		 this.monthViewItem.setSelected(this.actionHost.getViewType() == 2);
		 // the day-by-user item only exists when the session is not sandbox restricted
		 if(this.dayByUserItem != null) {
			this.dayByUserItem.setSelected(this.actionHost.getViewType() == 3);
		 }
		 // The time division submenu is enabled for every view type except month (2) and any value
		 // above 3.
		 this.timeDivisionMenu.setEnabled(this.actionHost.getViewType() <= 1 || this.actionHost.getViewType() == 3);
		 // Headers and Sort by only apply while the find toggle is on; with it off both are
		 // disabled.
		 this.headersMenu.setEnabled(this.findToolbarItem.isSelected());
		 this.sortByMenu.setEnabled(this.findToolbarItem.isSelected());
	  } else if(type == ParentType.DEFAULT) {
		 // The DEFAULT branch picks its action by identity; any menu other than the four named
		 // ones is treated as the Day Planner menu.
		 if(menu == this.headersMenu) {
			this.actionHost.searchPanel.columnHeader.applyHeadersSelection(this.headersMenu);
		 } else if(menu == this.sortByMenu) {
			this.actionHost.searchPanel.columnHeader.applySortBySelection(this.sortByMenu);
		 } else if(menu == this.taskViewSubMenu) {
			this.updateTaskViewOptions(this.taskViewSubMenu);
		 } else if(menu == this.timeDivisionMenu) {
			this.updateTimeDivision(this.timeDivisionMenu);
		 } else {
			// indices are the positions of the entries added to the Day Planner menu in setupMainMenuItems
			Appointment activeItem = this.actionHost.getActiveItem();
			((JMenuItem)menu.getMenuComponent(10)).setEnabled(activeItem != null && !activeItem.isReadOnly());
			((JMenuItem)menu.getMenuComponent(11)).setEnabled(activeItem != null && !activeItem.isReadOnly());
			// Copy here also excludes local-only items, a rule the context menu does not apply.
			if(SystemUtils.showsDisabledMenuItems()) {
			   this.moveToPopupMenu.setEnabled(activeItem != null && !activeItem.isReadOnly());
			   this.copyToPopupMenu.setEnabled(activeItem != null && !activeItem.isLocalOnly() && !(activeItem instanceof ExportRecord));
			} else {
			   this.moveToPopupMenu.setVisible(activeItem != null && !activeItem.isReadOnly());
			   this.copyToPopupMenu.setVisible(activeItem != null && !activeItem.isLocalOnly() && !(activeItem instanceof ExportRecord));
			}

			((JMenuItem)menu.getMenuComponent(15)).setEnabled(activeItem != null && !activeItem.isReadOnly());
			((JMenuItem)menu.getMenuComponent(16)).setEnabled(!this.userSession.getGlobalPool().isWorkingOffline() && activeItem != null && !activeItem.isReadOnly() && activeItem instanceof PlannerEvent);
			((JMenuItem)menu.getMenuComponent(18)).setEnabled(activeItem != null && !this.userSession.isSandboxRestricted() && !activeItem.isLocalOnly() && !activeItem.isReadOnly() && activeItem instanceof PlannerEvent && !(activeItem instanceof ExportRecord));
		 }

	  }
   }

   /**
    * Selects the placement radio from viewType and ticks one check item per bit of viewOptions. A
    * viewType above 3 is first rewritten to 2 in the preferences themselves. For example,
    * viewOptions 5 (binary 101) ticks items 5 and 7 and clears 6 and 8.
    */
   void updateTaskViewOptions(ActionMenu menu) {
	  // Values above 3 would point at the separator or the check items, so they are reset to 2,
	  // both-dates placement, and the preference keeps the new value.
	  if(this.userPreferences.viewType > 3) {
		 this.userPreferences.viewType = 2;
	  }

	  // radio items sit at 0-3, the option check items at 5-8, one per bit of viewOptions
	  ((ActionRadioMenuItem)menu.getMenuComponent(this.userPreferences.viewType)).setSelected(true);
	  ((ActionCheckMenuItem)menu.getMenuComponent(5)).setSelected((this.userPreferences.viewOptions & 1) > 0);
	  ((ActionCheckMenuItem)menu.getMenuComponent(6)).setSelected((this.userPreferences.viewOptions & 2) > 0);
	  ((ActionCheckMenuItem)menu.getMenuComponent(7)).setSelected((this.userPreferences.viewOptions & 4) > 0);
	  ((ActionCheckMenuItem)menu.getMenuComponent(8)).setSelected((this.userPreferences.viewOptions & 8) > 0);
   }

   /**
    * Maps the stored time division code to its radio position and ticks fit-to-window when the
    * stored flag is 0. For example, a code of 4 selects position 2, the 15 minute item.
    */
   private void updateTimeDivision(ActionMenu menu) {
	  // Any code not matched below, such as 12, falls back to position 5, the 5 minute item.
	  int index = 5;
	  if(this.userPreferences.timeDivision == 1) {
		 index = 0;
	  } else if(this.userPreferences.timeDivision == 2) {
		 index = 1;
	  } else if(this.userPreferences.timeDivision == 4) {
		 index = 2;
	  } else if(this.userPreferences.timeDivision == 6) {
		 index = 3;
	  } else if(this.userPreferences.timeDivision == 10) {
		 index = 4;
	  }

	  ((ActionRadioMenuItem)menu.getMenuComponent(index)).setSelected(true);
	  // index 7 is the fit-to-window item after the separator
	  ((ActionCheckMenuItem)menu.getMenuComponent(7)).setSelected(this.userPreferences.fitCalendarWindow == 0);
   }

   /**
    * Creates the toolbar buttons on PHASE1 and returns null for other phases. The list order is
    * the toolbar order: new appointment, open and delete, forward and print, categories, the
    * panel's own toolbar panel, then the find toggle, with separators between groups.
    * updateToolbarEnabled and updateUIMainMenu depend on these fields existing.
    */
   public List setupToolbarItems(LoadingPhase phase) {
	  if(phase != LoadingPhase.PHASE1) {
		 return null;
	  } else {
		 ArrayList items = new ArrayList();
		 this.newAppointmentToolbarButton = new ToolbarActionButton();
		 this.newAppointmentToolbarButton.setAction(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Appointment", "New_Appointment...", "NewAction", this.actionHost, true, false, false));
		 this.newAppointmentToolbarButton.setIconName("Calendar/New");
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, this.newAppointmentToolbarButton));
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
		 this.openToolbarButton = new ToolbarActionButton();
		 this.openToolbarButton.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Open", "Open...", "OpenAction", this.actionHost));
		 this.openToolbarButton.setIconName("Calendar/Open");
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, this.openToolbarButton));
		 this.deleteToolbarButton = new ToolbarActionButton();
		 this.deleteToolbarButton.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Delete", "Delete...", "DeleteAction", this.actionHost));
		 this.deleteToolbarButton.setIconName("Calendar/Delete");
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, this.deleteToolbarButton));
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
		 this.forwardToolbarButton = new ToolbarActionButton();
		 this.forwardToolbarButton.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Forward_via_e-mail", "Forward_via_e-mail...", "ForwardICSAction", this.actionHost));
		 this.forwardToolbarButton.setIconName("Calendar/Forward");
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, this.forwardToolbarButton));
		 this.printToolbarButton = new ToolbarActionButton();
		 this.printToolbarButton.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Print", "Print...", "PrintAction", this.actionHost));
		 this.printToolbarButton.setIconName("Calendar/Print");
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, this.printToolbarButton));
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
		 // Category button bound to the same CategoryAction as the menus, plus the
		 // CategoryTypeAction command, for the calendar view type.
		 this.categoriesToolbarButton = new CategoryToolbarButton(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories", "Categories...", "CategoryAction", this.actionHost, true, false, false), "CategoryTypeAction", this.actionHost, this.userSession, ViewType.CALENDAR);
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, this.categoriesToolbarButton));
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
		 // The module panel's own toolbar panel is placed between the categories button and the
		 // find toggle.
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, this.actionHost.toolbarPanel));
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, new ToolbarSeparator()));
		 // The find action is created without a command or target; clicks are handled by the item
		 // listener below instead.
		 this.findToolbarItem = new ToolbarToggleButton();
		 this.findToolbarItem.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Find", (String)null, (String)null));
		 this.findToolbarItem.setIconKey("Calendar/Find");
		 // Each selection change is passed to the panel, which reacts to the find toggle being
		 // switched.
		 this.findToolbarItem.addItemListener((event) -> {
			this.actionHost.onFindToggled(event);
		 });
		 this.findToolbarItem.setResourceKey("Resources/MainPackage/LocaleInfo", "Find");
		 items.add(new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, this.findToolbarItem));
		 return items;
	  }
   }

   /**
    * Applies the same rules as createContextMenu to the matching toolbar buttons; new appointment
    * and print stay enabled regardless of the appointment. Requires setupToolbarItems to have run.
    */
   void updateToolbarEnabled(Appointment appointment) {
	  this.openToolbarButton.setEnabled(appointment != null && !appointment.isReadOnly());
	  this.deleteToolbarButton.setEnabled(appointment != null && !appointment.isReadOnly());
	  this.categoriesToolbarButton.setEnabled(appointment != null && !appointment.isReadOnly());
	  this.forwardToolbarButton.setEnabled(appointment != null && !this.userSession.isSandboxRestricted() && !appointment.isLocalOnly() && !appointment.isReadOnly() && appointment instanceof PlannerEvent && !(appointment instanceof ExportRecord));
   }

   /**
    * Selects the time scale radio in timeScaleMenu for a division code, using the same mapping as
    * updateTimeDivision: 1, 2, 4, 6 and 10 select 60, 30, 15, 10 and 6 minutes, and any other
    * value, 0 included, selects 5 minutes.
    */
   void setTimeScale(int timeDivision, int fitWindowFlag) {
	  if(timeDivision == 1) {
		 this.sixtyMinutesItem.setSelected(true);
	  } else if(timeDivision == 2) {
		 this.thirtyMinutesItem.setSelected(true);
	  } else if(timeDivision == 4) {
		 this.fifteenMinutesItem.setSelected(true);
	  } else if(timeDivision == 6) {
		 this.tenMinutesItem.setSelected(true);
	  } else if(timeDivision == 10) {
		 this.sixMinutesItem.setSelected(true);
	  } else {
		 this.fiveMinutesItem.setSelected(true);
	  }

	  // Zero means fit to window, so a flag of 1 clears the tick.
	  this.fitWindowItem.setSelected(fitWindowFlag == 0);
   }

   /**
    * Appends a spacer and then a one-column panel with two links, new appointment and new all-day
    * event, to the given panel. The gap sets both the spacing between rows and the top and bottom
    * border, with a fixed 10 pixels left and right.
    */
   public void setupQuickLinks(JPanel panel, int gap) {
	  panel.add(new VerticalSpacer());
	  StyledPanel linksPanel = new StyledPanel();
	  linksPanel.setBorder(BorderFactory.createEmptyBorder(gap, 10, gap, 10));
	  // Zero rows with one column lets the grid add a row for each link.
	  linksPanel.setLayout(new GridLayout(0, 1, 0, gap));
	  QuickLinkButton newAppointmentLink = new QuickLinkButton(ButtonStyle.STANDARD, 32);
	  newAppointmentLink.setAction(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Create_new_Appointment", "NewAction", this.actionHost));
	  newAppointmentLink.setIconName("Calendar16");
	  newAppointmentLink.setHorizontalAlignment(SwingConstants.LEADING);
	  linksPanel.add(newAppointmentLink);
	  QuickLinkButton newEventLink = new QuickLinkButton(ButtonStyle.STANDARD, 32);
	  newEventLink.setAction(ActionFactory.createShortAction("Resources/MelreRio/LocaleInfo", "Create_new_All_Day_Event", "NewEventAction", this.actionHost));
	  newEventLink.setIconName("Calendar16");
	  newEventLink.setHorizontalAlignment(SwingConstants.LEADING);
	  linksPanel.add(newEventLink);
	  panel.add(linksPanel);
   }
}
