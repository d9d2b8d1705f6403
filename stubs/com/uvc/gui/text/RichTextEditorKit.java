// Stand-in for the vendor framework's rich text editor kit (com.uvc UI toolkit): a styled kit that reads RTF.
package com.uvc.gui.text;

import javax.swing.text.rtf.RTFEditorKit;

public class RichTextEditorKit
  extends RTFEditorKit
{
  public RichTextEditorKit() {}
}
