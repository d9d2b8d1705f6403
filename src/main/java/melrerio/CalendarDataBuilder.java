/*
 * Builds the data behind a month grid of up to six week rows by up to seven day columns. loadData
 * aligns startDate to the configured first day of the week, picks the visible weekday columns,
 * then walks each cell of the requested month and fills cellItems with AppointmentCell objects for
 * planner events and module appointments. addItem and placeItem give each cell a lane, its slot
 * within the day, and keep a multi-day item in one lane across days through the shared
 * previousItems list. getDateForCell maps a grid position back to a date, so it relies on loadData
 * having set startDate and visibleDays.
 */
package melrerio;

import common.UserPreferences;
import melrerio.Appointment;
import app.calendar.AppointmentComparator;

import com.uvc.core.ApplicationInterface;
import com.uvc.module.ModuleUtils;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.OptionPaneUtil;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;

class CalendarDataBuilder {

    private final PlannerPanel owner;
    private final PlannerController dataSource;
    private final UserPreferences settings;
    /**
     * First day shown in the grid; loadData moves it back to the week start on or before
     * currentDate and keeps currentDate's time of day.
     */
    Calendar startDate;
    /**
     * Date passed to the last loadData call; only cells in its month receive items.
     */
    Calendar currentDate;
    /**
     * Day offsets 0 to 6 from startDate, one per shown column in ascending order; a column index
     * maps to a day through this list.
     */
    ArrayList visibleDays;
    /**
     * Lists of AppointmentCell per week row and column, created lazily by placeItem and emptied,
     * not replaced, by each loadData.
     */
    ArrayList[][] cellItems;
    /**
     * Number of items placed per column, summed over all rows; loadData resizes it to the number
     * of visible columns.
     */
    int itemCounts[];

    CalendarDataBuilder(PlannerPanel owner, PlannerController dataSource, UserPreferences settings) {
        visibleDays = new ArrayList();
        itemCounts = new int[7];
        this.owner = owner;
        this.dataSource = dataSource;
        this.settings = settings;
        cellItems = new ArrayList[6][7];
        startDate = new GregorianCalendar();
    }

    /**
     * Returns null for a column past the visible ones; otherwise adds row weeks plus the column's
     * day offset to startDate. With visibleDays [1,2,3,4,5], row 1 column 2 lies 7 + 3 = 10 days
     * after startDate.
     */
    final Calendar getDateForCell(int row, int col) {
        if(col >= visibleDays.size())
            return null;
        Calendar cal = new GregorianCalendar(1970, 1, 1);
        cal.setTime(startDate.getTime());
        cal.add(Calendar.DAY_OF_MONTH, (row * 7 + ((Integer)visibleDays.get(col)).intValue()));
        // A result at hour 23 is pushed forward one hour so it falls on the following calendar
        // day, keeping a date built from a midnight start on the intended day.
        if(cal.get(Calendar.HOUR_OF_DAY) == 23)
            cal.add(Calendar.HOUR_OF_DAY, 1);
        return cal;
    }

    /**
     * Checks the seven days from startDate against workWeekDays, where the weekday index selects
     * bit 64 >> index (shift binds tighter than &), so Sunday is 64 and Saturday 1. With
     * workWeekDays 62, Monday (32) through Friday (2) are kept. The list stores the position
     * within the week, not the weekday.
     */
    private void buildVisibleDays(boolean all) {
        visibleDays.clear();
        Calendar cal = new GregorianCalendar(1970, 1, 1);
        cal.setTime(startDate.getTime());
        for(int i = 0; i < 7; i++) {
            int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if(all || (settings.workWeekDays & 64 >> day) > 0)
                visibleDays.add(Integer.valueOf(i));
            cal.add(Calendar.DAY_OF_MONTH, 1);
            // Same hour-23 correction as in getDateForCell, so the next DAY_OF_WEEK read stays on
            // the intended day.
            if(cal.get(Calendar.HOUR_OF_DAY) == 23)
                cal.add(Calendar.HOUR_OF_DAY, 1);
        }
    }

