// Stand-in for the vendor framework's form panel, the styled JPanel under another name (com.uvc UI toolkit).
package com.uvc.ui;

public class FormPanel extends StyledPanel
{
  public FormPanel(boolean opaque)
  {
    super(opaque);
  }
}
