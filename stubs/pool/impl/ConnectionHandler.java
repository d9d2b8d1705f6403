// Stand-in for the vendor framework's connection state (pool.impl): online, disconnected or working offline.
package pool.impl;

public class ConnectionHandler
{
  private boolean connected = true;
  private boolean offline;

  public boolean isConnected()
  {
    return this.connected;
  }

  public boolean isOffline()
  {
    return this.offline;
  }

  /** Ends the connection; offline: the user chose to work offline. */
  public void disconnect(boolean offline)
  {
    this.connected = false;
    this.offline = offline;
  }

  /** Connects again and ends offline work (the in-memory server is always reachable); quiet: no notice on the console. */
  public void reconnect(boolean quiet)
  {
    this.connected = true;
    this.offline = false;
    if (!quiet) {
      System.out.println("Connected to the groupware server again");
    }
  }
}
