// Stand-in for the vendor framework's table cell value with an icon (com.uvc UI toolkit): the cell renderer shows getIcon() beside toString().
package com.uvc.ui.table;

import javax.swing.Icon;

public abstract class IconCellValue
{
  protected final Object value;

  protected IconCellValue(Object value)
  {
    this.value = value;
  }

  public abstract Icon getIcon();

  public String toString()
  {
    return this.value == null ? "" : this.value.toString();
  }
}
