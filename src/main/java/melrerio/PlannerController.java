/*
 * Declares what planner views need from their controller, on top of the screen refresh contract it
 * extends: the current user, the selected date and the displayed range, moving to the previous or
 * next period, lookups of users, group folders, records and categories, gathering the appointments
 * for a date, popup menus and mouse handling, and creating, deleting, moving and retiming
 * appointments. Only the signatures are given here; implementations decide what each operation
 * does and in what order views may call them.
 */
package melrerio;

import melrerio.Appointment;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.module.SaveRunnable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPopupMenu;

public interface PlannerController extends RefreshScreenInterface {
	UserInfoData getCurrentUser();

	Calendar getSelectedDate();

	Calendar[] getDateRange();

	void refreshAll();

	void showPrevious();

	void showNext();

	boolean isEditable();

	UserInfoData[] getUsers();

	GroupFolderData[] getGroupFolders();

	GroupFolderData[] getVisibleGroupFolders();

	/**
	 * Returns a raw ArrayList, so callers must cast the elements they take out.
	 */
	ArrayList collectItems(Calendar date, UserInfoData[] users, GroupFolderData[] folders, boolean includeAll);

	ArrayList getItemsForDate(Calendar date);

	JPopupMenu createContextMenu(Appointment appointment, boolean editable);

	void handleMouse(MouseEvent event);

	boolean canModify(Appointment appointment);

	void loadFinished();

	EntryDialog createEvent(Appointment appointment, boolean allDay, boolean meeting, boolean isNew, int userCode, Calendar start, Calendar end, ContactInfoData[] contacts, SaveRunnable onSave, boolean fromSearch);

	void deleteItemAt(Appointment appointment, Calendar date, Runnable callback);

	void moveToDate(Calendar date, Appointment appointment, boolean showDay);

	Appointment getActiveItem();

	GroupFolderData findGroupFolder(int userCode, boolean create);

	void addEntry(Appointment appointment, String text, Calendar date, int field);

	void updateTimes(Appointment appointment, Calendar date, Calendar start, Calendar end, int mode);

	void applyRange(Appointment[] appointments, Date start, Date end, int userCode, int folderCode);

	boolean isMonthCached(int year, int month, boolean load, boolean multiple);

	void processEntry(AppointmentCell cell, boolean selected, boolean focused, boolean repaint);

	void showPopup(Appointment appointment, Component component, MouseEvent event);

	GroupFolderData findRecord(int userId, int folderId, RecordType type);

	UserInfoData findUser(int userId);

	GroupFolderData findRecordById(int id, RecordType type);

	CategoryData[] getCategories();
}
