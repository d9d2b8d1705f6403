// Stand-in for the vendor framework's date TableCellEditor around a TableDataRefresher field (com.uvc widgets).
package com.uvc.widgets;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TableColumnEditor
  extends AbstractCellEditor
  implements TableCellEditor
{
  private final TableDataRefresher editor;
  private final boolean allowEmpty;
  
  public TableColumnEditor(TableDataRefresher editor, boolean commitOnAction, boolean allowEmpty)
  {
    this.editor = editor;
    this.allowEmpty = allowEmpty;
    if (commitOnAction) {
      editor.addPropertyChangeListener("ActionEvent", new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent e)
        {
          TableColumnEditor.this.stopCellEditing();
        }
      });
    }
  }
  
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    if ((value instanceof Calendar)) {
      this.editor.setCalendar((Calendar)value);
    } else if ((value instanceof Date)) {
      this.editor.setDate((Date)value);
    } else {
      this.editor.setCalendar(null);
    }
    return this.editor;
  }
  
  public Object getCellEditorValue()
  {
    return this.editor.getCalendar();
  }
  
  public boolean stopCellEditing()
  {
    if ((!this.allowEmpty) && (this.editor.getCalendar() == null)) {
      return false;
    }
    return super.stopCellEditing();
  }
}
