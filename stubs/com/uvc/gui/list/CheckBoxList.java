// Stand-in for the vendor framework's list of check boxes (com.uvc UI toolkit); the checked entries are its selected values.
package com.uvc.gui.list;

import com.uvc.gui.checklist.CheckListItem;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

public class CheckBoxList
  extends JList
{
  private final boolean checkOnSelect;
  
  public CheckBoxList(boolean checkOnSelect)
  {
    this.checkOnSelect = checkOnSelect;
    setCellRenderer(new CheckBoxRenderer());
    addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        if (!CheckBoxList.this.isEnabled()) {
          return;
        }
        int index = CheckBoxList.this.locationToIndex(e.getPoint());
        if ((index < 0) || (!CheckBoxList.this.getCellBounds(index, index).contains(e.getPoint()))) {
          return;
        }
        if ((CheckBoxList.this.checkOnSelect) || (e.getX() - CheckBoxList.this.getCellBounds(index, index).x < 20)) {
          CheckBoxList.this.toggle(index);
        }
      }
    });
    addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        if ((e.getKeyCode() == KeyEvent.VK_SPACE) && (CheckBoxList.this.isEnabled()))
        {
          int index = CheckBoxList.this.getSelectedIndex();
          if (index >= 0)
          {
            CheckBoxList.this.toggle(index);
            e.consume();
          }
        }
      }
    });
  }
  
  void toggle(int index)
  {
    Object item = getModel().getElementAt(index);
    if ((item instanceof CheckListItem))
    {
      ((CheckListItem)item).setChecked(!((CheckListItem)item).isChecked());
      repaint(getCellBounds(index, index));
    }
  }
  
  public Object[] getSelectedValues()
  {
    List checked = new ArrayList();
    ListModel model = getModel();
    for (int i = 0; i < model.getSize(); i++)
    {
      Object item = model.getElementAt(i);
      if (((item instanceof CheckListItem)) && (((CheckListItem)item).isChecked())) {
        checked.add(item);
      }
    }
    return checked.toArray();
  }
  
  static class CheckBoxRenderer
    extends JCheckBox
    implements ListCellRenderer
  {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      setText(value == null ? "" : value.toString());
      setSelected(((value instanceof CheckListItem)) && (((CheckListItem)value).isChecked()));
      setEnabled(list.isEnabled());
      setFont(list.getFont());
      setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
      setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
      setOpaque(true);
      return this;
    }
  }
}
