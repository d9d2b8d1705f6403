/*
 * Background job that writes the subscriptions panel's model to the server. run saves new or
 * modified rows and deletes removed ones on a worker thread. runSwingUpdate then reloads
 * preferences, informs the user and refreshes the screen, but only if something was written.
 */
package app.calendar;

import common.UserPreferences;
import app.folders.EventFolderActions;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.ui.MessageDialogs;
import com.uvc.ui.TaskCallback;
import com.uvc.utils.LocaleUtils;

import javax.swing.JOptionPane;

class SaveSubscriptionsTask implements TaskCallback
{
	boolean saved;
	final CalendarSubscriptionsPanel owner;

	SaveSubscriptionsTask(CalendarSubscriptionsPanel panel)
	{
		owner = panel;
		saved = false;
	}

	@Override
	public void run()
	{
      	// The rows are copied to an array before the loop. A folder code of 0 means the row was
      	// never stored, so that row is saved with the create flag set.
      	for( GroupFolderData subscription : (GroupFolderData[]) owner.model.rows.toArray(new GroupFolderData[0]))
       		if(subscription.bModified || subscription.getFolderCode() == 0)
       		{
       			saved = true;
       			EventFolderActions.saveFolder(owner.globalPool, subscription, subscription.getFolderCode() == 0, true );
       		}
      	// Any removed row sets saved, but only rows with a nonzero folder code are deleted. A row
      	// added and then removed before any save never existed on the server.
      	Object [] del = owner.model.removedRows.toArray();
      	if( del.length > 0 )
      		 saved = true;
      	for( Object obj : del )
      	{
      		GroupFolderData subscription = (GroupFolderData)obj;
      		if(subscription.getFolderCode() != 0)
       			EventFolderActions.deleteFolder(owner.globalPool,subscription, true );
      	}
      	// Releases the WaitObject created in saveSubscriptions once both loops have finished.
      	owner.saveWaitObj.markReady();		
	}

	@Override
	public void runSwingUpdate()
	{
		if( saved )
		{
			
			 ((UserPreferences) owner.application.getUserPreferenceData()).reload();
			 MessageDialogs.showMessage( null, owner.bundle.getString("To_activate_your_newly_created_subscriptions_please_place_a_checkmark_\nbeside_them_in_the_'Show_Live_Calendars'_list" ),
					LocaleUtils.getString( "Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.INFORMATION_MESSAGE, false );
			owner.refreshListener.refreshScreen( RefreshType.UPDATEPREF2, false );
		}
	}

}
