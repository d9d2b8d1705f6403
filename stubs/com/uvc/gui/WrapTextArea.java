// Stand-in for the vendor framework's word-wrapping text area, com.uvc.ui.StyledTextArea under another name (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.ui.StyledTextArea;

public class WrapTextArea extends StyledTextArea
{
  public WrapTextArea()
  {
    setLineWrap(true);
    setWrapStyleWord(true);
  }
}
