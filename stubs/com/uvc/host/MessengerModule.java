// Stand-in for the groupware client's messenger (mail) module: the users it lists and the messages it sends, each shown in a plain window.
package com.uvc.host;

import com.uvc.core.AbstractApplication;
import com.uvc.data.MessageRecipientData;
import com.uvc.data.UserInfoData;
import com.uvc.services.MessengerModuleInterface;

import common.UserPreferences;

import java.awt.BorderLayout;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MessengerModule
  implements MessengerModuleInterface
{
  private final AbstractApplication application;

  public MessengerModule(AbstractApplication application)
  {
    this.application = application;
  }

  /** The users of the messenger's user list: every user of the server, the signed-in one included. */
  public UserInfoData[] getUserInfoData(UserInfoType type)
  {
    List users = ((UserPreferences)this.application.getUserPreferenceData()).getUsers(0, true, false);
    return (UserInfoData[])users.toArray(new UserInfoData[users.size()]);
  }

  /** Sends a message from the signed-in user: it is shown in a window with its recipients (none given: to be chosen), subject, body and attachment names. */
  public void sendMessage(MessageRecipientData[] recipients, String subject, String body, File[] attachments)
  {
    StringBuilder text = new StringBuilder();
    UserInfoData sender = ((UserPreferences)this.application.getUserPreferenceData()).findUser(this.application.getGlobalPool().getUserIDCode(), 0);
    text.append("From: ").append(sender.getFullName()).append(" <").append(sender.getEmail()).append(">\n");
    text.append("To: ");
    if ((recipients == null) || (recipients.length == 0)) {
      text.append("(none)");
    }
    for (int i = 0; (recipients != null) && (i < recipients.length); i++) {
      text.append(i > 0 ? "; " : "").append(recipients[i].toString(true));
    }
    text.append("\nSubject: ").append(subject == null ? "" : subject);
    text.append("\nAttachments: ");
    for (int i = 0; (attachments != null) && (i < attachments.length); i++) {
      text.append(i > 0 ? ", " : "").append(attachments[i].getName());
    }
    text.append("\n\n").append(body == null ? "" : body);
    JTextArea area = new JTextArea(text.toString(), 20, 70);
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    JFrame window = new JFrame("Message sent: " + (subject == null ? "" : subject));
    window.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
    window.pack();
    window.setLocationByPlatform(true);
    window.setVisible(true);
  }
}
