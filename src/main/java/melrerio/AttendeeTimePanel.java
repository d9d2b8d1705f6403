/*
 * Shows a free/busy timeline for the appointment owner and the invited attendees inside the entry
 * dialog, and lets the user copy a selected time range back to the dialog. Nothing is built until
 * the panel is first shown. That first componentShown creates the layout and a TimelinePlanner
 * that uses this panel as its controller. The panel answers the planner's data requests mostly by
 * delegating to the MelreRioPanel and leaves navigation and popup callbacks empty. The attendee
 * users and their calendar folders are cached in attendees and attendeeFolders. resetAttendees
 * clears that cache, and the next getItemsForDate rebuilds it.
 */
package melrerio;

import resources.AppGlobals;

import com.uvc.borders.PartialLineBorder;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.module.SaveRunnable;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.ActionFactory;
import com.uvc.gui.CalendarField;
import com.uvc.ui.LabelField;
import com.uvc.ui.LabelStyle;
import com.uvc.ui.StyledButton;
import com.uvc.ui.StyledMenuItem;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.StyledPopupMenu;
import com.uvc.ui.StyledSeparator;
import com.uvc.ui.WindowUtils;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import common.AttendeeEntry;
import common.UserPreferences;
import melrerio.Appointment;

public class AttendeeTimePanel extends StyledPanel implements PlannerController, ActionListener, ComponentListener
{
	private final AbstractApplication		application;
	private final Frame				parentFrame;
	private final InvitationPanel			invitationPanel;
	/**
	 * Set on the first componentShown; later calls only resync the date and the attendees.
	 */
	private boolean					initialized	= false;
	private TimelinePlanner timeGrid;
	private final ResourceBundle			bundle			= AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
	private final List				users;
	private final GlobalPoolInterface	globalPool;
	private final UserPreferences	userPrefs;
	/**
	 * Null until the panel is first shown, so getSelectedDate and getDateRange return null or a
	 * null element before then.
	 */
	private Calendar				selectedDate;
	/**
	 * Null means the cache is stale; getItemsForDate refills both arrays together.
	 */
	private UserInfoData[]				attendees		= null;
	private GroupFolderData[]				attendeeFolders	= null;
	private CalendarField			jumpToField;
	private JButton					attendeesButton;
	private JButton					inviteButton;
	private JLabel					availableTimeLabel;
	private JPanel					topPanel;
	private JPanel					centerPanel;
	private JPanel					bottomPanel;
	private JSeparator				separator;
	private final EntryDialog			appointmentPanel;
	private final MelreRioPanel				calendarData;

	/**
	 * Only stores references and registers for component events; all child components are created
	 * lazily when the panel is first shown.
	 */
	public AttendeeTimePanel(
		Frame frame,
		GlobalPoolInterface globalPool,
		UserPreferences userPrefs,
		InvitationPanel invitations,
		EntryDialog entryDialog,
		List users,
		MelreRioPanel calendarPanel,AbstractApplication app)
	{
		this.globalPool = globalPool;
		this.userPrefs = userPrefs;
		calendarData = calendarPanel;
		invitationPanel = invitations;
		appointmentPanel = entryDialog;
		this.users = users;
		application = app;
		parentFrame = frame;
		addComponentListener(this);
	}

	/**
	 * Does nothing before the grid exists. The calendar panel's item cache is cleared between the
	 * two grid calls.
	 */
	void reloadTimeGrid()
	{
		if (timeGrid != null)
		{
			timeGrid.o();
			calendarData.clearItemCache();
			timeGrid.refreshAppointments();
		}
	}

	boolean isInitialized()
	{
		return initialized;
	}

	// the editor is closed: stop listening to this panel
	void dispose()
	{
		removeComponentListener(this);
	}

