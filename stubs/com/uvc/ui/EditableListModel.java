// Stand-in for the vendor framework's editable list model (com.uvc UI toolkit): the list model EditableList writes in-place edits back to.
package com.uvc.ui;

import javax.swing.ListModel;

public interface EditableListModel extends ListModel
{
  boolean isEditable(int index);

  void setValueAt(Object value, int index);
}
