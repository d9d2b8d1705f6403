// Stand-in for the vendor framework's printing (com.uvc print toolkit): the text pane a print panel writes a styled document into.
package com.uvc.print;

import javax.swing.JTextPane;

public class PrintDocumentPane extends JTextPane
{
  public PrintDocumentPane()
  {
    super();
  }
}
