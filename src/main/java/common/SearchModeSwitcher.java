/*
 * Keeps a card panel, a row of mode buttons and a focus field per mode in step, using parallel
 * arrays where index i is mode i. setup stores the arrays, lays out the buttons and shows mode 0.
 * After that, a button press or a showMode call moves the card, selects only that mode's button
 * and can focus its field. setup must run before showMode or actionPerformed, because both read
 * the card panel it stores.
 */
package common;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Switches a search bar between its modes (0 = basic, 1 = advanced): one card (in the order of the panels) and one button per mode; the button
 * of the shown mode is selected and the mode's field gets the focus.
 */
public class SearchModeSwitcher
  extends JPanel
  implements ActionListener
{
  private JPanel cardPanel;
  private JPanel[] panels = new JPanel[0];
  private JComponent[] focusFields = new JComponent[0];
  private AbstractButton[] buttons = new AbstractButton[0];
  private int mode;
  
  public SearchModeSwitcher()
  {
  }
  
  public void setup(JPanel cardPanel, JPanel[] panels, JComponent[] focusFields, AbstractButton[] buttons)
  {
    this.cardPanel = cardPanel;
    this.panels = panels;
    this.focusFields = focusFields;
    this.buttons = buttons;
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 0));
    buttonPanel.setOpaque(false);
    for (int i = 0; i < buttons.length; i++) {
      buttonPanel.add(buttons[i]);
    }
    add(buttonPanel, BorderLayout.NORTH);
    showMode(0, false);
  }
  
  public int getMode()
  {
    return this.mode;
  }
  
  public void setAvailable(boolean available, boolean focus)
  {
    for (int i = 0; i < this.buttons.length; i++) {
      this.buttons[i].setEnabled(available);
    }
    if ((available) && (focus)) {
      requestModeFocus();
    }
  }
  
  /**
   * A press from one of the buttons picks that button's index. Any other source picks by its
   * action command: 1 when it starts with "Advanced", otherwise 0.
   */
  public void actionPerformed(ActionEvent e)
  {
    for (int i = 0; i < this.buttons.length; i++) {
      if (e.getSource() == this.buttons[i]) {
        showMode(i, true);
        return;
      }
    }
    showMode(e.getActionCommand().startsWith("Advanced") ? 1 : 0, true);
  }
  
  void showMode(int mode, boolean focus)
  {
    this.mode = mode;
    CardLayout layout = (CardLayout)this.cardPanel.getLayout();
    // Steps forward from the first card mode times, so mode i shows the i-th card. CardLayout.next
    // wraps past the last card, so mode 2 with two cards shows card 0 again.
    layout.first(this.cardPanel);
    for (int i = 0; i < mode; i++) {
      layout.next(this.cardPanel);
    }
    for (int i = 0; i < this.buttons.length; i++) {
      this.buttons[i].setSelected(i == mode);
    }
    revalidate();
    repaint();
    if (focus) {
      requestModeFocus();
    }
  }
  
  private void requestModeFocus()
  {
    // Skips modes without a field, so focusFields may be shorter than the buttons or may hold
    // nulls.
    if ((this.mode < this.focusFields.length) && (this.focusFields[this.mode] != null)) {
      this.focusFields[this.mode].requestFocusInWindow();
    }
  }
}
