// Stand-in for the vendor framework's OK/Cancel button bar of a BaseDialog (com.uvc UI toolkit): OK calls the dialog's confirm(), Cancel closes it.
package com.uvc.ui.panels;

import com.uvc.ui.BaseDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ButtonPanel extends JPanel
{
  protected final JButton okButton;
  protected final JButton cancelButton;

  /** okOnly: show only the OK button (false at every call site). */
  public ButtonPanel(final BaseDialog dialog, boolean okOnly)
  {
    super(new FlowLayout(FlowLayout.TRAILING));
    setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 5));
    this.okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
    this.cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    this.okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        dialog.confirm();
      }
    });
    this.cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        dialog.setAccepted(false);
        dialog.closeDialog();
      }
    });
    add(this.okButton);
    if (!okOnly) {
      add(this.cancelButton);
    }
    dialog.getRootPane().setDefaultButton(this.okButton);
  }
}
