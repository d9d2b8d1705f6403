package melrerio;

import common.UserPreferences;
import melrerio.Appointment;
import app.calendar.AppointmentComparator;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.module.ModuleUtils;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.MessagePane;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * Cells run date-major. With 7 days and 3 users there are 21 cells, and cell = dayIndex * 3 +
 * userIndex.
 */
class AppointmentRetriever {

	// 1 cell per day
	ArrayList dates = new ArrayList();
	// Per user, for use when showing multiple
	ArrayList users = new ArrayList();

	Calendar[] days;
	UserInfoData[] userInfos;
	private GroupFolderData[] groupFolders;
	private Appointment extraItem;

	// List of single-day appointments for each cell
	ArrayList[] cellsByDay;

	// List of rows for each day
	ArrayList[] rowsByDay;

	// Count of single-day items per cell
	int[] overflowCounts;

	// Highest row from this retrieval
	// Used to decide whether the layout must be redone
	int maxRow = -1;

	private final PlannerController dataSource;
	private final DayWeekPanel panel;
	private final UserPreferences options;
	private final boolean perUser;

	// Initializer
	AppointmentRetriever(Calendar[] aDateArray, UserInfoData[] aUserArray, GroupFolderData[] aFolderArray, boolean isGroupView, Appointment aFilter, DayWeekPanel aPanel, PlannerController aSource, UserPreferences aSettings) {
		panel = aPanel;

		dataSource = aSource;
		options = aSettings;

		days = aDateArray;
		userInfos = aUserArray;
		groupFolders = aFolderArray;
		perUser = isGroupView;
		extraItem = aFilter;

		int arrayLength = aDateArray.length;

		// Initialize dates and users
		if (perUser)
			arrayLength *= userInfos.length; // 1 cell per day per user

		dates = new ArrayList(arrayLength);

		if (perUser) { // Group view: list users and days
			users = new ArrayList(arrayLength);

			// The whole user array is repeated for each date so that users.get(col) and
			// dates.get(col) describe the same cell.
			for (Calendar cal : aDateArray) {
				users.addAll(Arrays.asList(aUserArray));

				for (UserInfoData user : userInfos)
					dates.add(cal);
			}
		} else // List of dates only
			dates.addAll(Arrays.asList(aDateArray));
	}

	// Returns the user of a cell
	UserInfoData getUser(int col) {
		if (col == -1 || col >= users.size())
			return null;

		return (UserInfoData) users.get(col);
	}

	// Returns the date of a cell
	Calendar getDate(int col) {
		Calendar date;

		if (col == -1 || col >= dates.size())
			return null;

		date = (Calendar) dates.get(col);

		// A copy is returned so callers can move the date without changing the stored one.
		return date == null? null : (Calendar) date.clone();
	}

