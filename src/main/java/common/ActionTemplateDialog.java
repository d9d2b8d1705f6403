/*
 * showDialog fills a text area with the saved steps and shows it in a modal dialog. OK passes the
 * text to apply, which checks every line and then inserts one server follow-up per step. If apply
 * reports an error, the dialog stays open and nothing is saved. Only a full success writes the
 * text back to the preferences and closes the dialog. Because the dialog is modal, setVisible
 * blocks, so the callback runs only after the dialog is gone.
 */
package common;

import com.uvc.AppContext;
import com.uvc.data.ContactInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.utils.PreferenceProperties;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Applies an action template to an item: a list of follow-up steps, one a line ("days title": a follow-up titled title,
 * days after today). Applying it flags the item (module, item id) for the user with one follow-up per step, its title
 * followed by the item's contacts. The template is kept in the user's remote preference store and offered again.
 */
public class ActionTemplateDialog
{
  private final Frame owner;
  private final int module;
  private final int itemId;
  private final int userCode;
  private final ContactInfoData[] contacts;
  private final AppContext application;
  
  public ActionTemplateDialog(Frame owner, boolean modal, int module, int itemId, int userCode, ContactInfoData[] contacts, AppContext application)
  {
    this.owner = owner;
    this.module = module;
    this.itemId = itemId;
    this.userCode = userCode;
    this.contacts = contacts;
    this.application = application;
  }
  
  /** Shows the template; OK applies it, OK or Cancel closes the dialog and then runs callback. */
  public void showDialog(JRootPane parent, Runnable callback, boolean wait)
  {
    final PreferenceProperties props = this.application.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE);
    // The steps are stored as one line with '|' between them and are split back into lines for
    // editing.
    final JTextArea steps = new JTextArea(props.getString("ActionTemplate", "Steps", "").replace('|', '\n'), 8, 30);
    Frame frame = this.owner != null ? this.owner : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
    final JDialog dialog = new JDialog(frame, "Action Template", true);
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String error = ActionTemplateDialog.this.apply(steps.getText());
        if (error != null)
        {
          JOptionPane.showMessageDialog(dialog, error, "Action Template", JOptionPane.ERROR_MESSAGE);
          // Returning here keeps the dialog open, so the user can correct the line shown in the
          // message.
          return;
        }
        props.setString("ActionTemplate", "Steps", steps.getText().trim().replace('\n', '|'));
        dialog.dispose();
      }
    });
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dialog.dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    dialog.getContentPane().add(new JLabel("One follow-up a line: days after today, then its title"), "North");
    dialog.getContentPane().add(new JScrollPane(steps), "Center");
    dialog.getContentPane().add(buttons, "South");
    dialog.pack();
    dialog.setLocationRelativeTo(parent);
    dialog.setVisible(true);
    if (callback != null) {
      callback.run();
    }
  }
  
  /** Inserts the follow-ups of the steps; the wrong line or the server's failure, null when all were made. */
  private String apply(String text)
  {
    // The first loop checks every line before anything is inserted, so a malformed line creates no
    // follow-ups at all.
    String[] lines = text.split("\n");
    int[] days = new int[lines.length];
    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i].trim();
      int space = line.indexOf(' ');
      try
      {
        // A blank line gets -1 and is skipped later. "3 Call back" gives 3, while "abc Call"
        // throws, and that line is returned as the error.
        days[i] = line.length() == 0 ? -1 : Integer.parseInt(space < 0 ? line : line.substring(0, space));
      }
      catch (NumberFormatException e)
      {
        return line;
      }
      // Rejects negative days and a number with no title, e.g. "5".
      if ((line.length() > 0) && ((days[i] < 0) || (space < 0))) {
        return line;
      }
    }
    // Checked after parsing, so a malformed line is reported before the unsaved-item message.
    if (this.itemId == 0) {
      return "Save the item first.";
    }
    String names = ContactLinkUtils.toContactNames(this.contacts, false);
    UserPreferences prefs = (UserPreferences)this.application.getUserPreferenceData();
    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i].trim();
      if (line.length() == 0) {
        continue;
      }
      Calendar date = Calendar.getInstance();
      // The follow-up date is now plus the given days and keeps the current time of day.
      date.add(Calendar.DAY_OF_MONTH, days[i]);
      // The title is the text after the first space. With contacts, "3 Call back" becomes "Call
      // back: " followed by the contact names.
      String title = line.substring(line.indexOf(' ') + 1).trim();
      if ((names != null) && (names.length() > 0)) {
        title = title + ": " + names;
      }
      RemoteProcedureInterface proc = this.application.getGlobalPool().getRemoteProcedure("SV_InsertFollowUp", 7, null);
      proc.setParamValue(0, this.userCode);
      proc.setParamValue(1, this.module);
      proc.setParamValue(2, this.itemId);
      proc.setParamValue(3, title);
      proc.setParamValue(4, date.getTime(), false);
      proc.setParamValue(5, this.application.getGlobalPool().getUserIDCode());
      proc.setParamValue(6, prefs.firstName + ' ' + prefs.lastName);
      int id = proc.executeSqlWithPKey();
      proc.close();
      // A key of 0 means the insert failed. Follow-ups inserted for earlier lines stay, and the
      // failing line is returned.
      if (id == 0) {
        return line;
      }
    }
    return null;
  }
}
