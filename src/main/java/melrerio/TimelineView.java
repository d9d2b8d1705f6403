/*
 * Drawing and mouse area of the planner. A press picks the entry under the cursor as the planner's
 * selection and, with the left button, sets the drag anchor. Dragging builds a date range that
 * paintComponent shades. Double clicks edit the selection, and popup triggers open a context menu
 * for it. All of this state lives in the planner fields selected, now, selectionStart and
 * selectionEnd, which TimelinePlanner's create, edit and delete helpers read.
 */
package melrerio;

import com.dlsc.djt.a.b;
import com.uvc.ui.ColorUtil;

import gui.gantt.base.GanttView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Calendar;

import javax.swing.JPopupMenu;

/***************************************************************
 *
 * Timeline view of the planner
 */         	
public final class TimelineView extends GanttView implements MouseListener, MouseMotionListener
{
  /**
   * color to draw a selection
   */
  private final Color selectionColor = new Color(204, 204, 204, 192);
  
  final TimelinePlanner planner;

  /*
   * Konstruktor 
   */
  public TimelineView(TimelinePlanner planner, com.dlsc.djt.a.L model, com.dlsc.djt.b.f_2 timeline, com.dlsc.djt.a.E panel)
  {
    super(model, timeline, panel);
    this.planner = planner;
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  /*
   * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
   */
  @Override
  public void mousePressed(MouseEvent e)
  {
    // reject double click events
    if (e.getClickCount() == 2)
    {
      return;
    }
    
    // Cleared first so a press on empty space leaves nothing selected.
    planner.selected = null;
    Point p = e.getPoint();
    // A plain left press moves the anchor and clears the range; other presses, including popup
    // triggers, keep the range and call planner.a().d() instead.
    if ((e.getModifiers()&InputEvent.BUTTON1_MASK)!=0 && !e.isPopupTrigger())
    {
      planner.now = a().b(p.x);
      planner.selectionStart = null;
      planner.selectionEnd = null;
    }
    else
    {
    	planner.a().d();
    }
    b entry = planner.a().a(p.x, p.y);
    
    if (entry != null && entry instanceof AppointmentEntry)
    {
      planner.selected = (AppointmentEntry)entry;
      // Entries for which k() is true are not selected.
      if (planner.selected.k())
      	planner.selected = null;
    }
		planner.controller.loadFinished();
		
    if (e.isPopupTrigger())
    {
    	JPopupMenu popupMenu = planner.controller.createContextMenu(planner.selected!=null?planner.selected.appointment:null, false);
      ColorUtil.showPopup(popupMenu, e.getComponent(), e.getPoint());
    }
  }
  
  /*
   * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
   */
  @Override
  public void mouseReleased(MouseEvent e)
  {
    if (e.isPopupTrigger())
    {
    	JPopupMenu popupMenu = planner.controller.createContextMenu(planner.selected!=null?planner.selected.appointment:null, false);
      ColorUtil.showPopup(popupMenu, e.getComponent(), e.getPoint());
    }
  }

  /*
   * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
   */
  @Override
  public void mouseClicked(MouseEvent e)
  {
    // The second press of a double click returns early in mousePressed, so selected still holds
    // the entry from the first press.
    if (e.getClickCount() == 2)
    {
    	planner.editSelectedAppointment();
    }
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
  }
  
  @Override
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (planner.selectionEnd != null)
    {
      g.setColor(selectionColor);
      // Shades from the x position of selectionStart to that of selectionEnd over the full height;
      // selectionStart is set whenever selectionEnd is.
      int mark = a().a(planner.selectionStart);
      g.fillRect(mark, 0, a().b(a().a(planner.selectionEnd)) - mark, getHeight()-1);
    }
  }
  
  @Override
  public void mouseDragged(MouseEvent e)
  {
    // The anchor and pointer are ordered so selectionStart is never after selectionEnd. One of
    // them is the same Calendar object as planner.now, so the minute snapping below also changes
    // now.
    Calendar calendar = a().b(e.getPoint().x);
    if (calendar.before(planner.now))
    {
      planner.selectionStart = calendar;
      planner.selectionEnd = planner.now;
    }
    else
    {
      planner.selectionStart = planner.now;
      planner.selectionEnd = calendar;
    }
    
    if (a().b() <= 2)
    { // snap the selection to full hours
      planner.selectionStart.set(Calendar.MINUTE, 0);
      planner.selectionEnd.set(Calendar.MINUTE, 0);
    }
    
    repaint();
  }

  @Override
  public void mouseMoved(MouseEvent e)
  {
  }
}
