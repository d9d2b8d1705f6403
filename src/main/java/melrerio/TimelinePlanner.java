/*
 * Planner panel that lays users and group folders out as rows on a calendar timeline and keeps its
 * loaded date range in step with scrolling. It builds its own timeline, model and view through the
 * factory overrides and takes style, font and zoom settings from a UserPreferences context.
 * Reloading is handed to RefreshTask on the application's background pool. The package-private
 * fields are read and written by RefreshTask, TimelineView and TimelineControl. setContext must be
 * called before fonts are applied, periods are built or a refresh runs, since those read context
 * without a null check.
 */
package melrerio;

import common.UserPreferences;
import melrerio.Appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.ui.ColorUtil;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.utils.LocaleUtils;

import gui.gantt.base.CalendarTimeModel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/***************************************************************
 * Planner component showing the appointments of users and group folders on a timeline
 */
public class TimelinePlanner extends com.dlsc.djt.a.E implements com.dlsc.djt.a.C, com.dlsc.djt.a.Y, com.dlsc.djt.a.q, ChangeListener
{
  final PlannerController controller;
  private final AbstractApplication application;
  private final GlobalPoolInterface globalPool;
  UserPreferences context;
  /**
   * refreshing is true from refreshAppointments until runSwingUpdate and makes stateChanged ignore
   * model changes meanwhile. loading is changed under this object's monitor in RefreshTask.
   */
  boolean refreshing = false;
  boolean loading = false;
  /**
   * Entry under the last mouse press, or null; keys, double clicks and popup menus act on it.
   */
  AppointmentEntry selected;
  /**
   * Anchor date of the last press; drag ranges extend from it, and creation falls back to it when
   * there is no range.
   */
  Calendar now = Calendar.getInstance();
  /**
   * Either both null or both set by TimelineView.mouseDragged, with start not after end.
   */
  Calendar selectionStart = null, selectionEnd = null;
  /**
   * Set by RefreshTask.runSwingUpdate; saveUserSettings does nothing until then.
   */
  boolean settingsLoaded = false;
  
  /**
   * true, if a refresh was requested while the panel was not showing
   */
  private boolean refreshPending;

  /**
   * start and end date for the currently loaded time range
   */
  Calendar viewStart, viewEnd;
  
  /**
   * Slot arithmetic in buildTimePeriods counts quarter hours: 96 per day, 4 per hour.
   */
  private static final int SLOTS_PER_DAY = 96;
  private static final int SLOTS_PER_HOUR = 4;
  
  /**
   * Number of refresh requests waiting in RefreshTask for the current load.
   */
  int reentryCount = 0;
  
