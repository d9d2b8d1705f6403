// Stand-in for the vendor framework's wizard banner under its other name (same as com.uvc.ui.panels.HeaderPanel).
package com.uvc.gui.wizard;

import com.uvc.ui.panels.HeaderPanel;
import javax.swing.Icon;

public class WizardHeaderPanel
  extends HeaderPanel
{
  public WizardHeaderPanel(Icon leftIcon, String text, Icon rightIcon)
  {
    super(leftIcon, text, rightIcon);
  }
}
