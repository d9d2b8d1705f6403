// Stand-in for the grid library's cell-attribute table model interface (see table.cell.model.AttributiveTableModel).
package widgets.ui.table;

import table.cell.model.CellAttribute;

public interface CellAttributeModel
{
  CellAttribute getCellAttribute();
}
