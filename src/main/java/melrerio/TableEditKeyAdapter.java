/*
 * Ends in-place table editing from the keyboard: Enter stops and keeps the edit, Escape cancels
 * it. The key is consumed so the table does not act on it too, and focus returns to the table.
 * Other keys, and any key pressed while not editing, pass through; the editor must be a
 * DefaultCellEditor for the cast to succeed.
 */
package melrerio;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;

class TableEditKeyAdapter extends KeyAdapter {
    final MelreRioTable table;

    TableEditKeyAdapter(MelreRioTable table) {
        this.table = table;
    }

    public void keyPressed(KeyEvent evt) {
        int keyCode = evt.getKeyCode();
        if(this.table.isEditing()) {
            if(keyCode == KeyEvent.VK_ENTER) {
                evt.consume();
                ((DefaultCellEditor)this.table.getCellEditor()).stopCellEditing();
                this.table.requestFocus();
            } else if(keyCode == KeyEvent.VK_ESCAPE) {
                evt.consume();
                ((DefaultCellEditor)this.table.getCellEditor()).cancelCellEditing();
                this.table.requestFocus();
            }

        }
    }
}
