/*
 * Moves the calendar to the day whose header column was clicked; tables with one column or none
 * ignore clicks. The view column under the pointer is converted to a model column before its day
 * is looked up.
 */
package melrerio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

class HeaderSortAdapter extends MouseAdapter {
    final MelreRioTable table;

    HeaderSortAdapter(MelreRioTable table) {
        this.table = table;
    }

    public void mouseClicked(MouseEvent e) {
        if(this.table.getColumnCount() <= 1) {
            return;
        }

        JTableHeader header = this.table.getTableHeader();
        int colView = header.columnAtPoint(e.getPoint());
        int column = this.table.convertColumnIndexToModel(colView);
        this.table.getDayCalendar(column);
        this.table.controller.moveToDate(this.table.getDayCalendar(column), null, true);
    }
}
