// Stand-in for the groupware client's messenger (mail) module: the users it lists and the messages it sends, each shown in a plain window.
package com.uvc.host;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.ModuleItemData;
import com.uvc.mail.MailMessage;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.data.MessageRecipientData;
import com.uvc.data.UserInfoData;
import com.uvc.services.MessengerModuleInterface;

import common.UserPreferences;
import common.attachments.AttachmentFile;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MessengerModule
  implements MessengerModuleInterface, ModuleItemHandlerInterface
{
  /** The module id of mail in item links. */
  public static final int MODULE_ID = 100;
  private final AbstractApplication application;
  private final ArrayList messages = new ArrayList();
  private ModuleActionComponentLinkInterface linkHandler;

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

  /** The calendar's link ("New Appointment for Message...") this module offers on its messages. */
  public void setLinkHandler(ModuleActionComponentLinkInterface linkHandler)
  {
    this.linkHandler = linkHandler;
  }

  /** Opens the mail window: the messages sent, "New Message...", and the calendar's link on the selected message. */
  public ModuleItemsWindow openWindow()
  {
    ModuleItemsWindow window = new ModuleItemsWindow("Mail", "New Message...", this.linkHandler, this.application.getGlobalPool().getUserIDCode())
    {
      protected List loadItems()
      {
        return new ArrayList(MessengerModule.this.messages);
      }

      protected String itemText(Object item)
      {
        MailMessage message = (MailMessage)item;
        return message.getSubject() + "   (to " + recipients(message.getRecipients()) + ")";
      }

      protected boolean createItem()
      {
        return writeMessage();
      }
    };
    window.open();
    return window;
  }

  /** Asks for the recipient (a user), subject and text of a new message and sends it; false when the user cancels. */
  boolean writeMessage()
  {
    UserInfoData[] users = getUserInfoData(null);
    JComboBox to = new JComboBox(users);
    JTextField subject = new JTextField(30);
    JTextArea text = new JTextArea(8, 30);
    JPanel form = new JPanel(new BorderLayout(6, 6));
    JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
    fields.add(new JLabel("To"));
    fields.add(to);
    fields.add(new JLabel("Subject"));
    fields.add(subject);
    form.add(fields, BorderLayout.NORTH);
    form.add(new JScrollPane(text), BorderLayout.CENTER);
    if (JOptionPane.showConfirmDialog(null, form, "New Message", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
      return false;
    }
    UserInfoData user = (UserInfoData)to.getSelectedItem();
    sendMessage(new MessageRecipientData[] { new MessageRecipientData(0, user.getFullName(), user.getEmail(), user.getUserCode(), user.getUserCode()) }, subject.getText(), text.getText(), null);
    return true;
  }

  /** The message id (its item in the server) shown in a window; false when this module does not hold it. */
  public boolean openItem(ModuleItemData data, boolean show, Object context)
  {
    for (int i = 0; i < this.messages.size(); i++)
    {
      MailMessage message = (MailMessage)this.messages.get(i);
      if (message.getDBCode() == data.getItemCode())
      {
        showMessage("Message: ", message);
        return true;
      }
    }
    return false;
  }

  /** Mail gives the calendar no items of its own. */
  public List getModuleDataVector(ModuleType type, Calendar date, RefreshScreenInterface listener)
  {
    return new ArrayList();
  }

  public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] items)
  {
    return new PluggablePanelInterface[0];
  }

  private static String recipients(MessageRecipientData[] recipients)
  {
    StringBuilder text = new StringBuilder();
    if ((recipients == null) || (recipients.length == 0)) {
      text.append("(none)");
    }
    for (int i = 0; (recipients != null) && (i < recipients.length); i++) {
      text.append(i > 0 ? "; " : "").append(recipients[i].toString(true));
    }
    return text.toString();
  }

  /** Sends a message from the signed-in user: it is kept in the server and the mail window, and shown in a window with its recipients (none given: to be chosen), subject, body and attachment names. */
  public void sendMessage(MessageRecipientData[] recipients, String subject, String body, File[] attachments)
  {
    int me = this.application.getGlobalPool().getUserIDCode();
    UserInfoData sender = ((UserPreferences)this.application.getUserPreferenceData()).findUser(me, 0);
    int id = ModuleItems.save(this.application.getGlobalPool(), MODULE_ID, me, subject == null ? "" : subject, body == null ? "" : body, new Date(), new Date(), "The server did not keep the message " + subject);
    MessageRecipientData from = new MessageRecipientData(0, sender.getFullName(), sender.getEmail(), me, me);
    int dest = (recipients == null) || (recipients.length == 0) ? 0 : recipients[0].getUserCode();
    String[] parts = { "", "", body == null ? "" : body };
    MailMessage message = new MailMessage(0, id, me, dest, new MessageRecipientData[] { from }, recipients, subject == null ? "" : subject, parts, null, new AttachmentFile[0], "", false, false, true);
    this.messages.add(message);
    String names = "";
    for (int i = 0; (attachments != null) && (i < attachments.length); i++) {
      names += (i > 0 ? ", " : "") + attachments[i].getName();
    }
    showMessage("Message sent: ", message, names);
  }

  private void showMessage(String title, MailMessage message)
  {
    showMessage(title, message, "");
  }

  /** Shows message in a window with its sender, recipients, subject, attachment names and body. */
  private void showMessage(String title, MailMessage message, String attachments)
  {
    StringBuilder text = new StringBuilder();
    text.append("From: ").append(recipients(message.getFrom()));
    text.append("\nTo: ").append(recipients(message.getRecipients()));
    text.append("\nSubject: ").append(message.getSubject());
    text.append("\nAttachments: ").append(attachments);
    text.append("\n\n").append(message.getMessageString(2));
    String subject = message.getSubject();
    JTextArea area = new JTextArea(text.toString(), 20, 70);
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    JFrame window = new JFrame(title + subject);
    window.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
    window.pack();
    window.setLocationByPlatform(true);
    window.setVisible(true);
  }
}
