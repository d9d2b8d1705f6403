/*
 * Loads search results for a SearchPanel: run fetches the items for the panel's applied range and
 * text, then runSwingUpdate cancels any cell edit, resets the header, installs the items and
 * clears the wait cursor.
 */
package melrerio;

import java.util.List;

import com.uvc.ui.TaskCallback;

class SearchTask
  implements TaskCallback
{
  List results;
  final SearchPanel owner;
  
  SearchTask(SearchPanel paramSearchPanel)
  {
    this.owner = paramSearchPanel;
  }
  
  public void run()
  {
    this.results = this.owner.tableModel.loadItems(this.owner.fromDate, this.owner.toDate, this.owner.searchText);
  }
  
  public void runSwingUpdate()
  {
    if (this.owner.table.isEditing()) {
      this.owner.table.getCellEditor().cancelCellEditing();
    }
    this.owner.columnHeader.reset();
    this.owner.tableModel.setItems(this.results);
    this.owner.tableModel.fireTableDataChanged();
    
    this.owner.updateStatus();
    this.owner.table.setCursor(null);
  }
}
