package common;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.core.RefreshScreenInterface.RefreshType;

import common.calendar.AlertInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The application's clock (AppContext.getClock()): the current time, a tick at the start of every minute to the
 * screens that listen, and the reminders of saved items at their time.
 */
public class Clock
{
  private final List listeners = new ArrayList();
  /**
   * A daemon thread, so the clock does not keep the application running.
   */
  private final Timer timer = new Timer("Clock", true);

  /** A clock that tells its listeners at the start of every minute. */
  public Clock()
  {
    long now = System.currentTimeMillis();
    // The first tick waits for the next whole minute: at 42.5 seconds past, the delay is 60000 -
    // 42500 = 17500 ms.
    this.timer.scheduleAtFixedRate(new TimerTask()
    {
      public void run()
      {
        // Listeners and reminders run on the event thread, not on the timer's.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            tick();
          }
        });
      }
    }, 60000L - now % 60000L, 60000L);
  }

  /** listener is told refreshScreen(TEMPORARY, this clock) at the start of every minute. */
  public synchronized void addListener(RefreshScreenInterface listener)
  {
    this.listeners.add(listener);
  }

  public synchronized void removeListener(RefreshScreenInterface listener)
  {
    this.listeners.remove(listener);
  }

  public Calendar now()
  {
    return Calendar.getInstance();
  }

  /** Shows the reminder alert of the item starting at start at its alert date (none set: leadTime minutes before start); nothing when no reminder is set or its time has passed. */
  public void schedule(final AlertInfo alert, final Date start)
  {
    if (alert.reminderSet == 0) {
      return;
    }
    // A stored reminderDate wins; otherwise a start of 10:00 with leadTime 15 alerts at 09:45.
    // Multiplying by 60000L keeps the product in long.
    Date at = alert.reminderDate != null ? alert.reminderDate : new Date(start.getTime() - alert.leadTime * 60000L);
    // A time already past is dropped, not shown late.
    if (at.getTime() < System.currentTimeMillis()) {
      return;
    }
    this.timer.schedule(new TimerTask()
    {
      public void run()
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            JOptionPane.showMessageDialog(null, alert.reminderText + "\n" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(start), "Reminder", JOptionPane.INFORMATION_MESSAGE);
          }
        });
      }
    }, at);
  }

  private void tick()
  {
    Object[] current;
    synchronized (this)
    {
      // Copied under the lock, so a listener may add or remove listeners during the tick.
      current = this.listeners.toArray();
    }
    for (int i = 0; i < current.length; i++) {
      ((RefreshScreenInterface)current[i]).refreshScreen(RefreshType.TEMPORARY, this);
    }
  }
}
