// Stand-in for the grid library's attributive table model under its other name (same as table.cell.model.AttributiveTableModel).
package grid.table.editor;

import table.cell.model.AttributiveTableModel;

public abstract class CellEditorBase
  extends AttributiveTableModel
{
  public CellEditorBase(int rows, int columns, boolean colored, boolean fonted, boolean editable)
  {
    super(rows, columns, colored, fonted, editable);
  }
}
