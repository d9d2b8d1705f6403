/*
 * Finds the record of an item linked to the entry and asks the application's module handlers to
 * open it. run() builds the record either from the dialog's linked record for a new item or from
 * an item-link query for a saved event. runSwingUpdate() restores the cursor and offers the record
 * to each handler of its module.
 */
package melrerio;

import com.uvc.data.ModuleItemData;
import com.uvc.database.ResultSetInterface;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.ui.TaskCallback;
import com.uvc.utils.UVCLogger;

import shared.Record;
import shared.query.ItemLinkQuery;

class ItemOpenTask implements TaskCallback
{
  final EntryDialog panel;
  private Record record;

  ItemOpenTask(EntryDialog ap)
  {
    panel = ap;
  }

  @Override
  public void run()
  {
    if (panel.newItem)
    {

      // A new item has no saved link, so the record comes from the dialog's linked record and the
      // current user's code; linkedRecord must then be non-null.
      record = new Record(panel.linkedRecord.itemId, panel.linkedRecord.moduleId, 1, 0, panel.linkedRecord.flags, panel.linkedRecord.folderId, panel.globalPool.getUserIDCode(), 0, 0);
    }

    else

    {
      // Prepare is called for the event owner before the query is opened.
      ItemLinkQuery.prepare(panel.globalPool, panel.parentEvent.getUserCode());

      ResultSetInterface result = new ItemLinkQuery(0, 1, 1, panel.parentEvent.getId(), panel.parentEvent.getUserCode(), panel.application).openResultSet();

      if (result != null)
      {
        if (result.moveNext())
        {
          try
          {
            // Columns 0 to 5 are read in order as id, flags, folder, color flags, parent and entry
            // index.
            int id = (int)result.getLong(0);
            short flags = result.getShort(1);
            int folder = (int)result.getLong(2);
            short colorFlags = result.getShort(3);
            int parent = (int)result.getLong(4);
            int entryIndex =  (int)result.getLong(5);

            record = new Record(id, colorFlags, 1, panel.parentEvent.getId(), flags, folder, panel.parentEvent.getUserCode(), parent, entryIndex);
          }
          catch (Throwable thr)
          {
            // Any read failure is logged and leaves record null, so nothing is opened later.
            UVCLogger.log(thr, null, true);
          }
        }

        result.close();
      }

    }
   
  }

  @Override
  public void runSwingUpdate()
  {
    // A null cursor makes the dialog inherit its parent's cursor again.
    panel.setCursor(null);

    if (record != null)
    {
      ModuleItemHandlerInterface moduleItemHandlers[] = panel.application.getModuleItemHandlers(record.moduleId);
      for (ModuleItemHandlerInterface handler : moduleItemHandlers)
      {
        // Handlers are tried in order, and the first one that reports success stops the loop.
        if (handler.openItem(new ModuleItemData(record.itemId, record.itemId, record.ownerCode, record.folderId, record.recordId), false, null))
        {
          break;
        }
      }
    }
  }




}
