// Stand-in for the vendor framework's dialog base (com.uvc UI toolkit): a JDialog with an accepted flag, shown with a callback run after it closes; its ButtonPanel's OK calls confirm().
package com.uvc.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class BaseDialog extends JDialog
{
  private boolean accepted;

  public BaseDialog(Frame owner, boolean modal)
  {
    super(owner, modal);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  }

  public BaseDialog(Dialog owner, boolean modal)
  {
    super(owner, modal);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  }

  public void setAccepted(boolean accepted)
  {
    this.accepted = accepted;
  }

  public boolean isAccepted()
  {
    return this.accepted;
  }

  public void closeDialog()
  {
    setVisible(false);
    dispose();
  }

  /** The OK hook: subclasses override it as confirm(), save() or startImport(). */
  public boolean confirm()
  {
    return save();
  }

  public boolean save()
  {
    startImport();
    return true;
  }

  public void startImport()
  {
    setAccepted(true);
    closeDialog();
  }

  /**
   * Shows the dialog over the given component and runs onClose once it has been closed.
   * center: place it in the middle of the parent's window.
   */
  public void showDialog(Component parent, final Runnable onClose, boolean center)
  {
    addWindowListener(new WindowAdapter()
    {
      private boolean done;

      public void windowClosed(WindowEvent event)
      {
        if (!this.done) {
          this.done = true;
          removeWindowListener(this);
          if (onClose != null) {
            onClose.run();
          }
        }
      }
    });
    if (center) {
      setLocationRelativeTo(parent);
    }
    setVisible(true);
  }
}
