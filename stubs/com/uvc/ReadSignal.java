// Stand-in for the vendor framework's read signal (com.uvc): a latch one thread opens when its read is done and others wait on.
package com.uvc;

public class ReadSignal
{
  private boolean ready = true;

  public ReadSignal()
  {
  }

  /** false: a read is pending; true: nothing pending. Wakes the waiting threads. */
  public synchronized void setReady(boolean ready)
  {
    this.ready = ready;
    notifyAll();
  }

  /** The pending read is done. */
  public synchronized void markReady()
  {
    setReady(true);
  }

  /**
   * Waits at most timeout milliseconds for the pending read.
   * @return whether it is done
   */
  public synchronized boolean waitReady(int timeout)
  {
    long end = System.currentTimeMillis() + timeout;
    while (!this.ready)
    {
      long left = end - System.currentTimeMillis();
      if (left <= 0L) {
        break;
      }
      try
      {
        wait(left);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        break;
      }
    }
    return this.ready;
  }
}
