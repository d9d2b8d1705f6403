// Stand-in for the vendor framework's folder carrier (com.uvc.data): a user's calendar/task/project folder or a subscription.
package com.uvc.data;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class GroupFolderData
{
  /** The kind of items a folder holds. */
  public static enum RecordType
  {
    CALENDAR, TASK, PROJECT, DEFAULT;
  }

  /** A user's default ("uncategorised") folder of one record type. */
  public static class DefaultGroupFolderData extends GroupFolderData
  {
    public DefaultGroupFolderData(int folderCode, int userCode, int type, String description, boolean autoMirror, boolean active, int level, int uploadStatus, int downloadStatus, int calendarIcon, RecordType recordType, int parentCode, boolean meetingRoom, int userAccess, int color)
    {
      super(folderCode, userCode, type, description, autoMirror, active, level, uploadStatus, downloadStatus, calendarIcon, recordType, parentCode, meetingRoom, userAccess, color);
    }
  }

  public boolean bModified;
  private int folderCode;
  private int userCode;
  private int type;
  private String description;
  private boolean autoMirror;
  private boolean active;
  private int level;
  private int uploadStatus;
  private int downloadStatus;
  private int calendarIcon;
  private RecordType recordType;
  private int parentCode;
  private boolean meetingRoom;
  private int userAccess;
  private int color;
  private String url;
  private String webform = "";
  private String userName = "";
  private String userPassword = "";
  private int treatment;
  private boolean publish;
  private boolean publishPrivate;

  /**
   * userAccess: the signed-in user's rights on the folder (&15: 1 free/busy, 2 full, 4 read-only; 32 only the creator edits);
   * color: RGB of the folder colour, 0 = none; meetingRoom: invitations into it are approved at once.
   */
  public GroupFolderData(int folderCode, int userCode, int type, String description, boolean autoMirror, boolean active, int level, int uploadStatus, int downloadStatus, int calendarIcon, RecordType recordType, int parentCode, boolean meetingRoom, int userAccess, int color)
  {
    this.folderCode = folderCode;
    this.userCode = userCode;
    this.type = type;
    this.description = description;
    this.autoMirror = autoMirror;
    this.active = active;
    this.level = level;
    this.uploadStatus = uploadStatus;
    this.downloadStatus = downloadStatus;
    this.calendarIcon = calendarIcon;
    this.recordType = recordType;
    this.parentCode = parentCode;
    this.meetingRoom = meetingRoom;
    this.userAccess = userAccess;
    this.color = color;
  }

  public GroupFolderData(int folderCode, int userCode, int type, String description, int parentCode, RecordType recordType)
  {
    this(folderCode, userCode, type, description, false, true, 0, 0, 0, 0, recordType, parentCode, false, 2, 0);
  }

  public int getFolderCode()
  {
    return this.folderCode;
  }

  public void setFolderCode(int folderCode)
  {
    this.folderCode = folderCode;
  }

  public int getUserCode()
  {
    return this.userCode;
  }

  public void setUserCode(int userCode)
  {
    this.userCode = userCode;
  }

  public RecordType getRecordType()
  {
    return this.recordType;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  /** The subscription type (index of the preset feed kinds). */
  public int getType()
  {
    return this.type;
  }

  public int getParentCode()
  {
    return this.parentCode;
  }

  public boolean isAutoMirror()
  {
    return this.autoMirror;
  }

  public boolean isActive()
  {
    return this.active;
  }

  public int getLevel()
  {
    return this.level;
  }

  public int getUploadStatus()
  {
    return this.uploadStatus;
  }

  public int getDownloadStatus()
  {
    return this.downloadStatus;
  }

  public int getCalendarIcon()
  {
    return this.calendarIcon;
  }

  public int getTreatment()
  {
    return this.treatment;
  }

  public String getWebform()
  {
    return this.webform;
  }

  /** The folder colour, null when it has none. */
  public Color getColor()
  {
    return this.color == 0 ? null : new Color(this.color);
  }

  /** The RGB of the folder colour, 0 = none. */
  public int getColorCode()
  {
    return this.color;
  }

  public void setColorCode(int color)
  {
    this.color = color;
  }

  /** A small square in the folder colour, null when it has none. */
  public Icon getIcon()
  {
    return colorIcon(getColor());
  }

  /** A small square in the colour c, null when c is null. */
  static Icon colorIcon(final Color c)
  {
    if (c == null) {
      return null;
    }
    return new Icon()
    {
      public void paintIcon(Component comp, Graphics g, int x, int y)
      {
        g.setColor(c);
        g.fillRect(x + 1, y + 1, 10, 10);
        g.setColor(c.darker());
        g.drawRect(x + 1, y + 1, 10, 10);
      }

      public int getIconWidth()
      {
        return 12;
      }

      public int getIconHeight()
      {
        return 12;
      }
    };
  }

  public int getUserAccess()
  {
    return this.userAccess;
  }

  public boolean isReadOnly()
  {
    return (this.userAccess & 15) != 2;
  }

  public boolean isMeetingRoom()
  {
    return this.meetingRoom;
  }

  /** The feed of a subscription (one String instance per address, so == compares addresses), null for a plain folder. */
  public String getURL()
  {
    return this.url;
  }

  public String getUserName()
  {
    return this.userName;
  }

  public String getUserPassword()
  {
    return this.userPassword;
  }

  /** Sets the feed of a subscription; publish/publishPrivate: the folder is also published to the feed (with private items). */
  public void setPublishSubscribeDetails(int type, String url, String webform, String userName, String userPassword, int treatment, boolean publish, boolean publishPrivate)
  {
    this.type = type;
    this.url = url == null || url.length() == 0 ? null : url.intern();
    this.webform = webform == null ? "" : webform;
    this.userName = userName == null ? "" : userName;
    this.userPassword = userPassword == null ? "" : userPassword;
    this.treatment = treatment;
    this.publish = publish;
    this.publishPrivate = publishPrivate;
  }

  public String toString()
  {
    return this.description;
  }
}
