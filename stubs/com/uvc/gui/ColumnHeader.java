// Stand-in for the vendor framework's table header (com.uvc UI toolkit): follows an attached scroll pane, sort/rollover switches.
package com.uvc.gui;

import java.awt.event.MouseEvent;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ColumnHeader
  extends JTableHeader
{
  private boolean sortable;
  private boolean rolloverEnabled;
  private JScrollPane scrollPane;
  private ChangeListener viewportListener;
  
  public ColumnHeader(TableColumnModel model)
  {
    super(model);
    this.sortable = true;
    this.rolloverEnabled = true;
  }
  
  public void setSortable(boolean sortable)
  {
    this.sortable = sortable;
  }
  
  public void setRolloverEnabled(boolean enabled)
  {
    this.rolloverEnabled = enabled;
  }
  
  public void attachScrollPane(JScrollPane pane)
  {
    if ((this.scrollPane != null) && (this.viewportListener != null)) {
      this.scrollPane.getViewport().removeChangeListener(this.viewportListener);
    }
    this.scrollPane = pane;
    if (pane == null) {
      return;
    }
    if (this.viewportListener == null) {
      this.viewportListener = new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          ColumnHeader.this.resizeAndRepaint();
        }
      };
    }
    pane.getViewport().addChangeListener(this.viewportListener);
    resizeAndRepaint();
  }
  
  protected void processMouseEvent(MouseEvent e)
  {
    if ((!this.sortable) && (e.getID() == MouseEvent.MOUSE_CLICKED) && (getTable() != null) && (getTable().getRowSorter() != null)) {
      return;
    }
    super.processMouseEvent(e);
  }
  
  protected void processMouseMotionEvent(MouseEvent e)
  {
    if ((!this.rolloverEnabled) && (e.getID() == MouseEvent.MOUSE_MOVED)) {
      return;
    }
    super.processMouseMotionEvent(e);
  }
}
