/*
 * Dashboard panel that lists today's appointments from the selected calendar folders and lets the
 * user open, create, delete, recategorize, set the status of, print or forward them from the list,
 * a popup menu or the keyboard. Loading runs in the background: startLoading shows a busy overlay
 * and queues an AppointmentListLoader, which calls buildAppointmentList and then replaces the list
 * model. needsRefresh asks the loader to reread the folder selection first, and needsReload defers
 * a load until the panel is shown. Clock ticks only lead to a repaint check every five minutes,
 * never to a reload.
 */
package melrerio;

import com.uvc.MainApplication;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.ModuleItemData;
import com.uvc.module.ModuleUtils;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.BusyIndicatorFactory;
import com.uvc.ui.IndicatorStyle;
import com.uvc.ui.StyledMenu;
import com.uvc.ui.StyledMenuItem;
import com.uvc.ui.StyledOptionPane;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.StyledPopupMenu;
import com.uvc.ui.StyledRadioMenuItem;
import com.uvc.ui.StyledSeparator;
import com.uvc.ui.TextCellEditor;
import com.uvc.ui.UiUtils;
import com.uvc.ui.layout.OverlayBorderLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import common.Clock;
import common.UserPreferences;
import app.calendar.AppointmentComparator;
import resources.AppGlobals;

/**
 * Panel containing the appointment list of the current day,
 * with a popup edit menu for the entries in the list.
 */
public class AppointmentListPanel extends StyledPanel implements RefreshScreenInterface, ActionListener, ComponentListener, KeyListener, MouseListener
{
    final MelreRioPanel calendarView;
    final UserPreferences preferences;
    final MainApplication application;
    /**
     * Set when a load is due while the panel is not showing; componentShown then starts it. Starts
     * true so the first show loads.
     */
    private boolean needsReload = true;
    /**
     * Read and cleared by AppointmentListLoader; when true, the selected folders and users are
     * reloaded before the list is built.
     */
    boolean needsRefresh = true;
    final JComponent loadingIndicator;
    /**
     * Number of fetched events that fall in the selected folders; reset at the start of each
     * build.
     */
    private int eventCount = 0;
    /**
     * Folders chosen for the dashboard, set by the loader and matched in isInCalendarFolders; null
     * until the first refresh load.
     */
    GroupFolderData[] calendarFolders;
    final Clock clock;
    final AppointmentList appointmentList;
    private JPanel listHolder;
    /**
     * Package-visible so AppointmentList can center its empty message in the visible area.
     */
    JScrollPane scrollPane;

    public AppointmentListPanel(MelreRioPanel calendarView, MainApplication application)
    {
        // Builds listHolder and scrollPane, which the lines below need.
        initComponents();
        this.calendarView = calendarView;
        this.application = application;
        preferences = (UserPreferences) this.application.getUserPreferenceData();
        setMinimumSize(new Dimension(10, 50));
        appointmentList = new AppointmentList(this);
        scrollPane.setViewportView(appointmentList);
        clock = this.application.getClock();
        // Clock ticks arrive as TEMPORARY refreshes with the clock as source; unregisterListener
        // removes this registration.
        clock.addListener(this);
        // Wraps the border layout so the busy indicator can lie over the list in the "overlay"
        // slot.
        listHolder.setLayout(new OverlayBorderLayout((BorderLayout) listHolder.getLayout()));

        loadingIndicator = BusyIndicatorFactory.create(IndicatorStyle.DEFAULT, false);
        loadingIndicator.setBounds(0, 0, 40, 40);
        loadingIndicator.setVisible(false);
        listHolder.add(loadingIndicator, "overlay", 0);
        loadingIndicator.validate();
        // Starts with an empty model, so the list shows its empty message until the first load
        // finishes.
        appointmentList.setModel(new AppointmentListModel(this, new ArrayList(0)));
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        appointmentList.addMouseListener(this);
        appointmentList.setEditor(new TextCellEditor(new JTextField()));
        appointmentList.addKeyListener(this);
    }

    public void unregisterListener()
    {
        clock.removeListener(this);
    }

    public void componentShown(ComponentEvent arg0)
    {
        if (needsReload)
            startLoading();
        appointmentList.requestFocusInWindow();
    }

