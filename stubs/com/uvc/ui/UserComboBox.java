// Stand-in for the vendor framework's user combo box, a plain JComboBox filled by its owner (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.JComboBox;

public class UserComboBox extends JComboBox
{
  public UserComboBox()
  {
  }
}
