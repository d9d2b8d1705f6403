/*
 * Builds and drives a calendar toolbar: a title label, previous/today/next navigation buttons, a
 * full-week toggle, and a row of view toggles (Day, Week, Month, Day_By_User and optionally
 * Available_Time) placed in a separate view panel. Every button reports to actionPerformed, which
 * either asks the MelreRioPanel to page or jump to today, or reads which view toggle is selected,
 * stores its index in selectedIndex and has the panel show that card. selectedIndex drives
 * updateControls, which shows or hides the label and toggle and relabels the today button, and
 * updateDateLabel, which needs the formats from initFormats or rebuild first. rebuild empties both
 * containers and rebuilds them later on the event thread through run.
 */
package melrerio;

import resources.ResourceManager;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.gui.PlaceholderButton;
import com.uvc.gui.ToggleActionButton;
import com.uvc.ui.LabelField;
import com.uvc.ui.LabelStyle;
import com.uvc.ui.ActionFactory;
import com.uvc.swingext.ButtonStripHandlerInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.LookUtils;

import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class MelreRioToolBar implements ActionListener, Runnable  {

    private AbstractButton previousButton;
    private AbstractButton todayButton;
    private AbstractButton nextButton;
    private AbstractButton fullWeekButton;

    private final JComponent viewPanel;
    private final JToolBar toolBar;
    private final MelreRioPanel manager;
    /**
     * Index into viewButtons of the current view: 0 Day, 1 Week, 2 Month, 3 Day_By_User, 4
     * Available_Time; the same number is passed to the panel's showCard.
     */
    private int selectedIndex = 0;
    /**
     * Remembered full-week toggle state per view; updateControls restores the one for the view
     * being shown and onFullWeekToggled writes the one for the current view.
     */
    boolean fullWeekInWeekView = false;
    boolean fullWeekInMonthView = true;
    private JLabel dateLabel;
    private final boolean availableTimeEnabled;

    /**
     * The array always has five slots so view indexes stay fixed; rebuild only nulls the entries.
     */
    JComponent[] viewButtons = new JComponent[5];
    /**
     * The three formats stay null until initFormats or rebuild runs.
     */
    private SimpleDateFormat monthFormat;
    private DateFormat dateFormat;
    private DateFormat rangeFormat;

    public MelreRioToolBar(MelreRioPanel manager, JComponent viewPanel, JToolBar toolBar, boolean availableTimeEnabled) {
        this.manager = manager;
        this.viewPanel = viewPanel;
        this.toolBar = toolBar;
        this.availableTimeEnabled = availableTimeEnabled;
        toolBar.setFloatable(false);
        // buildToolBar must run before buildViewButtons, because the latter ends in
        // updateControls, which uses dateLabel, fullWeekButton and todayButton.
        buildToolBar();
        buildViewButtons();
    }

    private void buildToolBar() {
        // The label is created once and survives rebuild; later builds only re-add it, so its text
        // carries over.
        if (dateLabel==null) {
            dateLabel = new LabelField(LabelStyle.TITLE);
            dateLabel.setHorizontalAlignment(JLabel.CENTER);
        }
        toolBar.add(dateLabel);
        toolBar.add(Box.createHorizontalStrut(10), 1);
        boolean isLeftToRight = toolBar.getComponentOrientation().isLeftToRight();
        ButtonStripHandlerInterface buttonHandler = SwingPluggableExtensions.getButtonStripHandler();
        JComponent buttonPanel = buttonHandler.createButtonStrip();
        // When the handler returns no strip, the navigation buttons go straight into the toolbar.
        if (buttonPanel==null) {
            buttonPanel = toolBar;
        }
        else {
            toolBar.add(buttonPanel);
        }
        // In right-to-left layouts the Next and Previous icons swap, so nextButton then carries
        // the Previous icon.
        ImageIcon nextIcon = isLeftToRight ? com.uvc.ui.icons.IconLoader.getIcon("Next") :com.uvc.ui.icons.IconLoader.getIcon("Previous");
        previousButton = buttonHandler.createButton(null, "", isLeftToRight?com.uvc.ui.icons.IconLoader.getIcon("Previous"):com.uvc.ui.icons.IconLoader.getIcon("Next"), isLeftToRight, !isLeftToRight, this);
        todayButton = buttonHandler.createButton("Resources/MainPackage/LocaleInfo", "Today", null, false, false, this);
        nextButton = buttonHandler.createButton(null, "", nextIcon, !isLeftToRight, isLeftToRight, this);
        // A separate strip is filled in reverse order in right-to-left layouts.
        if (!isLeftToRight && buttonPanel!= toolBar) {
            buttonPanel.add(nextButton);
            buttonPanel.add(todayButton);
            buttonPanel.add(previousButton);
        }
        else {
            buttonPanel.add(previousButton);
            buttonPanel.add(todayButton);
            buttonPanel.add(nextButton);
        }
        previousButton.setRequestFocusEnabled(false);
        todayButton.setRequestFocusEnabled(false);
        nextButton.setRequestFocusEnabled(false);
        // Traced from an empty toolbar with no strip: label, 10px strut and three buttons make
        // five items, so index 5 appends the 20px strut after the buttons; with a strip there are
        // three items and index 3 does the same. The glue at 0 and the 5px strut at 2 then give
        // glue, label, 5px, 10px, buttons, 20px, and the full-week toggle goes last.
        if (buttonPanel==toolBar) {
            toolBar.add(Box.createHorizontalStrut(20), 5);
        }
        else {
            toolBar.add(Box.createHorizontalStrut(20), 3);
        }
        toolBar.add(Box.createHorizontalGlue(),0);
        toolBar.add(Box.createHorizontalStrut(5), 2);
        // The action command ShowFullWeekAction routes clicks on this toggle to its own branch in
        // actionPerformed.
        ActionFactory showFullWeekAction = ActionFactory.create("Resources/MelreRio/LocaleInfo", "Show_Hidden_Days", "ShowFullWeekAction", this);
        if (LookUtils.isAquaLook() || LookUtils.isNimbusLook()) {
            fullWeekButton = new ToggleActionButton(showFullWeekAction);
        }
        else {
            fullWeekButton = SwingPluggableExtensions.createActionToggleButton(showFullWeekAction);
        }
        fullWeekButton.setFocusable(false);
        toolBar.add(fullWeekButton);
        fullWeekButton.putClientProperty("JComponent.sizeVariant", "small");
        // Stays hidden until updateControls finds Week or Month selected.
        fullWeekButton.setVisible(false);
    }

    private void buildViewButtons() {
        ButtonStripHandlerInterface buttonHandler = SwingPluggableExtensions.getButtonStripHandler();
        JComponent buttonPanel = buttonHandler.createButtonStrip();
        if (buttonPanel==null) {
            buttonPanel = viewPanel;
        }
        else {
            viewPanel.add(buttonPanel);
        }
        boolean isLeftToRight = toolBar.getComponentOrientation().isLeftToRight();

        viewButtons[0] = buttonHandler.createToggleButton("Resources/MelreRio/LocaleInfo", "Day", null, isLeftToRight, !isLeftToRight, this, true, false);
        viewButtons[1] = buttonHandler.createToggleButton("Resources/MelreRio/LocaleInfo", "Week", null, false, false, this, true, false);
        viewButtons[2] = buttonHandler.createToggleButton("Resources/MelreRio/LocaleInfo", "Month", null, false, false, this, true, false);
        // Day_By_User receives the same flag pair as the last toggle only when Available_Time is
        // off, since it is then the last toggle in the row.
        viewButtons[3] = buttonHandler.createToggleButton("Resources/MelreRio/LocaleInfo", "Day_By_User", null, !isLeftToRight && !availableTimeEnabled, isLeftToRight && !availableTimeEnabled, this, true, false);
        if (availableTimeEnabled) {
            viewButtons[4] = buttonHandler.createToggleButton("Resources/MelreRio/LocaleInfo", "Available_Time", null, !isLeftToRight, isLeftToRight, this, true, false);
        }
        else {
            // The placeholder keeps slot 4 filled but is never added to the panel.
            viewButtons[4] = new PlaceholderButton();
        }
        // Reverse order is used only for a separate strip in a right-to-left layout.
        if (isLeftToRight || buttonPanel == viewPanel) {
            buttonPanel.add(viewButtons[0]);
            buttonPanel.add(viewButtons[1]);
            buttonPanel.add(viewButtons[2]);
            buttonPanel.add(viewButtons[3]);
            if (availableTimeEnabled) {
                buttonPanel.add(viewButtons[4]);
            }
        }
        else {
            if (availableTimeEnabled) {
                buttonPanel.add(viewButtons[4]);
            }
            buttonPanel.add(viewButtons[3]);
            buttonPanel.add(viewButtons[2]);
            buttonPanel.add(viewButtons[1]);
            buttonPanel.add(viewButtons[0]);
        }
        // Reapplies the stored selectedIndex, so after a rebuild the previous view stays selected.
        selectCurrentButton();
        updateControls();
    }

    /**
     * Runs through invokeLater from rebuild after both containers were emptied; revalidate makes
     * them lay out the new children.
     */
    public void run() {
        buildToolBar();
        buildViewButtons();
        toolBar.revalidate();
        viewPanel.revalidate();
    }

    public void onOrientationChanged(ComponentOrientation newOrientation) {
    }

    public void initFormats() {
        monthFormat = new SimpleDateFormat("MMMM yyyy");
        dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        rangeFormat = ResourceManager.AppGlobals.getShortDateFormat();
    }

    public void rebuild() {
        // Tear-down only happens once the buttons exist (slot 0 set). The rebuild itself is
        // queued, so right after this call the toolbar and view panel are empty.
        if (viewButtons[0] != null) {
            for (int i = 0; i < viewButtons.length; i++) {
                viewButtons[i] = null;
            }
            fullWeekButton.getParent().remove(fullWeekButton);
            toolBar.removeAll();
            viewPanel.removeAll();
            SwingUtilities.invokeLater(this);
        }
        // Formats are recreated on every call, before the queued run executes.
        monthFormat = new SimpleDateFormat("MMMM yyyy");
        dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        rangeFormat = ResourceManager.AppGlobals.getShortDateFormat();
    }

    void selectView(int _selectedIndex) {
        // An index past the array, such as 5 or 7, falls back to 0 (Day).
        if (_selectedIndex>=viewButtons.length) {
            _selectedIndex = 0;
        }
        selectedIndex = _selectedIndex;
        selectCurrentButton();
        updateControls();
        manager.showCard(selectedIndex);
        updateDateLabel();
    }

    private void selectCurrentButton() {
        // The cast requires each slot, placeholder included, to be an AbstractButton.
        AbstractButton selected = (AbstractButton)viewButtons[selectedIndex];
        selected.setSelected(true);
    }

    /**
     * Get the selected view.
     * @return (int) the selected view: 0=Day, 1=Week, 2=Month.
     */
    int getSelectedView() {
        // Also returns 3 for Day_By_User and 4 for Available_Time.
        return selectedIndex;
    }

    private int findSelectedButtonIndex() {
        // The first selected toggle wins; -1 means none is selected.
        for (int i = 0; i< viewButtons.length; i++) {
            if (((AbstractButton)viewButtons[i]).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    private void updateControls() {
        // The title shows only for Month and Day_By_User, the full-week toggle only for Week and
        // Month. Any other index, such as 4, takes the last branch, like Day.
        dateLabel.setVisible(selectedIndex== 2 || selectedIndex== 3);
        fullWeekButton.setVisible(selectedIndex== 1 || selectedIndex== 2);
        if (selectedIndex== 0) {
            fullWeekButton.setSelected(false);
            todayButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Today"));
        }
        else if (selectedIndex == 1) {
            fullWeekButton.setSelected(fullWeekInWeekView);
            todayButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo","This_Week"));
        }
        else if (selectedIndex == 2) {
            fullWeekButton.setSelected(fullWeekInMonthView);
            todayButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo","This_Month"));
        }
        else {
            fullWeekButton.setSelected(false);
            todayButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Today"));
        }
    }

    public void updateDateLabel() {
        // Resets the panel's today to the current time on every call, whatever the view.
        manager.today = Calendar.getInstance();
        // Week, Day and Available_Time leave the label untouched; updateControls hides it in those
        // views anyway.
        if (getSelectedView()==1) {   // Week View
            // Nothing to do here!!
        }
        else if (getSelectedView()==2) { // Month View
            dateLabel.setText(monthFormat.format(manager.getSelectedDate().getTime()));
        }
        else if (getSelectedView()==3) { // Day By User
            Calendar[] calendars = manager.getDateRange();
            // A one-day range uses the full date format; otherwise the first and last entries are
            // joined, so a three-day range shows first - third in the short format.
            if (calendars.length==1) {
                dateLabel.setText(dateFormat.format(calendars[0].getTime()));
            }
            else {
                String label = rangeFormat.format(calendars[0].getTime());
                label += " - ";
                label += rangeFormat.format(calendars[calendars.length-1].getTime());
                dateLabel.setText(label);
            }
        }
    }

    // ====================================================================================
    // ActionListener Methods
    // ====================================================================================

    public void actionPerformed(ActionEvent ae) {
        String action = ae.getActionCommand();
        // Buttons are matched by source first, then by command. The command test uses ==, so it
        // only matches the same String instance as these literals, such as another literal or an
        // interned string.
        if (ae.getSource() == nextButton || action == "NextAction") {
            manager.showNext();
        }
        else if (ae.getSource() == todayButton || action == "TodayAction") {
            manager.showToday();
        }
        else if (ae.getSource() == previousButton || action == "PreviousAction") {
            manager.showPrevious();
        }
        else if (action == "ShowFullWeekAction") {
            // From a menu item the toggle is clicked programmatically, so its selected state flips
            // and the toolbar toggle stays in step with the menu.
            if (ae.getSource() instanceof JMenuItem) {
                fullWeekButton.doClick();
            }
            else {
                onFullWeekToggled(ae);
            }
        }
        else {
            // Any other event is taken as a view toggle; if none is selected, the current one is
            // reselected and nothing else changes.
            int index = findSelectedButtonIndex();
            if (index==-1) {
                selectCurrentButton();
                return;
            }
            selectedIndex = index;
            updateControls();
            manager.showCard(selectedIndex);
            updateDateLabel();
        }
    }

    boolean isFullWeekSelected() {
        // False in views 0, 3 and 4, since updateControls clears the toggle there.
        return fullWeekButton.isSelected();
    }

    private void onFullWeekToggled(ActionEvent ae) {
        // Only Week and Month show the toggle, so any view other than Week stores into the month
        // flag.
        if (getSelectedView()== 1) {
            fullWeekInWeekView = fullWeekButton.isSelected();
        }
        else {
            fullWeekInMonthView = fullWeekButton.isSelected();
        }
        manager.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
    }

}
