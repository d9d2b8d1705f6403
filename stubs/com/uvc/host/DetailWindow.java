// Stand-in for the groupware client's detail window (host of com.uvc): the window in which a module's detail panel (the entry editor) is shown.
package com.uvc.host;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.services.WindowInterface;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public class DetailWindow
  extends JFrame
  implements WindowInterface
{
  private final Frame parent;
  private final AbstractDetailPanel detailPanel;
  private final Hashtable registry;
  private final JToolBar toolBar = new JToolBar();
  private boolean located;
  private boolean pending;

  /** A window for detailPanel over parent; while it is open it is registered in registry under detailPanel. */
  public DetailWindow(Frame parent, AbstractDetailPanel detailPanel, Hashtable registry)
  {
    this.parent = parent;
    this.detailPanel = detailPanel;
    this.registry = registry;
    this.toolBar.setFloatable(false);
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        doClose(true);
      }
    });
    getContentPane().add(this.toolBar, BorderLayout.NORTH);
    getContentPane().add(detailPanel, BorderLayout.CENTER);
  }

  /** Lets the panel build itself for this window, registers the window and shows it once the panel has placed it (a panel that loads its item in the background places it when built). */
  public void open()
  {
    this.registry.put(this.detailPanel, this);
    this.detailPanel.initialize(this, null);
    if (this.located) {
      showPanel();
    } else {
      this.pending = true;
    }
  }

  private void showPanel()
  {
    setTitle(this.detailPanel.getTitle());
    setVisible(true);
    this.detailPanel.componentShown();
  }

  public AbstractDetailPanel getDetailPanel()
  {
    return this.detailPanel;
  }

  /** Closes the window when the panel agrees (canCancel: the panel may ask the user and refuse). */
  public void doClose(boolean canCancel)
  {
    if (!this.detailPanel.componentClosing(canCancel)) {
      return;
    }
    this.registry.remove(this.detailPanel);
    dispose();
  }

  public void activate()
  {
    setExtendedState(getExtendedState() & ~Frame.ICONIFIED);
    toFront();
    requestFocus();
  }

  /** The window's menu bar: the menus the panel gives. */
  public void setMenuItems(ModuleActionComponentData[] items)
  {
    JMenuBar menuBar = new JMenuBar();
    for (int i = 0; i < items.length; i++) {
      menuBar.add(items[i].getComponent());
    }
    setJMenuBar(menuBar);
    menuBar.revalidate();
  }

  /** The window's toolbar: the components the panel gives. */
  public void setToolbarItems(ModuleActionComponentData[] items)
  {
    this.toolBar.removeAll();
    for (int i = 0; i < items.length; i++) {
      this.toolBar.add(items[i].getComponent());
    }
    this.toolBar.revalidate();
    this.toolBar.repaint();
  }

  /** Sizes the window to its content and places it over the parent window (center: centred on it, else at its top left), moved down and right by offset. */
  public void setupWindowLocation(boolean center, int offset)
  {
    pack();
    if (center) {
      setLocationRelativeTo(this.parent);
    } else if (this.parent != null) {
      setLocation(this.parent.getX(), this.parent.getY());
    }
    setLocation(getX() + offset, getY() + offset);
    this.located = true;
    if (this.pending)
    {
      this.pending = false;
      showPanel();
    }
  }

  public void setGlassPane(JComponent glassPane)
  {
    super.setGlassPane(glassPane);
  }
}