    public void reloadAll()
    {
        refreshScreen(RefreshType.RECONNECTNOTIFY, null);
    }

    public void refreshScreen(RefreshType aRefreshType, Object eventSource)
    {
        // Folder-selection changes and reconnects make the next load reread the dashboard folders.
        if (aRefreshType == RefreshType.UPDATEPREFFOLDERS || aRefreshType == RefreshType.RECONNECTNOTIFY)
            needsRefresh = true;
        // A notification from the clock only repaints the list when needed, it does not reload it
        else if (aRefreshType == RefreshType.TEMPORARY)
        {
            if (eventSource == clock)
            {
                Calendar todayCalendar = Calendar.getInstance();
                // Only check every 5 minutes
                if (todayCalendar.get(Calendar.MINUTE) % 5 != 0)
                {
                    return;
                }
                boolean needRepaint = false;
                for (AppointmentCell testItem : (ArrayList<AppointmentCell>) ((AppointmentListModel) appointmentList.getModel()).appointments)
                {
                    if (!testItem.item.isHidden())
                    {
                        // Repaint when the item's nearness to the current hour differs from its 0x80 flag
                        if (Math.abs(todayCalendar.get(Calendar.HOUR_OF_DAY) - testItem.startTime.get(Calendar.HOUR_OF_DAY)) <= 1
                            ^ ((testItem.flags & 0x80) > 0))
                        {
                            needRepaint = true;
                            break;
                        }
                    }
                }
                // The loop stops at the first mismatch, since one is enough to repaint the whole
                // list.
                if (needRepaint)
                    appointmentList.repaint();
                return;
            }
        }

        // Other refresh types, and TEMPORARY events from sources other than the clock, fall
        // through to a load, deferred while hidden.
        if (!isShowing())
            needsReload = true;
        else startLoading();
    }

