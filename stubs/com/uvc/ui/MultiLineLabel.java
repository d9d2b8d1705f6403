// Stand-in for the vendor framework's multi-line label (com.uvc UI toolkit): a LabelField that shows line breaks, wraps when asked and keeps at most maxLines lines.
package com.uvc.ui;

public class MultiLineLabel extends LabelField
{
  private boolean wrapText = true;
  private int maxLines;
  private String plainText;

  public MultiLineLabel(boolean opaque, boolean centered)
  {
    setOpaque(opaque);
    if (centered) {
      setHorizontalAlignment(CENTER);
    }
  }

  public void setWrapText(boolean wrapText)
  {
    this.wrapText = wrapText;
    setText(this.plainText);
  }

  public void setMaxLines(int maxLines)
  {
    this.maxLines = maxLines;
    setText(this.plainText);
  }

  public void setText(String text)
  {
    this.plainText = text;
    if (text == null || (text.indexOf('\n') < 0 && !this.wrapText)) {
      super.setText(text);
      return;
    }
    String[] lines = text.split("\n");
    int count = this.maxLines > 0 ? Math.min(this.maxLines, lines.length) : lines.length;
    StringBuilder html = new StringBuilder(this.wrapText ? "<html>" : "<html><nobr>");
    for (int i = 0; i < count; i++) {
      if (i > 0) {
        html.append("<br>");
      }
      html.append(lines[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }
    super.setText(html.toString());
  }
}
