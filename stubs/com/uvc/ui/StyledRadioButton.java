// Stand-in for the vendor framework's radio button, a plain JRadioButton (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.JRadioButton;

public class StyledRadioButton extends JRadioButton
{
  public StyledRadioButton()
  {
  }
}
