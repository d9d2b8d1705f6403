// Stand-in for the grid library's cell attribute under its other name (same as table.cell.model.CellAttribute).
package grid.table.cell;

import table.cell.model.CellAttribute;

public interface CellStyle
  extends CellAttribute
{}
