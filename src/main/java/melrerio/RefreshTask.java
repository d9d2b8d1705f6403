/*
 * Rebuilds the planner's resource rows and fills them with appointment entries as a background
 * task, then resets the planner's UI state in runSwingUpdate. run first guards against overlapping
 * refreshes using the planner's monitor together with its loading flag and reentryCount. It then
 * creates one row per user and one per visible group folder. Next it derives a loaded range
 * starting on the first of the month of the date from planner.a().g(). Finally it walks that range
 * day by day and places each qualifying occurrence into the rows it belongs to.
 */
package melrerio;

import app.calendar.AppointmentComparator;

import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.ui.TaskCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

/***************************************************************
 * Task to reload the rows and appointments of the planner
 */
class RefreshTask implements TaskCallback
{
  final TimelinePlanner planner;

  RefreshTask(TimelinePlanner planner)
  {
  	this.planner = planner;
  }
  
  @Override
  public void run()
  {
  	synchronized (planner)
    {
      if (planner.loading)
      {
      	// Example: while a load runs, request A raises the count to 1 and waits. Request B raises
      	// it to 2 and notifies, so A wakes, drops the count to 1 and is skipped. When the load
      	// ends, its notify wakes B, which drops the count to 0 and performs the refresh. Only the
      	// most recent waiting request goes ahead.
      	planner.reentryCount++;
      	if (planner.reentryCount>1)
      		planner.notify();

        try
        {
					planner.wait();
					planner.reentryCount--;
        }
        catch (InterruptedException ie) 
        {
          // An interrupted waiter withdraws its count and abandons the refresh.
          System.out.println(ie);
          planner.reentryCount--;
          return;
        }
        if (planner.reentryCount > 0)
        {
        	System.out.println("Refresh Skipped (Reentry)");
        	return;
		    }
      }
      // Set inside the lock so the next caller sees a load in progress; ResourceRow.repaint also
      // returns early while this is true.
      planner.loading = true;
    }

		planner.o();

		UserInfoData[] userInfos = planner.controller.getUsers();
		GroupFolderData[] gf = planner.controller.getVisibleGroupFolders();
		// Users fill the first userInfos.length slots and group folders follow at offset
		// userInfos.length.
		ResourceRow[] resourceRows = new ResourceRow[userInfos.length + gf.length];
		for (int i = 0; i < userInfos.length; i++)
		{
			resourceRows[i] = new ResourceRow(planner, userInfos[i], null);
			resourceRows[i].a(planner);
			planner.a(resourceRows[i]);
		}
		for (int i = 0; i < gf.length; i++)
		{
  			// Each group folder is turned into a UserInfoData so it can back a ResourceRow; its
  			// description fills three name fields.
  			UserInfoData ui = new UserInfoData(gf[i].getFolderCode(), gf[i].getUserCode(),
																				 gf[i].getDescription(), gf[i].getDescription(), gf[i].getDescription(),
																				 null, 0, gf[i].getURL(),36, 0);
			resourceRows[userInfos.length + i] = new ResourceRow(planner, ui, null);
			resourceRows[userInfos.length + i].a(planner);
			planner.a(resourceRows[userInfos.length + i]);
		}

		planner.viewStart = planner.a().g();
		planner.viewStart = new GregorianCalendar(planner.viewStart.get(Calendar.YEAR), planner.viewStart.get(Calendar.MONTH), 1); // Move to 1st of the month
		planner.viewEnd = (Calendar)planner.viewStart.clone();
		// Example: a current date of 15 March gives viewStart 1 March, and viewEnd 31 August when
		// b() is 2, otherwise 30 April.
		if (planner.a().b() == 2)
		  planner.viewEnd.add(Calendar.MONTH, 6); // Go to the 6th month
		else
		  planner.viewEnd.add(Calendar.MONTH, 2); // Go to the 2nd month
		planner.viewEnd.add(Calendar.DATE, -1); // Back up 1 day
		planner.a().d(planner.viewEnd);
		planner.a().b(planner.viewStart);
		// Inclusive day loop over the loaded range; each day's items are sorted before placement.
		for (Calendar now = (Calendar)planner.viewStart.clone(); !now.after(planner.viewEnd); now.add(Calendar.DATE, 1))
		{
  		ArrayList<PlannerEvent> list = planner.controller.getItemsForDate(now);
  		Collections.sort(list, new AppointmentComparator(false));
  		for (PlannerEvent appointment:list)
  		{
  			// Items the controller says cannot be modified, and items with status 2, are left out.
  			if (!planner.controller.canModify(appointment) || appointment.getStatus() == 2)
  				continue;
        	
  			for (ResourceRow row:resourceRows)
  			{
  				// Folder-access rows match on folder code, other rows on user code; an appointment
  				// matching several rows gets an entry in each.
  				boolean inRow =
  						(!Appointment.isFolderAccess(row.userInfo.getAccessType())&&appointment.getUserCode() == row.userInfo.getUserCode()) ||
  						(Appointment.isFolderAccess(row.userInfo.getAccessType())&&appointment.getFolderCode() == row.userInfo.getFolderCode());
  				if (!inRow)
  					continue;

  		    // Placeholder calendars that findNextOccurrence fills with the occurrence's block
  		    // boundaries.
  		    Calendar startBlock = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
  		    Calendar endBlock = new GregorianCalendar(1970, Calendar.FEBRUARY, 1); 
  		  	Calendar nextStartDate = EventSchedule.findNextOccurrence(appointment, now, planner.context.weekStartDay, planner.context.timeZoneIndex, startBlock, endBlock);
  		  	if ( nextStartDate == null)
  		  		continue;
  		  	// After the first day, only blocks starting on the current day of month are added, so
  		  	// an occurrence found again on later days appears once. On the first day any found
  		  	// block is kept.
  		  	if ( now.after(planner.viewStart) && startBlock.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH))
  		  		continue;
      		// All-day blocks are extended by one day so the entry covers the whole date.
      		if (appointment.isAllDay())
      			endBlock.add(Calendar.DATE, 1);
  			  row.a(new AppointmentEntry(planner, appointment, startBlock, endBlock));
    		} 			
  		}
		}
		
    // Clearing loading and notifying wakes one waiting request, if any.
    synchronized (planner)
    {
      planner.loading = false;
      planner.notify();
    }
  }

  @Override
	public void runSwingUpdate() 
	{
		// Enables saveUserSettings and clears refreshing, so stateChanged reacts to model changes
		// again.
		planner.settingsLoaded = true;
		planner.getTimeline().a(false);   
		planner.refreshing = false;
		planner.repaint();
		planner.setCursor(null);
	
		// Entries were rebuilt, so the old selection and drag range are dropped.
		planner.selected = null;
		planner.selectionStart = null;
		planner.selectionEnd = null;
	
		planner.controller.loadFinished();
	}
}
