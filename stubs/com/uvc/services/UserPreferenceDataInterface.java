// Stand-in for the vendor framework's user-preference service (com.uvc.services): the signed-in user's settings, folders and rights.
package com.uvc.services;

import com.uvc.data.CategoryData;
import com.uvc.data.GroupFolderData;
import com.uvc.utils.PreferenceProperties;

import java.awt.Component;

public interface UserPreferenceDataInterface
{
  /** The two stores of the user's settings: on this computer, and kept for the user wherever they sign in. */
  public static enum StoreType
  {
    LOCALSTORE, REMOTESTORE;
  }

  public PreferenceProperties getUserProperties(StoreType store);

  /** The custom-field templates (XML) of the module for the user; null when there are none. */
  public String[] getModuleCustomFieldsTemplates(int module, int userCode);

  /** True when the user has the paid edition product; otherwise, with showMessage, tells the user so. */
  public boolean isSubscribedUser(String product, boolean showMessage, String message, Component parent);

  /** The longest note text an item of the module may have. */
  public int getNoteSizeLimit(int module);

  public GroupFolderData[] getGroupFolderData(GroupFolderData.RecordType recordType, boolean includeSubscriptions);

  public GroupFolderData getDefaultFolder(GroupFolderData.RecordType recordType, int userCode, int accessUserCode);

  public CategoryData[] getCategoryData(CategoryData.ViewType viewType);
}
