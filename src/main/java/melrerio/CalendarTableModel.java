/*
 * A table model that holds no cell values. Editing is driven by the table's hovered and selected
 * appointment cells rather than by row and column. A cell becomes editable on a slower second
 * click on the same writable hovered appointment. Committing passes the edited subject text and
 * the start day to the table's callbacks.
 */
package melrerio;

import melrerio.Appointment;

import table.cell.model.AttributiveTableModel;

import java.util.Calendar;
import java.util.GregorianCalendar;

class CalendarTableModel extends AttributiveTableModel {
    private long lastClickTime;
    private AppointmentCell lastClickedRow;
    final CalendarTable table;

    CalendarTableModel(CalendarTable table, int mode, int dateCount) {
        super(mode, dateCount, true, false, false);
        this.table = table;
    }

    @Override
    public Object getValueAt(int row, int col) {
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // A cell is editable only when the same hovered cell is clicked again between 500 and 2000
        // ms later, for example clicks at 0 and 800 ms. A second click at 300 ms restarts the
        // timer instead.
        if (table.hoveredCell != null
                && !table.hoveredCell.item.isReadOnly()) {
            long now = System.currentTimeMillis();
            if ((lastClickedRow == table.hoveredCell)
                    && (now - lastClickTime > 500)
                    && (now - lastClickTime < 2000)) {
                return true;
            } else {
                lastClickedRow = table.hoveredCell;
                lastClickTime = now;
            }
        } else {
            lastClickedRow = null;
        }
        return false;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // The value argument is ignored and the text is read from the table's editor area; an
        // unchanged subject does nothing.
        if (table.selectedCell == null) {
            return;
        }
        Appointment a = table.selectedCell.item;
        String text = table.editorArea.getText();
        if (text.equals(a.getSubject())) {
            return;
        }
        // The entry is dated to the start day at midnight, because only the year, month and day
        // are copied.
        GregorianCalendar cal = new GregorianCalendar(
                table.selectedCell.startTime.get(Calendar.YEAR),
                table.selectedCell.startTime.get(Calendar.MONTH),
                table.selectedCell.startTime.get(Calendar.DAY_OF_MONTH));
        table.callbacks.addEntry(a, text, cal, 0);
    }
}
