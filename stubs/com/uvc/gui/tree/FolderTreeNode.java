// Stand-in for the vendor framework's check-box folder tree node (com.uvc UI toolkit).
package com.uvc.gui.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class FolderTreeNode
  extends DefaultMutableTreeNode
{
  private final Color color;
  private final Color textColor;
  private final Icon icon;
  private boolean bold;
  private Color highlightColor;
  private boolean checked;
  private int checkBoxMode;
  
  public FolderTreeNode(Object userObject, Color color, Color textColor, Icon icon)
  {
    super(userObject);
    this.color = color;
    this.textColor = textColor;
    this.icon = icon;
    this.highlightColor = color;
    this.checkBoxMode = -1;
  }
  
  public Color getColor()
  {
    return this.color;
  }
  
  public Color getTextColor()
  {
    return this.textColor;
  }
  
  public Icon getIcon()
  {
    return this.icon;
  }
  
  public boolean isBold()
  {
    return this.bold;
  }
  
  public void setBold(boolean bold)
  {
    this.bold = bold;
  }
  
  public Color getHighlightColor()
  {
    return this.highlightColor;
  }
  
  public void setHighlightColor(Color color)
  {
    this.highlightColor = color;
  }
  
  public boolean isChecked()
  {
    return this.checked;
  }
  
  public void setChecked(boolean checked)
  {
    this.checked = checked;
  }
  
  public int getCheckBoxMode()
  {
    return this.checkBoxMode;
  }
  
  public void setCheckBoxMode(int mode)
  {
    this.checkBoxMode = mode;
  }
  
  public static void sortChildren(FolderTreeNode node)
  {
    if (node.children == null) {
      return;
    }
    List list = new ArrayList(node.children);
    Collections.sort(list, new Comparator()
    {
      public int compare(Object a, Object b)
      {
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
      }
    });
    node.removeAllChildren();
    for (int i = 0; i < list.size(); i++)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)list.get(i);
      node.add(child);
      if ((child instanceof FolderTreeNode)) {
        sortChildren((FolderTreeNode)child);
      }
    }
  }
}
