/*
 * Shows a tree of users and their folders with check boxes, and keeps the expanded nodes and the
 * checked folders in preference values. Clicks go through handleMouse, which toggles a node and
 * fires the check event, or opens the view menu. restoreExpansion must be called once before
 * expansion changes are saved, because it supplies the preference store that saveExpansion and
 * rebuild use. Stored values are comma-joined keys, and lookups wrap both the stored value and the
 * key in commas, so only whole entries match. Drags over the tree are always rejected.
 */
package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.gui.tree.FolderTreeNode;
import com.uvc.ui.ActionPopupMenu;
import com.uvc.ui.ColorUtil;
import com.uvc.ui.tree.CheckTreeNode;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree of users and their folders with a check box on each checkable node. A click on the check box toggles it
 * and fires the property "CheckActionEvent" (new value: the new state); the right button shows the view menu.
 * The selected folders are kept in a preference value as "userCode:folderCode:recordType" entries.
 */
public class GroupFolderTree
  extends JTree
  implements DropTargetListener
{
  private static final String SECTION = "FolderTree";
  /**
   * Part of the preference key for expanded nodes, so trees with different names keep separate
   * expansion values.
   */
  private final String treeName;
  private final CheckTreeNode rootNode;
  private final ActionPopupMenu viewMenu = new ActionPopupMenu();
  /**
   * The node painted as marked by CheckRenderer while a drag is over it; null when none.
   */
  protected CheckTreeNode dropTargetNode;
  private boolean singleSelect;
  private AbstractApplication application;
  /**
   * Null until restoreExpansion has run; while it is null, expansion changes are not saved.
   */
  private PreferenceProperties expansionPrefs;
  private String expansionPrefix;
  
  public GroupFolderTree(String treeName, Object context)
  {
    this.treeName = treeName;
    this.rootNode = new CheckTreeNode(treeName, null, null, null);
    setModel(new DefaultTreeModel(this.rootNode));
    setRootVisible(false);
    setShowsRootHandles(true);
    setCellRenderer(new CheckRenderer());
    final JCheckBoxMenuItem singleItem = new JCheckBoxMenuItem(LocaleUtils.getString("Resources/LocaleInfo", "Single_Selection"));
    singleItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Turning single selection on or off reloads the selection, so the marks shown match the
        // new mode.
        GroupFolderTree.this.singleSelect = singleItem.isSelected();
        reloadSelection();
      }
    });
    this.viewMenu.add(singleItem);
    ToolTipManager.sharedInstance().registerComponent(this);
    addMouseListener(new MouseAdapter()
    {
      // Every press is handled, so a left-button click toggles a check box on press; a press that
      // is also the popup trigger opens the menu instead.
      public void mousePressed(MouseEvent e)
      {
        handleMouse(e);
      }
      
      public void mouseReleased(MouseEvent e)
      {
        // Some platforms report the popup trigger only on release, so a release is handled only in
        // that case; otherwise a click would be toggled twice.
        if (e.isPopupTrigger()) {
          handleMouse(e);
        }
      }
    });
    addTreeExpansionListener(new TreeExpansionListener()
    {
      public void treeExpanded(TreeExpansionEvent e)
      {
        saveExpansion();
      }
      
      public void treeCollapsed(TreeExpansionEvent e)
      {
        saveExpansion();
      }
    });
  }
  
  public void setApplication(AbstractApplication application)
  {
    this.application = application;
  }
  
  public FolderTreeNode getRootNode()
  {
    return this.rootNode;
  }
  
  public ActionPopupMenu getViewMenu()
  {
    return this.viewMenu;
  }
  
  public boolean isSingleSelect()
  {
    return this.singleSelect;
  }
  
  /** Rebuilds the view from the nodes under the root and restores the stored selection. */
  public void rebuild()
  {
    ((DefaultTreeModel)getModel()).reload();
    // The model reload collapses the tree, so the stored expansion is applied again afterwards.
    if (this.expansionPrefs != null) {
      restoreExpansion(this.expansionPrefs, this.expansionPrefix);
    }
    reloadSelection();
  }
  
  public void expandAll()
  {
    // getRowCount grows as rows expand, so children made visible by one expansion are reached
    // later in the same loop, and every level ends up expanded.
    for (int i = 0; i < getRowCount(); i++) {
      expandRow(i);
    }
  }
  
  /** Sets the check state of the node and of every node below it (used to clear the marks before a reload). */
  public void setNodeChecked(TreeNode node, boolean checked)
  {
    // The depth-first enumeration includes the node itself, so the node is set as well as
    // everything below it.
    Enumeration nodes = ((DefaultMutableTreeNode)node).depthFirstEnumeration();
    while (nodes.hasMoreElements())
    {
      Object next = nodes.nextElement();
      if ((next instanceof FolderTreeNode)) {
        ((FolderTreeNode)next).setChecked(checked);
      }
    }
  }
  
  /** Loads the selected folders and the marks that go with them; a subclass reads them from its preferences. */
  protected void reloadSelection()
  {
    repaint();
  }
  
  /** Tells the owner which users and folders are now checked; a subclass passes them on to its module. */
  protected void refreshModules(boolean notify)
  {
    repaint();
  }
  
  protected void showContextMenu(Component c, Point pt, Object obj)
  {
    ColorUtil.showPopup(this.viewMenu, c, pt);
  }
  
  void handleMouse(MouseEvent e)
  {
    TreePath path = getPathForLocation(e.getX(), e.getY());
    if (e.isPopupTrigger())
    {
      Object obj = null;
      if (path != null)
      {
        setSelectionPath(path);
        obj = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
      }
      showContextMenu(this, e.getPoint(), obj);
      return;
    }
    if ((path == null) || (e.getButton() != MouseEvent.BUTTON1)) {
      return;
    }
    FolderTreeNode node = (FolderTreeNode)path.getLastPathComponent();
    Rectangle bounds = getPathBounds(path);
    // A click counts only on the node's check box: the node must have one (mode not negative), and
    // x must fall within the box's preferred width from the left edge of the row. For example, a
    // row starting at x=40 with a 20-pixel box accepts clicks up to x=60.
    if ((node.getCheckBoxMode() < 0) || (bounds == null) || (e.getX() > bounds.x + new JCheckBox().getPreferredSize().width)) {
      return;
    }
    boolean checked = !node.isChecked();
    // In single selection, every node is cleared before the new one is checked, so at most one
    // stays checked; unchecking clears nothing else.
    if ((checked) && (this.singleSelect)) {
      setNodeChecked(this.rootNode, false);
    }
    node.setChecked(checked);
    repaint();
    // The old value is always the opposite of the new one, so the property change is never dropped
    // as equal.
    firePropertyChange("CheckActionEvent", Boolean.valueOf(!checked), Boolean.valueOf(checked));
  }
  
  public void restoreExpansion(PreferenceProperties prefs, String prefix)
  {
    // Cleared while expanding, so the treeExpanded events fired by expandPath do not call
    // saveExpansion and overwrite the stored value halfway through.
    this.expansionPrefs = null;
    // Commas are added at both ends so that each key can be searched as ",key,". For example, with
    // "11:2:0,3:4:1" stored, the search ",1:2:0," finds nothing.
    String expanded = "," + prefs.getString(SECTION, prefix + this.treeName + "Expanded", "") + ",";
    Enumeration nodes = this.rootNode.preorderEnumeration();
    while (nodes.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
      // The root and leaves are skipped because the root is hidden and a leaf cannot be expanded.
      if ((node != this.rootNode) && (!node.isLeaf()) && (expanded.indexOf("," + nodeKey(node) + ",") >= 0)) {
        expandPath(new TreePath(node.getPath()));
      }
    }
    this.expansionPrefs = prefs;
    this.expansionPrefix = prefix;
  }
  
  void saveExpansion()
  {
    if (this.expansionPrefs == null) {
      return;
    }
    StringBuilder expanded = new StringBuilder();
    Enumeration nodes = this.rootNode.preorderEnumeration();
    while (nodes.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
      // Every expanded node except the root is written, in preorder, as a comma-separated list of
      // keys.
      if ((node != this.rootNode) && (isExpanded(new TreePath(node.getPath()))))
      {
        if (expanded.length() > 0) {
          expanded.append(',');
        }
        expanded.append(nodeKey(node));
      }
    }
    this.expansionPrefs.setString(SECTION, this.expansionPrefix + this.treeName + "Expanded", expanded.toString());
  }
  
  private static String nodeKey(DefaultMutableTreeNode node)
  {
    Object obj = node.getUserObject();
    if ((obj instanceof GroupFolderData)) {
      return folderKey((GroupFolderData)obj);
    }
    if ((obj instanceof com.uvc.data.UserInfoData)) {
      return "U" + ((com.uvc.data.UserInfoData)obj).getUserCode();
    }
    // For other node objects the text is used as the key, with commas replaced because the stored
    // list is comma-separated.
    return String.valueOf(obj).replace(',', ' ');
  }
  
  private static String folderKey(GroupFolderData folder)
  {
    // The record type is stored by its ordinal, so the stored keys depend on the order of that
    // enum's constants.
    return folder.getUserCode() + ":" + folder.getFolderCode() + ":" + folder.getRecordType().ordinal();
  }
  
  public static boolean containsFolder(GroupFolderData[] folders, GroupFolderData folder)
  {
    // A null array or a null folder counts as not contained.
    if ((folders == null) || (folder == null)) {
      return false;
    }
    for (int i = 0; i < folders.length; i++) {
      // A folder matches by identity, or by the same user, folder code and record type.
      if ((folders[i] == folder) || ((folders[i].getUserCode() == folder.getUserCode()) && (folders[i].getFolderCode() == folder.getFolderCode()) && (folders[i].getRecordType() == folder.getRecordType()))) {
        return true;
      }
    }
    return false;
  }
  
  /** The folders of allFolders named in the preference value; the default folder when nothing is stored. */
  public static GroupFolderData[] loadSelectedFolders(GroupFolderData defaultFolder, List allFolders, PreferenceProperties prefs, String key)
  {
    String stored = prefs.getString(SECTION, key, null);
    ArrayList list = new ArrayList();
    if (stored == null)
    {
      if (defaultFolder != null) {
        list.add(defaultFolder);
      }
    }
    else
    {
      String keys = "," + stored + ",";
      // The result follows the order of allFolders, not the stored order, and keys with no
      // matching folder are ignored.
      for (int i = 0; i < allFolders.size(); i++)
      {
        GroupFolderData folder = (GroupFolderData)allFolders.get(i);
        if (keys.indexOf("," + folderKey(folder) + ",") >= 0) {
          list.add(folder);
        }
      }
    }
    return (GroupFolderData[])list.toArray(new GroupFolderData[list.size()]);
  }
  
  public void saveSelectedFolders(GroupFolderData[] folders, PreferenceProperties prefs, String key)
  {
    StringBuilder value = new StringBuilder();
    // An empty array writes "", which loadSelectedFolders reads back as no folders, not as the
    // default.
    for (int i = 0; i < folders.length; i++)
    {
      if (i > 0) {
        value.append(',');
      }
      value.append(folderKey(folders[i]));
    }
    prefs.setString(SECTION, key, value.toString());
  }
  
  /**
   * Hangs a sub-folder node under the node of its parent folder (found among folderNodes), or under the user's node
   * when the parent is not there. A node whose parent is not yet placed is placed after it.
   */
  public static void attachToParent(FolderTreeNode node, ArrayList folderNodes, FolderTreeNode userNode, ArrayList pending, Object unused)
  {
    GroupFolderData folder = (GroupFolderData)node.getUserObject();
    for (int i = 0; i < folderNodes.size(); i++)
    {
      FolderTreeNode parent = (FolderTreeNode)folderNodes.get(i);
      GroupFolderData parentFolder = (GroupFolderData)parent.getUserObject();
      // The parent is the first folder node with the same user and record type whose folder code
      // equals the node's parent code.
      if ((parent != node) && (parentFolder.getUserCode() == folder.getUserCode()) && (parentFolder.getRecordType() == folder.getRecordType()) && (parentFolder.getFolderCode() == folder.getParentCode()))
      {
        // A node that lies below this node is skipped: adding it would make the node its own
        // ancestor, which DefaultMutableTreeNode refuses.
        if (!parent.isNodeAncestor(node)) {
          parent.add(node);
          return;
        }
      }
    }
    // With no usable parent, the folder goes directly under its user.
    userNode.add(node);
  }
  
  /** Unmarks the node under a drag. */
  protected void clearDropTarget()
  {
    // The field is cleared before nodeChanged, so the repainted row no longer draws as marked.
    CheckTreeNode node = this.dropTargetNode;
    this.dropTargetNode = null;
    if (node != null) {
      ((DefaultTreeModel)getModel()).nodeChanged(node);
    }
  }
  
  /** Shows the path under a drag (the drop target node is painted marked). */
  protected void highlightPath(TreePath path)
  {
    // Only scrolls the path into view; marking comes from dropTargetNode in the renderer.
    scrollPathToVisible(path);
  }
  
  public void dragEnter(DropTargetDragEvent evt)
  {
    dragOver(evt);
  }
  
  public void dragOver(DropTargetDragEvent evt)
  {
    // Every drag over the tree is refused, and dragEnter and dropActionChanged route here too.
    evt.rejectDrag();
  }
  
  public void dropActionChanged(DropTargetDragEvent evt)
  {
    dragOver(evt);
  }
  
  public void dragExit(DropTargetEvent evt)
  {
    clearDropTarget();
  }
  
  public void drop(DropTargetDropEvent evt)
  {
    clearDropTarget();
    // A drop clears the mark and is refused.
    ColorUtil.rejectDrop(evt);
  }
  
  /** A check box (when the node has one), the node's icon and text in its colours. */
  final class CheckRenderer
    extends JPanel
    implements TreeCellRenderer
  {
    /**
     * One renderer panel is reused for every row, so each call has to set every property it uses.
     */
    private final JCheckBox checkBox = new JCheckBox();
    private final JLabel label = new JLabel();
    
    CheckRenderer()
    {
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      setOpaque(false);
      this.checkBox.setOpaque(false);
      this.checkBox.setBorder(BorderFactory.createEmptyBorder());
      this.label.setOpaque(true);
      this.label.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
      add(this.checkBox);
      add(this.label);
    }
    
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      FolderTreeNode node = (FolderTreeNode)value;
      // A negative check box mode means the node has no box, which matches the test in
      // handleMouse.
      this.checkBox.setVisible(node.getCheckBoxMode() >= 0);
      this.checkBox.setSelected(node.isChecked());
      this.label.setText(String.valueOf(node.getUserObject()));
      this.label.setIcon(node.getIcon());
      this.label.setFont(tree.getFont().deriveFont(node.isBold() ? Font.BOLD : Font.PLAIN));
      Color text = node.getTextColor();
      // A drag target is painted like a selected row.
      boolean marked = (selected) || (node == GroupFolderTree.this.dropTargetNode);
      this.label.setForeground(marked ? UIManager.getColor("Tree.selectionForeground") : text != null ? text : tree.getForeground());
      // The node's own background applies only when the node also has a text colour.
      this.label.setBackground(marked ? UIManager.getColor("Tree.selectionBackground") : text != null && node.getColor() != null ? node.getColor() : tree.getBackground());
      // The label is opaque only when it has a background of its own; otherwise the tree's
      // background shows through.
      this.label.setOpaque(marked || (text != null && node.getColor() != null));
      return this;
    }
  }
}
