// Stand-in for the vendor framework's drop listener of the mini month grid (gui.calendar).
package gui.calendar;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Calendar;

public interface DateListener
{
  boolean canAcceptDrag(DropTargetDragEvent e, Calendar day);
  
  boolean handleDrop(DropTargetDropEvent e, Calendar day);
}
