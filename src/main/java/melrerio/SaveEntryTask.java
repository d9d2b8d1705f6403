/*
 * Writes an appointment's fields to the database and then shows the result. run loads the existing
 * record when the item has an id and copies the item's fields onto the loaded data. For a new
 * record it also sets alert and details, then saves through AppointmentQuery. runSwingUpdate runs
 * only after a successful save: it rebuilds a PlannerEvent from the loader, updates the panel and
 * opens the event at the stored index.
 */
package melrerio;

import common.ContactLinkUtils;
import common.calendar.AlertInfo;
import common.calendar.AppointmentData;
import common.calendar.AppointmentDetailRecord;
import melrerio.Appointment;
import common.entry.EntryValue;

import com.uvc.data.ContactInfoData;
import com.uvc.ui.TaskCallback;

import melrerio.db.AppointmentQuery;

class SaveEntryTask
    implements
        TaskCallback
{
    private boolean saved;
    private EntryDataLoader loader;
    final Appointment item;
    final AppointmentDetailRecord linkInfo;
    final AlertInfo link;
    final ContactInfoData contacts[];
    final int index;
    final MelreRioPanel owner;

    SaveEntryTask(MelreRioPanel dayplannerpanel, Appointment appointment, AppointmentDetailRecord appointmentdetailrecord, AlertInfo alertinfo, ContactInfoData acontactinfodata[], int i)
    {
        owner = dayplannerpanel;
        item = appointment;
        linkInfo = appointmentdetailrecord;
        link = alertinfo;
        contacts = acontactinfodata;
        index = i;
        saved = false;
    }

    @Override
    public void run()
    {
        loader = new EntryDataLoader(owner.application);
        AppointmentData appointmentdata = loader.data;
        // For an existing entry that loads and comes with detail info, only the recurrence fields
        // are copied onto the loaded details, and the rest are kept.
        if(item.getId() != 0 && loader.load(item.getId(), item.getUserCode(), item.getFolderCode()) && linkInfo != null)
        {
            loader.details.recurrenceType = linkInfo.recurrenceType;
            loader.details.interval = linkInfo.interval;
            loader.details.dayOfWeek = linkInfo.dayOfWeek;
            loader.details.patternEndDate = linkInfo.patternEndDate;
            loader.details.recurrenceType = linkInfo.recurrenceType;
        }
        // An id still 0 here marks an insert. It takes the given alert or one set up from the
        // start time, the given details, and the item's user and folder.
        if(appointmentdata.id == 0)
        {
            if(link != null)
                loader.alert = link;
            else
                owner.setupAlert(loader.alert, item.getStart());
            if(linkInfo != null)
                loader.details = linkInfo;
            appointmentdata.userCode = item.getUserCode();
            appointmentdata.folderCode = item.getFolderCode();
        }
        appointmentdata.subject = item.getSubject();
        appointmentdata.endDate = item.getEnd();
        appointmentdata.notes = item.getNotes();
        appointmentdata.startDate = item.getStart();
        appointmentdata.endDate = item.getEnd();
        appointmentdata.status = item.getStatus();
        appointmentdata.category = item.category;
        appointmentdata.priority = item.priority;
        appointmentdata.modifiedBy = owner.globalPool.getUserIDCode();
        // Value 1, when present, replaces the notes taken from getNotes.
        EntryValue entryvalue = item.getValue(1);
        if(entryvalue != null)
            appointmentdata.notes = entryvalue.toString();
        // Without contacts the loaded contact links are left as they are.
        if(contacts != null)
        {
            appointmentdata.contactLinks = ContactLinkUtils.toLinkString(contacts);
        }
        // The last argument asks for an insert while the data's id is still 0.
        saved = AppointmentQuery.save(owner.globalPool, loader, appointmentdata.id == 0);
        EntryValue entryvalue1 = item.getValue(4);
        // For a new item, value 4 is written in a separate update after the save, using the data's
        // id, read after saving, as savedId.
        if(saved && entryvalue1 != null && item.getId() == 0)
        {
            item.savedId = appointmentdata.id;
            AppointmentQuery.updateValue(owner.globalPool, 7, item, entryvalue1.toString(), false);
        }
    }

    @Override
    public void runSwingUpdate()
    {
        if(saved)
        {
            PlannerEvent dayplannerevent = loader.toPlannerEvent(owner);
            dayplannerevent.state = 2;
            owner.updateItem(dayplannerevent, true, true);
            owner.openEntry(0, index, dayplannerevent);
        }
    }
}
