// Stand-in for the vendor framework's XML helper (com.uvc.xml): escapes text for XML elements.
package com.uvc.xml;

public class XmlHelper
{
  public static final XmlHelper instance = new XmlHelper();

  private XmlHelper()
  {
  }

  /** text with & < > " ' written as entities */
  public String escape(String text)
  {
    StringBuilder result = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
      case '&':
        result.append("&amp;");
        break;
      case '<':
        result.append("&lt;");
        break;
      case '>':
        result.append("&gt;");
        break;
      case '"':
        result.append("&quot;");
        break;
      case '\'':
        result.append("&apos;");
        break;
      default:
        result.append(c);
      }
    }
    return result.toString();
  }
}
