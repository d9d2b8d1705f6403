// Stand-in for the vendor framework's localized caption label over a scroll pane (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.utils.LocaleUtils;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class LocalizedScrollHeader
  extends JLabel
{
  public LocalizedScrollHeader(boolean bold, String bundle, String key)
  {
    super(LocaleUtils.getString(bundle, key));
    if (bold) {
      setFont(getFont().deriveFont(Font.BOLD));
    }
    setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
  }
  
  public void attachTo(JScrollPane pane)
  {
    pane.setColumnHeaderView(this);
  }
}
