// Stand-in for the vendor framework's base JTable (com.uvc widgets): column definitions, grid-line switches, mouse hooks.
package com.uvc.widgets;

import com.uvc.ui.model.ResourceStrings;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class BaseTable
  extends JTable
  implements MouseListener
{
  public BaseTable() {}
  
  public void installDefaults()
  {
    setFillsViewportHeight(true);
    setRowHeight(getFontMetrics(getFont()).getHeight() + 4);
    setShowGrid(false);
    setIntercellSpacing(new Dimension(0, 0));
    if (getTableHeader() != null) {
      getTableHeader().setReorderingAllowed(false);
    }
    removeMouseListener(this);
    addMouseListener(this);
  }
  
  public void setColumnDefinitions(ResourceStrings[] columns)
  {
    setAutoCreateColumnsFromModel(false);
    DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].visible)
      {
        TableColumn column = new TableColumn(i, columns[i].width);
        column.setHeaderValue(columns[i].getText());
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(columns[i].alignment);
        column.setCellRenderer(renderer);
        if (columns[i].handler != null) {
          column.setCellEditor(columns[i].handler);
        }
        columnModel.addColumn(column);
      }
    }
    setColumnModel(columnModel);
  }
  
  public void setHorizontalLinesVisible(boolean visible)
  {
    setShowHorizontalLines(visible);
    setIntercellSpacing(new Dimension(getIntercellSpacing().width, visible ? 1 : 0));
  }
  
  public void setVerticalLinesVisible(boolean visible)
  {
    setShowVerticalLines(visible);
    setIntercellSpacing(new Dimension(visible ? 1 : 0, getIntercellSpacing().height));
  }
  
  public void setSortKey(int column, int order)
  {
    RowSorter sorter = getRowSorter();
    if (sorter == null) {
      return;
    }
    List keys = new ArrayList();
    if (order == 1) {
      keys.add(new RowSorter.SortKey(column, SortOrder.ASCENDING));
    } else if (order == 2) {
      keys.add(new RowSorter.SortKey(column, SortOrder.DESCENDING));
    }
    sorter.setSortKeys(keys);
  }
  
  public void mousePressed(MouseEvent e)
  {
    if (!SwingUtilities.isRightMouseButton(e)) {
      return;
    }
    int row = rowAtPoint(e.getPoint());
    if ((row >= 0) && (!isRowSelected(row))) {
      changeSelection(row, Math.max(columnAtPoint(e.getPoint()), 0), false, false);
    }
  }
  
  public void mouseReleased(MouseEvent e) {}
  
  public void mouseClicked(MouseEvent e) {}
  
  public void mouseEntered(MouseEvent e) {}
  
  public void mouseExited(MouseEvent e) {}
}
