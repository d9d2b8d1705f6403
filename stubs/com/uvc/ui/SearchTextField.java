// Stand-in for the vendor framework's text field, a plain JTextField (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.JTextField;

public class SearchTextField extends JTextField
{
  public SearchTextField()
  {
  }

  /** maxLength: the most characters the field takes (the callers pass their field lengths and never set columns); 20 columns wide, as the callers set their other fields. */
  public SearchTextField(int maxLength)
  {
    super(new LimitedDocument(maxLength, false), null, 20);
  }
}
