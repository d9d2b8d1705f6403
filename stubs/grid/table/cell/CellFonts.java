// Stand-in for the grid library's cell fonts under their other name (same as table.cell.model.CellFont).
package grid.table.cell;

import table.cell.model.CellFont;

public interface CellFonts
  extends CellFont
{}
