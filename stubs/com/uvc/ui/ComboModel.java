// Stand-in for the vendor framework's combo box model, StyledComboModel under another name (com.uvc UI toolkit).
package com.uvc.ui;

import java.util.List;

public class ComboModel extends StyledComboModel
{
  public ComboModel(Object[] items, boolean flag)
  {
    super(items, flag);
  }

  public ComboModel(List items)
  {
    super(items);
  }

  public ComboModel(List items, boolean flag)
  {
    super(items, flag);
  }
}
