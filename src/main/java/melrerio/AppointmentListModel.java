package melrerio;

import com.uvc.ui.EditableListModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.AbstractListModel;

class AppointmentListModel extends AbstractListModel implements EditableListModel
{
    ArrayList appointments;
    final AppointmentListPanel owner;

    AppointmentListModel(AppointmentListPanel owner, ArrayList appointments)
    {
        this.owner = owner;
        this.appointments = appointments;
    }

    public int getSize()
    {
        return appointments.size();
    }

    public AppointmentCell getAppointment(int idx)
    {
        // Out-of-range indexes give null here, but isEditable and setValueAt do not check the
        // range.
        if (idx < 0 || idx >= appointments.size())
            return null;
        return (AppointmentCell) appointments.get(idx);
    }

    public boolean isEditable(int idx)
    {
        return !((AppointmentCell) appointments.get(idx)).item.isReadOnly();
    }

    public void setValueAt(Object value, int idx)
    {
        AppointmentCell appointmentData = ((AppointmentCell) appointments.get(idx));
        String newValue = value.toString();
        // An empty or unchanged title is ignored and nothing is sent to the calendar.
        if (newValue.length() == 0 || newValue.equals(appointmentData.item.title))
            return;
        appointmentData.item.title = newValue;
        // The date part of the start only (midnight of that day), which identifies the occurrence
        // being renamed.
        GregorianCalendar model = new GregorianCalendar(appointmentData.startTime.get(Calendar.YEAR),
                                                        appointmentData.startTime.get(Calendar.MONTH),
                                                        appointmentData.startTime.get(Calendar.DAY_OF_MONTH));
        // Title edits pass 0 here; status changes in AppointmentListPanel pass 1 with the flags as
        // text.
        owner.calendarView.updateEntry(appointmentData.item, newValue, model, 0);
    }

    /* AbstractListModel */
    public Object getElementAt(int index)
    {
        return getAppointment(index);
    }
}
