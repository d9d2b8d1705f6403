// Stand-in for the vendor framework's list renderer for IconItems (com.uvc UI toolkit): shows the item's icon beside its text.
package com.uvc.ui.renderers;

import java.awt.Component;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class IconListRenderer extends DefaultListCellRenderer
{
  public IconListRenderer()
  {
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused)
  {
    super.getListCellRendererComponent(list, value, index, selected, focused);
    if (value instanceof IconItem) {
      setIcon(((IconItem)value).icon);
      setText(((IconItem)value).text);
    }
    return this;
  }
}
