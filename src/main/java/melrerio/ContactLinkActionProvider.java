package melrerio;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.UserInfoData;
import com.uvc.module.ModuleActionComponentInterface;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.ui.ActionMenuItem;
import com.uvc.ui.LocalizedActions;
import com.uvc.utils.ArrayMap;

import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;

import common.ContactLinkUtils;
import common.EntryRecord;
import common.data.LinkData;

class ContactLinkActionProvider
    implements
        ModuleActionComponentLinkInterface
{
    private ArrayMap itemMap;
    final MelreRioPanel owner;

    ContactLinkActionProvider(MelreRioPanel dayplannerpanel)
    {
        owner = dayplannerpanel;
        itemMap = new ArrayMap();
    }

    public ModuleActionComponentData[] getModuleUILinkItems(com.uvc.module.ModuleActionComponentLinkInterface.ItemType itemtype, Object obj)
    {
        ModuleActionComponentData amoduleactioncomponentdata[] = new ModuleActionComponentData[1];
        ActionMenuItem actionmenuitem = new ActionMenuItem(LocalizedActions.create("Resources/MelreRio/LocaleInfo", "New_Appointment_for_Note...", "NewContactLinkAppointmentAction", null));
        amoduleactioncomponentdata[0] = new ModuleActionComponentData(ModuleActionComponentInterface.ParentType.DEFAULT, -1, actionmenuitem);
        itemMap.put(obj, amoduleactioncomponentdata);
        return amoduleactioncomponentdata;
    }

    public void releaseModuleUILinkItems(com.uvc.module.ModuleActionComponentLinkInterface.ItemType itemtype, Object obj)
    {
        itemMap.remove(obj);
    }

    @Override
    public void moduleUILinkActionPerformed(ActionEvent actionevent, int i, Object aobj[], SaveRunnable saverunnable)
    {
        if(actionevent.getActionCommand().equals("NewContactLinkAppointmentAction"))
        {
            if(owner.userPrefs.defaultAppointmentUserCode != 0)
                i = owner.userPrefs.defaultAppointmentUserCode;
            UserInfoData userinfodata = owner.findUser(i);
            if(userinfodata == null || (userinfodata.getAccessType() & 0xf) != 2)
                i = owner.globalPool.getUserIDCode();
            GregorianCalendar gregoriancalendar = new GregorianCalendar();
            gregoriancalendar.setTime(owner.getSelectedDate().getTime());
            GregorianCalendar gregoriancalendar1 = new GregorianCalendar();
            owner.setDefaultTimes(gregoriancalendar, gregoriancalendar1);
            EntryDialog entrydialog = owner.createEvent(null, false, false, true, i, gregoriancalendar, gregoriancalendar1, aobj.length <= 0 ? null : ContactLinkUtils.getContacts(((LinkData)aobj[0]).contactIds), saverunnable, false);
            if(aobj.length > 0 && ((LinkData)aobj[0]).noteId != 0)
            {
                LinkData linkdata = (LinkData)aobj[0];
                entrydialog.setContent(linkdata.subject, "", linkdata.text != null ? linkdata.text : "", null);
                entrydialog.setLinkedItem(new EntryRecord(0, 0, 3, linkdata.noteId, 1, 0, linkdata.ownerId, owner.globalPool.getUserIDCode(), 0));
                entrydialog.setFieldValue(3, linkdata.category);
            }
        }
    }

    public void updateModuleUILinkItems(com.uvc.module.ModuleActionComponentLinkInterface.ItemType itemtype, Object obj, int i, Object aobj[])
    {
        ModuleActionComponentData amoduleactioncomponentdata[] = (ModuleActionComponentData[])(ModuleActionComponentData[])itemMap.get(obj);
        if(amoduleactioncomponentdata != null)
            amoduleactioncomponentdata[0].getComponent().setEnabled(aobj.length > 0 && ((LinkData)aobj[0]).noteId != 0);
    }
}
