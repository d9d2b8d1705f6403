// Stand-in for the vendor framework's combo box model, StyledComboModel under another name (com.uvc UI toolkit).
package com.uvc.ui;

import java.util.List;

public class UserListModel extends StyledComboModel
{
  public UserListModel(Object[] items, boolean flag)
  {
    super(items, flag);
  }

  public UserListModel(List items)
  {
    super(items);
  }

  public UserListModel(List items, boolean flag)
  {
    super(items, flag);
  }
}
