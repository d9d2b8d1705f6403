// Stand-in for the vendor framework's connection pool service (com.uvc.services): the client's link to the server.
package com.uvc.services;

import com.uvc.database.RemoteProcedureInterface;

public interface GlobalPoolInterface
{
  /** A call object for the server's stored procedure name with paramCount parameters; extra is unused (always null). */
  public RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object extra);

  /** The code of the signed-in user. */
  public int getUserIDCode();

  public boolean isDisconnected();

  public boolean isWorkingOffline();

  public boolean isSignOutInProgress();

  public boolean isFullExitInProgress();

  public boolean isLocalCachingEnabled();
}
