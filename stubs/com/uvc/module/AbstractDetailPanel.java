// Stand-in for the vendor framework's detail panel base (com.uvc.module): the content of a module's detail window (the entry editor).
package com.uvc.module;

import com.uvc.services.WindowInterface;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class AbstractDetailPanel
  extends JPanel
{
  /** The frame showing the panel, owner of the panel's dialogs */
  public Frame parentFrame;
  /** The host window showing the panel (menus, toolbar, title, closing) */
  public WindowInterface parentInterface;

  public AbstractDetailPanel()
  {
  }

  /** Called by the host window before it shows the panel. */
  public void initialize(Window frame, Object restore)
  {
    this.parentFrame = frame instanceof Frame ? (Frame)frame : JOptionPane.getFrameForComponent(frame);
    if (frame instanceof WindowInterface) {
      this.parentInterface = (WindowInterface)frame;
    }
  }

  public abstract String getTitle();

  /**
   * @param autoClose close the window after a successful save
   * @return false when the input is not valid
   */
  public abstract boolean doOk(boolean autoClose);

  /**
   * Called when the window is to close.
   * @param canCancel the panel may ask the user and refuse
   * @return false to keep the window open
   */
  public abstract boolean componentClosing(boolean canCancel);

  /** Called when the window has been shown. */
  public abstract void componentShown();
}
