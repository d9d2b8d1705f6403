/*
 * When run, takes the dialog's parent event, which must be a PlannerEvent, and opens it through
 * the panel at the stored view index.
 */
package melrerio;

import com.uvc.module.SaveRunnable;

class EntryOpenRunnable extends SaveRunnable
{
    final EntryDialog entry;
    final int viewIndex;
    final MelreRioPanel owner;

    EntryOpenRunnable(MelreRioPanel dayplannerpanel, EntryDialog _pEntry, int i)
    {
        super();
        owner = dayplannerpanel;
        entry = _pEntry;
        viewIndex = i;
    }

    @Override
    public void run()
    {
        PlannerEvent dayplannerevent = (PlannerEvent)entry.getParentEvent();
        owner.openEntry(0, viewIndex, dayplannerevent);
    }
}
