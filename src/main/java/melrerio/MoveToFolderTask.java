/*
 * Moves planner events to a target folder and then updates the screen. run checks each eligible
 * entry for double booking and changes its folder in the database, recording success in moved and
 * the source folder in sourceFolderId. runSwingUpdate reads those fields to add an undo edit when
 * undoable is set, send a realtime message, close open windows for the entries and refresh the
 * views.
 */
package melrerio;

import melrerio.Appointment;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.services.WindowInterface;
import com.uvc.ui.TaskCallback;

import melrerio.db.AppointmentQuery;

class MoveToFolderTask
    implements
        TaskCallback
{
    boolean moved;
    int spareCount;
    /**
     * Holds the folder of the last entry moved, so when entries come from several folders only
     * that one reaches the undo edit and the message.
     */
    int sourceFolderId;
    final Appointment entries[];
    final int targetFolderId;
    final boolean undoable;
    final MelreRioPanel owner;

    MoveToFolderTask(MelreRioPanel owner, Appointment entries[], int targetFolderId, boolean undoable)
    {
        this.owner = owner;
        this.entries = entries;
        this.targetFolderId = targetFolderId;
        this.undoable = undoable;
        moved = false;
        spareCount = 0;
        sourceFolderId = 0;
    }

    @Override
    public void run()
    {
        Appointment appointment = null;
        for(int i = 0; i < entries.length; i++)
        {
            Appointment appointment1 = entries[i];
            if(appointment1 == null || appointment1.getId() == 0 || !(appointment1 instanceof PlannerEvent))
                continue;
            // The first valid entry is the reference. Later entries must share its record type and
            // user code and must not be read-only, a test the first entry itself skips.
            if(appointment == null)
            {
                appointment = appointment1;
            } else
            {
                if(appointment.getRecordType() != appointment1.getRecordType())
                    continue;
                if(appointment.getUserCode() != appointment1.getUserCode())
                    continue;
                if(appointment1.isReadOnly())
                    continue;
            }
            // Because of &&, the database update runs only after the double-booking check passes,
            // and only then does the entry's folder change in memory.
            if(owner.checkDoubleBooking(owner, (PlannerEvent)appointment1, appointment1.getStart(), appointment1.getEnd(), owner.findRecord(appointment1.getUserCode(), targetFolderId, GroupFolderData.RecordType.CALENDAR), appointment1) && AppointmentQuery.updateFolder(owner.globalPool, 2, (PlannerEvent)appointment1, appointment1.getFolderCode(), targetFolderId, true))
            {
                sourceFolderId = appointment1.getFolderCode();
                appointment1.folderCode = targetFolderId;
                moved = true;
            }
        }

    }

    @Override
    public void runSwingUpdate()
    {
        owner.setCursor(null);
        if(moved)
        {
            if(undoable)
                owner.application.getUndoManager().addEdit(new EventUndoableEdit(owner, "MoveToFolderAction", entries, sourceFolderId, targetFolderId));
            // With several entries, one folder-level message is sent. With one, the entry's own
            // folder is used, which after a successful move already equals targetFolderId.
            if(entries.length > 1)
                owner.sendRealtimeMessage(8, 0, 0, targetFolderId, sourceFolderId, false);
            else
                owner.sendRealtimeMessage(8, entries[0].getId(), entries[0].getUserCode(), entries[0].getFolderCode(), sourceFolderId, false);
            // Every PlannerEvent in the array has its open window closed and is refreshed,
            // including entries that were skipped or failed to move.
            for(int i = 0; i < entries.length; i++)
            {
                Appointment appointment = entries[i];
                if(appointment == null || !(appointment instanceof PlannerEvent))
                    continue;
                PlannerEvent dayplannerevent = (PlannerEvent)appointment;
                WindowInterface windowinterface = owner.findOpenWindow(dayplannerevent);
                if(windowinterface != null)
                    windowinterface.doClose(false);
                owner.updateItem(appointment, false, false);
            }

            owner.refreshModuleViews();
            owner.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
        }
    }
}
