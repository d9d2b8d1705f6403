/*
 * Background task that rebuilds today's appointment list for an AppointmentListPanel: run does the
 * data work off the event thread, then runSwingUpdate applies the result to the Swing components.
 * When the panel's needsRefresh flag is set, run first reloads the dashboard's selected calendar
 * folders and the users who own them. The built list reaches runSwingUpdate through the
 * loadedAppointments field.
 */
package melrerio;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.ui.TaskCallback;

import java.util.ArrayList;
import java.util.List;

import common.GroupFolderTree;

class AppointmentListLoader implements TaskCallback
{
    final AppointmentListPanel owner;
    /**
     * Set by run and read by runSwingUpdate; while it is null, the current model is kept.
     */
    private ArrayList loadedAppointments;

    AppointmentListLoader(AppointmentListPanel owner)
    {
        this.owner = owner;
        loadedAppointments = null;
    }

    public void run()
    {
        if (owner.needsRefresh)
        {
            List allFolders = owner.calendarView.getAllFolders(false);
            // The saved folder selection is read from the remote-stored user properties under the
            // dashboard key.
            owner.calendarFolders = GroupFolderTree.loadSelectedFolders((GroupFolderData) allFolders.get(0), allFolders,
                                                          owner.application.getUserPreferenceData().getUserProperties(StoreType.REMOTESTORE),
                                                          "SelectedDashboardCalendarFolders");
            // Gather the users owning the selected folders
            ArrayList users = new ArrayList();
            List userItems = owner.calendarView.getLoadedUsers();
            for (GroupFolderData folder : owner.calendarFolders)
                MelreRioPanel.addMatchingUsers(users, userItems, folder.getUserCode());
            owner.calendarView.setModuleSelectedUsers(ModuleType.DASHBOARD,
                (UserInfoData[]) users.toArray(new UserInfoData[users.size()]), owner.calendarFolders);

            // Cleared only after folders and users are set, so later loads skip this step until
            // the panel asks for it again.
            owner.needsRefresh = false;
        }

        loadedAppointments = owner.buildAppointmentList(0);
    }

    public void runSwingUpdate()
    {
        owner.loadingIndicator.setVisible(false);
        // Any inline edit is stopped before the model it edits is replaced.
        if (owner.appointmentList.isEditing())
            owner.appointmentList.getEditor().stopCellEditing();
        if (loadedAppointments != null)
            owner.appointmentList.setModel(new AppointmentListModel(owner, loadedAppointments));

        owner.setCursor(null);
    }
}
