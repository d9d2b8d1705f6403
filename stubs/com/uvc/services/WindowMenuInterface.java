// Stand-in for the vendor framework's window menu contract (com.uvc.services): the Window menu a module frame builds.
package com.uvc.services;

import javax.swing.JMenu;

public interface WindowMenuInterface
{
  public JMenu getWindowMenu();
}
