// Stand-in for the vendor framework's mini month grid (gui.calendar): day cells, selection, bold event days, drop target.
package gui.calendar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class MonthView
  extends JPanel
{
  private final ArrayList selectedDates;
  private final ArrayList listeners = new ArrayList();
  private ArrayList eventDates;
  private int year;
  private int month;
  private Calendar selectedDate;
  private int displayMode;
  private int weekStart;
  private int daysPerRow;
  private boolean selectable;
  
  public MonthView(ArrayList selectedDates)
  {
    this.selectedDates = selectedDates;
    Calendar today = Calendar.getInstance();
    this.year = today.get(Calendar.YEAR);
    this.month = today.get(Calendar.MONTH);
    this.selectedDate = new GregorianCalendar(this.year, this.month, today.get(Calendar.DAY_OF_MONTH));
    this.weekStart = today.getFirstDayOfWeek();
    this.daysPerRow = 1;
    this.selectable = true;
    setOpaque(true);
    addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        MonthView.this.dayClicked(e);
      }
    });
    new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter()
    {
      public void dragOver(DropTargetDragEvent e)
      {
        Calendar day = MonthView.this.dayAt(e.getLocation());
        if (day == null)
        {
          e.rejectDrag();
          return;
        }
        for (int i = 0; i < MonthView.this.listeners.size(); i++) {
          if (((DateListener)MonthView.this.listeners.get(i)).canAcceptDrag(e, day)) {
            return;
          }
        }
      }
      
      public void drop(DropTargetDropEvent e)
      {
        Calendar day = MonthView.this.dayAt(e.getLocation());
        if (day == null)
        {
          e.rejectDrop();
          return;
        }
        for (int i = 0; i < MonthView.this.listeners.size(); i++) {
          if (((DateListener)MonthView.this.listeners.get(i)).handleDrop(e, day)) {
            return;
          }
        }
        e.rejectDrop();
      }
    });
  }
  
  public void addDateListener(DateListener listener)
  {
    this.listeners.add(listener);
  }
  
  public void setMonth(int year, int month)
  {
    this.year = year;
    this.month = month;
    repaint();
  }
  
  public void setDate(Calendar date)
  {
    if (date == null) {
      return;
    }
    this.selectedDate = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    repaint();
  }
  
  public Calendar getSelectedDate()
  {
    return (Calendar)this.selectedDate.clone();
  }
  
  public void setEventDates(ArrayList dates)
  {
    this.eventDates = dates;
    repaint();
  }
  
  public ArrayList getEventDates()
  {
    return this.eventDates;
  }
  
  public void setDisplayMode(int mode)
  {
    this.displayMode = mode;
    revalidate();
    repaint();
  }
  
  public void setWeekStart(int weekStart)
  {
    this.weekStart = weekStart;
    repaint();
  }
  
  public void setDaysPerRow(int days)
  {
    this.daysPerRow = days < 1 ? 1 : days;
    repaint();
  }
  
  public void setSelectable(boolean selectable)
  {
    this.selectable = selectable;
  }
  
  private int columnOffset()
  {
    return this.displayMode == 1 ? 1 : 0;
  }
  
  private int cellWidth()
  {
    return Math.max(getWidth() / (7 + columnOffset()), 1);
  }
  
  private int cellHeight()
  {
    return Math.max(getHeight() / 7, 1);
  }
  
  private int firstColumn()
  {
    int first = new GregorianCalendar(this.year, this.month, 1).get(Calendar.DAY_OF_WEEK);
    int weekStartDay = this.weekStart < Calendar.SUNDAY ? Calendar.SUNDAY : this.weekStart;
    return (first - weekStartDay + 7) % 7;
  }
  
  Calendar dayAt(Point p)
  {
    int col = p.x / cellWidth() - columnOffset();
    int row = p.y / cellHeight() - 1;
    if ((col < 0) || (col > 6) || (row < 0)) {
      return null;
    }
    int day = row * 7 + col - firstColumn() + 1;
    GregorianCalendar cal = new GregorianCalendar(this.year, this.month, 1);
    if ((day < 1) || (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH))) {
      return null;
    }
    cal.set(Calendar.DAY_OF_MONTH, day);
    return cal;
  }
  
  void dayClicked(MouseEvent e)
  {
    Calendar day = dayAt(e.getPoint());
    if (day == null) {
      return;
    }
    if ((this.selectable) && ((e.isControlDown()) || (e.isMetaDown())))
    {
      if (this.selectedDates.isEmpty()) {
        this.selectedDates.add(this.selectedDate.clone());
      }
      boolean removed = false;
      for (int i = 0; i < this.selectedDates.size(); i++) {
        if (isSameDay((Calendar)this.selectedDates.get(i), day))
        {
          this.selectedDates.remove(i);
          removed = true;
          break;
        }
      }
      if (!removed) {
        this.selectedDates.add(day);
      }
      repaint();
      firePropertyChange("DateVectorChanged", null, this.selectedDates);
      return;
    }
    boolean hadVector = !this.selectedDates.isEmpty();
    this.selectedDates.clear();
    this.selectedDate = day;
    repaint();
    if (hadVector) {
      firePropertyChange("DateVectorChanged", null, this.selectedDates);
    }
    firePropertyChange("DateChanged", null, day.clone());
  }
  
  private static boolean isSameDay(Calendar a, Calendar b)
  {
    return (a.get(Calendar.YEAR) == b.get(Calendar.YEAR)) && (a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR));
  }
  
  private boolean isSelected(Calendar day)
  {
    for (int i = 0; i < this.selectedDates.size(); i++) {
      if (isSameDay((Calendar)this.selectedDates.get(i), day)) {
        return true;
      }
    }
    if (!this.selectedDates.isEmpty()) {
      return false;
    }
    Calendar start = (Calendar)this.selectedDate.clone();
    if (this.daysPerRow == 7)
    {
      int weekStartDay = this.weekStart < Calendar.SUNDAY ? Calendar.SUNDAY : this.weekStart;
      start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) - weekStartDay + 7) % 7));
    }
    Calendar end = (Calendar)start.clone();
    end.add(Calendar.DAY_OF_MONTH, this.daysPerRow);
    return (!day.before(start)) && (day.before(end));
  }
  
  private boolean hasEvent(Calendar day)
  {
    if (this.eventDates == null) {
      return false;
    }
    for (int i = 0; i < this.eventDates.size(); i++)
    {
      Object o = this.eventDates.get(i);
      if (((o instanceof Calendar)) && (isSameDay((Calendar)o, day))) {
        return true;
      }
    }
    return false;
  }
  
  public Dimension getPreferredSize()
  {
    if (isPreferredSizeSet()) {
      return super.getPreferredSize();
    }
    FontMetrics fm = getFontMetrics(getFont());
    int w = fm.stringWidth("00") + 8;
    int h = fm.getHeight() + 2;
    return new Dimension(w * (7 + columnOffset()), h * 7);
  }
  
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    int cw = cellWidth();
    int ch = cellHeight();
    int offset = columnOffset();
    Font font = getFont();
    Font bold = font.deriveFont(Font.BOLD);
    FontMetrics fm = g.getFontMetrics(font);
    String[] names = new DateFormatSymbols().getShortWeekdays();
    int weekStartDay = this.weekStart < Calendar.SUNDAY ? Calendar.SUNDAY : this.weekStart;
    Color fg = getForeground();
    Color selection = UIManager.getColor("List.selectionBackground");
    if (selection == null) {
      selection = Color.blue;
    }
    Color selectionText = UIManager.getColor("List.selectionForeground");
    if (selectionText == null) {
      selectionText = Color.white;
    }
    g.setFont(font);
    g.setColor(fg);
    for (int i = 0; i < 7; i++)
    {
      String name = names[((weekStartDay - 1 + i) % 7 + 1)];
      if (name.length() > 2) {
        name = name.substring(0, 2);
      }
      int x = (i + offset) * cw + (cw - fm.stringWidth(name)) / 2;
      g.drawString(name, x, fm.getAscent());
    }
    g.drawLine(0, ch - 1, getWidth(), ch - 1);
    GregorianCalendar day = new GregorianCalendar(this.year, this.month, 1);
    int max = day.getActualMaximum(Calendar.DAY_OF_MONTH);
    int first = firstColumn();
    Calendar today = Calendar.getInstance();
    for (int d = 1; d <= max; d++)
    {
      day.set(Calendar.DAY_OF_MONTH, d);
      int index = first + d - 1;
      int col = index % 7 + offset;
      int row = index / 7 + 1;
      int x = col * cw;
      int y = row * ch;
      if ((offset == 1) && ((d == 1) || (index % 7 == 0)))
      {
        g.setColor(Color.gray);
        g.setFont(font);
        String week = Integer.toString(day.get(Calendar.WEEK_OF_YEAR));
        g.drawString(week, (cw - fm.stringWidth(week)) / 2, y + fm.getAscent());
      }
      boolean selected = isSelected(day);
      if (selected)
      {
        g.setColor(selection);
        g.fillRect(x, y, cw, ch);
      }
      if (isSameDay(day, today))
      {
        g.setColor(Color.red);
        g.drawRect(x, y, cw - 1, ch - 1);
      }
      g.setFont(hasEvent(day) ? bold : font);
      g.setColor(selected ? selectionText : fg);
      String text = Integer.toString(d);
      FontMetrics dfm = g.getFontMetrics();
      g.drawString(text, x + (cw - dfm.stringWidth(text)) / 2, y + (ch - dfm.getHeight()) / 2 + dfm.getAscent());
    }
  }
}
