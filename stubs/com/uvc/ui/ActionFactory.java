// Stand-in for the vendor framework's localized Action factory (com.uvc UI toolkit): each action is itself an Action that passes on the very action-command String it was given.
package com.uvc.ui;

import com.uvc.ui.icons.IconLoader;
import com.uvc.utils.LocaleUtils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionFactory extends AbstractAction
{
  private final String command;
  private final ActionListener listener;

  protected ActionFactory(String name, String longName, String command, ActionListener listener)
  {
    super(name);
    this.command = command;
    this.listener = listener;
    if (longName != null) {
      putValue(Action.LONG_DESCRIPTION, longName);
      putValue(Action.SHORT_DESCRIPTION, longName);
    }
    putValue(Action.ACTION_COMMAND_KEY, command);
  }

  static String text(String bundle, String key)
  {
    if (key == null || bundle == null) {
      return key;
    }
    return LocaleUtils.getString(bundle, key);
  }

  public void actionPerformed(ActionEvent event)
  {
    if (this.listener != null) {
      this.listener.actionPerformed(new ActionEvent(event.getSource(), event.getID(), this.command, event.getWhen(), event.getModifiers()));
    }
  }

  public void setIconName(String iconName)
  {
    putValue(Action.SMALL_ICON, IconLoader.getIcon(iconName));
  }

  public static ActionFactory create(String bundle, String key, String command, ActionListener listener)
  {
    return new ActionFactory(text(bundle, key), null, command, listener);
  }

  public static ActionFactory createAction(String bundle, String key, String command, ActionListener listener)
  {
    return new ActionFactory(text(bundle, key), null, command, listener);
  }

  public static ActionFactory createAction(String bundle, String key, String menuKey, String command)
  {
    return new ActionFactory(text(bundle, key), text(bundle, menuKey), command, null);
  }

  public static ActionFactory createAction(String bundle, String key, String menuKey, String command, ActionListener listener)
  {
    return new ActionFactory(text(bundle, key), text(bundle, menuKey), command, listener);
  }

  /** The three flags are display flags of the vendor API; every caller passes (true, false, false), its standard look. */
  public static ActionFactory createAction(String bundle, String key, String menuKey, String command, ActionListener listener, boolean flag1, boolean flag2, boolean flag3)
  {
    return new ActionFactory(text(bundle, key), text(bundle, menuKey), command, listener);
  }

  public static ActionFactory createShortAction(String bundle, String key, String command, ActionListener listener)
  {
    return new ActionFactory(text(bundle, key), null, command, listener);
  }

  public static ActionFactory createLabeled(String bundle, String key, String menuKey, String command, ActionListener listener)
  {
    return new ActionFactory(text(bundle, key), text(bundle, menuKey), command, listener);
  }

  public static ActionFactory createMenuAction(String bundle, String key, String menuKey, String command, ActionListener listener)
  {
    return new ActionFactory(text(bundle, key), text(bundle, menuKey), command, listener);
  }

  public static ActionFactory createSimpleMenuAction(String bundle, String key, String command, ActionListener listener)
  {
    return new ActionFactory(text(bundle, key), null, command, listener);
  }

  /** The three flags are display flags of the vendor API; every caller passes (true, false, false), its standard look. */
  public static ActionFactory createToolbarAction(String bundle, String key, String menuKey, String command, ActionListener listener, boolean flag1, boolean flag2, boolean flag3)
  {
    return new ActionFactory(text(bundle, key), text(bundle, menuKey), command, listener);
  }
}
