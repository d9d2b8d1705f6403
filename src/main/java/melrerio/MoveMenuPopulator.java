/*
 * Fills a "move to" menu each time it opens with the writable folders, of the active item's kind,
 * that belong to the item's own user. The menu is cleared first and stays empty when there is no
 * active item, when its id is 0, or when it is read-only. Each entry sends "MoveAction" plus the
 * folder code to the owner's actionHost, e.g. "MoveAction12" for folder 12.
 */
package melrerio;

import melrerio.Appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenuItem;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MoveMenuPopulator implements MenuListener
{
    final CalendarModuleActions owner;

    MoveMenuPopulator(CalendarModuleActions actions) {
        this.owner = actions;
    }

    @Override
    public void menuSelected(MenuEvent event) {
        JMenu menu = (JMenu)event.getSource();
        menu.removeAll();
        Appointment item = this.owner.actionHost.getActiveItem();
        if(item != null && item.getId() != 0 && !item.isReadOnly()) {
            GroupFolderData[] folders = this.owner.actionHost.calendarFolders;
            RecordType type = RecordType.CALENDAR;
            // Record type 2 uses the task folders and 5 the project folders; anything else uses
            // the calendar folders.
            if(item.getRecordType() == 2) {
                folders = this.owner.actionHost.taskFolders;
                type = RecordType.TASK;
            } else if(item.getRecordType() == 5) {
                folders = this.owner.actionHost.projectFolders;
                type = RecordType.PROJECT;
            }

            GroupFolderData def = this.owner.actionHost.getDefaultFolder(item.getUserCode(), type);
            if(def != null && !def.isReadOnly()) {
                menu.add(new ActionMenuItem(ActionFactory.createAction(null, def.toString(), "MoveAction" + def.getFolderCode(), this.owner.actionHost)));
            }

            for(GroupFolderData folder : folders) {
                // Folders of type DefaultGroupFolderData are skipped because the default folder
                // was already added above.
                if(!(folder instanceof GroupFolderData.DefaultGroupFolderData) && folder.getUserCode() == item.getUserCode() && !folder.isReadOnly()) {
                    menu.add(new ActionMenuItem(ActionFactory.createAction(null, folder.toString(), "MoveAction" + folder.getFolderCode(), this.owner.actionHost)));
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
