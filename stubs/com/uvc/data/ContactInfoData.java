// Stand-in for the vendor framework's contact carrier (com.uvc.data): an address-book contact linked to an item.
package com.uvc.data;

public class ContactInfoData
{
  private int contactCode;
  private int userCode;
  private String name;
  private String email;

  /** userCode: the groupware user the contact stands for, 0 for an outside person. */
  public ContactInfoData(int contactCode, int userCode, String name, String email)
  {
    this.contactCode = contactCode;
    this.userCode = userCode;
    this.name = name;
    this.email = email;
  }

  public int getContactCode()
  {
    return this.contactCode;
  }

  public int getUserCode()
  {
    return this.userCode;
  }

  public String getName()
  {
    return this.name;
  }

  public String getEmail()
  {
    return this.email;
  }

  public String toString()
  {
    return this.name;
  }
}
