/*
 * Loads appointment data for the day-week panel in two phases: run builds a new
 * AppointmentRetriever off the Swing thread, and runSwingUpdate then copies its lists into the
 * panel, keeps or restores the selection and refreshes both tables. The panel's lock is taken in
 * run and held across both phases. It is released in runSwingUpdate after the new retriever is
 * published as the panel's day data, or in run itself when retrieval throws. previousRetriever
 * holds the data shown before this load and is compared with the new data to decide between a full
 * resize, a sliding transition or a plain repaint.
 */
package melrerio;

import melrerio.Appointment;

import com.uvc.data.UserInfoData;
import com.uvc.ui.TaskCallback;
import com.uvc.utils.DateUtils;
import com.uvc.utils.UVCLogger;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.table.DefaultTableModel;

// Background thread that fetches appointment data and updates the table
class AppointmentLoader implements TaskCallback {

	final DayWeekPanel panel;
	final Appointment filter;
	AppointmentRetriever previousRetriever;
	AppointmentRetriever currentRetriever;

	AppointmentLoader(DayWeekPanel aPanel, Appointment anAppt) {
		panel = aPanel;
		filter = anAppt;
		currentRetriever = null;
	}

	// Background thread
	@Override
	public void run() {
		// If another load still holds the lock after 30 seconds, this load retrieves nothing.
		if (!panel.lock.tryAcquire(30000)) // Try for 30 seconds max
			return;

		try {
			// Holds the data currently shown; runSwingUpdate compares it with the new retriever.
			previousRetriever = panel.getDayData();
			currentRetriever = new AppointmentRetriever(
				panel.controller.getDateRange(),
				panel.controller.getUsers(),
				panel.controller.getGroupFolders(),
				panel.readOnly,
				// Filter
				null,
				panel,
				panel.controller,
				panel.settings
			);
			// On success the lock stays held; runSwingUpdate must run next to release it.
			currentRetriever.retrieveData();
		} catch (RuntimeException e) {
			// No Swing update on failed data: the lock is released here
			currentRetriever = null;
			panel.lock.release();
			throw e;
		}
	}

