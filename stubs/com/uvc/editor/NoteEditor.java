// Stand-in for the vendor framework's note editor pane (com.uvc editor); the same pane as com.uvc.widgets.RichTextPane.
package com.uvc.editor;

import com.uvc.widgets.RichTextPane;

public class NoteEditor
  extends RichTextPane
{
  public NoteEditor() {}
}
