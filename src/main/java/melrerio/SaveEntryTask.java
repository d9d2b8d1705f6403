package melrerio;

import common.ContactLinkUtils;
import common.data.AlertInfo;
import common.data.AppointmentData;
import common.data.AppointmentDetailRecord;
import common.entry.Appointment;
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
        if(item.getId() != 0 && loader.load(item.getId(), item.getUserId(), item.getFolderId()) && linkInfo != null)
        {
            loader.details.repeatType = linkInfo.repeatType;
            loader.details.repeatInterval = linkInfo.repeatInterval;
            loader.details.repeatDays = linkInfo.repeatDays;
            loader.details.repeatEnd = linkInfo.repeatEnd;
            loader.details.repeatCount = linkInfo.repeatCount;
            loader.details.repeatExceptions = linkInfo.repeatExceptions;
        }
        if(appointmentdata.id == 0)
        {
            if(link != null)
                loader.alert = link;
            else
                owner.setupAlert(loader.alert, item.getStartDate());
            if(linkInfo != null)
                loader.details = linkInfo;
            appointmentdata.userId = item.getUserId();
            appointmentdata.folderId = item.getFolderId();
        }
        appointmentdata.subject = item.getSubject();
        appointmentdata.dueDate = item.getEndDate();
        appointmentdata.description = item.description;
        appointmentdata.startDate = item.getStartDate();
        appointmentdata.endDate = item.getEndDate();
        appointmentdata.status = item.getStatus();
        appointmentdata.category = item.category;
        appointmentdata.priority = item.priority;
        appointmentdata.modifiedBy = owner.globalPool.getUserIDCode();
        EntryValue entryvalue = item.getValue(1);
        if(entryvalue != null)
            appointmentdata.notes = entryvalue.toString();
        if(contacts != null)
        {
            appointmentdata.contactIds = ContactLinkUtils.toContactIds(contacts);
            appointmentdata.contactNames = ContactLinkUtils.toContactNames(contacts, appointmentdata.id == 0);
        }
        saved = AppointmentQuery.save(owner.globalPool, loader, appointmentdata.id == 0);
        EntryValue entryvalue1 = item.getValue(4);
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
            PlannerEvent dayplannerevent = loader.toEvent(owner);
            dayplannerevent.state = 2;
            owner.updateItemState(dayplannerevent, true, true);
            owner.openEntry(0, index, dayplannerevent);
        }
    }
}
