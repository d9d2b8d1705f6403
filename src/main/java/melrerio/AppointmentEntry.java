/*
 * Wraps one occurrence of an appointment as a timeline entry labelled with its subject and
 * spanning start to end. The tooltip and background colour are fixed once in the constructor, and
 * a_3 returns a popup menu from the planner's controller for this appointment.
 */
package melrerio;

import melrerio.Appointment;

import com.dlsc.djt.a.b;

import java.util.Calendar;

import javax.swing.JPopupMenu;

class AppointmentEntry extends b
{
  /**
   * Appointment associated with this entry
   */
  Appointment appointment;
  String tooltip;
  final TimelinePlanner planner;
  
  /**
   * Konstruktor
   */
  AppointmentEntry(TimelinePlanner planner, Appointment appointment, Calendar start, Calendar end)
  {
    super(appointment.getSubject(), start, end);
    this.planner = planner;
    this.appointment = appointment;
    tooltip = AppointmentCell.buildHtml(start, end, appointment, 1, planner.context.timeZoneIndex, true);
    // The appointment's status must be a valid index into statusColors.
    this.setBackground(AppointmentCellRenderer.statusColors[appointment.getStatus()]);
  }
  
  public String getToolTipText()
  {
    return tooltip;
  }
  
  public JPopupMenu a_3()
  {
  	return planner.controller.createContextMenu(appointment, false);
  }
}
