// Stand-in for the grid library's table model with per-cell attributes (AttributiveCellTableModel pattern).
package table.cell.model;

import grid.table.cell.CellStyle;
import grid.table.cell.CellStyleTableModel;
import javax.swing.table.DefaultTableModel;
import widgets.ui.table.CellAttributeModel;

/**
 * Reports fixed row and column counts, ignores row and column in isCellEditable, and returns one
 * DefaultCellAttribute as both cell attribute and style.
 */
public abstract class AttributiveTableModel
  extends DefaultTableModel
  implements CellAttributeModel, CellStyleTableModel
{
  private int rowCount;
  private int columnCount;
  private boolean editable;
  private DefaultCellAttribute cellAttribute;
  
  public AttributiveTableModel(int rows, int columns, boolean colored, boolean fonted, boolean editable)
  {
    this.rowCount = rows;
    this.columnCount = columns;
    this.editable = editable;
    this.cellAttribute = new DefaultCellAttribute(rows, columns, colored, fonted);
  }
  
  public int getRowCount()
  {
    return this.rowCount;
  }
  
  public int getColumnCount()
  {
    return this.columnCount;
  }
  
  public boolean isCellEditable(int row, int column)
  {
    return this.editable;
  }
  
  public CellAttribute getCellAttribute()
  {
    return this.cellAttribute;
  }
  
  public CellStyle getCellStyle()
  {
    return this.cellAttribute;
  }
}
