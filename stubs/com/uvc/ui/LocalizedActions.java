// Stand-in for the vendor framework's localized Action factory, ActionFactory under another name (com.uvc UI toolkit).
package com.uvc.ui;

import java.awt.event.ActionListener;

public class LocalizedActions extends ActionFactory
{
  private LocalizedActions(String name, String command, ActionListener listener)
  {
    super(name, null, command, listener);
  }
}
