// Stand-in for the vendor framework's spinner (com.uvc UI toolkit): a JSpinner whose editor field keeps the given width in columns, also after setModel.
package com.uvc.ui;

import java.awt.FontMetrics;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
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

  /** The given columns, or more where a list's widest value (the mini calendar's month names) needs them. */
  private void applyColumns(JComponent editor)
  {
    if (this.columns > 0 && editor instanceof JSpinner.DefaultEditor) {
      JTextField field = ((JSpinner.DefaultEditor)editor).getTextField();
      int columns = this.columns;
      if (getModel() instanceof SpinnerListModel) {
        FontMetrics metrics = field.getFontMetrics(field.getFont());
        for (Object value : ((SpinnerListModel)getModel()).getList()) {
          columns = Math.max(columns, (metrics.stringWidth(String.valueOf(value)) + metrics.charWidth('m') - 1) / metrics.charWidth('m'));
        }
      }
      field.setColumns(columns);
    }
  }
}
