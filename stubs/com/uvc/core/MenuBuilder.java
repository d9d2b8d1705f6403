// Stand-in for the vendor framework's menu builder (com.uvc.core): the client's standard menus that every window shows.
package com.uvc.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.uvc.utils.LocaleUtils;

public class MenuBuilder
{
  private final String applicationName;

  public MenuBuilder(String applicationName)
  {
    this.applicationName = applicationName;
  }

  /** A new Help menu (one per window: a menu has one parent) with the About box. */
  public JMenu getHelpMenu()
  {
    JMenu menu = new JMenu(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Help"));
    JMenuItem about = new JMenuItem(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "About"));
    about.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor((JMenuItem)e.getSource()), MenuBuilder.this.applicationName + "\nJava " + System.getProperty("java.version"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "About"), JOptionPane.INFORMATION_MESSAGE);
      }
    });
    menu.add(about);
    return menu;
  }
}
