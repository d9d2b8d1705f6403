// Stand-in for the groupware client's print dialog (host of com.uvc): shows the modules' print panels, previews their pages in a window and prints them with java.awt.print.
package com.uvc.host;

import com.uvc.module.PluggablePanelInterface;
import com.uvc.print.PrintablePageProvider;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import output.render.preview.PreviewTarget;
import printing.BasePanel;

/**
 * A modal dialog shows one tab per print panel; Preview and Print both get the selected panel's
 * pages from preparePages. preparePages checks the panel's values with doOk(false), casts the
 * panel to BasePanel to get its document, and turns that document into (printable, page index,
 * format) entries. Preview paints each entry onto a white image in a non-modal PreviewWindow.
 * Print puts the entries in a Book on the dialog's single PrinterJob and closes the dialog once
 * job.print() returns without an exception.
 */
public class PrintDialog
  extends JDialog
{
  static final String BUNDLE = "Resources/MainPackage/LocaleInfo";
  private final PluggablePanelInterface[] panels;
  private final Object restore;
  private final JTabbedPane tabs = new JTabbedPane();
  private final PrinterJob job = PrinterJob.getPrinterJob();
  private final PageFormat pageFormat = this.job.defaultPage();

  public PrintDialog(Frame parent, PluggablePanelInterface[] panels, Object restore)
  {
    super(parent, LocaleUtils.getString(BUNDLE, "Print"), true);
    this.panels = panels;
    this.restore = restore;
    JButton previewButton = new JButton(LocaleUtils.getString(BUNDLE, "Preview"));
    JButton printButton = new JButton(LocaleUtils.getString(BUNDLE, "Print"));
    JButton cancelButton = new JButton(LocaleUtils.getString(BUNDLE, "Cancel"));
    previewButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        preview();
      }
    });
    printButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        print();
      }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    buttons.add(previewButton);
    buttons.add(printButton);
    buttons.add(cancelButton);
    getContentPane().add(this.tabs, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(printButton);
  }

  /** Builds the panels (a title is a path Group\Name: the tab shows the name) and shows the dialog (modal); preview: the preview of the first panel opens at once. */
  public void open(boolean preview)
  {
    for (int i = 0; i < this.panels.length; i++)
    {
      this.panels[i].initialize(this, this.restore);
      this.tabs.addTab(this.panels[i].getTitle().substring(this.panels[i].getTitle().lastIndexOf('\\') + 1), this.panels[i].getPanel());
      if (this.tabs.getSelectedIndex() == 0 && i > 0 && ((BasePanel)this.panels[i]).isDefaultPanel() && !((BasePanel)this.panels[0]).isDefaultPanel()) {
        this.tabs.setSelectedIndex(i);
      }
    }
    pack();
    setLocationRelativeTo(getOwner());
    if (preview) {
      javax.swing.SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          preview();
        }
      });
    }
    setVisible(true);
  }

  /** Paints the pages of the selected panel into a preview window. */
  void preview()
  {
    PreviewWindow window = new PreviewWindow(this, LocaleUtils.getString(BUNDLE, "Preview") + " - " + this.tabs.getTitleAt(this.tabs.getSelectedIndex()));
    List pages = preparePages(window);
    if (pages == null)
    {
      window.dispose();
      return;
    }
    JPanel sheets = new JPanel();
    sheets.setLayout(new BoxLayout(sheets, BoxLayout.Y_AXIS));
    sheets.setBackground(Color.gray);
    for (int i = 0; i < pages.size(); i++)
    {
      Object[] page = (Object[])pages.get(i);
      PageFormat format = (PageFormat)page[2];
      BufferedImage image = new BufferedImage((int)Math.ceil(format.getWidth()), (int)Math.ceil(format.getHeight()), BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, image.getWidth(), image.getHeight());
      g.setColor(Color.black);
      try
      {
        ((Printable)page[0]).print(g, format, ((Integer)page[1]).intValue());
      }
      catch (PrinterException e)
      {
        window.dispose();
        JOptionPane.showMessageDialog(this, e.getMessage(), LocaleUtils.getString(BUNDLE, "Error"), JOptionPane.ERROR_MESSAGE);
        return;
      }
      finally
      {
        g.dispose();
      }
      JLabel sheet = new JLabel(new ImageIcon(image));
      sheet.setBorder(BorderFactory.createLineBorder(Color.black));
      sheet.setAlignmentX(0.5F);
      sheets.add(Box.createVerticalStrut(10));
      sheets.add(sheet);
    }
    window.setTitle(window.getTitle() + " (" + pages.size() + ")");
    JScrollPane scroll = new JScrollPane(sheets);
    scroll.getVerticalScrollBar().setUnitIncrement(20);
    window.getContentPane().add(scroll, BorderLayout.CENTER);
    window.setSize(Math.min(900, sheets.getPreferredSize().width + 60), 800);
    window.setLocationRelativeTo(this);
    window.setVisible(true);
  }

  /** Prints the pages of the selected panel on the printer the user chooses. */
  void print()
  {
    List pages = preparePages(this.job);
    if (pages == null) {
      return;
    }
    Book book = new Book();
    for (int i = 0; i < pages.size(); i++)
    {
      final Object[] page = (Object[])pages.get(i);
      book.append(new Printable()
      {
        public int print(java.awt.Graphics g, PageFormat format, int index)
          throws PrinterException
        {
          return ((Printable)page[0]).print(g, format, ((Integer)page[1]).intValue());
        }
      }, (PageFormat)page[2]);
    }
    this.job.setPageable(book);
    if (!this.job.printDialog()) {
      return;
    }
    try
    {
      this.job.print();
      dispose();
    }
    catch (PrinterException e)
    {
      JOptionPane.showMessageDialog(this, e.getMessage(), LocaleUtils.getString(BUNDLE, "Error"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /** The pages (printable, its page index, format) of the selected panel for target, its settings checked and stored; null when the panel refuses them. */
  private List preparePages(Object target)
  {
    PluggablePanelInterface panel = this.panels[this.tabs.getSelectedIndex()];
    if (!panel.doOk(false)) {
      return null;
    }
    PageFormat pageFormat = ((BasePanel)panel).getPageSetup();
    Object document = ((BasePanel)panel).prepareDocument(target, pageFormat, 0);
    panel.doOk(true);
    List pages = new ArrayList();
    if (!(document instanceof Pageable) && panel instanceof PrintablePageProvider)
    {
      PrintablePageProvider provider = (PrintablePageProvider)panel;
      for (int i = 0; provider.hasPage(i, 0) || provider.hasPage(i + 1, 0); i++)
      {
        Printable printable = provider.getPrintable(i);
        if (printable != null) {
          pages.add(new Object[] { printable, Integer.valueOf(0), pageFormat });
        }
      }
    }
    else if (document instanceof Pageable)
    {
      Pageable pageable = (Pageable)document;
      for (int i = 0; i < pageable.getNumberOfPages(); i++) {
        pages.add(new Object[] { pageable.getPrintable(i), Integer.valueOf(i), pageable.getPageFormat(i) });
      }
    }
    else if (document instanceof Printable)
    {
      Printable printable = (Printable)document;
      BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      try
      {
        for (int i = 0;; i++)
        {
          Graphics2D g = probe.createGraphics();
          int result = printable.print(g, pageFormat, i);
          g.dispose();
          if (result == Printable.NO_SUCH_PAGE) {
            break;
          }
          pages.add(new Object[] { printable, Integer.valueOf(i), pageFormat });
        }
      }
      catch (PrinterException e)
      {
        JOptionPane.showMessageDialog(this, e.getMessage(), LocaleUtils.getString(BUNDLE, "Error"), JOptionPane.ERROR_MESSAGE);
        return null;
      }
    }
    else
    {
      throw new IllegalStateException(panel.getTitle() + " gave no printable document: " + document);
    }
    return pages;
  }

  /** The window that shows the pages of a preview (owned by the print dialog, usable beside it): the target the print panels prepare their document for. */
  static class PreviewWindow
    extends JDialog
    implements PreviewTarget
  {
    PreviewWindow(JDialog owner, String title)
    {
      super(owner, title, false);
    }
  }
}
