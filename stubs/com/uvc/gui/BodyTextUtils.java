// Stand-in for the vendor framework's message-body converters (com.uvc UI toolkit): RTF or plain text to printable HTML.
package com.uvc.gui;

import com.uvc.html.text.HtmlEscaper;
import java.io.IOException;
import java.io.StringReader;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.rtf.RTFEditorKit;

public final class BodyTextUtils
{
  private BodyTextUtils() {}
  
  public static String rtfToText(String rtf, EditorKit kit)
  {
    if (!(kit instanceof RTFEditorKit)) {
      kit = new RTFEditorKit();
    }
    Document doc = kit.createDefaultDocument();
    try
    {
      kit.read(new StringReader(rtf), doc, 0);
      return plainToText(doc.getText(0, doc.getLength()), null, true);
    }
    catch (IOException e)
    {
      throw new IllegalArgumentException("unreadable RTF text", e);
    }
    catch (BadLocationException e)
    {
      throw new IllegalArgumentException("unreadable RTF text", e);
    }
  }
  
  public static String plainToText(String text, String lineBreak, boolean html)
  {
    if (text == null) {
      return "";
    }
    if (!html) {
      return text;
    }
    String br = lineBreak == null ? "<br>" : lineBreak;
    return HtmlEscaper.escape(text).replace("\r\n", "\n").replace("\r", "\n").replace("\n", br);
  }
}