	/**
	 * The heading and separator panel goes in this panel's NORTH, above the center panel. The
	 * center panel holds the jump-to field and buttons in its own NORTH, and the grid is added to
	 * its CENTER later.
	 */
	private void buildLayout()
	{
		centerPanel = new StyledPanel();
		topPanel = new StyledPanel();
		jumpToField = new CalendarField();
		attendeesButton = new StyledButton();
		inviteButton = new StyledButton();
		bottomPanel = new StyledPanel();
		availableTimeLabel = new LabelField(LabelStyle.HEADING);
		separator = new StyledSeparator(5);
		setLayout(new BorderLayout());
		centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		centerPanel.setLayout(new BorderLayout(0, 5));
		topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
		topPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		topPanel.add(jumpToField);
		attendeesButton.setText(bundle.getString("Attendees"));
		topPanel.add(attendeesButton);
		inviteButton.setText(bundle.getString("Invite_New..."));
		topPanel.add(inviteButton);
		centerPanel.add(topPanel, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		bottomPanel.setLayout(new BorderLayout(0, 10));
		availableTimeLabel.setText(bundle.getString("Available_Time"));
		availableTimeLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		bottomPanel.add(availableTimeLabel, BorderLayout.NORTH);
		bottomPanel.add(separator, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.NORTH);
	}

	@Override
	public void componentHidden(ComponentEvent e)
	{
	}

	@Override
	public void componentMoved(ComponentEvent e)
	{
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
	}

	@Override
	public void componentShown(ComponentEvent e)
	{
		// On later showings the view moves when the dialog's start date has changed. Otherwise it
		// returns early only if the computed attendee list still equals the cached one element by
		// element; either change ends in resetAttendees.
		if (initialized)
		{
			Calendar newDate = appointmentPanel.getStartDate();
			if (!newDate.equals(selectedDate))
			{
				selectedDate = newDate;
				timeGrid.setViewDate(selectedDate);
			}
			else
			if (Arrays.equals(attendees, getUsers()))
				return;
			resetAttendees();
			return;
		}
		// The order is required: buildLayout creates the buttons that receive actions, and
		// timeGrid must exist before setViewDate and resetAttendees, which call it.
		initialized = true;
		buildLayout();
		inviteButton.setAction(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Invite_New...", "NewAction", this));
		attendeesButton.setAction(ActionFactory.createAction(
			"Resources/MelreRio/LocaleInfo",
			"Attendees",
			"AttendeeListAction",
			this));
		timeGrid = new TimelinePlanner(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Available_Time"), this, globalPool,  application);
		timeGrid.setBorder(new PartialLineBorder(true, true, true, true, null));
		centerPanel.add(timeGrid, BorderLayout.CENTER);
		timeGrid.setContext(userPrefs);
		selectedDate = appointmentPanel.getStartDate();
		timeGrid.setViewDate(selectedDate);
		resetAttendees();
		timeGrid.showSelection(true);
		jumpToField.setLabel(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Jump_to"));
		// Only the "ActionEvent" property of the jump-to field moves the view; other property
		// changes are ignored.
		jumpToField.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent pce)
			{
				if (pce.getPropertyName().equals("ActionEvent"))
				{
					selectedDate = jumpToField.getCalendar();
					timeGrid.setViewDate(selectedDate);
					resetAttendees();
				}
			}
		});
		applyComponentOrientation(WindowUtils.getParentWindow(this).getComponentOrientation());
		validate();
	}

	/**
	 * Needs timeGrid to be non-null, so it is called only after the first showing.
	 */
	private void resetAttendees()
	{
		attendees = null;
		attendeeFolders = null;
		timeGrid.refreshScreen(RefreshType.NORMAL);
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		String cmd = ae.getActionCommand();
		if (cmd == "NewAction")
		{
			// The invitation panel receives a synthetic show event before its add dialog opens.
			// The callback clears the attendee cache, so a newly added attendee appears on the
			// next refresh.
			invitationPanel.componentShown(new ComponentEvent(invitationPanel, 0));
			invitationPanel.showAddAttendeeDialog(new Runnable()
			{
				@Override
				public void run()
				{
					resetAttendees();
				}
			});
		}
		else if (cmd == "AttendeeListAction")
		{
			appointmentPanel.showAttendeesTab();
		} else if (cmd == "ApdateAction")
		{
			// Copies the grid selection into the dialog's start and end times, and moves
			// selectedDate to the selection start.
			appointmentPanel.setTimes(timeGrid.getSelectionStart(), timeGrid.getSelectionEnd());
			selectedDate = timeGrid.getSelectionStart();
		}
	}

	@Override
	public UserInfoData getCurrentUser()
	{
		return appointmentPanel.getSelectedOwner();
	}

	/**
	 * The current owner always comes first. An attendee is added when status bits 4 and 5 are not
	 * 2 (status 0x20 gives (0x20 >> 4) & 3 = 2, so it is skipped) and its user code matches a user
	 * in the list. The search stops at the first match, already listed users are not added twice,
	 * and attendees with no matching user are left out.
	 */
	@Override
	public UserInfoData[] getUsers()
	{
		ArrayList result = new ArrayList();
		result.add(getCurrentUser());
		List attendeeList = invitationPanel.getAttendeeList();
		AttendeeEntry attendeeEntry = null;
		Iterator iterator = attendeeList.iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			attendeeEntry = (AttendeeEntry)iterator.next();
			if ((attendeeEntry.status >> 4 & 3) != 2)
			{
				Iterator userIterator = users.iterator();
				do
				{
					if (!userIterator.hasNext())
						break;
					UserInfoData userInfo = (UserInfoData)userIterator.next();
					if (userInfo.getUserCode() == attendeeEntry.userCode)
					{
						if (!result.contains(userInfo))
							result.add(userInfo);
						break;
					}
				}
				while (true);
			}
		}
		while (true);
		return (UserInfoData[])result.toArray(new UserInfoData[result.size()]);
	}

