// Stand-in for the vendor framework's user selector (com.uvc UI toolkit): a panel holding the user combo box its owner fills.
package com.uvc.ui.selector;

import com.uvc.ui.UserComboBox;
import java.awt.FlowLayout;
import javax.swing.JPanel;

public class UserSelectorPanel extends JPanel
{
  private final UserComboBox userCombo = new UserComboBox();

  public UserSelectorPanel()
  {
    super(new FlowLayout(FlowLayout.LEADING, 0, 0));
    setOpaque(false);
    add(this.userCombo);
  }

  public UserComboBox getUserCombo()
  {
    return this.userCombo;
  }
}
