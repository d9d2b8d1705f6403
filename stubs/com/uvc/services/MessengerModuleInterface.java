// Stand-in for the vendor framework's messenger module contract (com.uvc.services): the user list and the sending of messages.
package com.uvc.services;

import com.uvc.data.MessageRecipientData;
import com.uvc.data.UserInfoData;

import java.io.File;

public interface MessengerModuleInterface
{
  public static enum UserInfoType
  {
    UVCLISTSTATIC;
  }

  /** The users of the messenger's list of the type */
  public UserInfoData[] getUserInfoData(UserInfoType type);

  /** Sends a message from the signed-in user (no recipients: the user chooses them) */
  public void sendMessage(MessageRecipientData[] recipients, String subject, String body, File[] attachments);
}
