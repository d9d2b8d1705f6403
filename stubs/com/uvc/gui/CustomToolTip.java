// Stand-in for the vendor framework's tooltip under its other name (same as com.uvc.gui.StyledToolTip).
package com.uvc.gui;

public class CustomToolTip
  extends StyledToolTip
{
  public CustomToolTip() {}
}
