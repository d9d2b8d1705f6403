/*
 * Shows an information message naming the user and folder when a saved appointment sits in a task
 * folder for which hasFolder returns false. The appointment comes from getSavedData, so nothing
 * happens while that is null.
 */
package melrerio;

import melrerio.Appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.module.SaveRunnable;
import com.uvc.ui.MessageDialog;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;

class NonSelectedFolderWarning extends SaveRunnable
{
    final MelreRioPanel owner;

    NonSelectedFolderWarning(MelreRioPanel dayplannerpanel)
    {
        super();
        owner = dayplannerpanel;
    }

    @Override
    public void run()
    {
        Appointment appointment = (Appointment)getSavedData();
        if(appointment != null && !owner.hasFolder(appointment.getUserCode(), appointment.getFolderCode(), GroupFolderData.RecordType.TASK))
        {
            UserInfoData userinfodata = owner.findUser(appointment.getUserCode());
            GroupFolderData groupfolderdata = owner.findRecord(appointment.getUserCode(), appointment.getFolderCode(), GroupFolderData.RecordType.TASK);
            // %2 is replaced with the folder text and %1 with the user text; both lookups must
            // succeed, since their results are used without a null check.
            String s = LocaleUtils.getString("Resources/LocaleInfo", "NewEntryAddedToNonSelectedFolderWarning");
            String s1 = StringUtils.replace(s, "%2", groupfolderdata.toString());
            s1 = StringUtils.replace(s1, "%1", userinfodata.toString());
            String s2 = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info");
            MessageDialog.show(MessageDialog.getFrameForComponent(owner), s1, s2, 1, false);
        }
    }
}
