// Stand-in for the vendor framework's message box and window helpers, a JOptionPane with static helpers (com.uvc UI toolkit).
package com.uvc.ui;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MessageDialog extends JOptionPane
{
  protected MessageDialog()
  {
  }

  public static void showMessage(Component parent, String message, String title, int type)
  {
    showMessage(parent, message, title, type, false);
  }

  /** Shows the message box on the event thread; off it, wait says whether the caller waits until the box is closed. */
  public static void showMessage(final Component parent, final String message, final String title, final int type, boolean wait)
  {
    runOnEventThread(new Runnable()
    {
      public void run()
      {
        JOptionPane.showMessageDialog(parent, message, title, type);
      }
    }, wait);
  }

  public static void show(Frame parent, String message, String title, int type, boolean wait)
  {
    showMessage(parent, message, title, type, wait);
  }

  /**
   * Asks a yes/no (optionType 0) or yes/no/cancel question, then tells the listener handleAction(action, 0 for yes or 1 for no);
   * cancel or closing the box tells it nothing.
   */
  public static void showOptionMessage(final Component parent, final String message, final String title, int optionType, final int messageType, final int action, final ActionStateListener listener, boolean wait)
  {
    final int options = optionType == 0 ? JOptionPane.YES_NO_OPTION : JOptionPane.YES_NO_CANCEL_OPTION;
    runOnEventThread(new Runnable()
    {
      public void run()
      {
        int state = JOptionPane.showConfirmDialog(parent, message, title, options, messageType);
        if (state == JOptionPane.YES_OPTION || state == JOptionPane.NO_OPTION) {
          listener.handleAction(action, state);
        }
      }
    }, wait);
  }

  public static Window getWindowAncestor(Component component)
  {
    return SwingUtilities.getWindowAncestor(component);
  }

  public static Window getParentWindow(Component component)
  {
    return SwingUtilities.getWindowAncestor(component);
  }

  /** Packs the window, makes it resizable or not, and centres it over its owner when center is set. */
  public static void prepareDialog(Window window, boolean resizable, boolean center)
  {
    if (window instanceof java.awt.Dialog) {
      ((java.awt.Dialog)window).setResizable(resizable);
    } else if (window instanceof Frame) {
      ((Frame)window).setResizable(resizable);
    }
    window.pack();
    if (center) {
      window.setLocationRelativeTo(window.getOwner());
    }
  }

  private static void runOnEventThread(Runnable task, boolean wait)
  {
    if (EventQueue.isDispatchThread()) {
      task.run();
    } else if (!wait) {
      EventQueue.invokeLater(task);
    } else {
      try {
        EventQueue.invokeAndWait(task);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      } catch (InvocationTargetException e) {
        throw new RuntimeException(e.getCause());
      }
    }
  }
}
