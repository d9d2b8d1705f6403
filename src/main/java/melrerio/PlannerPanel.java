/*
 * Shows one month as a table of week rows inside a GridScrollPane, with a spinner overlay while
 * data loads. applyProperties must run before bindModel or onHide, because the background code
 * reads the stored properties. bindModel supplies the settings that the styling and row layout
 * code read. select sends loading to a CalendarLoadTask on the application's thread pool. The
 * month data is read through currentGrid under the lock, and its cellItems drive row heights,
 * tooltips, selection and entry bounds. createMonthPanel builds a separate fixed-size panel for
 * printing, and key and mouse events on the table become controller calls.
 */
package melrerio;

import common.UserPreferences;
import melrerio.Appointment;

import com.uvc.LoadState;
import com.uvc.borders.PartialLineBorder;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.LookUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.ui.ColorUtil;
import com.uvc.widgets.PlannerTableHeader;
import com.uvc.widgets.SpinnerFactory;
import com.uvc.widgets.SpinnerStyle;
import com.uvc.widgets.layout.OverlayScrollPaneLayout;
import com.uvc.gui.table.HeaderRenderer;
import config.PropertyParser;
import gui.scroll.GridScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.MenuSelectionManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

/**
 *  Month view that shows the appointments of each day in a grid of week rows.
 */
public final class PlannerPanel extends AbstractCalendarView implements ActionListener, KeyListener, MouseListener {
	private final GlobalPoolInterface globalPool;
	private int userId;
	UserPreferences settings;
	CalendarTable table;
	// busy indicator, shown while the month data loads
	JComponent overlayLabel = new JLabel();
	/**
	 * Month data for the grid; it starts null, and every reader that goes through currentGrid
	 * checks for null before using it.
	 */
	CalendarDataBuilder monthGrid = null;
	final ArrayList entries = new ArrayList();
	/**
	 * Set when a refresh arrives while the panel is hidden; setEditable(true) later performs the
	 * deferred select and clears it.
	 */
	private boolean refreshPending;
	final PlannerController controller;
	private final IconSet iconSet;
	final AbstractApplication application;
	/**
	 * Set only by createMonthPanel; it makes applyCellStyle use fixed print font sizes and a fixed
	 * grid colour.
	 */
	boolean printMode = false;
	/**
	 * Either 5 or 6, recomputed by updateWeekRows; layoutRows divides the available height by it.
	 */
	int weekRows = 6;
	private Properties properties;
	/**
	 * Passed to NetworkUtils.loadImage as the network-based flag received in applyProperties.
	 */
	private boolean propsFlag;
	/**
	 * Monitor for currentGrid and isAllowed; while it reports busy, isAllowed returns true without
	 * searching.
	 */
	final LoadState lock = new LoadState();
	private JScrollPane scrollPane;

