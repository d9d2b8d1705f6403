/*
 * Worker task behind SubscriptionDialog.save() in background mode. run stores the dialog's
 * subscription, creating it when its folder code is 0. On success, runSwingUpdate records a new
 * subscription in lastSaved, reloads preferences and refreshes the screen.
 */
package app.calendar;

import common.UserPreferences;
import app.folders.EventFolderActions;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.ui.TaskCallback;

class SubscriptionDialogSaveTask implements TaskCallback
{
	final SubscriptionDialog dialog;
	boolean saved;
	boolean created;

	SubscriptionDialogSaveTask(final SubscriptionDialog dialog )
	{
		this.dialog = dialog;	
		saved = false;
		created = false;
	}

	@Override
	public void run()
	{
		// Decided before saveFolder runs, so it reflects whether the record already existed going
		// in.
		created = dialog.subscription.getFolderCode() == 0;
		saved = EventFolderActions.saveFolder( dialog.application.getGlobalPool(), dialog.subscription, created, true );
	}

	@Override
	public void runSwingUpdate()
	{
		dialog.setCursor( null );
		if( saved )
		{
			if( created )
				SubscriptionDialog.lastSaved = dialog.subscription;
			 ((UserPreferences) dialog.application.getUserPreferenceData()).reload();
			dialog.refreshListener.refreshScreen( RefreshType.UPDATEPREF2, null );
		}
		// The dialog closes whether or not the save succeeded.
		dialog.closeDialog();
	}
}
