// Stand-in for the vendor framework's tooltip with a maximum width (com.uvc UI toolkit).
package com.uvc.gui;

import java.awt.Dimension;
import java.awt.Insets;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class StyledToolTip
  extends JToolTip
{
  private int maxWidth;
  
  public void setMaxWidth(int width)
  {
    this.maxWidth = width;
  }
  
  public void setDelay(int width)
  {
    setMaxWidth(width);
  }
  
  public void setTipText(String text)
  {
    if ((text != null) && (this.maxWidth > 0) && (!BasicHTML.isHTMLString(text)) && (getFontMetrics(getFont()).stringWidth(text) > this.maxWidth)) {
      text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>") + "</html>";
    }
    super.setTipText(text);
  }
  
  public Dimension getPreferredSize()
  {
    Dimension size = super.getPreferredSize();
    View view = (View)getClientProperty("html");
    if ((this.maxWidth <= 0) || (view == null) || (size.width <= this.maxWidth)) {
      return size;
    }
    Insets insets = getInsets();
    int inner = this.maxWidth - insets.left - insets.right;
    view.setSize(inner, 0.0F);
    int height = (int)Math.ceil(view.getPreferredSpan(View.Y_AXIS));
    return new Dimension(this.maxWidth, height + insets.top + insets.bottom);
  }
}
