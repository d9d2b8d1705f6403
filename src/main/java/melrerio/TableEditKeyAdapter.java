package melrerio;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

class TableEditKeyAdapter extends KeyAdapter {
    final MelreRioTable table;

    TableEditKeyAdapter(MelreRioTable table) {
        this.table = table;
    }

    public void keyPressed(KeyEvent evt) {
        int keyCode = evt.getKeyCode();
        if(this.table.isEditing()) {
            JTable component = this.table;
            if(keyCode == 10) {
                evt.consume();
                ((DefaultCellEditor)component.getCellEditor()).stopCellEditing();
                component.requestFocus();
            } else if(keyCode == 27) {
                evt.consume();
                ((DefaultCellEditor)component.getCellEditor()).cancelCellEditing();
                component.requestFocus();
            }

        }
    }
}