	public PlannerPanel(MelreRioPanel owner, IconSet iconSet, AbstractApplication app) {
		// Must run first: the header below is attached to scrollPane, and later lines cast
		// scrollPane to GridScrollPane.
		initScrollPane();
		this.controller = owner;
		this.iconSet = iconSet;
		application = app;
		globalPool = application.getGlobalPool();
		refreshPending = false;
		table = new CalendarTable(controller, application, this);
		PlannerTableHeader header = new PlannerTableHeader(table.getColumnModel());
		header.setRolloverEnabled(false);
		table.setTableHeader(header);
		header.attachScrollPane(scrollPane);
		// Mode 0 is ListSelectionModel.SINGLE_SELECTION.
		table.setSelectionMode(0);
		table.setRowMargin(0);
		table.setFont(UIManager.getFont("Label.font"));
		table.getTableHeader().setReorderingAllowed(false);
		((GridScrollPane)scrollPane).setStyle(1);
		scrollPane.setLayout(new OverlayScrollPaneLayout());
		// Hidden by default; layoutRows turns it on when the preferred row heights exceed the
		// view.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		addPropertyChangeListener("transitionEnded", evt->{
			table.scheduleRepaint();
		});
		table.addMouseListener(this);
		table.addKeyListener(this);
	}
    
	@Override
    public void onHide() {
		// Reapplies font, grid colours and background from the current settings and properties,
		// then asks for a NORMAL refresh. That refresh loads data if the panel is showing, or
		// marks it pending otherwise.
		applyCellStyle(settings.calendarFontSize);
		applyBackground();
		refreshScreen(RefreshScreenInterface.RefreshType.NORMAL);
    }
	
	private void applyBackground(){
		// Requires applyProperties to have been called, since properties is dereferenced directly.
		String backgroundName = properties.getProperty("MelreRioBackground");
		int paintMode = PropertyParser.parseInt(properties.getProperty("MelreRioBackgroundPos"));
		((GridScrollPane)scrollPane).setBackgroundImage(NetworkUtils.loadImage(propsFlag, backgroundName, getClass()), paintMode, table);
		((GridScrollPane)scrollPane).setBackgroundColor(resolveBackground(true));
	}
	
	/**
	 * Looks in user style slot 1 first, then the MelreRioBackgroundColor property. White is the
	 * fallback only when returnDefaultColor is true, so with false the result may be null, which
	 * applyCellStyle relies on.
	 */
	private Color resolveBackground(boolean returnDefaultColor){
		Color backgroundColor = UserPreferences.getColor(settings.calendarStyleSettings, 1);
		if (backgroundColor == null) {
			backgroundColor = PropertyParser.parseColor(properties.getProperty("MelreRioBackgroundColor"));
			if(backgroundColor == null && returnDefaultColor){
				backgroundColor=Color.white;
			}
		} 
		return backgroundColor;
	}

	@Override
	public void applyProperties(Properties props, boolean isNetworkBased) {
		properties = props;
		propsFlag = isNetworkBased;
	}
	
	@Override
	public void bindModel(UserPreferences sModel) {
		// Replaces the placeholder JLabel with a 40x40 spinner. It is added at index 0 under the
		// "overlay" constraint that OverlayScrollPaneLayout places.
		overlayLabel = SpinnerFactory.create(SpinnerStyle.STANDARD, false);
		overlayLabel.setBounds(0, 0, 40, 40);
		overlayLabel.setVisible(false);
		scrollPane.add(overlayLabel, "overlay", 0);
		overlayLabel.validate();
		scrollPane.setViewportView(table);
		scrollPane.setViewportBorder(new PartialLineBorder(false, false, false, false, null));
		
		userId = globalPool.getUserIDCode();
		// settings must be assigned before applyCellStyle and applyBackground, which read it.
		settings = sModel;
		applyCellStyle(settings.calendarFontSize);
		applyBackground();
	}
	
    public JComponent createMonthPanel(int cols, UserPreferences sModel, Calendar startDate, boolean showDate, Dimension aSize) {
		userId = globalPool.getUserIDCode();
		settings = sModel;
		// Switches styling to print mode and turns off today-highlighting, so the panel looks the
		// same regardless of the current day.
		printMode = true;
		table.todayHighlightDisabled = true;
		table.cellRenderer.markPast();
		// The grid always starts from the first day of the month of startDate; the time of day is
		// dropped.
		GregorianCalendar date = new GregorianCalendar(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), 1);
		table.cellRenderer.setHighlightMonth(date.get(Calendar.MONTH));
		applyCellStyle(settings.calendarFontSize);
		monthGrid = new CalendarDataBuilder(this, controller, sModel);
		monthGrid.loadData(false, date, showDate);
		table.buildColumns(weekRows, monthGrid.visibleDays.size());
		updateWeekRows(monthGrid.startDate, monthGrid.currentDate);
		((DefaultTableModel)table.getModel()).fireTableDataChanged();
		// Header dates are taken from row 0 of the grid, with dark grey on white colours.
		for (int i = 0; i < table.getColumnCount(); i++) {
			((HeaderRenderer)table.getColumnModel().getColumn(i).getHeaderRenderer()).setStyle(0);
			table.setHeaderDate(monthGrid.getDateForCell(0, i), i, Color.darkGray, Color.white);
		}
		JComponent headerComponent = table.getTableHeader();
		headerComponent.setFont(new Font("Dialog", Font.PLAIN, 9));
		int headerHeight = headerComponent.getPreferredSize().height;
		headerComponent.setPreferredSize(new Dimension(aSize.width - 2, headerHeight));
		headerComponent.setSize(aSize.width - 2, headerHeight);
		// Trims the height to a whole multiple of weekRows; e.g. height 600 with a 20-pixel header
		// gives 580 / 6 = 96, times 6 = 576.
		int anInt = ((aSize.height - headerHeight) / weekRows) * weekRows;
		layoutRows(monthGrid, anInt, true);
		table.setRowMargin(0);
		table.setPreferredSize(new Dimension(aSize.width - 2, anInt));
		table.setSize(aSize.width - 2, anInt);
		table.sizeColumnsToFit(-1);
		JPanel result = new JPanel();
		result.setDoubleBuffered(false);
		result.setLayout(null);
		result.add(table);
		result.add(headerComponent);
		result.setPreferredSize(new Dimension(aSize.width, anInt + headerHeight + 2));
		result.setOpaque(true);
		result.setBackground(Color.white);
		result.setBorder(new LineBorder(Color.black));
		// With a null layout, the table and header are placed by hand one pixel inside the black
		// line border.
		table.setLocation(1, headerHeight + 1);
		headerComponent.setLocation(1, 1);
		result.applyComponentOrientation(LocaleUtils.getOrientation());
		// Packing inside a frame that is never made visible makes the panel displayable and lays
		// it out before it is returned.
		JFrame dummyFrame = new JFrame();
		dummyFrame.getContentPane().add(result);
		dummyFrame.pack();
		return result;
	}

	// five week rows when the 36th day lies outside the current month; returns whether the count changed
	boolean updateWeekRows(Calendar aStartDate, Calendar aCurrentDate) {
		int tmp = weekRows;
		weekRows = 6;
		GregorianCalendar tmpCal = new GregorianCalendar();
		tmpCal.setTime(aStartDate.getTime());
		// Example: if the grid starts on the 27th of the previous month and that month has 31
		// days, 35 days later falls in the following month, so the grid uses 5 rows. Otherwise it
		// keeps 6.
		tmpCal.add(Calendar.DATE, 35);
		if (tmpCal.get(Calendar.MONTH) != aCurrentDate.get(Calendar.MONTH)) {
			weekRows--;
		}
		return weekRows != tmp;
	}

	void updateRowHeights(CalendarDataBuilder grid) {
		// Available height is the scroll pane height minus the header and 5 pixels. fitSize is
		// false, so rows keep their preferred heights and may scroll.
		Dimension size = scrollPane.getSize();
		int headerHeight = table.getTableHeader().getPreferredSize().height;
		layoutRows(grid, size.height  - headerHeight - 5, false);
	}

	// grid can be null; when the rows need more than 'height', 'fitSize' scales
	// them down to it, otherwise they keep their preferred heights
	private void layoutRows(CalendarDataBuilder grid, int height, boolean fitSize) {
		int remains = 0;
		int sum = 0;
		// Uniform height with a floor of 30; e.g. 576 / 6 = 96. It is applied even when grid is
		// null.
		int curHeight = height / weekRows;
		if (curHeight < 30) {
			curHeight = 30;
		}
		table.setRowHeight(curHeight);
		if (grid == null) {
			return;
		}
		int[] rowHeight = new int[weekRows];
		for (int r = 0; r < weekRows; r++) {
			// Each row wants at least 50 pixels, or more for entries in high lanes.
			rowHeight[r] = 50;
			for (ArrayList col : grid.cellItems[r]) {
				if (col != null) for (Object next : col) {
					AppointmentCell nextEntry = (AppointmentCell)next;
					// Space needed below an entry's lane; e.g. lane 2, item font 10 and item
					// height 20 give 3 * 16 + 20 + 5 = 73.
					remains = (nextEntry.lane+1) * (table.cellRenderer.itemFontSize() + 6) + table.getItemHeight() + 5;
					if(remains > rowHeight[r]){
						rowHeight[r] = remains;
					}
				}
			}
		}
		// count preferred item height
		for (int i = 0; i < rowHeight.length; ++i) {
			sum += rowHeight[i];
		}
		// fit rows to the view?
		if (sum <= height) {
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			remains = curHeight;
			int rows = weekRows;
			boolean found;

			// Gives each row that needs more than the current share its own height, then spreads
			// what is left over the remaining rows. Example: 576 over 6 rows gives 96; a row
			// needing 150 leaves (96 * 6 - 150) / 5 = 85 for the rest. The loop repeats until no
			// row exceeds the share, and a handled row is marked 0.
			do {
				found = false;
				for (int i = 0; i < rowHeight.length; ++i) {
					if (rowHeight[i] == 0) {
						continue;
					}

					if (rowHeight[i] > remains) {
						// assign row the height needed, and share the rest among the other rows
						table.setRowHeight(i, rowHeight[i]);
						remains = remains * rows - rowHeight[i];
						--rows;
						if (rows != 0) {
							remains = remains / rows;
						}
						rowHeight[i] = 0;
						found = true;
						break;
					}
				}
			}
			while (found);

			// When no row was oversized, the uniform height set earlier stays in effect.
			if (rows != weekRows) {
				for (int i = 0; i < rowHeight.length; ++i) {
					if (rowHeight[i] != 0) {
						table.setRowHeight(i, remains);
					}
				}
			}
		}

		else {
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			for (int i = 0; i < rowHeight.length; ++i) {
				// With fitSize, each row keeps its share of the total; e.g. a 200-pixel row with
				// sum 800 and height 576 gets 144. Without fitSize, rows keep their preferred
				// heights and the scroll bar handles the overflow.
				table.setRowHeight(i, (fitSize) ? (int)((float)rowHeight[i] / sum * height) : rowHeight[i]);
			}
		}
	}

	@Override
	void createSnapshot() {
		// Read-only group folders are treated as no group. Another user's calendar with a group
		// shows the name and the group description. A non-default group shows its description, and
		// any other case clears the title.
		GroupFolderData group = controller.findGroupFolder(controller.getCurrentUser().getUserCode(), true);
		if (group != null && group.isReadOnly()) {
		    group = null;
		}
		if (controller.getCurrentUser().getUserCode() != userId && group != null) {
			((GridScrollPane)scrollPane).setTitle(controller.getCurrentUser().getFullName() + " (" + group.getDescription() + ")", true);
		}
		else if (group != null && !(group instanceof GroupFolderData.DefaultGroupFolderData)) {
			((GridScrollPane)scrollPane).setTitle(group.getDescription(), true);
		}
		else {
			((GridScrollPane)scrollPane).setTitle(null, true);
		}
	}

	private void applyCellStyle(int cellSize) {
		// cellSize must be 0, 1 or 2, since it indexes these arrays. Example: a 12-point label
		// font with cellSize 1 gives (int)(12 * 1.1) = 13 on screen, or 10 with the compact
		// factors.
		float[] cellAdj = { 0.95F, 1.1F, 1.2F };
		float[] headerAdj = { 0.95F, 1.1F, 1.2F };
		if (LookUtils.isCompactLook()) {
			cellAdj = new float[] { 0.8F, 0.85F, 1F };
			headerAdj = new float[] { 0.8F, 0.85F, 1F };
		}
		// fixed sizes for printing
		int[] othrSizes = { 7, 9, 12 };
		int[] titleSizes = { 7, 9, 12 };
		Font mFnt = UIManager.getFont("Label.font");
		if (mFnt == null) {
			mFnt = new Font("Dialog", Font.PLAIN, 12);
		}
		Color aColor;
        Color oColor;
		int cnt;
        int tcnt;
		if (!printMode) {
			cnt = (int)(mFnt.getSize()*cellAdj[cellSize]);
			tcnt = (int)(mFnt.getSize()*headerAdj[cellSize]);
			
			// Grid colour comes from user style slot 6, then from a shade of the explicit
			// background. Last comes the look-and-feel grid colour, which is replaced by a fixed
			// light grey when it is missing, when a compact or flat look is active, or when its
			// packed RGB value is below that of (200, 200, 200).
			oColor = UserPreferences.getColor(settings.calendarStyleSettings, 6);
			if (oColor == null) {
				Color background = resolveBackground(false);
				if (background != null) {
					oColor = ColorUtil.shade(background, 0.85f);
				} else {
					oColor = UIManager.getColor("Table.gridColor");
					if (oColor == null || LookUtils.isCompactLook() || LookUtils.isFlatLook() || (new Color(200, 200, 200).getRGB() > oColor.getRGB())) {
						oColor = new Color(228, 228, 228);
					}
				}
			}
			// Same colour with alpha 144, passed to the renderer; print mode passes null instead.
			aColor = new Color(oColor.getRed(), oColor.getGreen(), oColor.getBlue(), 144);
		} else {
			cnt = othrSizes[cellSize];
			tcnt = titleSizes[cellSize];
			aColor = null;
			oColor = new Color(224, 224, 224);
		}
		table.setGridColor(oColor);
		Font dFnt;
		// Bit 8 of dayWeekCellFlags makes the header font bold.
		if ((settings.dayWeekCellFlags & 8) > 0) {
			dFnt = mFnt.deriveFont(Font.BOLD, tcnt);
		}
		else {
			dFnt = mFnt.deriveFont(Font.PLAIN, tcnt);
		}
		table.cellRenderer.configure(mFnt.deriveFont(Font.PLAIN, cnt), dFnt, iconSet, oColor, aColor, settings.displayOptions);
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// settings stays null until bindModel or createMonthPanel, so before then only the
		// superclass update runs.
		if (settings != null) {
			applyCellStyle(settings.calendarFontSize);
		}
	}

	@Override
	public void applyComponentOrientation(ComponentOrientation o) {
		super.applyComponentOrientation(o);
	}

	CalendarDataBuilder currentGrid() {
		// Reading under the lock makes writes of monthGrid done under the same lock visible to
		// this thread.
		synchronized (lock) {
			return monthGrid;
		}
	}

	// item lists of the cells in the given week row
	ArrayList[] getRowLists(int row) {
		// Null when no month data is present; row indexes the grid's week rows.
		CalendarDataBuilder cView = currentGrid();
		if (cView == null) {
			return null;
		}
		return cView.cellItems[row];
	}

	private void initScrollPane() {
		scrollPane = new GridScrollPane();
		setLayout(new BorderLayout());
		scrollPane.setPreferredSize(new Dimension(10, 10));
		// ResizeAdapter forwards resizes to onComponentResized.
		scrollPane.addComponentListener(new ResizeAdapter(this));
		add(scrollPane, BorderLayout.CENTER);
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		
	}

	void onComponentResized(ComponentEvent e) {
		CalendarDataBuilder grid = currentGrid();
		// Row heights are recomputed first; header dates are then reset only for columns that
		// exist in both visibleDays and itemCounts.
		updateRowHeights(grid);

		if (grid != null && grid.visibleDays != null && grid.itemCounts != null) {
			for (int i = 0; i < grid.visibleDays.size(); i++) {
				if (i < grid.itemCounts.length) {
					table.setHeaderDate(grid.getDateForCell(0, i), i, null, null);
				}
			}
		}
	}

	void onNewGroupMeeting(ActionEvent e) {
		// Closes any open menu, then starts a one-hour item at the active day start on the
		// selected day. With no row selected, the current date is used.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		Calendar day = this.getEndDate();
		Calendar myDate = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), settings.activeDayStartHour, settings.activeDayStartMinute);
		Calendar myDateEnd = (Calendar)myDate.clone();
		myDateEnd.add(Calendar.HOUR, 1);
		controller.createEvent(null, false, true, false, controller.getCurrentUser().getUserCode(), myDate, myDateEnd, null, null, false);
	}

	void onNewEvent(ActionEvent e) {
		MenuSelectionManager.defaultManager().clearSelectedPath();
		Calendar myDate = this.getEndDate();
		// Start and end are both the selected day as returned, with no time adjusted.
		controller.createEvent(null, true, false, false, controller.getCurrentUser().getUserCode(), myDate, myDate, null, null, false);
	}

	void onNewAppointment(ActionEvent e) {
		MenuSelectionManager.defaultManager().clearSelectedPath();
		Calendar myDate = this.getEndDate();
		GregorianCalendar myDateEnd = new GregorianCalendar();
		// The start is moved to the active day start with seconds and milliseconds zeroed, and the
		// end is one hour later.
		myDate.set(Calendar.HOUR_OF_DAY, settings.activeDayStartHour);
		myDate.set(Calendar.MINUTE, settings.activeDayStartMinute);
		myDate.set(Calendar.SECOND, 0);
        myDate.set(Calendar.MILLISECOND, 0);
		myDateEnd.setTime(myDate.getTime());
		myDateEnd.add(Calendar.HOUR, 1);
		controller.createEvent(null, false, false, false, controller.getCurrentUser().getUserCode(), myDate, myDateEnd, null, null, false);
	}

	private void onDoubleClick(MouseEvent e) {
		// Only exact double clicks count. A selected entry is opened; otherwise the controller
		// moves to the clicked day, or to today when no row is selected.
		if ((e.getClickCount()) == 2) {
			if (table.selectedCell != null) {
				openSelected();
			}
			else {
				Calendar myDate = getEndDate();
				controller.moveToDate(myDate, null, true);
			}
		}
	}
	
	@Override
	public void setEditable(boolean flag) {
		// Runs a refresh deferred while hidden, reloading with the current selection; focus is
		// requested in every case.
		if (flag && refreshPending) {
			select(getModel(), true);
		}
		table.requestFocusInWindow();
	}

	@Override
	public void refreshScreen(RefreshType refreshType) {
		if (!isShowing()) {
			refreshPending = true;
		}
		else {
			// REFRESHCACHE passes loadData false, which only skips the wait cursor and spinner;
			// the load task is submitted either way.
			select(getModel(), refreshType != RefreshScreenInterface.RefreshType.REFRESHCACHE);
		}
	}

	@Override
	void select(Appointment entry,boolean loadData) {
		refreshPending = false;
		Calendar startDate = controller.getSelectedDate();
		// The spinner is shown only on the event thread, only if it is not already visible, and
		// only when the controller reports the month as not cached.
		if (loadData && SwingUtilities.isEventDispatchThread() && !overlayLabel.isVisible()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (!controller.isMonthCached(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), true, false)) {
				overlayLabel.setVisible(true);
			}
		}
		application.getThreadPool().invokeInBackground(new CalendarLoadTask(this, entry));
	}

	// selects the cell of the given item; returns false only when the loaded data does not contain it
	@Override
	boolean isAllowed(Appointment item) {
		synchronized (lock) {
			CalendarDataBuilder cView = currentGrid();
			// Returns true without searching while loading, with no grid, with a null item, or
			// when an entry with the same id is already selected.
			if (lock.isBusy() || (cView == null) || (item == null)) {
				return true;
			}
			if (table.selectedCell != null && table.selectedCell.item.getId() == item.getId()) {
				return true;
			}
	
			// Scans every cell in order. The first entry whose item equals the given one becomes
			// pendingSelectionCell, and the selection moves to its start row and column.
			ArrayList[][] entries = cView.cellItems;
			for (ArrayList[] aList3 : entries) {
				for (ArrayList entriesCell : aList3) {
					if (entriesCell != null) {
						for (AppointmentCell next : (ArrayList<AppointmentCell>)entriesCell) {
							if (next.item.equals(item)) {
								table.pendingSelectionCell = next;
								table.changeSelection(table.pendingSelectionCell.startRow, table.pendingSelectionCell.column, false, false);
								return true;
							} 
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	void handleAction(ActionEvent a) {
		// Dispatches on the action command; unrecognised commands are ignored.
		String command = a.getActionCommand();
		if (command == "NewAction") {
			onNewAppointment(a);
		}
		else if (command == "NewEventAction") {
			onNewEvent(a);
		}
		else if (command == "NewGroupMeetingAction") {
			onNewGroupMeeting(a);
		}
		else if (command == "OpenAction") {
			onOpen(a);
		}
		else if (command == "DeleteAction") {
			onDelete(a);
		}
	}
	
	@Override
	Calendar getCurrentDate() {
		AppointmentCell selected = table.selectedCell;
		if (selected == null) {
			return null;
		}
		// The selected entry's start day at midnight; null when nothing is selected.
		return new GregorianCalendar(selected.startTime.get(Calendar.YEAR), 
			selected.startTime.get(Calendar.MONTH), selected.startTime.get(Calendar.DAY_OF_MONTH));
	}
	
	@Override
	Appointment getModel() {
		if (table.selectedCell == null) {
			return null;
		}
		return table.selectedCell.item;
	}
	
	@Override
	Calendar getEndDate() {
		int row = table.getSelectedRow();
		int col = table.getSelectedColumn();
		// With no selected row this is the current date and time. Otherwise it is the selected
		// cell's date, or null if no grid is loaded.
		if (row == -1) {
			return Calendar.getInstance();
		}
		return getCalendarAt(row, col);
	}

	void onDelete(ActionEvent e) {
		deleteSelected();
	}

	private void deleteSelected() {
		if (table.selectedCell == null) {
			return;
		}
		// Passes the day of the entry's start so the controller knows which occurrence was chosen.
		controller.deleteItemAt(table.selectedCell.item, 
			getCurrentDate(), null);
	}
	
	void onOpen(ActionEvent e) {
		openSelected();
	}

	private void openSelected() {
		AppointmentCell entry = table.selectedCell;
		if (entry == null) {
			return;
		}
		Calendar myDate = getCurrentDate();
		// Reopens the existing item with its all-day flag; start and end are both the selected day
		// at midnight.
		controller.createEvent(entry.item, entry.item.isAllDay(), false, false, 
			controller.getCurrentUser().getUserCode(), myDate, myDate, null, null, false);
	}

	Calendar getCalendarAt(int row, int col) {
		CalendarDataBuilder grid = currentGrid();
		if (grid == null) {
			return null;
		}
		return grid.getDateForCell(row, col);
	}

	// tooltip text for the given cell, or for the hovered entry
	String getTooltipAt(int row, int col, MouseEvent evt) {
		CalendarDataBuilder grid = currentGrid();
		if (grid == null) {
			return null;
		}
		// Without a hovered entry, the popup is cleared and the tooltip lists every entry in the
		// cell at detail level 2, one per line. It stops after index 40, so at most 41 entries
		// appear before "...". With a hovered entry, only that entry's level-1 text is shown and
		// its popup is opened.
		if (table.hoveredCell == null) {
			controller.showPopup(null, table, evt);
			if (grid.cellItems[row][col] == null || grid.cellItems[row][col].isEmpty()) {
				return null;
			}
			StringBuilder temp = new StringBuilder("<html><font size=-2 color=black>");
            for (int i = 0; i < grid.cellItems[row][col].size(); i++) {
                String txt = ((AppointmentCell)grid.cellItems[row][col].get(i)).getTooltipText(2,
                        settings.timeZoneIndex, false);
                if (txt != null) {
					if (i > 0) {
						temp.append("</font><br><font size=-2 color=black>");
					}
                    temp.append(txt);
	                if (i >= 40) {
	                    temp.append("</font><br><font color=black>...");
	                    break;
	                }
                }
            }
            temp.append("</font></html>");
            return temp.toString();
		}
		StringBuilder myStr = new StringBuilder("<html><font color=black>");
		controller.showPopup((table.hoveredCell).item, table, evt);
		String txt = table.hoveredCell.getTooltipText(1,
			settings.timeZoneIndex, false);
		if (txt != null) {
			myStr.append(txt);
		}
		myStr.append("</font></html>");
		return myStr.toString();
	}

	static Object prepareDates(Appointment first, Calendar dayDate, Calendar startDate, Calendar endDate, UserPreferences settings) {
		// Recurring PlannerEvent items are delegated to findNextOccurrence, whose result is
		// returned. Other items fill startDate and endDate in place and return null; an item
		// without an end is given a fixed far-future end.
		if (first instanceof PlannerEvent) {
			return EventSchedule.findNextOccurrence((PlannerEvent)first, dayDate, settings.weekStartDay,
					settings.timeZoneIndex, startDate, endDate);
		}
		else {
			startDate.setTime(first.getStart());
			if (first.getEnd() != null) {
				endDate.setTime(first.getEnd());
			}
			else {
				endDate.setTime(new GregorianCalendar(2100, 1, 1).getTime());
			}
			// The same zone offset in minutes shifts both start and end, keeping the duration
			// unchanged.
			if (settings.timeZoneIndex != -1) {
				int min = first.getOffsetMinutes(settings.timeZoneIndex, startDate);
				startDate.add(Calendar.MINUTE, min);
				endDate.add(Calendar.MINUTE, min);
			}
		}
		return null;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// A key press cancels any pending programmatic selection before acting.
		table.pendingSelectionCell = null;
		int keyCode = e.getKeyCode();
		if (ColorUtil.isDeleteKey(keyCode)) {
			deleteSelected();
			e.consume();
		} else if (keyCode == KeyEvent.VK_ENTER) {
            openSelected();
            e.consume();
        } else if (keyCode == KeyEvent.VK_SPACE) {
			controller.refreshAll();
			e.consume();
		} else if ((e.getModifiers() & InputEvent.CTRL_MASK) > 0) {
			if (keyCode == KeyEvent.VK_RIGHT) {
				controller.showNext();
				e.consume();
			} else if (keyCode == KeyEvent.VK_LEFT) {
				controller.showPrevious();
				e.consume();
			}
		} else if (keyCode == KeyEvent.VK_RIGHT && table.getSelectedColumn() == (table.getColumnCount() - 1)) {
			controller.showNext();
			e.consume();
		} else if (keyCode == KeyEvent.VK_LEFT && table.getSelectedColumn() == 0) {
			controller.showPrevious();
			e.consume();
		}
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	private void collectEntries(ArrayList list, int row, int col) {
		CalendarDataBuilder cView = currentGrid();
		if (cView == null) {
			return;
		}
		/// collect entries to paint in this cell ///
		list.clear();
		// Expects a non-null list for the cell, and keeps only entries whose start-to-end row span
		// covers the row.
		for (AppointmentCell next : (ArrayList<AppointmentCell>)cView.cellItems[row][col]) {
			if (row >= next.startRow && row <= next.endRow) {
				list.add(next);
			}
		}
	}

	// bounds of an entry inside its cell; an empty rectangle at 0,0 when it does not fit,
	// an empty rectangle at 1,1 for a spanning entry outside its first column
	Rectangle getEntryBounds(AppointmentCell entry, boolean start) {
		Rectangle rect;
		// minute holds a column index here: the entry's own column, or its first column when start
		// is true.
		int minute = entry.column;
		if (start) {
			minute = entry.firstColumn;
		}
		// event section, ignore other cells
		if (((entry.flags & 8) > 0) && !start && (minute != 0)) {
			return new Rectangle(1, 1, 0, 0);
		}

		rect = table.getCellRect(entry.startRow, minute, true);
		// Vertical offset of the entry's lane; e.g. item height 20, font 10 and lane 1 give 36.
		// Together with the font plus 8 this must fit within the cell height, here 54, or an empty
		// rectangle is returned.
		int height = table.getItemHeight() + entry.lane * (table.cellRenderer.itemFontSize() + 6);

		if ((height + table.cellRenderer.itemFontSize() + 8) > rect.height) {
			return new Rectangle(0, 0, 0, 0);
		}
		rect.y += height;
		rect.height = table.cellRenderer.itemFontSize() + 6;
		// Flag 0x20 doubles the line height.
		if ((entry.flags & 0x20) > 0) {
			rect.height *= 2;
		}
		rect.x++;
		// spanning entries extend over the following days while they are in range
		if ((entry.flags & 0xc) > 0) {
			int day = minute;
			CalendarDataBuilder cView = currentGrid();
			if (cView == null) {
				return rect;
			}
			for (; day < cView.visibleDays.size(); day++) {
				if (!entry.isInRange(getCalendarAt(entry.startRow, day))) {
					rect.width -= 3;
					return rect;
				}
				else if (day > minute) {
					Rectangle another = table.getCellRect(entry.startRow, day, true);
					rect.width += another.width;
					// adjust start point, related to width increase for painting RTL
					if (!getComponentOrientation().isLeftToRight()) {
						rect.x -= another.width;
					}
				}
			}
		}
		else {
			rect.width -= 3;
		}
		return rect;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Every click is forwarded, and onDoubleClick ignores any that are not double clicks.
		onDoubleClick(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	void setCurrentDate(Calendar startDate) {
		
	}

	@Override
	public void onShow() {
	}

	@Override
	public void persistPreferences(StoreType storeType) {		
	}

}
