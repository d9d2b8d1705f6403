// Stand-in for the vendor framework's file chooser, com.uvc.ui.UVCFileChooser under another name (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.ui.UVCFileChooser;
import java.awt.Component;

public class FileChooser extends UVCFileChooser
{
  private FileChooser(boolean acceptAll)
  {
    super(acceptAll);
  }

  public static FileChooser getInstance(Component owner, boolean acceptAll)
  {
    return new FileChooser(acceptAll);
  }
}
