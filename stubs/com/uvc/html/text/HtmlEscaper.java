// Stand-in for the vendor framework's HTML text escaper (com.uvc html utilities).
package com.uvc.html.text;

public final class HtmlEscaper
{
  private HtmlEscaper() {}
  
  public static String escape(String text)
  {
    if (text == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
      case '&': 
        sb.append("&amp;");
        break;
      case '<': 
        sb.append("&lt;");
        break;
      case '>': 
        sb.append("&gt;");
        break;
      case '"': 
        sb.append("&quot;");
        break;
      case '\'': 
        sb.append("&#39;");
        break;
      default: 
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
