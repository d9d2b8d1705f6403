/*
 * Runs one BackgroundEventAction in two phases. run does the database and messaging work for the
 * chosen mode and records the outcome in the action's succeeded flag. runSwingUpdate then applies
 * the matching screen, undo and window changes, but only when that flag is set. mode is the type
 * given to onComplete and picks the branch; the action's actionMode is a separate sub-mode.
 * refreshFolder, startDate and endDate carry facts from run to runSwingUpdate, so run must finish
 * first.
 */
package melrerio;

import common.EventQuery;
import app.folders.EventFolderActions;
import calendar.records.CalendarItem;
import melrerio.db.AppointmentQuery;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.services.WindowInterface;
import com.uvc.ui.TaskCallback;

import java.util.ArrayList;
import java.util.Date;

class EventActionTask implements TaskCallback {
    final BackgroundEventAction task;
    final int mode;
    boolean refreshFolder;
    Date startDate;
    Date endDate;

    EventActionTask(final BackgroundEventAction task, final int mode) {
        this.task = task;
        this.mode = mode;
        this.refreshFolder = false;
    }

    @Override
    public void run() {
        // Unknown modes do nothing and leave succeeded false.
        switch (this.mode) {
            default: {
                break;
            }
            case BackgroundEventAction.ACTION_DELETE:
            case BackgroundEventAction.ACTION_MOVE_OCCURRENCE: {
                // For sub-mode 0, an item with flag 0x10 clears the folder cache before removal is
                // tried, so the clear happens even if removal fails.
                if (this.task.actionMode == 0 && (this.task.event.flags & 0x10) > 0) {
                    this.task.owner.clearFolderCache(2, 0, this.task.event);
                }
                // Removal uses actionMode and the startTime instant. Everything below runs only if
                // removal reports success; otherwise succeeded stays false.
                if (AppointmentQuery.removeAppointment(this.task.owner.globalPool, this.task.actionMode, this.task.event.getId(), this.task.event.getUserCode(), this.task.startTime.getTime(), true)) {
                    this.task.owner.moveItem(this.task.event, this.task.startTime, this.task.actionMode);
                    if (this.task.onComplete != null) {
                        // The caller's callback runs inside run, after the in-memory move and
                        // before the occurrence copy or the realtime message.
                        this.task.onComplete.run();
                    }
                    if (this.mode == BackgroundEventAction.ACTION_MOVE_OCCURRENCE) {
                        final Date repeatEnd = this.task.owner.shiftRepeatEnd(this.task.event, this.task.newStart);
                        // MOVE_OCCURRENCE passes null where MOVE passes the event. If the check
                        // fails, run returns with succeeded false after the occurrence was already
                        // removed above, so runSwingUpdate makes none of its updates.
                        if (!this.task.owner.checkDoubleBooking(this.task.owner, null, this.task.newStart.getTime(), this.task.newEnd.getTime(), this.task.owner.findRecord(this.task.event.getUserCode(), this.task.event.getFolderCode(), GroupFolderData.RecordType.CALENDAR), this.task.event)) {
                            return;
                        }
                        // The copy requires the event to be a PlannerEvent. It is inserted with
                        // sub-mode 10, the new times and the shifted repeat end, with flag 0x1
                        // added, and with the default reminder only if the original had a
                        // reminder.
                        this.task.copiedEvent = new PlannerEvent((PlannerEvent)this.task.event);
                        if (AppointmentQuery.insertAppointment(this.task.owner.globalPool, 10, this.task.copiedEvent, this.task.event.getUserCode(), this.task.event.getFolderCode(), this.task.newStart.getTime(), this.task.newEnd.getTime(), repeatEnd, (this.task.event.getReminder() != 0) ? this.task.owner.userPrefs.defaultReminder : 0, this.task.event.flags | 0x1, true)) {
                            // The in-memory copy is set to match what was stored, so updateItem
                            // later shows the new times, the reminder, state 0 and flag 0x1.
                            this.task.copiedEvent.setStart(this.task.newStart.getTime());
                            this.task.copiedEvent.setEnd(this.task.newEnd.getTime());
                            if (this.task.copiedEvent.reminderMinutes != 0) {
                                this.task.copiedEvent.reminderMinutes = (short)this.task.owner.userPrefs.defaultReminder;
                            }
                            this.task.copiedEvent.state = 0;
                            this.task.copiedEvent.flags |= 0x1;
                            this.task.succeeded = true;
                        }
                        // Leaving here skips the realtime message and the refreshFolder step
                        // below, so refreshFolder is always false for MOVE_OCCURRENCE.
                        break;
                    }
                    // True when the item belongs to a user code other than the pool's current
                    // user. Its preference entry is removed now and refreshed in runSwingUpdate.
                    this.refreshFolder = this.task.event.getUserCode() != this.task.owner.globalPool.getUserIDCode();
                    if (this.refreshFolder) {
                        this.task.owner.userPrefs.removeEntry(1, this.task.event.getId());
                    }
                    // Message type 8 is sent with the event's folder code as both the source and
                    // the target folder.
                    this.task.owner.sendRealtimeMessage(8, this.task.event.getId(), this.task.event.getUserCode(), this.task.event.getFolderCode(), this.task.event.getFolderCode(), true);
                    this.task.succeeded = true;
                    break;
                }
                break;
            }
            case BackgroundEventAction.ACTION_RESTORE: {
                // Restores by id and user code; runSwingUpdate then redraws the restored event
                // through updateItem.
                if (AppointmentQuery.restoreAppointment(this.task.owner.globalPool, this.task.event.getId(), this.task.event.getUserCode(), null, true)) {
                    this.task.owner.sendRealtimeMessage(8, this.task.event.getId(), this.task.event.getUserCode(), this.task.event.getFolderCode(), this.task.event.getFolderCode(), true);
                    this.task.succeeded = true;
                    break;
                }
                break;
            }
            case BackgroundEventAction.ACTION_NOTIFY_CHANGE:
            case BackgroundEventAction.ACTION_NOTIFY_CANCEL: {
                // Cancel is signalled by mode, not actionMode. Both events are cast to
                // PlannerEvent, and copiedEvent may be null when the first constructor was given
                // null.
                this.task.succeeded = InvitationPanel.processInvitationChanges(this.task.owner.frame, this.task.owner, this.task.owner.application, (PlannerEvent)this.task.event, (PlannerEvent)this.task.copiedEvent, this.mode == BackgroundEventAction.ACTION_NOTIFY_CANCEL, this.task.actionMode, this.task.startTime);
                break;
            }
            case BackgroundEventAction.ACTION_MOVE: {
                if (!this.task.owner.checkDoubleBooking(this.task.owner, this.task.event, this.task.newStart.getTime(), this.task.newEnd.getTime(), this.task.owner.findRecord(this.task.event.getUserCode(), this.task.event.getFolderCode(), GroupFolderData.RecordType.CALENDAR), this.task.event)) {
                    return;
                }
                // Attendees' calendars are checked only for events the user owns. A copy of the
                // event with the new times is tested against the invitations found, and a failed
                // check returns with succeeded false.
                if (this.task.event.isOwnedByMe()) {
                    final ArrayList invitations = EventQuery.findInvitations(this.task.owner.application, null, this.task.event.getId(), this.task.event.getUserCode(), false, false, 0);
                    final PlannerEvent replacementEvent = new PlannerEvent((PlannerEvent)this.task.event);
                    replacementEvent.setStart(this.task.newStart.getTime());
                    replacementEvent.setEnd(this.task.newEnd.getTime());
                    if (!InvitationPanel.checkAttendeeConflicts(invitations, replacementEvent, this.task.owner, this.task.owner)) {
                        return;
                    }
                }
                final Date repeatEnd = this.task.owner.shiftRepeatEnd(this.task.event, this.task.newStart);
                // The old times are saved before rescheduling, so that runSwingUpdate can record a
                // MoveAction undo that restores them.
                this.startDate = this.task.event.getStart();
                this.endDate = this.task.event.getEnd();
                if (AppointmentQuery.rescheduleAppointment(this.task.owner.globalPool, this.task.event, this.task.newStart.getTime(), this.task.newEnd.getTime(), repeatEnd, this.task.reminder, true)) {
                    // Unlike the delete branch, the cache is cleared with 1, and only after the
                    // reschedule succeeds.
                    if ((this.task.event.flags & 0x10) > 0) {
                        this.task.owner.clearFolderCache(1, 0, this.task.event);
                    }
                    // The in-memory event changes only after the database accepts the reschedule,
                    // which keeps the two in step.
                    this.task.event.setStart(this.task.newStart.getTime());
                    this.task.event.setEnd(this.task.newEnd.getTime());
                    this.task.event.reminderMinutes = (short)this.task.reminder;
                    this.task.succeeded = true;
                    break;
                }
                break;
            }
            case BackgroundEventAction.ACTION_FOLDER_EDIT: {
                // Uses folderData from the two-argument constructor; the other fields play no part
                // in this branch.
                this.task.succeeded = EventFolderActions.updateFolder(this.task.owner.globalPool, this.task.folderData, true);
                break;
            }
        }
    }

