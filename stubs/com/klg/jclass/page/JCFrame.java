// Stand-in for JClass PageLayout (commercial print layout library): a frame of styled text lines (wrapped to its width) and pasted components.
package com.klg.jclass.page;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;

public class JCFrame
{
  private static final Graphics2D METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

  double width;
  /** lines: Object[]{JCTextStyle lineStyle, Vector runs of Object[]{JCTextStyle, String}}; the last one is open */
  final Vector lines = new Vector();
  /** Object[]{JComponent, JCUnit.Point} */
  final Vector pasted = new Vector();

  JCFrame(double width)
  {
    this.width = width;
  }

  /**
   * appends text in the style to the current line; '\n' starts a new line
   */
  public void print(JCTextStyle style, String text)
  {
    if (text == null)
      return;
    String[] parts = text.split("\n", -1);
    for (int i = 0; i < parts.length; i++)
    {
      if (i > 0)
        newLine(style);
      if (parts[i].length() > 0)
        ((Vector)currentLine(style)[1]).add(new Object[]{style, parts[i]});
    }
  }

  /**
   * ends the current line (an empty current line becomes a blank line)
   */
  public void newLine(JCTextStyle style)
  {
    currentLine(style);
    this.lines.add(new Object[]{style, new Vector()});
  }

  /**
   * places the component at the position in the frame
   */
  public void pasteComponent(JComponent component, JCUnit.Point position)
  {
    this.pasted.add(new Object[]{component, position});
  }

  /**
   * @return the width of the frame
   */
  public JCUnit.Measure getColumnWidth()
  {
    return new JCUnit.Measure(JCUnit.POINTS, this.width);
  }

  // --- internal

  private Object[] currentLine(JCTextStyle style)
  {
    if (this.lines.isEmpty())
      this.lines.add(new Object[]{style, new Vector()});
    return (Object[])this.lines.lastElement();
  }

  void endParagraph(JCTextStyle style)
  {
    if (!this.lines.isEmpty() && !((Vector)((Object[])this.lines.lastElement())[1]).isEmpty())
      newLine(style);
    newLine(style);
  }

  static FontMetrics metrics(JCTextStyle style)
  {
    return METRICS.getFontMetrics(style.font());
  }

