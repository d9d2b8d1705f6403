// Stand-in for the vendor framework's search button (com.uvc widgets): a JButton that sends "FindAction" to its search panel.
package com.uvc.widgets.search;

import com.uvc.utils.LocaleUtils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;

public class SearchFieldListener
  extends JButton
  implements ActionListener
{
  private final ActionListener target;
  
  public SearchFieldListener(ActionListener target)
  {
    super(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Find"));
    this.target = target;
    setActionCommand("FindAction");
    addActionListener(this);
  }
  
  public void actionPerformed(ActionEvent e)
  {
    this.target.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FindAction"));
  }
}
