// Stand-in for the host's print framework: base of the print panels shown in the host's print dialog; holds the page setup and builds the JClass document the panel fills.
package printing;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;

import com.uvc.module.PluggablePanelInterface;
import com.uvc.ui.icons.IconLoader;

import java.awt.Window;
import java.awt.print.PageFormat;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class BasePanel extends JPanel implements PluggablePanelInterface
{
  /** the settings of the print panels, kept by the host between prints */
  protected Properties properties;
  /** the print dialog showing the panel */
  protected Window parentDialog;
  /** the page setup tab (pageSetupPanel and setupPanel are the same panel) */
  protected PageSetupPanel pageSetupPanel;
  protected PageSetupPanel setupPanel;
  /** the document being printed (document and panel are the same document) */
  protected JCDocument document;
  protected JCDocument panel;
  /** what the document is prepared for: the host's preview (a PreviewTarget) or the printer */
  protected Object printTarget;
  protected boolean bDefaultPanel;

  /**
   * called by the host's print dialog once before it shows the panel
   * @param restore the dialog's saved state (the print panels keep theirs in the properties)
   */
  public void initialize(Window parentDialog, Object restore)
  {
    this.parentDialog = parentDialog;
    initializeComponents();
  }

  /** the component the host's print dialog shows: the panel itself */
  public JComponent getPanel()
  {
    return this;
  }

  /** the print icon of the host's dialog */
  public ImageIcon getIcon(IconType iconType)
  {
    return iconType == IconType.LARGE ? IconLoader.getIcon("Print.LARGE") : IconLoader.getIcon("Print");
  }

  /** creates the panel's components (the panel's properties are set) */
  protected abstract void initializeComponents();

  /**
   * @return the document to preview or print (a java.awt.print.Pageable)
   */
  public abstract Object prepareDocument(Object target, PageFormat pageFormat, int page);

  /**
   * @param done false: check the input before the document is prepared; true: the document is prepared
   * @return false to stop
   */
  public abstract boolean doOk(boolean done);

  public abstract String getTitle();

  /**
   * creates the page setup tab from the saved settings, or from the defaults given
   * @param header the pages get a header line
   */
  protected void setupPage(String name, boolean header, String headerText, String paper, boolean landscape,
                           double top, double left, double bottom, double right)
  {
    this.pageSetupPanel = new PageSetupPanel(this.properties, name, header, headerText, paper, landscape, top, left, bottom, right);
    this.setupPanel = this.pageSetupPanel;
  }

  protected void configurePage(String name, boolean header, String headerText, String paper, boolean landscape,
                               double top, double left, double bottom, double right)
  {
    setupPage(name, header, headerText, paper, landscape, top, left, bottom, right);
  }

  protected void initPageSetup(String name, boolean header, String headerText, String paper, boolean landscape,
                               double top, double left, double bottom, double right)
  {
    setupPage(name, header, headerText, paper, landscape, top, left, bottom, right);
  }

  /** the host's print dialog opens on the first default panel */
  public boolean isDefaultPanel()
  {
    return this.bDefaultPanel;
  }

  /** the page format of the page setup tab: the host prepares and prints the panel's pages in it */
  public PageFormat getPageSetup()
  {
    return this.pageSetupPanel.getPageSettings();
  }

  /**
   * stores the page setup in the properties
   */
  protected void saveSettings()
  {
    this.pageSetupPanel.save(this.properties);
  }

  protected void storeSettings()
  {
    saveSettings();
  }

  /**
   * creates the document for the target
   * @param fit scale components down to the page width
   * @param settings the page format of the page setup (else pageFormat is used)
   * @param headerText header of the pages (null: the page setup's)
   * @param firstPage number of pages before the first one
   * @return the new document
   */
  protected Object buildDocument(Object target, boolean fit, Object settings, Object headerText, Object footerText,
                                 Object headerStyle, Object footerStyle, PageFormat pageFormat, int firstPage)
  {
    this.printTarget = target;
    PageFormat format = settings instanceof PageFormat ? (PageFormat)settings : pageFormat;
    String header = headerText != null ? String.valueOf(headerText) : this.pageSetupPanel.headerText();
    this.document = new JCDocument(format, header, firstPage, fit);
    this.panel = this.document;
    return this.document;
  }

  protected Object setupDocument(Object target, boolean fit, Object settings, Object headerText, Object footerText,
                                 Object headerStyle, Object footerStyle, PageFormat pageFormat, int firstPage)
  {
    return buildDocument(target, fit, settings, headerText, footerText, headerStyle, footerStyle, pageFormat, firstPage);
  }

  /**
   * fits the table's columns into the frame; cells are at least one line of the style high
   */
  protected void formatTable(JCPageTable table, JCFrame frame, JCTextStyle style)
  {
    table.fitToFrame(frame, style);
  }

  protected void applyTableStyle(JCPageTable table, JCFrame frame, JCTextStyle style)
  {
    formatTable(table, frame, style);
  }

  /**
   * prints the notes line by line in the flow's current style
   * @param html the notes are HTML: tags are left out
   */
  protected void printNotes(JCFlow flow, String notes, boolean html)
  {
    if (notes == null)
      return;
    String text = notes;
    if (html)
      text = text.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "")
                 .replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
    String[] lines = text.split("\r?\n", -1);
    for (int i = 0; i < lines.length; i++)
    {
      flow.print(lines[i]);
      flow.newLine();
    }
  }

  /**
   * prints "label  value" as one line of the frame (label at the start, value at the style's first tab)
   */
  protected void addRow(JCFrame frame, String label, String value, JCTextStyle labelStyle, JCTextStyle valueStyle,
                        boolean leftToRight)
  {
    if (value == null)
      value = "";
    if (leftToRight)
    {
      frame.print(labelStyle, label);
      frame.print(valueStyle, "\t" + value);
    }
    else
    {
      frame.print(valueStyle, value + "  ");
      frame.print(labelStyle, label);
    }
    frame.newLine(valueStyle);
  }
}
