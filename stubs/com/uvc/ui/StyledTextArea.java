// Stand-in for the vendor framework's text area, a plain JTextArea (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.JTextArea;

public class StyledTextArea extends JTextArea
{
  public StyledTextArea()
  {
  }
}
