// Stand-in for the vendor framework's module helpers (com.uvc.module): gathers the items other modules give the calendar, maps table refs to record types.
package com.uvc.module;

import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData.RecordType;

import java.util.List;

public final class ModuleUtils
{
  private ModuleUtils()
  {
  }

  /**
   * Adds to list every item the handlers give the module type (all dates; the calendar
   * applies its own task filter, of which filter is the resolve flag, to what it shows).
   * @param listener refreshed by the handlers when their items change
   */
  public static void populateModuleDataVector(List list, ModuleType type, ModuleItemHandlerInterface[] handlers, Object filter, RefreshScreenInterface listener)
  {
    for (int i = 0; i < handlers.length; i++)
    {
      list.addAll(handlers[i].getModuleDataVector(type, null, listener));
    }
  }

  /** The folder record type of an item of the table (module) tableRef: 2 tasks, 5 projects, else calendar */
  public static RecordType getRecordTypeFromTableRef(int tableRef)
  {
    switch (tableRef)
    {
    case 2:
      return RecordType.TASK;
    case 5:
      return RecordType.PROJECT;
    default:
      return RecordType.CALENDAR;
    }
  }
}
