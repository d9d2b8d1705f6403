/*
 * Supplies the rows and cells of the search panel's appointment table. loadItems gathers calendar
 * entries and module items for a date range into AppointmentCell rows. getCellValue renders the
 * fifteen fixed columns and hands any further column to the owner's column header. setValueAt
 * turns edits of the first three columns into controller calls. All work goes through the owning
 * SearchPanel, whose controller, session and editors are shared state. Each row pairs an item with
 * the start and end of one shown occurrence, so a recurring event can fill several rows with the
 * same item.
 */
package melrerio;

import melrerio.Appointment;
import resources.AppGlobals;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.module.ModuleUtils;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.WindowUtils;
import com.uvc.ui.model.CellDecoration;
import com.uvc.ui.model.CellValue;
import com.uvc.ui.table.BaseTableModel;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.TimeSpan;
import com.uvc.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

class AppointmentTableModel
extends BaseTableModel {
    /**
     * Column order fixes the switch indexes in getCellValue and setValueAt: 0 is subject, 1 start,
     * 2 end, and so on up to 14 for categories. Adding, removing or reordering an entry shifts
     * every case, and the array length is the cutoff past which cells go to the column header.
     */
    final com.uvc.ui.model.ResourceStrings[] columns = new com.uvc.ui.model.ResourceStrings[]{new com.uvc.ui.model.ResourceStrings("Resources/MainPackage/LocaleInfo", "Description", 200, 10, true), new com.uvc.ui.model.ResourceStrings("Resources/MelreRio/LocaleInfo", "Start", 100, 10, true), new com.uvc.ui.model.ResourceStrings("Resources/MelreRio/LocaleInfo", "End", 100, 10, true), new com.uvc.ui.model.ResourceStrings("Resources/MelreRio/LocaleInfo", "Recurrence", 100, 10, true), new com.uvc.ui.model.ResourceStrings("Resources/MelreRio/LocaleInfo", "Location", 100, 10, false), new com.uvc.ui.model.ResourceStrings("Resources/MelreRio/LocaleInfo", "CategoryType", 100, 10, false), new com.uvc.ui.model.ResourceStrings("Resources/MainPackage/LocaleInfo", "Priority", 50, 10, false), new com.uvc.ui.model.ResourceStrings("Resources/MelreRio/LocaleInfo", "User_Name", 100, 10, false), new com.uvc.ui.model.ResourceStrings("Resources/MainPackage/LocaleInfo", "Status", 100, 10, false), new com.uvc.ui.model.ResourceStrings("Resources/LocaleInfo", "Calendar", 100, 10, false), new com.uvc.ui.model.ResourceStrings("Resources/MainPackage/LocaleInfo", "Linked_Contacts", 100, 10, true), new com.uvc.ui.model.ResourceStrings("Resources/MelreRio/LocaleInfo", "Duration", 100, 10, true), new com.uvc.ui.model.ResourceStrings("Resources/LocaleInfo", "Created_By", 100, 10, false), new com.uvc.ui.model.ResourceStrings("Resources/MelreRio/LocaleInfo", "Contact_List", 100, 10, false), new com.uvc.ui.model.ResourceStrings("Resources/MainPackage/LocaleInfo", "Categories", 50, 10, false)};
    /**
     * One helper is shared by every recurrence cell. getCellValue overwrites all four of its
     * fields before each getRepeatText call, so no row's values carry over to the next.
     */
    common.calendar.AppointmentDetailRecord recurrenceHelper = new common.calendar.AppointmentDetailRecord();
    final SearchPanel owner;

    AppointmentTableModel(SearchPanel searchPanel) {
        super(searchPanel.table);
        this.owner = searchPanel;
        // Rows start sorted on column 1, the occurrence start time.
        this.setSortColumn(1);
        this.setItems(new ArrayList());
        this.setColumns(this.columns);
    }

    /**
     * Casts the stored row, so every item in the list must be an AppointmentCell or this throws
     * ClassCastException.
     */
    AppointmentCell getItemAt(int row) {
        return (AppointmentCell)this.getItems().get(row);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        AppointmentCell ar;
        boolean editable = false;
        // Only subject, start and end (columns 0 to 2) are editable, and only for rows whose item
        // is not read-only.
        if (col <= 2 && (ar = this.getItemAt(row)) != null && !ar.item.isReadOnly()) {
            editable = true;
        }
        return editable;
    }

    @Override
    public void setValueAt(Object object, int rowIndex, int columnIndex) {
        AppointmentCell ar = this.getItemAt(rowIndex);
        if (ar == null) {
            return;
        }
        switch (columnIndex) {
            case 0: {
                // The new subject is read from the owner's sorter text, not from the passed value.
                // An unchanged subject makes no controller call.
                String text = this.owner.sorter.getText();
                if (text.equals(ar.item.getSubject())) break;
                // Only the calendar date of the shown occurrence is passed, with its time fields
                // at zero.
                GregorianCalendar day = new GregorianCalendar(ar.startTime.get(Calendar.YEAR), ar.startTime.get(Calendar.MONTH), ar.startTime.get(Calendar.DAY_OF_MONTH));
                this.owner.controller.addEntry(ar.item, text, day, 0);
                this.fireTableRowsUpdated(rowIndex, rowIndex);
                break;
            }
            case 1: {
                Calendar newStart = this.owner.dataRefresher.getCalendar();
                // A null or unchanged start from the editor leaves the item untouched.
                if (newStart == null || newStart.equals(ar.startTime)) break;
                // The duration is taken from the stored item, not the occurrence, and is kept. For
                // example, moving a 10:00 to 11:00 item (3,600,000 ms) to 14:00 gives an end of
                // 15:00.
                long duration = ar.item.getEnd().getTime() - ar.item.getStart().getTime();
                Date end = new Date(newStart.getTimeInMillis() + duration);
                // The end calendar clones the new start, so it keeps that calendar's zone and
                // settings before taking the shifted end time.
                Calendar endCal = (Calendar)newStart.clone();
                endCal.setTime(end);
                GregorianCalendar tempDate = new GregorianCalendar(ar.startTime.get(Calendar.YEAR), ar.startTime.get(Calendar.MONTH), ar.startTime.get(Calendar.DAY_OF_MONTH));
                this.owner.controller.updateTimes(ar.item, tempDate, newStart, endCal, ar.item.getFlags());
                break;
            }
            case 2: {
                Calendar newEnd = this.owner.dataRefresher.getCalendar();
                if (newEnd == null || newEnd.equals(ar.endTime)) break;
                // An end earlier than the current start is ignored; otherwise only the end changes
                // and the occurrence start is passed unchanged.
                if (newEnd.before(ar.startTime)) break;
                GregorianCalendar startDate = new GregorianCalendar(ar.startTime.get(Calendar.YEAR), ar.startTime.get(Calendar.MONTH), ar.startTime.get(Calendar.DAY_OF_MONTH));
                this.owner.controller.updateTimes(ar.item, startDate, ar.startTime, newEnd, ar.item.getFlags());
            }
        }
    }

    @Override
    public Object getCellValue(Object object, int columnIndex) {
        AppointmentCell appointmentRenderer = (AppointmentCell)object;
        // Indexes past the fixed columns are extra columns, answered by the owner's column header
        // from the item and its notes.
        if (columnIndex >= this.columns.length) {
            return this.owner.columnHeader.getColumnValue(columnIndex, appointmentRenderer.item, appointmentRenderer.item.getNotes());
        }
        switch (columnIndex) {
            case 0: {
                return appointmentRenderer.item.getSubject();
            }
            case 1: {
                return appointmentRenderer.startTime.getTime();
            }
            case 2: {
                return appointmentRenderer.endTime.getTime();
            }
            case 3: {
                // Non-recurring items, and items that are not PlannerEvent, show the localized
                // None text.
                if (appointmentRenderer.item.recurrenceType == 0 || !(appointmentRenderer.item instanceof PlannerEvent)) {
                    return LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "None");
                }
                PlannerEvent gcItem = (PlannerEvent)appointmentRenderer.item;
                // Copies this event's interval, weekday and month settings into the shared helper
                // so the repeat text describes this row only.
                this.recurrenceHelper.interval = gcItem.interval;
                this.recurrenceHelper.dayOfWeek = gcItem.dayOfWeek;
                this.recurrenceHelper.monthInterval = gcItem.monthInterval;
                this.recurrenceHelper.recurrenceType = (short)appointmentRenderer.item.recurrenceType;
                return this.recurrenceHelper.getRepeatText();
            }
            case 4: {
                return appointmentRenderer.item.getLocation();
            }
            case 5: {
                // The category value, and the priority and status values below, index straight
                // into localized string arrays. A value past an array's end throws
                // ArrayIndexOutOfBoundsException.
                return AppGlobals.getStringArray("AppointmentCategoryText")[appointmentRenderer.item.category];
            }
            case 6: {
                return AppGlobals.getStringArray("AppointmentPriorityText")[appointmentRenderer.item.priority];
            }
            case 7: {
                // Shows the owner's full name, or empty when the controller finds no such user.
                UserInfoData userInfoData = this.owner.controller.findUser(appointmentRenderer.item.getOwnerId());
                return userInfoData != null ? userInfoData.getFullName() : "";
            }
            case 8: {
                // the status is kept in bits 8 to 10 of the status flags
                return AppGlobals.getStringArray("AppointmentStatusText")[appointmentRenderer.item.accessFlags >> 8 & 7];
            }
            case 9: {
                // Looks up the folder record for the item's owner, id and record type. When none
                // is found it falls back to the owner's calendar folder, and shows empty if that
                // is missing too.
                GroupFolderData groupFolderData = this.owner.controller.findRecord(appointmentRenderer.item.getOwnerId(), appointmentRenderer.item.getId(), ModuleUtils.getRecordTypeFromTableRef(appointmentRenderer.item.getRecordType()));
                if (groupFolderData == null) {
                    groupFolderData = this.owner.controller.findRecordById(appointmentRenderer.item.getOwnerId(), GroupFolderData.RecordType.CALENDAR);
                }
                return groupFolderData != null ? groupFolderData.getDescription() : "";
            }
            case 10: {
                return appointmentRenderer.item.getContactNames();
            }
            case 11: {
                return this.formatTimeUntil(appointmentRenderer.item);
            }
            case 12: {
                UserInfoData userInfoData = null;
                // Only PlannerEvent carries a creator id; other items show an empty creator.
                if (appointmentRenderer.item instanceof PlannerEvent) {
                    userInfoData = this.owner.controller.findUser(((PlannerEvent)appointmentRenderer.item).creatorId);
                }
                return userInfoData != null ? userInfoData.getFullName() : "";
            }
            case 13: {
                // Null or empty contact links, or links that resolve to no contacts, give an empty
                // cell. Otherwise only the first contact is named, looked up by its user code
                // through the session.
                if (appointmentRenderer.item.contactLinks == null || appointmentRenderer.item.contactLinks.length() == 0) {
                    return "";
                }
                ContactInfoData[] arrcontactInfoData = common.ContactLinkUtils.getContacts(appointmentRenderer.item.contactLinks);
                if (arrcontactInfoData.length == 0) {
                    return "";
                }
                UserInfoData userInfoData = this.owner.session.findUser(arrcontactInfoData[0].getUserCode(), 0);
                return userInfoData != null ? userInfoData.getFullName() : "";
            }
            case 14: {
                // Always returns a CellValue holding the raw category links. An icon decoration
                // built from the matching categories, with size argument 60, is added only when
                // the links are non-empty.
                CellValue result = new CellValue(appointmentRenderer.item.getCategoryLinks(), null, null);
                if (appointmentRenderer.item.getCategoryLinks() != null && appointmentRenderer.item.getCategoryLinks().length() > 0) {
                    result.decoration = new CellDecoration(null, null);
                    result.decoration.icon = CategoryData.getIcon(CategoryData.getCategoriesFromString(this.owner.controller.getCategories(), appointmentRenderer.item.getCategoryLinks(), false), 60);
                }
                return result;
            }
        }
        return "";
    }

    private String formatTimeUntil(Appointment gcItem) {
        String result;
        // The first TimeSpan.a value, one higher for all-day items, is shown as a day count once
        // it is at least 1; for example, 2 reads "2 day(s)".
        int n2 = TimeSpan.a(gcItem.getStart(), gcItem.getEnd());
        if (gcItem.isAllDay()) {
            ++n2;
        }
        if (n2 >= 1) {
            result = Integer.toString(n2) + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "day(s)");
        } else {
            // Otherwise a second TimeSpan.a value is clamped at zero and labelled in minutes, or
            // in hours when it is 60 or more and a multiple of 15. For example, 90 leaves 90 % 60
            // = 30 and reads "1.5 hours", while 100 leaves 40 and stays "100 minutes".
            n2 = TimeSpan.a(12, gcItem.getStart(), gcItem.getEnd());
            if (n2 < 0) {
                n2 = 0;
            }
            if (n2 >= 60) {
                int modulus = n2 % 60;
                result = modulus == 0 || modulus == 15 || modulus == 30 || modulus == 45 ? Float.toString((float)n2 / 60.0f) + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "hours") : Integer.toString(n2) + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "minutes");
            } else {
                result = Integer.toString(n2) + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "minutes");
            }
        }
        return result;
    }

    /**
     * Builds rows from calendar through calendar2, both dates included, and returns them without
     * storing them in the model. Calendar entries come first in controller order, then module
     * items. Any item whose processing throws is logged and skipped, so one bad item does not stop
     * the load.
     */
    List loadItems(Calendar calendar, Calendar calendar2, String string) {
        ArrayList items = new ArrayList();
        ArrayList moduleItems = new ArrayList();
        // the To day to its last second, as the export takes it
        calendar2 = (Calendar)calendar2.clone();
        calendar2.add(Calendar.DAY_OF_MONTH, 1);
        calendar2.add(Calendar.SECOND, -1);
        try {
            // Module items come from two handler groups, and both calls append to the same list.
            // The first call also passes 1 or 0 depending on bit 4 of the session view options.
            ModuleUtils.populateModuleDataVector(moduleItems, ModuleType.CALENDAR, this.owner.host.getModuleItemHandlers(2), (this.owner.session.viewOptions & 4) > 0 ? 1 : 0, this.owner.controller);
            ModuleUtils.populateModuleDataVector(moduleItems, ModuleType.CALENDAR, this.owner.host.getModuleItemHandlers(5), null, this.owner.controller);
        }
        catch (Throwable throwable2) {
            UVCLogger.log(throwable2, "getModuleItemHandlers: ", true);
            ColorUtil.showError(WindowUtils.getFrameForComponent(this.owner), "Error retrieving task data!", LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);
        }
        for (PlannerEvent event : (ArrayList<PlannerEvent>)this.owner.controller.getItemsInRange(calendar, calendar2)) {
            try {
                // Inactive items, and items the controller says cannot be modified, are left out.
                if (!event.isActiveOn(2, null) || !this.owner.controller.canModify(event)) continue;
                if (event.recurrenceType > 0) {
                    // Recurring events are walked one day at a time from the From date.
                    // findNextOccurrence fills the two placeholder calendars with the occurrence
                    // it finds from sTime.
                    Calendar sTime = (Calendar)calendar.clone();
                    while (sTime.before(calendar2)) {
                        GregorianCalendar gregorianCalendar = new GregorianCalendar(1970, 1, 1);
                        Calendar eTime = new GregorianCalendar(1970, 1, 1);
                        Calendar schedule = EventSchedule.findNextOccurrence(event, sTime, this.owner.session.weekStartDay, this.owner.session.timeZoneIndex, gregorianCalendar, eTime);
                        // An occurrence is added when one is found and the controller has no item
                        // for that day. On the first day any found occurrence counts; on later
                        // days it must fall on the same day of month as sTime.
                        if (schedule != null && !this.owner.controller.hasItemOnDate(event, sTime) && (sTime.equals(calendar) || gregorianCalendar.get(Calendar.DAY_OF_MONTH) == sTime.get(Calendar.DAY_OF_MONTH))) {
                            AppointmentCell ar = new AppointmentCell(event);
                            ar.startTime = gregorianCalendar;
                            ar.endTime = eTime;
                            items.add(ar);
                        }
                        sTime.add(Calendar.DAY_OF_MONTH, 1);
                        // keep the day start at midnight across daylight saving changes
                        if (sTime.get(Calendar.HOUR_OF_DAY) != 23) continue;
                        sTime.add(Calendar.HOUR_OF_DAY, 1);
                    }
                    continue;
                }
                // Single events use their stored start and end. Each end is shifted by its own
                // offset for the session time zone, computed at that end's time.
                Calendar sTime = new GregorianCalendar(1970, 1, 1);
                Calendar eTime = new GregorianCalendar(1970, 1, 1);
                sTime.setTime(event.getStart());
                sTime.add(Calendar.MINUTE, event.getOffsetMinutes(this.owner.session.timeZoneIndex, sTime));
                eTime.setTime(event.getEnd());
                eTime.add(Calendar.MINUTE, event.getOffsetMinutes(this.owner.session.timeZoneIndex, eTime));
                AppointmentCell ar2 = new AppointmentCell(event);
                ar2.startTime = sTime;
                ar2.endTime = eTime;
                items.add(ar2);
            }
            catch (Throwable throwable3) {
                UVCLogger.log(throwable3, "retrieveData: ", true);
            }
        }
        for (Appointment event : (ArrayList<Appointment>)moduleItems) {
            try {
                if (!event.isActiveOn(2, null) || !this.owner.controller.canModify(event)) continue;
                Calendar sTime = new GregorianCalendar(1970, 1, 1);
                Calendar eTime = new GregorianCalendar(1970, 1, 1);
                // Module items without a start or end get a far-future date instead, so they still
                // get a row.
                if (event.getStart() != null) {
                    sTime.setTime(event.getStart());
                } else {
                    sTime.setTime(new GregorianCalendar(2100, 1, 1).getTime());
                }
                if (event.getEnd() != null) {
                    eTime.setTime(event.getEnd());
                } else {
                    eTime.setTime(new GregorianCalendar(2100, 1, 1).getTime());
                }
                // With time zone index -1 no offset is applied. Otherwise the offset computed at
                // the start is added to both ends, so the duration stays the same.
                if (this.owner.session.timeZoneIndex != -1) {
                    int offset = event.getOffsetMinutes(this.owner.session.timeZoneIndex, sTime);
                    sTime.add(Calendar.MINUTE, offset);
                    eTime.add(Calendar.MINUTE, offset);
                }
                AppointmentCell ar = new AppointmentCell(event);
                ar.startTime = sTime;
                ar.endTime = eTime;
                items.add(ar);
            }
            catch (Throwable throwable4) {
                UVCLogger.log(throwable4, "retrieveData: ", true);
            }
        }
        return items;
    }
}
