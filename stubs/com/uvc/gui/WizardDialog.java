// Stand-in for the vendor framework's wizard dialog base (com.uvc UI toolkit); the same dialog base as com.uvc.ui.BaseDialog.
package com.uvc.gui;

import com.uvc.ui.BaseDialog;
import java.awt.Frame;

public class WizardDialog
  extends BaseDialog
{
  public WizardDialog(Frame owner, boolean modal)
  {
    super(owner, modal);
  }
}
