// Stand-in for the vendor framework's text field, a plain JTextField (com.uvc UI toolkit).
package com.uvc.ui;

import javax.swing.JTextField;

public class SearchTextField extends JTextField
{
  public SearchTextField()
  {
  }

  public SearchTextField(int columns)
  {
    super(columns);
  }
}
