/*
 * Background task that reloads the user list for a UserCalendarPanel and refills its combo box.
 * run loads the users off the event thread and sets the owner's suppressEvents so combo changes
 * are not passed on; runSwingUpdate refills the combo, keeps or picks a selection, clears the flag
 * and then passes the selection to the calendar once.
 */
package melrerio;

import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.ui.TaskCallback;

import java.util.ArrayList;

class UserComboLoader implements TaskCallback
{
    final UserCalendarPanel owner;
    private ArrayList users;

    UserComboLoader(final UserCalendarPanel owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        owner.suppressEvents = true;
        users = owner.calendarView.loadUsers();
    }

    public void runSwingUpdate()
    {
        UserInfoData selUserData = (UserInfoData) owner.userCombo.getSelectedItem(), tmpUserData;

        // With no current selection, the first user from the calendar view who has a calendar
        // folder is chosen.
        if (selUserData == null)
        {
            // Pick the first user that has a calendar folder
            for (UserInfoData aUser : owner.calendarView.getUsers())
            {
                if (!owner.calendarView.getFoldersForUser(aUser.getUserCode(), true, true, RecordType.CALENDAR).isEmpty())
                {
                    selUserData = aUser;
                    break;
                }
            }
        }
        int selIndex = -1;
        owner.userCombo.removeAllItems();
        for (UserInfoData dataItem : (ArrayList<UserInfoData>) users)
        {
            tmpUserData = dataItem;

            if (selUserData != null && selUserData.getUserCode() == tmpUserData.getUserCode())
            {
                // If we're performing an update, try to maintain the selected user
                selIndex = owner.userCombo.getItemCount();
            }
            owner.userCombo.addItem(tmpUserData);
        }
        owner.calendarView.rebuildFolderTree();

        // If no user matched, no index is set here.
        if (selIndex != -1)
            owner.userCombo.setSelectedIndex(selIndex);

        owner.suppressEvents = false;
        owner.calendarView.setCursor(null);
        // Runs after the flag is cleared and synchronously, so the calendar shows the user now
        // selected in the combo.
        owner.propagateSelection(false);
    }
}
