// Stand-in for the vendor framework's application base class (com.uvc.core): the services the client's application gives its modules.
package com.uvc.core;

import com.uvc.host.AddressBookModule;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;

import java.awt.Component;
import java.awt.Frame;
import java.util.Hashtable;

import javax.swing.undo.UndoManager;

public abstract class AbstractApplication
  implements ApplicationInterface
{
  private static AbstractApplication globalInstance;

  protected AbstractApplication()
  {
    globalInstance = this;
  }

  /** The running application. */
  public static AbstractApplication getGlobalInstance()
  {
    return globalInstance;
  }

  public abstract GlobalPoolInterface getGlobalPool();

  public abstract ThreadPool getThreadPool();

  public abstract UserPreferenceDataInterface getUserPreferenceData();

  public abstract UndoManager getUndoManager();

  /** The item handlers the modules registered for the module moduleId. */
  public abstract ModuleItemHandlerInterface[] getModuleItemHandlers(int moduleId);

  /** The object dragged inside the client (set by the drag source, read by the drop targets). */
  public abstract Object getDragObject();

  public abstract void setDragObject(Object dragObject);

  public abstract DesktopExtensions getDesktopExtensions();

  public abstract MessengerModuleInterface getMessengerModule();

  public abstract AddressBookModule getAddressBookModule();

  public abstract BrowserHandler getBrowserHandler();

  /** Called by a module panel when it is shown. */
  public abstract void modulePanelShown(Component panel);

  /** Shows detailPanel in a window of its own, registered in registry while it is open. */
  public abstract void showWindowDetailPanel(Frame parent, AbstractDetailPanel detailPanel, Hashtable registry);
}
