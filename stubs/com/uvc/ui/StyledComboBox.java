// Stand-in for the vendor framework's combo box (com.uvc UI toolkit): a JComboBox whose drop-down list can be wider than the box.
package com.uvc.ui;

import java.awt.Dimension;
import javax.swing.JComboBox;

public class StyledComboBox extends JComboBox
{
  private int popupWidth;
  private int maximumPopupWidth;
  private boolean layingOut;

  public StyledComboBox()
  {
  }

  public void setPopupWidth(int popupWidth)
  {
    this.popupWidth = popupWidth;
  }

  public void setMaximumPopupWidth(int maximumPopupWidth)
  {
    this.maximumPopupWidth = maximumPopupWidth;
  }

  public void doLayout()
  {
    this.layingOut = true;
    try {
      super.doLayout();
    } finally {
      this.layingOut = false;
    }
  }

  /** The look and feel sizes the drop-down list from getSize(): outside layout it gets the popup width. */
  public Dimension getSize()
  {
    Dimension size = super.getSize();
    if (!this.layingOut) {
      size.width = Math.max(size.width, this.popupWidth);
      if (this.maximumPopupWidth > 0 && size.width > this.maximumPopupWidth) {
        size.width = Math.max(super.getWidth(), this.maximumPopupWidth);
      }
    }
    return size;
  }
}
