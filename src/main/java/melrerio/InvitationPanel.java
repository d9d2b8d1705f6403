/*
 * Manages the attendee list of a planner event and turns it into calendar copies and invitation
 * messages. The table model exists from construction, but the widgets are built only on the first
 * componentShown, and the initialized flag tells the other methods whether the table and notes
 * exist yet. The picker dialog, addUsers, setOwnerAttendee and the cancel button all edit the
 * model's entries. commitInvitations then runs applyAttendeeChanges, which uses remote procedures
 * to copy or delete calendar rows for auto-approved attendees, and then sendInvitations, which
 * messages every attendee other than the owner. processInvitationChanges runs the same two steps
 * for invitations already stored for an edited event.
 */
package melrerio;

import resources.ResourceManager;
import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.MessageRecipientData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.DialogUtils;
import com.uvc.ui.LabelField;
import com.uvc.ui.LabelStyle;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.StyledButton;
import com.uvc.ui.StyledCheckBox;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.StyledSeparator;
import com.uvc.ui.StyledTextArea;
import com.uvc.ui.renderers.DateCellRenderer;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;

import common.AttendeeEntry;
import common.EventQuery;
import common.RecipientListBuilder;
import common.RecipientPickerDialog;
import common.UserPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel for selecting attendees and optionally sending calendar invitations.
 */
