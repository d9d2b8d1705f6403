// Stand-in for the vendor framework's day-name column header renderer (com.uvc UI toolkit).
package com.uvc.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class HeaderRenderer
  extends DefaultTableCellRenderer
{
  private String longName;
  private String shortName;
  private Color borderColor;
  private Color lowColor;
  private int style;
  
  public HeaderRenderer()
  {
    this.style = 1;
    setHorizontalAlignment(CENTER);
    setOpaque(false);
  }
  
  public void setDayNames(String longName, String shortName)
  {
    this.longName = longName;
    this.shortName = shortName;
  }
  
  public void setBorderColor(Color color)
  {
    this.borderColor = color;
  }
  
  public void setLowColor(Color color)
  {
    this.lowColor = color;
  }
  
  public void setStyle(int style)
  {
    this.style = style;
  }
  
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    String text = value == null ? "" : value.toString();
    if (this.longName != null)
    {
      text = this.longName;
      if ((table != null) && (this.shortName != null) && (column >= 0) && (column < table.getColumnCount()))
      {
        int width = table.getColumnModel().getColumn(column).getWidth();
        if (getFontMetrics(getFont()).stringWidth(this.longName) + 6 > width) {
          text = this.shortName;
        }
      }
    }
    if ((table != null) && (table.getTableHeader() != null))
    {
      setFont(table.getTableHeader().getFont());
      setForeground(table.getTableHeader().getForeground());
      setBackground(table.getTableHeader().getBackground());
    }
    setText(text);
    return this;
  }
  
  protected void paintComponent(Graphics g)
  {
    Color top = getBackground();
    if (top == null) {
      top = UIManager.getColor("TableHeader.background");
    }
    Color low = this.lowColor != null ? this.lowColor : top;
    if (this.style == 0)
    {
      g.setColor(low);
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    else
    {
      ((Graphics2D)g).setPaint(new GradientPaint(0.0F, 0.0F, top, 0.0F, getHeight(), low));
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    super.paintComponent(g);
    Color line = this.borderColor;
    if (line == null) {
      line = UIManager.getColor("Table.gridColor");
    }
    if (line != null)
    {
      g.setColor(line);
      g.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
      if (getComponentOrientation().isLeftToRight()) {
        g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1);
      } else {
        g.drawLine(0, 0, 0, getHeight() - 1);
      }
    }
  }
}
