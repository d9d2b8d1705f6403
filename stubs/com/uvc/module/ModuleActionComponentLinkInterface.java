// Stand-in for the vendor framework's cross-module link contract (com.uvc.module): the "new item from ..." actions a module offers in another module.
package com.uvc.module;

import com.uvc.data.ModuleActionComponentData;

import java.awt.event.ActionEvent;

public interface ModuleActionComponentLinkInterface
{
  public static enum ItemType
  {
    MENUITEM, TOOLBARITEM;
  }

  /** The link items for the other module's window callback (kept until released) */
  public ModuleActionComponentData[] getModuleUILinkItems(ItemType itemType, Object callback);

  public void releaseModuleUILinkItems(ItemType itemType, Object callback);

  /** Enables the link items of callback for the items selected in the other module */
  public void updateModuleUILinkItems(ItemType itemType, Object callback, int userCode, Object[] selected);

  /** Runs the link action on the selected items of the other module; onSave runs once the new item is saved */
  public void moduleUILinkActionPerformed(ActionEvent event, int userCode, Object[] selected, SaveRunnable onSave);
}
