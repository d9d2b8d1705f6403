// Stand-in for the vendor framework's tooltip helpers (re-show at a new place, hide) built on ToolTipManager.
package widgets.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Hides tooltips by toggling the shared ToolTipManager off and on; refresh does that later on the
 * event thread, then replays mouse-entered at the event's point.
 */
public final class ToolTipHelper
{
  private ToolTipHelper() {}
  
  public static void refresh(MouseEvent event)
  {
    final Component source = event.getComponent();
    final int x = event.getX();
    final int y = event.getY();
    final int modifiers = event.getModifiersEx();
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        ToolTipManager manager = ToolTipManager.sharedInstance();
        manager.setEnabled(false);
        manager.setEnabled(true);
        manager.mouseEntered(new MouseEvent(source, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), modifiers, x, y, 0, false));
      }
    });
  }
  
  public static void dismiss()
  {
    ToolTipManager manager = ToolTipManager.sharedInstance();
    manager.setEnabled(false);
    manager.setEnabled(true);
  }
}