    /**
     * Rebuilds all cell data for the month of calDate; showAllDays makes every weekday a column
     * instead of only work days. A failed fetch of a whole list is logged and reported in a
     * dialog, a failing single item is only logged, and loading goes on with what was obtained.
     */
    final void loadData(boolean all, Calendar calDate, boolean showAllDays) {
        currentDate = calDate;
        startDate.setTime(currentDate.getTime());
        // Aligns startDate to the week start on or before calDate. For a Wednesday (index 3) with
        // weekStartDay 1, the next line adds -4 + 1 + 1 = -2 days to reach Monday; for a Sunday
        // (index 0) it first goes back 7 days and then adds 1, ending on the previous Monday.
        if(currentDate.get(Calendar.DAY_OF_WEEK) - 1 < settings.weekStartDay)
            startDate.add(Calendar.DAY_OF_MONTH, -7);
        startDate.add(Calendar.DAY_OF_MONTH, -currentDate.get(Calendar.DAY_OF_WEEK) + settings.weekStartDay + 1);
        buildVisibleDays(showAllDays);
        // Old lists are cleared in place because placeItem only creates a list where the slot is
        // still null.
        for(int i = 0; i < 7; i++) {
            for(int j = 0; j < 6; j++)
                if(cellItems[j][i] != null)
                    cellItems[j][i].clear();

        }

        // Module appointments are fetched once and tested against every day in the loop below; bit
        // 4 of viewOptions is also passed to the first handler set.
        ArrayList moduleItems = new ArrayList();
        try {
            boolean resolveAll = (settings.viewOptions & 4) > 0;
            ModuleUtils.populateModuleDataVector(moduleItems, ApplicationInterface.ModuleType.CALENDAR, owner.application.getModuleItemHandlers(2), resolveAll ? 1 : 0, dataSource);
            ModuleUtils.populateModuleDataVector(moduleItems, ApplicationInterface.ModuleType.CALENDAR, owner.application.getModuleItemHandlers(5), null, dataSource);
            Collections.sort(moduleItems, new AppointmentComparator(false));
        } catch(Throwable x) {
            UVCLogger.log(x, "getModuleItemHandlers: ", true);
            ColorUtil.showMessageDialog(OptionPaneUtil.getFrameForComponent(owner), "Error retrieving task data!", LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);
        }
        itemCounts = new int[visibleDays.size()];
        int baseStatus = -1;
        // Multi-day cells from earlier days whose items are still running; addItem and placeItem
        // share it so later days reuse those lanes.
        ArrayList previousItems = new ArrayList();
        for(int i = 0; i < 6; i++) {
            for(int j = 0; j < visibleDays.size(); j++) {
                Calendar dt = getDateForCell(i, j);
                if(dt == null)
                    break;
                // Days of neighbouring months shown in the first and last rows stay empty.
                if(dt.get(Calendar.MONTH) == calDate.get(Calendar.MONTH)) {
                    // status ends as the highest lane held by a continuing multi-day cell, or -1,
                    // so new items on this day start below those lanes.
                    int status = -1;
                    for(Iterator it = previousItems.iterator(); it.hasNext();) {
                        AppointmentCell apr = (AppointmentCell)it.next();
                        if(!apr.isInRange(dt))
                            it.remove();
                        else
                            if(apr.lane > status)
                                status = apr.lane;
                    }

                    // Starts empty so a failed fetch simply places no planner events for this day.
                    ArrayList dayItems = new ArrayList(0);
                    try {
                        dayItems = dataSource.getItemsForDate(dt);
                        Collections.sort(dayItems, new AppointmentComparator(true));
                    } catch(Throwable x) {
                        UVCLogger.log(x, "getModuleItemHandlers: ", true);
                        ColorUtil.showMessageDialog(OptionPaneUtil.getFrameForComponent(owner), "Error retrieving day appointments!", LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);
                    }
                    for(Iterator itt = dayItems.iterator(); itt.hasNext();) {
                        PlannerEvent item = (PlannerEvent)itt.next();
                        try {
                            // Only events with an occurrence found for this day are placed and
                            // counted.
                            if(item.isActiveOn(0, dt.getTime()) && dataSource.canModify(item)) {
                                GregorianCalendar startTime = new GregorianCalendar(1970, 1, 1);
                                GregorianCalendar endTime = new GregorianCalendar(1970, 1, 1);
                                if(EventSchedule.findNextOccurrence(item, dt, settings.weekStartDay, settings.timeZoneIndex, startTime, endTime) != null) {
                                    status = addItem(item, startTime, endTime, dt, previousItems, i, j, status);
                                    itemCounts[j]++;
                                }
                            }
                        } catch(Throwable x) {
                            UVCLogger.log(x, "retrieveData: ", true);
                        }
                    }

                    for(Iterator it = moduleItems.iterator(); it.hasNext();) {
                        Appointment item = (Appointment)it.next();
                        try {
                            // viewOptions bits 1, 2, 4 and 8 are passed as four separate switches
                            // deciding whether the appointment shows on this day.
                            if(item.isVisibleOn(settings.viewType, (settings.viewOptions & 1) > 0, (settings.viewOptions & 2) > 0, (settings.viewOptions & 4) > 0, (settings.viewOptions & 8) > 0, dt.getTime()) && dataSource.canModify(item)) {
                                GregorianCalendar startTime = new GregorianCalendar(1970, 1, 1);
                                GregorianCalendar endTime = new GregorianCalendar(1970, 1, 1);
                                PlannerPanel.prepareDates(item, dt, startTime, endTime, settings);
                                status = addItem(item, startTime, endTime, dt, previousItems, i, j, status);
                                itemCounts[j]++;
                            }
                        } catch(Throwable x) {
                            UVCLogger.log(x, "retrieveData: ", true);
                        }
                    }

                }
            }

        }

    }

