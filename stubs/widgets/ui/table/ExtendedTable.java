// Stand-in for the vendor framework's base JTable under its other name (same as com.uvc.widgets.BaseTable).
package widgets.ui.table;

import com.uvc.widgets.BaseTable;

public class ExtendedTable
  extends BaseTable
{
  public ExtendedTable() {}
}
