// Stand-in for the groupware client's address book module: the contacts of the server's user directory.
package com.uvc.host;

import com.uvc.core.AbstractApplication;
import com.uvc.data.ContactInfoData;
import com.uvc.data.UserInfoData;

import common.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class AddressBookModule
{
  private final AbstractApplication application;

  public AddressBookModule(AbstractApplication application)
  {
    this.application = application;
  }

  /** The contacts with the e-mail address email (exact: the whole address, ignoring case; else any address containing it). */
  public ContactInfoData[] getContactsFromEmail(String email, boolean exact)
  {
    List users = ((UserPreferences)this.application.getUserPreferenceData()).getUsers(0, true, false);
    ArrayList found = new ArrayList();
    for (int i = 0; i < users.size(); i++)
    {
      UserInfoData user = (UserInfoData)users.get(i);
      String address = user.getEmail() == null ? "" : user.getEmail();
      if (exact ? address.equalsIgnoreCase(email) : address.toLowerCase().indexOf(email.toLowerCase()) >= 0) {
        found.add(new ContactInfoData(user.getUserCode(), user.getUserCode(), user.getFullName(), address));
      }
    }
    return (ContactInfoData[])found.toArray(new ContactInfoData[found.size()]);
  }
}
