// Stand-in for the vendor framework's static UI helpers, ColorUtil under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class UiUtils extends ColorUtil
{
  private UiUtils()
  {
  }
}
