// Stand-in for the vendor framework's icon label, a plain JLabel (com.uvc UI toolkit).
package com.uvc.ui.widgets;

import javax.swing.JLabel;

public class IconLabel extends JLabel
{
  public IconLabel()
  {
  }

  public IconLabel(boolean opaque)
  {
    setOpaque(opaque);
  }
}
