// Stand-in for the vendor framework's combo item with an icon (com.uvc UI toolkit), drawn by IconListRenderer.
package com.uvc.ui.renderers;

import javax.swing.Icon;

public class IconItem
{
  final Icon icon;
  final String text;

  public IconItem(Icon icon, String text)
  {
    this.icon = icon;
    this.text = text;
  }

  public String toString()
  {
    return this.text;
  }
}
