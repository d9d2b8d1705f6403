// Stand-in for the vendor framework's localized menu (com.uvc UI toolkit): a JMenu whose handler refreshes its items each time it opens.
package com.uvc.ui;

import com.uvc.module.ModuleActionComponentInterface;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ActionMenu extends JMenu
{
  private ModuleActionComponentInterface handler;

  public ActionMenu()
  {
  }

  /** topLevel: the menu sits in the menu bar (vendor flag; the text and command are set the same way). */
  public ActionMenu(String bundle, String key, String actionCommand, boolean topLevel)
  {
    super(ActionFactory.text(bundle, key));
    setActionCommand(actionCommand);
  }

  public void setHandler(ModuleActionComponentInterface handler)
  {
    if (this.handler == null) {
      addMenuListener(new MenuListener()
      {
        public void menuSelected(MenuEvent event)
        {
          ActionMenu.this.handler.updateUIMainMenu(ActionMenu.this, ModuleActionComponentInterface.ParentType.DEFAULT);
        }

        public void menuDeselected(MenuEvent event)
        {
        }

        public void menuCanceled(MenuEvent event)
        {
        }
      });
    }
    this.handler = handler;
  }
}
