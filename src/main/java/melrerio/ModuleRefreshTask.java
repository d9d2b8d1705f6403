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
    final ArrayList taskFolders;
    final ArrayList projectFolders;
    final boolean notify;
    final ArrayList userList;
    final ArrayList folderList;
    final CalendarFolderTree owner;

    ModuleRefreshTask(CalendarFolderTree owner, ArrayList users, ArrayList taskFolders, ArrayList projectFolders, boolean notify, ArrayList userList, ArrayList folderList) {
        super();
        this.owner = owner;
        this.users = users;
        this.taskFolders = taskFolders;
        this.projectFolders = projectFolders;
        this.notify = notify;
        this.userList = userList;
        this.folderList = folderList;
    }

    public void run() {
        this.owner.view.applyModuleSelections(this.users, this.taskFolders, this.projectFolders, this.notify);
        Iterator handlers = java.util.Arrays.asList(this.owner.view.application.getModuleItemHandlers(2)).iterator();

        ModuleItemHandlerInterface handler;
        while(handlers.hasNext()) {
            handler = (ModuleItemHandlerInterface)handlers.next();
            if(handler instanceof ModuleCacheInterface) {
                ((ModuleCacheInterface)handler).setModuleSelectedUsers(ModuleType.CALENDAR, (UserInfoData[])this.userList.toArray(new UserInfoData[this.userList.size()]), (GroupFolderData[])this.projectFolders.toArray(new GroupFolderData[this.projectFolders.size()]));
            }
        }

        handlers = java.util.Arrays.asList(this.owner.view.application.getModuleItemHandlers(5)).iterator();

        while(handlers.hasNext()) {
            handler = (ModuleItemHandlerInterface)handlers.next();
            if(handler instanceof ModuleCacheInterface) {
                ((ModuleCacheInterface)handler).setModuleSelectedUsers(ModuleType.CALENDAR, (UserInfoData[])this.folderList.toArray(new UserInfoData[this.folderList.size()]), (GroupFolderData[])this.projectFolders.toArray(new GroupFolderData[this.projectFolders.size()]));
            }
        }

        this.owner.view.setFolderSelectMode(!this.owner.view.folderTree.isSingleSelect());
        this.owner.restoreExpansion(this.owner.view.localPrefs, "");
    }

    public void runSwingUpdate() {
        this.owner.resetModels();
        this.owner.view.refreshScreen(RefreshType.TAGGEDSELECTIONUPDATE, null);
    }
}
