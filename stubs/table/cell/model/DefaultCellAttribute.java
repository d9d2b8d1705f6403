// Stand-in for the grid library's per-cell colours and fonts held by an AttributiveTableModel.
package table.cell.model;

import grid.table.cell.CellColors;
import grid.table.cell.CellFonts;
import grid.table.cell.CellStyle;
import java.awt.Color;
import java.awt.Font;
import widgets.ui.table.ResettableAttribute;

/**
 * Keeps per-cell foreground, background and font arrays, with negative sizes clamped to zero;
 * reads outside the grid, or of disabled colours or fonts, give null, and reset clears every cell.
 */
class DefaultCellAttribute
  implements CellStyle, CellColors, CellFonts, ResettableAttribute
{
  private final boolean colored;
  private final boolean fonted;
  private int rows;
  private int columns;
  private Color[][] foreground;
  private Color[][] background;
  private Font[][] font;
  
  DefaultCellAttribute(int rows, int columns, boolean colored, boolean fonted)
  {
    this.colored = colored;
    this.fonted = fonted;
    setSize(rows, columns);
  }
  
  void setSize(int rows, int columns)
  {
    this.rows = Math.max(rows, 0);
    this.columns = Math.max(columns, 0);
    this.foreground = new Color[this.rows][this.columns];
    this.background = new Color[this.rows][this.columns];
    this.font = new Font[this.rows][this.columns];
  }
  
  private boolean isValid(int row, int column)
  {
    return (row >= 0) && (row < this.rows) && (column >= 0) && (column < this.columns);
  }
  
  public Color getForeground(int row, int column)
  {
    if ((!this.colored) || (!isValid(row, column))) {
      return null;
    }
    return this.foreground[row][column];
  }
  
  public Color getBackground(int row, int column)
  {
    if ((!this.colored) || (!isValid(row, column))) {
      return null;
    }
    return this.background[row][column];
  }
  
  public void setBackground(Color color, int row, int column)
  {
    if (isValid(row, column)) {
      this.background[row][column] = color;
    }
  }
  
  public Font getFont(int row, int column)
  {
    if ((!this.fonted) || (!isValid(row, column))) {
      return null;
    }
    return this.font[row][column];
  }
  
  public void reset()
  {
    setSize(this.rows, this.columns);
  }
}
