// Stand-in for the vendor framework's text area, com.uvc.ui.StyledTextArea under another name (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.ui.StyledTextArea;

public class EditorTextArea extends StyledTextArea
{
  public EditorTextArea()
  {
  }
}
