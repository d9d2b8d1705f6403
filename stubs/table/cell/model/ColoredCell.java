// Stand-in for the grid library's per-cell colour attribute (table cell attributes of the calendar grid).
package table.cell.model;

import java.awt.Color;

public interface ColoredCell
{
  Color getForeground(int row, int column);
  
  Color getBackground(int row, int column);
  
  void setBackground(Color color, int row, int column);
}
