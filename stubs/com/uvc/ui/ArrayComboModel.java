// Stand-in for the vendor framework's combo box model, StyledComboModel under another name (com.uvc UI toolkit).
package com.uvc.ui;

import java.util.List;

public class ArrayComboModel extends StyledComboModel
{
  public ArrayComboModel(Object[] items, boolean flag)
  {
    super(items, flag);
  }

  public ArrayComboModel(List items)
  {
    super(items);
  }

  public ArrayComboModel(List items, boolean flag)
  {
    super(items, flag);
  }
}
