// Stand-in for the vendor framework's text cell editor (com.uvc UI toolkit): a DefaultCellEditor on a text field, used by EditableList.
package com.uvc.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class TextCellEditor extends DefaultCellEditor
{
  public TextCellEditor(JTextField field)
  {
    super(field);
  }
}
