/*
 * Copies planner events into a given user and folder, optionally giving each copy a new start and
 * end. run does the database work and collects each successful copy in addedEntries.
 * runSwingUpdate, which must come after run, reads that list, resets the cursor, sends a realtime
 * message, registers one undo edit for all copies and refreshes the views.
 */
package melrerio;

import melrerio.Appointment;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.ui.TaskCallback;

import melrerio.db.AppointmentQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class CopyEntriesTask
    implements
        TaskCallback
{
    ArrayList addedEntries;
    final Appointment entries[];
    /**
     * A null startDate keeps each copy's own times and skips the shiftRepeatEnd step.
     */
    final Date startDate;
    final Date endDate;
    final int userCode;
    final int folderCode;
    final MelreRioPanel owner;

    CopyEntriesTask(MelreRioPanel owner, Appointment entries[], Date startDate, Date endDate, int userCode, int folderCode)
    {
        this.owner = owner;
        this.entries = entries;
        this.startDate = startDate;
        this.endDate = endDate;
        this.userCode = userCode;
        this.folderCode = folderCode;
        addedEntries = new ArrayList();
    }

    @Override
    public void run()
    {
        for(int i = 0; i < entries.length; i++)
        {
            Appointment appointment = entries[i];
            // Skips null entries, unsaved entries with id 0, and anything that is not a
            // PlannerEvent.
            if(appointment == null || appointment.getId() == 0 || !(appointment instanceof PlannerEvent))
                continue;
            Date date = null;
            if(startDate != null)
            {
                // The constructor's date is overwritten right away by setTime.
                Calendar calendar = new GregorianCalendar(1970, 1, 1);
                calendar.setTime(startDate);
                // The date derived from the original and the new start is passed to copyEntry as
                // its eighth argument.
                date = owner.shiftRepeatEnd(appointment, calendar);
            }
            // Works on a copy so the source entry stays unchanged; read-only copies are skipped.
            PlannerEvent dayplannerevent = new PlannerEvent((PlannerEvent)appointment);
            if(dayplannerevent.isReadOnly())
                continue;
            if(startDate != null)
            {
                dayplannerevent.setStart(startDate);
                dayplannerevent.setEnd(endDate);
            }
            // A copy that fails the double-booking check against the target calendar folder is not
            // made.
            if(!owner.checkDoubleBooking(owner, dayplannerevent, startDate, endDate, owner.findRecord(userCode, folderCode, GroupFolderData.RecordType.CALENDAR), null))
                continue;
            // clear flag bit 0x1000 on the copy
            dayplannerevent.flags &= -4097;
            // Only when copyEntry reports success is the copy given the target user and folder and
            // recorded for the UI step.
            if(AppointmentQuery.copyEntry(owner.globalPool, 11, dayplannerevent, userCode, folderCode, startDate, endDate, date, -1, 0, true))
            {
                dayplannerevent.userCode = userCode;
                dayplannerevent.folderCode = folderCode;
                addedEntries.add(dayplannerevent);
            }
        }

    }

    @Override
    public void runSwingUpdate()
    {
        owner.setCursor(null);
        // With no successful copies nothing is refreshed, though the cursor is still reset.
        if(addedEntries.size() > 0)
        {
            PlannerEvent adayplannerevent[] = (PlannerEvent[])addedEntries.toArray(new PlannerEvent[addedEntries.size()]);
            // Several copies send one message that carries only the folder; a single copy sends
            // its own id, user and folder.
            if(adayplannerevent.length > 1)
                owner.sendRealtimeMessage(8, 0, 0, folderCode, folderCode, false);
            else
                owner.sendRealtimeMessage(8, adayplannerevent[0].getId(), adayplannerevent[0].getUserCode(), adayplannerevent[0].getFolderCode(), adayplannerevent[0].getFolderCode(), false);
            // One undo edit covers every copy made in this run.
            owner.application.getUndoManager().addEdit(new EventUndoableEdit(owner, "CopyAction", adayplannerevent));
            for(int i = 0; i < adayplannerevent.length; i++)
                owner.updateItem(adayplannerevent[i], true, false);

            owner.refreshModuleViews();
            owner.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
        }
    }
}
