package common;

import com.uvc.core.AbstractApplication;
import com.uvc.services.GlobalPoolInterface;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Picks message recipients: users from the user's list of users, and names or e-mail addresses typed in a field
 * (entries separated by ';').
 */
public class RecipientPickerDialog
{
  private final Frame owner;
  private final int recipientType;
  private final UserPreferences userPrefs;
  private final JList userList = new JList();
  private final JTextField addressField = new JTextField(30);
  private final JPanel panel = new JPanel(new BorderLayout(4, 4));
  private boolean showUsers = true;
  private boolean showAddresses = true;
  private boolean confirmed;
  private List selected = new ArrayList();
  private String typed = "";
  
  /** recipientType: 0 to, 1 cc, 2 bcc, the kind of the recipients picked. */
  public RecipientPickerDialog(Frame owner, boolean modal, int recipientType, GlobalPoolInterface globalPool, UserPreferences userPrefs, AbstractApplication application)
  {
    this.owner = owner;
    this.recipientType = recipientType;
    this.userPrefs = userPrefs;
  }
  
  public void setMultiSelect(boolean multi)
  {
    this.userList.setSelectionMode(multi ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
  }
  
  /** Whether the dialog offers the list of users and the field for typed addresses. */
  public void configure(boolean showUsers, boolean showAddresses)
  {
    this.showUsers = showUsers;
    this.showAddresses = showAddresses;
  }
  
  /** Builds the dialog's content: the users (other than the signed-in user) and the address field. */
  public void display()
  {
    // The panel is emptied first, so calling display again does not add the parts twice.
    this.panel.removeAll();
    // The user list is refilled on every display.
    this.userList.setListData(this.userPrefs.getUsers(1, false, false).toArray());
    if (this.showUsers) {
      this.panel.add(new JScrollPane(this.userList), "Center");
    }
    if (this.showAddresses)
    {
      JPanel row = new JPanel(new BorderLayout(4, 4));
      row.add(new JLabel("E-mail:"), "West");
      row.add(this.addressField, "Center");
      this.panel.add(row, "South");
    }
  }
  
  public boolean isConfirmed()
  {
    return this.confirmed;
  }
  
  /** The text typed for recipients of the kind (entries separated by ';'); "" for another kind. */
  public String getRecipientText(int type)
  {
    // The typed text belongs to the single kind given when the dialog was made.
    return type == this.recipientType ? this.typed : "";
  }
  
  /** The users picked (UserInfoData). */
  public List getSelectedRecipients()
  {
    return this.selected;
  }
  
  /** Shows the dialog over the window of parent; OK or Cancel closes it and then runs callback. */
  public void showInGlassPane(JRootPane parent, Runnable callback, boolean wait)
  {
    // Without an owner, the dialog uses the frame around parent, if there is one.
    Frame frame = this.owner != null ? this.owner : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
    final JDialog dialog = new JDialog(frame, "Recipients", true);
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The picks and the typed text are taken only on OK. Cancel leaves the earlier values in
        // place.
        RecipientPickerDialog.this.selected = new ArrayList(RecipientPickerDialog.this.userList.getSelectedValuesList());
        RecipientPickerDialog.this.typed = RecipientPickerDialog.this.addressField.getText();
        RecipientPickerDialog.this.confirmed = true;
        dialog.dispose();
      }
    });
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        RecipientPickerDialog.this.confirmed = false;
        dialog.dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    // The content is whatever display last built, so display should run before this.
    dialog.getContentPane().add(this.panel, "Center");
    dialog.getContentPane().add(buttons, "South");
    dialog.setSize(360, 400);
    dialog.setLocationRelativeTo(parent);
    // The dialog is modal, so this blocks until it closes. The callback runs after both OK and
    // Cancel; check isConfirmed to tell them apart.
    dialog.setVisible(true);
    if (callback != null) {
      callback.run();
    }
  }
}
