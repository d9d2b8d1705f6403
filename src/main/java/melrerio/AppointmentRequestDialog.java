package melrerio;

import com.uvc.ui.BaseDialog;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.panels.ButtonPanel;

import java.awt.BorderLayout;
import java.awt.Frame;

/**
 * Stand-alone invitation request dialog: the attendee editor of one appointment; OK sends the invitations.
 * Inside it the attendee editor hides its "Attendees" header.
 */
class AppointmentRequestDialog extends BaseDialog
{
  final InvitationPanel invitationPanel;

  AppointmentRequestDialog(Frame frame, InvitationPanel invitationPanel)
  {
    super(frame, true);
    this.invitationPanel = invitationPanel;
    setTitle(invitationPanel.localeBundle.getString("Attendees"));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(invitationPanel, BorderLayout.CENTER);
    getContentPane().add(new ButtonPanel(this, false), BorderLayout.SOUTH);
    // the editor builds its table and loads the invitations when first shown, as on a tab of the entry editor
    invitationPanel.componentShown(null);
    ColorUtil.applyColors(this);
    ColorUtil.applyWindowColors(this, true, true);
    pack();
  }

  /**
   * Invitations are committed first; if that fails, this returns false without storing the
   * auto-approve preference or calling save.
   */
  public boolean confirm()
  {
    if (!this.invitationPanel.commitInvitations()) {
      return false;
    }
    this.invitationPanel.setAutoApprovePreference();
    return super.save();
  }
}
