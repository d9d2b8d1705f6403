// Stand-in for the window of another module of the client (mail, tasks, notes): its items in a list, its own "New" item, and the menu items other modules link in (the calendar's "New Appointment for ...").
package com.uvc.host;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleActionComponentLinkInterface.ItemType;
import com.uvc.module.SaveRunnable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class ModuleItemsWindow
  extends JFrame
{
  private final ModuleActionComponentLinkInterface linkHandler;
  private final int userCode;
  private final JList list = new JList();
  private final JLabel status = new JLabel(" ");

  /** A window titled title of the items of userCode; linkHandler (may be null) links its items into the Actions menu. */
  public ModuleItemsWindow(String title, String newItemText, ModuleActionComponentLinkInterface linkHandler, int userCode)
  {
    super(title);
    this.linkHandler = linkHandler;
    this.userCode = userCode;
    JMenuBar menuBar = new JMenuBar();
    JMenu actions = new JMenu("Actions");
    JMenuItem newItem = new JMenuItem(newItemText);
    newItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (createItem()) {
          reload();
        }
      }
    });
    actions.add(newItem);
    if (linkHandler != null)
    {
      actions.addSeparator();
      ModuleActionComponentData[] items = linkHandler.getModuleUILinkItems(ItemType.MENUITEM, this);
      for (int i = 0; i < items.length; i++)
      {
        AbstractButton item = (AbstractButton)items[i].getComponent();
        item.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            linkActionPerformed(e);
          }
        });
        actions.add(item);
      }
    }
    menuBar.add(actions);
    setJMenuBar(menuBar);
    this.list.setCellRenderer(new DefaultListCellRenderer()
    {
      public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focus)
      {
        return super.getListCellRendererComponent(l, itemText(value), index, selected, focus);
      }
    });
    this.list.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        updateLinkItems();
      }
    });
    getContentPane().add(new JScrollPane(this.list), BorderLayout.CENTER);
    getContentPane().add(this.status, BorderLayout.SOUTH);
    setSize(520, 360);
    setLocationByPlatform(true);
  }

  /** The module's items. */
  protected abstract List loadItems();

  /** The line that shows item in the list. */
  protected abstract String itemText(Object item);

  /** Lets the user create a new item of the module; true when one was saved. */
  protected abstract boolean createItem();

  public void open()
  {
    reload();
    setVisible(true);
  }

  public void reload()
  {
    this.list.setListData(loadItems().toArray());
    updateLinkItems();
  }

  public Object[] getSelectedItems()
  {
    return this.list.getSelectedValuesList().toArray();
  }

  public void selectItem(int index)
  {
    this.list.setSelectedIndex(index);
  }

  private void updateLinkItems()
  {
    if (this.linkHandler != null) {
      this.linkHandler.updateModuleUILinkItems(ItemType.MENUITEM, this, this.userCode, getSelectedItems());
    }
  }

  /** Runs the linked module's action on the selected items; the status line tells when its new item was saved. */
  void linkActionPerformed(ActionEvent e)
  {
    this.linkHandler.moduleUILinkActionPerformed(e, this.userCode, getSelectedItems(), new SaveRunnable()
    {
      public void run()
      {
        ModuleItemsWindow.this.status.setText("Saved: " + getSavedData());
      }
    });
  }

  public void dispose()
  {
    if (this.linkHandler != null) {
      this.linkHandler.releaseModuleUILinkItems(ItemType.MENUITEM, this);
    }
    super.dispose();
  }
}
