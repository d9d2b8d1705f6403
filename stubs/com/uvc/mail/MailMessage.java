// Stand-in for the vendor framework's mail message (com.uvc.mail): a message of the messenger module, as the calendar's "new appointment for message" link reads it.
package com.uvc.mail;

import com.uvc.data.MessageRecipientData;

import common.attachments.AttachmentFile;

public class MailMessage
{
  private int cmd;
  private int dbCode;
  private int srcUserIDCode;
  private int destUserIDCode;
  private MessageRecipientData[] from;
  private MessageRecipientData[] recipients;
  private String subject;
  private String[] messageStrings;
  private String mimeString;
  private AttachmentFile[] fileAttachments;
  private String categoryLinks;
  private boolean encrypted;
  private boolean privateMessage;
  private boolean sent;

  /**
   * @param cmd the message command (120: a message whose body is not to be shown)
   * @param dbCode the message's code in the server
   * @param srcUserIDCode the sending user, -1 for a message from outside
   * @param from the sender(s); null when the sender is not known as a user
   * @param messageStrings the message's texts by part (2: the plain text body)
   * @param sent a message the user sent (else received)
   */
  public MailMessage(int cmd, int dbCode, int srcUserIDCode, int destUserIDCode, MessageRecipientData[] from, MessageRecipientData[] recipients, String subject, String[] messageStrings, String mimeString, AttachmentFile[] fileAttachments, String categoryLinks, boolean encrypted, boolean privateMessage, boolean sent)
  {
    this.cmd = cmd;
    this.dbCode = dbCode;
    this.srcUserIDCode = srcUserIDCode;
    this.destUserIDCode = destUserIDCode;
    this.from = from;
    this.recipients = recipients;
    this.subject = subject;
    this.messageStrings = messageStrings;
    this.mimeString = mimeString;
    this.fileAttachments = fileAttachments;
    this.categoryLinks = categoryLinks;
    this.encrypted = encrypted;
    this.privateMessage = privateMessage;
    this.sent = sent;
  }

  public int getCmd()
  {
    return this.cmd;
  }

  public int getDBCode()
  {
    return this.dbCode;
  }

  public int getSrcUserIDCode()
  {
    return this.srcUserIDCode;
  }

  public int getDestUserIDCode()
  {
    return this.destUserIDCode;
  }

  public boolean isFromUserInfoSet()
  {
    return this.from != null && this.from.length > 0;
  }

  public MessageRecipientData[] getFrom()
  {
    return this.from;
  }

  public MessageRecipientData[] getRecipients()
  {
    return this.recipients;
  }

  public String getSubject()
  {
    return this.subject;
  }

  /** The message's text of the part (2: the plain text body) */
  public String getMessageString(int part)
  {
    return this.messageStrings[part];
  }

  public String getMimeString()
  {
    return this.mimeString;
  }

  public AttachmentFile[] getFileAttachments()
  {
    return this.fileAttachments;
  }

  public String getCategoryLinks()
  {
    return this.categoryLinks;
  }

  public boolean isEncrypted()
  {
    return this.encrypted;
  }

  public boolean isPrivate()
  {
    return this.privateMessage;
  }

  public boolean isSent()
  {
    return this.sent;
  }
}
