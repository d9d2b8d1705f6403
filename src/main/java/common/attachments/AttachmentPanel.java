/*
 * Keeps the list of an item's attached files in step with a per-item folder under the user's home
 * directory. loadAttachments and setAttachments fix the item id and owner that getFolder uses.
 * Once the id is nonzero, addFile copies each new file into that folder; before then the entry
 * still points at the chosen file or bytes. Menu commands, double clicks and files dropped on any
 * editor passed to addEditor all end in addFile, openSelected or the remove branch of
 * actionPerformed. Removed names are collected so processNotes can unlink them, and modified
 * records whether anything changed.
 */
package common.attachments;

import com.uvc.AppContext;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;
import javax.swing.border.Border;

/**
 * The files attached to an item. Files are added with a file chooser ("AttachAction", the Attachments menu) or dropped
 * on an editor given to addEditor. An item's files are kept in its folder attachments/module/owner/id under the user's
 * ".melrerio" directory; files given before the item has an id are kept where they are until it has one.
 */
public class AttachmentPanel
  extends JPanel
  implements ActionListener
{
  /**
   * Module number, the first folder level below attachments in getFolder.
   */
  private final int module;
  /**
   * Holds AttachmentFile entries, at most one per name because addFile drops an older entry of the
   * same name; the list shows each entry by its toString, the file name.
   */
  private final DefaultListModel model = new DefaultListModel();
  private final JList list = new JList(this.model);
  private final JScrollPane scrollPane = new JScrollPane(this.list);
  /**
   * Names (Strings) removed since the panel was created or last disposed; loadAttachments does not
   * clear it, addFile takes a name back out, and processNotes uses what remains.
   */
  private final List removedNames = new ArrayList();
  private final JMenuItem attachItem = new JMenuItem("Attach...");
  private final JMenuItem openItem = new JMenuItem("Open");
  private final JMenuItem saveItem = new JMenuItem("Save As...");
  private final JMenuItem removeItem = new JMenuItem("Remove");
  /**
   * 0 means the item has no id yet: addFile then leaves files where they are and Remove deletes
   * nothing from disk.
   */
  private int itemId;
  private int ownerCode;
  /**
   * Blocks attaching, removing and file drops when false; Open and Save As still work.
   */
  private boolean editable = true;
  private boolean modified;
  
  public AttachmentPanel(int module, AppContext application)
  {
    super(new BorderLayout());
    this.module = module;
    add(this.scrollPane, "Center");
    this.attachItem.setActionCommand("AttachAction");
    this.openItem.setActionCommand("OpenAction");
    this.saveItem.setActionCommand("SaveAsAction");
    this.removeItem.setActionCommand("RemoveAction");
    this.attachItem.addActionListener(this);
    this.openItem.addActionListener(this);
    this.saveItem.addActionListener(this);
    this.removeItem.addActionListener(this);
    // A double click does the same as the Open command.
    this.list.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2) {
          AttachmentPanel.this.openSelected();
        }
      }
    });
    // The list itself accepts dropped files; with keepOwnData false it keeps no earlier handler,
    // so only file lists are taken.
    addEditor(this.list, false);
  }
  
  private File getFolder(int id, int owner)
  {
    // Example: module 3, owner 7, id 42 gives <home>/.melrerio/attachments/3/7/42, since File
    // accepts the slashes inside the child path as separators.
    return new File(new File(System.getProperty("user.home"), ".melrerio"), "attachments/" + this.module + "/" + owner + "/" + id);
  }
  
  /** Shows the files stored for the item (id, owner). */
  public void loadAttachments(int id, int owner, int kind, boolean modified)
  {
    // Id and owner are stored before listing so later addFile calls copy into this same folder.
    this.itemId = id;
    this.ownerCode = owner;
    this.model.clear();
    // listFiles gives null when the folder doesn't exist, as for an item that never had
    // attachments, which the loop condition allows; subfolders are skipped.
    File[] files = getFolder(id, owner).listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      if (files[i].isFile()) {
        this.model.addElement(new AttachmentFile(files[i]));
      }
    }
    // Set last and taken from the caller, so loading by itself never marks the panel modified.
    this.modified = modified;
  }
  
  /** Adds the files to the item (id, owner), e.g. those of a message the item is made from. */
  public void setAttachments(int id, int owner, AttachmentFile[] files, boolean modified)
  {
    this.itemId = id;
    this.ownerCode = owner;
    // Unlike loadAttachments the current entries stay; each file goes through addFile, which
    // copies it when the id is nonzero and sets modified on success.
    for (int i = 0; files != null && i < files.length; i++) {
      addFile(files[i]);
    }
    // The OR keeps a flag already set by earlier edits or by addFile above.
    this.modified = (this.modified) || (modified);
  }
  
  private void addFile(AttachmentFile file)
  {
    // Without an item id there is no folder yet, so the entry keeps referring to the caller's file
    // or bytes as they are.
    if (this.itemId != 0)
    {
      File folder = getFolder(this.itemId, this.ownerCode);
      File target = new File(folder, file.getName());
      try
      {
        folder.mkdirs();
        if (file.getFile() != null) {
          // A file of the same name already in the folder is replaced, so attaching a name twice
          // leaves one copy.
          Files.copy(file.getFile().toPath(), target.toPath(), new java.nio.file.CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
        } else {
          // Default options create the file or truncate an existing one of that name.
          Files.write(target.toPath(), file.getData(), new java.nio.file.OpenOption[0]);
        }
        // From here the entry refers to the stored copy, so Open, Save As and Remove act on it.
        file = new AttachmentFile(target);
      }
      catch (IOException e)
      {
        // On failure the entry is not added and modified is left unchanged.
        JOptionPane.showMessageDialog(this, e.getMessage(), file.getName(), JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    // Walks backwards so a removal doesn't shift indexes still to be visited; this drops the older
    // entry of the same name, matching the replaced file on disk.
    for (int i = this.model.size() - 1; i >= 0; i--) {
      if (((AttachmentFile)this.model.get(i)).getName().equals(file.getName())) {
        this.model.remove(i);
      }
    }
    this.model.addElement(file);
    // A name attached again no longer counts as removed, so processNotes keeps its links.
    this.removedNames.remove(file.getName());
    this.modified = true;
  }
  
  public void setEditable(boolean editable, boolean refresh)
  {
    this.editable = editable;
    // Only these two menu items are disabled; the editable flag itself also guards drops and the
    // two commands in actionPerformed.
    this.attachItem.setEnabled(editable);
    this.removeItem.setEnabled(editable);
    if (refresh) {
      repaint();
    }
  }
  
  public void setContentBorder(Border border)
  {
    this.scrollPane.setBorder(border);
  }
  
  /** Files dropped on the editor are attached; with keepOwnData the editor still takes the other data dropped or pasted on it. */
  public void addEditor(JComponent editor, boolean keepOwnData)
  {
    // Captured before being replaced so that non-file data can still be handed to the editor's
    // earlier handler.
    final TransferHandler own = keepOwnData ? editor.getTransferHandler() : null;
    editor.setTransferHandler(new TransferHandler()
    {
      public boolean canImport(TransferHandler.TransferSupport support)
      {
        // File lists are accepted only while editable; any other flavor goes to the earlier
        // handler, or is refused when there is none.
        if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
          return AttachmentPanel.this.editable;
        }
        return (own != null) && (own.canImport(support));
      }
      
      public boolean importData(TransferHandler.TransferSupport support)
      {
        if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
          return (own != null) && (own.importData(support));
        }
        if (!AttachmentPanel.this.editable) {
          return false;
        }
        try
        {
          // Each dropped file is attached in order; any exception while reading the drop makes the
          // import return false.
          List files = (List)support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
          for (int i = 0; i < files.size(); i++) {
            AttachmentPanel.this.addFile(new AttachmentFile((File)files.get(i)));
          }
          return true;
        }
        catch (Exception e) {}
        return false;
      }
      
      public int getSourceActions(JComponent c)
      {
        // Dragging out and copying go to the earlier handler; without one the editor offers no
        // source actions (0 is NONE) and createTransferable gives nothing.
        return own != null ? own.getSourceActions(c) : 0;
      }
      
      protected java.awt.datatransfer.Transferable createTransferable(JComponent c)
      {
        return null;
      }
      
      public void exportToClipboard(JComponent c, java.awt.datatransfer.Clipboard clip, int action)
      {
        if (own != null) {
          own.exportToClipboard(c, clip, action);
        }
      }
    });
  }
  
  /** The source the notes editor takes attached files from: this panel. */
  public Object getAttachmentSource()
  {
    return this;
  }
  
  public JMenu getAttachmentMenu()
  {
    JMenu menu = new JMenu("Attachments");
    menu.add(this.attachItem);
    menu.add(this.openItem);
    menu.add(this.saveItem);
    menu.addSeparator();
    menu.add(this.removeItem);
    return menu;
  }
  
  /** The notes as stored: links to removed attachments ("attachment:name") keep only the name. */
  public String processNotes(String notes)
  {
    // null passes through unchanged.
    if (notes == null) {
      return null;
    }
    for (int i = 0; i < this.removedNames.size(); i++)
    {
      String name = (String)this.removedNames.get(i);
      // Example: with "report.pdf" removed, "see attachment:report.pdf" becomes "see report.pdf";
      // every occurrence is replaced as plain text, not as a pattern.
      notes = notes.replace("attachment:" + name, name);
    }
    return notes;
  }
  
  public boolean isModified()
  {
    return this.modified;
  }
  
  /**
   * Clears only the in-memory list and removed names; files on disk stay.
   */
  public void dispose()
  {
    this.model.clear();
    this.removedNames.clear();
  }
  
  private void openSelected()
  {
    AttachmentFile file = (AttachmentFile)this.list.getSelectedValue();
    // Nothing happens with no selection, for an entry held only in memory, or where the platform
    // offers no desktop support.
    if ((file == null) || (file.getFile() == null) || (!Desktop.isDesktopSupported())) {
      return;
    }
    try
    {
      Desktop.getDesktop().open(file.getFile());
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog(this, e.getMessage(), file.getName(), JOptionPane.ERROR_MESSAGE);
    }
  }
  
  public void actionPerformed(ActionEvent event)
  {
    String command = event.getActionCommand();
    // Attach and Remove are ignored while not editable, however the command arrives.
    if ((command.equals("AttachAction")) && (this.editable))
    {
      JFileChooser chooser = new JFileChooser();
      chooser.setMultiSelectionEnabled(true);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      {
        File[] files = chooser.getSelectedFiles();
        for (int i = 0; i < files.length; i++) {
          addFile(new AttachmentFile(files[i]));
        }
      }
    }
    else if (command.equals("OpenAction"))
    {
      openSelected();
    }
    else if (command.equals("SaveAsAction"))
    {
      AttachmentFile file = (AttachmentFile)this.list.getSelectedValue();
      if (file == null) {
        return;
      }
      JFileChooser chooser = new JFileChooser();
      // Proposes the attachment's name in the chooser's current folder; getData reads the file or
      // returns the in-memory bytes.
      chooser.setSelectedFile(new File(file.getName()));
      if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        try
        {
          // An existing file at the chosen path is truncated and overwritten.
          Files.write(chooser.getSelectedFile().toPath(), file.getData(), new java.nio.file.OpenOption[0]);
        }
        catch (IOException e)
        {
          JOptionPane.showMessageDialog(this, e.getMessage(), file.getName(), JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    else if ((command.equals("RemoveAction")) && (this.editable))
    {
      AttachmentFile file = (AttachmentFile)this.list.getSelectedValue();
      if (file == null) {
        return;
      }
      // Only a copy stored in this item's own folder is deleted; a file attached before the item
      // had an id, or kept elsewhere, just leaves the list.
      if ((this.itemId != 0) && (file.getFile() != null) && (file.getFile().getParentFile().equals(getFolder(this.itemId, this.ownerCode)))) {
        file.getFile().delete();
      }
      this.model.removeElement(file);
      // Recorded so processNotes turns links to this name into the plain name.
      this.removedNames.add(file.getName());
      this.modified = true;
    }
  }
}
