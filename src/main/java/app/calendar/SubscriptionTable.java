package app.calendar;

import com.uvc.widgets.BaseTable;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

class SubscriptionTable
  extends BaseTable
{
  final EntryDataLoader owner;
  
  public SubscriptionTable(EntryDataLoader paramEntryDataLoader)
  {
    this.owner = paramEntryDataLoader;
    addMouseListener(this);
  }
  
  public void mouseClicked(MouseEvent paramMouseEvent)
  {
    super.mouseClicked(paramMouseEvent);
    if ((paramMouseEvent.getClickCount() == 2) && (rowAtPoint(paramMouseEvent.getPoint()) >= 0)) {
      this.owner.actionPerformed(new ActionEvent(this, 1001, "EditAction"));
    }
  }
}
