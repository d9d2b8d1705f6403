/*
 * Holds the inputs for one calendar operation (delete, restore, invitation notice, move,
 * occurrence move or folder edit) and, as a completion listener, hands it to a background task.
 * The type passed to onComplete chooses the operation, not actionMode, which is only forwarded as
 * a sub-mode to the database and notification calls. EventActionTask reads and writes these fields
 * and sets succeeded when the work is done.
 */
package melrerio;

import com.uvc.data.GroupFolderData;
import com.uvc.ui.CompletionListener;

import java.awt.Cursor;
import java.util.Calendar;

class BackgroundEventAction implements CompletionListener {
    final MelreRioPanel owner;
    /**
     * Sub-mode forwarded to removal and invitation processing; a value of 0 also enables the
     * folder-cache clear and the delete undo entry.
     */
    int actionMode;
    static final int ACTION_DELETE = 1;
    static final int ACTION_RESTORE = 2;
    static final int ACTION_NOTIFY_CHANGE = 3;
    static final int ACTION_NOTIFY_CANCEL = 4;
    static final int ACTION_MOVE = 5;
    static final int ACTION_MOVE_OCCURRENCE = 6;
    static final int ACTION_FOLDER_EDIT = 20;
    Runnable onComplete;
    boolean succeeded;
    Appointment event;
    Appointment copiedEvent;
    Calendar startTime;
    Calendar newStart;
    Calendar newEnd;
    int reminder;
    boolean moved;
    GroupFolderData folderData;
    /**
     * Status that onComplete accepts besides 0; callers that start an action themselves pass it.
     */
    static final int SUCCESS_CODE = 100;

    BackgroundEventAction(final MelreRioPanel owner, final Appointment event, final Appointment copiedEvent, final Calendar startTime, final int actionMode, final Runnable onComplete) {
        this.owner = owner;
        this.succeeded = false;
        this.event = event;
        this.copiedEvent = copiedEvent;
        this.startTime = startTime;
        this.actionMode = actionMode;
        this.onComplete = onComplete;
    }

    BackgroundEventAction(final MelreRioPanel owner, final GroupFolderData folderData) {
        this.owner = owner;
        this.succeeded = false;
        this.folderData = folderData;
    }

    BackgroundEventAction(final MelreRioPanel owner, final Appointment event, final Calendar startTime, final int actionMode, final Calendar newStart, final Calendar newEnd, final int reminder, final boolean moved) {
        this.owner = owner;
        this.succeeded = false;
        this.event = event;
        this.newStart = newStart;
        this.newEnd = newEnd;
        this.reminder = reminder;
        this.startTime = startTime;
        this.moved = moved;
        this.actionMode = actionMode;
    }

    /**
     * Any other status is ignored. On success, the wait cursor stays on until
     * EventActionTask.runSwingUpdate clears it.
     */
    public void onComplete(final int type, final int status) {
        if (status == 0 || status == SUCCESS_CODE) {
            this.owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.owner.application.getThreadPool().invokeInBackground(new EventActionTask(this, type));
        }
    }
}
