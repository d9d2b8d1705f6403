/*
 * Puts a user chooser above a calendar view and keeps the calendar on the user picked in the
 * combo. User loading runs in the background through UserComboLoader, which refills the combo and
 * then passes the selection to the calendar. While it or selectUser changes the combo,
 * suppressEvents stops the combo's action events from passing a selection too. Refresh requests
 * that arrive while hidden only set needsRefresh, and the load runs on the next show.
 */
package melrerio;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.UserInfoData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.UserComboBox;
import com.uvc.ui.selector.UserSelectorPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import pool.impl.GlobalPool;

/**
 * Panel containing both a user selection combo and a calendar view.
 */
public final class UserCalendarPanel extends StyledPanel implements RefreshScreenInterface, ActionListener, ComponentListener
{
    private final GlobalPoolInterface globalPool;
    private final Frame frame;
    /**
     * Package-visible so UserComboLoader can set it while it refills the combo.
     */
    boolean suppressEvents = false;
    /**
     * True when the user list must be reloaded; starts true so the first show loads users.
     */
    private boolean needsRefresh;
    final MelreRioPanel calendarView;
    final UserComboBox userCombo;
    final UserSelectorPanel userPanel;
    private final AbstractApplication application;

    public UserCalendarPanel(Frame frame, GlobalPoolInterface globalPool, MelreRioPanel calendarView,
                             AbstractApplication application)
    {
        super(true);
        initLayout();
        this.globalPool = globalPool;
        this.frame = frame;
        this.application = application;
        this.calendarView = calendarView;
        needsRefresh = true;
        userPanel = new UserSelectorPanel();
        userCombo = userPanel.getUserCombo();
        userPanel.add(userCombo, BorderLayout.CENTER);
        add(userPanel, BorderLayout.NORTH);
        add(calendarView, BorderLayout.CENTER);
        calendarView.addToolbar(userPanel.getUserCombo());
        userCombo.setActionCommand("UserComboAction");
        userCombo.addActionListener(this);
    }

    public void activate() {}

    private void loadUsersInBackground()
    {
        // Cleared before the task is queued, so a show during the load does not queue a second
        // one.
        needsRefresh = false;
        calendarView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        application.getThreadPool().invokeInBackground(new UserComboLoader(this));
    }

    private void initLayout()
    {
        setLayout(new BorderLayout());
    }

    public void actionPerformed(ActionEvent event)
    {
        // ComboBox selected
        if (event.getActionCommand() == "UserComboAction")
        {
            if (suppressEvents)
                return;
            propagateSelection(true);
        }
    }

    final void propagateSelection(boolean async)
    {
        final UserInfoData userData = (UserInfoData) userCombo.getSelectedItem();
        // An empty combo has no selection, so nothing is sent to the calendar.
        if (userData == null)
            return;
        calendarView.setCurrentUser(userData, async);
    }

    /**
     * Select a user - useful for programmatically setting a user to view the calendar of.
     */
    public void selectUser(UserInfoData userData, boolean async)
    {
        if (userData != null)
        {
            // Setting the item fires the combo's action event; the flag stops that from calling
            // propagateSelection, which then runs once below with the caller's async choice.
            suppressEvents = true;
            userCombo.setSelectedItem(userData);
            suppressEvents = false;
            propagateSelection(async);
        }
    }

    /* === RefreshScreenInterface === */
    public void refreshScreen(RefreshType type, Object sourceObj)
    {
        if (!isShowing())
            needsRefresh = true;
        else loadUsersInBackground();
    }

    /* === ComponentListener methods === */
    public void componentHidden(ComponentEvent arg0) {}

    public void componentMoved(ComponentEvent arg0) {}

    public void componentResized(ComponentEvent arg0) {}

    public void componentShown(ComponentEvent arg0)
    {
        // The listener can fire while the panel is not actually on screen; nothing is done then.
        if (!isShowing())
            return;
        application.modulePanelShown(this);
        // A disconnected session that is not working offline reconnects instead of loading;
        // otherwise the calendar is told whether its data is still current, which is the opposite
        // of needsRefresh.
        if (globalPool.isDisconnected() && !globalPool.isWorkingOffline())
            ((GlobalPool) globalPool).getConnectionHandler().reconnect(true);
        else
        {
            calendarView.onComponentShown(arg0, !needsRefresh);
            if (needsRefresh)
                loadUsersInBackground();
        }
    }
}
