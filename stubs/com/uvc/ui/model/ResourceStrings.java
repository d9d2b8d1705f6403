// Stand-in for the vendor framework's table column definition (com.uvc UI toolkit): header text from a bundle key, width, alignment, shown or not.
package com.uvc.ui.model;

import javax.swing.table.TableCellEditor;

import com.uvc.utils.LocaleUtils;

public class ResourceStrings
{
  public final String bundle;
  public final String key;
  public final int width;
  public final int alignment;
  public final boolean visible;
  public TableCellEditor handler;

  public ResourceStrings(String bundle, String key, int width, int alignment, boolean visible)
  {
    this.bundle = bundle;
    this.key = key;
    this.width = width;
    this.alignment = alignment;
    this.visible = visible;
  }

  public String getText()
  {
    return this.bundle == null ? this.key : LocaleUtils.getString(this.bundle, this.key);
  }

  /** The header text (a table model names its column with it). */
  public String toString()
  {
    return getText();
  }
}
