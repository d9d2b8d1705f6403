/*
 * Subscription table that turns a double click on a row into an "EditAction" command on the owning
 * panel.
 */
package app.calendar;

import com.uvc.widgets.BaseTable;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

class SubscriptionTable
  extends BaseTable
{
  final CalendarSubscriptionsPanel owner;
  
  public SubscriptionTable(CalendarSubscriptionsPanel owner)
  {
    this.owner = owner;
    addMouseListener(this);
  }
  
  public void mouseClicked(MouseEvent event)
  {
    super.mouseClicked(event);
    // rowAtPoint returns -1 below the last row, so a double click on empty space does nothing.
    if ((event.getClickCount() == 2) && (rowAtPoint(event.getPoint()) >= 0)) {
      this.owner.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "EditAction"));
    }
  }
}
