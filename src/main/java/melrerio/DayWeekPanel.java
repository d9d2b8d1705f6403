/*
 * Shows appointments for one or more days as a scrolling time grid (dayTable), with a strip of
 * all-day items (allDayTable) above it and time rulers down the leading side. bindModel must run
 * after construction, because it creates the rulers, labels and overlay that onHide, layoutHeaders
 * and resizeRows use. Data reaches both tables through an AppointmentRetriever kept in dayData and
 * read under lock. select hands reloading to a background AppointmentLoader. Mouse and key
 * listeners on the tables and rulers turn clicks, drags and keys into controller calls that
 * create, open, delete and page through events, while buildPanel lays the same tables out at fixed
 * positions in a standalone panel.
 */
package melrerio;

import common.UserPreferences;

import melrerio.Appointment;

import com.uvc.AppContext;
import com.uvc.BusyLock;
import com.uvc.borders.LeftEdgeBorder;
import com.uvc.borders.PartialLineBorder;
import com.uvc.borders.RightEdgeBorder;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.DefaultGroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.TimeZoneUtils;
import com.uvc.ui.BusyIndicatorFactory;
import com.uvc.ui.ColorUtil;
import com.uvc.widgets.HeaderCornerPanel;
import com.uvc.widgets.Indicators;
import com.uvc.widgets.LocalizedLabel;
import com.uvc.widgets.SlotConfig;
import com.uvc.ui.StyledPanel;
import com.uvc.widgets.layout.OverlayScrollPaneLayout;

import config.PropertyParser;

import gui.scroll.GridScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.MenuSelectionManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

public final class DayWeekPanel extends AbstractCalendarView implements KeyListener, MouseListener, MouseMotionListener {
	private GlobalPoolInterface globalPool;
	private int userIdCode;
	UserPreferences settings;
	boolean readOnly;
	private LocalizedLabel headerLabel;
	private LocalizedLabel footerLabel;
	private TimeRuler primaryTimeBar;
	private TimeRuler secondaryTimeBar;
	private TimeRuler fixedTimeBar;
	private JPanel leftHeaderPanel;
	private HeaderCornerPanel columnHeader;
	CalendarTable allDayTable;
	MelreRioTable dayTable;
	GridScrollPane gridScrollPane;
	/**
	 * Upper scroll pane holding allDayTable, the day headings and the fixed ruler; resizeRows sets
	 * its needsSizing flag whenever the leftover pixel count changes, so its row height is
	 * recomputed on the next layout.
	 */
	private final RowHeightSizer headerScrollPane;

	/**
	 * Placeholder until bindModel replaces it with a spinner over the grid; select checks whether
	 * it is already visible before deciding to show it.
	 */
	JComponent overlay = new JLabel();
	/**
	 * Current appointment data, replaced by bindModel and buildPanel and read through getDayData
	 * under lock.
	 */
	AppointmentRetriever dayData = null;
	ArrayList itemList = new ArrayList();
	ArrayList selectionList = new ArrayList();

	/**
	 * Set when a refresh arrives while the panel is not showing; setEditable(true) then reselects
	 * and reloads.
	 */
	private boolean refreshPending;

	AbstractApplication application;
	private boolean compactMode = false;
	/**
	 * Pixels left over after fitting whole slots into the visible height, fed back into the next
	 * resizeRows calculation.
	 */
	int headerOffset = 0;

	boolean dirty = false;

	PlannerController controller;

	private Properties properties;
	private boolean tiled;
	/**
	 * Monitor guarding dayData; while it reports busy, isAllowed answers true without searching.
	 */
	final BusyLock lock = new BusyLock();

	/**
	 * Per-minute current-time timer started by bindModel and cancelled by onShow.
	 */
	private ScheduledFuture refreshTask;

	/**
	 * Screen y of the pointer where a ruler drag began, or -1 when no drag is active;
	 * dragStartScroll keeps the scroll bar value from that moment.
	 */
	private int dragStartY = -1;
	private int dragStartScroll = -1;
	private JPanel mainPanel;

	/**
	 * Builds both scroll panes and both tables and wires the listeners; the rulers, labels and
	 * overlay are only created later in bindModel.
	 */
	public DayWeekPanel(PlannerController cont, IconSet iconSet, boolean readOnly, AbstractApplication app) {
		// Must run first, because it creates mainPanel, which receives both scroll panes below.
		initLayout();

		application = app;
		controller = cont;
		this.readOnly = readOnly;

		globalPool = app.getGlobalPool();

		gridScrollPane = new GridScrollPane();
		gridScrollPane.setStyle(1);
		gridScrollPane.addComponentListener(new ResizeListener(this));
		mainPanel.add(gridScrollPane, BorderLayout.CENTER);

		headerScrollPane = new RowHeightSizer(this);
		headerScrollPane.setStyle(1);
		mainPanel.add(headerScrollPane, BorderLayout.NORTH);

		refreshPending = false;

		// table for displaying daily appointments
		dayTable = new MelreRioTable(controller, iconSet, readOnly, app, this);

		// table for displaying all day items
		allDayTable = new CalendarTable(controller, app, this);

		// Links the grid to the all-day table and moves the grid's own header into the upper pane,
		// so the day headings sit above the all-day strip instead of inside gridScrollPane.
		dayTable.setAllDayTable(allDayTable);
		dayTable.header.attachScrollPane(headerScrollPane);
		headerScrollPane.setColumnHeaderView(dayTable.header);

		allDayTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		allDayTable.setRowHeight(38);

		gridScrollPane.setLayout(new OverlayScrollPaneLayout());
		gridScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		headerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		gridScrollPane.setBorder(BorderFactory.createEmptyBorder());
		headerScrollPane.setBorder(new PartialLineBorder(false, false, true, false, null));

		// When a view transition ends, the grid schedules a refresh and the all-day strip a
		// repaint.
		addPropertyChangeListener("transitionEnded", evt -> {
			dayTable.scheduleRefresh();
			allDayTable.scheduleRepaint();
		});

		// One listener serves both panes: a left swipe pages back, a right swipe pages forward,
		// and any other property name is ignored.
		PropertyChangeListener listener = event -> {
			if ("SwipeLeft".equalsIgnoreCase(event.getPropertyName()))
				controller.showPrevious();
			else if ("SwipeRight".equalsIgnoreCase(event.getPropertyName()))
				controller.showNext();
		};


		((AppContext) app).addGestureListener(gridScrollPane, listener);
		((AppContext) app).addGestureListener(headerScrollPane, listener);

		// Both tables report double clicks through mouseClicked and keys through keyPressed to
		// this panel.
		allDayTable.addMouseListener(this);
		dayTable.addMouseListener(this);

		dayTable.addKeyListener(this);
		allDayTable.addKeyListener(this);
	}

	/**
	 * Rebuilds the columns of both tables for the given number of days.
	 */
	void showHour(int numberOfDaysToDisplay) {
		allDayTable.buildColumns(1, numberOfDaysToDisplay);
		dayTable.rebuildColumns(numberOfDaysToDisplay);
	}

