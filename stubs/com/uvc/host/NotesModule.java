// Stand-in for the groupware client's notes module (module 3): its notes kept in the server stand-in, listed and opened in plain windows.
package com.uvc.host;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.ModuleItemData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.PluggablePanelInterface;

import common.ContactLinkUtils;
import common.UserPreferences;
import common.data.LinkData;

import com.uvc.data.ContactInfoData;

import java.awt.BorderLayout;
import java.awt.GridLayout;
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

public class NotesModule
  implements ModuleItemHandlerInterface
{
  public static final int MODULE_ID = 3;
  private final AbstractApplication application;
  private ModuleActionComponentLinkInterface linkHandler;

  public NotesModule(AbstractApplication application)
  {
    this.application = application;
  }

  /** The calendar's link ("New Appointment for Note...") this module offers on its notes. */
  public void setLinkHandler(ModuleActionComponentLinkInterface linkHandler)
  {
    this.linkHandler = linkHandler;
  }

  /** Opens the notes window: the signed-in user's notes, "New Note...", and the calendar's link on the selected note. */
  public ModuleItemsWindow openWindow()
  {
    ModuleItemsWindow window = new ModuleItemsWindow("Notes", "New Note...", this.linkHandler, this.application.getGlobalPool().getUserIDCode())
    {
      protected List loadItems()
      {
        return selectNotes(0);
      }

      protected String itemText(Object item)
      {
        return ((LinkData)item).subject;
      }

      protected boolean createItem()
      {
        return writeNote();
      }
    };
    window.open();
    return window;
  }

  /** Asks for the subject, contact and text of a new note and saves it; false when the user cancels. */
  boolean writeNote()
  {
    List users = ((UserPreferences)this.application.getUserPreferenceData()).getUsers(0, true, false);
    ArrayList choices = new ArrayList();
    choices.add("(no contact)");
    choices.addAll(users);
    JComboBox contact = new JComboBox(choices.toArray());
    JTextField subject = new JTextField(30);
    JTextArea text = new JTextArea(8, 30);
    JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
    fields.add(new JLabel("Subject"));
    fields.add(subject);
    fields.add(new JLabel("Contact"));
    fields.add(contact);
    JPanel form = new JPanel(new BorderLayout(6, 6));
    form.add(fields, BorderLayout.NORTH);
    form.add(new JScrollPane(text), BorderLayout.CENTER);
    if (JOptionPane.showConfirmDialog(null, form, "New Note", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
      return false;
    }
    String contacts = "";
    if (contact.getSelectedItem() instanceof UserInfoData)
    {
      UserInfoData user = (UserInfoData)contact.getSelectedItem();
      contacts = ContactLinkUtils.toLinkString(new ContactInfoData[] { new ContactInfoData(user.getUserCode(), user.getUserCode(), user.getFullName(), user.getEmail()) });
    }
    saveNote(subject.getText(), text.getText(), contacts);
    return true;
  }

  /** Saves a note of the signed-in user (its contacts a link string kept after the text's "\u0000"); its id. */
  public int saveNote(String subject, String text, String contacts)
  {
    return ModuleItems.save(this.application.getGlobalPool(), MODULE_ID, this.application.getGlobalPool().getUserIDCode(), subject, text + "\u0000" + contacts, new Date(), new Date(), "The server did not save the note " + subject);

  }

  /** The signed-in user's notes (id 0), or the note id, as LinkData. */
  public List selectNotes(int id)
  {
    RemoteProcedureInterface rp = this.application.getGlobalPool().getRemoteProcedure("SV_SelectModuleItems", 5, null);
    rp.setParamValue(0, (short)MODULE_ID);
    rp.setParamValue(1, "");
    rp.setParamValue(2, (Date)null, false);
    rp.setParamValue(3, (Date)null, false);
    rp.setParamValue(4, id);
    if (rp.executeQuery(false) == 0) {
      throw new IllegalStateException("The server did not answer SV_SelectModuleItems");
    }
    ArrayList notes = new ArrayList();
    while (rp.moveNext())
    {
      LinkData note = new LinkData();
      note.noteId = rp.getLong(0);
      note.ownerId = rp.getLong(1);
      note.subject = rp.getStringNoNull(2);
      String stored = rp.getStringNoNull(3);
      int split = stored.indexOf('\u0000');
      note.text = split < 0 ? stored : stored.substring(0, split);
      note.contactIds = split < 0 ? "" : stored.substring(split + 1);
      note.category = "";
      notes.add(note);
    }
    rp.close();
    return notes;
  }

  /** Shows the note data names in a window; false when there is no such note. */
  public boolean openItem(ModuleItemData data, boolean show, Object context)
  {
    List notes = selectNotes(data.getItemCode());
    if ((data.getItemCode() == 0) || notes.isEmpty()) {
      return false;
    }
    LinkData note = (LinkData)notes.get(0);
    JTextArea area = new JTextArea(note.subject + "\n\n" + note.text, 12, 50);
    area.setEditable(false);
    area.setLineWrap(true);
    JFrame window = new JFrame("Note: " + note.subject);
    window.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
    window.pack();
    window.setLocationByPlatform(true);
    window.setVisible(true);
    return true;
  }

  /** Notes give the calendar no items of their own. */
  public List getModuleDataVector(ModuleType type, Calendar date, RefreshScreenInterface listener)
  {
    return new ArrayList();
  }

  public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] items)
  {
    return new PluggablePanelInterface[0];
  }
}
