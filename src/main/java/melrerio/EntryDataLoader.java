package melrerio;

import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;

import melrerio.query.AppointmentQuery;

import shared.data.BaseEntryLoader;

/**
 * EntryDataLoader loads various fields from open result sets.
 */

public class EntryDataLoader extends BaseEntryLoader 
{

  public PlannerEvent toPlannerEvent(MelreRioPanel controller)
  {
    //load entry data into object
    PlannerEvent entry = new PlannerEvent(data.id,
                               data.folderId,
                               0, data.subject, data.location, data.flags, data.recordType,
                               data.state & 3,
                               data.priority, details.extraInfo, options.timeZone,
                               data.startTime, data.endTime,
                               data.accessLevel, data.repeatFlags, data.reminderMinutes,
                               data.colorFlags, data.reminderFlags, data.recurrenceText,
                               data.extraText, data.ownerList, data.notes != null && data.notes.length() > 0);

    entry.creatorId = data.creatorId;
    entry.colorIndex = details.colorIndex;
    entry.repeatType = details.repeatType;
    entry.iconIndex = details.iconIndex;
    entry.allDay = details.allDay;
    entry.setReminderDate(details.reminderDate);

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
    data.startTime = entry.getStartTime();
    data.endTime = entry.getEndTime();
    data.accessLevel = entry.accessLevel;
    data.notes = entry.notes;
    data.priority = 7;

    details.extraInfo = entry.extraInfo;
    details.colorIndex = entry.colorIndex;
    details.repeatType = entry.repeatType;
    details.iconIndex = entry.iconIndex;
    details.allDay = entry.allDay;
   details.reminderDate = entry.getReminderDate();

    data.extraText =  data.recurrenceText = ownerName = "";
  
  }



  public boolean loadById(int recordId, int ownerCode, int entryId)
  {

    AppointmentQuery query = new AppointmentQuery(3,
                                                  recordId, entryId, ownerCode, application);

    ResultSetInterface result = query.openResultSet();

    boolean found = false;

    if (result != null)
    {
      if (result.moveNext())
        found = load(result, null);

      result.close();
    }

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
    super(a,false);
  }

  public EntryDataLoader(AbstractApplication a, boolean showProgress)
  {
    super(a, showProgress);
  }
}
