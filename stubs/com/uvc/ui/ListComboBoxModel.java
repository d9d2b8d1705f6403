// Stand-in for the vendor framework's combo box model, StyledComboModel under another name (com.uvc UI toolkit).
package com.uvc.ui;

import java.util.List;

public class ListComboBoxModel extends StyledComboModel
{
  public ListComboBoxModel(Object[] items, boolean flag)
  {
    super(items, flag);
  }

  public ListComboBoxModel(List items)
  {
    super(items);
  }

  public ListComboBoxModel(List items, boolean flag)
  {
    super(items, flag);
  }
}
