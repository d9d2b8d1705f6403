/*
 * Forwards resize events of the scroll pane to PlannerPanel.onComponentResized, which recomputes
 * row heights and header dates.
 */
package melrerio;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeAdapter extends ComponentAdapter {
        final PlannerPanel owner;

        ResizeAdapter(PlannerPanel owner) {
            this.owner = owner;
        }

        @Override
        public void componentResized(ComponentEvent evt) {
            owner.onComponentResized(evt);
        }
}
