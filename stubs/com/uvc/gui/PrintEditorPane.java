// Stand-in for the vendor framework's printable editor pane (com.uvc UI toolkit): renders a body and prints it page by page.
package com.uvc.gui;

import java.awt.print.Printable;
import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLEditorKit;

public class PrintEditorPane
  extends JEditorPane
{
  public Printable createPrintable(EditorKit kit, String body, boolean html)
  {
    if (html) {
      setEditorKit(new HTMLEditorKit());
    } else if (kit != null) {
      setEditorKit(kit);
    }
    setText(body == null ? "" : body);
    setSize(getPreferredSize());
    return getPrintable(null, null);
  }
  
  public String getDocumentText(boolean plain)
  {
    if (!plain) {
      return getText();
    }
    Document doc = getDocument();
    try
    {
      return doc.getText(0, doc.getLength());
    }
    catch (BadLocationException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
