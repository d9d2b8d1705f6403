// Stand-in for the vendor framework's date/time picker field (com.uvc UI toolkit).
package com.uvc.gui;

import com.uvc.utils.LocaleUtils;
import gui.calendar.MonthView;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CalendarField
  extends JPanel
{
  private final JLabel label;
  private final JTextField dateText;
  private final TimeField timeText;
  private final JButton popupButton;
  private final DateFormat dateFormat;
  private final DateFormat timeFormat;
  private boolean dateOnly;
  private boolean nullable;
  private boolean fireActionEvents;
  private String lastText;
  
  public CalendarField()
  {
    super(new FieldLayout());
    this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    this.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    this.dateFormat.setLenient(false);
    this.timeFormat.setLenient(false);
    this.label = new JLabel();
    this.label.setVisible(false);
    this.dateText = new JTextField(9);
    this.timeText = new TimeField(6);
    this.popupButton = new JButton("...");
    this.popupButton.setMargin(new Insets(0, 2, 0, 2));
    add(this.label);
    add(this.dateText);
    add(this.timeText);
    add(this.popupButton);
    ActionListener commit = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        CalendarField.this.editFinished();
      }
    };
    this.dateText.addActionListener(commit);
    this.timeText.addActionListener(commit);
    FocusAdapter focus = new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        CalendarField.this.editFinished();
      }
    };
    this.dateText.addFocusListener(focus);
    this.timeText.addFocusListener(focus);
    this.popupButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        CalendarField.this.showPopup();
      }
    });
    // a date field until told otherwise: the date ranges (print, search, export, jump to) never call setDateOnly/setTimeVisible, the editor and the table cell show the time through setTimeVisible
    setDateOnly(true);
    setCalendar(Calendar.getInstance());
  }
  
  private String currentText()
  {
    return this.dateText.getText() + "|" + this.timeText.getText();
  }
  
  void editFinished()
  {
    String text = currentText();
    if (text.equals(this.lastText)) {
      return;
    }
    this.lastText = text;
    firePropertyChange("ActionEvent", null, getCalendar());
  }
  
  void showPopup()
  {
    final JPopupMenu popup = new JPopupMenu();
    MonthView view = new MonthView(new ArrayList());
    Calendar current = getCalendar();
    if (current == null) {
      current = Calendar.getInstance();
    }
    view.setMonth(current.get(Calendar.YEAR), current.get(Calendar.MONTH));
    view.setDate(current);
    view.setSelectable(false);
    view.addPropertyChangeListener("DateChanged", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent e)
      {
        Calendar day = (Calendar)e.getNewValue();
        Calendar value = CalendarField.this.getCalendar();
        if (value == null) {
          value = day;
        }
        value.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        CalendarField.this.dateText.setText(CalendarField.this.dateFormat.format(value.getTime()));
        popup.setVisible(false);
        CalendarField.this.editFinished();
      }
    });
    popup.add(view);
    popup.show(this.popupButton, 0, this.popupButton.getHeight());
  }
  
  private Calendar parse(boolean withTime)
    throws ParseException
  {
    Date date = this.dateFormat.parse(this.dateText.getText().trim());
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(date);
    if ((withTime) && (!this.dateOnly) && (this.timeText.isVisible()) && (this.timeText.getText().trim().length() > 0))
    {
      GregorianCalendar time = new GregorianCalendar();
      time.setTime(this.timeFormat.parse(this.timeText.getText().trim()));
      cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
      cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
    }
    return cal;
  }
  
  public Calendar getCalendar()
  {
    if (this.dateText.getText().trim().length() == 0) {
      return null;
    }
    try
    {
      return parse(true);
    }
    catch (ParseException e) {}
    return null;
  }
  
  public void setCalendar(Calendar cal)
  {
    if (cal == null)
    {
      this.dateText.setText("");
      this.timeText.setText("");
    }
    else
    {
      this.dateText.setText(this.dateFormat.format(cal.getTime()));
      this.timeText.setText(this.timeFormat.format(cal.getTime()));
    }
    if (this.fireActionEvents) {
      editFinished();
    } else {
      this.lastText = currentText();
    }
  }
  
  public void setDate(Calendar cal)
  {
    setCalendar(cal);
  }
  
  public void setDate(Date date)
  {
    if (date == null)
    {
      setCalendar(null);
      return;
    }
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(date);
    setCalendar(cal);
  }
  
  public void setDateOnly(boolean dateOnly)
  {
    this.dateOnly = dateOnly;
    this.timeText.setVisible(!dateOnly);
    revalidate();
  }
  
  public void setTimeVisible(boolean visible)
  {
    setDateOnly(!visible);
  }
  
  public void setDateSelectable(boolean selectable)
  {
    this.popupButton.setVisible(selectable);
    revalidate();
  }
  
  public void setNullable(boolean nullable)
  {
    this.nullable = nullable;
  }
  
  public void setActive(boolean active)
  {
    setEnabled(active);
  }
  
  /** fire: a value set by code fires "ActionEvent" too, as the user's edits always do (the editor's listeners follow its start this way). */
  public void setFireActionEvents(boolean fire)
  {
    this.fireActionEvents = fire;
  }
  
  public void setLabel(String text)
  {
    this.label.setText(text);
    this.label.setVisible((text != null) && (text.length() > 0));
    revalidate();
  }
  
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    this.dateText.setEnabled(enabled);
    this.timeText.setEnabled(enabled);
    this.popupButton.setEnabled(enabled);
  }
  
  public boolean validateDate(boolean allowEmpty, boolean checkTime, boolean showMessage, String fieldName)
  {
    if (this.dateText.getText().trim().length() == 0)
    {
      if ((allowEmpty) || (this.nullable)) {
        return true;
      }
      return invalid(showMessage, fieldName);
    }
    try
    {
      parse(false);
      if ((checkTime) && (!this.dateOnly) && (this.timeText.isVisible())) {
        this.timeFormat.parse(this.timeText.getText().trim());
      }
    }
    catch (ParseException e)
    {
      return invalid(showMessage, fieldName);
    }
    return true;
  }
  
  public boolean validateInput(boolean allowEmpty, boolean checkTime, boolean showMessage, String fieldName)
  {
    return validateDate(allowEmpty, checkTime, showMessage, fieldName);
  }
  
  public boolean validateInput(boolean allowEmpty, boolean checkTime, boolean showMessage, String fieldName, JTabbedPane tabs, JScrollPane scroll)
  {
    if (validateDate(allowEmpty, checkTime, false, fieldName)) {
      return true;
    }
    if (tabs != null) {
      for (int i = 0; i < tabs.getTabCount(); i++)
      {
        Component tab = tabs.getComponentAt(i);
        if ((tab != null) && (SwingUtilities.isDescendingFrom(this, tab))) {
          tabs.setSelectedIndex(i);
        }
      }
    }
    if ((scroll != null) && (SwingUtilities.isDescendingFrom(this, scroll.getViewport()))) {
      ((JComponent)scroll.getViewport().getView()).scrollRectToVisible(SwingUtilities.convertRectangle(getParent(), getBounds(), scroll.getViewport().getView()));
    }
    return invalid(showMessage, fieldName);
  }
  
  private boolean invalid(boolean showMessage, String fieldName)
  {
    if (showMessage) {
      JOptionPane.showMessageDialog(this, fieldName + ' ' + LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "you_have_entered_is_invalid.\nPlease_try_again..."), fieldName, JOptionPane.ERROR_MESSAGE);
    }
    this.dateText.requestFocusInWindow();
    return false;
  }
  
  public TimeField getTimeField()
  {
    return this.timeText;
  }
  
  /** One row as a FlowLayout lays it out; in less room (a table cell) the date and time fields share what the others leave. */
  static class FieldLayout
    extends FlowLayout
  {
    FieldLayout()
    {
      super(FlowLayout.LEFT, 2, 0);
    }
    
    public void layoutContainer(Container target)
    {
      synchronized (target.getTreeLock())
      {
        Insets insets = target.getInsets();
        int width = target.getWidth() - insets.left - insets.right;
        int height = target.getHeight() - insets.top - insets.bottom;
        if (width >= preferredLayoutSize(target).width - insets.left - insets.right)
        {
          super.layoutContainer(target);
          return;
        }
        int fixed = getHgap();
        int fields = 0;
        for (int i = 0; i < target.getComponentCount(); i++)
        {
          Component c = target.getComponent(i);
          if (c.isVisible())
          {
            fixed += getHgap();
            if ((c instanceof JTextField)) {
              fields += c.getPreferredSize().width;
            } else {
              fixed += c.getPreferredSize().width;
            }
          }
        }
        int room = Math.max(0, width - fixed);
        int x = getHgap();
        for (int i = 0; i < target.getComponentCount(); i++)
        {
          Component c = target.getComponent(i);
          if (c.isVisible())
          {
            Dimension d = c.getPreferredSize();
            int w = (c instanceof JTextField) ? (fields == 0 ? 0 : d.width * room / fields) : d.width;
            int h = Math.min(d.height, height);
            int left = target.getComponentOrientation().isLeftToRight() ? insets.left + x : target.getWidth() - insets.right - x - w;
            c.setBounds(left, insets.top + (height - h) / 2, w, h);
            x += w + getHgap();
          }
        }
      }
    }
  }
  
  public static class TimeField
    extends JTextField
  {
    TimeField(int columns)
    {
      super(columns);
    }
    
    public void setFieldWidth(int width)
    {
      setPreferredSize(new Dimension(width, getPreferredSize().height));
      revalidate();
    }
  }
}
