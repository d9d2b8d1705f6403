// Stand-in for the grid library's cell colours under their other name (same as table.cell.model.ColoredCell).
package grid.table.cell;

import table.cell.model.ColoredCell;

public interface CellColors
  extends ColoredCell
{}
