// Stand-in for the vendor framework's combo box model (com.uvc UI toolkit): a DefaultComboBoxModel filled from an array or a list.
package com.uvc.ui;

import java.util.List;
import javax.swing.DefaultComboBoxModel;

public class StyledComboModel extends DefaultComboBoxModel
{
  /** flag: a vendor option, true at every call site. */
  public StyledComboModel(Object[] items, boolean flag)
  {
    super(items);
  }

  public StyledComboModel(List items)
  {
    this(items.toArray(), true);
  }

  /** flag: a vendor option, true at every call site. */
  public StyledComboModel(List items, boolean flag)
  {
    this(items.toArray(), flag);
  }
}
