// Stand-in for the vendor framework's connection pool (pool.impl): the signed-in user's connection to the groupware server stand-in.
package pool.impl;

import com.uvc.database.RemoteProcedureInterface;
import com.uvc.server.GroupwareServer;
import com.uvc.server.ServerProcedure;
import com.uvc.services.GlobalPoolInterface;

public class GlobalPool implements GlobalPoolInterface
{
  private GroupwareServer server;
  private int userCode;
  private ConnectionHandler connectionHandler = new ConnectionHandler();
  private boolean signOutInProgress;
  private boolean fullExitInProgress;

  /** A connection of the user userCode (as GroupwareServer.findUserCode gives it) to server. */
  public GlobalPool(GroupwareServer server, int userCode)
  {
    this.server = server;
    this.userCode = userCode;
  }

  public RemoteProcedureInterface getRemoteProcedure(String name, int paramCount, Object extra)
  {
    return new ServerProcedure(this.server, name, paramCount, this.userCode);
  }

  public int getUserIDCode()
  {
    return this.userCode;
  }

  public ConnectionHandler getConnectionHandler()
  {
    return this.connectionHandler;
  }

  public boolean isDisconnected()
  {
    return !this.connectionHandler.isConnected();
  }

  public boolean isWorkingOffline()
  {
    return this.connectionHandler.isOffline();
  }

  public boolean isSignOutInProgress()
  {
    return this.signOutInProgress;
  }

  /** Set by the host while it signs the user out. */
  public void setSignOutInProgress(boolean signOutInProgress)
  {
    this.signOutInProgress = signOutInProgress;
  }

  public boolean isFullExitInProgress()
  {
    return this.fullExitInProgress;
  }

  /** Set by the host while the application exits. */
  public void setFullExitInProgress(boolean fullExitInProgress)
  {
    this.fullExitInProgress = fullExitInProgress;
  }

  /** The stand-in keeps no local copy of the server data. */
  public boolean isLocalCachingEnabled()
  {
    return false;
  }
}
