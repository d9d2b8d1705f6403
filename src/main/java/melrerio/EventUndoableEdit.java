/*
 * Records a calendar edit for the application's undo manager and reverses it, either by replaying
 * a BackgroundEventAction or by moving items back. actionName selects both the undo behaviour and
 * the label. The constructor used decides which of the old times or folder ids are filled in. Undo
 * goes through onComplete with the success code, so it takes the same background path, and shows
 * the same wait cursor, as the original action.
 */
package melrerio;

import calendar.records.CalendarItem;

import com.uvc.data.GroupFolderData;
import com.uvc.utils.LocaleUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.undo.AbstractUndoableEdit;

class EventUndoableEdit extends AbstractUndoableEdit {
    private final String actionName;
    private final CalendarItem[] events;
    private Date oldStart;
    private Date oldEnd;
    private int sourceFolderId;
    private int targetFolderId;
    final MelreRioPanel owner;

    EventUndoableEdit(final MelreRioPanel owner, final String actionName, final CalendarItem[] events) {
        super();
        this.owner = owner;
        this.actionName = actionName;
        this.events = events;
    }

    EventUndoableEdit(final MelreRioPanel owner, final String actionName, final CalendarItem[] events, final int sourceFolderId, final int targetFolderId) {
        super();
        this.owner = owner;
        this.actionName = actionName;
        this.events = events;
        this.sourceFolderId = sourceFolderId;
        this.targetFolderId = targetFolderId;
    }

    EventUndoableEdit(final MelreRioPanel owner, final String actionName, final CalendarItem appointment, final Date oldStart, final Date oldEnd) {
        super();
        this.owner = owner;
        this.actionName = actionName;
        this.events = new CalendarItem[] { appointment };
        this.oldStart = oldStart;
        this.oldEnd = oldEnd;
    }

    @Override
    public void undo() {
        super.undo();
        // Replays a move back to the saved times with sub-mode 0 and moved false, so the replay
        // pushes no further undo entry.
        if (this.actionName == "MoveAction") {
            final Calendar startTime = new GregorianCalendar();
            final Calendar endTime = new GregorianCalendar();
            startTime.setTime(this.oldStart);
            endTime.setTime(this.oldEnd);
            new BackgroundEventAction(this.owner, (Appointment)this.events[0], null, 0, startTime, endTime, this.events[0].getReminder(), false).onComplete(BackgroundEventAction.ACTION_MOVE, BackgroundEventAction.SUCCESS_CODE);
        }
        else if (this.actionName.equals("MoveToFolderAction")) {
            // Moves every recorded item back to sourceFolderId.
            this.owner.moveItems(this.events, this.sourceFolderId, false);
        }
        else if (this.actionName == "CopyAction") {
            // Undoes a copy by deleting the copied item at its start with sub-mode 0; that delete
            // in turn registers a DeleteAction undo entry.
            new BackgroundEventAction(this.owner, (Appointment)this.events[0], null, ((Appointment)this.events[0]).getStartCalendar(), 0, null).onComplete(BackgroundEventAction.ACTION_DELETE, BackgroundEventAction.SUCCESS_CODE);
        }
        else if (this.actionName == "DeleteAction") {
            // Undoes a delete by restoring the first item. Sub-mode 10 is only carried along,
            // since the restore branch never reads actionMode.
            new BackgroundEventAction(this.owner, (Appointment)this.events[0], null, null, 10, null).onComplete(BackgroundEventAction.ACTION_RESTORE, BackgroundEventAction.SUCCESS_CODE);
        }
    }

    @Override
    public String getPresentationName() {
        String s = "";
        String itemName = "";
        // Only the first item names the label; any other items in the array are not mentioned.
        if (this.events != null && this.events[0] != null) {
            itemName = "\"" + this.events[0].toString() + "\"";
        }
        String folderName = "";
        if ((this.actionName.equals("MoveToFolderAction") || this.actionName == "CopyAction") && this.events != null && this.events[0] != null) {
            // The folder name is looked up from targetFolderId under the first item's user code;
            // only the MoveToFolderAction label uses it.
            final GroupFolderData folder = this.owner.findRecord(this.events[0].getUserCode(), this.targetFolderId, GroupFolderData.RecordType.CALENDAR);
            if (folder != null) {
                folderName = "\"" + folder.toString() + "\"";
            }
        }
        if (this.actionName == "DeleteAction") {
            s = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete") + " " + itemName;
        }
        else if (this.actionName.equals("MoveToFolderAction")) {
            s = LocaleUtils.getString("Resources/LocaleInfo", "Move_to") + " " + folderName;
        }
        else if (this.actionName == "MoveAction") {
            s = LocaleUtils.getString("Resources/LocaleInfo", "Move_to") + " " + itemName;
        }
        else if (this.actionName == "CopyAction") {
            s = LocaleUtils.getString("Resources/LocaleInfo", "Copy_to") + " " + itemName;
        }
        // Labels longer than 50 characters are cut to 50 plus an ellipsis; for example, a
        // 62-character label becomes 53 characters.
        if (s.length() > 50) {
            s = s.substring(0, 50) + "...";
        }
        return s;
    }
}
