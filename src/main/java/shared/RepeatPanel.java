package shared;

import common.RecurrenceEditor;
import common.calendar.AppointmentDetailRecord;

/**
 * The entry editor's recurrence panel: a RecurrenceEditor over the appointment's AppointmentDetailRecord.
 */
public class RepeatPanel
  extends RecurrenceEditor
{
  /** noneStored: the appointment has no stored recurrence yet (its record then holds none). */
  public RepeatPanel(boolean noneStored, AppointmentDetailRecord record, boolean compact)
  {
    // The editor is given the appointment's own detail record object.
    super(record);
  }
  
  /** Releases the panel's components when the editor closes. */
  public void dispose()
  {
    // After this the panel has no children, so showing it again shows nothing.
    removeAll();
  }
}
