// Stand-in for the vendor framework's application thread pool (com.uvc.core): background tasks and timers of the client.
package com.uvc.core;

import com.uvc.ui.TaskCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public class ThreadPool
{
  private final ExecutorService workers;
  private final ScheduledExecutorService timers;

  public ThreadPool()
  {
    ThreadFactory factory = new ThreadFactory()
    {
      public Thread newThread(Runnable r)
      {
        Thread t = new Thread(r, "ThreadPool worker");
        t.setDaemon(true);
        return t;
      }
    };
    this.workers = Executors.newCachedThreadPool(factory);
    this.timers = Executors.newScheduledThreadPool(1, factory);
  }

  /** Runs task.run() on a worker thread, then task.runSwingUpdate() on the event thread. */
  public void invokeInBackground(final TaskCallback task)
  {
    execute(new Runnable()
    {
      public void run()
      {
        task.run();
      }
    }, new Runnable()
    {
      public void run()
      {
        task.runSwingUpdate();
      }
    });
  }

  /** Runs task on a worker thread. */
  public void invokeInBackground(Runnable task)
  {
    execute(task, null);
  }

  /** Runs work on a worker thread (its runtime exceptions reported), then swingUpdate (when not null) on the event thread. */
  private void execute(final Runnable work, final Runnable swingUpdate)
  {
    this.workers.execute(new Runnable()
    {
      public void run()
      {
        try
        {
          work.run();
        }
        catch (RuntimeException e)
        {
          report(e);
        }
        if (swingUpdate != null) {
          SwingUtilities.invokeLater(swingUpdate);
        }
      }
    });
  }

  /** Runs task after delay ms and then every period ms, on the event thread when onEventThread, at a fixed rate when fixedRate (else with a fixed delay between runs). */
  public ScheduledFuture scheduleTimer(final Runnable task, long delay, long period, final boolean onEventThread, boolean fixedRate)
  {
    Runnable timed = new Runnable()
    {
      public void run()
      {
        try
        {
          if (onEventThread) {
            SwingUtilities.invokeAndWait(task);
          } else {
            task.run();
          }
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {
          report(e.getCause());
        }
        catch (RuntimeException e)
        {
          report(e);
        }
      }
    };
    if (fixedRate) {
      return this.timers.scheduleAtFixedRate(timed, delay, period, TimeUnit.MILLISECONDS);
    }
    return this.timers.scheduleWithFixedDelay(timed, delay, period, TimeUnit.MILLISECONDS);
  }

  private static void report(Throwable e)
  {
    Thread t = Thread.currentThread();
    t.getUncaughtExceptionHandler().uncaughtException(t, e);
  }
}
