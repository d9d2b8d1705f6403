// Stand-in for the vendor framework's length-limited text document (com.uvc UI toolkit): a PlainDocument that refuses text beyond the maximum length.
package com.uvc.ui;

import java.awt.Toolkit;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedDocument extends PlainDocument
{
  private final int maxLength;

  /** flag: a vendor option, false at every call site. */
  public LimitedDocument(int maxLength, boolean flag)
  {
    this.maxLength = maxLength;
  }

  public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
  {
    if (text == null) {
      return;
    }
    int room = this.maxLength - getLength();
    if (room <= 0) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    if (text.length() > room) {
      text = text.substring(0, room);
      Toolkit.getDefaultToolkit().beep();
    }
    super.insertString(offset, text, attributes);
  }
}
