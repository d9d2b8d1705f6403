/*
 * Timeline component for the planner that localises its labels, applies the planner's context
 * style on UI updates, and turns keys and mouse presses into planner actions. Keys act only while
 * an entry is selected: a delete key calls showSelectedDay, which hands the selected occurrence to
 * controller.deleteItemAt, and Enter edits it. Mouse presses record planner.now. On the popup
 * trigger, a context menu without an appointment is shown. The trigger is checked on both press
 * and release because platforms differ in which event carries it.
 */
package melrerio;

import com.uvc.ui.ColorUtil;
import com.uvc.utils.LocaleUtils;

import gui.gantt.base.GanttTimeline;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

final class TimelineControl extends GanttTimeline implements KeyListener, MouseListener
{
  final TimelinePlanner planner;

  public TimelineControl(TimelinePlanner planner)
  {
  	super();
  	this.planner = planner;
    addKeyListener(this);
    addMouseListener(this);
	}
	
  @Override
	public void updateUI()
	{
		super.updateUI();
		
    // may be called from the super constructor before planner is set
    if (planner != null && planner.a() != null)
		  planner.a().a(LocaleUtils.getLocale(2));
    a(LocaleUtils.getLocale(2));
		c(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "User_Name"));
		if (planner != null)
		  planner.applyContextStyle();
	}

  @Override
	public void keyPressed(KeyEvent e)
  {
  	if (planner.selected == null)
  		return;
  	
  	if (ColorUtil.isDeleteKey(e.getKeyCode()))
  		planner.showSelectedDay();
  	else if (e.getKeyCode()==KeyEvent.VK_ENTER)
  		planner.editSelectedAppointment();
  }

  @Override
  public void keyReleased(KeyEvent e)
  {
  }

  @Override
  public void keyTyped(KeyEvent e)
  {
  }
  
  @Override
  public void mousePressed(MouseEvent e)
  {
    // now is set before the popup check so menu actions that fall back to now use the date from
    // planner.a().g().
    planner.now = planner.a().g();
    if (e.isPopupTrigger())
    {
    	JPopupMenu popupMenu = planner.controller.createContextMenu(null, false);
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
    	JPopupMenu popupMenu = planner.controller.createContextMenu(null, false);
      ColorUtil.showPopup(popupMenu, e.getComponent(), e.getPoint());
    }
  }

  /*
   * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
   */
  @Override
  public void mouseClicked(MouseEvent e)
  {
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
  }
}
