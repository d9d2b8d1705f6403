package app.calendar;

import com.uvc.ui.TaskCallback;

class EntryDialog implements TaskCallback
{
	final EntryDataLoader loader;
	EntryDialog( final EntryDataLoader cd )
	{
		loader = cd;
	}
	
	@Override
	public void run()
	{
		loader.model.loadRows( 0 );			
	}

	@Override
	public void runSwingUpdate()
	{
		loader.model.fireTableDataChanged();				
		loader.parentDialog.setCursor( null );
	}
}
