/*
 * Declares what every calendar view panel must provide: show and hide hooks, model binding,
 * editability, screen refresh and preference persistence for any caller, plus package-private
 * hooks for actions, date navigation, permission checks and selecting an Appointment. Subclasses
 * must implement all of these; createSnapshot and applyProperties already default to doing
 * nothing.
 */
package melrerio;

import common.UserPreferences;
import calendar.records.CalendarItem;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.services.UserPreferenceDataInterface.StoreType;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Properties;

public abstract class AbstractCalendarView extends TransitionPanel {

    public abstract void onShow();
    public abstract void onHide();
    public abstract void bindModel(UserPreferences prefs);
    public abstract void setEditable(boolean editable);
    public abstract void refreshScreen(RefreshType refreshType);
    public abstract void persistPreferences(StoreType storeType);

    abstract void handleAction(ActionEvent e);
    abstract Appointment getModel();
    abstract Calendar getCurrentDate();
    abstract boolean isAllowed(Appointment event);
    abstract void setCurrentDate(Calendar date);
    abstract Calendar getEndDate();
    abstract void select(Appointment item, boolean scrollTo);

    void createSnapshot() {
    }

    public void applyProperties(Properties props, boolean isBdayCal) {
    }
}
