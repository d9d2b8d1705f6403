// Stand-in for the vendor framework's loading flag (com.uvc): the busy flag under the name the planner view uses.
package com.uvc;

public class LoadState
  extends BusyLock
{
  public LoadState()
  {
  }
}
