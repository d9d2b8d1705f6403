/*
 * Edits an appointment's title in place in the table: isCellEditable decides when editing starts,
 * and setValueAt writes the edited text back through the table's controller.
 */
package melrerio;

import java.util.Calendar;
import java.util.GregorianCalendar;

import grid.table.editor.CellEditorBase;

class DateCellEditor extends CellEditorBase {
    final MelreRioTable table;
    private long lastClickTime;
    private AppointmentCell lastClickedItem;

    DateCellEditor(MelreRioTable table, int selectTab, int focusTab) {
        super(selectTab, focusTab, true, false, false);
        this.table = table;
    }

    public Object getValueAt(int row, int col) {
        return null;
    }

    /**
     * Commits to the item being edited, or the selected one if none; the value argument is ignored
     * and the text comes from cellEditorArea. Nothing is written when the title is unchanged, and
     * the date passed along keeps only the year, month and day of the start time, or is null
     * without one.
     */
    public void setValueAt(Object value, int row, int col) {
        AppointmentCell obj = this.table.editingItem;
        if(obj == null) {
            obj = this.table.selectedItem;
        }

        if(obj != null) {
            String title = this.table.cellEditorArea.getText();
            if(!title.equals(obj.item.getSubject())) {
                obj.needsRebuild = true;
                GregorianCalendar date = obj.startTime == null?null:new GregorianCalendar(obj.startTime.get(Calendar.YEAR), obj.startTime.get(Calendar.MONTH), obj.startTime.get(Calendar.DAY_OF_MONTH));
                this.table.controller.addEntry(obj.item, title, date, 0);
            }
        }

    }

    /**
     * Editing is allowed at once when an item is already being edited, and refused while
     * cursorType is 8.
     */
    public boolean isCellEditable(int row, int col) {
        if(this.table.cursorType == 8) {
            return false;
        } else if(this.table.editingItem != null) {
            return true;
        } else if(this.table.hoveredItem != null && !this.table.hoveredItem.item.isReadOnly()) {
            // a second click on the same item between 0.5 and 2 seconds later starts editing
            long time = System.currentTimeMillis();
            // Example: clicks on one item at 1000 and 1800 ms start editing; a second click at
            // 1300 ms is too quick and restarts the window from 1300. Hovering over no writable
            // item forgets the last item.
            if(this.lastClickedItem == this.table.hoveredItem && time - this.lastClickTime > 500L && time - this.lastClickTime < 2000L) {
                return true;
            } else {
                this.lastClickedItem = this.table.hoveredItem;
                this.lastClickTime = time;
                return false;
            }
        } else {
            this.lastClickedItem = null;
            return false;
        }
    }
}
