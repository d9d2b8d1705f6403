/*
 * Keeps the all-day table's columns as wide as the main table's: when a column of the main table
 * fires a property change, the column at the same index in the all-day table takes its width.
 */
package melrerio;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ColumnResizeListener implements PropertyChangeListener {
    final MelreRioTable table;

    ColumnResizeListener(MelreRioTable table) {
        this.table = table;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if(!(evt.getSource() instanceof TableColumn)) {
            return;
        }

        TableColumn sourceCol = (TableColumn)evt.getSource();
        if(sourceCol == null) {
            return;
        }

        Object id = sourceCol.getIdentifier();
        TableColumnModel model = this.table.getColumnModel();
        // The index comes from the main table's column model and is used on the all-day model, so
        // both must hold their columns in the same order.
        int colIndex = model.getColumnIndex(id);
        JTableHeader th = this.table.allDayTable.getTableHeader();
        th.setResizingColumn(this.table.allDayTable.getColumnModel().getColumn(colIndex));
        this.table.allDayTable.getColumnModel().getColumn(colIndex).setWidth(sourceCol.getWidth());
    }
}
