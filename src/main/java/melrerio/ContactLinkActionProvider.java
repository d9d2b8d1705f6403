/*
 * Supplies one "new appointment" menu item for linked items and opens a prefilled appointment
 * dialog when that item fires. The host builds the item with getModuleUILinkItems, enables it
 * against the current selection with updateModuleUILinkItems, handles clicks in
 * moduleUILinkActionPerformed and drops it with releaseModuleUILinkItems. The built arrays are
 * kept in itemMap under the object passed in, so an update only reaches items that were built and
 * not yet released.
 */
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
    /**
     * Maps each caller-supplied key object to the item array built for it, so later updates can
     * find the menu item again.
     */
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
        // moduleUILinkActionPerformed matches on this command string, so the two must be changed
        // together or the action never runs.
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
    public void moduleUILinkActionPerformed(ActionEvent event, int userCode, Object selectedItems[], SaveRunnable onSave)
    {
        if(event.getActionCommand().equals("NewContactLinkAppointmentAction"))
        {
            // A nonzero default appointment user in the preferences overrides the user passed in;
            // zero means none is set.
            if(owner.userPrefs.defaultAppointmentUserCode != 0)
                userCode = owner.userPrefs.defaultAppointmentUserCode;
            UserInfoData userinfodata = owner.findUser(userCode);
            // Falls back to the logged-in user when the chosen user is unknown or the low four
            // bits of its access type are not 2.
            if(userinfodata == null || (userinfodata.getAccessType() & 0xf) != 2)
                userCode = owner.globalPool.getUserIDCode();
            GregorianCalendar start = new GregorianCalendar();
            // The start begins on the panel's selected date, and both calendars are then handed to
            // setDefaultTimes.
            start.setTime(owner.getSelectedDate().getTime());
            GregorianCalendar end = new GregorianCalendar();
            owner.setDefaultTimes(start, end);
            // Contacts come from the first selected item's contactIds only, and none are passed
            // for an empty selection; selected items are cast to LinkData.
            EntryDialog entrydialog = owner.createEvent(null, false, false, true, userCode, start, end, selectedItems.length <= 0 ? null : ContactLinkUtils.getContacts(((LinkData)selectedItems[0]).contactIds), onSave, false);
            // Only a first item with a nonzero noteId fills subject, text, the linked record and
            // field 3; a null text becomes an empty string.
            if(selectedItems.length > 0 && ((LinkData)selectedItems[0]).noteId != 0)
            {
                LinkData linkdata = (LinkData)selectedItems[0];
                entrydialog.setContent(linkdata.subject, "", linkdata.text != null ? linkdata.text : "", null);
                entrydialog.setLinkedItem(new EntryRecord(0, 0, 3, linkdata.noteId, 1, 0, linkdata.ownerId, owner.globalPool.getUserIDCode(), 0));
                entrydialog.setFieldValue(3, linkdata.category);
            }
        }
    }

    public void updateModuleUILinkItems(com.uvc.module.ModuleActionComponentLinkInterface.ItemType itemtype, Object obj, int userCode, Object selectedItems[])
    {
        ModuleActionComponentData amoduleactioncomponentdata[] = (ModuleActionComponentData[])itemMap.get(obj);
        if(amoduleactioncomponentdata != null)
            amoduleactioncomponentdata[0].getComponent().setEnabled(selectedItems.length > 0 && ((LinkData)selectedItems[0]).noteId != 0);
    }
}
