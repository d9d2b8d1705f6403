/*
 * Adds a "New appointment for task" action to the host's link menus. When the action fires, it
 * opens a new appointment dialog linked to the first selected task. Menu items are kept per
 * callback object until released, as in the message handler. The action is enabled only when the
 * first selected item has a nonzero id.
 */
package melrerio;

import common.ContactLinkUtils;
import common.EntryRecord;
import melrerio.Appointment;
import common.entry.EntryValue;

import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.UserInfoData;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenuItem;
import com.uvc.utils.ArrayMap;

import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;

class TaskLinkHandler
implements ModuleActionComponentLinkInterface {
    private ArrayMap actionItems;
    final MelreRioPanel owner;

    TaskLinkHandler(MelreRioPanel _owner) {
        this.owner = _owner;
        this.actionItems = new ArrayMap();
    }

    @Override
    public ModuleActionComponentData[] getModuleUILinkItems(ModuleActionComponentLinkInterface.ItemType itemType, Object callbackObject) {
        ModuleActionComponentData[] result = new ModuleActionComponentData[1];
        // Uses the same command string as the message action, which is the command
        // moduleUILinkActionPerformed below checks for.
        ActionMenuItem mainAction = new ActionMenuItem(ActionFactory.create("Resources/MelreRio/LocaleInfo", "New_Appointment_for_Task...", "NewContactLinkAppointmentAction", null));
        result[0] = new ModuleActionComponentData(ParentType.DEFAULT, -1, mainAction);
        this.actionItems.put(callbackObject, result);
        return result;
    }

    @Override
    public void releaseModuleUILinkItems(ModuleActionComponentLinkInterface.ItemType itemType, Object callbackObject) {
        this.actionItems.remove(callbackObject);
    }

    @Override
    public void moduleUILinkActionPerformed(ActionEvent event, int userCode, Object[] selectedItems, SaveRunnable saveRunnable) {
        UserInfoData user;
        if (event.getActionCommand().equals("NewContactLinkAppointmentAction")) {
            // A nonzero default appointment user from preferences wins. An unknown user, or one
            // whose access type has low four bits other than 2, falls back to the current user.
            if (this.owner.userPrefs.defaultAppointmentUserCode != 0) {
                userCode = this.owner.userPrefs.defaultAppointmentUserCode;
            }
            user = this.owner.findUser(userCode);
            if (user == null || (user.getAccessType() & 15) != 2) {
                userCode = this.owner.globalPool.getUserIDCode();
            }
            GregorianCalendar start = new GregorianCalendar();
            start.setTime(this.owner.getSelectedDate().getTime());
            GregorianCalendar end = new GregorianCalendar();
            this.owner.setDefaultTimes(start, end);
            ContactInfoData[] linkedContacts = null;
            // Contacts come from the first selected item's contact links; with no selection, none
            // are linked.
            if (selectedItems.length > 0) {
                linkedContacts = ContactLinkUtils.getContacts(((Appointment)selectedItems[0]).getContactLinks());
            }
            EntryDialog panel = this.owner.createEvent(null, false, false, true, userCode, start, end, linkedContacts, saveRunnable, false);
            // The subject, body, linked record and categories are copied only for a task with a
            // nonzero id; otherwise the dialog keeps its defaults.
            if (selectedItems.length > 0 && ((Appointment)selectedItems[0]).getId() != 0) {
                Appointment task = (Appointment)selectedItems[0];
                // Value 1 of the task, when present, becomes the body text; a null value gives
                // empty text.
                EntryValue valDesc = task.getValue(1);
                panel.setContent(task.getSubject(), "", valDesc == null ? "" : valDesc.toString(), null);
                panel.setLinkedItem(new EntryRecord(0, 0, 2, task.getId(), 1, 0, task.getContactLinks(), this.owner.globalPool.getUserIDCode(), task.getId()));
                panel.setFieldValue(3, task.getCategoryLinks());
            }
        }
    }

    @Override
    public void updateModuleUILinkItems(ModuleActionComponentLinkInterface.ItemType itemType, Object callbackObject, int userCode, Object[] selectedItems) {
        ModuleActionComponentData[] mainAction = (ModuleActionComponentData[])this.actionItems.get(callbackObject);
        if (mainAction != null) {
            // Enabled only when a first selected item exists and has a nonzero id, matching the
            // check that fills the dialog.
            mainAction[0].getComponent().setEnabled(selectedItems.length > 0 && ((Appointment)selectedItems[0]).getId() != 0);
        }
    }
}
