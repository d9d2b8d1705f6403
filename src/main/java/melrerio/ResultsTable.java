/*
 * Results table for the search panel. It passes each mouse press and release to the panel's popup
 * check, because platforms raise the popup trigger on either one, and it opens the selected
 * record's details on a double-click.
 */
package melrerio;

import com.uvc.widgets.BaseTable;

import java.awt.event.MouseEvent;

class ResultsTable
  extends BaseTable
{
  final SearchPanel owner;
  
  public ResultsTable(SearchPanel paramSearchPanel)
  {
    this.owner = paramSearchPanel;
  }
  
  public void mousePressed(MouseEvent paramMouseEvent)
  {
    super.mousePressed(paramMouseEvent);
    this.owner.showPopupMenu(paramMouseEvent);
  }
  
  public void mouseReleased(MouseEvent paramMouseEvent)
  {
    super.mouseReleased(paramMouseEvent);
    this.owner.showPopupMenu(paramMouseEvent);
  }
  
  public void mouseClicked(MouseEvent paramMouseEvent)
  {
    super.mouseClicked(paramMouseEvent);
    if (paramMouseEvent.getClickCount() == 2) {
      this.owner.openRecordDetails(false);
    }
  }
}
