// Stand-in for the vendor framework's table header under its other name (same as com.uvc.gui.ColumnHeader).
package com.uvc.widgets;

import com.uvc.gui.ColumnHeader;
import javax.swing.table.TableColumnModel;

public class PlannerTableHeader
  extends ColumnHeader
{
  public PlannerTableHeader(TableColumnModel model)
  {
    super(model);
  }
}
