// Stand-in for the vendor framework's module cache contract (com.uvc.module): a module told whose items another module shows.
package com.uvc.module;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;

public interface ModuleCacheInterface
{
  /** The users and folders whose items the module type shows from now on */
  public void setModuleSelectedUsers(ModuleType type, UserInfoData[] users, GroupFolderData[] folders);
}
