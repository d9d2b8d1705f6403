// Stand-in for the vendor framework's date cell renderer (com.uvc UI toolkit): shows Date and Calendar cells in the user's date-time format.
package com.uvc.ui.renderers;

import com.uvc.utils.LocaleUtils;
import java.util.Calendar;
import java.util.Date;
import javax.swing.table.DefaultTableCellRenderer;

public class DateCellRenderer extends DefaultTableCellRenderer
{
  public DateCellRenderer()
  {
  }

  protected void setValue(Object value)
  {
    if (value instanceof Calendar) {
      value = ((Calendar)value).getTime();
    }
    setText(value instanceof Date ? LocaleUtils.getDateTimeFormat().format((Date)value) : (value == null ? "" : value.toString()));
  }
}
