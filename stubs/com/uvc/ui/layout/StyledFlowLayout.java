// Stand-in for the vendor framework's flow layout, a plain FlowLayout (com.uvc UI toolkit).
package com.uvc.ui.layout;

import java.awt.FlowLayout;

public class StyledFlowLayout extends FlowLayout
{
  public StyledFlowLayout(int align, int hgap, int vgap)
  {
    super(align, hgap, vgap);
  }
}
