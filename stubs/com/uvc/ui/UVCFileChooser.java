// Stand-in for the vendor framework's file chooser (com.uvc UI toolkit): a JFileChooser that remembers the last folder and can confirm overwriting.
package com.uvc.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;

public class UVCFileChooser extends JFileChooser
{
  private static File lastDirectory;
  private boolean confirmOverwrite;

  protected UVCFileChooser(boolean acceptAll)
  {
    super(lastDirectory);
    setAcceptAllFileFilterUsed(acceptAll);
  }

  /** acceptAll: offer the "All files" filter beside the caller's filters. */
  public static UVCFileChooser getInstance(Component owner, boolean acceptAll)
  {
    return new UVCFileChooser(acceptAll);
  }

  public static ActionListener getTextFieldBrowseListener(final JTextField field)
  {
    return new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        if (JFileChooser.APPROVE_SELECTION.equals(event.getActionCommand())) {
          field.setText(((JFileChooser)event.getSource()).getSelectedFile().getPath());
        }
      }
    };
  }

  public int showUVCOpenDialog(JRootPane parent)
  {
    this.confirmOverwrite = false;
    return remember(showOpenDialog(parent));
  }

  public int showUVCSaveDialog(JRootPane parent, boolean confirmOverwrite)
  {
    this.confirmOverwrite = confirmOverwrite;
    return remember(showSaveDialog(parent));
  }

  private int remember(int result)
  {
    if (result == APPROVE_OPTION) {
      lastDirectory = getCurrentDirectory();
    }
    return result;
  }

  public void approveSelection()
  {
    File file = getSelectedFile();
    if (this.confirmOverwrite && file != null && file.exists()) {
      int answer = JOptionPane.showConfirmDialog(this, file.getName(), getDialogTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (answer != JOptionPane.YES_OPTION) {
        return;
      }
    }
    super.approveSelection();
  }
}
