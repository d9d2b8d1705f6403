// Stand-in for the vendor framework's shared time-slot setting (com.uvc widgets).
package com.uvc.widgets;

public class SlotConfig
{
  public static int slotsPerHour = 2;
}
