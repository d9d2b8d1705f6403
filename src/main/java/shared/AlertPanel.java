package shared;

import common.AlertEditor;
import common.calendar.AlertInfo;

/**
 * The entry editor's alert tab: an AlertEditor over the appointment's AlertInfo.
 */
public class AlertPanel
  extends AlertEditor
{
  /** noneStored: the appointment has no stored reminder yet (its AlertInfo then holds none). */
  public AlertPanel(boolean noneStored, AlertInfo alert, boolean withText)
  {
    // The editor is given the appointment's own AlertInfo object, not one made here.
    super(alert);
  }
}
