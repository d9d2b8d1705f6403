// Stand-in for the vendor framework's HTML string helpers (com.uvc UI toolkit): tag search and body extraction.
package com.uvc.gui.text;

import javax.swing.text.html.HTML;

public final class HtmlUtils
{
  private HtmlUtils() {}
  
  public static int indexOfTag(String html, int from, boolean closingTag, boolean caseSensitive, HTML.Tag[] tags)
  {
    if (html == null) {
      return -1;
    }
    String text = caseSensitive ? html : html.toLowerCase();
    int best = -1;
    for (int i = 0; i < tags.length; i++)
    {
      String name = tags[i].toString();
      String open = (closingTag ? "</" : "<") + (caseSensitive ? name : name.toLowerCase());
      int index = text.indexOf(open, from);
      while (index != -1)
      {
        int end = index + open.length();
        char next = end < text.length() ? text.charAt(end) : '>';
        if ((next == '>') || (next == '/') || (Character.isWhitespace(next))) {
          break;
        }
        index = text.indexOf(open, end);
      }
      if ((index != -1) && ((best == -1) || (index < best))) {
        best = index;
      }
    }
    return best;
  }
  
  public static String extractBody(String html, boolean includeBodyTag)
  {
    int start = indexOfTag(html, 0, false, false, new HTML.Tag[] { HTML.Tag.BODY });
    if (start == -1)
    {
      start = indexOfTag(html, 0, false, false, new HTML.Tag[] { HTML.Tag.HTML });
      if (start == -1) {
        return html;
      }
    }
    int contentStart = html.indexOf('>', start);
    if (contentStart == -1) {
      return html;
    }
    contentStart++;
    int end = indexOfTag(html, contentStart, true, false, new HTML.Tag[] { HTML.Tag.BODY, HTML.Tag.HTML });
    if (end == -1) {
      end = html.length();
    }
    if (includeBodyTag)
    {
      int closeEnd = html.indexOf('>', end);
      return html.substring(start, closeEnd == -1 ? html.length() : closeEnd + 1);
    }
    return html.substring(contentStart, end);
  }
}
