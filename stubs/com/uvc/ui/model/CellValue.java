// Stand-in for the vendor framework's decorated table cell value (com.uvc UI toolkit): a value with an optional decoration icon.
package com.uvc.ui.model;

import com.uvc.ui.table.IconCellValue;
import javax.swing.Icon;

public class CellValue extends IconCellValue
{
  public String toolTip;
  public CellDecoration decoration;

  public CellValue(Object value, String toolTip, CellDecoration decoration)
  {
    super(value);
    this.toolTip = toolTip;
    this.decoration = decoration;
  }

  public Icon getIcon()
  {
    return this.decoration == null ? null : this.decoration.icon;
  }
}
