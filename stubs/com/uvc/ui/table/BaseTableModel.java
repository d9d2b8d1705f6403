// Stand-in for the vendor framework's list-backed table model (com.uvc UI toolkit): one row per item, columns from ResourceStrings, cells from getCellValue, rows kept sorted by the sort column.
package com.uvc.ui.table;

import com.uvc.ui.model.ResourceStrings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public abstract class BaseTableModel extends AbstractTableModel
{
  private final JTable table;
  private List items = new ArrayList();
  private ResourceStrings[] columns = new ResourceStrings[0];
  private int sortColumn = -1;

  public BaseTableModel(JTable table)
  {
    this.table = table;
  }

  public abstract Object getCellValue(Object item, int column);

  public void setColumns(ResourceStrings[] columns)
  {
    this.columns = columns;
    fireTableStructureChanged();
  }

  public void setSortColumn(int sortColumn)
  {
    this.sortColumn = sortColumn;
  }

  /** Takes the list as the table's rows (an edit in progress is dropped) and sorts it by the sort column. */
  public void setItems(List items)
  {
    if (this.table != null && this.table.isEditing()) {
      this.table.getCellEditor().cancelCellEditing();
    }
    this.items = items;
    if (this.sortColumn >= 0 && items.size() > 1) {
      final int column = this.sortColumn;
      Collections.sort(items, new Comparator()
      {
        public int compare(Object a, Object b)
        {
          Object va = getCellValue(a, column);
          Object vb = getCellValue(b, column);
          if (va == null || vb == null) {
            return va == null ? (vb == null ? 0 : -1) : 1;
          }
          if (va instanceof Comparable && va.getClass().isInstance(vb)) {
            return ((Comparable)va).compareTo(vb);
          }
          return va.toString().compareToIgnoreCase(vb.toString());
        }
      });
    }
  }

  public List getItems()
  {
    return this.items;
  }

  public int getRowCount()
  {
    return this.items.size();
  }

  public int getColumnCount()
  {
    return this.columns.length;
  }

  public String getColumnName(int column)
  {
    return this.columns[column].getText();
  }

  public Object getValueAt(int row, int column)
  {
    return getCellValue(this.items.get(row), column);
  }
}
