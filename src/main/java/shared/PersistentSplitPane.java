package shared;

import com.uvc.utils.PreferenceProperties;
import java.awt.Component;
import javax.swing.JSplitPane;

/**
 * A vertical split pane whose divider position is kept in a preference store under a key (section "SplitPane").
 */
public class PersistentSplitPane
  extends JSplitPane
{
  public PersistentSplitPane()
  {
    super(VERTICAL_SPLIT);
    // When the pane is resized, the top component takes 70% of the extra or lost height.
    setResizeWeight(0.7D);
  }
  
  /** Puts top and bottom into the pane, moves the divider where it was last left and keeps it in props from now on. */
  public void restoreLayout(final PreferenceProperties props, final String key, Component top, Component bottom)
  {
    setTopComponent(top);
    setBottomComponent(bottom);
    int location = props.getInt("SplitPane", key, -1);
    // A stored value of -1 means nothing is stored yet, and 0 is ignored. In both cases the
    // divider keeps its default place.
    if (location > 0) {
      setDividerLocation(location);
    }
    // The listener is added after the restore, so the restore is not written back. Every later
    // move is stored at once.
    addPropertyChangeListener("dividerLocation", e -> props.setInt("SplitPane", key, getDividerLocation()));
  }
}