	// Fetches the items of every cell and assigns rows to multi-day items
	final void retrieveData() {
		// Reinitialize the display arrays if data size has changed
		if (
			cellsByDay == null ||
			cellsByDay.length != dates.size()
		) {
			// Arrays are reused when the cell count matches. Each cell is cleared before it is
			// filled below.
			cellsByDay = new ArrayList[dates.size()];
			rowsByDay = new ArrayList[dates.size()];

			for (int i = 0; i < cellsByDay.length; i ++) {
				cellsByDay[i] = new ArrayList();
				rowsByDay[i] = new ArrayList();
			}
		}

		overflowCounts = new int[dates.size()];
		maxRow = -1;

		// Multi-day appointments being placed
		final ArrayList perUserTasks = new ArrayList();
		final ArrayList appointments = new ArrayList();

		// A failure leaves whatever was collected so far. Placement still runs, after a message is
		// shown.
		try {
			// Appointments
			ModuleUtils.populateModuleDataVector(
				appointments,
				ModuleType.CALENDAR,
				panel.application.getModuleItemHandlers(2),
				(options.viewOptions & 4) > 0? 1 : 0,
				dataSource
			);

			ModuleUtils.populateModuleDataVector(
				appointments,
				ModuleType.CALENDAR,
				panel.application.getModuleItemHandlers(5),
				null,
				dataSource
			);

			// Added before sorting so it is placed in order. It also skips the visibility check
			// below.
			if (extraItem != null) // Add the given appointment to the list for placement
				appointments.add(extraItem);

			Collections.sort(
				appointments,
				new AppointmentComparator(false)
			);
		} catch (Throwable e) {
			UVCLogger.log(
				e,
				"getModuleItemHandlers: ",
				true
			);
			ColorUtil.showMessage(
				MessagePane.getFrameForComponent(panel),
				"Error retrieving task data!",
				LocaleUtils.getString(
					"Resources/MainPackage/LocaleInfo",
					"Error"
				),
				0
			);
		}

		boolean showDetails = options.showDetails;

		// showDetails is passed to addItem as addEvent. When false, multi-day items are not
		// tracked across days.
		if (perUser && userInfos.length > 1)
			showDetails = false;

		int colCount = 0;
		ArrayList tasks;

		for (Calendar date : days) {
			tasks = new ArrayList(0);

			try {
				// User-filtered appointments
				if (userInfos != dataSource.getUsers()) {
					tasks = dataSource.collectItems(
						date,
						userInfos,
						groupFolders,
						true
					);
				} else // All of the day's items
					tasks = dataSource.getItemsForDate(date);

				Collections.sort(
					tasks,
					new AppointmentComparator(true)
				);
			} catch (Throwable e) {
				UVCLogger.log(
					e,
					"getDayAppointments: ",
					true
				);
				ColorUtil.showMessage(
					MessagePane.getFrameForComponent(panel),
					"Error retrieving day appointments!",
					LocaleUtils.getString(
						"Resources/MainPackage/LocaleInfo",
						"Error"
					),
					0
				);
			}

			// colCount advances once per user per date, matching the date-major cell order.
			for (int user = 0; user < (perUser? userInfos.length : 1); user ++) {
				// Initialize highest row for this date cell (-1 is none)
				int highestRow = -1;

				// Erase appointments from perUserTasks that no longer apply
				for (Iterator iter = perUserTasks.iterator(); iter.hasNext();) {
					final AppointmentCell appt = (AppointmentCell) iter.next();

					if (!appt.isInRange(date))
						iter.remove(); // Appointment out of range for this date

					else if (appt.lane > highestRow) // Appointment exists for this date, raise the highestRow value if necessary
						highestRow = appt.lane;
				}

				// Now go through all the appointments
				cellsByDay[colCount].clear();
				rowsByDay[colCount].clear();

				// First go through the day's events
				for (PlannerEvent appt : (ArrayList<PlannerEvent>) tasks) {
					// Limit to this user, if applicable
					if (perUser && appt.getUserCode() != userInfos[user].getUserCode())
						continue;

					try {
						if (
							appt.isActiveOn(
								0,
								date.getTime()
							) &&
							dataSource.canModify(appt)
						) {
							GregorianCalendar startDate = new GregorianCalendar(
								1970,
								1,
								1
							);
							GregorianCalendar endDate = new GregorianCalendar(
								1970,
								1,
								1
							);

							// Only events with an occurrence on this date are placed and counted.
							Object occurrence = EventSchedule.findNextOccurrence(
								appt,
								date,
								options.weekStartDay,
								options.timeZoneIndex,
								startDate,
								endDate
							);

							// Skip if there is no occurrence on this date
							if (occurrence != null) {
								boolean spansDays = DayWeekPanel.isSpanningDays(
									appt,
									startDate,
									endDate
								);

								highestRow = addItem(
									appt,
									spansDays,
									showDetails,
									startDate,
									endDate,
									date,
									perUserTasks,
									colCount,
									highestRow
								);

								// Count single-day items
								if (!spansDays)
									overflowCounts[colCount] ++;
							}
						}
					} catch (Throwable e) {
						// A failing item is logged and skipped. The rest of the day is still
						// placed.
						UVCLogger.log(
							e,
							"retrieveData: ",
							true
						);
					}
				}

				// Appointment handler items
				for (Appointment appt : (ArrayList<Appointment>) appointments) {
					// Limit to current user if applicable
					if (perUser && appt.getUserCode() != userInfos[user].getUserCode())
							continue;

					try {
						// Exclude appointment if filtered out
						if (
							appt != extraItem &&
							(
								!appt.isVisibleOn(
									options.viewType,
									(options.viewOptions & 1) > 0,
									(options.viewOptions & 2) > 0,
									(options.viewOptions & 4) > 0,
									(options.viewOptions & 8) > 0,
									date.getTime()
								) ||
								!dataSource.canModify(appt)
							)
						)
							continue;

						// Apply the zone offset if necessary
						GregorianCalendar startDate = new GregorianCalendar(
							1970,
							1,
							1
						);
						GregorianCalendar endDate = new GregorianCalendar(
							1970,
							1,
							1
						);

						applyRange(
							appt,
							date,
							startDate,
							endDate,
							options
						);

						boolean spansDays = DayWeekPanel.isSpanningDays(
							appt,
							startDate,
							endDate
						);

						highestRow = addItem(
							appt,
							spansDays,
							showDetails,
							startDate,
							endDate,
							date,
							perUserTasks,
							colCount,
							highestRow
						);

						// Count single-day items
						if (!spansDays)
							overflowCounts[colCount] ++;
					} catch (Throwable e) {
						UVCLogger.log(
							e,
							"retrieveData: ",
							true
						);
					}
				}
				colCount ++;
			}
		}
	}

