// Stand-in for the vendor framework's rich notes editor (com.uvc UI toolkit): an HTML text pane with undo, an Edit and a Format menu, toolbar buttons and a modified flag.
package com.uvc.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import com.uvc.ui.editor.NotesEditorKit;

public class NotesEditorPane extends com.uvc.gui.PrintEditorPane implements DocumentListener, UndoableEditListener, PropertyChangeListener
{
  private static final String BUNDLE = "Resources/MainPackage/LocaleInfo";
  private final UndoManager undo = new UndoManager();
  private final List menuItems = new ArrayList();
  private final List toolbarItems = new ArrayList();
  private boolean modified;

  public NotesEditorPane()
  {
    addPropertyChangeListener("document", this);
    listenTo(getDocument());
  }

  public void propertyChange(PropertyChangeEvent event)
  {
    if (event.getOldValue() instanceof Document) {
      ((Document)event.getOldValue()).removeDocumentListener(this);
      ((Document)event.getOldValue()).removeUndoableEditListener(this);
    }
    listenTo((Document)event.getNewValue());
    this.undo.discardAllEdits();
  }

  private void listenTo(Document document)
  {
    if (document != null) {
      document.addDocumentListener(this);
      document.addUndoableEditListener(this);
    }
  }

  public void insertUpdate(DocumentEvent event)
  {
    this.modified = true;
  }

  public void removeUpdate(DocumentEvent event)
  {
    this.modified = true;
  }

  public void changedUpdate(DocumentEvent event)
  {
    this.modified = true;
  }

  public void undoableEditHappened(UndoableEditEvent event)
  {
    this.undo.addEdit(event.getEdit());
  }