    private void startLoading()
    {
        needsReload = false;
        // The cursor and overlay are only changed on the event thread and when the overlay is not
        // already up; the loader is queued in every case.
        if (SwingUtilities.isEventDispatchThread() && !loadingIndicator.isVisible())
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            loadingIndicator.setVisible(true);
        }
        application.getThreadPool().invokeInBackground(new AppointmentListLoader(this));
    }

    Calendar getSelectedDate()
    {
        AppointmentCell selectedAppointment = (AppointmentCell) appointmentList.getSelectedValue();
        if (selectedAppointment == null)
        {
            return null;
        }
        // Midnight of the selected item's start day, so callers get a date without a time.
        return new GregorianCalendar(selectedAppointment.startTime.get(Calendar.YEAR),
            selectedAppointment.startTime.get(Calendar.MONTH),
            selectedAppointment.startTime.get(Calendar.DAY_OF_MONTH));
    }

    PlannerEvent getSelectedAppointment()
    {
        AppointmentCell appointmentData = (AppointmentCell) appointmentList.getSelectedValue();
        if (appointmentData == null)
        {
            return null;
        }
        // The cast expects every list item to wrap a PlannerEvent, as buildAppointmentList
        // produces.
        return (PlannerEvent) appointmentData.item;
    }

    /* === Misc methods === */
    private void initComponents()
    {
        listHolder = new JPanel();
        scrollPane = SwingPluggableExtensions.createScrollPane();

        setLayout(new BorderLayout());

        listHolder.setLayout(new BorderLayout());

        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        listHolder.add(scrollPane, BorderLayout.CENTER);

        add(listHolder, java.awt.BorderLayout.CENTER);

    }

    public void componentResized(ComponentEvent e)
    {
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentHidden(ComponentEvent e)
    {
        // Hiding forces a folder reread and a full reload on the next show.
        needsReload = true;
        needsRefresh = true;
        if (!application.getGlobalPool().isSignOutInProgress() && !application.getGlobalPool().isFullExitInProgress())
        {
            // Clears the dashboard's user selection, except during sign-out or a full exit.
            calendarView.setModuleSelectedUsers(ModuleType.DASHBOARD, null, null);
        }
    }

    private boolean isInCalendarFolders(PlannerEvent appointment)
    {
        if (calendarFolders != null)
        {
            // An event matches only a folder with the same record type, folder code and user code;
            // with no folders loaded nothing matches, so the list comes out empty.
            RecordType recordType = ModuleUtils.getRecordTypeFromTableRef(appointment.getRecordType());
            for (GroupFolderData folder : calendarFolders)
            {
                if (folder.getRecordType() == recordType)
                {
                    if (appointment.getFolderCode() == folder.getFolderCode()
                        && appointment.getUserCode() == folder.getUserCode())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fetches the dashboard data for today from the calendar view, sorts it, keeps the events in
     * the selected folders and gives each cell the start and end of its next occurrence from
     * today. Events with no such occurrence are left out. Called by AppointmentListLoader off the
     * event thread.
     */
    ArrayList buildAppointmentList(int itemsToHide)
    {
        eventCount = 0;
        ArrayList totalItems = new ArrayList();
        Calendar today = clock.now();
        // Date only, at midnight, so both the query and the occurrence search start at the
        // beginning of today.
        GregorianCalendar queryDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        List appVector = calendarView.getModuleDataVector(ModuleType.DASHBOARD, queryDate, this);
        Collections.sort(appVector, new AppointmentComparator(true));
        GregorianCalendar startGregCal;
        GregorianCalendar endGregCal;
        AppointmentCell appItem;
        for (PlannerEvent tmpApp : (List<PlannerEvent>) appVector)
        {
            if (isInCalendarFolders(tmpApp))
            {
                eventCount++;
                appItem = new AppointmentCell(tmpApp);
                // Filled in by findNextOccurrence; they are kept only when it returns non-null.
                startGregCal = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
                endGregCal = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
                if (EventSchedule.findNextOccurrence(tmpApp, queryDate, preferences.weekStartDay, preferences.timeZoneIndex, startGregCal, endGregCal) != null)
                {
                    appItem.startTime = startGregCal;
                    appItem.endTime = endGregCal;

                    // The cell goes to the calendar view with the event's hidden state before it
                    // is added to the result.
                    calendarView.processEntry(appItem, tmpApp.isHidden(), false, true);

                    totalItems.add(appItem);
                }
            }
        }
        return totalItems;
    }

    /* === MouseListener methods === */
    public void mouseClicked(MouseEvent aMouseEvent)
    {
        // A double-click opens the selection, or starts a new event when nothing is selected.
        if (aMouseEvent.getClickCount() == 2)
        {
            openSelectedAppointment();
        }
    }

    private void openSelectedAppointment()
    {
        if (getSelectedAppointment() == null)
        {
            createNewEvent(false);
        }
        else
        {
            AppointmentCell appointmentData = (AppointmentCell) appointmentList.getSelectedValue();
            GregorianCalendar date = new GregorianCalendar(appointmentData.startTime.get(Calendar.YEAR),
                appointmentData.startTime.get(Calendar.MONTH),
                appointmentData.startTime.get(Calendar.DAY_OF_MONTH));
            // The existing item is opened with its start day as both start and end date.
            calendarView.createEvent(appointmentData.item,
                false,
                false,
                true,
                application.getGlobalPool().getUserIDCode(),
                date,
                date,
                null,
                null,
                false);
        }
    }

    private Calendar now()
    {
        return Calendar.getInstance();
    }

    private void createNewEvent(boolean stripItem)
    {
        Calendar endDate = new GregorianCalendar();

        // A new event runs one hour from today's active-day start, e.g. a start of 08:30 gives
        // 08:30 to 09:30.
        Calendar cal = now();
        cal.set(Calendar.HOUR_OF_DAY, preferences.activeDayStartHour);
        cal.set(Calendar.MINUTE, preferences.activeDayStartMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // The end is copied from the start before adding the hour, so both share the same day and
        // minute.
        endDate.setTime(cal.getTime());
        endDate.add(Calendar.HOUR, 1);

        calendarView.createEvent(null,
            false,
            stripItem,
            false,
            application.getGlobalPool().getUserIDCode(),
            cal,
            endDate,
            null,
            null,
            false);
    }

    private void showPopupMenu(MouseEvent aMouseEvent)
    {
        // Called on both press and release because, depending on the platform, the popup trigger
        // comes on either one.
        if (!aMouseEvent.isPopupTrigger())
            return;
        Component aComp = aMouseEvent.getComponent();
        Point aLoc = aMouseEvent.getPoint();

        PlannerEvent aSelItem = getSelectedAppointment();
        StyledPopupMenu aPopupMenu;
        StyledMenuItem m_New, m_Edit, m_Delete, m_Category, m_Forward, m_Print;
        StyledMenu m_Status;
        String resBundle = "Resources/MainPackage/LocaleInfo", cmdStr;

        aPopupMenu = new StyledPopupMenu();
        cmdStr = "NewEventAction";
        m_New = new StyledMenuItem(ActionFactory.createAction("Resources/MelreRio/LocaleInfo", "New_Event...", "New_Event...", cmdStr, this, true, false, false));
        cmdStr = "EditAction";
        m_Edit = new StyledMenuItem(ActionFactory.createAction(resBundle, "Open", "Open...", cmdStr, this), true);
        cmdStr = "DeleteAction";
        m_Delete = new StyledMenuItem(ActionFactory.createAction(resBundle, "Delete", "Delete...", cmdStr, this), true);
        cmdStr = "CategoryAction";
        m_Category = new StyledMenuItem(ActionFactory.createAction(resBundle,
            "Categories", "Categories...", cmdStr, this, true, false, false), true);
        cmdStr = "ForwardAction";
        m_Forward = new StyledMenuItem(ActionFactory.createAction(resBundle, "Forward_via_e-mail", "Forward_via_e-mail...", cmdStr, this), true);
        cmdStr = "PrintAction";
        m_Print = new StyledMenuItem(ActionFactory.createAction(resBundle, "Print", "Print...", cmdStr, this), true);
        m_Status = new StyledMenu(resBundle, "Status", null, false);
        ButtonGroup statusGroup = new ButtonGroup();
        StyledRadioMenuItem m_Subitem;
        for (String str : AppGlobals.getStringArray("AppointmentStatusText"))
        {
            // Empty status names get no menu item.
            if (str.length() == 0)
            {
                continue;
            }

            cmdStr = "StatusAction";
            m_Subitem = new StyledRadioMenuItem(ActionFactory.createAction(null, null, cmdStr, this));
            m_Subitem.setText(str);
            statusGroup.add(m_Subitem);
            m_Status.add(m_Subitem);
        }

        aPopupMenu.add(m_New);
        aPopupMenu.add(m_Edit);
        aPopupMenu.add(m_Delete);
        aPopupMenu.add(new StyledSeparator());
        aPopupMenu.add(m_Status);
        aPopupMenu.add(new StyledSeparator());
        aPopupMenu.add(m_Category);
        aPopupMenu.add(new StyledSeparator());
        aPopupMenu.add(m_Forward);
        aPopupMenu.add(m_Print);
        // Open, forward and print need a selection; delete, status and categories also need it to
        // be writable. New is always enabled.
        m_Edit.setEnabled(aSelItem != null);
        m_Delete.setEnabled(aSelItem != null && !aSelItem.isReadOnly());
        m_Status.setVisible(aSelItem != null && !aSelItem.isReadOnly());
        m_Category.setEnabled(aSelItem != null && !aSelItem.isReadOnly());
        m_Forward.setEnabled(aSelItem != null);
        m_Print.setEnabled(aSelItem != null);
        if (aSelItem != null)
        {
            // Bits 8 to 10 of accessFlags hold the status index, e.g. flags 0x0305 give (0x0305 >>
            // 8) & 7 = 3, so the fourth status item is checked.
            int selIndex = (aSelItem.accessFlags >> 8) & 0x07;
            // An index beyond the menu's items leaves none checked.
            if (m_Status.getMenuComponentCount() > selIndex)
                ((StyledRadioMenuItem) m_Status.getMenuComponent(selIndex)).setSelected(true);
        }
        UiUtils.showPopup(aPopupMenu, aComp, aLoc);
    }

    /* === MouseListener Methods === */
    public void mousePressed(MouseEvent aMouseEvent)
    {
        showPopupMenu(aMouseEvent);
    }

    public void mouseReleased(MouseEvent aMouseEvent)
    {
        showPopupMenu(aMouseEvent);
    }

    public void mouseEntered(MouseEvent aMouseEvent)
    {
    }

    public void mouseExited(MouseEvent aMouseEvent)
    {
    }

    /* === ActionListener Methods === */
    public void actionPerformed(ActionEvent e)
    {
        String cmdStr = e.getActionCommand();
        // Most commands act on the current selection and do nothing when there is none.
        PlannerEvent aSelItem = getSelectedAppointment();
        int selIndex;

        if (cmdStr == "NewEventAction")
        {
            createNewEvent(false);
        }
        else if (cmdStr == "EditAction")
        {
            openSelectedAppointment();
        }
        else if (cmdStr == "DeleteAction")
        {
            if (aSelItem != null)
            {
                AppointmentCell appointmentData = (AppointmentCell) appointmentList.getSelectedValue();
                GregorianCalendar date = new GregorianCalendar(appointmentData.startTime.get(Calendar.YEAR),
                    appointmentData.startTime.get(Calendar.MONTH),
                    appointmentData.startTime.get(Calendar.DAY_OF_MONTH));
                calendarView.deleteItem(appointmentData.item, date, null);
            }
        }
        else if (cmdStr == "CategoryAction")
        {
            if (aSelItem != null)
            {
                calendarView.editCategories(aSelItem, getSelectedDate(), StyledOptionPane.getFrameForComponent(this));
            }
        }
        else if (cmdStr == "StatusAction")
        {
            if (aSelItem == null)
                return;
            JComponent aSrcComp = (JComponent) e.getSource();
            // The status items are the children of the Status submenu's popup, in order; the
            // position of the checked one becomes the new status index.
            JPopupMenu aParPopup = (JPopupMenu) aSrcComp.getParent();
            StyledRadioMenuItem aCurButton;
            for (int aVal = 0; aVal < aParPopup.getComponentCount(); aVal++)
            {
                aCurButton = (StyledRadioMenuItem) aParPopup.getComponent(aVal);
                if (aCurButton.isSelected())
                {
                    selIndex = aVal;
                    // Keeps the low 8 bits and puts the index in bits 8 and up, e.g. flags 0x0105
                    // with index 2 give 0x0205; the masked flags are also written back to the
                    // item.
                    int newFlags = (aSelItem.accessFlags &= 255) | (selIndex << 8);
                    calendarView.updateEntry(aSelItem, Integer.toString(newFlags), getSelectedDate(), 1);
                    break;
                }
            }
        }
        else if (cmdStr == "PrintAction")
        {
            if (aSelItem == null)
                return;
            ModuleItemData itemData = new ModuleItemData(aSelItem.getId(),
                aSelItem.getUserCode(),
                aSelItem.isHidden(),
                aSelItem.getUserCode(),
                aSelItem.getFolderCode());
            // Prints the single selected item through the application's print dialog.
            application.showPrintDialog(StyledOptionPane.getFrameForComponent(this),
                calendarView.getItemPrintingPreferencePanels(new ModuleItemData[]{itemData}), false, null);
        }
        else if (cmdStr == "ForwardAction")
        {
            calendarView.forwardAsIcs(aSelItem);
        }
    }

    public void keyTyped(KeyEvent aKeyEvent)
    {
        return;
    }

    public void keyPressed(KeyEvent aKeyEvent)
    {
        int aKeyCode = aKeyEvent.getKeyCode();

        // Delete removes a writable selection for its start day; the key is consumed even when
        // nothing is deleted.
        if (UiUtils.isDeleteKey(aKeyCode))
        {
            PlannerEvent aSelItem = getSelectedAppointment();

            if (aSelItem != null && !aSelItem.isReadOnly())
            {
                AppointmentCell appointmentData = (AppointmentCell) appointmentList.getSelectedValue();
                GregorianCalendar date = new GregorianCalendar(appointmentData.startTime.get(Calendar.YEAR),
                    appointmentData.startTime.get(Calendar.MONTH),
                    appointmentData.startTime.get(Calendar.DAY_OF_MONTH));
                calendarView.deleteItem(appointmentData.item, date, null);
            }
            aKeyEvent.consume();
        }
        else if (aKeyCode == KeyEvent.VK_ENTER)
        {
            // Enter acts like a double-click.
            openSelectedAppointment();
            aKeyEvent.consume();
        }
    }

    public void keyReleased(KeyEvent aKeyEvent)
    {
        return;
    }
}
