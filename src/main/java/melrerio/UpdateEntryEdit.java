/*
 * Applies one inline edit to a planner entry as an undoable step. For a saved entry it stores a
 * single changed field; for an entry with id 0 it inserts a new appointment whose title is the new
 * value. execute starts the work, asking first for repeating entries, and hands this object to the
 * thread pool. run does the database work and records what changed in updated, added and oldValue.
 * runSwingUpdate then refreshes the view and any open detail window and registers the undo step,
 * and undo replays the same path with the old value.
 */
package melrerio;

import common.calendar.AlertInfo;
import common.calendar.AppointmentData;
import common.calendar.AppointmentDetailRecord;

import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.services.WindowInterface;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.DialogUtil;
import com.uvc.ui.TaskCallback;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.StringUtils;

import melrerio.db.AppointmentQuery;

import java.awt.Cursor;
import java.util.Calendar;

import javax.swing.undo.AbstractUndoableEdit;

class UpdateEntryEdit extends AbstractUndoableEdit implements TaskCallback
{
    private PlannerEvent entry;
    private String newValue;
    /**
     * Set by run only when an existing entry's field is stored; it stays null for new entries and
     * for unhandled field numbers, which keeps those edits off the undo stack.
     */
    private String oldValue;
    /**
     * Field number passed to AppointmentQuery.updateField and EntryDialog.setFieldValue; run's
     * switch handles 0 (title), 1, 3, 4, 5 and 6.
     */
    private int field;
    private Calendar date;
    private boolean undoable;
    /**
     * Set once a new entry is about to be inserted; runSwingUpdate uses it to add the item to the
     * view and to decide on the folder warning.
     */
    private boolean added = false;
    private boolean updated = false;
    /**
     * Folder chosen for a new entry; null means no active folder was found, which later triggers
     * the info message.
     */
    private GroupFolderData folder = null;
    final MelreRioPanel view;

    UpdateEntryEdit(MelreRioPanel view, PlannerEvent entry, String newValue, int field, Calendar date, boolean undoable) {
        super();
        this.view = view;
        this.entry = entry;
        this.newValue = newValue;
        this.field = field;
        this.date = date;
        this.undoable = undoable;
    }

    void execute() {
        // a repeating entry asks first whether to edit the whole series or open the detail panel
        if(this.entry.recurrenceType > 0 && this.date != null) {
            final RepeatChoiceDialog choice = new RepeatChoiceDialog(DialogUtil.getFrameForComponent(this.view), false, 1);
            Runnable action = () -> {
                // Only an accepted dialog does anything: choice 1 opens the full entry dialog for
                // that date, and any other choice applies the edit in the background like a single
                // entry.
                if(choice.isAccepted()) {
                    if(choice.selectedChoice == 1) {
                        EntryDialog dlg = new EntryDialog(this.view.globalPool, entry, this.view.getLoadedUsers(), this.view.selectedUsers, this.view.selectedFolders, this.view.currentUser.getUserCode(), this.entry.getFolderCode(), false, false, this.view.userPrefs, this.view, this.date, null, "", null, true, this.view.application);
                        this.view.application.showWindowDetailPanel(DialogUtil.getFrameForComponent(this.view), dlg, this.view.getDetailWindowRegistry());
                    } else {
                        // The wait cursor is cleared again at the end of runSwingUpdate.
                        this.view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        this.view.application.getThreadPool().invokeInBackground(this);
                    }
                }

            };
            choice.showDialog(this.view.application.getDesktopExtensions().getGlassPaneParent(this.view), action, true);
        } else {
            this.view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.view.application.getThreadPool().invokeInBackground(this);
        }

    }

