package common;

import com.uvc.AppContext;
import com.uvc.data.CategoryData.ViewType;
import com.uvc.ui.ToolbarItem;
import com.uvc.ui.icons.ArrowIcon;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import resources.AppGlobals;

/**
 * The Categories toolbar button: a click runs its action (the category dialog); a press on the arrow at its right
 * edge drops down the category types, each sending the type command to the listener from its place in the menu.
 */
public class CategoryToolbarButton
  extends ToolbarItem
{
  private final String typeCommand;
  private final ActionListener listener;
  
  public CategoryToolbarButton(Action action, String typeCommand, ActionListener listener, AppContext session, ViewType viewType)
  {
    this.typeCommand = typeCommand;
    this.listener = listener;
    setAction(action);
    setIcon(new ArrowIcon());
    setHorizontalTextPosition(LEADING);
    addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        // Only a press on the rightmost 14 pixels, the arrow, opens the menu.
        if ((isEnabled()) && (e.getX() >= getWidth() - 14)) {
          showTypes();
        }
      }
    });
  }
  
  void showTypes()
  {
    JPopupMenu menu = new JPopupMenu();
    String[] types = AppGlobals.getStringArray("AppointmentCategoryText");
    for (int i = 0; i < types.length; i++)
    {
      JMenuItem item = new JMenuItem(types[i]);
      // All items send the same typeCommand; the event's source is the menu item, whose text and
      // place tell the type.
      item.setActionCommand(this.typeCommand);
      item.addActionListener(this.listener);
      menu.add(item);
    }
    // Cleared so that releasing the mouse over the button does not also run its action.
    getModel().setArmed(false);
    getModel().setPressed(false);
    // The menu drops down below the button.
    menu.show(this, 0, getHeight());
  }
}
