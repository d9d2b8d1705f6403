// Stand-in for the vendor framework's date cell-editor field bound to a table (com.uvc widgets; despite the name, not a refresher).
package com.uvc.widgets;

import com.uvc.gui.CalendarField;
import javax.swing.JTable;

public class TableDataRefresher
  extends CalendarField
{
  private final JTable table;
  
  public TableDataRefresher(JTable table)
  {
    this.table = table;
  }
  
  public void refresh(boolean showTime)
  {
    setFont(this.table.getFont());
    setTimeVisible(showTime);
    setBackground(this.table.getBackground());
  }
}
