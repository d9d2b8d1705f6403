// Stand-in for the vendor framework's look-and-feel button strip factory interface (com.uvc swing extensions).
package com.uvc.swingext;

import java.awt.event.ActionListener;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

public interface ButtonStripHandlerInterface
{
  JComponent createButtonStrip();
  
  AbstractButton createButton(String bundle, String key, Icon icon, boolean first, boolean last, ActionListener listener);
  
  JComponent createToggleButton(String bundle, String key, Icon icon, boolean first, boolean last, ActionListener listener, boolean grouped, boolean selected);
}
