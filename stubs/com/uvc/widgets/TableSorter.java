// Stand-in for the vendor framework's text cell-editor field bound to a table (com.uvc widgets; despite the name, not a sorter).
package com.uvc.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;

public class TableSorter
  extends JTextField
{
  private final JTable table;
  
  public TableSorter(JTable table)
  {
    this.table = table;
    setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    setFont(table.getFont());
    addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (TableSorter.this.table.isEditing()) {
          TableSorter.this.table.getCellEditor().stopCellEditing();
        }
      }
    });
  }
}
