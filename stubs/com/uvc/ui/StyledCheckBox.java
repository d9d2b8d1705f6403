// Stand-in for the vendor framework's check box, a plain JCheckBox (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.JCheckBox;

public class StyledCheckBox extends JCheckBox
{
  public StyledCheckBox()
  {
  }
}
