// Stand-in for the vendor framework's rich text pane (com.uvc widgets): loads stored notes (HTML, RTF or plain text).
package com.uvc.widgets;

import java.io.IOException;
import java.io.StringReader;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

public class RichTextPane
  extends JTextPane
{
  public RichTextPane()
  {
    setEditable(false);
  }
  
  public void setContent(String content)
  {
    if (content == null) {
      content = "";
    }
    String start = content.trim().toLowerCase();
    if (start.startsWith("{\\rtf"))
    {
      RTFEditorKit kit = new RTFEditorKit();
      setEditorKit(kit);
      try
      {
        kit.read(new StringReader(content), getDocument(), 0);
        return;
      }
      catch (IOException e)
      {
        throw new IllegalArgumentException("unreadable RTF note", e);
      }
      catch (BadLocationException e)
      {
        throw new IllegalArgumentException("unreadable RTF note", e);
      }
    }
    if ((start.startsWith("<html")) || (start.startsWith("<!doctype html")) || (start.startsWith("<body")))
    {
      setEditorKit(new HTMLEditorKit());
      setText(content);
      return;
    }
    setContentType("text/plain");
    setText(content);
  }
}
