// Stand-in for the vendor framework's scroll pane set-up helper (com.uvc UI toolkit).
package com.uvc.ui;

import java.awt.Color;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ScrollPaneConfigurer
{
  private ScrollPaneConfigurer()
  {
  }

  /** Sets the scroll bar policies, the border and the viewport colour (null keeps the look and feel's); speed is the vendor's scroll speed setting, the stand-in keeps Swing's scrolling. */
  public static void configure(JScrollPane pane, boolean verticalAlways, boolean horizontalNever, boolean border, boolean opaque, Color background, int speed)
  {
    pane.setVerticalScrollBarPolicy(verticalAlways ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS : ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    pane.setHorizontalScrollBarPolicy(horizontalNever ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    if (!border) {
      pane.setBorder(BorderFactory.createEmptyBorder());
    }
    pane.setOpaque(opaque);
    pane.getViewport().setOpaque(opaque);
    if (background != null) {
      pane.getViewport().setBackground(background);
    }
  }
}
