/*
 * Loads the calendar category, priority and flag icons once per instance so the views can share
 * them.
 */
package melrerio;

import com.uvc.ui.icons.IconLoader;

import javax.swing.ImageIcon;

public class IconSet {
    /**
     * Indexed by category value; the last slot holds a blank icon.
     */
    ImageIcon[] categoryIcons = new ImageIcon[]{IconLoader.getIcon("Calendar/Business"), IconLoader.getIcon("Calendar/Personal"), IconLoader.getIcon("Calendar/Call"), IconLoader.getIcon("Calendar/Birthday"), IconLoader.getIcon("Calendar/Holiday"), IconLoader.getIcon("Calendar/Ring"), IconLoader.getIcon("Calendar/Martini"), IconLoader.getIcon("empty16")};
    /**
     * Only priority 2 has an icon; indexes 0 and 1 stay null, so callers must allow for a null
     * icon.
     */
    ImageIcon[] priorityIcons = new ImageIcon[]{null, null, IconLoader.getIcon("Attention")};
    ImageIcon privateIcon = IconLoader.getIcon("Private");
    /**
     * Each Alt field refers to the same icon object as the field just before it.
     */
    ImageIcon privateIconAlt = this.privateIcon;
    ImageIcon repeatIcon = IconLoader.getIcon("Repeat");
    ImageIcon repeatIconAlt = this.repeatIcon;
    ImageIcon alertIcon = IconLoader.getIcon("Alert");
    ImageIcon alertIconAlt = this.alertIcon;
    ImageIcon attachedIcon = IconLoader.getIcon("Attached");
    ImageIcon attachedIconAlt = this.attachedIcon;

    IconSet() {
    }
}
