// Stand-in for the groupware client's main class (com.uvc): starts the client with the calendar module; the same application as AppContext.
package com.uvc;

import javax.swing.SwingUtilities;

public class MainApplication
  extends AppContext
{
  /** Connects to the server stand-in and signs in the user login (null: the first user of the server's users file). */
  public MainApplication(String login)
  {
    super(login);
  }

  /** Signs in the user named by -Dmelrerio.user (no password) and opens the main window with the calendar; a failed start ends the program. */
  public static void main(String[] args)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        try
        {
          new MainApplication(System.getProperty("melrerio.user")).openMainWindow();
        }
        catch (RuntimeException e)
        {
          e.printStackTrace();
          System.exit(1);
        }
      }
    });
  }
}