	@Override
	public GroupFolderData[] getGroupFolders()
	{
		return collectFolders(getUsers());
	}

	/**
	 * Concatenates the calendar folders of each user in user order, so the folder array lines up
	 * with the owner-first order of getUsers.
	 */
	private GroupFolderData[] collectFolders(UserInfoData[] users)
	{
		ArrayList result = new ArrayList();
		UserInfoData userArray[] = users;
		int i = 0;
		for (int j = userArray.length; i < j; i++)
		{
			UserInfoData userInfo = userArray[i];
			Iterator iterator = calendarData.getFoldersForUser(userInfo.getUserCode(), false, true, RecordType.CALENDAR).iterator();
			while (iterator.hasNext())
			{
				Object folder = iterator.next();
				result.add(folder);
			}
		}

		return (GroupFolderData[])result.toArray(new GroupFolderData[result.size()]);
	}

	@Override
	public ArrayList getItemsForDate(Calendar date)
	{
		// The attendee list is rebuilt only after a reset, so repeated date requests reuse one
		// lookup.
		if (attendees == null)
		{
			attendees = getUsers();
			attendeeFolders = collectFolders(attendees);
		}
		return calendarData.collectItems(date, attendees, attendeeFolders, true);
	}

	@Override
	public ArrayList collectItems(Calendar date, UserInfoData users[], GroupFolderData folders[],  boolean autoRefresh)
	{
		return calendarData.collectItems(date, users, folders, autoRefresh);
	}


	@Override
	public GroupFolderData[] getVisibleGroupFolders()
	{
		// Reports no visible folders, as an empty array rather than null.
		return new GroupFolderData[0];
	}

