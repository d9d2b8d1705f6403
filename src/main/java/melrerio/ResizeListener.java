/*
 * Re-lays out the panel's rows and scroll policy on each resize, skipping it while the panel is
 * dirty or has no settings.
 */
package melrerio;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

// Watches for component resize and re-lays out grid cells
class ResizeListener extends ComponentAdapter {

	final DayWeekPanel owner;

	ResizeListener(DayWeekPanel aOwner) {
		super();
		owner = aOwner;
	}

	@Override
	public void componentResized(ComponentEvent event) {
		if (owner.dirty || owner.settings == null)
			return;

		owner.resizeRows(
			false,
			false
		);
		owner.updateScrollPolicy();
	}

}