	//<editor-fold defaultstate="collapsed" desc="applyRange">
	static Object applyRange(Appointment appt, Calendar date, Calendar startDate, Calendar endDate, UserPreferences options)
	{
		/*
	Sets start and end date.
	Applies the zone offset if appropriate.
	Returns the next occurrence for events, else null.
	*/
		Object nextDate;

		if (appt instanceof PlannerEvent) {
			PlannerEvent appt2 = (PlannerEvent) appt;

			nextDate = EventSchedule.findNextOccurrence(
				appt2,
				date,
				options.weekStartDay,
				options.timeZoneIndex,
				startDate,
				endDate
			);
		} else {
			// A missing start or end becomes a fixed far-future date; Calendar months are 0-based,
			// so month 1 is February.
			if (appt.getStart() != null)
				startDate.setTime(appt.getStart());
			else startDate.setTime(new GregorianCalendar(2100, 1, 1).getTime());

			if (appt.getEnd() != null)
				endDate.setTime(appt.getEnd());
			else endDate.setTime(new GregorianCalendar(2100, 1, 1).getTime());

			// Apply the zone offset if appropriate
			if (options.timeZoneIndex != -1) {
				// The offset is taken at the start date and added to both ends, so duration is
				// kept. With offset 60, 09:00–10:00 becomes 10:00–11:00.
				int offset = appt.getOffsetMinutes(
					options.timeZoneIndex,
					startDate
				);

				startDate.add(
					Calendar.MINUTE,
					offset
				);
				endDate.add(
					Calendar.MINUTE,
					offset
				);
			}

			// Only events report a next occurrence.
			nextDate = null;
		}

		return nextDate;
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="addItem">
	private int addItem(Appointment aTask, boolean isMultiDay, boolean addEvent, Calendar aStartDate, Calendar anEndDate, Calendar aDate, ArrayList someEvents, int aColumn, int aRow)
	{
		/*
	Generic externalized add-item that assists retrieveData
	*/
		AppointmentCell appt = panel.buildEventCell(
			aTask,
			isMultiDay,
			aStartDate,
			anEndDate,
			aDate
		);

		// When no cell is built, the highest row is returned unchanged.
		if (appt == null) // No cell for this item
			return aRow;

		// Process Multi-day Appointment
		if (isMultiDay) {
			// Mark the item if it is already being placed, else add it to someEvents
			if (appt.spansMultipleDays() && addEvent) {
				for (AppointmentCell appt2 : (ArrayList<AppointmentCell>) someEvents) {
					if (appt2.item == aTask) {
						appt.flags |= 8;
						break;
					}
				}

				if ((appt.flags & 8) == 0) {
					appt.flags |= 4;
					someEvents.add(appt);
				}
			}
			aRow = placeItem(
				aColumn,
				appt,
				someEvents,
				aRow
			);

			// maxRow keeps the highest row over the whole retrieval, which the loader compares to
			// decide on re-layout.
			if (aRow > maxRow)
				maxRow = aRow;
		} else
			addToDay(
				aColumn,
				appt
			);

		return aRow;
	}

	private int placeItem(int aColumn, AppointmentCell anAppt, ArrayList someEvents, int aMax)
	{
		anAppt.startRow = 0;
		anAppt.endRow = 0;
		anAppt.column = aColumn;
		anAppt.firstColumn = aColumn;
		// By default, a cell goes on the row after the current highest.
		anAppt.lane = aMax + 1;
		boolean assigned = false;

		if ((anAppt.flags & 4) > 0) { // Find an empty row to put the current item
			// The new item was just appended, so its start lane is its index. Lanes 0 to size-2
			// are searched for one no other tracked item uses.
			anAppt.lane = someEvents.size() - 1;

			for (int i = 0; i < someEvents.size() - 1; i ++) {
				assigned = true;

				for (AppointmentCell appt2 : (ArrayList<AppointmentCell>) someEvents) {
					// Row i is taken by another item
					if (anAppt == appt2 || appt2.lane != i)
						continue;

					assigned = false;
					break;
				}

				if (assigned) {
					anAppt.lane = i;
					// Reusing a free lane does not raise the highest row, so aMax + 1 returns the
					// old value.
					aMax --;
					break;
				}
			}

			// Example: lanes 0 and 1 are taken and the new item has lane 2. Cells in this column
			// at lane 2 or more move down one.
			if (!assigned) // No empty rows found: move the other rows at or after it down by one
				for (AppointmentCell appt2 : (ArrayList<AppointmentCell>) rowsByDay[aColumn])
					if (anAppt != appt2 && appt2.lane >= anAppt.lane)
						appt2.lane ++;
		} else if ((anAppt.flags & 8) > 0) { // Already being placed: keep the row of the earlier cell
			for (AppointmentCell appt2 : (ArrayList<AppointmentCell>) someEvents) {
				if (anAppt.item != appt2.item)
					continue;

				if (anAppt.startRow == appt2.startRow)
					anAppt.firstColumn = appt2.column;

				// A continuation keeps the lane of the item's first cell, and the highest row is
				// not raised.
				anAppt.lane = appt2.lane;
				aMax --;
				break;
			}
		}

		rowsByDay[aColumn].add(anAppt);

		// Returns the new highest row for this cell.
		return aMax + 1;
	}

	private void addToDay(int column, AppointmentCell anEvent)
	{
		/*
	Processes a single-date appointment item
	*/
		anEvent.column = column; cellsByDay[column].add(anEvent);
	}
	//</editor-fold>
}
