package melrerio;

import com.uvc.data.GroupFolderData;
import com.uvc.ui.CompletionListener;

import java.awt.Cursor;
import java.util.Calendar;

class BackgroundEventAction implements CompletionListener {
    final MelreRioPanel owner;
    int actionMode;
    static final int ACTION_ADD = 1;
    static final int ACTION_DELETE = 2;
    static final int ACTION_COPY = 3;
    static final int ACTION_DUPLICATE = 4;
    static final int ACTION_MOVE = 5;
    static final int ACTION_MOVE_TO_FOLDER = 6;
    static final int ACTION_FOLDER_EDIT = 20;
    Runnable onComplete;
    boolean succeeded;
    Appointment event;
    Appointment copiedEvent;
    Calendar startTime;
    Calendar endTime;
    Calendar repeatEnd;
    int offset;
    boolean moved;
    GroupFolderData folderData;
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

    BackgroundEventAction(final MelreRioPanel owner, final Appointment event, final Calendar startTime, final int actionMode, final Calendar endTime, final Calendar repeatEnd, final int offset, final boolean moved) {
        this.owner = owner;
        this.succeeded = false;
        this.event = event;
        this.endTime = endTime;
        this.repeatEnd = repeatEnd;
        this.offset = offset;
        this.startTime = startTime;
        this.moved = moved;
        this.actionMode = actionMode;
    }

    public void onComplete(final int type, final int status) {
        if (status == 0 || status == 100) {
            this.owner.setCursor(Cursor.getPredefinedCursor(3));
            this.owner.application.getThreadPool().invokeInBackground(new EventActionTask(this, type));
        }
    }
}
