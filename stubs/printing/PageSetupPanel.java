// Stand-in for the host's print framework: the page setup tab of a print panel (header, paper, orientation, margins), kept in the panel's properties.
package printing;

import java.awt.GridLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class PageSetupPanel extends JPanel
{
  private static final String[] PAPERS = {"Letter", "Legal", "A4"};
  private static final double[][] SIZES = {{8.5, 11}, {8.5, 14}, {8.27, 11.69}};

  final String name;
  final boolean headerEnabled;
  final JTextField header = new JTextField();
  final JComboBox paper = new JComboBox(PAPERS);
  final JCheckBox landscape = new JCheckBox("Landscape");
  final JSpinner[] margins = new JSpinner[4];

  /**
   * @param name prefix of the keys in the properties
   * @param headerEnabled the pages get the header text
   * @param top, left, bottom, right default margins in inches
   */
  PageSetupPanel(Properties properties, String name, boolean headerEnabled, String header, String paper,
                 boolean landscape, double top, double left, double bottom, double right)
  {
    super(new GridLayout(0, 2, 6, 6));
    this.name = name;
    this.headerEnabled = headerEnabled;
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    this.header.setText(properties.getProperty(name + ".Header", header));
    this.paper.setSelectedItem(properties.getProperty(name + ".Paper", paper));
    this.landscape.setSelected(Boolean.valueOf(properties.getProperty(name + ".Landscape", String.valueOf(landscape))).booleanValue());
    double[] defaults = {top, left, bottom, right};
    String[] labels = {"Top", "Left", "Bottom", "Right"};
    if (headerEnabled)
    {
      add(new JLabel("Header"));
      add(this.header);
    }
    add(new JLabel("Paper"));
    add(this.paper);
    add(new JLabel(""));
    add(this.landscape);
    for (int i = 0; i < 4; i++)
    {
      double v = Double.parseDouble(properties.getProperty(name + ".Margin" + labels[i], String.valueOf(defaults[i])));
      this.margins[i] = new JSpinner(new SpinnerNumberModel(v, 0.0, 3.0, 0.05));
      add(new JLabel(labels[i] + " (in)"));
      add(this.margins[i]);
    }
  }

  void save(Properties properties)
  {
    String[] labels = {"Top", "Left", "Bottom", "Right"};
    properties.setProperty(this.name + ".Header", this.header.getText());
    properties.setProperty(this.name + ".Paper", (String)this.paper.getSelectedItem());
    properties.setProperty(this.name + ".Landscape", String.valueOf(this.landscape.isSelected()));
    for (int i = 0; i < 4; i++)
      properties.setProperty(this.name + ".Margin" + labels[i], String.valueOf(margin(i)));
  }

  String headerText()
  {
    return this.headerEnabled ? this.header.getText() : "";
  }

  private double margin(int i)
  {
    return ((Number)this.margins[i].getValue()).doubleValue();
  }

  /**
   * @return the page format chosen on the panel
   */
  public PageFormat getPageSettings()
  {
    double[] size = SIZES[Math.max(0, this.paper.getSelectedIndex())];
    Paper p = new Paper();
    p.setSize(size[0] * 72, size[1] * 72);
    double top = margin(0) * 72, left = margin(1) * 72, bottom = margin(2) * 72, right = margin(3) * 72;
    PageFormat pf = new PageFormat();
    if (this.landscape.isSelected())
    {
      // the paper is portrait; the margins given for the landscape page turn with it
      p.setImageableArea(top, right, size[0] * 72 - top - bottom, size[1] * 72 - left - right);
      pf.setOrientation(PageFormat.LANDSCAPE);
    }
    else
      p.setImageableArea(left, top, size[0] * 72 - left - right, size[1] * 72 - top - bottom);
    pf.setPaper(p);
    return pf;
  }

  /**
   * @param oriented true: as the page lies (landscape turns it)
   * @return the paper in inches
   */
  public Rectangle2D getPaperBounds(boolean oriented)
  {
    double[] size = SIZES[Math.max(0, this.paper.getSelectedIndex())];
    if (oriented && this.landscape.isSelected())
      return new Rectangle2D.Double(0, 0, size[1], size[0]);
    return new Rectangle2D.Double(0, 0, size[0], size[1]);
  }

  /**
   * @return the part of the paper inside the margins, in inches
   */
  public Rectangle2D.Double getPrintableBounds(Rectangle2D paper, boolean oriented)
  {
    double top = margin(0), left = margin(1), bottom = margin(2), right = margin(3);
    if (!oriented && this.landscape.isSelected())
    {
      // the page's top lies on the paper's left side
      double t = top;
      top = right;
      right = bottom;
      bottom = left;
      left = t;
    }
    return new Rectangle2D.Double(paper.getX() + left, paper.getY() + top,
                                  paper.getWidth() - left - right, paper.getHeight() - top - bottom);
  }
}
