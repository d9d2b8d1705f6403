/*
 * Moves appointment data between the loader's inherited data and details records and a
 * PlannerEvent, in both directions. It also fills those records from the database by record id and
 * can fall back to the local cache.
 */
package melrerio;

import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;

import melrerio.db.AppointmentQuery;

import shared.data.BaseEntryLoader;

/**
 * EntryDataLoader loads various fields from open result sets.
 */

public class EntryDataLoader extends BaseEntryLoader 
{

  /**
   * The event's access flags are ORed into its status, and the has-notes argument is true only for
   * non-empty notes.
   */
  public PlannerEvent toPlannerEvent(MelreRioPanel controller)
  {
    //load entry data into object
    PlannerEvent entry = new PlannerEvent(data.id,
                               data.userCode,
                               0, data.subject, data.location, data.status | data.accessFlags, data.showTimeAs,
                               data.priority,
                               data.flags, details.recurrenceType, data.reminderMinutes,
                               data.startDate, data.endDate,
                               data.timeZoneId, data.id, data.ownerId,
                               data.folderCode, data.reminderFlags, data.categoryLinks,
                               data.contactLinks, data.miniNote, data.notes != null && data.notes.length() > 0);

    // These fields are not constructor arguments, so they are copied after construction.
    entry.creatorId = data.creatorId;
    entry.interval = details.interval;
    entry.dayOfWeek = details.dayOfWeek;
    entry.monthInterval = details.monthInterval;
    entry.hasEndDate = details.hasEndDate;
    entry.setPatternEndDate(details.patternEndDate);

    return entry;
  }


  /**
   * Load appointment information for editing
   *
   * @param entry the item to edit
   */

  public void fromPlannerEvent(PlannerEvent entry)
  {
    //load entry data into edit data structure for editing
    data.subject = entry.getSubject();
    data.location = entry.location;
    data.startDate = entry.getStart();
    data.endDate = entry.getEnd();
    data.timeZoneId = entry.timeZoneIndex;
    data.notes = entry.notes;
    data.priority = entry.priority;

    // The recurrence type is narrowed to short to fit the details record.
    details.recurrenceType = (short)entry.recurrenceType;
    details.interval = entry.interval;
    details.dayOfWeek = entry.dayOfWeek;
    details.monthInterval = entry.monthInterval;
    details.hasEndDate = entry.hasEndDate;
   details.patternEndDate = entry.getPatternEndDate();

    // Clears the texts, including ownerName, which the entry dialog shows as the creator of
    // local-only events.
    data.extraText =  data.recurrenceText = ownerName = "";
  
  }



  public boolean loadById(int recordId, int folderCode, int userCode)
  {

    // The constructor takes the user code before the folder code, the reverse of this method's
    // parameter order.
    AppointmentQuery query = new AppointmentQuery(3,
                                                  recordId, userCode, folderCode, application);

    ResultSetInterface result = query.execute();

    boolean found = false;

    if (result != null)
    {
      if (result.moveNext())
        found = load(result, null);

      result.close();
    }

    // The cache is tried only when the live query found nothing and local caching is enabled. If
    // the cache also fails, the text fields are blanked; with caching off, the old values stay.
    if (!found && application.getGlobalPool().isLocalCachingEnabled())
    {
      result = query.openCachedResultSet();

      if (result != null)
      {
        if (result.moveNext())
          found = load(result, null);

        result.close();
      }
      if (!found)
      {
        data.location = data.subject = data.extraText = data.recurrenceText = "";
      }
    }

    return found;
  }


  public EntryDataLoader(AbstractApplication a)
  {
    // Defaults to no progress display.
    super(a,false);
  }

  public EntryDataLoader(AbstractApplication a, boolean showProgress)
  {
    super(a, showProgress);
  }
}