    /**
     * Stores apr in the list for week row cell and column start, chooses its lane, and returns the
     * highest lane now used on the day, which becomes the next status. A plain item takes
     * itemStatus + 1: with itemStatus 1 it gets lane 2 and 2 is returned.
     */
    private int placeItem(int cell, int start, AppointmentCell apr, ArrayList previousItems, int itemStatus) {
        if(cellItems[cell][start] == null)
            cellItems[cell][start] = new ArrayList();
        apr.startRow = cell;
        apr.endRow = cell;
        apr.column = start;
        apr.firstColumn = start;
        apr.lane = itemStatus + 1;
        // First placement of a multi-day item: apr is already the last entry of previousItems, so
        // its default lane is that index, and the loop looks for a lower lane no other running
        // multi-day cell holds.
        if((apr.flags & 4) > 0) {
            boolean slotFree = false;
            apr.lane = previousItems.size() - 1;
            for(int j = 0; j < previousItems.size() - 1; j++) {
                slotFree = true;
                AppointmentCell previousItem;
                for(Iterator it = previousItems.iterator(); it.hasNext();) {
                    previousItem = (AppointmentCell)it.next();
                    if(apr != previousItem && previousItem.lane == j) {
                        slotFree = false;
                        break;
                    }
                }

                // Reusing a free lane does not raise the day's lane count, so itemStatus is
                // lowered to cancel the final + 1.
                if(slotFree) {
                    apr.lane = j;
                    itemStatus--;
                    break;
                }
            }

            // No free lane: other cells here at or above apr's lane move down by one. With a
            // single running multi-day item the loop above never runs, apr gets lane 0, and cells
            // already in lanes 0 and 1 move to 1 and 2.
            if(!slotFree) {
                AppointmentCell previousItem;
                for(Iterator it = cellItems[cell][start].iterator(); it.hasNext();) {
                    previousItem = (AppointmentCell)it.next();
                    if(apr != previousItem && previousItem.lane >= apr.lane)
                        previousItem.lane++;
                }

            }
        } else
            if((apr.flags & 8) > 0) {
                for(Iterator it = previousItems.iterator(); it.hasNext();) {
                    AppointmentCell previousItem = (AppointmentCell)it.next();
                    if(apr.item == previousItem.item) {
                        if(apr.startRow == previousItem.startRow)
                            apr.firstColumn = previousItem.column;
                        apr.lane = previousItem.lane;
                        itemStatus--;
                        break;
                    }
                }

            }
        cellItems[cell][start].add(apr);
        return itemStatus + 1;
    }

    /**
     * Wraps item in a new AppointmentCell, flags multi-day spans when the preference is on, places
     * it and passes it to the data source's processEntry; returns the updated lane status for the
     * day.
     */
    private int addItem(Appointment item, Calendar startTime, Calendar endTime, Calendar dt, ArrayList previousItems, int cell, int start, int itemStatus) {
        AppointmentCell apr = new AppointmentCell(item);
        apr.startTime = startTime;
        apr.endTime = endTime;
        // multi-day items: flag 8 marks a continuation of an item already placed, flag 4 its first placement
        if(apr.spansMultipleDays() && settings.spanMultiDayAppointments) {
            // Items are matched by reference, so only the same object placed on an earlier day
            // counts as a continuation.
            for(Iterator it = previousItems.iterator(); it.hasNext();) {
                AppointmentCell previousItem = (AppointmentCell)it.next();
                if(previousItem.item == item) {
                    apr.flags |= 8;
                    break;
                }
            }

            if((apr.flags & 8) == 0) {
                apr.flags |= 4;
                // Only first placements enter previousItems; continuations find their lane through
                // it in placeItem.
                previousItems.add(apr);
            }
        }
        int retval = placeItem(cell, start, apr, previousItems, itemStatus);
        dataSource.processEntry(apr, true, owner.printMode, false);
        return retval;
    }
}
