// Stand-in for the vendor framework's notes editor kit (com.uvc UI toolkit): an HTML editor kit whose documents use the user's font size.
package com.uvc.ui.editor;

import java.awt.Component;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class NotesEditorKit extends HTMLEditorKit
{
  /** Where the notes' attachments come from; set by the entry dialog for the vendor's attachment links. */
  public Object attachmentSource;
  private float fontSize = 12.0F;

  public NotesEditorKit()
  {
  }

  /** The arguments serve the vendor's remote content (images, links, spell server), which the stand-in does not load. */
  public void init(Object context, Component owner, Object threadPool, boolean flag, boolean sandboxRestricted)
  {
  }

  public void setFontSize(float fontSize)
  {
    this.fontSize = fontSize;
  }

  public Document createDefaultDocument()
  {
    HTMLDocument document = (HTMLDocument)super.createDefaultDocument();
    document.getStyleSheet().addRule("body { font-size: " + Math.round(this.fontSize) + "pt; }");
    return document;
  }
}
