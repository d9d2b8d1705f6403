// Stand-in for the host's module window base (frames): a JFrame that builds a Window menu of the open frames.
package frames;

import com.uvc.core.MenuBuilder;
import com.uvc.services.WindowMenuInterface;
import com.uvc.utils.LocaleUtils;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ModuleFrame
  extends JFrame
{
  public ModuleFrame() {}
  
  public WindowMenuInterface createWindowMenu(MenuBuilder builder, final boolean minimizeItem, final boolean closeAllItem)
  {
    final JMenu menu = new JMenu(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Window"));
    menu.addMenuListener(new MenuListener()
    {
      public void menuSelected(MenuEvent e)
      {
        ModuleFrame.this.fillWindowMenu(menu, minimizeItem, closeAllItem);
      }
      
      public void menuDeselected(MenuEvent e) {}
      
      public void menuCanceled(MenuEvent e) {}
    });
    fillWindowMenu(menu, minimizeItem, closeAllItem);
    return new WindowMenuInterface()
    {
      public JMenu getWindowMenu()
      {
        return menu;
      }
    };
  }
  
  void fillWindowMenu(JMenu menu, boolean minimizeItem, boolean closeAllItem)
  {
    menu.removeAll();
    if (minimizeItem)
    {
      JMenuItem minimize = new JMenuItem(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Minimize"));
      minimize.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ModuleFrame.this.setExtendedState(Frame.ICONIFIED);
        }
      });
      menu.add(minimize);
    }
    if (closeAllItem)
    {
      JMenuItem closeAll = new JMenuItem(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Close_All"));
      closeAll.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          Frame[] frames = Frame.getFrames();
          for (int i = 0; i < frames.length; i++) {
            if (((frames[i] instanceof ModuleFrame)) && (frames[i].isDisplayable())) {
              frames[i].dispose();
            }
          }
        }
      });
      menu.add(closeAll);
    }
    if ((minimizeItem) || (closeAllItem)) {
      menu.addSeparator();
    }
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++)
    {
      final Frame frame = frames[i];
      if ((frame.isDisplayable()) && (frame.isVisible()))
      {
        JMenuItem item = new JMenuItem(frame.getTitle());
        item.setEnabled(frame != this);
        item.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            if (frame.getExtendedState() == Frame.ICONIFIED) {
              frame.setExtendedState(Frame.NORMAL);
            }
            frame.toFront();
            frame.requestFocus();
          }
        });
        menu.add(item);
      }
    }
  }
}
