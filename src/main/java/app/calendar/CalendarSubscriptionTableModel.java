package app.calendar;

import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.model.ResourceStrings;
import com.uvc.utils.UVCLogger;

import app.folders.EventFolderActions;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with one editable column showing each subscription's description. Rows taken out
 * through removeRow are kept in removedRows rather than discarded.
 */
class CalendarSubscriptionTableModel extends AbstractTableModel {
	final ResourceStrings[] columns;

	ArrayList rows;

	ArrayList removedRows;

	private boolean loaded;

	final CalendarSubscriptionsPanel owner;

	CalendarSubscriptionTableModel(CalendarSubscriptionsPanel owner) {
		this.owner = owner;

		columns = new ResourceStrings[] {
				new ResourceStrings(null, this.owner.bundle
						.getString("Calendar_Subscription_Description"), 100,
						10, true), };

		loaded = false;

		rows = new ArrayList();
		removedRows = new ArrayList();
	}

	synchronized GroupFolderData getRow(int tableRow) {
		return (GroupFolderData) rows.get(tableRow);
	}

	/**
	 * Remove record from table. The removed record is kept in the
	 * removedRows arraylist.
	 * 
	 * @param tableRow index of the row to remove
	 */
	synchronized void removeRow(int tableRow) {
		// The row is copied into removedRows before it is removed, because rows.remove(tableRow)
		// shifts later rows down and the index would then point at a different record.
		removedRows.add(rows.get(tableRow));
		rows.remove(tableRow);
		this.fireTableRowsDeleted(tableRow, tableRow);
	}

	synchronized void addRow(GroupFolderData rec) {
		rows.add(rec);
		// The new record sits at size - 1. For example, after the third add, size is 3 and the
		// inserted row is index 2.
		int newIndex = rows.size();
		this.fireTableRowsInserted(newIndex - 1, newIndex - 1);
	}

	/** Returns the number of rows in the model. */
	@Override
	public int getRowCount() {
		return (rows == null ? 0 : rows.size());
	}

	/** Returns the number of columns in the model. */
	@Override
	public int getColumnCount() {
		return columns.length;
	}

	/** Returns the name of the column with index param column. */
	// column - The index of the column to get
	@Override
	public String getColumnName(int column) {
		return columns[column].toString();
	}

	/**
	 * Returns the type of column with index param column.
	 */
	@Override
	public Class getColumnClass(int column) {
		// On an empty table getValueAt returns "", so this reports String instead of failing on
		// row 0.
		return getValueAt(0, column).getClass();
	}

	/**
	 * Returns true if the cell at rowIndex and columnIndex is editable.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	/**
	 * Returns the value at the cell with index row and column.
	 */
	@Override
	public synchronized Object getValueAt(int rowIndex, int columnIndex) {
		int rowCount = getRowCount();
		// Any out-of-range row, including every row of an empty table, yields "" instead of
		// throwing.
		if (rowIndex >= 0 && rowIndex < rowCount) // guard for zero length table
		{
			GroupFolderData row = (GroupFolderData) rows.get(rowIndex);

			switch (columnIndex) {
			case 0:
				return row.getDescription();
			default:
				return "";
			}
		}

		return "";
	}

	/**
	 * Set the value at the specified cell
	 */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		GroupFolderData row = (GroupFolderData) rows.get(rowIndex);
		// The row is flagged as modified before the column is checked, so even columns that are
		// ignored mark it.
		row.bModified = true;

		switch (columnIndex) {
		case 0:
			row.setDescription(value.toString());
			// Descriptions are cut to 50 characters. A 60-character entry keeps only its first 50.
			if (row.getDescription().length() > 50)
				row.setDescription(row.getDescription().substring(0, 50));
			break;
		}
	}

	String getTableTitle() {
		return "Calendar Subscription Table";
	}

	synchronized int loadRows(int idCode) {

		short rtype;
		short treatment;
		short calendaricon;
		short anneversary_level;
		short bl_upload_status;
		short bl_download_status;
		boolean auto_mirror, ActiveFlag;
		int nParentCode, headercode;
		String description;
		String tPath;
		String tDatafile;
		String tWebform;
		String tWebform2;

		// Results are collected in a separate list and swapped in at the end, so readers never see
		// a half-filled list.
		ArrayList rows_local = new ArrayList();

		EventFolderActions actions = new EventFolderActions(
				4, idCode,
				owner.application);
		ResultSetInterface result = actions.getResultSet();

		if (result != null) {

			while (result.moveNext()) {
				try {
					headercode = result.getLong(0);
					nParentCode = result.getLong(1);
					rtype = result.getShort(2);
					description = result.getStringNoNull(3);
					tPath = result.getString(4);
					auto_mirror = result.getBoolean(5);
					ActiveFlag = result.getBoolean(6);
					treatment = result.getShort(7);
					anneversary_level = result.getShort(8);
					bl_upload_status = result.getShort(9);
					bl_download_status = result.getShort(10);
					// columns 11 and 12 are read but not used
					result.getShort(11);
					result.getLong(12);
					calendaricon = result.getShort(13);
					tWebform = result.getStringNoNull(14);
					tWebform2 = result.getStringNoNull(15);
					tDatafile = result.getStringNoNull(16);

					// All columns are read before this check, and rows with header code 0 are
					// dropped.
					if(headercode == 0)
						continue;
					GroupFolderData folderData = new GroupFolderData(headercode,
							nParentCode, rtype, description, auto_mirror,
							ActiveFlag, anneversary_level,
							bl_upload_status, bl_download_status, calendaricon,
							RecordType.DEFAULT,
							0,
							false,
							0, 0);
					folderData.setPublishSubscribeDetails(rtype, tPath,
							tWebform, tWebform2, tDatafile,
							treatment, false, false);
					rows_local.add(folderData);
				} catch (Throwable e) {
					UVCLogger.log(e, "SelectGroups: " + e, false);
				}
			}
			result.close();
		}

		synchronized (this) {
			rows = rows_local;
		}

		// Always returns 1, whether or not any rows were loaded.
		return 1;
	}
}
