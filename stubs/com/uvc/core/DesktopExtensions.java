// Stand-in for the vendor framework's desktop extensions (com.uvc.core): where the client shows its in-window (glass pane) dialogs.
package com.uvc.core;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class DesktopExtensions
{
  private final JFrame mainFrame;

  public DesktopExtensions(JFrame mainFrame)
  {
    this.mainFrame = mainFrame;
  }

  /** The root pane whose glass pane shows dialogs for component: the one of its window, the main window's while it is in none yet. */
  public JRootPane getGlassPaneParent(Component component)
  {
    JRootPane rootPane = component == null ? null : SwingUtilities.getRootPane(component);
    if (rootPane == null) {
      return this.mainFrame.getRootPane();
    }
    return rootPane;
  }
}