  /**
   * creates a new TimelinePlanner instance
   * @param application reference to the main application
   */
  public TimelinePlanner(String title, PlannerController controller, GlobalPoolInterface globalPool,
							   AbstractApplication application)
  {
    super(title, null, null, 0L, 960L, 96L);
    this.controller = controller;
    this.application = application;
    this.globalPool = globalPool;
    Calendar now = Calendar.getInstance();
    // The initial range is the current calendar month. Example: any day in April gives 1 April to
    // 30 April.
    Calendar monthStart = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
    a().b(monthStart);
    monthStart.add(Calendar.MONTH, 1);
    monthStart.add(Calendar.DATE, -1);
    a().d(monthStart);
    if (controller instanceof MelreRioPanel)
      a().a(true, 60000);
    a().a(true);
    getTimeline().a(getTimeline().c()).b(200);
    getTimeline().c(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "User_Name"));
    a((com.dlsc.djt.a.q) this);
    a((com.dlsc.djt.a.C) this);
  }

  @Override
	public void a_3()
	{
		super.a_3();
	}
	
  /**
   * Must run before refreshes and painting of time periods, because applyFont and buildTimePeriods
   * dereference context directly.
   */
  public void setContext(UserPreferences context)
  {
    this.context = context;
  	
  	applyFont(false, 100);
    applyContextStyle();
		  
    a().a(LocaleUtils.getLocale(2));
    getTimeline().a(LocaleUtils.getLocale(2));

	  com.dlsc.djt.a.L model = a();
		// Zoom level, level width and row height come from the local store with defaults 3, 28 and
		// 0. A row height of 0 keeps the height set by applyFont.
		model.d(context.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getInt(null, "CalendarTimeLineLevel", 3));
		int twidth = context.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getInt(null, "CalendarTimeLineLevelWidth", 28);
		// Re-applies the current level with the stored width, keeping the other two values the
		// model reports for that level.
		model.a(model.b(), model.b(model.b()), twidth, model.c(model.b()));
		int rh = context.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getInt(null, "CalendarGanttRowHeight", 0);
		if (rh != 0) getTimeline().f(rh);
  }
	
	/**
	 * Relies on b() returning the component made by a_7, which is always a TimelineControl.
	 */
	final TimelineControl getTimeline()
	{
		return (TimelineControl)b();
	}
  
  boolean isSettingsLoaded()
  {
  	return settingsLoaded;
  }
	
	Calendar getSelectedDate()
  {
    if (selected == null)
    	return null;
    return selected.a();
  }
  
  Appointment getSelectedAppointment()
  {
    if (selected == null)
    	return null;
    return selected.appointment;
  }
	
  /**
   * Returns quietly before setContext, as when updateUI runs during construction.
   * availableTimeGridStyle works as two bits: 1 turns on the first timeline flag, 2 the second one
   * plus the model flag, and 3 all of them.
   */
  final void applyContextStyle()
  {
  	if (context == null) return;
  	
  	getTimeline().a(context.availableTimeGridStyle == 1||context.availableTimeGridStyle == 3, context.availableTimeGridStyle == 2||context.availableTimeGridStyle == 3);
  	a().f(context.availableTimeGridStyle == 2||context.availableTimeGridStyle == 3);

	  // Background colours 4 and 5 default to white and grid colour 8 to light grey when unset.
	  Color c1 = UserPreferences.getColor(context.calendarStyleSettings, 4);
		if (c1 == null) c1 = Color.white;
		Color c2 = UserPreferences.getColor(context.calendarStyleSettings, 5);
		if (c2 == null) c2 = Color.white;
		a(c1, c2);
		
		Color gridColor = UserPreferences.getColor(context.calendarStyleSettings, 8);
		if (gridColor == null) gridColor = new Color(0xE0,0xE0,0xE0);

		getTimeline().d(gridColor);
		a().c(gridColor);
		a().d(gridColor);
  }

  public void resetLayout()
  {
    applyContextStyle();
  	applyFont(false, 100);
    a().a(LocaleUtils.getLocale(2));
    getTimeline().a(LocaleUtils.getLocale(2));
  }

  /**
   * applies the font settings from the current UserPreferences 
   */
  private Font applyFont( boolean applyOnly, int scale)
  {
  	// With applyOnly false, the font comes from ColorUtil and the row height becomes font size
  	// plus 12. With applyOnly true, a scaled Dialog font is only returned, e.g. index 1 at scale
  	// 150 gives 12*150/100 = 18 points; the index must then be 0 to 2.
  	int ft = context.calendarFontSize;
  	int bt[] = new int[]{10,12,14};
  	Font font;
  	if (!applyOnly)
  	  font = ColorUtil.getFont(ft);
  	else
  	  font = new Font( "Dialog", Font.PLAIN , bt[ft]*scale/100);
  	
  	if (!applyOnly)
  	{
  	  getTimeline().setFont(font);
  	  getTimeline().f( font.getSize() +12);
  	}
  	
  	return font;
  }
  
  public void saveUserSettings()
  {
  	if (!isSettingsLoaded()) return;
  	// Stores row height, level and level width under the keys setContext reads back.
  	context.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).setInt(null, "CalendarGanttRowHeight", getTimeline().i());
  	context.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).setInt(null, "CalendarTimeLineLevel", a().b());
		context.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).setInt(null, "CalendarTimeLineLevelWidth", a().a(a().b()));
  }
  
  protected com.dlsc.djt.b.f_2 a_7()
  {
    // Always a TimelineControl, which getTimeline's cast depends on.
    com.dlsc.djt.b.f_2 timeline = new TimelineControl(this);  
    timeline.h(false);
    return timeline;
  }
  
  protected com.dlsc.djt.a.L a(Calendar start, Calendar end,
      long gridBlockSize, long minBlockSize, long rasterSize)
  {
    CalendarTimeModel model;
    // Without a start, the range begins today at midnight and spans (minBlockSize - gridBlockSize)
    // / rasterSize days. Example: 0, 960 and 96 give ten days.
    if (start != null)
    	model = new CalendarTimeModel(start, end, rasterSize);
    else
    {
    	final Calendar now = Calendar.getInstance();
      start = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
      end = (Calendar) start.clone();
      end.add(Calendar.DAY_OF_MONTH, (int) ((minBlockSize - gridBlockSize) / rasterSize));
      model = new CalendarTimeModel(start, end, rasterSize);
    }

    model.a(this);
    return model;
  }
  
  protected com.dlsc.djt.a.f_2 a(com.dlsc.djt.a.L model, com.dlsc.djt.b.f_2 timeline, com.dlsc.djt.a.E panel)
  {
    return new TimelineView(this, model, timeline, panel);
  }
  
  Calendar getSelectionStart()
  {
  	return selectionStart;
  }

  Calendar getSelectionEnd()
  {
  	return selectionEnd;
  }
  
  void createAppointmentForSelection()
  {
    // Closes any open popup menu before the controller opens its editor.
    MenuSelectionManager.defaultManager().clearSelectedPath();

    // Without a drag range, start and end both fall back to now, the date of the last press;
    // createAppointmentForRange does the same.
    Calendar start = now, end = now; 
    if (selectionEnd != null)
    {
      start = selectionStart;
      end = selectionEnd;
    }
  	controller.createEvent(null, false, false, false, controller.getCurrentUser().getUserCode(), start, end, null, null, false);
  }
  
  void createAppointmentToday(ActionEvent e)
  {
    MenuSelectionManager.defaultManager().clearSelectedPath();

    // Now truncated to midnight is passed as both start and end.
    Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    controller.createEvent(null, true, false, false, controller.getCurrentUser().getUserCode(), today, today, null, null, false);
  }
  
  void createAppointmentForRange(ActionEvent e)
  {
    MenuSelectionManager.defaultManager().clearSelectedPath();

    Calendar start = now, end = now; 
    if (selectionEnd != null)
    {
      start = selectionStart;
      end = selectionEnd;
    }
  	controller.createEvent(null, false, true, false, controller.getCurrentUser().getUserCode(), start, end, null, null, false);
  }
  
  void editSelectedAppointment()
  {
  	// With no selection, this falls back to creating an appointment. Otherwise the date from
  	// selected.a(), truncated to midnight, is passed as both start and end.
  	if (selected == null) 
  	{
  	  createAppointmentForSelection();
  	  return;
  	}
  	Calendar cal = selected.a();
    GregorianCalendar d = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
  	controller.createEvent(selected.appointment, selected.appointment.isAllDay(),
                         false, false, selected.appointment.getUserCode(), d, d, null, null, false);
  }
  
  void showSelectedDay()
  {
  	// Passes the selected appointment and its day, truncated to midnight, to
  	// controller.deleteItemAt; does nothing without a selection.
  	if (selected == null) return;
  	
  	Calendar cal = selected.a();
    GregorianCalendar d = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
  	controller.deleteItemAt(selected.appointment, d, null);
  }
  	
  void setViewDate(Calendar date)
  {
  	 GregorianCalendar d = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));  
  	 a().e(d);
  }
  
  public void refreshScreen(RefreshType refreshType)
  {
    // While hidden, the reload is only flagged; showSelection(true) performs it later.
    if (!isShowing())
    {
      refreshPending = true;
    }
    else
    {
      refreshAppointments();
    }
  }
  
  public void showSelection(boolean showSelection)
  {
    if (showSelection && refreshPending)
    {
      refreshAppointments();
    }
    
    b().requestFocusInWindow();
  }
  
  void refreshAppointments()
  {
    refreshPending = false;
		// Set before the background task starts so stateChanged ignores the model changes
		// RefreshTask makes; runSwingUpdate clears it and the cursor.
		refreshing = true;
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    getTimeline().q();
		application.getThreadPool().invokeInBackground(new RefreshTask(this));
  }



  /**
   * Cache of non-working periods keyed on the last start and end slot only; a change in minDate or
   * maxDate alone returns the cached array.
   */
  private long cachedStart, cachedEnd;
  private com.dlsc.djt.a.Z[] periods = null;
  
  public com.dlsc.djt.a.Z[] a(com.dlsc.djt.a.a_2 rowNew, long start, long end,
      Calendar minDate, Calendar maxDate)
  {
    if (periods == null || cachedStart != start || cachedEnd != end)
    {
      cachedStart = start;
      cachedEnd = end;
      
      buildTimePeriods(start, end, minDate, maxDate);
    }
    return periods;
  }

  /**
   * 
   * @param start start of the visible range
   * @param end end of the visible range
   * @param minDate start date for the resource
   * @param maxDate end date for the resource
   */
  private void buildTimePeriods(long start, long end, Calendar minDate,
                                Calendar maxDate)
  {
    // Moves start to the beginning of its day and two days further back. Example: start 250 gives
    // 250 - 58 - 192 = 0.
    start = start - (start % SLOTS_PER_DAY) - SLOTS_PER_DAY * 2;

    // Each daily non-working period runs from the end of the working day to the next day's start,
    // in slots. Example: end 18:00 and start 08:30 give begin 72 and finish 96 + 32 + 2 = 130.
    long begin = (context.activeDayEndHour * SLOTS_PER_HOUR) + (context.activeDayEndMinute*SLOTS_PER_HOUR/60);
    long finish = SLOTS_PER_DAY + (context.activeDayStartHour * SLOTS_PER_HOUR) + (context.activeDayStartMinute * SLOTS_PER_HOUR/60);
    
    ArrayList<com.dlsc.djt.a.Z> periodList = new ArrayList<com.dlsc.djt.a.Z>();
    
    Calendar now = new GregorianCalendar(minDate.get(Calendar.YEAR),
                                         minDate.get(Calendar.MONTH),
                                         minDate.get(Calendar.DAY_OF_MONTH));

    // add not working time periods for non working days of the week:
    while(now.before(maxDate))
    {
      // workWeekDays is a seven-bit mask with Sunday at 0x40 and Saturday at 0x01; a clear bit
      // marks the whole day as non-working.
      int dayOfWeek = now.get(Calendar.DAY_OF_WEEK) - 1;
      Calendar start2 = (Calendar)now.clone();
      // now is advanced first so the period spans start2 to the following midnight.
      now.add(Calendar.DAY_OF_MONTH, 1);
      if ((context.workWeekDays & (0x40 >> dayOfWeek)) == 0)
      {
      	com.dlsc.djt.a.Z period = 
          new com.dlsc.djt.a.Z(a().a(start2), a().a(now), Color.LIGHT_GRAY);
      	period.a(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "NonActiveTimePeriod"));
        periodList.add(period);
      }
    }
    
    while (start < end)
    { 
      com.dlsc.djt.a.Z period = new com.dlsc.djt.a.Z(start+begin, start+finish);
      period.a(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "NonActiveTimePeriod"));
      periodList.add(period);
      
      start += SLOTS_PER_DAY;
    }

    // convert to array
    int numberPeriods = periodList.size();
    // When no period is built, periods keeps its previous value, which may be null.
    if (numberPeriods > 0)
    {
      periods = new com.dlsc.djt.a.Z[numberPeriods];
      periodList.toArray(periods);
    }
  }
  
  @Override
  public void stateChanged(ChangeEvent e)
  {
    // Model changes made during a refresh are ignored.
    if (refreshing) return;
    if (e.getSource() == a())
    {
      // When a().b() is 0 or 1, a().d(2) is queued with invokeLater and nothing else happens for
      // this event.
      if (a().b() == 0||a().b() == 1)
      {
        SwingUtilities.invokeLater(new Runnable(){ public void run(){ a().d(2);}});
        return;
      }

      // nearEnd is the date three quarters across the width. A reload starts when the visible
      // start is before viewStart or nearEnd lies past viewEnd. It waits while a().a() reports its
      // value is still adjusting.
      Calendar nearEnd = a().a((int)(a().getWidth() * .75));
      if (a().g().before(viewStart) || nearEnd.after(viewEnd)) // visible range left the loaded range, reload
      {
        if (a().a().getValueIsAdjusting()) return;
        refreshScreen(RefreshType.NORMAL);
      }
    }
  }
  public void a(com.dlsc.djt.a.o_2 scrollParent){} // Unused event
  public void a(com.dlsc.djt.a.B blockModifier){} // Unused event
}
