// Stand-in for the vendor framework's check-box folder tree node, com.uvc.gui.tree.FolderTreeNode under another name (com.uvc UI toolkit).
package com.uvc.ui.tree;

import com.uvc.gui.tree.FolderTreeNode;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public class CheckTreeNode extends FolderTreeNode
{
  public CheckTreeNode(Object userObject, Color color, Color textColor, Icon icon)
  {
    super(userObject, color, textColor, icon);
  }
  
  public List getNodes()
  {
    return this.children == null ? new ArrayList() : new ArrayList(this.children);
  }
}
