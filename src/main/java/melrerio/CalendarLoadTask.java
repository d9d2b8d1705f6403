/*
 * Loads a month into a new CalendarDataBuilder in run and installs it on the owning PlannerPanel
 * in runSwingUpdate, which refreshes columns, headers, entries and selection, swaps the panel's
 * monthGrid and repaints or starts a month transition. The owner's lock is taken in run and held
 * until runSwingUpdate stores the new grid, so run must come first. If run could not take the lock
 * or failed, currentData is null and runSwingUpdate does nothing.
 */
package melrerio;

import melrerio.Appointment;

import com.uvc.ui.TaskCallback;
import com.uvc.utils.DateUtils;
import com.uvc.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.table.DefaultTableModel;

class CalendarLoadTask implements TaskCallback {

    final PlannerPanel owner;
    final Appointment selectedItem;
    /**
     * Grid shown before this load, compared with the new one to decide on a transition and on
     * keeping the selection.
     */
    CalendarDataBuilder previousData;
    CalendarDataBuilder currentData;

    CalendarLoadTask(PlannerPanel owner, Appointment selectedItem) {
        this.owner = owner;
        this.selectedItem = selectedItem;

        currentData = null;
    }

    @Override
    public void run() {
        // waits up to 30 seconds for the grid lock; it is released in runSwingUpdate, or here when loading fails
        if(!this.owner.lock.tryAcquire(30000))
            return;
        try {
            previousData = this.owner.currentGrid();
            currentData = new CalendarDataBuilder(this.owner, this.owner.controller, this.owner.settings);
            // Loads from the first day of the selected month; the controller's editable state
            // decides whether all weekdays or only work days become columns.
            currentData.loadData(false, new java.util.GregorianCalendar(this.owner.controller.getSelectedDate().get(Calendar.YEAR), this.owner.controller.getSelectedDate().get(Calendar.MONTH), 1), owner.controller.isEditable());
        } catch(RuntimeException x) {
            currentData = null;
            this.owner.lock.release();
            throw x;
        }
    }

    @Override
    public void runSwingUpdate() {
        if(currentData == null)
            return;
        owner.table.hoveredCell = null;
        // Entries shown so far are kept as fadeExcludedCells before the list is refilled from the
        // new grid below.
        owner.table.fadeExcludedCells = new ArrayList(owner.entries);
        owner.entries.clear();

        boolean scrolledBack = false;
        int colToSelect = -1;
        int rowToSelect = -1;
        boolean tableModelChanged = owner.updateWeekRows(currentData.startDate, currentData.currentDate);

        // A transition starts only when the column count is unchanged and the month differs; its
        // direction follows whether the old month comes before the new one.
        if(previousData != null && previousData.visibleDays.size() == currentData.visibleDays.size()) {
            try {
                if(!DateUtils.isSameMonth(previousData.currentDate, currentData.currentDate))
                    scrolledBack = owner.startTransition(previousData.currentDate.before(currentData.currentDate));
            } catch(Throwable x) {
                UVCLogger.log(x, null, true);
            }
        }

        // The table selection is kept only if the model and column count are unchanged and no item
        // was given to select; otherwise columns are rebuilt for the new week rows.
        if(!tableModelChanged && previousData != null && previousData.visibleDays.size() == currentData.visibleDays.size()) {
            if(selectedItem == null) {
                colToSelect = owner.table.getSelectedColumn();
                rowToSelect = owner.table.getSelectedRow();
            }
        } else {
            owner.table.buildColumns(owner.weekRows, currentData.visibleDays.size());
        }
        owner.table.cellRenderer.setHighlightMonth(currentData.currentDate.get(Calendar.MONTH));

        for(int i = 0; i < currentData.visibleDays.size() && i < currentData.itemCounts.length; i++)
            owner.table.setHeaderDate(currentData.getDateForCell(0, i), i, null, null);

        for(int i = 0; i < 6; i++) {
            for(int j = 0; j < currentData.visibleDays.size(); j++) {
                if(currentData.cellItems[i][j] != null)
                    owner.entries.addAll(currentData.cellItems[i][j]);
            }

        }

        // The new grid is published and the lock released together under the lock's monitor.
        synchronized(owner.lock) {
            owner.monthGrid = currentData;
            owner.lock.release();
        }
        owner.setCursor(null);
        owner.overlayLabel.setVisible(false);

        // When a transition was started, painting stays suppressed until the scheduled transition
        // runs.
        if(scrolledBack) {
            owner.table.paintSuppressed = true;
            owner.scheduleTransition();
        } else {
            owner.table.scheduleRepaint();
            owner.table.getTableHeader().repaint();
        }
        DefaultTableModel model = (DefaultTableModel)owner.table.getModel();
        model.fireTableDataChanged();

        owner.updateRowHeights(currentData);

        if(selectedItem != null)
            owner.isAllowed(selectedItem);
        else if(rowToSelect != -1) {
            owner.table.setColumnSelectionInterval(colToSelect, colToSelect);
            owner.table.setRowSelectionInterval(rowToSelect, rowToSelect);
        }
        owner.controller.loadFinished();
    }
}
