// Stand-in for the vendor framework's calendar-grid scroll pane (background image/colour and caption).
package gui.scroll;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.UIManager;

public class GridScrollPane
  extends JScrollPane
{
  private Image backgroundImage;
  private int paintMode;
  private Color backgroundColor;
  private String title;
  
  public GridScrollPane()
  {
    this.paintMode = 0;
  }
  
  protected JViewport createViewport()
  {
    return new BackgroundViewport();
  }
  
  public void setStyle(int style)
  {
    if (style != 0)
    {
      setBorder(BorderFactory.createEmptyBorder());
      setViewportBorder(null);
    }
    else
    {
      setBorder(UIManager.getBorder("ScrollPane.border"));
    }
    repaint();
  }
  
  public void setBackgroundColor(Color color)
  {
    this.backgroundColor = color;
    getViewport().setBackground(color);
    repaint();
  }
  
  public void setBackgroundImage(Image image, int paintMode, JComponent view)
  {
    this.backgroundImage = image;
    this.paintMode = paintMode;
    if (view != null) {
      view.setOpaque(false);
    }
    if (image != null)
    {
      getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    }
    getViewport().repaint();
  }
  
  public void setTitle(String title, boolean repaintNow)
  {
    this.title = title;
    if (repaintNow) {
      getViewport().repaint();
    }
  }
  
  class BackgroundViewport
    extends JViewport
  {
    BackgroundViewport() {}
    
    protected void paintComponent(Graphics g)
    {
      Color color = GridScrollPane.this.backgroundColor;
      if (color == null) {
        color = getBackground();
      }
      if (color != null)
      {
        g.setColor(color);
        g.fillRect(0, 0, getWidth(), getHeight());
      }
      Image image = GridScrollPane.this.backgroundImage;
      if (image == null) {
        return;
      }
      int w = image.getWidth(this);
      int h = image.getHeight(this);
      if ((w <= 0) || (h <= 0)) {
        return;
      }
      if (GridScrollPane.this.paintMode == 2)
      {
        g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
      }
      else if (GridScrollPane.this.paintMode == 1)
      {
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
          clip = new Rectangle(0, 0, getWidth(), getHeight());
        }
        for (int y = clip.y / h * h; y < clip.y + clip.height; y += h) {
          for (int x = clip.x / w * w; x < clip.x + clip.width; x += w) {
            g.drawImage(image, x, y, this);
          }
        }
      }
      else
      {
        g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, this);
      }
    }
    
    public void paint(Graphics g)
    {
      super.paint(g);
      String text = GridScrollPane.this.title;
      if ((text == null) || (text.length() == 0)) {
        return;
      }
      Font font = UIManager.getFont("Label.font");
      if (font == null) {
        font = getFont();
      }
      g.setFont(font.deriveFont(Font.BOLD));
      FontMetrics fm = g.getFontMetrics();
      int tw = fm.stringWidth(text) + 12;
      int th = fm.getHeight() + 4;
      int x = getComponentOrientation().isLeftToRight() ? getWidth() - tw - 4 : 4;
      g.setColor(new Color(0, 0, 0, 96));
      g.fillRoundRect(x, 4, tw, th, 8, 8);
      g.setColor(Color.white);
      g.drawString(text, x + 6, 6 + fm.getAscent());
    }
  }
}
