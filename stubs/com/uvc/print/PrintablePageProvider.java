// Stand-in for the vendor framework's printing (com.uvc print toolkit): a print panel that supplies its pages one item after the other.
package com.uvc.print;

import java.awt.print.Printable;

public interface PrintablePageProvider
{
  /**
   * @return the details of item index (even indexes), or null when there is no such item
   */
  PrintDocumentPane getDetailDocument(int index, boolean isPreview);

  /**
   * @return what to print for the index: after the details (even) or the body (odd)
   */
  Printable getPrintable(int pageIndex);

  /**
   * @return true if the odd index has a body to print
   */
  boolean hasPage(int pageIndex, int numberOfPages);
}
