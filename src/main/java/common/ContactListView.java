package common;

import com.uvc.data.ContactInfoData;
import com.uvc.host.AddressBookModule;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * A scrolled list of the contacts linked to an item, named as the address book knows them now.
 */
public class ContactListView
  extends JScrollPane
{
  private final DefaultListModel model = new DefaultListModel();
  private final JList list = new JList(this.model);
  
  /** withBorder: the list keeps the scroll pane's border; else it has none. */
  public ContactListView(boolean withBorder)
  {
    setViewportView(this.list);
    // Three rows are visible; more scroll.
    this.list.setVisibleRowCount(3);
    if (!withBorder) {
      setBorder(null);
    }
  }
  
  /** Shows the contacts of a link string (ContactLinkUtils' format). */
  public void setContactLinks(String links, AddressBookModule addressBook)
  {
    setContacts(ContactLinkUtils.getContacts(links), addressBook);
  }
  
  /** Shows the contacts, each under the address book's entry of the same code when there is one. */
  public void setContacts(ContactInfoData[] contacts, AddressBookModule addressBook)
  {
    this.model.clear();
    // Without an address book, each contact is shown as parsed from the links.
    ContactInfoData[] known = addressBook != null ? addressBook.getContactsFromEmail("", false) : new ContactInfoData[0];
    for (int i = 0; contacts != null && i < contacts.length; i++)
    {
      ContactInfoData shown = contacts[i];
      // The address book's entry replaces the link's copy, so the current name shows. If the code
      // is there twice, the last entry wins.
      for (int j = 0; j < known.length; j++) {
        if (known[j].getContactCode() == contacts[i].getContactCode()) {
          shown = known[j];
        }
      }
      this.model.addElement(shown);
    }
  }
}