  /** Loads the notes: HTML as it is, plain text (format not HTML and no markup) with its line breaks kept. */
  public void setContent(String content, String format, NotesEditorKit kit)
  {
    if (getEditorKit() != kit) {
      setEditorKit(kit);
    }
    String text = content == null ? "" : content;
    boolean html = (format != null && format.toLowerCase().indexOf("htm") >= 0) || text.trim().startsWith("<");
    if (!html) {
      text = "<html><body>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>") + "</body></html>";
    }
    setText(text);
    setCaretPosition(0);
    this.undo.discardAllEdits();
  }

  /** The notes as HTML; when that is longer than sizeLimit, the plain text cut to sizeLimit characters. */
  public String getContent(int sizeLimit)
  {
    String html = getText();
    if (sizeLimit <= 0 || html.length() <= sizeLimit) {
      return html;
    }
    Document document = getDocument();
    try {
      String plain = document.getText(0, document.getLength()).trim();
      return plain.length() > sizeLimit ? plain.substring(0, sizeLimit) : plain;
    } catch (javax.swing.text.BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  public boolean isModified()
  {
    return this.modified;
  }

  public void setModified(boolean modified)
  {
    this.modified = modified;
  }

  public void setEditorFonts(Font plainFont, Font fixedFont)
  {
    setFont(plainFont);
    putClientProperty(javax.swing.JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
  }

  /** The spell checker, the application and the dialog parent serve the vendor's spelling and link dialogs; the stand-in editor has none, so it keeps nothing. */
  public void setSpellChecker(Object spellChecker)
  {
  }

  public void setApplication(Object application)
  {
  }

  public void setDialogParent(Object frame, Object glassPaneParent)
  {
  }

  private static String text(String key)
  {
    return ActionFactory.text(BUNDLE, key);
  }

  private JMenuItem menuItem(Action action, String key, KeyStroke accelerator)
  {
    JMenuItem item = new JMenuItem(action);
    item.setText(text(key));
    if (accelerator != null) {
      item.setAccelerator(accelerator);
    }
    this.menuItems.add(item);
    return item;
  }

  private static KeyStroke ctrl(int key)
  {
    return KeyStroke.getKeyStroke(key, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
  }

  public JMenu getEditMenu()
  {
    JMenu menu = new JMenu(text("Edit"));
    menu.add(menuItem(new AbstractAction()
    {
      public void actionPerformed(ActionEvent event)
      {
        try {
          NotesEditorPane.this.undo.undo();
        } catch (CannotUndoException e) {
          getToolkit().beep();
        }
      }
    }, "Undo", ctrl(KeyEvent.VK_Z)));
    menu.add(menuItem(new AbstractAction()
    {
      public void actionPerformed(ActionEvent event)
      {
        try {
          NotesEditorPane.this.undo.redo();
        } catch (CannotRedoException e) {
          getToolkit().beep();
        }
      }
    }, "Redo", ctrl(KeyEvent.VK_Y)));
    menu.addSeparator();
    menu.add(menuItem(new DefaultEditorKit.CutAction(), "Cut", ctrl(KeyEvent.VK_X)));
    menu.add(menuItem(new DefaultEditorKit.CopyAction(), "Copy", ctrl(KeyEvent.VK_C)));
    menu.add(menuItem(new DefaultEditorKit.PasteAction(), "Paste", ctrl(KeyEvent.VK_V)));
    menu.addSeparator();
    menu.add(menuItem(new AbstractAction()
    {
      public void actionPerformed(ActionEvent event)
      {
        selectAll();
      }
    }, "Select_All", ctrl(KeyEvent.VK_A)));
    this.menuItems.add(menu);
    return menu;
  }

  /** styles: bold/italic/underline; sizes: font sizes; alignment: left/centre/right; colors: text colours. */
  public JMenu getFormatMenu(boolean styles, boolean sizes, boolean alignment, boolean colors)
  {
    JMenu menu = new JMenu(text("Format"));
    if (styles) {
      menu.add(menuItem(new StyledEditorKit.BoldAction(), "Bold", ctrl(KeyEvent.VK_B)));
      menu.add(menuItem(new StyledEditorKit.ItalicAction(), "Italic", ctrl(KeyEvent.VK_I)));
      menu.add(menuItem(new StyledEditorKit.UnderlineAction(), "Underline", ctrl(KeyEvent.VK_U)));
    }
    if (sizes) {
      JMenu sizeMenu = new JMenu(text("Size"));
      int[] points = { 8, 10, 12, 14, 18, 24 };
      for (int i = 0; i < points.length; i++) {
        JMenuItem item = new JMenuItem(new StyledEditorKit.FontSizeAction(String.valueOf(points[i]), points[i]));
        item.setText(String.valueOf(points[i]));
        this.menuItems.add(item);
        sizeMenu.add(item);
      }
      this.menuItems.add(sizeMenu);
      menu.add(sizeMenu);
    }
    if (alignment) {
      menu.addSeparator();
      menu.add(menuItem(new StyledEditorKit.AlignmentAction("left", StyleConstants.ALIGN_LEFT), "Align_Left", null));
      menu.add(menuItem(new StyledEditorKit.AlignmentAction("center", StyleConstants.ALIGN_CENTER), "Center", null));
      menu.add(menuItem(new StyledEditorKit.AlignmentAction("right", StyleConstants.ALIGN_RIGHT), "Align_Right", null));
    }
    if (colors) {
      menu.addSeparator();
      menu.add(menuItem(new StyledEditorKit.ForegroundAction("black", java.awt.Color.BLACK), "Black", null));
      menu.add(menuItem(new StyledEditorKit.ForegroundAction("red", java.awt.Color.RED), "Red", null));
      menu.add(menuItem(new StyledEditorKit.ForegroundAction("blue", java.awt.Color.BLUE), "Blue", null));
    }
    this.menuItems.add(menu);
    return menu;
  }

  private JButton toolbarButton(Action action, String label, int style, String key)
  {
    JButton button = new JButton(action);
    button.setText(label);
    button.setFont(button.getFont().deriveFont(style));
    button.setToolTipText(text(key));
    button.setFocusable(false);
    this.toolbarItems.add(button);
    return button;
  }

  /** styles: bold/italic/underline buttons; alignment: left/centre/right buttons. */
  public List getToolbarComponents(boolean styles, boolean alignment)
  {
    List items = new ArrayList();
    if (styles) {
      items.add(toolbarButton(new StyledEditorKit.BoldAction(), "B", Font.BOLD, "Bold"));
      items.add(toolbarButton(new StyledEditorKit.ItalicAction(), "I", Font.ITALIC, "Italic"));
      items.add(toolbarButton(new StyledEditorKit.UnderlineAction(), "U", Font.PLAIN, "Underline"));
    }
    if (alignment) {
      items.add(toolbarButton(new StyledEditorKit.AlignmentAction("left", StyleConstants.ALIGN_LEFT), "\u2190", Font.PLAIN, "Align_Left"));
      items.add(toolbarButton(new StyledEditorKit.AlignmentAction("center", StyleConstants.ALIGN_CENTER), "\u2194", Font.PLAIN, "Center"));
      items.add(toolbarButton(new StyledEditorKit.AlignmentAction("right", StyleConstants.ALIGN_RIGHT), "\u2192", Font.PLAIN, "Align_Right"));
    }
    return items;
  }

  public void setMenusEnabled(boolean enabled)
  {
    for (int i = 0; i < this.menuItems.size(); i++) {
      ((Component)this.menuItems.get(i)).setEnabled(enabled);
    }
  }

  public void setToolbarEnabled(boolean enabled)
  {
    for (int i = 0; i < this.toolbarItems.size(); i++) {
      ((Component)this.toolbarItems.get(i)).setEnabled(enabled);
    }
  }

  public void dispose()
  {
    removePropertyChangeListener("document", this);
    getDocument().removeDocumentListener(this);
    getDocument().removeUndoableEditListener(this);
    this.undo.discardAllEdits();
    this.menuItems.clear();
    this.toolbarItems.clear();
  }

  /** Prints the given body through a pane of its own, so that the notes being edited keep their kit, text and modified flag. */
  public java.awt.print.Printable createPrintable(javax.swing.text.EditorKit kit, String body, boolean html)
  {
    return new com.uvc.gui.PrintEditorPane().createPrintable(kit, body, html);
  }
}
