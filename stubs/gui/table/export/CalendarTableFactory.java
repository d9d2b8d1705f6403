// Stand-in for the vendor's table export helpers: copies a JTable (headers and the text its cells show) into a JClass page table.
package gui.table.export;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public final class CalendarTableFactory
{
  private CalendarTableFactory()
  {
  }

  /**
   * @param headers add a header row with the column names
   * @return the table's rows in view order, columns as wide as on screen (1 pixel = 1 point)
   */
  public static JCPageTable createPageTable(JCDocument document, JTable table, boolean headers)
  {
    TableColumnModel columns = table.getColumnModel();
    int n = columns.getColumnCount();
    double[] widths = new double[n];
    for (int c = 0; c < n; c++)
      widths[c] = columns.getColumn(c).getWidth();
    JCPageTable pageTable = new JCPageTable(document, JCUnit.doublesToMeasures(JCUnit.POINTS, widths), JCTableStyle.STYLE_1);
    if (headers)
    {
      JCPageTable head = pageTable.createHeaders();
      for (int c = 0; c < n; c++)
        head.getCellFrame(0, c).print(JCTextStyle.BOLD, table.getColumnName(c));
    }
    for (int r = 0; r < table.getRowCount(); r++)
    {
      for (int c = 0; c < n; c++)
        pageTable.getCellFrame(r, c).print(JCTextStyle.NORMAL, cellText(table, r, c));
    }
    return pageTable;
  }

  private static String cellText(JTable table, int row, int column)
  {
    Component shown = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
    String text;
    if (shown instanceof JLabel)
      text = ((JLabel)shown).getText();
    else
    {
      Object value = table.getValueAt(row, column);
      text = value == null ? "" : value.toString();
    }
    if (text == null)
      return "";
    if (text.regionMatches(true, 0, "<html>", 0, 6))
      text = text.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
                 .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    return text;
  }
}
