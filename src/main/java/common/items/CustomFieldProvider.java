package common.items;

import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import common.FieldDescriptor;

/**
 * The searchable fields of a module (2 = calendar) for the search view, and the users whose items are searched
 * (their custom fields come from getModuleCustomFieldsTemplates of the module).
 */
public abstract class CustomFieldProvider
{
  protected final int module;
  protected final AbstractApplication application;
  private UserInfoData[] users = new UserInfoData[0];
  
  public CustomFieldProvider(int module, AbstractApplication application)
  {
    this.module = module;
    this.application = application;
  }
  
  public abstract FieldDescriptor[] getColumns();
  
  public void setUsers(UserInfoData[] users)
  {
    // Null becomes an empty array, so getUsers never returns null. The given array is kept as it
    // is, not copied, so later changes by the caller show through.
    this.users = users == null ? new UserInfoData[0] : users;
  }
  
  /** The users set last (read by the search view). */
  public UserInfoData[] getUsers()
  {
    return this.users;
  }
}
