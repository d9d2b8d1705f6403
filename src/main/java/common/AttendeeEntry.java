package common;

import java.util.Date;

/**
 * One invitation of an appointment: its recipient (a user, or an outside recipient known by name), the action sent
 * (101 invite, 102 change, 103 occurrence cancelled, 104 cancelled, 105 occurrence moved), the status (16 = placed in
 * the recipient's calendar; (status >> 4) & 3 the response) and the editor's state flags.
 */
public class AttendeeEntry
{
  public int id;
  public int appointmentId;
  public int action;
  public Date date;
  public int recipientType;
  public String name;
  public int userCode;
  public int folderCode;
  public int status;
  public int creatorCode;
  public boolean added;
  public boolean persisted;
  public boolean modified;
  public boolean temporary;
  
  /** creatorCode is the recipient's user code, 0 for an outside recipient (whose userCode is then a contact code). */
  public AttendeeEntry(int id, int appointmentId, int action, Date date, int recipientType, String name, int userCode, int folderCode, int status, int creatorCode)
  {
    this.id = id;
    this.appointmentId = appointmentId;
    this.action = action;
    this.date = date;
    this.recipientType = recipientType;
    // A null name is kept as "", so toString and matching by name never meet null.
    this.name = name == null ? "" : name;
    this.userCode = userCode;
    this.folderCode = folderCode;
    this.status = status;
    this.creatorCode = creatorCode;
  }
  
  /** False for a cancelled occurrence (103); a cancellation of the invitation (104) is still a change the editor and the save apply. */
  public boolean isActive()
  {
    return this.action != 103;
  }
  
  /** True for an outside recipient, matched by name. */
  public boolean isByName()
  {
    // Such a recipient's userCode holds a contact code, so it is matched by name, not by user
    // code.
    return this.creatorCode == 0;
  }
  
  public String toString()
  {
    return this.name;
  }
}
