// Stand-in for the vendor framework's pluggable panel contract (com.uvc.module): a panel the host shows in its preferences or print dialog.
package com.uvc.module;

import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public interface PluggablePanelInterface
{
  public static enum IconType
  {
    SMALL, LARGE;
  }

  /** Called by the host dialog before it shows the panel; restore is the dialog's saved state (or the owner object) */
  public void initialize(Window parentDialog, Object restore);

  /** The component the host adds to its dialog */
  public JComponent getPanel();

  public String getTitle();

  /**
   * @param done false: only check the input; true: apply it
   * @return false to keep the dialog open
   */
  public boolean doOk(boolean done);

  public ImageIcon getIcon(IconType iconType);
}
