// Stand-in for the vendor framework's combo box model, com.uvc.ui.StyledComboModel under another name (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.ui.StyledComboModel;
import java.util.List;

public class ResourceComboBoxModel extends StyledComboModel
{
  public ResourceComboBoxModel(List items, boolean flag)
  {
    super(items, flag);
  }
}