	@Override
	public JPopupMenu createContextMenu(Appointment itemData, boolean editable)
	{
		StyledPopupMenu menu = new StyledPopupMenu();
		// With a time range selected, the menu offers only the action that applies it to the
		// dialog. Without one, a clicked item gets the calendar panel's menu as non-editable, and
		// an empty spot gets an empty menu.
		if (timeGrid.getSelectionEnd() != null)
		{
			menu.add(new StyledMenuItem(ActionFactory.createAction(
				"Resources/MelreRio/LocaleInfo",
				"ApplySelectedStartDueDate",
				"ApplySelectedStartDueDate",
				"ApdateAction",
				this)));
		}
		else if (itemData != null)
		{
			return calendarData.createContextMenu(itemData, false);
		}
		return menu;
	}

	@Override
	public void showPopup(Appointment itemData, Component comp, MouseEvent evt)
	{
	}

	@Override
	public boolean canModify(Appointment itemData)
	{
		// Always reports items as modifiable and the panel as editable.
		return true;
	}

	@Override
	public void loadFinished()
	{
	}

	@Override
	public EntryDialog createEvent(Appointment itemData, boolean allDay, boolean meeting, boolean isNew,
			int userCode, Calendar startTime, Calendar endTime, ContactInfoData contacts[],
			SaveRunnable onSave, boolean fromSearch)
	{
		
		return calendarData.createEvent(itemData, allDay, meeting, isNew, userCode, startTime, endTime,
				contacts, onSave, fromSearch);
	}

	@Override
	public void deleteItemAt(Appointment itemData, Calendar calendar, Runnable callback)
	{
		
		calendarData.deleteItemAt(itemData, calendar, callback);
	}

	@Override
	public void moveToDate(Calendar calendar, Appointment idata, boolean flag)
	{
	}

	@Override
	public Appointment getActiveItem()
	{
		// This panel tracks no active item and looks up no group folders, so both return null.
		return null;
	}

	@Override
	public GroupFolderData findGroupFolder(int userCode, boolean create)
	{
		return null;
	}

	@Override
	public void addEntry(Appointment itemData, String text, Calendar calendar, int field)
	{
		
		 calendarData.addEntry(itemData, text, calendar, field);
	}

	@Override
	public void updateTimes(Appointment itemData, Calendar date, Calendar startTime, Calendar endTime, int mode)
	{
		
		 calendarData.updateTimes(itemData, date, startTime, endTime, mode);
	}

	@Override
	public void applyRange(Appointment items[], Date startDate, Date endDate, int userCode, int folderCode)
	{
		calendarData.applyRange(items, startDate, endDate, userCode, folderCode);
	}

	@Override
	public void refreshScreen(RefreshType show,Object prevSource)
	{
	}

	@Override
	public Calendar getSelectedDate()
	{
		return selectedDate;
	}

	@Override
	public void refreshAll()
	{
	}

	@Override
	public void showPrevious()
	{
	}

	@Override
	public void showNext()
	{
	}

	@Override
	public boolean isEditable()
	{
		return true;
	}
	
	@Override
	public boolean isMonthCached(int year, int month, boolean load, boolean multiple)
	{
		return calendarData.isMonthCached(year, month, load, multiple);
	}
	
	@Override
	public void processEntry(AppointmentCell cell, boolean allDay, boolean compact, boolean repaint)
	{
		calendarData.processEntry(cell, allDay, compact, repaint);
	}

	@Override
	public Calendar[] getDateRange()
	{
		// A single-day range holding the current view date.
		return new Calendar[] { selectedDate };
	}

	@Override
	public void handleMouse(MouseEvent event)
	{
	}

	@Override
	public GroupFolderData findRecord(int userCode, int folderCode, RecordType type)
	{
		return calendarData.findRecord(userCode, folderCode, type);
	}

	@Override
	public UserInfoData findUser(int code)
	{
		
		return calendarData.findUser(code);
	}

	@Override
	public GroupFolderData findRecordById(int folderCode, RecordType type)
	{
		
		return calendarData.findRecordById(folderCode, type);
	}

	@Override
	public CategoryData[] getCategories()
	{
		
		return calendarData.getCategories();
	}


}
