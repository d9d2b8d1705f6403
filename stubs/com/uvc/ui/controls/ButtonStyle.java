// Stand-in for the vendor framework's button styles (com.uvc UI toolkit): how a styled button draws its border and background.
package com.uvc.ui.controls;

public class ButtonStyle
{
  public static final ButtonStyle STANDARD = new ButtonStyle(true, true);
  public static final ButtonStyle LINK = new ButtonStyle(false, false);
  public static final ButtonStyle PLAIN = new ButtonStyle(false, false);
  public static final ButtonStyle ICON = new ButtonStyle(false, false);
  public static final ButtonStyle DROP_DOWN = new ButtonStyle(true, false);

  public final boolean borderPainted;
  public final boolean contentAreaFilled;

  private ButtonStyle(boolean borderPainted, boolean contentAreaFilled)
  {
    this.borderPainted = borderPainted;
    this.contentAreaFilled = contentAreaFilled;
  }
}