    @Override
    public void runSwingUpdate() {
        if (this.task.succeeded) {
            switch (this.mode) {
                case BackgroundEventAction.ACTION_DELETE:
                case BackgroundEventAction.ACTION_MOVE_OCCURRENCE: {
                    if (this.mode == BackgroundEventAction.ACTION_MOVE_OCCURRENCE) {
                        this.task.owner.updateItem(this.task.copiedEvent, true, true);
                        this.task.owner.notifyInvitees(this.task.event, this.task.copiedEvent, this.task.startTime, 105);
                    }
                    else {
                        // Only sub-mode 0 deletes are undoable; undoing one restores the item
                        // through a DeleteAction entry.
                        if (this.task.actionMode == 0) {
                            this.task.owner.application.getUndoManager().addEdit(new EventUndoableEdit(this.task.owner, "DeleteAction", new CalendarItem[] { this.task.event }));
                        }
                        // Invitees get code 103 for sub-mode 1 and 104 for any other delete; the
                        // occurrence move above uses 105.
                        this.task.owner.notifyInvitees(this.task.event, null, this.task.startTime, (this.task.actionMode == 1) ? 103 : 104);
                        this.task.owner.refreshScreen(RefreshType.NORMAL, null);
                    }
                    if (this.refreshFolder) {
                        this.task.owner.userPrefs.refreshEntry(1, this.task.event.getId(), false, true);
                    }
                    // Any open window showing the item is closed through doClose(false).
                    final WindowInterface wi = this.task.owner.findOpenWindow(this.task.event);
                    if (wi != null) {
                        wi.doClose(false);
                        break;
                    }
                    break;
                }
                case BackgroundEventAction.ACTION_NOTIFY_CANCEL:
                case BackgroundEventAction.ACTION_NOTIFY_CHANGE: {
                    this.task.owner.refreshScreen(RefreshType.NORMAL, null);
                    break;
                }
                case BackgroundEventAction.ACTION_RESTORE: {
                    this.task.owner.updateItem(this.task.event, true, true);
                    break;
                }
                case BackgroundEventAction.ACTION_MOVE: {
                    // moved is false when an undo replays the move, so undoing a move does not
                    // push a new undo entry.
                    if (this.task.moved) {
                        this.task.owner.application.getUndoManager().addEdit(new EventUndoableEdit(this.task.owner, "MoveAction", this.task.event, this.startDate, this.endDate));
                    }
                    this.task.owner.updateItem(this.task.event, false, true);
                    final WindowInterface wi = this.task.owner.findOpenWindow(this.task.event);
                    if (wi != null) {
                        wi.doClose(false);
                        break;
                    }
                    break;
                }
                case BackgroundEventAction.ACTION_FOLDER_EDIT: {
                    this.task.owner.userPrefs.reloadFolders();
                    this.task.owner.refreshScreen(RefreshType.UPDATEPREFFOLDERS, null);
                    this.task.owner.userPrefs.storeFolders();
                    break;
                }
            }
        }
        // Runs whether or not the action succeeded, and clears the wait cursor set in onComplete.
        this.task.owner.setCursor(null);
    }
}
