// Stand-in for the vendor framework's busy flag (com.uvc): taken on a worker thread, given back later on the event thread.
package com.uvc;

public class BusyLock
{
  private boolean busy;

  public BusyLock()
  {
  }

  /**
   * Waits at most timeout milliseconds for the flag to be free, then takes it.
   * @return false when the flag stayed taken for the whole time
   */
  public synchronized boolean tryAcquire(int timeout)
  {
    long end = System.currentTimeMillis() + timeout;
    while (this.busy)
    {
      long left = end - System.currentTimeMillis();
      if (left <= 0L) {
        return false;
      }
      try
      {
        wait(left);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    this.busy = true;
    return true;
  }

  /** Frees the flag (from any thread) and wakes the waiting threads. */
  public synchronized void release()
  {
    this.busy = false;
    notifyAll();
  }

  public synchronized boolean isBusy()
  {
    return this.busy;
  }
}