	// Swing thread
	@Override
	public void runSwingUpdate() {
		// Nothing to show when retrieval failed.
		if (currentRetriever == null)
			return;

		panel.dayTable.hoveredItem = null;
		panel.allDayTable.hoveredCell = null;

		// Save the previous lists
		panel.dayTable.highlightedItems = new ArrayList(panel.itemList);
		panel.allDayTable.fadeExcludedCells = new ArrayList(panel.selectionList);

		// Refill the item and selection lists from every day
		panel.itemList.clear();
		panel.selectionList.clear();

		// Each display cell contributes its single-day items and its multi-day row entries, in
		// cell order.
		for (int i = 0; i < currentRetriever.dates.size(); i ++) {
			panel.itemList.addAll(currentRetriever.cellsByDay[i]);
			panel.selectionList.addAll(currentRetriever.rowsByDay[i]);
		}

		// Editing is cancelled because the table data is about to be replaced.
		if (panel.dayTable.isEditing())
			panel.dayTable.getCellEditor().cancelCellEditing();

		if (panel.allDayTable.isEditing())
			panel.allDayTable.getCellEditor().cancelCellEditing();

		Calendar date;
		boolean sizeChanged = false;
		boolean scrollOffset = false;
		int cursorColumn = -1;
		int cursorRow = -1;
		int lastRow = -1;
		int allDayColumn = -1;
		int allDayRow = -1;

		// Check if data size differs from existing data
		if (
			previousRetriever == null ||
			previousRetriever.dates.size() != currentRetriever.dates.size() ||
			panel.dayTable.getRowCount() != panel.dayTable.slotCount
		) {
			panel.showHour(currentRetriever.dates.size());
			sizeChanged = true;
		} else {
			// Check if the range was shifted
			try {
				// The same size but a different first day means the range was shifted; the
				// argument tells startTransition whether it moved forward.
				if (
					!DateUtils.isSameDay(
						previousRetriever.getDate(0),
						currentRetriever.getDate(0)
					)
				) {
					scrollOffset = panel.startTransition(
						previousRetriever.getDate(0).before(currentRetriever.getDate(0))
					);
				}
			} catch (Throwable e) {
				UVCLogger.log(
					e,
					null,
					true
				);
			}

			if (filter == null) {
				cursorColumn = panel.dayTable.getSelectedColumn();
				cursorRow  = panel.dayTable.getSelectedRow();
				// For example, 3 selected rows starting at row 5 give a lastRow of 7.
				lastRow  = cursorRow + panel.dayTable.getSelectedRowCount() - 1;
				allDayColumn = panel.allDayTable.getSelectedColumn();
				allDayRow    = panel.allDayTable.getSelectedRow();
			}
		}

		panel.dayTable.layoutItems(
			currentRetriever,
			(panel.settings.overlayFlags & 1) > 0
		);

		// The new data is published and the lock released together, while synchronized on the lock
		// object.
		synchronized (panel.lock) {
			panel.dayData = currentRetriever;
			panel.lock.release();
		}

		boolean isToday = false;
		java.util.Calendar today = java.util.Calendar.getInstance();

		// The loop is bounded by both the cell count and the overflow count array.
		for (int col = 0; col < currentRetriever.dates.size() && col < currentRetriever.overflowCounts.length; col ++) {
			date = currentRetriever.getDate(col);

			UserInfoData user = currentRetriever.getUser(col);
			// A user name is shown only in read-only views, and only for cells that have a user.
			String desc = panel.readOnly && user != null? user.getFullName() : null;

			boolean isDateToday = DateUtils.isSameDay(
				today,
				date
			);

			if (!isToday)
				isToday = isDateToday;

			Color color = isDateToday
				? MelreRioPanel.orangeColor
				: null;

			// Use the user's color when a user name is shown
			if (desc != null)
				color = user.getColor();

			// The third argument is true unless a user name is shown for a single day.
			panel.dayTable.setHeaderInfo(
				desc,
				date,
				desc == null || currentRetriever.days.length > 1,
				col,
				color,
				null,
				currentRetriever.overflowCounts[col]
			);
		}

		panel.setCursor(null);
		panel.overlay.setVisible(false);

		// A shifted range suspends painting until the scheduled transition runs; otherwise both
		// tables and the header are refreshed at once.
		if (scrollOffset) {
			panel.dayTable.paintSuspended = true;
			panel.allDayTable.paintSuppressed = true;
			panel.scheduleTransition();
		} else {
			panel.dayTable.scheduleRefresh();
			panel.allDayTable.scheduleRepaint();
			panel.dayTable.getTableHeader().repaint();
		}

		((DefaultTableModel) panel.dayTable.getModel()).fireTableDataChanged();
		((DefaultTableModel) panel.allDayTable.getModel()).fireTableDataChanged();
		panel.updateTimeBars(isToday);

		// Re-layout when the size or the highest row changed
		if (
			sizeChanged ||
			previousRetriever == null ||
			previousRetriever.maxRow != currentRetriever.maxRow
		) {
			// Re-layout required
			if (sizeChanged) // Target top of scroll pane
				panel.dayTable.scrollRectToVisible(new Rectangle(0, 0, 10, 10));

			panel.resizeRows(
				sizeChanged,
				previousRetriever == null ||
				previousRetriever.maxRow != currentRetriever.maxRow
			);
		}

		panel.updateScrollPolicy();

		// With a filter, the panel checks it instead of restoring the saved selection; the day
		// grid is restored first, then the all-day table.
		if (filter != null)
			panel.isAllowed(filter);

		// Re-select selected rows from before update
		else if (cursorRow != -1) {
			panel.dayTable.setColumnSelectionInterval(
				cursorColumn,
				cursorColumn
			);
			panel.dayTable.setRowSelectionInterval(
				cursorRow,
				lastRow
			);
		} else if (allDayRow != -1) {
			panel.allDayTable.setColumnSelectionInterval(
				allDayColumn,
				allDayColumn
			);
			panel.allDayTable.setRowSelectionInterval(
				allDayRow,
				allDayRow
			);
		}

		// Reached on every path that found data, so the controller is told the load is complete.
		panel.controller.loadFinished();
	}

}
