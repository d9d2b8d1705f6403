package melrerio;

import com.uvc.ui.TaskCallback;

import javax.swing.JComponent;

/**
 * Close of the appointment editor when only its attendee list was changed: sends the attendee changes, refreshes
 * the calendar and closes the editor.
 */
class CloseAfterSaveTask implements TaskCallback
{
  final TabActionHandler handler;
  final JComponent glassPane;
  private boolean saved;

  CloseAfterSaveTask(TabActionHandler handler, JComponent glassPane)
  {
    this.handler = handler;
    this.glassPane = glassPane;
  }

  /**
   * The result is stored and the waiting thread released in finally. If commitInvitations throws,
   * the handler still wakes and sees false.
   */
  public void run()
  {
    try
    {
      this.saved = this.handler.panel.invitationPanel.commitInvitations();
    }
    finally
    {
      this.handler.result = this.saved;
      this.handler.waitLock.markReady();
    }
  }

  public void runSwingUpdate()
  {
    EntryDialog panel = this.handler.panel;
    this.glassPane.setVisible(false);
    // The glass pane is hidden even on failure. In that case the editor stays open and the
    // calendar is not refreshed.
    if (!this.saved) {
      return;
    }
    if (panel.parentEvent != null) {
      panel.plannerPanel.updateItem(panel.parentEvent, false, true);
    }
    panel.parentInterface.doClose(false);
  }
}
