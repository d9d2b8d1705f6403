// Stand-in for the vendor framework's folder-tree context (com.uvc UI toolkit): what the host hands a folder tree; the stand-in's trees need nothing from it.
package com.uvc.ui;

public class TreeContext
{
  public TreeContext()
  {
  }
}
