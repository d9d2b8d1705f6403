package followup;

import java.util.Date;

/**
 * A follow-up flag that another user (the sender) set on an item of a module for the user, due on a date.
 */
public class FollowUpData
{
  private int code;
  private int senderCode;
  private int userCode;
  private int recordType;
  private int recordId;
  private Date date;
  private String title;
  private String senderName;
  
  public FollowUpData(int code, int senderCode, int userCode, int recordType, int recordId, Date date, String title, String senderName)
  {
    this.code = code;
    this.senderCode = senderCode;
    this.userCode = userCode;
    this.recordType = recordType;
    this.recordId = recordId;
    this.date = date;
    this.title = title;
    this.senderName = senderName;
  }
  
  public int getCode()
  {
    return this.code;
  }
  
  public Date getDate()
  {
    return this.date;
  }
  
  /** The user responsible for the flag: its sender. */
  public int getSenderCode()
  {
    return this.senderCode;
  }
  
  /** Follow-ups sort by the module of the flagged item ... */
  public int getSortKey()
  {
    return this.recordType;
  }
  
  /** ... then by the flagged item. */
  public int getSortOrder()
  {
    return this.recordId;
  }
  
  public String toString()
  {
    // A null title shows as "".
    String t = this.title == null ? "" : this.title;
    // The sender's name is added only for a flag that someone else set, and only when the name is
    // not empty: title T and sender S give "T (S)".
    return (this.senderName != null) && (this.senderName.length() > 0) && (this.senderCode != this.userCode) ? t + " (" + this.senderName + ")" : t;
  }
}
