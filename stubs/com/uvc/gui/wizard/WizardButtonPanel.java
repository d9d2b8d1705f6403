// Stand-in for the vendor framework's wizard button bar (com.uvc UI toolkit): Back/Next/Finish/Cancel stepping a WizardController.
package com.uvc.gui.wizard;

import com.uvc.utils.LocaleUtils;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class WizardButtonPanel
  extends JPanel
{
  private final JDialog dialog;
  private final WizardController controller;
  private final boolean finishAnyTime;
  private final JButton backButton;
  private final JButton nextButton;
  private final JButton finishButton;
  private final JButton cancelButton;
  private int step;
  
  public WizardButtonPanel(JDialog dialog, WizardController controller, boolean finishAnyTime)
  {
    super(new FlowLayout(FlowLayout.TRAILING));
    this.dialog = dialog;
    this.controller = controller;
    this.finishAnyTime = finishAnyTime;
    this.step = 0;
    setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 5));
    this.backButton = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Back"));
    this.nextButton = new JButton(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Next") + " >");
    this.finishButton = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Finish"));
    this.cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    this.backButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        WizardButtonPanel.this.back();
      }
    });
    this.nextButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        WizardButtonPanel.this.next();
      }
    });
    this.finishButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        WizardButtonPanel.this.finish();
      }
    });
    this.cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        WizardButtonPanel.this.cancel();
      }
    });
    add(this.backButton);
    add(this.nextButton);
    add(this.finishButton);
    add(this.cancelButton);
    dialog.getRootPane().setDefaultButton(this.nextButton);
    updateButtons();
  }
  
  void back()
  {
    this.step = this.controller.previousStep(this.step);
    updateButtons();
  }
  
  void next()
  {
    this.step = this.controller.nextStep(this.step);
    updateButtons();
  }
  
  void finish()
  {
    this.controller.runExport();
    if (this.dialog.isDisplayable()) {
      updateButtons();
    }
  }
  
  void cancel()
  {
    if ((this.dialog instanceof com.uvc.gui.WizardDialog))
    {
      ((com.uvc.gui.WizardDialog)this.dialog).setAccepted(false);
      ((com.uvc.gui.WizardDialog)this.dialog).closeDialog();
    }
    else
    {
      this.dialog.setVisible(false);
      this.dialog.dispose();
    }
  }
  
  private void updateButtons()
  {
    boolean last = this.controller.isLastStep(this.step);
    this.backButton.setEnabled(this.step > 0);
    this.nextButton.setEnabled((!last) && (this.step < this.controller.getStepCount() - 1));
    this.finishButton.setEnabled((last) || (this.finishAnyTime));
    this.dialog.getRootPane().setDefaultButton(last ? this.finishButton : this.nextButton);
  }
}