	/**
	 * Turns the horizontal scroll bar on once columns would be narrower than 125 pixels. A
	 * 600-pixel pane fits 600 / 125 = 4 columns, so seven days turn the bar on and switch table
	 * resizing off, while three days keep it off and let the columns share the width. Work is done
	 * only when the policy changes, and the all-day table copies the grid's resize mode.
	 */
	final void updateScrollPolicy() {
		int newPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;

		if (gridScrollPane.getWidth() / 125 < dayTable.getColumnCount())
			newPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS;

		if (gridScrollPane.getHorizontalScrollBarPolicy() != newPolicy) {
			gridScrollPane.setHorizontalScrollBarPolicy(newPolicy);
			dayTable.setAutoResizeMode(newPolicy == ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS ? JTable.AUTO_RESIZE_OFF : JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			allDayTable.setAutoResizeMode(dayTable.getAutoResizeMode());
			headerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
	}

	/**
	 * Chooses the grid's slot height, resizes the rulers to match and keeps a suitable row at the
	 * top. With fitCalendarWindow 0 the active hours are stretched to fill the view; otherwise a
	 * fixed height is scaled by the slots per hour. It returns at once when no data or no timed
	 * cells are loaded.
	 */
	void resizeRows(boolean reset, boolean forceRepaint) {
		AppointmentRetriever dayData = getDayData();
		if (dayData == null || dayData.cellsByDay == null)
			return;

		int rh = dayTable.getRowHeight();
		// Rows of the active day's start and end. With startHour 0, two slots per hour and
		// 30-minute slots, 8:30 gives 8 * 2 + 30 / 30 = 17 and 18:00 gives 36, so 19 slots must
		// fit.
		int start = (settings.activeDayStartHour - dayTable.startHour) * settings.timeDivision + settings.activeDayStartMinute
		/ dayTable.minutesPerSlot;
		int end = (settings.activeDayEndHour - dayTable.startHour) * settings.timeDivision + settings.activeDayEndMinute
		/ dayTable.minutesPerSlot;

		int peek = 0;
		int slotHeight = 64;

		// Fit mode. With forceRepaint set, the upper pane's height, less headerOffset, its column
		// header and its first row, is added to the grid's visible height. With 570 pixels and 19
		// slots, each slot gets 570 / 19 = 30 pixels; anything under 5 is raised to 5.
		if (settings.fitCalendarWindow == 0) {
			if (forceRepaint) {
				peek = headerScrollPane.getHeight() - headerOffset;
				if (headerScrollPane.getColumnHeader() != null)
					peek -= headerScrollPane.getColumnHeader()
					.getPreferredSize().height;

				peek -= headerScrollPane.computeRowHeight(0);
			}
			slotHeight = (peek
					+ gridScrollPane.getViewport().getExtentSize().height + headerOffset)
			/ (end - start);
			if (slotHeight < 5)
				slotHeight = 5;
		} else {
			// Fixed mode starts from 64 pixels per hour, or 44 when fewer than four days are
			// shown, and divides that by the slots per hour. For example, 44 with four slots gives
			// 11 + 3 = 14, and 64 with six slots gives 10, doubled to 20.
			if (dayData.cellsByDay.length < 4)
				slotHeight = 44;

			if (settings.timeDivision > 1)
				slotHeight /= settings.timeDivision;
			if (settings.timeDivision == 4)
				slotHeight += 3;

			if (settings.timeDivision > 4)
				slotHeight *= 2;
		}

		// Rows change only on reset or when the height differs. Above four slots per hour each
		// ruler step covers two slots, so the rulers get twice the slot height and half the
		// subdivisions.
		if (reset || slotHeight != rh) {
			if (settings.timeDivision > 4) {
				primaryTimeBar.setSlotHeight(slotHeight * 2);
				primaryTimeBar.setSubdivisions(settings.timeDivision / 2);
				secondaryTimeBar.setSlotHeight(slotHeight * 2);
				secondaryTimeBar.setSubdivisions(settings.timeDivision / 2);
			} else {
				primaryTimeBar.setSlotHeight(slotHeight);
				primaryTimeBar.setSubdivisions(settings.timeDivision);
				secondaryTimeBar.setSlotHeight(slotHeight);
				secondaryTimeBar.setSubdivisions(settings.timeDivision);
			}

			// The shared slots-per-hour value never drops below 2.
			SlotConfig.slotsPerHour = settings.timeDivision >= 2 ? settings.timeDivision : 2;

			dayTable.setRowHeight(slotHeight);
			primaryTimeBar.setSize(primaryTimeBar.getPreferredSize());
			secondaryTimeBar.setSize(primaryTimeBar.getPreferredSize());

			// After a reset, or when the old height was the 5-pixel minimum, the view scrolls to
			// the active day's start. Otherwise it keeps the row that was at the top: a view y of
			// 450 at an old height of 30 is row 15, which is shown again at the new height.
			int firstRow = 0;
			if (reset || (rh == 5)) {
				firstRow = (settings.activeDayStartHour - dayTable.startHour) * settings.timeDivision + settings.activeDayStartMinute / dayTable.minutesPerSlot;
			} else if (rh > 0) {
				firstRow = gridScrollPane.getViewport().getViewPosition().y / rh;
			}
			Rectangle target = dayTable.getCellRect(firstRow, 0, true);
			dayTable.scrollRectToVisible(target);
			gridScrollPane.getViewport().setViewPosition(new Point(target.x, target.y));
		}

		// pixels left over after fitting whole slots into the visible area
		int oldOffset = headerOffset;
		// Leftover pixels: 580 visible pixels over 19 slots gives 30 per slot with 580 % 19 = 10
		// left over. In fixed mode, or at the minimum height, the offset is 0.
		if (settings.fitCalendarWindow == 0 && slotHeight > 5) {
			headerOffset = (gridScrollPane.getViewport().getExtentSize().height + peek + headerOffset)
			% (end - start);
		} else
			headerOffset = 0;

		// A changed offset or a forced repaint makes the upper pane resize on the next layout.
		if (oldOffset != headerOffset || forceRepaint) {
			headerScrollPane.needsSizing = true;
			this.revalidate();
		}
	}

	/**
	 * Returns the user's style colour (entry 3 for all-day, 0 for the grid), then the
	 * MelreRioBackgroundColor property, then white if allowDefault is set; otherwise it can return
	 * null.
	 */
	Color getBackgroundColor(boolean allDayColor, boolean allowDefault) {
		Color baseColor = UserPreferences.getColor(settings.calendarStyleSettings, allDayColor ? 3 : 0);
		if (baseColor == null && properties != null)
			baseColor = PropertyParser.parseColor(properties
					.getProperty("MelreRioBackgroundColor"));
		if (baseColor == null && allowDefault)
			baseColor = Color.white;

		return baseColor;
	}

	/**
	 * Only stores the values. updateBackground reads properties without a null check, so this must
	 * be called before bindModel or onHide.
	 */
	@Override
	public void applyProperties(Properties props, boolean tiled) {
		properties = props;
		this.tiled = tiled;
	}

	/**
	 * The editor area may not exist yet, so both references are checked before the orientation is
	 * passed on.
	 */
	@Override
	public void applyComponentOrientation(ComponentOrientation o) {
		super.applyComponentOrientation(o);

		if (dayTable != null && dayTable.cellEditorArea != null)
			dayTable.cellEditorArea.applyComponentOrientation(o);
	}

	/**
	 * Reads dayData under lock, the same monitor isAllowed holds while it searches.
	 */
	AppointmentRetriever getDayData() {
		synchronized (lock) {
			return dayData;
		}
	}

	/**
	 * Per-day lists of all-day rows, or null when nothing is loaded.
	 */
	ArrayList[] getEventLists() {
		AppointmentRetriever data = getDayData();

		if (data == null)
			return null;

		return data.rowsByDay;
	}

	/**
	 * Rebuilds the ruler strip and the corner header. Borders go on the edge that faces the grid
	 * for the locale direction, and each ruler is 65 pixels wide, or 90 in the wide layout. With a
	 * second time zone, the corner and fixed ruler widen to two rulers plus the strip's side
	 * insets. The secondary ruler and its label are added first, so in GridLayout(1, 0) they take
	 * the leading cell.
	 */
	private void layoutHeaders() {
		if (LocaleUtils.getOrientation().isLeftToRight()) {
			leftHeaderPanel.setBorder(new RightEdgeBorder());
			fixedTimeBar.setBorder(new RightEdgeBorder());
		} else {
			leftHeaderPanel.setBorder(new LeftEdgeBorder());
			fixedTimeBar.setBorder(new LeftEdgeBorder());
		}

		leftHeaderPanel.removeAll();
		columnHeader.removeAll();

		int w = leftHeaderPanel.getInsets().right + leftHeaderPanel.getInsets().left;
		int h = ColorUtil.useWideLayout() ? 90 : 65;
		primaryTimeBar.setWidth(h);
		secondaryTimeBar.setWidth(h);

		if (settings.showAdditionalTimeZone) {
			leftHeaderPanel.add(secondaryTimeBar);
			columnHeader.add(footerLabel);
			fixedTimeBar.setWidth(h * 2 + w);
			columnHeader.setCornerWidth(h * 2 + w);
		} else {
			fixedTimeBar.setWidth(h + w);
			columnHeader.setCornerWidth(h + w);
		}

		leftHeaderPanel.add(primaryTimeBar);
		columnHeader.add(headerLabel);
		leftHeaderPanel.applyComponentOrientation(getComponentOrientation());
		columnHeader.applyComponentOrientation(getComponentOrientation());
		leftHeaderPanel.revalidate();
		columnHeader.revalidate();
		fixedTimeBar.revalidate();
	}

	/**
	 * Shifts the secondary ruler by the minutes between the two zones, measured six hours after
	 * the selected date's time; index 0 means the default zone. With the main zone at +1 hour and
	 * the additional one at -5, the shift is (-18,000,000 - 3,600,000) / 60000 = -360 minutes.
	 */
	final void updateTimeBars(boolean currentVisible) {
		if (settings.showAdditionalTimeZone) {
			long date = controller.getSelectedDate().getTimeInMillis() + 21600000L;
			int adjustOld, adjustNew;
			if (settings.timeZoneIndex > 0)
				adjustOld = TimeZone.getTimeZone(TimeZoneUtils.ZONE_IDS[settings.timeZoneIndex])
				.getOffset(date);
			else
				adjustOld = TimeZone.getDefault().getOffset(date);

			if (settings.additionalTimeZoneIndex > 0)
				adjustNew = TimeZone.getTimeZone(TimeZoneUtils.ZONE_IDS[settings.additionalTimeZoneIndex])
				.getOffset(date);
			else
				adjustNew = TimeZone.getDefault().getOffset(date);

			adjustOld = (adjustNew - adjustOld) / 60000;

			secondaryTimeBar.setScrollPosition(0, adjustOld);
		}
		primaryTimeBar.setCurrentTimeVisible(currentVisible);
		secondaryTimeBar.setCurrentTimeVisible(currentVisible);
	}

	/**
	 * Reapplies everything that depends on settings: ruler formats, zone labels (a custom label
	 * replaces the localized "Time"), slot arithmetic, header layout, fonts, colours and row
	 * heights. It then refreshes.
	 */
	@Override
	public void onHide() {
		primaryTimeBar.setTimeFormat(settings.amPmFormat, settings.gradientType,
				settings.viewFlags);
		secondaryTimeBar.setTimeFormat(settings.amPmFormat, settings.gradientType,
				settings.viewFlags);
		fixedTimeBar.setTimeFormat(settings.amPmFormat, settings.gradientType, settings.viewFlags);

		if (settings.timeZoneLabel != null && settings.timeZoneLabel.length() > 0) {
			headerLabel.setLocaleText(null, null);
			headerLabel.setText(settings.timeZoneLabel);
		} else
			headerLabel.setLocaleText("Resources/MelreRio/LocaleInfo", "Time");

		if (settings.additionalTimeZoneLabel != null && settings.additionalTimeZoneLabel.length() > 0) {
			footerLabel.setLocaleText(null, null);
			footerLabel.setText(settings.additionalTimeZoneLabel);
		} else
			footerLabel.setLocaleText("Resources/MelreRio/LocaleInfo", "Time");

		// Must be set before layoutHeaders and resizeRows use them. With four slots per hour,
		// hoursPerDay 24 and startHour 7, this gives 15 minutes per slot and (24 - 7) * 4 = 68
		// slots.
		dayTable.minutesPerSlot = 60 / settings.timeDivision;
		dayTable.slotCount = (dayTable.hoursPerDay - dayTable.startHour) * settings.timeDivision;
		layoutHeaders();
		dayTable.updateFonts();
		updateBackground();
		resizeRows(false, false);

		refreshScreen(RefreshType.NORMAL);
	}

	/**
	 * Colours the grid, places the background image and colour on the scroll pane, and makes
	 * dayTable fully transparent so that background shows through its cells.
	 */
	private void updateBackground() {
		dayTable.updateColors();

		// update component colors
		String back = properties.getProperty("MelreRioBackground");
		int pos = PropertyParser.parseInt(properties.getProperty("MelreRioBackgroundPos"));
		gridScrollPane.setBackgroundImage(NetworkUtils.loadImage(tiled, back, this.getClass()), pos, dayTable);
		gridScrollPane.setBackgroundColor(getBackgroundColor(false, true));
		dayTable.setBackground(new Color(255, 255, 255, 0));
		allDayTable.setBackground(getBackgroundColor(true, true));
	}

	/**
	 * Cancels, with interruption, the per-minute timer that bindModel started.
	 */
	@Override
	public void onShow() {
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
	}

	/**
	 * Second stage of setup: stores the preferences, creates the spinner, rulers, labels and
	 * corner header, places them in the scroll panes, seeds empty data and starts the current-time
	 * timer. It must run before onHide, resizeRows or layoutHeaders, because they use the objects
	 * made here.
	 */
	@Override
	public void bindModel(UserPreferences prefs) {
		userIdCode = globalPool.getUserIDCode();
		settings = prefs;

		overlay = BusyIndicatorFactory
		.create(Indicators.SPINNER, false);
		overlay.setBounds(0, 0, 40, 40);
		overlay.setVisible(false);
		// Index 0 puts the spinner first in Swing's z-order, so it paints above the viewport.
		gridScrollPane.add(overlay, "overlay", 0);
		overlay.validate();

		gridScrollPane.setViewportView(dayTable);
		headerScrollPane.setViewportView(allDayTable);
		gridScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		// ScrollSync follows vertical scrolling. Horizontal scrolling is mirrored to the upper
		// pane with y forced to 0, so only its x position follows the grid.
		gridScrollPane.getVerticalScrollBar().addAdjustmentListener(
				new ScrollSync(this));
		gridScrollPane.getHorizontalScrollBar().addAdjustmentListener(
				event -> {
					Point p = gridScrollPane.getViewport().getViewPosition();
					p.y = 0;
					headerScrollPane.getViewport().setViewPosition(p);
				});

		primaryTimeBar = new TimeRuler(65, 32, false, false);
		secondaryTimeBar = new TimeRuler(65, 32, false, false);
		fixedTimeBar = new TimeRuler(65, 32, true, false);
		primaryTimeBar.addMouseListener(this);
		secondaryTimeBar.addMouseListener(this);
		fixedTimeBar.addMouseListener(this);
		primaryTimeBar.addMouseMotionListener(this);
		secondaryTimeBar.addMouseMotionListener(this);

		headerLabel = new LocalizedLabel(true, "Resources/MelreRio/LocaleInfo", "Time");
		footerLabel = new LocalizedLabel(true, "Resources/MelreRio/LocaleInfo", "Time");

		// set up viewport headers and get everything in the right place
		leftHeaderPanel = new StyledPanel();
		leftHeaderPanel.setLayout(new GridLayout(1, 0));

		columnHeader = new HeaderCornerPanel(dayTable.getTableHeader());
		columnHeader.setLayout(new GridLayout(1, 0));

		gridScrollPane.setRowHeaderView(leftHeaderPanel);
		headerScrollPane.setRowHeaderView(fixedTimeBar);
		headerScrollPane.setCorner(
				ScrollPaneConstants.UPPER_LEADING_CORNER,
				columnHeader);

		// Static fields shared by every AppointmentCell, so the settings and controller of the
		// most recently bound view apply to all cells.
		AppointmentCell.options = settings;
		AppointmentCell.dataCache = controller;
		dayTable.applySettings(prefs);
		// Empty data, so getDayData is not null after binding; real data arrives through select.
		dayData = new AppointmentRetriever(new Calendar[0], new UserInfoData[0], new GroupFolderData[0], readOnly, null, this, controller, settings);
		primaryTimeBar.setTimeFormat(settings.amPmFormat, settings.gradientType,
				settings.viewFlags);
		secondaryTimeBar.setTimeFormat(settings.amPmFormat, settings.gradientType,
				settings.viewFlags);
		fixedTimeBar.setTimeFormat(settings.amPmFormat, settings.gradientType,
				settings.viewFlags);

		// The labels keep their localized default unless a custom label is set.
		if (settings.timeZoneLabel != null && settings.timeZoneLabel.length() > 0) {
			headerLabel.setLocaleText(null, null);
			headerLabel.setText(settings.timeZoneLabel);
		}

		if (settings.additionalTimeZoneLabel != null && settings.additionalTimeZoneLabel.length() > 0) {
			footerLabel.setLocaleText(null, null);
			footerLabel.setText(settings.additionalTimeZoneLabel);
		}

		dayTable.minutesPerSlot = 60 / settings.timeDivision;
		dayTable.slotCount = (dayTable.hoursPerDay - dayTable.startHour) * settings.timeDivision;

		layoutHeaders();
		updateBackground();
		showHour(1);

		// refresh the current-time marker every minute, starting after 15 seconds
		refreshTask = application.getThreadPool().scheduleTimer(() -> {
			primaryTimeBar.updateCurrentTime();
			secondaryTimeBar.updateCurrentTime();
		}, 15000L, 60000L, true, false);
	}

	/**
	 * Builds a fixed-size, non-scrolling copy of the view for the given days, users and folders.
	 * It loads the data synchronously, sizes the all-day strip and the grid to fit size, positions
	 * every part with absolute coordinates and turns off their double buffering. It replaces
	 * primaryTimeBar with a new ruler and moves dayTable, allDayTable and the grid header into the
	 * returned panel.
	 */
	public JComponent buildPanel(int numDays, Calendar[] days, UserInfoData[] users, GroupFolderData[] folders,
			Appointment filter, UserPreferences prefs, int start, int end, Dimension size) {
		userIdCode = globalPool.getUserIDCode();
		settings = prefs;
		AppointmentCell.options = settings;
		AppointmentCell.dataCache = controller;

		// Fewer than ten days selects compact rendering, turns off today's highlight and uses
		// black borders; ten or more days use light grey.
		compactMode = numDays < 10;
		allDayTable.todayHighlightDisabled = numDays < 10;
		Color border = (numDays < 10) ? Color.black : Color.lightGray;

		dayTable.startHour = start;
		dayTable.hoursPerDay = end;
		dayTable.minutesPerSlot = 60 / settings.timeDivision;
		dayTable.slotCount = (dayTable.hoursPerDay - dayTable.startHour)
		* settings.timeDivision;

		dayTable.renderer.setFlat(compactMode, 208);
		if (compactMode)
			allDayTable.cellRenderer.markPast();

		dayTable.applySettings(prefs);
		dayData = new AppointmentRetriever(days, users, folders, readOnly, filter, this, controller, settings);
		dayData.retrieveData();
		showHour(dayData.dates.size());
		dayTable.layoutItems(dayData, true);
		((DefaultTableModel) dayTable.getModel()).fireTableDataChanged();
		((DefaultTableModel) allDayTable.getModel()).fireTableDataChanged();

		// Every column header is reset to plain style and labelled with its column's date in dark
		// grey on white.
		for (int i = 0; i < dayTable.getColumnCount(); i++) {
			DateHeaderRenderer rend = (DateHeaderRenderer) dayTable.getColumnModel().getColumn(i).getHeaderRenderer();
			rend.setBorder(null);
			rend.setStyle(0);
			dayTable.setHeaderInfo(null, dayData.getDate(i), true, i, Color.darkGray, Color.white, 0);
		}

		JComponent headerComp = dayTable.getTableHeader();
		headerComp.setFont(new Font("Dialog", Font.PLAIN, 9));
		int headerHeight = headerComp.getPreferredSize().height;
		headerComp.setPreferredSize(new Dimension(size.width - 64, headerHeight));
		headerComp.setSize(size.width - 64, headerHeight);

		// All-day strip height. It is 5 pixels when there are no all-day rows; otherwise it is 14
		// plus one line of font size + 6 per row, with at least two lines. A highest row index of
		// 2 with font 11 gives 14 + 3 * 17 = 65. The height is then capped at half the panel
		// height.
		int maxRow = 5;
		if (dayData.maxRow > -1) {
			maxRow = dayData.maxRow + 1;
			if (maxRow == 1)
				maxRow++;

			maxRow = 14 + maxRow * (allDayTable.cellRenderer.itemFontSize() + 6);
		}

		if (maxRow > size.height / 2)
			maxRow = size.height / 2;

		allDayTable.setRowHeight(maxRow - 2);
		allDayTable.setPreferredSize(new Dimension(size.width - 65, maxRow));
		allDayTable.setSize(size.width - 65, maxRow);

		// The remaining height is split evenly among the grid rows: 600 - 20 - 65 = 515 over 24
		// rows gives 21 pixels each, 504 in all.
		int seekedPrefferedRowHeight = (size.height - headerHeight - maxRow) / dayTable.getRowCount();
		int requiredHeight = seekedPrefferedRowHeight * dayTable.getRowCount();
		dayTable.setRowHeight(seekedPrefferedRowHeight);
		dayTable.setRowMargin(0);
		dayTable.setPreferredSize(new Dimension(size.width - 65, requiredHeight));
		dayTable.setSize(size.width - 65, requiredHeight);
		dayTable.sizeColumnsToFit(-1);

		// Uses the same ruler scaling as resizeRows: above four slots per hour, each ruler step
		// spans two rows.
		if (settings.timeDivision > 4) {
			primaryTimeBar = new TimeRuler(60, seekedPrefferedRowHeight * 2, false, compactMode);
			primaryTimeBar.setSubdivisions(settings.timeDivision / 2);
		} else {
			primaryTimeBar = new TimeRuler(60, seekedPrefferedRowHeight, false, compactMode);
			primaryTimeBar.setSubdivisions(settings.timeDivision);
		}
		primaryTimeBar.setDoubleBuffered(false);
		primaryTimeBar.setTimeFormat(settings.amPmFormat, settings.gradientType, 0);
		primaryTimeBar.setScrollPosition(start, 0);
		primaryTimeBar.setEndHour(end);
		primaryTimeBar.setSize(primaryTimeBar.getPreferredSize());

		dayTable.setDoubleBuffered(false);
		allDayTable.setDoubleBuffered(false);
		JLabel corner1 = new JLabel();
		corner1.setSize(60, maxRow + 2);
		if (LocaleUtils.getOrientation().isLeftToRight())
			corner1.setBorder(new PartialLineBorder(false, false, false, true,
					Color.black));
		JPanel allDayHeader = new JPanel();
		allDayHeader.setDoubleBuffered(false);
		allDayHeader.setLayout(null);
		allDayHeader.add(corner1);
		allDayHeader.add(allDayTable);
		allDayHeader.setPreferredSize(new Dimension(size.width, maxRow + 2));
		allDayHeader.setOpaque(true);
		allDayHeader.setBackground(Color.white);
		allDayHeader.setBorder(new LineBorder(border));
		allDayHeader.setSize(allDayHeader.getPreferredSize());

		// The all-day strip is added only when at least one day has all-day rows.
		int maxCount = 0;
		for (int i = 0; i < dayData.dates.size(); i++)
			if (dayData.rowsByDay[i].size() > 0)
				maxCount = 1;

		JPanel dayPane = new JPanel();
		dayPane.setDoubleBuffered(false);
		dayPane.setLayout(null);
		dayPane.add(primaryTimeBar);
		dayPane.add(dayTable);
		if (maxCount != 0)
			dayPane.add(allDayHeader);

		dayPane.add(headerComp);

		dayPane.setPreferredSize(new Dimension(size.width, size.height));
		dayPane.setOpaque(true);
		dayPane.setBackground(Color.white);
		dayPane.setBorder(new LineBorder(border));

		// Half of the unused height is added to every y so the content is vertically centred; with
		// the numbers above, adjust is (600 - 592) / 2 = 4. Left-to-right places the 60-pixel
		// ruler at x 1 and the grid at x 61; right-to-left swaps them.
		int adjust = (size.height - (requiredHeight + maxRow + headerHeight + 3)) / 2;
		allDayHeader.setLocation(0, requiredHeight + headerHeight + 1 + adjust);
		if (LocaleUtils.getOrientation().isLeftToRight()) {
			primaryTimeBar.setLocation(1, headerHeight + 1 + adjust);
			dayTable.setLocation(61, headerHeight + 1 + adjust);
			corner1.setLocation(1, 0);
			allDayTable.setLocation(61, 1);
			headerComp.setLocation(60, 1 + adjust);
		} else {
			primaryTimeBar.setLocation(dayTable.getWidth() + 1, headerHeight + 1 + adjust);
			dayTable.setLocation(1, headerHeight + 1 + adjust);
			allDayTable.setLocation(1, 1);
			corner1.setLocation(allDayTable.getWidth(), 0);
			headerComp.setLocation(0, 1 + adjust);
		}

		dayPane.applyComponentOrientation(LocaleUtils.getOrientation());

		// Packing a frame that holds dayPane makes the component tree displayable and validates it
		// before the panel is returned.
		JFrame jf = new JFrame();
		jf.getContentPane().add(dayPane);
		jf.pack();

		return dayPane;
	}

	/**
	 * Sets the grid pane's title from the current user's group folder, treating read-only panels
	 * and read-only folders as having no folder. Another user's writable folder shows as "name
	 * (folder)", the own user's non-default folder shows its description, and anything else clears
	 * the title.
	 */
	@Override
	void createSnapshot() {
		GroupFolderData folder = controller
				.findGroupFolder(controller.getCurrentUser().getUserCode(), true);
		if (readOnly || (folder != null && folder.isReadOnly()))
			folder = null;
		if (controller.getCurrentUser().getUserCode() != userIdCode
				&& folder != null)
			gridScrollPane.setTitle(
					controller.getCurrentUser().getFullName() + " ("
					+ folder.getDescription() + ")", true);
		else if (folder != null && !(folder instanceof DefaultGroupFolderData))
			gridScrollPane.setTitle(folder.getDescription(), true);
		else
			gridScrollPane.setTitle(null, true);
	}

	/**
	 * Ignores the argument and rebuilds the title from the controller's current user.
	 */
	public void updateUser(UserInfoData user) {
		createSnapshot();
	}

	private void initLayout() {
		mainPanel = new StyledPanel();

		setLayout(new BorderLayout());
		mainPanel.setLayout(new BorderLayout());

		add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Forwards only popup triggers; it is called on both press and release because platforms raise
	 * the trigger on either one.
	 */
	private void handlePopup(MouseEvent event) {
		if (event.isPopupTrigger())
			controller.handleMouse(event);
	}

	/**
	 * Returns midnight of the selected item's start date, preferring the grid selection over the
	 * all-day one, or null when neither has a selection.
	 */
	@Override
	Calendar getCurrentDate() {
		AppointmentCell cell = null;

		if (dayTable.selectedItem != null)
			cell = dayTable.selectedItem;
		else {
			cell = allDayTable.selectedCell;
			if (cell == null)
				return null;
		}
		return new GregorianCalendar(cell.startTime.get(Calendar.YEAR), cell.startTime.get(Calendar.MONTH),
				cell.startTime.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Prefers the grid's selected item over the all-day one, like getCurrentDate.
	 */
	@Override
	Appointment getModel() {
		if (dayTable.selectedItem == null && allDayTable.selectedCell == null)
			return null;
		if (dayTable.selectedItem != null)
			return dayTable.selectedItem.item;

		return allDayTable.selectedCell.item;
	}

	/**
	 * Returns the date of the selected column, trying the all-day table, then the grid, then
	 * column 0, and finally a copy of the controller's selected date.
	 */
	@Override
	Calendar getEndDate() {
		Calendar cal = null;
		int col = allDayTable.getSelectedColumn();
		if (col == -1)
			col = dayTable.getSelectedColumn();
		if (col == -1)
			col = 0;

		cal = getCalendarForColumn(col);

		if (cal == null)
			cal = (Calendar) controller.getSelectedDate().clone();

		return cal;
	}

	/**
	 * Closes any open menu before dispatching the command.
	 */
	@Override
	void handleAction(ActionEvent e) {
		String command = e.getActionCommand();
		MenuSelectionManager.defaultManager().clearSelectedPath();

		if (command == "NewAction")
			createEvent(false);
		else if (command == "OpenAction")
			openSelected();
		else if (command == "DeleteAction")
			deleteSelected();
		else if (command == "NewEventAction")
			newEvent();
		else if (command == "NewGroupMeetingAction")
			createEvent(true);
	}

	/**
	 * Starts an all-day event (second argument true) on the selected column's date, for that
	 * column's user or, when the column has none, the current user. Start and end are the same
	 * Calendar object.
	 */
	private void newEvent() {
		Calendar start = null, end = null;
		int col = allDayTable.getSelectedColumn();
		if (col == -1)
			col = dayTable.getSelectedColumn();
		if (col == -1)
			col = 0;
		end = start = getEndDate();

		UserInfoData data = dayData.getUser(col);
		if (data == null)
			data = controller.getCurrentUser();

		controller.createEvent(null, true, false, false,
				data.getUserCode(), start, end, null, null, false);
	}

	/**
	 * Performs any refresh deferred while the panel was hidden, then gives the grid focus.
	 */
	@Override
	public void setEditable(boolean isEditable) {
		if (isEditable && refreshPending)
			select(getModel(), true);

		dayTable.requestFocusInWindow();
	}

	/**
	 * Deletes the grid selection in preference to the all-day one; does nothing when neither is
	 * set.
	 */
	private void deleteSelected() {
		if (dayTable.selectedItem == null && allDayTable.selectedCell == null)
			return;

		AppointmentCell cell = null;
		if (dayTable.selectedItem != null)
			cell = dayTable.selectedItem;
		else
			cell = allDayTable.selectedCell;

		controller.deleteItemAt(cell.item, getCurrentDate(), null);
	}

	/**
	 * Turns the grid selection into a timed event. Row r maps to hour startHour + r / slots and
	 * minute minutesPerSlot * (r % slots), so row 17 at two slots per hour with startHour 0 is
	 * 8:30. The end row is one past the last selected row.
	 */
	private void createEvent(boolean isMeeting) {
		int colCount = dayTable.getSelectedColumnCount();
		int scol = dayTable.getColumnModel().getSelectionModel().getMinSelectionIndex();
		int ecol = dayTable.getColumnModel().getSelectionModel().getMaxSelectionIndex();
		int srow = dayTable.getSelectedRow();
		int erow = dayTable.getSelectedRow() + dayTable.getSelectedRowCount();

		// with several columns selected, the rows run from the anchor to the lead selection
		if (colCount > 1) {
			int anchorCol = dayTable.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
			srow = dayTable.getSelectionModel().getAnchorSelectionIndex();
			erow = dayTable.getSelectionModel().getLeadSelectionIndex();

			// When the anchor lies in the last selected column, the selection was made right to
			// left, so the rows swap and the start stays with the earliest column.
			if (anchorCol == ecol) {
				srow = erow;
				erow = dayTable.getSelectionModel().getAnchorSelectionIndex();
			}

			// Makes the end exclusive: a lead row of 20 ends at row 21.
			erow++;
		}

		Calendar start, end;
		// With no column selected, the event is one slot at the active day's start, on the single
		// column's date or, with several columns, today.
		if (colCount == 0) {
			if (dayTable.getColumnCount() == 1) {
				start = getCalendarForColumn(0);
				if (start == null)
					start = (Calendar) controller.getSelectedDate().clone();
			} else {
				start = Calendar.getInstance();
			}
			srow = (settings.activeDayStartHour - dayTable.startHour) * settings.timeDivision;
			erow = srow + 1;
		} else
			start = getCalendarForColumn(scol);

		start.set(Calendar.HOUR_OF_DAY, dayTable.startHour + srow / settings.timeDivision);
		start.set(Calendar.MINUTE, dayTable.minutesPerSlot
		* (srow % settings.timeDivision));
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		// A single column ends on the same day; several columns end on the last column's date.
		if (colCount <= 1) {
			end = (Calendar) start.clone();
		} else {
			end = getCalendarForColumn(ecol);
		}

		end.set(Calendar.HOUR_OF_DAY, dayTable.startHour + erow / settings.timeDivision);
		end.set(Calendar.MINUTE, dayTable.minutesPerSlot * (erow % settings.timeDivision));
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);

		UserInfoData data = dayData.getUser(scol);
		if (data == null)
			data = controller.getCurrentUser();

		controller.createEvent(null, false, isMeeting, false, data.getUserCode(), start, end, null, null, false);
	}

	/**
	 * With nothing selected, a row selection creates a timed event and no selection creates an
	 * all-day one. Otherwise the selected item is opened for editing on its date.
	 */
	private void openSelected() {
		if (dayTable.selectedItem == null && allDayTable.selectedCell == null) {
			if (dayTable.getSelectedRowCount() > 0)
				createEvent(false);
			else
				newEvent();

			return;
		}

		AppointmentCell cell = null;
		boolean allDay = false;

		if (dayTable.selectedItem != null)
			cell = dayTable.selectedItem;
		else {
			cell = allDayTable.selectedCell;
			if (cell == null) {
				newEvent();
				return;
			}

			allDay = cell.item.isAllDay();
		}

		Calendar date = getCurrentDate();
		controller.createEvent(cell.item, allDay, false, false,
				controller.getCurrentUser().getUserCode(),
				date, date, null, null, false);
	}

	/**
	 * Tries to select item in the view and reports whether it is shown. It answers true without
	 * searching while lock is busy or when there is no data, item or start. Items that are not
	 * PlannerEvents, or that span days, are looked for first in the all-day rows; then the grid
	 * cells are searched, and the cell found is selected and scrolled into view. An item that is
	 * already selected counts as found.
	 */
	@Override
	boolean isAllowed(Appointment item) {
		synchronized (lock) {
			AppointmentRetriever dayData = getDayData();
			if (lock.isBusy() || dayData == null || item == null || item.getStart() == null)
				return true;

			boolean spans = false;
			// The fixed dates only seed the calendars; setTime overwrites them, and a missing end
			// falls back to the start.
			Calendar start = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
			Calendar end = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
			start.setTime(item.getStart());
			if (item.getEnd() != null)
				end.setTime(item.getEnd());
			else
				end.setTime(item.getStart());

			if (!(item instanceof PlannerEvent))
				spans = true;
			else
				spans = isSpanningDays(item, start, end);

			if (spans) {
				if (allDayTable.selectedCell != null && allDayTable.selectedCell.item.getId() == item.getId())
					return true;

				for (ArrayList dayRows : dayData.rowsByDay) {
					for (AppointmentCell row : (ArrayList<AppointmentCell>) dayRows)
						if (row.item.equals(item)) {
							allDayTable.pendingSelectionCell = row;
							allDayTable.changeSelection(allDayTable.pendingSelectionCell.startRow,
									allDayTable.pendingSelectionCell.column, false, false);
							return true;
						}
				}
			}

			if (dayTable.selectedItem != null && dayTable.selectedItem.item.getId() == item.getId())
				return true;

			for (ArrayList dayCells : dayData.cellsByDay) {
				for (AppointmentCell cell : (ArrayList<AppointmentCell>) dayCells)
					if (cell.item.equals(item)) {
						dayTable.pressedItem = cell;
						dayTable.changeSelection(dayTable.pressedItem.startRow,
								dayTable.pressedItem.column, false, false);
						Rectangle bounds = dayTable.getCellRect(cell.startRow, 0, true);
						dayTable.scrollRectToVisible(bounds);
						return true;
					}
			}

			return false;
		}
	}

	/**
	 * ADD clears the grid selection first. A hidden panel only records the refresh, which
	 * setEditable performs later; REFRESHCACHE reloads without the recache step.
	 */
	@Override
	public void refreshScreen(RefreshType refreshType) {
		if (refreshType == RefreshType.ADD) {
			clearSelection();
		}

		if (!this.isShowing())
			refreshPending = true;
		else
			select(getModel(), refreshType != RefreshType.REFRESHCACHE);
	}

	/**
	 * Clears the pending flag and hands loading to a background AppointmentLoader. When recaching
	 * on the event thread with the spinner hidden, it shows the wait cursor and reveals the
	 * spinner if the first selected day's month is not cached. A range whose first and last days
	 * fall in different months is checked as multiple.
	 */
	@Override
	void select(Appointment item, boolean recache) {
		refreshPending = false;

		if (recache && SwingUtilities.isEventDispatchThread() && !overlay.isVisible()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Calendar[] daysSelected = controller.getDateRange();
			boolean multiple = daysSelected.length > 1
			&& daysSelected[0].get(Calendar.MONTH) != daysSelected[daysSelected.length - 1].get(Calendar.MONTH);

			if (!controller.isMonthCached(daysSelected[0].get(Calendar.YEAR), daysSelected[0].get(Calendar.MONTH), true,
					multiple))
				overlay.setVisible(true);
		}

		application.getThreadPool().invokeInBackground(new AppointmentLoader(this, item));
	}

	/**
	 * Returns null when no data is loaded.
	 */
	Calendar getCalendarForColumn(int col) {
		AppointmentRetriever data = getDayData();
		if (data == null)
			return null;

		return data.getDate(col);
	}

	/**
	 * Builds an HTML tooltip for an all-day column. With no hovered cell, it lists that day's
	 * items in small text, skips items without text, and stops with an ellipsis after the item at
	 * index 12. With a hovered cell, it shows only that item. Both paths also ask the controller
	 * to show its popup.
	 */
	String getTooltip(int col, MouseEvent event) {
		AppointmentRetriever dayData = getDayData();
		if (dayData == null || col >= dayData.rowsByDay.length)
			return null;

		if (allDayTable.hoveredCell == null) {
			controller.showPopup(null, allDayTable, event);

			if (dayData.rowsByDay[col] == null || dayData.rowsByDay[col].isEmpty())
				return null;

			StringBuilder text = new StringBuilder("<html><font size=-2 color=black>");
			for (int i = 0; i < dayData.rowsByDay[col].size(); i++) {
				String cell = ((AppointmentCell) dayData.rowsByDay[col].get(i))
						.getTooltipText(2, settings.timeZoneIndex, false);
				if (cell == null)
					continue;
				if (i > 0)
					text.append("</font><br><font size=-2 color=black>");
				text.append(cell);

				if (i >= 12) {
					text.append("</font><br><font color=black>...");
					break;
				}
			}
			text.append("</font></html>");
			return text.toString();
		}

		StringBuilder text = new StringBuilder("<html><font color=black>");
		controller.showPopup(allDayTable.hoveredCell.item, allDayTable, event);
		String cell = allDayTable.hoveredCell.getTooltipText(
				1, settings.timeZoneIndex, false);
		if (cell != null)
			text.append(cell);
		text.append("</font></html>");

		return text.toString();
	}

	/**
	 * All-day items always span days. Otherwise start and end must differ in month or day of
	 * month, and the end must be at least 24 hours after the start. For example, 22:00 to 02:00
	 * the next day lasts under a day, so it does not span.
	 */
	static boolean isSpanningDays(Appointment item, Calendar sd, Calendar ed) {
		if (item.isAllDay())
			return true;
		boolean span = sd.get(Calendar.MONTH) != ed.get(Calendar.MONTH) || sd.get(Calendar.DAY_OF_MONTH) != ed
		.get(Calendar.DAY_OF_MONTH);

		if (span) {
			Calendar temp = (Calendar) ed.clone();
			temp.add(Calendar.DAY_OF_MONTH, -1);
			if (temp.before(sd))
				span = false;
		}

		return span;
	}

	/**
	 * A drag on a ruler scrolls the grid so the content follows the pointer. Pressing at screen y
	 * 300 with scroll value 200 and moving to 340 gives 300 - 340 = -40, so the value becomes 160.
	 * The bar stays marked as adjusting until release.
	 */
	@Override
	public void mouseDragged(MouseEvent event) {
		if (event.getSource() != dayTable) {
			if (dragStartY == -1)
				return;

			Point point = ((TimeRuler) event.getSource()).getLocationOnScreen();
			int scrollDelta = dragStartY - point.y - event.getY();
			if (!gridScrollPane.getVerticalScrollBar().getValueIsAdjusting())
				gridScrollPane.getVerticalScrollBar().setValueIsAdjusting(true);
			gridScrollPane.getVerticalScrollBar().setValue(dragStartScroll + scrollDelta);
		}
	}

	@Override
	public void mouseMoved(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	/**
	 * Ends a ruler drag; a release that ends no drag is checked for a popup instead.
	 */
	@Override
	public void mouseReleased(MouseEvent event) {
		if (event.getSource() instanceof TimeRuler) {
			if (dragStartY != -1 && gridScrollPane.getVerticalScrollBar().getValueIsAdjusting()) {
				gridScrollPane.getVerticalScrollBar().setValueIsAdjusting(false);
				dragStartY = -1;
			} else
				handlePopup(event);
		}
	}

	/**
	 * A plain press on the primary or secondary ruler records where a drag may begin.
	 * Control-presses and the fixed ruler only check for a popup.
	 */
	@Override
	public void mousePressed(MouseEvent event) {
		if (event.getSource() instanceof TimeRuler) {
			if (!event.isControlDown() && event.getSource() != fixedTimeBar) {
				dragStartY = ((TimeRuler) event.getSource()).getLocationOnScreen().y + event.getY();
				dragStartScroll = gridScrollPane.getVerticalScrollBar().getValue();
			}
			handlePopup(event);
		}
	}

	/**
	 * A double click on either table opens the selection, or creates an event when nothing is
	 * selected.
	 */
	@Override
	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == dayTable
				|| event.getSource() == allDayTable) {
			if (event.getClickCount() == 2)
				openSelected();
		}

	}

	/**
	 * Delete removes, Enter opens, Space refreshes everything, and Ctrl+Right/Left page. Plain
	 * Right/Left page only from the last or first column. Any other letter or digit over a
	 * selected range starts inline editing of a new event; while a grid item is selected, typing
	 * does nothing.
	 */
	@Override
	public void keyPressed(KeyEvent event) {
		// Any key press drops the pressed grid cell and the pending all-day selection.
		dayTable.pressedItem = null;
		allDayTable.pendingSelectionCell = null;
		int keyCode = event.getKeyCode();

		if (ColorUtil.isDeleteKey(keyCode)) {
			deleteSelected();
			event.consume();
		} else if (keyCode == KeyEvent.VK_ENTER) {
			openSelected();
			event.consume();
		} else if (keyCode == KeyEvent.VK_SPACE) {
			controller.refreshAll();
			event.consume();
		} else if ((event.getModifiers() & InputEvent.CTRL_MASK) > 0) {
			if (keyCode == KeyEvent.VK_RIGHT) {
				controller.showNext();
				event.consume();
			} else if (keyCode == KeyEvent.VK_LEFT) {
				event.consume();
				controller.showPrevious();
			}
		} else if (keyCode == KeyEvent.VK_RIGHT
				&& dayTable.getSelectedColumn() == dayTable.getColumnCount() - 1) {
			controller.showNext();
			event.consume();
		} else if (keyCode == KeyEvent.VK_LEFT
				&& dayTable.getSelectedColumn() == 0) {
			controller.showPrevious();
			event.consume();
		} else {
			if (dayTable.selectedItem != null)
				return;

			char ch = event.getKeyChar();
			if (Character.isLetterOrDigit(ch) && dayTable.getSelectedRowCount() >= 1) {
				Calendar start, end;

				int numCols = dayTable.getSelectedColumnCount();
				boolean vertical = numCols <= 1;
				int scol = dayTable.getColumnModel().getSelectionModel().getMinSelectionIndex();
				int ecol = dayTable.getColumnModel().getSelectionModel().getMaxSelectionIndex();
				int srow = dayTable.getSelectedRow();
				int erow = dayTable.getSelectedRow() + dayTable.getSelectedRowCount();

				if (numCols > 1) {
					int anchorCol = dayTable.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
					srow = dayTable.getSelectionModel().getAnchorSelectionIndex();
					erow = dayTable.getSelectionModel().getLeadSelectionIndex();

					if (anchorCol == ecol) {
						srow = erow;
						erow = dayTable.getSelectionModel().getAnchorSelectionIndex();
					}

					erow++;
				}

				// Read-only panels create the event for the column's user and give up if that
				// user's folder is missing or read-only. Editable panels fall back to the
				// logged-in user in that case.
				UserInfoData user = controller.getCurrentUser();
				if (readOnly) {
					AppointmentRetriever data = getDayData();
					if (data == null)
						return;
					user = data.getUser(scol);
				}

				GroupFolderData folder = controller.findGroupFolder(user.getUserCode(), true);
				if (folder == null || folder.isReadOnly()) {
					if (readOnly)
						return;
					else
						user = controller.findUser(globalPool.getUserIDCode());
				}

				start = getCalendarForColumn(scol);
				start.set(Calendar.HOUR_OF_DAY, dayTable.startHour + srow / settings.timeDivision);
				start.set(Calendar.MINUTE, dayTable.minutesPerSlot * (srow % settings.timeDivision));
				start.set(Calendar.SECOND, 0);
				start.set(Calendar.MILLISECOND, 0);
				end = getCalendarForColumn(ecol);
				end.add(Calendar.HOUR_OF_DAY, dayTable.startHour + erow / settings.timeDivision);
				end.add(Calendar.MINUTE, dayTable.minutesPerSlot * (erow % settings.timeDivision));
				end.set(Calendar.SECOND, 0);
				end.set(Calendar.MILLISECOND, 0);

				PlannerEvent item = new PlannerEvent(0, user.getUserCode(), 0, "", "", 0, 0,
						1,
						0, 0, settings.defaultReminder, start.getTime(),
						end.getTime(), settings.timeZoneIndex, 0, 0, 0, 0, "", "", null,
						false);
				item.category = settings.defaultCategory;
				dayTable.editingItem = new AppointmentCell(item);
				dayTable.editingItem.startRow = srow;
				dayTable.editingItem.column = scol;

				// A single-column selection ends at its last row; a multi-column one runs to the
				// bottom of the grid.
				if (vertical)
					dayTable.editingItem.endRow = erow - 1;
				else
					dayTable.editingItem.endRow = dayTable.getRowCount() - 1;

				// Opens the inline editor at the first selected cell and moves focus into it.
				dayTable.editCellAt(srow, scol);
				Component editor = dayTable.getEditorComponent();
				if (editor != null)
					editor.requestFocus();
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent event) {
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	/**
	 * Returns the rectangle for an all-day cell inside allDayTable, stacked by lane. The top
	 * offset is 5 + lane * (font + 6), so with font 11, lane 2 sits 39 pixels down and needs 39 +
	 * 19 = 58 pixels. That is more than a 38-pixel row, so the result is empty. extended measures
	 * from firstColumn, and flag 8 without extended outside column 0 yields an empty rectangle at
	 * 1,1.
	 */
	Rectangle getEventBounds(AppointmentCell cell, boolean extended) {
		int column = cell.column;

		if (extended)
			column = cell.firstColumn;

		if ((cell.flags & 8) > 0
				&& !extended && column != 0)
			return new Rectangle(1, 1, 0, 0);

		Rectangle rect = allDayTable.getCellRect(cell.startRow, column, true);

		int delta = 5 + cell.lane * (allDayTable.cellRenderer.itemFontSize() + 6);
		if (delta + allDayTable.cellRenderer.itemFontSize() + 8 > rect.height)
			return new Rectangle(0, 0, 0, 0);

		rect.y += delta;
		rect.height = allDayTable.cellRenderer.itemFontSize() + 6;
		if ((cell.flags & 0x20) > 0)
			rect.height *= 2;

		rect.x++;
		// Flag 0x20 doubles the height. Flags 0x4 or 0x8 widen the rectangle across the following
		// columns while the item covers their dates, shifting it left in right-to-left layouts;
		// the first column out of range ends it and trims 3 pixels.
		if ((cell.flags & 0xc) > 0) {
			int i = column;
			AppointmentRetriever data = getDayData();
			if (data == null)
				return rect;

			for (; i < data.dates.size(); i++) {
				if (!cell.isInRange(data.getDate(i))) {
					rect.width -= 3;
					return rect;
				}
				if (i > column) {
					Rectangle temp = allDayTable.getCellRect(cell.startRow, i, true);
					rect.width += temp.width;
					if (!getComponentOrientation().isLeftToRight())
						rect.x -= temp.width;
				}
			}

			return rect;
		}

		rect.width -= 3;
		return rect;
	}

	/**
	 * Clears only when a row is selected.
	 */
	void clearSelection() {
		if (dayTable.getSelectedRow() != -1)
			dayTable.clearSelection();
	}

	@Override
	void setCurrentDate(Calendar date) {
	}

	@Override
	public void persistPreferences(StoreType type) {
	}

	/**
	 * Builds a grid cell for item on date, mapping start and end to rows. Timed items other than
	 * record type 2 return null when the end row falls before the grid, and a start before the
	 * grid clamps to row 0. An end row before the start row runs to the last slot. Flags 1 and 2
	 * mark a start or end on a different day of the month than date; the controller processes the
	 * cell before its rows are assigned.
	 */
	final AppointmentCell buildEventCell(Appointment item, boolean allDay, Calendar start, Calendar end,
			Calendar date) {
		short startRow = dayTable.rowIndexFor(date, start, false);
		int endRow = startRow;
		if (!allDay && item.getRecordType() != 2) {
			if (!start.equals(end))
				endRow = dayTable.rowIndexFor(date, end, true);
			if (endRow < 0)
				return null;
			if (startRow < 0)
				startRow = 0;
		}

		if (endRow < startRow)
			endRow = dayTable.slotCount - 1;

		AppointmentCell cell = new AppointmentCell(item);
		cell.startTime = start;
		cell.endTime = end;

		if (start.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH))
			cell.flags |= 1;
		if (end.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH))
			cell.flags |= 2;

		controller.processEntry(cell, allDay, compactMode, false);
		cell.startRow = startRow;
		cell.endRow = endRow;

		return cell;
	}
}
