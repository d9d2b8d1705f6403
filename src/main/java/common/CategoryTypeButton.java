/*
 * Shows a toolbar button labelled with the action's name. Each press builds a popup menu with the
 * action itself and, after a separator, one item per category of the view type, read from the
 * user's preferences. Choosing a category sends the listener a new event whose command is the
 * prefix plus the category name.
 */
package common;

import com.uvc.AppContext;
import com.uvc.data.CategoryData;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ToolbarButton;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A toolbar button that drops down the action (e.g. "Categories...") and the user's categories of a module; choosing a
 * category sends the listener the command prefix followed by the category's name.
 */
public class CategoryTypeButton
  extends ToolbarButton
{
  public CategoryTypeButton(final ActionFactory action, final String commandPrefix, final ActionListener listener, final AppContext application, final CategoryData.ViewType viewType)
  {
    setText((String)action.getValue("Name"));
    addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        JPopupMenu menu = new JPopupMenu();
        menu.add(new JMenuItem(action));
        // The categories are read on every press, so the menu reflects changes made since the last
        // one.
        CategoryData[] categories = application.getUserPreferenceData().getCategoryData(viewType);
        if (categories.length > 0) {
          menu.addSeparator();
        }
        for (int i = 0; i < categories.length; i++)
        {
          // A prefix "Category:" and a category named "Work" give the command "Category:Work".
          final String command = commandPrefix + categories[i].name;
          JMenuItem item = new JMenuItem(categories[i].name, CategoryData.getIcon(new CategoryData[] { categories[i] }, 16));
          item.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent ev)
            {
              // The event's source is the button, not the menu item.
              listener.actionPerformed(new ActionEvent(CategoryTypeButton.this, ActionEvent.ACTION_PERFORMED, command));
            }
          });
          menu.add(item);
        }
        // Opens the menu with its top at the button's lower edge.
        menu.show(CategoryTypeButton.this, 0, CategoryTypeButton.this.getHeight());
      }
    });
  }
}
