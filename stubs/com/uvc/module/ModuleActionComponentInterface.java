// Stand-in for the vendor framework's module action contract (com.uvc.module): the menus, toolbar items and quick links a module gives the host window.
package com.uvc.module;

import java.awt.ComponentOrientation;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;

public interface ModuleActionComponentInterface
{
  public static enum LoadingPhase
  {
    PHASE1;
  }

  public static enum ParentType
  {
    MAIN_TOOLBAR, MENUBAR, VIEW, GO, DEFAULT;
  }

  /** Re-reads the texts after a change of language */
  public void updateLanguage();

  public void applyOrientation(ComponentOrientation orientation);

  /** The module's menu items (com.uvc.data.ModuleActionComponentData) for the host's menu bar */
  public List setupMainMenuItems(LoadingPhase phase);

  /** Called by the host when menu (of the type) opens, to enable and select its items */
  public void updateUIMainMenu(JMenu menu, ParentType type);

  /** The module's toolbar items (com.uvc.data.ModuleActionComponentData) */
  public List setupToolbarItems(LoadingPhase phase);

  /** Adds the module's quick links to panel, gap pixels apart */
  public void setupQuickLinks(JPanel panel, int gap);
}
