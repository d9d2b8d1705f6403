// Stand-in for the vendor framework's user carrier (com.uvc.data): a groupware user as the signed-in user sees it.
package com.uvc.data;

import java.awt.Color;
import javax.swing.Icon;

public class UserInfoData
{
  private int folderCode;
  private int userCode;
  private String fullName;
  private String firstName;
  private String lastName;
  private String email;
  private int color;
  private String url;
  private int accessType;
  private int textColor;
  private String name;

  /**
   * accessType: the signed-in user's rights on this user's calendar (&15: 1 free/busy, 2 full, 4 read-only);
   * color/textColor: RGB of the user's colours, 0 = none (the text colour then follows the brightness of color).
   */
  public UserInfoData(int folderCode, int userCode, String fullName, String firstName, String lastName, String email, int color, String url, int accessType, int textColor)
  {
    this.folderCode = folderCode;
    this.userCode = userCode;
    this.fullName = fullName;
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
    this.color = color;
    this.url = url;
    this.accessType = accessType;
    this.textColor = textColor;
    this.name = fullName;
  }

  public UserInfoData(int folderCode, int userCode, String fullName)
  {
    this(folderCode, userCode, fullName, "", "", "", 0, "", 2, 0);
  }

  public UserInfoData(UserInfoData other)
  {
    this(other.folderCode, other.userCode, other.fullName, other.firstName, other.lastName, other.email, other.color, other.url, other.accessType, other.textColor);
    this.name = other.name;
  }

  public int getFolderCode()
  {
    return this.folderCode;
  }

  public int getUserCode()
  {
    return this.userCode;
  }

  public String getFullName()
  {
    return this.fullName;
  }

  public String getFirstName()
  {
    return this.firstName;
  }

  public String getLastName()
  {
    return this.lastName;
  }

  public String getEmail()
  {
    return this.email;
  }

  public String getURL()
  {
    return this.url;
  }

  public int getAccessType()
  {
    return this.accessType;
  }

  /** The user's colour, null when none is set. */
  public Color getColor()
  {
    return this.color == 0 ? null : new Color(this.color);
  }

  /** The text colour to write on the user's colour, null when the user has no colour. */
  public Color getTextColor()
  {
    if (this.textColor != 0) {
      return new Color(this.textColor);
    }
    Color c = getColor();
    if (c == null) {
      return null;
    }
    int brightness = (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
    return brightness < 128 ? Color.white : Color.black;
  }

  /** A small square in the user's colour, null when the user has none. */
  public Icon getIcon()
  {
    return GroupFolderData.colorIcon(getColor());
  }

  /** Sets the name shown by toString(). */
  public void setName(String name)
  {
    this.name = name;
  }

  public String toString()
  {
    return this.name;
  }

  /** The same user (the callers look users up in lists with contains and Arrays.equals). */
  public boolean equals(Object other)
  {
    return (other instanceof UserInfoData) && (((UserInfoData)other).userCode == this.userCode);
  }

  public int hashCode()
  {
    return this.userCode;
  }
}
