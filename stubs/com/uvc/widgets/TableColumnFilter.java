// Stand-in for the vendor framework's text TableCellEditor around a TableSorter field (com.uvc widgets).
package com.uvc.widgets;

import java.awt.Component;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TableColumnFilter
  extends AbstractCellEditor
  implements TableCellEditor
{
  private final TableSorter editor;
  
  public TableColumnFilter(TableSorter editor)
  {
    this.editor = editor;
  }
  
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    this.editor.setText(value == null ? "" : value.toString());
    this.editor.selectAll();
    return this.editor;
  }
  
  public Object getCellEditorValue()
  {
    return this.editor.getText();
  }
}
