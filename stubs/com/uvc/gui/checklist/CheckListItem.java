// Stand-in for the vendor framework's check-list entry (com.uvc UI toolkit): a text with a checked flag.
package com.uvc.gui.checklist;

public class CheckListItem
{
  private final String text;
  private boolean checked;
  
  public CheckListItem(String text, boolean checked)
  {
    this.text = text;
    this.checked = checked;
  }
  
  public boolean isChecked()
  {
    return this.checked;
  }
  
  public void setChecked(boolean checked)
  {
    this.checked = checked;
  }
  
  public String toString()
  {
    return this.text;
  }
}
