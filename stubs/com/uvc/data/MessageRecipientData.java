// Stand-in for the vendor framework's message recipient (com.uvc.data): a groupware user or an outside address.
package com.uvc.data;

public class MessageRecipientData
{
  private int recipientType;
  private String name;
  private String address;
  private int userCode;
  private int contactCode;

  /** recipientType: 0 to, 1 cc, 2 bcc; userCode: the groupware user, 0 for an outside address. */
  public MessageRecipientData(int recipientType, String name, String address, int userCode, int contactCode)
  {
    this.recipientType = recipientType;
    this.name = name;
    this.address = address;
    this.userCode = userCode;
    this.contactCode = contactCode;
  }

  public int getRecipientType()
  {
    return this.recipientType;
  }

  public int getUserCode()
  {
    return this.userCode;
  }

  public int getContactCode()
  {
    return this.contactCode;
  }

  public String getAddress()
  {
    return this.address;
  }

  /** True for a groupware user, false for an outside address. */
  public boolean isUVCRecipient()
  {
    return this.userCode != 0;
  }

  /** The name; with withAddress an outside recipient is written "name <address>" (or the address alone when it has no name). */
  public String toString(boolean withAddress)
  {
    boolean hasName = this.name != null && this.name.length() > 0;
    boolean hasAddress = this.address != null && this.address.length() > 0;
    if (!hasName) {
      return hasAddress ? this.address : "";
    }
    if (withAddress && hasAddress && !isUVCRecipient()) {
      return this.name + " <" + this.address + ">";
    }
    return this.name;
  }

  public String toString()
  {
    return toString(false);
  }
}
