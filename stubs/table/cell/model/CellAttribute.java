// Stand-in for the grid library's per-cell attribute type (table cell attributes of the calendar grid).
package table.cell.model;

public interface CellAttribute {}
