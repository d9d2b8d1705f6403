/*
 * Ends in-place editing from the keyboard. Enter commits and Escape cancels the table's
 * DefaultCellEditor; in both cases the key is consumed and focus returns to the table.
 */
package melrerio;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;

class CellEditorKeyAdapter extends KeyAdapter {
    final CalendarTable table;

    CellEditorKeyAdapter(CalendarTable calendarTable) {
        table = calendarTable;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
        if (code == KeyEvent.VK_ENTER) {
            e.consume();
            ((DefaultCellEditor) table.getCellEditor()).stopCellEditing();
            table.requestFocus();
        } else if (code == KeyEvent.VK_ESCAPE) {
            e.consume();
            ((DefaultCellEditor) table.getCellEditor()).cancelCellEditing();
            table.requestFocus();
        }
    }
}
