// Stand-in for the vendor framework's refresh callback (com.uvc.core): a screen the application asks to refresh itself.
package com.uvc.core;

public interface RefreshScreenInterface
{
  public void refreshScreen(RefreshType refreshType, Object source);

  public static enum RefreshType
  {
    NORMAL,  UPDATEPREFFOLDERS,  UPDATEPREF2,  RECONNECTNOTIFY,  TEMPORARY,  TAGGEDSELECTIONUPDATE,  REFRESHCACHE,  ADD,  ACCOUNTMAINTENANCE;
  }
}
