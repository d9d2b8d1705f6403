package melrerio;

import com.uvc.ui.TaskCallback;

import common.EventQuery;

import java.util.ArrayList;

/**
 * Loads the stored invitations of the appointment shown in the attendee editor and merges them with the
 * entries already in its table.
 */
class ContactListLoadTask implements TaskCallback
{
  final InvitationPanel panel;
  private ArrayList invitations;

  ContactListLoadTask(InvitationPanel panel)
  {
    this.panel = panel;
  }

  public void run()
  {
    ArrayList current;
    // The entries are copied under the model lock so the background query never sees the list
    // while the Swing side changes it.
    synchronized (this.panel.attendeeModel)
    {
      current = new ArrayList(this.panel.attendeeModel.getEntries());
    }
    this.invitations = EventQuery.findInvitations(this.panel.application, current, this.panel.event.getId(), this.panel.event.getUserCode(), false, false, 0);
  }

  public void runSwingUpdate()
  {
    // The table content is replaced by the query result. The query was given the entries from run,
    // so these are the merged list.
    synchronized (this.panel.attendeeModel)
    {
      ArrayList entries = this.panel.attendeeModel.getEntries();
      entries.clear();
      entries.addAll(this.invitations);
    }
    this.panel.attendeeModel.fireTableDataChanged();
    this.panel.notesPanel.setVisible(true);
    this.panel.setCursor(null);
  }
}
