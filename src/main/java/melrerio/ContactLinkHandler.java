/*
 * Adds a single "New appointment for message" action to the host's link menus. When the action
 * fires, it opens a new appointment dialog filled from the first selected mail message. The host
 * asks for menu items per callback object, and these are kept in actionItems until released. This
 * lets updateModuleUILinkItems enable the action only while something is selected.
 */
package melrerio;

import common.EntryRecord;
import common.MessageUtils;

import com.uvc.data.ContactInfoData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.UserInfoData;
import com.uvc.mail.MailMessage;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenuItem;
import com.uvc.utils.ArrayMap;

import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;

class ContactLinkHandler
implements ModuleActionComponentLinkInterface {
    /**
     * Holds menu items per callback object: entries are put in getModuleUILinkItems and removed in
     * releaseModuleUILinkItems.
     */
    private ArrayMap actionItems;
    final MelreRioPanel owner;

    ContactLinkHandler(MelreRioPanel _owner) {
        this.owner = _owner;
        this.actionItems = new ArrayMap();
    }

    @Override
    public ModuleActionComponentData[] getModuleUILinkItems(ModuleActionComponentLinkInterface.ItemType itemType, Object callbackObject) {
        ModuleActionComponentData[] result = new ModuleActionComponentData[1];
        ActionMenuItem mainAction = new ActionMenuItem(ActionFactory.create("Resources/MelreRio/LocaleInfo", "New_Appointment_for_Message...", "NewContactLinkAppointmentAction", null));
        result[0] = new ModuleActionComponentData(ParentType.DEFAULT, -1, mainAction);
        // Kept so that later update calls for the same callback object can reach this menu item.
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
        // Only this command is handled; any other command does nothing.
        if (event.getActionCommand().equals("NewContactLinkAppointmentAction")) {
            // A nonzero default appointment user from preferences replaces the passed code. If
            // that user is unknown, or the low four bits of its access type are not 2, the current
            // user's code is used instead.
            if (this.owner.userPrefs.defaultAppointmentUserCode != 0) {
                userCode = this.owner.userPrefs.defaultAppointmentUserCode;
            }
            user = this.owner.findUser(userCode);
            if (user == null || (user.getAccessType() & 15) != 2) {
                userCode = this.owner.globalPool.getUserIDCode();
            }
            GregorianCalendar start = new GregorianCalendar();
            // The start takes the panel's selected date, and both calendars are then handed to
            // setDefaultTimes.
            start.setTime(this.owner.getSelectedDate().getTime());
            GregorianCalendar end = new GregorianCalendar();
            this.owner.setDefaultTimes(start, end);
            if (selectedItems.length > 0) {
                // The first selection must be a MailMessage; only that one is used.
                MailMessage msg = (MailMessage)selectedItems[0];
                String address = "";
                ContactInfoData[] linkedContacts = null;
                // The address used to match contacts comes from the first recipient when the
                // message has a source user code and recipients. Otherwise it comes from the
                // sender, and with neither no contacts are linked.
                if (msg.getSrcUserIDCode() != -1 && msg.getRecipients() != null && msg.getRecipients().length != 0) {
                    address = msg.getRecipients()[0].getAddress();
                } else if (msg.isFromUserInfoSet()) {
                    address = msg.getFrom()[0].getAddress();
                }
                if (address.length() > 0) {
                    linkedContacts = this.owner.application.getAddressBookModule().getContactsFromEmail(address, true);
                }
                EntryDialog panel = this.owner.createEvent(null, false, false, true, userCode, start, end, linkedContacts, saveRunnable,false);
                String msgText = msg.getMessageString(2);
                // Encrypted messages, and messages with command 120, get an empty text, so their
                // content is not copied into the appointment body.
                if (msg.isEncrypted() || msg.getCmd() == 120) {
                    msgText = "";
                }
                String body = MessageUtils.formatBody(msg, null, msgText, false);
                panel.setContent(msg.getSubject(), "", body, msg.getMimeString());
                panel.setAttachments(msg.getFileAttachments());
                // The linked record names the other party: the recipient user for sent messages,
                // the sender otherwise.
                panel.setLinkedItem(new EntryRecord(0, 0, 100, msg.getDBCode(), 1, 0, msg.isSent() ? msg.getDestUserIDCode() : msg.getSrcUserIDCode(), this.owner.globalPool.getUserIDCode(), msg.isPrivate()));
                // Field 3 of the new entry receives the message's category links.
                panel.setFieldValue(3, msg.getCategoryLinks());
            } else {
                this.owner.createEvent(null, false, false, true, userCode, start, end, null, saveRunnable,false);
            }
        }
    }

    @Override
    public void updateModuleUILinkItems(ModuleActionComponentLinkInterface.ItemType itemType, Object callbackObject, int userCode, Object[] selectedItems) {
        ModuleActionComponentData[] mainAction = (ModuleActionComponentData[])this.actionItems.get(callbackObject);
        if (mainAction != null) {
            // Enabled only while at least one item is selected. Callback objects never registered,
            // or already released, are ignored.
            mainAction[0].getComponent().setEnabled(selectedItems.length > 0);
        }
    }
}
