// Stand-in for the vendor framework's HTML-to-text converter (com.uvc UI toolkit): renders HTML in a text pane and reads back its plain text.
package com.uvc.ui.text;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class HtmlTextConverter
{
  public HtmlTextConverter()
  {
  }

  /** The plain text of the HTML, lines joined by spaces; emptyText when the HTML holds no text. */
  public String toPlainText(String html, String emptyText, JTextPane pane)
  {
    pane.setContentType("text/html");
    pane.setText(html);
    Document document = pane.getDocument();
    String text;
    try {
      text = document.getText(0, document.getLength());
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
    text = text.replace('\n', ' ').trim();
    return text.length() == 0 ? emptyText : text;
  }
}