  /**
   * lays the text out in rows no wider than the frame
   * @return rows: Object[]{double[]{height, ascent}, Vector of Object[]{Double x, JCTextStyle, String}}
   */
  Vector rows()
  {
    Vector rows = new Vector();
    for (int l = 0; l < this.lines.size(); l++)
    {
      Object[] line = (Object[])this.lines.get(l);
      Vector runs = (Vector)line[1];
      if (runs.isEmpty() && l == this.lines.size() - 1)
        break;
      JCTextStyle lineStyle = runs.isEmpty() ? (JCTextStyle)line[0] : (JCTextStyle)((Object[])runs.get(0))[0];
      int first = rows.size();
      Vector row = new Vector();
      double[] size = {metrics(lineStyle).getHeight(), metrics(lineStyle).getAscent()};
      double x = 0;
      double indent = 0;
      for (int r = 0; r < runs.size(); r++)
      {
        JCTextStyle style = (JCTextStyle)((Object[])runs.get(r))[0];
        FontMetrics fm = metrics(style);
        String[] parts = ((String)((Object[])runs.get(r))[1]).split("\t", -1);
        for (int p = 0; p < parts.length; p++)
        {
          double rightStop = -1;
          if (p > 0)
          {
            int tab = -1;
            for (int t = 0; t < style.tabPositions.size(); t++)
              if (((Double)style.tabPositions.get(t)).doubleValue() > x + 1)
              {
                tab = t;
                break;
              }
            if (tab < 0)
              x += fm.stringWidth("    ");
            else if (((Integer)style.tabTypes.get(tab)).intValue() == 2)
              rightStop = ((Double)style.tabPositions.get(tab)).doubleValue();
            else
              x = ((Double)style.tabPositions.get(tab)).doubleValue();
            indent = x;
          }
          String text = parts[p];
          if (rightStop >= 0)
          {
            x = Math.max(x, rightStop - fm.stringWidth(text));
            row.add(new Object[]{Double.valueOf(x), style, text});
            x += fm.stringWidth(text);
            size[0] = Math.max(size[0], fm.getHeight());
            size[1] = Math.max(size[1], fm.getAscent());
            continue;
          }
          String[] words = text.split("(?<= )");
          for (int w = 0; w < words.length; w++)
          {
            if (words[w].length() == 0)
              continue;
            int ww = fm.stringWidth(words[w]);
            if (x + ww > this.width && x > indent)
            {
              rows.add(new Object[]{size, row});
              row = new Vector();
              size = new double[]{fm.getHeight(), fm.getAscent()};
              x = indent;
            }
            row.add(new Object[]{Double.valueOf(x), style, words[w]});
            x += ww;
            size[0] = Math.max(size[0], fm.getHeight());
            size[1] = Math.max(size[1], fm.getAscent());
          }
        }
      }
      rows.add(new Object[]{size, row});
      if (lineStyle.alignment == 1 || lineStyle.alignment == 3)
      {
        for (int i = first; i < rows.size(); i++)
        {
          Vector pieces = (Vector)((Object[])rows.get(i))[1];
          double end = 0;
          for (int k = 0; k < pieces.size(); k++)
          {
            Object[] piece = (Object[])pieces.get(k);
            end = Math.max(end, ((Double)piece[0]).doubleValue() + metrics((JCTextStyle)piece[1]).stringWidth((String)piece[2]));
          }
          double shift = Math.max(0, this.width - end);
          if (lineStyle.alignment == 1)
            shift = shift / 2;
          for (int k = 0; k < pieces.size(); k++)
          {
            Object[] piece = (Object[])pieces.get(k);
            piece[0] = Double.valueOf(((Double)piece[0]).doubleValue() + shift);
          }
        }
      }
    }
    return rows;
  }

  static double height(Vector rows)
  {
    double h = 0;
    for (int i = 0; i < rows.size(); i++)
      h += ((double[])((Object[])rows.get(i))[0])[0];
    return h;
  }

  /**
   * @return the height of the whole frame
   */
  double height()
  {
    double h = height(rows());
    for (int i = 0; i < this.pasted.size(); i++)
    {
      Object[] p = (Object[])this.pasted.get(i);
      h = Math.max(h, ((JCUnit.Point)p[1]).y + JCDocument.size((JComponent)p[0]).height);
    }
    return h;
  }

  static void paintRow(Graphics2D g, Object[] row, double x, double y)
  {
    double ascent = ((double[])row[0])[1];
    Vector pieces = (Vector)row[1];
    for (int k = 0; k < pieces.size(); k++)
    {
      Object[] piece = (Object[])pieces.get(k);
      JCTextStyle style = (JCTextStyle)piece[1];
      g.setFont(style.font());
      g.setColor(java.awt.Color.black);
      g.drawString((String)piece[2], (float)(x + ((Double)piece[0]).doubleValue()), (float)(y + ascent));
    }
  }

  /**
   * paints the whole frame with its top left corner at x, y
   */
  void paint(Graphics2D g, double x, double y, boolean fit)
  {
    Vector rows = rows();
    double ry = y;
    for (int i = 0; i < rows.size(); i++)
    {
      paintRow(g, (Object[])rows.get(i), x, ry);
      ry += ((double[])((Object[])rows.get(i))[0])[0];
    }
    for (int i = 0; i < this.pasted.size(); i++)
    {
      Object[] p = (Object[])this.pasted.get(i);
      JCUnit.Point at = (JCUnit.Point)p[1];
      JCDocument.paintComponent(g, (JComponent)p[0], x + at.x, y + at.y, this.width - at.x, fit);
    }
  }
}
