// Stand-in for the vendor framework's colour picker (com.uvc UI toolkit): a colour swatch button that opens a JColorChooser; the value is the colour's RGB int.
package com.uvc.ui.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

public class ColorChooser extends JButton implements ActionListener
{
  private Color color = Color.WHITE;
  private Color defaultColor;

  public ColorChooser()
  {
    setIcon(new Icon()
    {
      public void paintIcon(Component c, Graphics g, int x, int y)
      {
        g.setColor(ColorChooser.this.color);
        g.fillRect(x, y, getIconWidth(), getIconHeight());
        g.setColor(Color.GRAY);
        g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
      }

      public int getIconWidth()
      {
        return 32;
      }

      public int getIconHeight()
      {
        return 14;
      }
    });
    setPreferredSize(new Dimension(48, 24));
    addActionListener(this);
  }

  /** defaultColor: the colour the picker offers first when none was chosen (null: the current one). */
  public void setColor(Color color, Color defaultColor)
  {
    this.color = color;
    this.defaultColor = defaultColor;
    repaint();
  }

  public void setColorValue(int rgb)
  {
    this.color = new Color(rgb);
    repaint();
  }

  public int getColorValue()
  {
    return this.color.getRGB() & 0xFFFFFF;
  }

  public void actionPerformed(ActionEvent event)
  {
    Color chosen = JColorChooser.showDialog(this, getToolTipText(), this.defaultColor != null ? this.defaultColor : this.color);
    if (chosen != null) {
      this.color = chosen;
      repaint();
    }
  }
}
