// Stand-in for the grid library's cell-attribute table model interface under its other name (see table.cell.model.AttributiveTableModel).
package grid.table.cell;

public interface CellStyleTableModel
{
  CellStyle getCellStyle();
}
