// Stand-in for the groupware client's Preferences dialog (host of com.uvc): shows the modules' preference panels and applies them on OK.
package com.uvc.host;

import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.PluggablePanelInterface.IconType;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PreferencesDialog
  extends JDialog
{
  private final PluggablePanelInterface[] panels;
  private final JTabbedPane tabs = new JTabbedPane();

  public PreferencesDialog(Frame parent, PluggablePanelInterface[] panels)
  {
    super(parent, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Preferences"), true);
    this.panels = panels;
    JButton okButton = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "OK"));
    JButton cancelButton = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Cancel"));
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doOk();
      }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    buttons.add(okButton);
    buttons.add(cancelButton);
    getContentPane().add(this.tabs, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(okButton);
  }

  /** Builds every panel in its tab (a title is a path Group\Name: the tab shows the name) and shows the dialog with the panel selected in front (modal: returns when it is closed). */
  public void open(int selected)
  {
    for (int i = 0; i < this.panels.length; i++)
    {
      this.panels[i].initialize(this, null);
      this.tabs.addTab(this.panels[i].getTitle().substring(this.panels[i].getTitle().lastIndexOf('\\') + 1), this.panels[i].getIcon(IconType.SMALL), this.panels[i].getPanel());
    }
    if ((selected >= 0) && (selected < this.panels.length)) {
      this.tabs.setSelectedIndex(selected);
    }
    pack();
    // like the client's Preferences dialog, never smaller than 400x300: a panel's preferred size leaves out its titled borders' titles
    setSize(Math.max(getWidth(), 400), Math.max(getHeight(), 300));
    // the dialog never grows past the screen, so OK and Cancel stay in reach
    java.awt.Rectangle screen = getGraphicsConfiguration().getBounds();
    setSize(Math.min(getWidth(), screen.width * 9 / 10), Math.min(getHeight(), screen.height * 9 / 10));
    setLocationRelativeTo(getOwner());
    setVisible(true);
  }

  /** Applies every panel; a panel that refuses its values is shown again and the dialog stays open. */
  private void doOk()
  {
    for (int i = 0; i < this.panels.length; i++)
    {
      if (!this.panels[i].doOk(true))
      {
        this.tabs.setSelectedIndex(i);
        return;
      }
    }
    dispose();
  }
}
