// Stand-in for the vendor framework's host window contract (com.uvc.services): the window a module's detail panel is shown in.
package com.uvc.services;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.AbstractDetailPanel;

import javax.swing.JComponent;

public interface WindowInterface
{
  /** The panel the window shows */
  public AbstractDetailPanel getDetailPanel();

  /**
   * Closes the window.
   * @param canCancel the panel may ask the user and keep the window open
   */
  public void doClose(boolean canCancel);

  /** Brings the window to the front */
  public void activate();

  public void setTitle(String title);

  /** The window's menu bar: the menus items hold */
  public void setMenuItems(ModuleActionComponentData[] items);

  /** The window's toolbar: the components items hold */
  public void setToolbarItems(ModuleActionComponentData[] items);

  /** Sizes the window and places it over its parent (centred or not), moved by offset */
  public void setupWindowLocation(boolean center, int offset);

  public void setGlassPane(JComponent glassPane);
}