public class InvitationPanel extends StyledPanel
    implements ActionListener, ComponentListener, ListSelectionListener {
	/**
	 * Holds the current entries and the removed entries. It is created in the constructor, so the
	 * list methods work before any widget exists.
	 */
	final RequestTableModel attendeeModel;
	final GlobalPoolInterface globalPool;
	final MelreRioPanel calendarData;
	PlannerEvent event;
	/**
	 * Taken from the event or from setOwnerAttendee. Entries with this user code are skipped by
	 * hasPendingChanges and clearUnsentInvitations, and the cancel button stays disabled for them.
	 */
	int ownerUserCode;
	private int ownerFolderCode;
	private final UserPreferences userSettings;
	final AbstractApplication application;
	private final Frame parentFrame;
	/**
	 * Set to true once, on the first componentShown. The widget fields below are created only
	 * then, which is why methods that may run earlier check this flag before they touch the table
	 * or the notes.
	 */
	private boolean initialized = false;
	/**
	 * One combo box backs the cell editors of both column 3 and column 4.
	 */
	JComboBox accessCombo;
	/**
	 * Holds the size of the list returned by applyAttendeeChanges during the last
	 * commitInvitations.
	 */
	private int conflictCount = 0;
	final ResourceBundle localeBundle = ResourceManager.AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
	private JCheckBox autoApproveCheckBox;
	private JButton cancelButton;
	JPanel notesPanel;
	private JButton inviteButton;
	JTextArea notesArea;
	private JLabel notesLabel;
	private JLabel attendeesLabel;
	private JPanel buttonPanel;
	private JPanel contentPanel;
	private JPanel attendeesPanel;
	private JScrollPane tableScrollPane;
	private JScrollPane notesScrollPane;
	private JSeparator attendeesSeparator;
	private JTable attendeeTable;
	private JPanel northPanel;

	/**
	 * Builds no widgets. When event is null, the owner codes stay 0. The panel registers as its
	 * own component listener so that the first show builds the UI.
	 */
	public InvitationPanel(Frame parentFrame, UserPreferences userSettings, PlannerEvent event,
	  MelreRioPanel calendarData, AbstractApplication application) {
		this.userSettings = userSettings;
		this.event = event;
		this.calendarData = calendarData;
		this.application = application;
		this.parentFrame = parentFrame;
		this.globalPool = this.application.getGlobalPool();
		this.attendeeModel = new RequestTableModel(this);
		if (event != null) {
			this.ownerUserCode = event.getUserCode();
			this.ownerFolderCode = event.getFolderCode();
		}
		this.addComponentListener(this);
	}

	void setEvent(PlannerEvent event) {
		this.event = event;
	}

	/**
	 * Moves the owner role from the previous owner code to userCode. For example, with old owner 7
	 * and new owner 9, an active entry for 9 gets the new folder and status 16, and non-temporary
	 * active entries for 7 are removed. Temporary entries for 7 are kept. If no active entry for 9
	 * exists, a new action 101 entry marked added is appended.
	 */
	void setOwnerAttendee(int userCode, int folderCode, String name) {
		int oldUserCode = this.ownerUserCode;
		this.ownerUserCode = userCode;
		this.ownerFolderCode = folderCode;
		boolean found = false;
		Iterator iterator = attendeeModel.getEntries().iterator();
		while (iterator.hasNext()) {
			AttendeeEntry entry = (AttendeeEntry) iterator.next();
			// Inactive entries are neither updated nor removed.
			if (!entry.isActive()) continue;
			if (entry.userCode == userCode) {
				entry.folderCode = folderCode;
				entry.status = 16;
				found = true;
				continue;
			}
			if (entry.temporary || entry.userCode != oldUserCode) continue;
			iterator.remove();
		}
		if (!found) {
			// The arguments are action 101, the current time, recipient type 0, the name, the user
			// and folder codes, status 16, and the same user as creator.
			AttendeeEntry newEntry = new AttendeeEntry(0, 0, 101, Calendar.getInstance().getTime(), 0, name,
			  userCode, folderCode, 16, userCode);
			newEntry.added = true;
			attendeeModel.addEntry(newEntry);
		}
		if (this.initialized) {
			// Cancelling an open edit before the data-changed event keeps the editor from writing
			// its value into a row whose index may now refer to another entry.
			if (this.attendeeTable.isEditing()) {
				this.attendeeTable.getCellEditor().cancelCellEditing();
			}
			this.attendeeModel.fireTableDataChanged();
		}
	}

	boolean isInitialized() {
		return this.initialized;
	}

	final boolean isEventLinked() {
		// True when the event carries a nonzero owner id that differs from its own id. In that
		// case the invite button is disabled, the auto-approve box is hidden, hasPendingChanges
		// returns false and the cancel button stays off. shareEventCalendar sets the owner id
		// equal to the id, so a shared original stays unlinked.
		return this.event != null && this.event.getOwnerId() != 0 && this.event.getOwnerId() != this.event.getId();
	}

	// invitations of this appointment were sent: it is shared (flag bit 1)
	boolean isInvitationSent() {
		return this.event != null && (this.event.flags & 2) != 0;
	}

	// the editor is closed: stop listening to this panel and its table
	void dispose() {
		// The selection listener is attached only in componentShown, so it is removed only when
		// the panel was initialized.
		this.removeComponentListener(this);
		if (this.initialized) {
			this.attendeeTable.getSelectionModel().removeListSelectionListener(this);
		}
	}

	// ---- UI construction ----

	private void buildComponents() {
		// Creates and lays out the widgets. The table and the notes go in a content panel at the
		// centre, and the auto-approve box and the buttons sit above them. The attendees heading
		// with its separator goes at the top of the whole panel.
		this.contentPanel = new StyledPanel();
		this.tableScrollPane = new JScrollPane();
		this.attendeeTable = new RequestTableCellEditorTable(this);
		this.notesPanel = new StyledPanel();
		this.notesLabel = new JLabel();
		this.notesScrollPane = new JScrollPane();
		this.notesArea = new StyledTextArea();
		this.northPanel = new StyledPanel();
		this.autoApproveCheckBox = new StyledCheckBox();
		this.buttonPanel = new StyledPanel();
		this.cancelButton = new StyledButton();
		this.inviteButton = new StyledButton();
		this.attendeesPanel = new StyledPanel();
		this.attendeesLabel = new LabelField(LabelStyle.HEADING);
		this.attendeesSeparator = new StyledSeparator(5);
		setLayout(new BorderLayout());
		this.contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		this.contentPanel.setLayout(new BorderLayout(0, 5));
		this.tableScrollPane.setPreferredSize(new Dimension(550, 250));
		this.tableScrollPane.setViewportView(this.attendeeTable);
		this.contentPanel.add(this.tableScrollPane, "Center");
		this.notesPanel.setLayout(new BorderLayout());
		this.notesLabel.setLabelFor(this.notesArea);
		this.notesLabel.setText(this.localeBundle.getString("Additional_instructions_or_notes_to_send_in_invitation_message"));
		this.notesPanel.add(this.notesLabel, "North");
		this.notesScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		this.notesScrollPane.setPreferredSize(new Dimension(50, 80));
		// The notes area gets a LimitedDocument built with 1000 and false, in place of its default
		// document.
		this.notesArea.setDocument(new LimitedDocument(1000, false));
		this.notesArea.setLineWrap(true);
		this.notesScrollPane.setViewportView(this.notesArea);
		this.notesPanel.add(this.notesScrollPane, "Center");
		this.contentPanel.add(this.notesPanel, "South");
		this.northPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
		this.northPanel.setLayout(new BorderLayout());
		this.autoApproveCheckBox.setText(this.localeBundle.getString("AutoApproveRecipientsWithFullAccess"));
		this.northPanel.add(this.autoApproveCheckBox, "Center");
		this.cancelButton.setText(this.localeBundle.getString("Cancel_Invitation"));
		this.buttonPanel.add(this.cancelButton);
		this.inviteButton.setText(this.localeBundle.getString("Invite_New..."));
		this.buttonPanel.add(this.inviteButton);
		// "After" is the BorderLayout after-line-ends position, so the buttons follow the
		// component orientation applied at the end of componentShown.
		this.northPanel.add(this.buttonPanel, "After");
		this.contentPanel.add(this.northPanel, "North");
		add(this.contentPanel, "Center");
		this.attendeesPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		this.attendeesPanel.setLayout(new BorderLayout(0, 10));
		this.attendeesLabel.setText(this.localeBundle.getString("Attendees"));
		this.attendeesLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.attendeesPanel.add(this.attendeesLabel, "North");
		this.attendeesPanel.add(this.attendeesSeparator, "Center");
		add(this.attendeesPanel, "North");
	}

	// ---- Attendee operations ----

	private void cancelSelectedInvitation(ActionEvent actionEvent) {
		// Without a selected row, nothing happens.
		int index = this.attendeeTable.getSelectedRow();
		if (index < 0) {
			return;
		}
		AttendeeEntry selected = this.attendeeModel.getEntry(index);
		// Entries created in this panel (added) and cancellation rows (persisted) are taken out of
		// the model directly. Any other entry stays, and a new action 104 row is added for it
		// instead.
		if (selected.added || selected.persisted) {
			this.attendeeModel.removeEntry(selected);
		} else {
			boolean alreadyCancelled = false;
			// alreadyCancelled ends up reflecting the last matching entry in list order. By-name
			// entries match on a case-insensitive name comparison, and other entries match on the
			// user code.
			for (AttendeeEntry entry : (ArrayList<AttendeeEntry>) this.attendeeModel.getEntries()) {
				if (entry.isByName()) {
					if (entry.name.equalsIgnoreCase(selected.name)) {
						alreadyCancelled = entry.action == 104;
					}
					continue;
				}
				if (entry.userCode != selected.userCode) continue;
				alreadyCancelled = entry.action == 104;
			}
			if (!alreadyCancelled) {
				// The cancellation row copies the recipient type, name, codes and creator of the
				// selected entry, and starts with status 0.
				AttendeeEntry cancelled = new AttendeeEntry(0, 0, 104, Calendar.getInstance().getTime(),
				  selected.recipientType, selected.name, selected.userCode, selected.folderCode, 0,
				  selected.creatorCode);
				// Marking the row persisted makes applyAttendeeChanges treat it as a delete, and
				// it lets the cancel button delete this row again.
				cancelled.persisted = true;
				// The row becomes status 16 only if auto-approve is checked, bits 4 and 5 of the
				// selected status hold 1, and the user has calendar folders. For example, status
				// 16 gives 16 >> 4 & 3 = 1. Only status 16 rows reach the delete procedure in
				// applyAttendeeChanges.
				if (this.autoApproveCheckBox.isSelected() && (selected.status >> 4 & 3) == 1 &&
				  !this.calendarData.getFoldersForUser(cancelled.userCode, true, true, GroupFolderData.RecordType.CALENDAR).isEmpty()) {
					cancelled.status = 16;
				}
				this.attendeeModel.addEntry(cancelled);
			}
		}
		if (this.attendeeTable.isEditing()) {
			this.attendeeTable.getCellEditor().cancelCellEditing();
		}
		this.attendeeModel.fireTableDataChanged();
		// The notes are shown again so that text can go out with the cancellation message.
		this.notesPanel.setVisible(true);
	}

	/**
	 * When allowDoubleBooking is true, the list is replaced by the invitations that
	 * EventQuery.findInvitations returns. The current entries are passed to it only once the table
	 * exists, and null is passed before that. Either list then goes through
	 * checkAttendeeConflicts.
	 */
	boolean validateAttendees(boolean allowDoubleBooking) {
		List invitations = this.getAttendeeList();
		if (allowDoubleBooking) {
			invitations = EventQuery.findInvitations(this.application, this.initialized ? invitations : null,
			  this.event.getId(), this.event.getUserCode(), false, false, 0);
		}
		return InvitationPanel.checkAttendeeConflicts(invitations, this.event, this.calendarData, this);
	}

	List getAttendeeList() {
		return this.attendeeModel.getEntries();
	}

	boolean hasPendingChanges() {
		// Stopping the edit commits the edited cell value into the entry before the flags are
		// read.
		if (this.initialized && this.attendeeTable.isEditing()) {
			this.attendeeTable.getCellEditor().stopCellEditing();
		}
		if (this.isEventLinked()) {
			return false;
		}
		if (this.attendeeModel.getRemovedEntries().size() > 0) {
			return true;
		}
		for (AttendeeEntry entry : (ArrayList<AttendeeEntry>) this.attendeeModel.getEntries()) {
			// The owner row never counts. Any other entry counts as a change if it is added,
			// modified or persisted.
			if (entry.userCode == this.ownerUserCode || !entry.added && !entry.modified && !entry.persisted) continue;
			return true;
		}
		return false;
	}

	/**
	 * Drops the added, temporary, non-owner entries, which are the rows added by addUsers. The
	 * notes panel then stays visible only if some entry, including one just removed, is persisted.
	 */
	void clearUnsentInvitations() {
		boolean nonePersisted = true;
		Iterator iterator = this.attendeeModel.getEntries().iterator();
		AttendeeEntry entry;
		while (iterator.hasNext()) {
			entry = (AttendeeEntry) iterator.next();
			if (entry.added && entry.temporary && entry.userCode != this.ownerUserCode) {
				iterator.remove();
			}
			if (!entry.persisted) continue;
			nonePersisted = false;
		}
		if (this.initialized) {
			if (this.attendeeTable.isEditing()) {
				this.attendeeTable.getCellEditor().cancelCellEditing();
			}
			this.attendeeModel.fireTableDataChanged();
			this.notesPanel.setVisible(!nonePersisted);
		}
	}

	/**
	 * Appends one action 101 entry for each recipient not already present. Only entries with the
	 * same recipient type are compared. By-name entries match on the name text. Other entries
	 * match on a nonzero user code, where a live request counts as present, while a later action
	 * 104 entry with status 2 or status bits 4 and 5 equal to 1 resets the match.
	 */
	void addRecipients(MessageRecipientData[] recipients) {
		for (MessageRecipientData recipient : recipients) {
			boolean found = false;
			for (AttendeeEntry entry : (ArrayList<AttendeeEntry>) this.attendeeModel.getEntries()) {
				if (entry.recipientType != recipient.getRecipientType()) continue;
				if (entry.isByName()) {
					if (!entry.name.equalsIgnoreCase(recipient.toString(true))) continue;
					found = true;
					continue;
				}
				if (entry.userCode == 0 || entry.userCode != recipient.getUserCode()) continue;
				// For example, [action 101 status 16, action 104 status 16] sets found to true and
				// then to false, so the recipient is added again after its cancellation.
				if (entry.action == 101 && entry.status != 3 && (entry.status >> 4 & 3) != 2) {
					found = true;
					continue;
				}
				if (entry.action != 104 || entry.status != 2 && (entry.status >> 4 & 3) != 1) continue;
				found = false;
			}
			if (found) continue;
			// The code field gets the user code for UVC recipients and the contact code for all
			// others. The creator field always gets the recipient's user code.
			AttendeeEntry newEntry = new AttendeeEntry(0, 0, 101, Calendar.getInstance().getTime(),
			  recipient.getRecipientType(), recipient.toString(true), recipient.isUVCRecipient() ? recipient.getUserCode() : recipient.getContactCode(), 0, 0, recipient.getUserCode());
			newEntry.added = true;
			ArrayList folders = this.calendarData.getFoldersForUser(newEntry.userCode, true, true, GroupFolderData.RecordType.CALENDAR);
			// The first calendar folder decides auto-approval. The entry gets status 16 and that
			// folder when auto-approve is checked or the folder is a meeting room. Otherwise it
			// stays a request with status 0 and folder 0.
			if (!folders.isEmpty() && (this.autoApproveCheckBox.isSelected() || ((GroupFolderData) folders.get(0)).isMeetingRoom())) {
				newEntry.status = 16;
				newEntry.folderCode = ((GroupFolderData) folders.get(0)).getFolderCode();
			}
			this.attendeeModel.addEntry(newEntry);
		}
		// The model is always updated. The table is refreshed only if it exists.
		if (this.initialized) {
			this.attendeeModel.fireTableDataChanged();
			this.notesPanel.setVisible(true);
		}
	}

	/**
	 * Adds users picked with their folders. An existing active owner entry is marked temporary and
	 * counts as present. For other users, the same live-request and cancellation rules as in
	 * addRecipients decide whether a new entry is needed.
	 */
	void addUsers(UserInfoData[] users, GroupFolderData[] folders, boolean autoApprove) {
		for (UserInfoData user : users) {
			boolean found = false;
			for (AttendeeEntry entry : (ArrayList<AttendeeEntry>) this.attendeeModel.getEntries()) {
				if (!entry.isActive() || entry.userCode != user.getUserCode()) continue;
				if (entry.userCode == this.ownerUserCode) {
					found = true;
					entry.temporary = true;
					continue;
				}
				if (entry.action == 101 && entry.status != 3 && (entry.status >> 4 & 3) != 2) {
					found = true;
					continue;
				}
				if (entry.action != 104 || entry.status != 2 && (entry.status >> 4 & 3) != 1) continue;
				found = false;
			}
			if (found) continue;
			AttendeeEntry newEntry = new AttendeeEntry(0, 0, 101, Calendar.getInstance().getTime(), 0,
			  user.toString(), user.getUserCode(), 0, 0, user.getUserCode());
			// Use the first writable folder of the user
			for (GroupFolderData folder : folders) {
				if (user.getUserCode() != folder.getUserCode() || folder.isReadOnly()) continue;
				// Status 16 is set when autoApprove is given, the user is the signed-in user, or
				// the folder is a meeting room. The folder code is stored only in that case. The
				// loop stops at the first writable folder even when the status stays 0.
				newEntry.status = autoApprove || user.getUserCode() == this.globalPool.getUserIDCode() ||
				  folder.isMeetingRoom() ? 16 : 0;
				if (newEntry.status > 0) {
					newEntry.folderCode = folder.getFolderCode();
				}
				break;
			}
			// This fallback still approves, with folder code 0, when no writable folder gave
			// status 16 but the user is the signed-in user or the low four bits of the access type
			// equal 2. For example, 0x12 & 15 = 2.
			if (autoApprove && newEntry.status == 0 && (user.getUserCode() == this.globalPool.getUserIDCode() || (user.getAccessType() & 15) == 2)) {
				newEntry.status = 16;
			}
			newEntry.added = true;
			// Marking the entry temporary lets clearUnsentInvitations drop it again.
			newEntry.temporary = true;
			this.attendeeModel.addEntry(newEntry);
		}
		if (this.initialized) {
			this.attendeeModel.fireTableDataChanged();
			this.notesPanel.setVisible(true);
		}
	}

	// ---- Dialogs ----

	void showAddAttendeeDialog(final Runnable afterClose) {
		// The picker opens in single-select mode, and its result is handled in a callback.
		final RecipientPickerDialog addDialog = new RecipientPickerDialog(DialogUtils.getFrameForComponent(this), false, 0,
		  this.globalPool, this.userSettings, this.application);
		addDialog.setMultiSelect(false);
		addDialog.configure(true, true);
		addDialog.display();
		Runnable userAction = () -> {
			// The callback runs when the glass-pane dialog closes. It does nothing unless the
			// dialog was confirmed, so afterClose runs only after a confirmed choice.
			if (!addDialog.isConfirmed()) return;
			String hints = addDialog.getRecipientText(0);
			List selected = addDialog.getSelectedRecipients();
			// The typed text is split on ';' and combined with the picked recipients and the
			// static UVC list into recipient data for addRecipients.
			MessageRecipientData[] recipients = RecipientListBuilder.build(StringUtils.split(hints, ';'),
			  0, new StringBuilder(), selected, null, application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLISTSTATIC),
			  globalPool.getUserIDCode());
			this.addRecipients(recipients);
			if (afterClose != null) {
				afterClose.run();
			}
		};
		addDialog.showInGlassPane(this.application.getDesktopExtensions().getGlassPaneParent(this), userAction, false);
	}

	// ---- ComponentListener ----

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
		if (this.initialized) {
			return;
		}
		this.initialized = true;
		this.buildComponents();
		this.cancelButton.setAction(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Cancel_Invitation", "DeleteAction", this));
		this.inviteButton.setAction(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "Invite_New...", "NewAction", this));
		this.accessCombo = new StyledComboBox();
		DefaultCellEditor recipEditor = new DefaultCellEditor(this.accessCombo);
		// Columns 3 and 4 get separate DefaultCellEditor instances, but both wrap the same
		// accessCombo.
		this.attendeeModel.columns[3].cellEditor = recipEditor;
		DefaultCellEditor accessEditor = new DefaultCellEditor(this.accessCombo);
		this.attendeeModel.columns[4].cellEditor = accessEditor;
		// For an event that is already saved (id is not 0), the notes are hidden and a wait cursor
		// is set while ContactListLoadTask runs on the thread pool.
		if (this.event != null && this.event.getId() != 0) {
			this.notesPanel.setVisible(false);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			this.application.getThreadPool().invokeInBackground(new ContactListLoadTask(this));
		}
		this.attendeeTable.setModel(this.attendeeModel);
		this.attendeeTable.setDefaultRenderer(Date.class, new DateCellRenderer());
		TableColumnModel columnModel = this.attendeeTable.getColumnModel();
		TableColumn tableColumn = null;
		// This relies on the table having one column for each entry in the model's columns array,
		// because getColumn(i) throws for a missing index.
		for (int i = 0; i < this.attendeeModel.columns.length; ++i) {
			tableColumn = columnModel.getColumn(i);
			tableColumn.setPreferredWidth(this.attendeeModel.columns[i].width);
			if (this.attendeeModel.columns[i].cellEditor == null) continue;
			tableColumn.setCellEditor(this.attendeeModel.columns[i].cellEditor);
		}
		this.attendeeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.attendeeTable.getSelectionModel().addListSelectionListener(this);
		this.inviteButton.setEnabled(!this.isEventLinked());
		this.cancelButton.setEnabled(false);
		this.autoApproveCheckBox.setVisible(!this.isEventLinked());
		// The checkbox starts checked when the stored AutoApproveRequests value is 1. The call
		// passes 1 as the fallback value.
		this.autoApproveCheckBox.setSelected(this.userSettings.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getInt(null, "AutoApproveRequests", 1) == 1);
		// Inside AppointmentRequestDialog, the attendees heading is hidden.
		if (DialogUtils.getWindowAncestor(this) instanceof AppointmentRequestDialog) {
			this.attendeesPanel.setVisible(false);
		}
		// A window ancestor is expected here, which holds while the panel is being shown.
		this.applyComponentOrientation(DialogUtils.getWindowAncestor(this).getComponentOrientation());
		this.validate();
	}

	int getConflictCount() {
		return this.conflictCount;
	}

	/**
	 * Checks the calendars of newly added, auto-approved attendees for double bookings.
	 * Returns false as soon as a double booking is refused.
	 */
	static boolean checkAttendeeConflicts(List list, PlannerEvent event, MelreRioPanel planner, Component component) {
		// Only added, active, non-owner entries with status 16 whose user has calendar folders are
		// checked. The event is passed as the existing item only when it already has an id.
		for (AttendeeEntry entry : (List<AttendeeEntry>) list) {
			if (!entry.added || !entry.isActive() || entry.userCode == event.getUserCode() || entry.status != 16 ||
			  planner.getFoldersForUser(entry.userCode, true, true, GroupFolderData.RecordType.CALENDAR).isEmpty()) continue;
			GroupFolderData folder = planner.findRecord(entry.userCode, entry.folderCode, GroupFolderData.RecordType.CALENDAR);
			boolean accepted = planner.checkDoubleBooking(component, event, event.getStart(), event.getEnd(),
			  folder, event.getId() != 0 ? event : null);
			if (!accepted) return false;
		}
		return true;
	}

	/**
	 * Looks only at added, active, non-owner action 101 entries with status 16. At the first one
	 * for which checkAvailableSpace(8, ...) returns false, it appends a warning, replacing %1 with
	 * the user name when calendarData knows the user, and returns false.
	 */
	boolean checkResourceAvailability(StringBuilder warningBuilder) {
		for (AttendeeEntry entry : (List<AttendeeEntry>) this.getAttendeeList()) {
			if (!entry.added || entry.action != 101 || entry.status != 16 ||
			  !entry.isActive() || entry.userCode == this.event.getUserCode() ||
			  this.userSettings.checkAvailableSpace(8, entry.userCode, true, false)) continue;
			UserInfoData userInfo = this.calendarData.findUser(entry.userCode);
			if (userInfo != null) {
				warningBuilder.append(LocaleUtils.getString("AccountMaintenaceAvailableResourceWarningShared").replace("%1", userInfo.toString()));
			} else {
				warningBuilder.append(LocaleUtils.getString("AccountMaintenaceAvailableResourceWarning"));
			}
			return false;
		}
		return true;
	}

	/**
	 * Pushes the auto-approved changes into the attendees' calendars. It returns the entries whose
	 * remote call succeeded, and that list sets conflictCount and the statuses in
	 * processInvitationChanges.
	 */
	private static ArrayList applyAttendeeChanges(List attendees, PlannerEvent event, MelreRioPanel planner,
	  GlobalPoolInterface globalPool) {
		ArrayList<AttendeeEntry> appliedChanges = new ArrayList<AttendeeEntry>();
		// The two procedures are fetched once, reused for every attendee, and closed after the
		// loop.
		RemoteProcedureInterface copyProcedure = globalPool.getRemoteProcedure("GV_CopyCalendar_550", 11, null);
		RemoteProcedureInterface deleteProcedure = globalPool.getRemoteProcedure("GV_DeleteUndeleteCalendar_740", 4, null);
		for (AttendeeEntry attendee : (List<AttendeeEntry>) attendees) {
			// Entries that are neither persisted nor added, inactive entries, the owner, and
			// entries without status 16 are skipped.
			if (!attendee.persisted && !attendee.added || !attendee.isActive() ||
			  attendee.userCode == event.getUserCode() || attendee.status != 16) continue;
			ArrayList folders = planner.getFoldersForUser(attendee.userCode, true, true, GroupFolderData.RecordType.CALENDAR);
			// Persisted rows, which are cancellations, take the delete procedure with mode 5 for
			// action 104 and mode 6 otherwise. A nonzero result from executeSql(2) counts as
			// failure, and the entry is then left out of the returned list.
			if (attendee.persisted && !folders.isEmpty()) {
				deleteProcedure.setParamValue(0, (short) (attendee.action == 104 ? 5 : 6));
				deleteProcedure.setParamValue(1, event.getId());
				deleteProcedure.setParamValue(2, attendee.userCode);
				deleteProcedure.setParamValue(3, null, false);
				if (deleteProcedure.executeSql(2) != 0) continue;
				appliedChanges.add(attendee);
				melrerio.db.AppointmentQuery.removeForUser(globalPool, attendee.userCode, false);
				planner.invalidateUserCache(attendee.userCode);
				planner.sendRealtimeMessage(8, 0, attendee.userCode, attendee.folderCode, attendee.folderCode, false);
				continue;
			}
			// Without calendar folders, nothing can be copied, so the entry is skipped.
			if (folders.isEmpty()) continue;
			// The first parameter is 0 for a new request (action 101) and 1 for anything else.
			copyProcedure.setParamValue(0, (short) (attendee.action != 101 ? 1 : 0));
			copyProcedure.setParamValue(1, 0);
			copyProcedure.setParamValue(2, event.getId());
			copyProcedure.setParamValue(3, event.getUserCode());
			copyProcedure.setParamValue(4, attendee.userCode);
			copyProcedure.setParamValue(5, attendee.folderCode);
			copyProcedure.setParamValue(6, null, false);
			copyProcedure.setParamValue(7, null, false);
			copyProcedure.setParamValue(8, null, false);
			copyProcedure.setParamNullValue(9, 3);
			copyProcedure.setParamValue(10, (short) 0);
			if (attendee.action == 101) {
				// For a new request, the returned key is the id of the attendee's copy, and 0
				// means the copy failed.
				int invitationId = copyProcedure.executeSqlWithPKey();
				if (invitationId == 0) continue;
				appliedChanges.add(attendee);
				// A local copy of the event receives the new id, points back to the original as
				// owner, and is placed in the attendee's folder. updateItem then shows it without
				// reloading.
				PlannerEvent invitation = new PlannerEvent(event);
				invitation.id = invitationId;
				invitation.ownerId = event.getId();
				invitation.userCode = attendee.userCode;
				invitation.folderCode = attendee.folderCode;
				invitation.creatorId = globalPool.getUserIDCode();
				melrerio.db.AppointmentQuery.removeForUser(globalPool, invitation.getUserCode(), true);
				planner.updateItem(invitation, true, false);
				continue;
			}
			// For other actions, success is a zero result, followed by clearing the user's cached
			// data and sending a real-time message with code 8.
			if (copyProcedure.executeSql(2) != 0) continue;
			appliedChanges.add(attendee);
			melrerio.db.AppointmentQuery.removeForUser(globalPool, attendee.userCode, true);
			planner.invalidateUserCache(attendee.userCode);
			planner.sendRealtimeMessage(8, 0, attendee.userCode, attendee.folderCode, attendee.folderCode, false);
		}
		copyProcedure.close();
		deleteProcedure.close();
		return appliedChanges;
	}

	void setAutoApprovePreference() {
		// The checkbox exists only after the first show, so nothing is saved before that.
		if (!this.initialized) {
			return;
		}
		this.userSettings.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).setInt(null, "AutoApproveRequests",
		  this.autoApproveCheckBox.isSelected() ? 1 : 0);
	}

	/**
	 * Puts a localized prefix and a space before the subject: InvitationCancelled for action 104,
	 * InvitationChange for 102, and InvitationNew for any other action. For example, action 102
	 * with subject "Review" gives the InvitationChange text followed by " Review".
	 */
	private static String buildInvitationSubject(PlannerEvent event, int action) {
		String text = event.getSubject();
		if (action == 104) {
			text = LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "InvitationCancelled") + ' ' + text;
		} else if (action == 102) {
			text = LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "InvitationChange") + ' ' + text;
		} else {
			text = LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "InvitationNew") + ' ' + text;
		}
		return text;
	}

	private static ArrayList sendInvitations(MelreRioPanel planner, AbstractApplication application,
	  PlannerEvent event, List attendees, List removedAttendees, String additionalText) {
		// Each removed entry gets its own GV_Invitation_710 call with first parameter 2, and that
		// procedure is closed right after. The results are not read.
		for (AttendeeEntry removed : (List<AttendeeEntry>) removedAttendees) {
			RemoteProcedureInterface rp = application.getGlobalPool().getRemoteProcedure("GV_Invitation_710", 11, null);
			rp.setParamValue(0, (short) 2);
			rp.setParamValue(1, (short) 1);
			rp.setParamValue(2, event.getId());
			rp.setParamValue(3, (short) removed.recipientType);
			rp.setParamValue(4, removed.userCode);
			rp.setParamValue(5, removed.name);
			rp.setParamValue(6, (short) 0);
			rp.setParamValue(7, null, false);
			rp.setParamValue(8, (short) 0);
			rp.setParamValue(9, 0);
			rp.setParamValue(10, (short) 0);
			rp.executeSql(2);
			rp.close();
		}
		ArrayList byName = new ArrayList();
		ArrayList<AttendeeEntry> sentInvitations = new ArrayList<AttendeeEntry>();
		// Every attendee except the owner gets a message, whatever its flags. forceNew is false
		// only for status 16 entries whose folder is a meeting room.
		for (AttendeeEntry attendee : (List<AttendeeEntry>) attendees) {
			if (attendee.userCode == event.getUserCode()) continue;
			boolean forceNew = true;
			if (attendee.status == 16) {
				GroupFolderData folder = planner.findRecord(attendee.userCode, attendee.folderCode, GroupFolderData.RecordType.CALENDAR);
				forceNew = folder == null || !folder.isMeetingRoom();
			}
			// When sending fails, the entry is neither reported nor passed on to notifyAttendees.
			if (!EventQuery.sendMessage(application, attendee, InvitationPanel.buildInvitationSubject(event, attendee.action), event.getId(), 0, null, additionalText, forceNew)) continue;
			// Successful by-name entries that were added or persisted are collected for a single
			// notifyAttendees call after the loop.
			if ((attendee.added || attendee.persisted) && attendee.isByName()) {
				byName.add(attendee);
			}
			// Only added or persisted entries count as sent invitations in the returned list.
			if (attendee.added) {
				sentInvitations.add(attendee);
				continue;
			}
			if (!attendee.persisted) continue;
			sentInvitations.add(attendee);
		}
		EventQuery.notifyAttendees(application, byName, event.getId(), event.getUserCode(), event.getFolderCode());
		return sentInvitations;
	}

	public boolean commitInvitations() {
		// Without an event, nothing is written and false is returned. In every other case the
		// result is true.
		if (this.event == null) {
			return false;
		}
		// Any open cell edit is committed first, so the changed value reaches the database.
		if (this.initialized && this.attendeeTable.isEditing()) {
			this.attendeeTable.getCellEditor().stopCellEditing();
		}
		this.conflictCount = InvitationPanel.applyAttendeeChanges(this.getAttendeeList(), this.event, this.calendarData, this.globalPool).size();
		ArrayList sentInvitations = InvitationPanel.sendInvitations(this.calendarData, this.application, this.event,
		  this.attendeeModel.getEntries(), this.attendeeModel.getRemovedEntries(), this.initialized ? this.notesArea.getText() : "");
		if (sentInvitations.size() > 0) {
			this.event.extraText = null;
			// Sharing runs only for an event that has no owner yet, and it sets the owner id so
			// later commits skip it.
			if (this.event.ownerId == 0) {
				this.shareEventCalendar();
			}
			// Notify once if any invitation was sent as a request instead of being auto-approved
			for (AttendeeEntry invitation : (ArrayList<AttendeeEntry>) sentInvitations) {
				// Bit 16 marks an auto-approved entry. The info message appears once, at the first
				// sent invitation without that bit.
				if ((invitation.status & 16) != 0) continue;
				ColorUtil.showMessage(this.calendarData, this.localeBundle.getString("Request_Message_Sent"),
				  LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1);
				break;
			}
		}
		return true;
	}

	private void shareEventCalendar() {
		// Calls the copy procedure with mode 5, the owner as both source and target user, folder
		// 0, and the event flags with bit 1 set.
		RemoteProcedureInterface copyProcedure = this.globalPool.getRemoteProcedure("GV_CopyCalendar_550", 11, null);
		copyProcedure.setParamValue(0, (short) 5);
		copyProcedure.setParamValue(1, 0);
		copyProcedure.setParamValue(2, this.event.getId());
		copyProcedure.setParamValue(3, this.event.getUserCode());
		copyProcedure.setParamValue(4, this.event.getUserCode());
		copyProcedure.setParamValue(5, 0);
		copyProcedure.setParamValue(6, null, false);
		copyProcedure.setParamValue(7, null, false);
		copyProcedure.setParamValue(8, null, false);
		copyProcedure.setParamNullValue(9, 3);
		copyProcedure.setParamValue(10, (short) (this.event.flags | 2));
		copyProcedure.executeSql(2);
		copyProcedure.close();
		// Setting the owner id to the event's own id keeps isEventLinked false for this event. The
		// flag bit makes isInvitationSent true, and the owner's cached appointments are dropped.
		this.event.ownerId = this.event.getId();
		this.event.flags |= 2;
		melrerio.db.AppointmentQuery.removeForUser(this.globalPool, this.event.getUserCode(), false);
	}

	/**
	 * Resends the invitations already stored for an edited event. Each invitation's status is
	 * rewritten to 16 if applyAttendeeChanges applied it and to 0 otherwise. The method returns
	 * whether any invitations were found.
	 */
	static boolean processInvitationChanges(Frame parentFrame, MelreRioPanel calendarData, AbstractApplication application,
	  PlannerEvent event, PlannerEvent oldEvent, boolean force, int weekNumber, Calendar exceptionDate) {
		ArrayList invitations = EventQuery.findInvitations(application, null, event.getId(), event.getUserCode(), true, force, weekNumber);
		ArrayList changes = InvitationPanel.applyAttendeeChanges(invitations, event, calendarData, application.getGlobalPool());
		ArrayList<AttendeeEntry> byName = new ArrayList<AttendeeEntry>();
		for (AttendeeEntry invitation : (ArrayList<AttendeeEntry>) invitations) {
			int oldId = 0;
			int newId = event.getId();
			// When an old event is given, its id is sent as the new id and the current event's id
			// is sent as the old id. Otherwise only the current id is sent, with 0 as the old id.
			if (oldEvent != null) {
				newId = oldEvent.getId();
				oldId = event.getId();
			}
			invitation.status = changes.contains(invitation) ? 16 : 0;
			boolean forceNew = true;
			if (invitation.status == 16) {
				GroupFolderData folder = calendarData.findRecord(invitation.userCode, invitation.folderCode, GroupFolderData.RecordType.CALENDAR);
				forceNew = folder == null || !folder.isMeetingRoom();
			}
			if (EventQuery.sendMessage(application, invitation, InvitationPanel.buildInvitationSubject(event, invitation.action), newId, oldId, exceptionDate, "", forceNew) && invitation.isByName()) {
				byName.add(invitation);
			}
		}
		EventQuery.notifyAttendees(application, byName, event.getId(), event.getUserCode(), event.getFolderCode());
		return !invitations.isEmpty();
	}

	// ---- ListSelectionListener ----

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate selection events are ignored. Only the final selection updates the button.
		if (e.getValueIsAdjusting()) {
			return;
		}
		int index = this.attendeeTable.getSelectedRow();
		if (index < 0) {
			this.cancelButton.setEnabled(false);
			return;
		}
		AttendeeEntry selected = this.attendeeModel.getEntry(index);
		// The owner row cannot be cancelled, and on a linked event nothing can be cancelled.
		this.cancelButton.setEnabled(!this.isEventLinked() && selected.userCode != this.ownerUserCode);
		// The label matches what cancelSelectedInvitation will do: "Delete" for rows it removes,
		// and "Cancel Invitation" for rows it answers with a cancellation entry.
		if (selected.added || selected.persisted) {
			this.cancelButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"));
		} else {
			this.cancelButton.setText(this.localeBundle.getString("Cancel_Invitation"));
		}
	}

	// ---- ActionListener ----

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// These commands are the ones given to the button actions in componentShown.
		if (cmd == "NewAction") {
			this.showAddAttendeeDialog(null);
		} else if (cmd == "DeleteAction") {
			this.cancelSelectedInvitation(e);
		}
	}

	// ---- Utility ----

	private ArrayList getInvitationsForUser(int userCode) {
		// Returns the user's calendar folders from calendarData, using the same arguments as the
		// other getFoldersForUser calls here.
		return this.calendarData.getFoldersForUser(userCode, true, true, GroupFolderData.RecordType.CALENDAR);
	}
}
