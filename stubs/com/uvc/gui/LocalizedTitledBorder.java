// Stand-in for the vendor framework's titled border with a localized title (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.utils.LocaleUtils;
import java.awt.Font;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class LocalizedTitledBorder
  extends TitledBorder
{
  public LocalizedTitledBorder(boolean bold, String bundle, String key)
  {
    super(LocaleUtils.getString(bundle, key));
    if (bold) {
      setTitleFont(UIManager.getFont("TitledBorder.font").deriveFont(Font.BOLD));
    }
  }
  
  public void applyTo(JComponent component)
  {
    component.setBorder(this);
  }
}
