// Stand-in for the vendor framework's preference panel base (com.uvc.module): a panel of the host's preferences dialog, built on first show.
package com.uvc.module;

import com.uvc.WaitObject;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractPreferencePanel
  extends JPanel
  implements PluggablePanelInterface
{
  /** The host dialog showing the panel */
  public Window parentDialog;
  /** Set once initializeComponents() has built the panel */
  public boolean bInitialized;
  /** Signalled when a save the panel started in the background is done */
  public WaitObject saveWaitObj;

  public AbstractPreferencePanel()
  {
  }

  /** Keeps the dialog and builds the panel the first time. */
  public void initialize(Window parentDialog, Object restore)
  {
    this.parentDialog = parentDialog;
    if (!this.bInitialized)
    {
      initializeComponents();
      this.bInitialized = true;
    }
  }

  /** Builds the panel's components (parentDialog is set) */
  protected abstract void initializeComponents();

  public JComponent getPanel()
  {
    return this;
  }

  /**
   * Whether the panel holds changes of the kind status (1: settings) not yet applied;
   * a panel that does not track its changes has none to report.
   */
  public boolean isModified(int status)
  {
    return false;
  }
}
