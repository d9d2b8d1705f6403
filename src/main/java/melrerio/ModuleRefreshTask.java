/*
 * Applies a folder-tree selection built by refreshModules. run passes the lists to the panel,
 * gives each cache-capable handler for codes 2 and 5 the calendar selection, and restores the
 * folder-tree expansion. runSwingUpdate resets the tree's view models and refreshes the panel with
 * a tagged selection update. The lists are held as given, not copied.
 */
package melrerio;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.module.ModuleCacheInterface;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.ui.TaskCallback;

import java.util.ArrayList;
import java.util.Iterator;

class ModuleRefreshTask implements TaskCallback {
    final ArrayList users;
    final ArrayList defaultFolders;
    final ArrayList folders;
    final boolean notify;
    final ArrayList taskUsers;
    final ArrayList projectUsers;
    final CalendarFolderTree owner;

    ModuleRefreshTask(CalendarFolderTree owner, ArrayList users, ArrayList defaultFolders, ArrayList folders, boolean notify, ArrayList taskUsers, ArrayList projectUsers) {
        super();
        this.owner = owner;
        this.users = users;
        this.defaultFolders = defaultFolders;
        this.folders = folders;
        this.notify = notify;
        this.taskUsers = taskUsers;
        this.projectUsers = projectUsers;
    }

    public void run() {
        this.owner.view.applyModuleSelections(this.users, this.defaultFolders, this.folders, this.notify);
        // Handlers under code 2 receive taskUsers and those under code 5 receive projectUsers;
        // both get the same folders list, which holds every checked folder that is not DEFAULT.
        Iterator handlers = java.util.Arrays.asList(this.owner.view.application.getModuleItemHandlers(2)).iterator();

        ModuleItemHandlerInterface handler;
        while(handlers.hasNext()) {
            handler = (ModuleItemHandlerInterface)handlers.next();
            // Handlers that do not implement ModuleCacheInterface are skipped.
            if(handler instanceof ModuleCacheInterface) {
                ((ModuleCacheInterface)handler).setModuleSelectedUsers(ModuleType.CALENDAR, (UserInfoData[])this.taskUsers.toArray(new UserInfoData[this.taskUsers.size()]), (GroupFolderData[])this.folders.toArray(new GroupFolderData[this.folders.size()]));
            }
        }

        handlers = java.util.Arrays.asList(this.owner.view.application.getModuleItemHandlers(5)).iterator();

        while(handlers.hasNext()) {
            handler = (ModuleItemHandlerInterface)handlers.next();
            if(handler instanceof ModuleCacheInterface) {
                ((ModuleCacheInterface)handler).setModuleSelectedUsers(ModuleType.CALENDAR, (UserInfoData[])this.projectUsers.toArray(new UserInfoData[this.projectUsers.size()]), (GroupFolderData[])this.folders.toArray(new GroupFolderData[this.folders.size()]));
            }
        }

        this.owner.view.setFolderSelectMode(!this.owner.view.folderTree.isSingleSelect());
        // An empty prefix is passed, and the tree's override also expands the subscriptions node.
        this.owner.restoreExpansion(this.owner.view.localPrefs, "");
    }

    public void runSwingUpdate() {
        this.owner.resetModels();
        this.owner.view.refreshScreen(RefreshType.TAGGEDSELECTIONUPDATE, null);
    }
}
