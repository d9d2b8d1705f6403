// Stand-in for the vendor framework's module item handler contract (com.uvc.module): a module that opens, lists and prints its items for the others.
package com.uvc.module;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.ModuleItemData;

import java.util.Calendar;
import java.util.List;

public interface ModuleItemHandlerInterface
{
  /**
   * Opens the item data names.
   * @return false when this handler does not hold the item
   */
  public boolean openItem(ModuleItemData data, boolean show, Object context);

  /** The items the module gives the module type for the day of date (all of them when date is null); listener is refreshed when they change */
  public List getModuleDataVector(ModuleType type, Calendar date, RefreshScreenInterface listener);

  /** The print panels for the items */
  public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] items);
}
