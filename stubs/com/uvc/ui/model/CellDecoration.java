// Stand-in for the vendor framework's cell decoration (com.uvc UI toolkit): the icon, and its tool tip, drawn in a table cell.
package com.uvc.ui.model;

import javax.swing.Icon;

public class CellDecoration
{
  public Icon icon;
  public String toolTip;

  public CellDecoration(Icon icon, String toolTip)
  {
    this.icon = icon;
    this.toolTip = toolTip;
  }
}
