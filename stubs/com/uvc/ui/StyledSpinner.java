// Stand-in for the vendor framework's spinner (com.uvc UI toolkit): a JSpinner whose editor field keeps the given width in columns, also after setModel.
package com.uvc.ui;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public class StyledSpinner extends JSpinner
{
  private int columns;

  public StyledSpinner(int columns)
  {
    this.columns = columns;
    applyColumns(getEditor());
  }

  protected JComponent createEditor(SpinnerModel model)
  {
    JComponent editor = super.createEditor(model);
    applyColumns(editor);
    return editor;
  }

  private void applyColumns(JComponent editor)
  {
    if (this.columns > 0 && editor instanceof JSpinner.DefaultEditor) {
      ((JSpinner.DefaultEditor)editor).getTextField().setColumns(this.columns);
    }
  }
}
