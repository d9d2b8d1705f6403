/*
 * Shows four consecutive months stacked in an AnimatedRowPanel, each as a label panel followed by
 * a MonthView, below a header with previous/next buttons and month and year spinners. Buttons, the
 * mouse wheel and the spinners all end in updateGrids, which relabels and retargets the four views
 * and starts the slide animation. refreshDays then loads each month's event dates from the
 * controller and reuses dates already held for months still on screen. A date picked in one view
 * is copied to the others and to the controller. Appointments dragged onto a day are moved or
 * copied there.
 */
package melrerio;

import melrerio.Appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.ui.LabelField;
import com.uvc.ui.LabelStyle;
import com.uvc.ui.MultiLineLabel;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.StyledSpinner;
import com.uvc.ui.icons.IconLoader;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.DateUtils;
import com.uvc.utils.TimeSpan;

import gui.calendar.DateListener;
import gui.calendar.MonthSpinnerModel;
import gui.calendar.MonthView;

import resources.AppGlobals;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MiniCalendarPanel extends StyledPanel implements DateListener, ActionListener, MouseWheelListener, ChangeListener {
  private final Calendar today;
  /**
   * Slot i always shows the month i months after the one in the spinners.
   */
  private MonthView[] monthViews=new MonthView[4];
  private final StyledPanel[] monthPanels=new StyledPanel[4];
  /**
   * Holds the year and month whose event dates are held by monthViews at the same index, or null
   * when none are loaded.
   */
  private Calendar[] cachedMonths=new Calendar[4];
  private final LabelField[] monthLabels= new LabelField[4];
  /**
   * This is set while the spinners are changed from code, so that updateGrids, refreshDays and
   * stateChanged do nothing until the caller runs them once itself.
   */
  private boolean suppressEvents;
  private MelreRioPanel controller;
  /**
   * The same list object goes to every MonthView, and setSelectedDate clears it.
   */
  private final ArrayList selectedDates=new ArrayList();
  private final AbstractApplication app;
  private SimpleDateFormat monthFormat=new SimpleDateFormat("MMMM yyyy");
  private String[] monthNames=AppGlobals.getMonthNames(0);
  private final SpinnerNumberModel yearModel;
  private final AnimatedRowPanel gridPanel;
  /**
   * Holds the first month last put on screen, which is the reference for the scroll distance and
   * the month spinner value.
   */
  private Calendar lastShown=null;
  /**
   * Counts wheel events; only every sixth one changes the month.
   */
  int wheelCount=0;
  private JSpinner monthSpinner;
  private JButton nextButton;
  private JPanel spinnerPanel;
  private JButton prevButton;
  private JPanel headerPanel;
  private JSpinner yearSpinner;

  public MiniCalendarPanel(MelreRioPanel controller, AbstractApplication app) {

    // This must run first because it creates the buttons, spinners and header used below.
    initComponents();

    prevButton.setIcon(IconLoader.getIcon("Previous"));
    nextButton.setIcon(IconLoader.getIcon("Next"));

    gridPanel= new AnimatedRowPanel(this);
    gridPanel.setMinimumSize(new Dimension(150, 50));
    // Components alternate label panel then month view, so AnimatedRowPanel finds one row's height
    // in its components 0 and 1.
    gridPanel.setLayout(new BoxLayout(gridPanel,BoxLayout.Y_AXIS));
    add(gridPanel,BorderLayout.CENTER);
    this.controller=controller;
    this.app=app;

    today=new GregorianCalendar();

    yearSpinner.setEditor(new JSpinner.NumberEditor(yearSpinner,"#####"));
    // The allowed range is 1800 to 2500. The initial 2000 is replaced by the current year straight
    // away, and no change listener is attached yet at that point.
    yearModel=new SpinnerNumberModel(2000,1800,2500,1);
    yearSpinner.setModel(yearModel);
    yearSpinner.setValue(today.get(Calendar.YEAR));

    Border border=BorderFactory.createEmptyBorder(0,0,2,0);
    for (int i=0;i<4;i++) {
      monthViews[i]=new MonthView(selectedDates);
      monthViews[i].addDateListener(this);
      monthPanels[i]=new StyledPanel();
      monthPanels[i].setLayout(new BorderLayout());
      monthLabels[i]= new MultiLineLabel(false,true);
      ((MultiLineLabel)monthLabels[i]).setWrapText(false);
      ((MultiLineLabel)monthLabels[i]).setMaxLines(2);

      monthLabels[i].setBorder(border);
      monthLabels[i].setStyle(LabelStyle.LABEL_STRONG);
      monthLabels[i].setHorizontalAlignment(JLabel.CENTER);
      monthPanels[i].add(monthLabels[i],BorderLayout.CENTER);
      gridPanel.add(monthPanels[i]);
      gridPanel.add(monthViews[i]);

      // DateChanged pushes the new date to the other three views and to the controller.
      // DateVectorChanged reloads the controller's views and repaints the other views, which show
      // the same selection list.
      monthViews[i].addPropertyChangeListener((PropertyChangeEvent evt)->{
        switch (evt.getPropertyName()) {
          case "DateChanged": {
            Calendar newDate=(Calendar)evt.getNewValue();
            Object src=evt.getSource();
            for (int j=0;j<4;j++) {
              if (monthViews[j]!=src) {
                monthViews[j].setDate(newDate);
              }
            }
            MiniCalendarPanel.this.controller.setStartDate(newDate);
            break;
          }
          case "DateVectorChanged": {
            MiniCalendarPanel.this.controller.reloadViews();
            Object src=evt.getSource();
            for (int j=0;j<4;j++) {
              if (monthViews[j]!=src) {
                monthViews[j].repaint();
              }
            }
            break;
          }
        }
      });

    }
    prevButton.setActionCommand("PreviousAction");
    nextButton.setActionCommand("NextAction");
    prevButton.addActionListener(this);
    nextButton.addActionListener(this);
    yearSpinner.addChangeListener(this);
    monthSpinner.addChangeListener(this);
    addMouseWheelListener(this);
  }

  int getHeaderHeight() {
    return headerPanel.getHeight();
  }

  int preferredRowHeight(int monthIndex) {
    // One row's height is the label panel's preferred height plus the month view's preferred
    // height.
    return monthPanels[monthIndex].getPreferredSize().height+monthViews[monthIndex].getPreferredSize().height;
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // The update is deferred to the event queue and skipped while the spinner does not yet exist.
    // The format and month names are read again, and the spinner model is rebuilt with them.
    SwingUtilities.invokeLater(()->{
      if (yearSpinner!=null) {
        monthFormat=new SimpleDateFormat("MMMM yyyy");
        monthNames=AppGlobals.getMonthNames(0);
        updateMonthSpinner();
      }
    });
  }

  private void updateMonthSpinner() {
    // Uses the month currently displayed, or the present month before anything has been shown.
    Calendar cal=lastShown!=null?lastShown:Calendar.getInstance();
    MonthSpinnerModel model=new MonthSpinnerModel(monthNames);
    model.setYearModel(yearModel);
    monthSpinner.setModel(model);
    monthSpinner.setValue(monthNames[cal.get(Calendar.MONTH)]);
  }

  public void configureGrids(int type, int weekStart, int selectable) {
    updateMonthSpinner();

    int daysPerRow;

    // For example, selectable 2 gives 4 days per row and 3 gives 7. Any other value gives 1, and
    // any value above 0 turns selection on.
    if (selectable==2) {
      daysPerRow=4;
    }
    else if (selectable==3) {
      daysPerRow=7;
    }
    else {
      daysPerRow=1;
    }

    for (int i=0;i<4;i++) {
      monthViews[i].setDisplayMode(type);
      monthViews[i].setWeekStart(weekStart);
      monthViews[i].setSelectable(selectable>0);
      monthViews[i].setDaysPerRow(daysPerRow);
    }
    updateGrids();
  }

  public void setWeekStart(int weekStart) {
    for (int i=0;i<4;i++) {
      monthViews[i].setWeekStart(weekStart);
    }
    updateGrids();
  }
  public void setSelectedDate(Calendar cal) {
    if (cal==null) {
      // A null argument means today, built from year, month and day only, so the time fields are
      // zero.
      Calendar todayCal=Calendar.getInstance();
      cal=new GregorianCalendar(todayCal.get(Calendar.YEAR),todayCal.get(Calendar.MONTH),todayCal.get(Calendar.DAY_OF_MONTH));
    }
    // Suppression keeps the two spinner changes from each triggering a redraw. A single
    // updateGrids and refreshDays follow instead.
    suppressEvents=true;
    yearSpinner.setValue(cal.get(Calendar.YEAR));
    monthSpinner.setValue(monthNames[cal.get(Calendar.MONTH)]);
    suppressEvents=false;
    selectedDates.clear();
    for (int i=0;i<4;i++) {
      monthViews[i].setDate(cal);
    }
    updateGrids();
    refreshDays(false);
  }

  void collectSelectedDates(ArrayList addTo) {
    addTo.clear();
    // With nothing selected, the result is a single entry: the first view's selected date.
    if (selectedDates.isEmpty()) {
      addTo.add(monthViews[0].getSelectedDate());
    }
    else {
      addTo.addAll(selectedDates);
    }
  }

  private void initComponents() {
    headerPanel=new StyledPanel();
    prevButton=SwingPluggableExtensions.createButton((Action)null);
    spinnerPanel=new StyledPanel();
    monthSpinner=new StyledSpinner(5);
    yearSpinner=new StyledSpinner(5);
    nextButton=SwingPluggableExtensions.createButton((Action)null);

    setPreferredSize(new Dimension(153, 35));
    setLayout(new BorderLayout());

    headerPanel.setBorder(BorderFactory.createEmptyBorder(10,2,5,2));
    headerPanel.setLayout(new BorderLayout(2,0));
    headerPanel.add(prevButton,BorderLayout.WEST);

    spinnerPanel.setLayout(new BorderLayout(5,0));
    spinnerPanel.add(monthSpinner,BorderLayout.CENTER);
    spinnerPanel.add(yearSpinner,BorderLayout.EAST);
    headerPanel.add(spinnerPanel,BorderLayout.CENTER);

    headerPanel.add(nextButton,BorderLayout.EAST);
    add(headerPanel,BorderLayout.NORTH);
  }

  private int indexOfMonth(String month) {
    for (int i=0;i<monthNames.length;i++) {
      // The comparison is by reference, so it matches only the String objects held in monthNames,
      // which are what the navigation methods put into the spinner. Any other value gives -1.
      if (monthNames[i]==month) {
        return i;
      }
    }
    return -1;
  }

  private void showPreviousMonth() {
    suppressEvents=true;
    int year=(Integer)yearSpinner.getValue();
    int dex=indexOfMonth((String)monthSpinner.getValue());
    // January wraps to December of the previous year; for example, January 2024 becomes December
    // 2023.
    if (dex==0) {
      year--;
      dex=11;
    }
    else {
      dex--;
    }
    yearSpinner.setValue(year);
    monthSpinner.setValue(monthNames[dex]);
    suppressEvents=false;
    updateGrids();
    refreshDays(false);
  }

  private void showNextMonth() {
    suppressEvents=true;
    int year=(Integer)yearSpinner.getValue();
    int dex=indexOfMonth((String)monthSpinner.getValue());
    // December wraps to January of the next year.
    if (dex==11) {
      year++;
      dex=0;
    }
    else {
      dex++;
    }
    yearSpinner.setValue(year);
    monthSpinner.setValue(monthNames[dex]);
    suppressEvents=false;
    updateGrids();
    refreshDays(false);
  }

  public void refreshDays(final boolean refreshAll) {
    if (suppressEvents) {
      return;
    }

    final Runnable queryJob=()->{
      int year=(Integer)yearSpinner.getValue();
      int dex=indexOfMonth((String)monthSpinner.getValue());
      Calendar[] newCachedMonths=new Calendar[4];
      ArrayList[] cachedDates=new ArrayList[4];
      Calendar searchMonth;
      // For example, moving from March to April shifts the shown months from Mar–Jun to Apr–Jul.
      // Slots 0 to 2 take the dates already held for April, May and June from old slots 1 to 3,
      // and slot 3 (July) stays null. These dates are read before any view is updated below.
      if (!refreshAll) {
        // reuse the event dates of months that are still shown
        searchMonth=new GregorianCalendar(year,dex,1);
        for (int i=0;i<4;i++) {
          for (int j=0;j<4;j++) {
            if (cachedMonths[j]!=null) {
              if ((searchMonth.get(Calendar.YEAR)==cachedMonths[j].get(Calendar.YEAR))
                &&(searchMonth.get(Calendar.MONTH)==cachedMonths[j].get(Calendar.MONTH))) {
                cachedDates[i]=monthViews[j].getEventDates();
                newCachedMonths[i]=cachedMonths[j];
                break;
              }
            }
          }
          searchMonth.add(Calendar.MONTH,1);
        }
      }
      // With refreshAll every slot is null here, so all four months are fetched again.
      cachedMonths=newCachedMonths;

      searchMonth=new GregorianCalendar(year,dex,1);
      for (int i=0;i<4;i++) {
        if (cachedMonths[i]==null) {
          ArrayList addDates=controller.getMonthItems(searchMonth.get(Calendar.YEAR),searchMonth.get(Calendar.MONTH));
          monthViews[i].setEventDates(addDates);
          // When the controller returns null, the slot stays uncached and is fetched again on the
          // next refresh.
          if (addDates!=null) {
            cachedMonths[i]=(Calendar)searchMonth.clone();
          }
        }
        else {
          monthViews[i].setEventDates(cachedDates[i]);
        }
        searchMonth.add(Calendar.MONTH,1);
      }
    };

    // Swing components are touched only on the event dispatch thread, so calls from other threads
    // are queued there.
    if (SwingUtilities.isEventDispatchThread()) {
      queryJob.run();
    }
    else {
      SwingUtilities.invokeLater(queryJob);
    }
  }

  private void updateGrids() {
    if (suppressEvents) {
      return;
    }

    int year=(Integer)yearSpinner.getValue();
    int dex=indexOfMonth((String)monthSpinner.getValue());
    GregorianCalendar cal=new GregorianCalendar(year,dex,1);
    boolean started=false;
    if (lastShown!=null) {
      // A nonzero span means the first month moved. The current rows are then captured before
      // setMonth changes them, and the span is passed on as the scroll offset.
      int span=TimeSpan.a(Calendar.MONTH,lastShown.getTime(),cal.getTime());
      if (span!=0) {
        started=gridPanel.startScroll(span);
      }
    }
    lastShown=(Calendar)cal.clone();

    // Adding one month at a time rolls the year automatically, so starting from November the
    // months are Nov, Dec, Jan, Feb.
    for (int i=0;i<4;i++) {
      monthViews[i].setMonth(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH));
      monthLabels[i].setText(monthFormat.format(cal.getTime()));
      cal.add(Calendar.MONTH,1);
    }
    // The animation starts only after the views show the new months, and only if the snapshot
    // succeeded.
    if (started) {
      gridPanel.startAnimation();
    }
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    updateGrids();
    refreshDays(false);
  }

  public boolean canAcceptDrag(DropTargetDragEvent e, Calendar currDate) {
    // The drag is refused unless it carries a TransferableSelection, the appointment does not
    // recur, and the target day differs from the appointment's start day.
    if (!(app.getDragObject() instanceof TransferableSelection)) {
      e.rejectDrag();
      return false;
    }

    TransferableSelection transferData=(TransferableSelection)app.getDragObject();
    Calendar startCal=new GregorianCalendar();
    startCal.setTime(transferData.source.item.getStart());

    if (!(transferData.source.item.recurrenceType==0)||DateUtils.isSameDay(startCal,currDate)) {
      e.rejectDrag();
      return false;
    }
    e.acceptDrag(e.getDropAction());
    return true;
  }

  public boolean handleDrop(DropTargetDropEvent e, Calendar cal) {

    try {
      // acceptDrop can throw IllegalStateException, and in that case the drop is rejected with no
      // change.
      e.acceptDrop(e.getDropAction());
    }
    catch (IllegalStateException ex) {
      e.rejectDrop();
      return false;
    }
    e.getDropTargetContext().dropComplete(true);

    // This assumes the drag object is a TransferableSelection, which canAcceptDrag requires.
    TransferableSelection transferData=(TransferableSelection)app.getDragObject();
    Calendar startCal=new GregorianCalendar();
    Calendar endCal=new GregorianCalendar();
    startCal.setTime(cal.getTime());
    endCal.setTime(transferData.source.item.getStart());
    //copy the old times into the start time calendar
    startCal.set(Calendar.HOUR_OF_DAY,endCal.get(Calendar.HOUR_OF_DAY));
    startCal.set(Calendar.MINUTE,endCal.get(Calendar.MINUTE));
    //clear the seconds
    startCal.set(Calendar.SECOND,0);

    // The duration is kept. For example, a 09:30–11:00 item dropped on another day becomes
    // 09:30–11:00 on that day, a difference of 5,400,000 ms.
    long diff=transferData.source.item.getEnd().getTime()-transferData.source.item.getStart().getTime();
    endCal.setTime(new Date(startCal.getTimeInMillis()+diff));

    if (e.getDropAction()==DnDConstants.ACTION_MOVE) {
      controller.moveItem(transferData.source.item,null,startCal,endCal,transferData.source.item.getRecurrence());
    }
    else {
      int userCode=controller.getCurrentUser().getUserCode();
      // -1 marks "no writable folder found". The copy then goes to the appointment's own user and
      // folder.
      int folderCode=-1;
      GroupFolderData gfd=controller.findGroupFolder(userCode,true);
      if (gfd!=null&&!gfd.isReadOnly()) {
        folderCode=gfd.getFolderCode();
      }

      if (folderCode==-1) {
        userCode=transferData.source.item.getUserCode();
        folderCode=transferData.source.item.getFolderCode();
      }
      controller.copyItems(new Appointment[]{transferData.source.item},startCal.getTime(),endCal.getTime(),userCode,folderCode);
    }

    return true;
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e) {
    wheelCount++;
    // For example, six downward notches move one month forward. A zero rotation on the sixth event
    // also resets the count without moving.
    if (wheelCount>=6) {
      if (e.getWheelRotation()>0) {
        showNextMonth();
      }
      else if (e.getWheelRotation()<0) {
        showPreviousMonth();
      }
      wheelCount=0;
    }
  }

  @Override
  public void actionPerformed(ActionEvent ce) {
    String command=ce.getActionCommand();
    // The command is compared by reference with the same literals passed to setActionCommand. In
    // right-to-left layouts the buttons swap meaning.
    if (command=="PreviousAction") {
      if (getComponentOrientation().isLeftToRight()) {
        showPreviousMonth();
      }
      else {
        showNextMonth();
      }
    }
    else if (command=="NextAction") {
      if (getComponentOrientation().isLeftToRight()) {
        showNextMonth();
      }
      else {
        showPreviousMonth();
      }
    }
  }

}
