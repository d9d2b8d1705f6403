// Stand-in for the grid library's per-cell font attribute (table cell attributes of the calendar grid).
package table.cell.model;

import java.awt.Font;

public interface CellFont
{
  Font getFont(int row, int column);
}
