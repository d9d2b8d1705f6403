// Stand-in for the vendor framework's error box with details (com.uvc UI toolkit): shows itself when created.
package com.uvc.gui;

import com.uvc.utils.LocaleUtils;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ErrorDialog
  extends JDialog
{
  private final JScrollPane detailsPane;
  
  public ErrorDialog(Frame owner, String message, String details, String title, int messageType)
  {
    super(owner, title, SwingUtilities.isEventDispatchThread());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    JPanel content = new JPanel(new BorderLayout(10, 10));
    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    Icon icon = UIManager.getIcon(messageType == JOptionPane.ERROR_MESSAGE ? "OptionPane.errorIcon" : messageType == JOptionPane.WARNING_MESSAGE ? "OptionPane.warningIcon" : "OptionPane.informationIcon");
    content.add(new JLabel(message, icon, JLabel.LEADING), "North");
    JTextArea detailsText = new JTextArea(details == null ? "" : details, 6, 40);
    detailsText.setEditable(false);
    this.detailsPane = new JScrollPane(detailsText);
    this.detailsPane.setVisible(false);
    content.add(this.detailsPane, "Center");
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    final JButton detailsButton = new JButton(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Details"));
    detailsButton.setEnabled((details != null) && (details.length() > 0));
    detailsButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ErrorDialog.this.detailsPane.setVisible(!ErrorDialog.this.detailsPane.isVisible());
        ErrorDialog.this.pack();
      }
    });
    JButton closeButton = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Close"));
    closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ErrorDialog.this.dispose();
      }
    });
    buttons.add(detailsButton);
    buttons.add(closeButton);
    content.add(buttons, "South");
    setContentPane(content);
    getRootPane().setDefaultButton(closeButton);
    pack();
    setLocationRelativeTo(owner);
    if (SwingUtilities.isEventDispatchThread()) {
      setVisible(true);
    } else {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          ErrorDialog.this.setVisible(true);
        }
      });
    }
  }
}
