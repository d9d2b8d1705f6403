/*
 * Background task for the subscriptions panel: run loads the table rows, then runSwingUpdate
 * refreshes the table and resets the dialog cursor.
 */
package app.calendar;

import com.uvc.ui.TaskCallback;

class LoadSubscriptionsTask implements TaskCallback
{
	final CalendarSubscriptionsPanel panel;
	LoadSubscriptionsTask( final CalendarSubscriptionsPanel panel )
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
		panel.model.loadRows( 0 );			
	}

	@Override
	public void runSwingUpdate()
	{
		panel.model.fireTableDataChanged();				
		panel.parentDialog.setCursor( null );
	}
}
