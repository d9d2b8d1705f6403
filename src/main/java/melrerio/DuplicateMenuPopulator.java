/*
 * Fills a "duplicate to" menu each time it opens, with one submenu per loaded user that lists that
 * user's writable folders of the active item's kind. The menu is emptied first, so it always
 * matches the current item and folders. Nothing is added when there is no active item, when its id
 * is 0, or when it is read-only. Each entry's action goes to the owner's actionHost with a command
 * that names the target user and folder.
 */
package melrerio;

import melrerio.Appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenuItem;
import com.uvc.ui.SubMenu;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class DuplicateMenuPopulator implements MenuListener
{
    final CalendarModuleActions owner;

    DuplicateMenuPopulator(CalendarModuleActions actions) {
        this.owner = actions;
    }

    @Override
    public void menuSelected(MenuEvent event) {
        JMenu menu = (JMenu)event.getSource();
        menu.removeAll();
        Appointment item = this.owner.actionHost.getActiveItem();
        if(item != null && item.getId() != 0 && !item.isReadOnly()) {
            // The list from getLoadedUsers is cast, so each element is taken to be a UserInfoData.
            for(UserInfoData currProfile : (List<UserInfoData>) this.owner.actionHost.getLoadedUsers()) {
                SubMenu select = new SubMenu(null, currProfile.toString(), null, false);
                GroupFolderData[] folders = this.owner.actionHost.calendarFolders;
                RecordType type = RecordType.CALENDAR;
                // Record type 2 selects the task folders and 5 the project folders; any other
                // value keeps the calendar folders.
                if(item.getRecordType() == 2) {
                    folders = this.owner.actionHost.taskFolders;
                    type = RecordType.TASK;
                } else if(item.getRecordType() == 5) {
                    folders = this.owner.actionHost.projectFolders;
                    type = RecordType.PROJECT;
                }

                GroupFolderData userCalendar = this.owner.actionHost.getDefaultFolder(currProfile.getUserCode(), type);
                if(userCalendar != null && !userCalendar.isReadOnly()) {
                    // The default folder comes first; the command joins user code and folder code
                    // with an underscore, e.g. user 7 and folder 12 give "DuplicateAction7_12".
                    select.add(new ActionMenuItem(ActionFactory.createAction(null, userCalendar.toString(), "DuplicateAction" + currProfile.getUserCode() + "_" + userCalendar.getFolderCode(), this.owner.actionHost)));
                }

                for(GroupFolderData fi : folders) {
                    // Entries of type DefaultGroupFolderData are skipped here because the default
                    // folder was added above; only folders owned by this user that are not
                    // read-only are offered.
                    if(!(fi instanceof GroupFolderData.DefaultGroupFolderData) && fi.getUserCode() == currProfile.getUserCode() && !fi.isReadOnly()) {
                        select.add(new ActionMenuItem(ActionFactory.createAction(null, fi.toString(), "DuplicateAction" + currProfile.getUserCode() + "_" + fi.getFolderCode(), this.owner.actionHost)));
                    }
                }

                // A user with no writable target gets no empty submenu.
                if(select.getMenuComponentCount() > 0) {
                    menu.add(select);
                }
            }
        }

    }

    @Override
    public void menuDeselected(MenuEvent event) {
    }

    @Override
    public void menuCanceled(MenuEvent event) {
    }
}
