package common;

import com.uvc.data.ContactInfoData;
import com.uvc.data.MessageRecipientData;
import com.uvc.data.UserInfoData;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes message recipients of the users picked in a list and of the names or e-mail addresses typed in a field.
 */
public class RecipientListBuilder
{
  /**
   * The recipients (all of recipientType): the picked users, then the typed entries. A typed entry is a known user
   * (by full name or e-mail address, case ignored), a contact (by name or address), or else an outside e-mail address;
   * an entry that is none of these is added to invalid (entries separated by "; "). The user selfCode is left out.
   */
  public static MessageRecipientData[] build(String[] typed, int recipientType, StringBuilder invalid, List picked, ContactInfoData[] contacts, UserInfoData[] users, int selfCode)
  {
    ArrayList result = new ArrayList();
    for (int i = 0; picked != null && i < picked.size(); i++)
    {
      UserInfoData user = (UserInfoData)picked.get(i);
      // The user selfCode is never added from the picked list.
      if (user.getUserCode() != selfCode) {
        add(result, new MessageRecipientData(recipientType, user.getFullName(), user.getEmail(), user.getUserCode(), 0));
      }
    }
    for (int i = 0; typed != null && i < typed.length; i++)
    {
      // Null and blank entries are skipped without being reported as invalid.
      String entry = typed[i] == null ? "" : typed[i].trim();
      if (entry.length() == 0) {
        continue;
      }
      String name = entry;
      String address = entry;
      int lt = entry.indexOf('<');
      int gt = entry.indexOf('>');
      // "Name <box@host>" splits into the name "Name" and the address "box@host". Any other entry
      // serves as both name and address.
      if ((lt >= 0) && (gt > lt))
      {
        name = entry.substring(0, lt).trim();
        address = entry.substring(lt + 1, gt).trim();
      }
      MessageRecipientData recipient = null;
      // Users are matched first, and the first match wins. A user with an empty e-mail address
      // never matches by address.
      for (int j = 0; recipient == null && users != null && j < users.length; j++) {
        if ((users[j].getFullName().equalsIgnoreCase(name)) || ((users[j].getEmail() != null) && (users[j].getEmail().length() > 0) && (users[j].getEmail().equalsIgnoreCase(address)))) {
          recipient = new MessageRecipientData(recipientType, users[j].getFullName(), users[j].getEmail(), users[j].getUserCode(), 0);
        }
      }
      // Contacts are searched only when no user matched.
      for (int j = 0; recipient == null && contacts != null && j < contacts.length; j++) {
        if ((contacts[j].getName().equalsIgnoreCase(name)) || ((contacts[j].getEmail() != null) && (contacts[j].getEmail().equalsIgnoreCase(address)))) {
          recipient = new MessageRecipientData(recipientType, contacts[j].getName(), contacts[j].getEmail(), 0, contacts[j].getContactCode());
        }
      }
      // An outside address needs an '@' that is neither first nor last, and no space. "@host" and
      // "box@" are invalid.
      if ((recipient == null) && (address.indexOf('@') > 0) && (address.indexOf('@') < address.length() - 1) && (address.indexOf(' ') < 0)) {
        // A bare address gets an empty name.
        recipient = new MessageRecipientData(recipientType, name.equals(address) ? "" : name, address, 0, 0);
      }
      if (recipient == null)
      {
        if (invalid.length() > 0) {
          invalid.append("; ");
        }
        invalid.append(entry);
      }
      else if (recipient.getUserCode() != selfCode || recipient.getUserCode() == 0)
      {
        // Recipients with user code 0 (contacts and outside addresses) are always kept, even when
        // selfCode is 0.
        add(result, recipient);
      }
    }
    return (MessageRecipientData[])result.toArray(new MessageRecipientData[result.size()]);
  }
  
  private static void add(List list, MessageRecipientData recipient)
  {
    for (int i = 0; i < list.size(); i++)
    {
      MessageRecipientData r = (MessageRecipientData)list.get(i);
      // Users are duplicates by user code. Others are duplicates by address, case ignored, among
      // entries with user code 0. The first one is kept.
      if ((recipient.getUserCode() != 0 ? r.getUserCode() == recipient.getUserCode() : (r.getUserCode() == 0) && (String.valueOf(r.getAddress()).equalsIgnoreCase(String.valueOf(recipient.getAddress()))))) {
        return;
      }
    }
    list.add(recipient);
  }
}
