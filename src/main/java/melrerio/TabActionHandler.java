/*
 * Reacts to action-state callbacks for the entry dialog's save, complete and close commands. The
 * save and complete actions either reselect the remembered tab and release waitLock, or cover the
 * window with a glass pane and run the save in the background. Cancel and close either close the
 * window or save first. States other than the ones checked are ignored.
 */
package melrerio;

import com.uvc.ActionHelper;
import com.uvc.WaitObject;
import com.uvc.ui.ActionStateListener;
import com.uvc.ui.GlassPaneFactory;

import javax.swing.JComponent;

class TabActionHandler implements ActionStateListener
{
  boolean active;
  final ActionHelper helper;

  /**
   * The numbering is not contiguous in declaration order; cancel and close are 2 and 3.
   */
  final static int ACTION_SAVE = 0;
  final static int ACTION_SAVE_CLOSE = 1;
  final static int ACTION_COMPLETE_NEXT_TASK = 4;
  final static int ACTION_COMPLETE_NEXT_APPOINTMENT = 5;
  final static int ACTION_COMPLETE_NEXT_TASK_NOTES = 6;
  final static int ACTION_COMPLETE_NEXT_APPOINTMENT_NOTES = 7;
  final static int ACTION_CANCEL = 2;
  final static int ACTION_CLOSE = 3;

  /**
   * Treated the same as state 0 by the save and close branches.
   */
  final static int STATE_DONE = 100;

  /**
   * The tab reselected when a save-type action reports state 1.
   */
  private int tabIndex;
  final EntryDialog panel;
  boolean result;
  /**
   * Marked ready after the tab has been reselected for state 1.
   */
  final WaitObject waitLock = new WaitObject();

  TabActionHandler(EntryDialog p)
  {
    panel = p;

    active = false;
    helper = new ActionHelper();
    tabIndex = 0;
  }

  final void setTabIndex(int index)
  {
    tabIndex = index;
  }

  public void handleAction(int action, int state)
  {
    switch (action)
    {
      case ACTION_SAVE:
      case ACTION_SAVE_CLOSE:
      case ACTION_COMPLETE_NEXT_APPOINTMENT:
      case ACTION_COMPLETE_NEXT_TASK_NOTES:
      case ACTION_COMPLETE_NEXT_APPOINTMENT_NOTES:
      case ACTION_COMPLETE_NEXT_TASK:

        if (state == 1) {
          panel.tabbedPane.setSelectedIndex(tabIndex);
          waitLock.markReady();
        }

        else
        if (state == 0 || state == STATE_DONE)
        {
          // The glass pane is installed and shown before the background task starts, and the task
          // receives both this handler and the pane.
          JComponent glassPane = GlassPaneFactory.create(panel.parentFrame, false);
          panel.parentInterface.setGlassPane(glassPane);

          glassPane.setVisible(true);

          panel.application.getThreadPool().invokeInBackground(new EditorSaveTask(this, glassPane, action));
        }

        break;

      case ACTION_CANCEL:
        // For cancel, state 0 runs the dialog's validateAndSave as a save-and-close, and state 1
        // closes without saving.
        if (state == 0)
          panel.validateAndSave(ACTION_SAVE_CLOSE, true, false);

        else if (state == 1)
          panel.parentInterface.doClose(false);

        break;

      case ACTION_CLOSE:

        if (state == 1)
          panel.parentInterface.doClose(false);

        else if (state == 0 || state == STATE_DONE)
        {
          JComponent glassPane = GlassPaneFactory.create(panel.parentFrame, false);
          panel.parentInterface.setGlassPane(glassPane);

          glassPane.setVisible(true);
          panel.application.getThreadPool().invokeInBackground(new CloseAfterSaveTask(this, glassPane));
        }
        break;
    }
  }

}
