package melrerio;

import gui.scroll.GridScrollPane;

import java.awt.Dimension;

/**
 * Scroll pane for the all-day row of the day view. Sizes its own height and
 * the row height of the owner's all-day table.
 */
class RowHeightSizer extends GridScrollPane {

  final DayWeekPanel owner;
  
  public int height = 0;

  public boolean needsSizing = true;
  
  RowHeightSizer(DayWeekPanel owner) {
    super();
    this.owner=owner;
  }


  @Override
  public Dimension getMinimumSize() {
    // Never smaller than preferred, so layouts can't squeeze the row.
    return getPreferredSize();
  }

  /**
   * Compute the row height from the header offset and the number of
   * all-day rows. At least two rows are counted; more than ten rows
   * are shown as five. Without any all-day rows the height shrinks by 10.
   * 
   * @return The computed row height.
   */
  public int computeRowHeight(int headerOffset) {
    // Header 20, font 12, maxRow 3: four rows, 20+14+4*18 = 106.
    int allDayRows = 2;
    AppointmentRetriever dayData = owner.getDayData();
    if (dayData != null) {
      if (dayData.maxRow >= 2) {
        allDayRows = dayData.maxRow + 1;
      }
      if (allDayRows > 10) {
    	  allDayRows=5;
      }
    }

    int rowHeight =
      headerOffset + 14 +(allDayRows) * (owner.allDayTable.cellRenderer.itemFontSize() + 6);

    if (dayData == null || dayData.maxRow < 0) {
      rowHeight -= 10;
    }
    return rowHeight;
  }

  @Override
  public Dimension getPreferredSize() {

    Dimension prefSize = super.getPreferredSize();

    // Cached: the height is recomputed only after needsSizing is set true again.
    if (needsSizing) {
      int computedRowHeight = computeRowHeight(owner.headerOffset);
      AppointmentRetriever dayData = owner.getDayData();

      // With six or more rows and a computed height too short for all of them, the table row grows
      // to fit every row. The pane keeps the computed height.
      if (dayData != null &&
        dayData.maxRow >= 5  &&  
        computedRowHeight <  15 + ((dayData.maxRow + 1) * (owner.allDayTable.cellRenderer.itemFontSize() + 6))) {
    	  owner.allDayTable.setRowHeight(5 + 3 + 5 +((dayData.maxRow + 1) * (owner.allDayTable.cellRenderer.itemFontSize() + 6)));
      }
      else 
    	  owner.allDayTable.setRowHeight(computedRowHeight - 2);
      height = computedRowHeight;
      if (getColumnHeader() != null) {
        height += getColumnHeader().getPreferredSize().height;
      }
      needsSizing = false;
    }

    prefSize.height = height;
    return prefSize;
  }

}
