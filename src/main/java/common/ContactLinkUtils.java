package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.ContactInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import melrerio.db.AppointmentQuery;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * The contacts linked to an appointment, kept as one link string: entries "contactCode:userCode:name" separated by ';'
 * (a name loses its ';' characters). The contact ids of a note are the codes alone ("12;15").
 * An instance is the dialog that picks the contacts of an item from the address book.
 */
public class ContactLinkUtils
{
  private Frame owner;
  private int userCode;
  private AbstractApplication application;
  private ContactInfoData[] contacts = new ContactInfoData[0];
  private boolean confirmed;
  
  /** A contacts dialog over the frame for the items of the user (the address book of the application); it is always modal. */
  public ContactLinkUtils(Frame owner, boolean modal, GlobalPoolInterface globalPool, int userCode, AbstractApplication application)
  {
    this.owner = owner;
    this.userCode = userCode;
    this.application = application;
  }
  
  /** The contacts linked to the item (module, item id) when the dialog opens: contacts, or (null) those stored with the item (module 1: the appointment's contact links). */
  public void setContacts(int module, int itemId, ContactInfoData[] contacts)
  {
    // Rows are read only when no contacts are given and the item is stored; a new item (id 0)
    // starts with none.
    if ((contacts == null) && (itemId != 0))
    {
      ResultSetInterface rows = new AppointmentQuery(3, itemId, this.userCode, 0, this.application).execute();
      if (rows == null) {
        throw new IllegalStateException("The server did not answer GV_SelectCalendar_550");
      }
      // Column 13 of the appointment row holds its link string; when no row comes back, the item
      // has no contacts.
      contacts = rows.moveNext() ? getContacts(rows.getStringNoNull(13)) : null;
      rows.close();
    }
    // After this, contacts is never null, so showDialog can read its length without a check.
    this.contacts = contacts == null ? new ContactInfoData[0] : contacts;
  }
  
  public boolean isConfirmed()
  {
    return this.confirmed;
  }
  
  /** The contacts chosen (those of setContacts until the dialog is confirmed). */
  public ContactInfoData[] getContacts()
  {
    return this.contacts;
  }
  
  /** Shows the address book's contacts, the linked ones selected; OK or Cancel closes it and then runs callback. */
  public void showDialog(JRootPane parent, final Runnable callback, boolean wait)
  {
    final ContactInfoData[] all = this.application.getAddressBookModule().getContactsFromEmail("", false);
    final DefaultListModel model = new DefaultListModel();
    ArrayList selected = new ArrayList();
    for (int i = 0; i < all.length; i++)
    {
      model.addElement(all[i]);
      // A linked contact with no entry in the address book gets no row. Confirming keeps only the
      // selected rows, so such a contact is dropped. A code linked twice adds its index twice.
      for (int j = 0; j < this.contacts.length; j++) {
        if (this.contacts[j].getContactCode() == all[i].getContactCode()) {
          selected.add(Integer.valueOf(i));
        }
      }
    }
    final JList list = CategoryDialog.selectingList(model, selected);
    // The owner frame wins. Otherwise the frame is the one holding parent, which is null when
    // parent is not inside a frame.
    Frame frame = this.owner != null ? this.owner : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
    final JDialog dialog = new JDialog(frame, "Contacts", true);
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        List chosen = list.getSelectedValuesList();
        // Contacts are replaced only on OK. Cancel keeps those of setContacts, and isConfirmed
        // tells the two apart.
        ContactLinkUtils.this.contacts = (ContactInfoData[])chosen.toArray(new ContactInfoData[chosen.size()]);
        ContactLinkUtils.this.confirmed = true;
        dialog.dispose();
      }
    });
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ContactLinkUtils.this.confirmed = false;
        dialog.dispose();
      }
    });
    CategoryDialog.showListDialog(dialog, list, ok, cancel, parent, 320, 360, callback);
  }
  /** The contacts of a link string (empty for none). */
  public static ContactInfoData[] getContacts(String links)
  {
    ArrayList list = new ArrayList();
    if (links != null) {
      // split drops trailing empty strings, and empty pieces such as those of ";;" or of "" are
      // skipped below.
      String[] entries = links.split(";");
      for (int i = 0; i < entries.length; i++)
      {
        String entry = entries[i].trim();
        if (entry.length() == 0) {
          continue;
        }
        // The limit of 3 keeps any ':' inside the name, e.g. "12:3:Sales: North" gives code 12,
        // user 3 and name "Sales: North".
        String[] parts = entry.split(":", 3);
        // A code that is not a number becomes 0.
        int code = parseInt(parts[0]);
        int user = parts.length > 1 ? parseInt(parts[1]) : 0;
        // A bare code ("12", the contact id form of a note) gets user 0 and its code text as name.
        String name = parts.length > 2 ? parts[2] : parts[0];
        list.add(new ContactInfoData(code, user, name, ""));
      }
    }
    return (ContactInfoData[])list.toArray(new ContactInfoData[list.size()]);
  }
  
  /** The link string of the contacts. */
  public static String toLinkString(ContactInfoData[] contacts)
  {
    StringBuffer s = new StringBuffer();
    for (int i = 0; (contacts != null) && (i < contacts.length); i++)
    {
      if (s.length() > 0) {
        s.append(';');
      }
      // ';' would split the entry when read back, so "A;B" is stored as "A B". A ':' needs no
      // change because getContacts splits at most twice.
      String name = contacts[i].getName() == null ? "" : contacts[i].getName().replace(';', ' ');
      s.append(contacts[i].getContactCode()).append(':').append(contacts[i].getUserCode()).append(':').append(name);
    }
    return s.toString();
  }
  
  /** The link string of the contacts, or null when they were not chosen (null) and the item is not new (nothing to store). */
  public static String toLinkData(ContactInfoData[] contacts, boolean newItem)
  {
    // Null here means the stored links stay as they are. For a new item, null contacts give "",
    // the empty link string.
    if ((contacts == null) && (!newItem)) {
      return null;
    }
    return toLinkString(contacts);
  }
  
  /** The contact codes, ';'-separated. */
  public static String toContactIds(ContactInfoData[] contacts)
  {
    return formatCodes(contacts, false);
  }
  
  /** The contact names, "; "-separated; with withCodes each is followed by its code in brackets. */
  public static String toContactNames(ContactInfoData[] contacts, boolean withCodes)
  {
    StringBuffer s = new StringBuffer();
    for (int i = 0; (contacts != null) && (i < contacts.length); i++)
    {
      if (s.length() > 0) {
        s.append("; ");
      }
      s.append(contacts[i].getName());
      if (withCodes) {
        s.append(" [").append(contacts[i].getContactCode()).append(']');
      }
    }
    return s.toString();
  }
  
  /** The contact codes ';'-separated; with withUsers each is "contact:user". */
  public static String formatCodes(ContactInfoData[] contacts, boolean withUsers)
  {
    StringBuffer s = new StringBuffer();
    for (int i = 0; (contacts != null) && (i < contacts.length); i++)
    {
      if (s.length() > 0) {
        s.append(';');
      }
      s.append(contacts[i].getContactCode());
      if (withUsers) {
        s.append(':').append(contacts[i].getUserCode());
      }
    }
    return s.toString();
  }
  
  /**
   * Any text that is not an int, including an overflowing one, gives 0. The parts from split are
   * never null.
   */
  private static int parseInt(String s)
  {
    try
    {
      return Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e) {}
    return 0;
  }
}
