// Stand-in for JClass PageLayout (commercial print layout library): a table of frames; its header rows repeat on every page it spans.
package com.klg.jclass.page;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class JCPageTable
{
  private static final double PAD = 3;

  final JCDocument document;
  double[] widths;
  final JCTableStyle style;
  /** rows of JCFrame[] */
  final Vector rows = new Vector();
  JCPageTable headers;
  JCDrawStyle headerBorder;
  JCTextStyle cellStyle;

  public JCPageTable(JCDocument document, JCUnit.Measure[] columnWidths, JCTableStyle style)
  {
    this.document = document;
    this.widths = new double[columnWidths.length];
    for (int i = 0; i < columnWidths.length; i++)
      this.widths[i] = columnWidths[i].points;
    this.style = style;
  }

  /**
   * @return the table of the header rows (same columns)
   */
  public JCPageTable createHeaders()
  {
    JCUnit.Measure[] m = new JCUnit.Measure[this.widths.length];
    for (int i = 0; i < m.length; i++)
      m[i] = new JCUnit.Measure(JCUnit.POINTS, this.widths[i]);
    this.headers = new JCPageTable(this.document, m, this.style);
    return this.headers;
  }

  /**
   * @return the frame of the cell; rows are added as needed
   */
  public JCFrame getCellFrame(int row, int column)
  {
    while (this.rows.size() <= row)
    {
      JCFrame[] cells = new JCFrame[this.widths.length];
      for (int c = 0; c < cells.length; c++)
        cells[c] = new JCFrame(this.widths[c] - 2 * PAD);
      this.rows.add(cells);
    }
    return ((JCFrame[])this.rows.get(row))[column];
  }

  /**
   * sets the line drawn under the header rows
   */
  public void setHeaderBorder(JCDrawStyle style)
  {
    this.headerBorder = style;
  }

  /**
   * scales the columns down to the frame's width; every cell is at least one line of the style high
   */
  public void fitToFrame(JCFrame frame, JCTextStyle style)
  {
    fit(frame.width);
    this.cellStyle = style;
    if (this.headers != null)
      this.headers.cellStyle = style;
  }

  // --- internal

  /**
   * scales the columns down to the width if they are wider
   */
  void fit(double width)
  {
    double total = 0;
    for (int i = 0; i < this.widths.length; i++)
      total += this.widths[i];
    if (total <= width || total <= 0)
      return;
    double f = width / total;
    for (int i = 0; i < this.widths.length; i++)
      this.widths[i] *= f;
    for (int r = 0; r < this.rows.size(); r++)
    {
      JCFrame[] cells = (JCFrame[])this.rows.get(r);
      for (int c = 0; c < cells.length; c++)
        cells[c].width = this.widths[c] - 2 * PAD;
    }
    if (this.headers != null)
      this.headers.fit(width);
  }

  double rowHeight(int row)
  {
    JCFrame[] cells = (JCFrame[])this.rows.get(row);
    double h = this.cellStyle == null ? 0 : JCFrame.metrics(this.cellStyle).getHeight();
    for (int c = 0; c < cells.length; c++)
      h = Math.max(h, cells[c].height());
    return h + 2 * PAD;
  }

  double headerHeight()
  {
    double h = 0;
    if (this.headers != null)
      for (int r = 0; r < this.headers.rows.size(); r++)
        h += this.headers.rowHeight(r);
    return h;
  }

  /**
   * paints one row with its top left corner at x, y
   */
  void paintRow(Graphics2D g, int row, double x, double y, boolean header)
  {
    JCFrame[] cells = (JCFrame[])this.rows.get(row);
    double h = rowHeight(row);
    double cx = x;
    for (int c = 0; c < cells.length; c++)
    {
      Rectangle2D.Double cell = new Rectangle2D.Double(cx, y, this.widths[c], h);
      if (header)
      {
        g.setColor(this.style.headerBackground);
        g.fill(cell);
      }
      cells[c].paint(g, cx + PAD, y + PAD, true);
      g.setColor(this.style.lineColor);
      g.setStroke(new BasicStroke(0.5f));
      g.draw(cell);
      cx += this.widths[c];
    }
  }

  /**
   * paints the header rows at x, y
   * @return their height
   */
  double paintHeaders(Graphics2D g, double x, double y)
  {
    if (this.headers == null)
      return 0;
    double hy = y;
    for (int r = 0; r < this.headers.rows.size(); r++)
    {
      this.headers.paintRow(g, r, x, hy, true);
      hy += this.headers.rowHeight(r);
    }
    if (this.headerBorder != null)
    {
      double w = 0;
      for (int i = 0; i < this.widths.length; i++)
        w += this.widths[i];
      g.setColor(java.awt.Color.black);
      g.setStroke(new BasicStroke(this.headerBorder.width));
      g.draw(new Line2D.Double(x, hy, x + w, hy));
    }
    return hy - y;
  }
}
