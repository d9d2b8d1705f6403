// Stand-in for the vendor framework's scroll pane (com.uvc UI toolkit): a JScrollPane, with or without its border.
package com.uvc.ui;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class ScrollPanel extends JScrollPane
{
  public ScrollPanel(boolean borderless)
  {
    if (borderless) {
      setBorder(BorderFactory.createEmptyBorder());
    }
    getVerticalScrollBar().setUnitIncrement(16);
  }
}