    @Override
    public void run() {
        // existing entry: store the changed field
        if(this.entry.getId() != 0) {
            // The entry and oldValue change only after the store succeeds, so a failed update
            // leaves both untouched and updated false.
            if(AppointmentQuery.updateField(this.view.globalPool, this.field, this.entry, this.newValue, true)) {
                this.updated = true;
                switch(this.field) {
                case 0:
                    this.oldValue = this.entry.title;
                    this.entry.title = this.newValue;
                    break;
                case 1:
                    this.oldValue = Integer.toString(this.entry.accessFlags);
                    this.entry.accessFlags = (short)NumberUtils.parseInt(this.newValue, 0);
                    // With autoStatus on and no fixed status, new flags whose bits 8 to 10 equal 5
                    // also set state 4; e.g. flags 0x500 give (0x500 >> 8) & 7 = 5.
                    if(!this.entry.hasFixedStatus() && this.view.userPrefs.autoStatus && (this.entry.accessFlags >> 8 & 7) == 5) {
                        this.entry.state = 4;
                    }
                    break;
                case 3:
                    this.oldValue = this.entry.categoryLinks;
                    this.entry.categoryLinks = this.newValue;
                    break;
                case 4:
                    this.oldValue = Integer.toString(this.entry.priority);
                    this.entry.priority = (short)NumberUtils.parseInt(this.newValue, 0);
                    break;
                case 5:
                    this.oldValue = Integer.toString(this.entry.accessFlags);
                    this.entry.accessFlags = (short)NumberUtils.parseInt(this.newValue, 0);
                    break;
                case 6:
                    this.oldValue = Integer.toString(this.entry.colorCode);
                    this.entry.colorCode = (short)NumberUtils.parseInt(this.newValue, 0);
                }
            }
        } else {
            // new entry: insert it into a writable calendar folder
            this.entry.folderCode = 0;
            // The active folder of the entry's user is tried first; folderCode stays 0 if there is
            // none.
            this.folder = this.view.getActiveFolder(this.entry.getUserCode(), true);
            if(this.folder != null) {
                this.entry.folderCode = this.folder.getFolderCode();
            }

            // An entry for another user whose folder is missing or read-only moves to the current
            // user when the view type is not 3 and that user is subscribed. Otherwise an error
            // names the user and the folder problem, and nothing is saved.
            if(this.entry.userCode != this.view.globalPool.getUserIDCode() && (this.folder == null || this.folder.isReadOnly())) {
                if(this.view.getViewType() != 3 && this.view.isUserSubscribed(this.view.globalPool.getUserIDCode())) {
                    this.folder = this.view.getActiveFolder(this.view.globalPool.getUserIDCode(), true);
                    this.entry.userCode = this.view.globalPool.getUserIDCode();
                    this.entry.folderCode = this.folder == null?0:this.folder.getFolderCode();
                } else {
                    String message = this.view.currentUser.toString();
                    if(this.folder != null) {
                        message = message + " (" + this.folder.toString() + ")";
                        message = message + " " + LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Read_Only");
                    } else {
                        message = message + " - " + LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "NoActiveCalendarForUser");
                    }

                    ColorUtil.showMessage(this.view, message, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);
                    return;
                }
            }

            // Index 0 of the category combo leaves the entry's category unchanged.
            if(this.view.categoryCombo.getSelectedIndex() > 0) {
                this.entry.category = this.view.categoryCombo.getSelectedIndex();
            }

            this.entry.state = 2;
            this.entry.title = this.newValue;
            // A failed space check or a refused double booking returns with updated false, so
            // runSwingUpdate only resets the cursor.
            if(!this.view.userPrefs.checkAvailableSpace(8, this.entry.getUserCode(), true, true)) {
                return;
            }

            if(!this.view.checkDoubleBooking(this.view, this.entry, this.entry.getStart(), this.entry.getEnd(), this.view.findRecord(this.entry.getUserCode(), this.entry.getFolderCode(), RecordType.CALENDAR), null)) {
                return;
            }

            // The loader supplies the appointment, detail and alert records that insert stores
            // together; the entry's fields are copied in, with the new value as subject.
            EntryDataLoader loader = new EntryDataLoader(this.view.application);
            AppointmentData appointment = loader.data;
            AppointmentDetailRecord detail = loader.details;
            AlertInfo alert = loader.alert;
            appointment.userCode = this.entry.getUserCode();
            appointment.subject = this.newValue;
            appointment.notes = this.entry.notes;
            appointment.startDate = this.entry.getStart();
            appointment.endDate = this.entry.getEnd();
            appointment.location = this.entry.location;
            appointment.colorCode = this.entry.colorCode;
            appointment.creatorId = this.view.globalPool.getUserIDCode();
            appointment.accessFlags = this.entry.accessFlags;
            appointment.folderCode = this.entry.getFolderCode();
            appointment.category = this.entry.category;
            // An alert is prepared only when the entry has a positive reminder.
            if(this.entry.reminderMinutes > 0) {
                this.view.setupAlert(alert, this.entry.getStart());
            }

            // added is set before the insert, but if the insert fails, updated stays false and
            // runSwingUpdate ignores it.
            this.added = true;
            if(AppointmentQuery.insert(this.view.globalPool, loader, true)) {
                // The id from the insert is written back into the entry, so later edits take the
                // update branch.
                this.entry.id = appointment.id;
                this.updated = true;
            } else {
                ColorUtil.showMessage(this.view, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Add/Update_Failed"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);
            }
        }

    }

    @Override
    public void runSwingUpdate() {
        if(this.updated) {
            // An open detail window for this entry gets the new field value so it does not show
            // stale data.
            WindowInterface appointmentWindow = this.view.getOpenEntryWindow(this.entry);
            if(appointmentWindow != null) {
                EntryDialog dlg = (EntryDialog) appointmentWindow.getDetailPanel();
                dlg.setFieldValue(this.field, this.newValue);
            }

            // A title edit may be a new entry, so added is passed on; edits to other fields always
            // update an existing item.
            if(this.field == 0) {
                this.view.updateItem(this.entry, this.added, true);
                if(this.oldValue != null && this.undoable) {
                    this.view.application.getUndoManager().addEdit(this);
                }

                // A new entry saved without an active folder gets an info message, with %1
                // replaced by the default calendar folder's name, or by an empty string when there
                // is none.
                if(this.added && this.folder == null) {
                    GroupFolderData def = this.view.getDefaultFolder(this.entry.getUserCode(), RecordType.CALENDAR);
                    String s = LocaleUtils.getString("Resources/LocaleInfo", "NewEntryAddedToNonActiveFolderWarning");
                    s = StringUtils.replace(s, "%1", def != null?def.toString():"");
                    DialogUtil.showMessage(this.view, s, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, false);
                }
            } else {
                this.view.updateItem(this.entry, false, true);
                if(this.oldValue != null && this.undoable) {
                    this.view.application.getUndoManager().addEdit(this);
                }
            }
        }

        this.view.setCursor(null);
    }

    @Override
    public void undo() {
        // After super.undo, a new edit replays the old value with undoable false, so the revert
        // itself is not pushed onto the undo manager.
        super.undo();
        (new UpdateEntryEdit(this.view, this.entry, this.oldValue, this.field, this.date, false)).execute();
    }

    @Override
    public String getPresentationName() {
        String s = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Update") + " \"" + this.entry.getDisplayTitle() + "\"";
        // Names longer than 50 characters are cut to the first 50 plus "...", e.g. a 60-character
        // name becomes 53 characters.
        return s.length() > 50?s.substring(0, 50) + "...":s;
    }
}
