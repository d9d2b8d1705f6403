/*
 * Shows and edits the calendar preferences held in a shared UserPreferences object, as one page of
 * a preference dialog. initializeComponents first builds the Swing widgets through initComponents,
 * then fills the combo boxes and copies the stored values into them, decoding bit masks, a
 * time-division code and a tab-separated style string. doOk reads the widgets back, clamps and
 * adjusts the times, rebuilds the masks and style string, and writes every field back only when at
 * least one differs from what is stored. A change also updates the week-start, first-week and
 * AM/PM settings in AppGlobals and raises the modified flag that isModified reports.
 */
package app.calendar;

import common.UserPreferences;
import resources.AppGlobals;

import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.gui.SectionHeader;
import com.uvc.ui.StyledCheckBox;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.StyledComboModel;
import com.uvc.ui.StyledPanel;
import com.uvc.ui.StyledSpinner;
import com.uvc.ui.color.ColorChooser;
import com.uvc.ui.icons.IconLoader;
import com.uvc.ui.layout.StyledFlowLayout;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * Acts as a pluggable preference page: the inherited dialog code drives initializeComponents,
 * doOk, getTitle, getIcon and isModified, while this class owns the widgets and the mapping
 * between them and the settings fields.
 */
public class CalendarOptionsPanel extends AbstractPreferencePanel implements ActionListener {

    /**
     * Shared preferences object, read when the widgets are loaded and written only in doOk; other
     * parts of the program see the new values as soon as doOk assigns them.
     */
    private final UserPreferences settings;

    /**
     * Set to true the first time doOk writes a change and never reset to false here, so after one
     * applied change isModified(1) keeps answering true for the life of this panel.
     */
    private boolean modified = false;

    /**
     * Held for the base class contract; none of the methods below read it.
     */
    private final AbstractApplication application;

    /**
     * Supplies the six calendar style values that doOk places ahead of the three colors in the
     * stored style string.
     */
    private final melrerio.MelreRioPanel host;

    /**
     * Bundle for this module's labels; every setText and setTitle call in initComponents and the
     * gradient names resolve their keys through it.
     */
    private final ResourceBundle resources = AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");

    /**
     * Only stores the collaborators; no widget exists yet, so every component field stays null
     * until initializeComponents has run.
     */
    public CalendarOptionsPanel(melrerio.MelreRioPanel host, UserPreferences settings, AbstractApplication application) {
        this.settings = settings;
        this.application = application;
        this.host = host;
    }

    /**
     * Creates every widget and places it on a GridBagLayout; it sets texts and layout only, with
     * no models, ranges or values, which initializeComponents adds afterwards.
     */
    private void initComponents() {
        mainPanel = new StyledPanel();
        timePanel = new StyledPanel();
        fitCalendarCheck = new StyledCheckBox();
        startTimeLabel = new JLabel();
        startHourSpinner = new StyledSpinner(10);
        startColonLabel = new JLabel();
        startMinuteSpinner = new StyledSpinner(10);
        endTimeLabel = new JLabel();
        endHourSpinner = new StyledSpinner(10);
        endColonLabel = new JLabel();
        endMinuteSpinner = new StyledSpinner(10);
        timeDivisionLabel = new JLabel();
        fontSizeCombo = new StyledComboBox();
        weekStartLabel = new JLabel();
        weekStartCombo = new StyledComboBox();
        borderTypeLabel = new JLabel();
        borderTypeCombo = new StyledComboBox();
        weekDayPanel = new StyledPanel();
        sundayCheck = new StyledCheckBox();
        mondayCheck = new StyledCheckBox();
        tuesdayCheck = new StyledCheckBox();
        wednesdayCheck = new StyledCheckBox();
        thursdayCheck = new StyledCheckBox();
        fridayCheck = new StyledCheckBox();
        saturdayCheck = new StyledCheckBox();
        fontSizeLabel = new JLabel();
        timeDivisionCombo = new StyledComboBox();
        firstWeekLabel = new JLabel();
        firstWeekCombo = new StyledComboBox();
        gradientCombo = new StyledComboBox();
        gradientTypeLabel = new JLabel();
        searchGridStyleLabel = new JLabel();
        searchGridStyleCombo = new StyledComboBox();
        availableGridLabel = new JLabel();
        availableGridStyleCombo = new StyledComboBox();
        activeDayHeader = new SectionHeader();
        workWeekHeader = new SectionHeader();
        optionsHeader = new SectionHeader();
        checkBoxPanel = new StyledPanel();
        spanMultiDayCheck = new StyledCheckBox();
        showAmPmCheck = new StyledCheckBox();
        showCurrentTimeCheck = new StyledCheckBox();
        gradientColorChooser = new ColorChooser();
        primaryColorChooser = new ColorChooser();
        gridColorChooser = new ColorChooser();
        dayWeekOptionsPanel = new StyledPanel();
        minimizeOverlayCheck = new StyledCheckBox();
        showUserNameDayWeekCheck = new StyledCheckBox();
        showUserNameAllDayCheck = new StyledCheckBox();
        dayWeekCellHeader = new SectionHeader();
        dayWeekCellPanel = new StyledPanel();
        boldDescriptionCheck = new StyledCheckBox();
        tagColorCheck = new StyledCheckBox();
        alwaysShowStartCheck = new StyledCheckBox();
        alwaysShowStopCheck = new StyledCheckBox();
        spacerPanel = new StyledPanel();
        defaultUserCombo = new StyledComboBox();
        defaultUserLabel = new JLabel();
        // mainPanel fills the CENTER of this panel; its GridBagLayout rows run, top to bottom,
        // active-day header (0), time row (1), work-week header (2), weekday boxes (3), options
        // header (5), then the label/combo pairs on rows 6 to 10, the check-box strip (11), the
        // day/week cell header (12), two check-box grids (13, 14) and a spacer (18); rows with no
        // component take no height.
        setLayout(new java.awt.BorderLayout());
        mainPanel.setLayout(new java.awt.GridBagLayout());
        timePanel.setLayout(new java.awt.GridBagLayout());
        fitCalendarCheck.setText(resources.getString("FitCalendarWindow"));
        // The fit-window box sits after the time spinners at column 10; its weightx of 1.0 takes
        // all spare width on the time row, so the label, spinner and colon cells in columns 0 to 7
        // keep their preferred size and stay packed to the left.
        GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 10;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 0);
        timePanel.add(fitCalendarCheck, gridBagConstraints1);
        startTimeLabel.setLabelFor(startHourSpinner);
        startTimeLabel.setText(resources.getString("Active_day_start_time:"));
        GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        timePanel.add(startTimeLabel, gridBagConstraints2);
        GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.insets = new java.awt.Insets(0, 5, 0, 0);
        timePanel.add(startHourSpinner, gridBagConstraints3);
        startColonLabel.setText(":");
        GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.insets = new java.awt.Insets(0, 5, 0, 0);
        timePanel.add(startColonLabel, gridBagConstraints4);
        GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 3;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.insets = new java.awt.Insets(0, 5, 0, 0);
        timePanel.add(startMinuteSpinner, gridBagConstraints5);
        endTimeLabel.setLabelFor(endHourSpinner);
        endTimeLabel.setText(resources.getString("Active_day_end_time:"));
        GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 4;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.insets = new java.awt.Insets(0, 10, 0, 0);
        timePanel.add(endTimeLabel, gridBagConstraints6);
        GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 5;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.insets = new java.awt.Insets(0, 5, 0, 0);
        timePanel.add(endHourSpinner, gridBagConstraints7);
        endColonLabel.setText(":");
        GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 6;
        gridBagConstraints8.gridy = 0;
        gridBagConstraints8.insets = new java.awt.Insets(0, 5, 0, 0);
        timePanel.add(endColonLabel, gridBagConstraints8);
        GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 7;
        gridBagConstraints9.gridy = 0;
        gridBagConstraints9.insets = new java.awt.Insets(0, 5, 0, 0);
        timePanel.add(endMinuteSpinner, gridBagConstraints9);
        // The whole time row is one nested panel spanning every column, so its own columns do not
        // have to line up with the label/combo columns of mainPanel below it.
        GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.insets = new java.awt.Insets(10, 20, 0, 10);
        mainPanel.add(timePanel, gridBagConstraints10);
        timeDivisionLabel.setLabelFor(timeDivisionCombo);
        timeDivisionLabel.setText(resources.getString("Time_Division:"));
        GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 6;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints11.insets = new java.awt.Insets(10, 20, 0, 0);
        mainPanel.add(timeDivisionLabel, gridBagConstraints11);
        GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 9;
        gridBagConstraints12.gridwidth = 2;
        gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.weightx = 0.5;
        gridBagConstraints12.insets = new java.awt.Insets(10, 10, 0, 0);
        mainPanel.add(fontSizeCombo, gridBagConstraints12);
        weekStartLabel.setLabelFor(weekStartCombo);
        weekStartLabel.setText(resources.getString("Week_starts_on:"));
        GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 7;
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints13.insets = new java.awt.Insets(10, 20, 0, 0);
        mainPanel.add(weekStartLabel, gridBagConstraints13);
        GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 1;
        gridBagConstraints14.gridy = 7;
        gridBagConstraints14.gridwidth = 2;
        gridBagConstraints14.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints14.insets = new java.awt.Insets(10, 10, 0, 0);
        mainPanel.add(weekStartCombo, gridBagConstraints14);
        borderTypeLabel.setLabelFor(borderTypeCombo);
        borderTypeLabel.setText(resources.getString("Border_Type:"));
        GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 4;
        gridBagConstraints15.gridy = 7;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints15.insets = new java.awt.Insets(10, 15, 0, 0);
        mainPanel.add(borderTypeLabel, gridBagConstraints15);
        GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 5;
        gridBagConstraints16.gridy = 7;
        gridBagConstraints16.gridwidth = 2;
        gridBagConstraints16.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.weightx = 0.5;
        gridBagConstraints16.insets = new java.awt.Insets(10, 10, 0, 0);
        mainPanel.add(borderTypeCombo, gridBagConstraints16);
        // A single row with as many columns as boxes, so the seven weekday boxes share the width
        // equally; the order they are added, Sunday first, matches the order of names from
        // getWeekdayNames below.
        weekDayPanel.setLayout(new java.awt.GridLayout(1, 0));
        weekDayPanel.add(sundayCheck);
        weekDayPanel.add(mondayCheck);
        weekDayPanel.add(tuesdayCheck);
        weekDayPanel.add(wednesdayCheck);
        weekDayPanel.add(thursdayCheck);
        weekDayPanel.add(fridayCheck);
        weekDayPanel.add(saturdayCheck);
        GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 3;
        gridBagConstraints17.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints17.insets = new java.awt.Insets(10, 20, 0, 10);
        mainPanel.add(weekDayPanel, gridBagConstraints17);
        fontSizeLabel.setLabelFor(fontSizeCombo);
        fontSizeLabel.setText(resources.getString("Font_Size:"));
        GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
        gridBagConstraints18.gridx = 0;
        gridBagConstraints18.gridy = 9;
        gridBagConstraints18.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints18.insets = new java.awt.Insets(10, 20, 0, 0);
        mainPanel.add(fontSizeLabel, gridBagConstraints18);
        GridBagConstraints gridBagConstraints19 = new java.awt.GridBagConstraints();
        gridBagConstraints19.gridx = 1;
        gridBagConstraints19.gridy = 6;
        gridBagConstraints19.gridwidth = 2;
        gridBagConstraints19.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints19.insets = new java.awt.Insets(10, 10, 0, 0);
        mainPanel.add(timeDivisionCombo, gridBagConstraints19);
        firstWeekLabel.setLabelFor(firstWeekCombo);
        firstWeekLabel.setText(resources.getString("First_week_of_year:"));
        GridBagConstraints gridBagConstraints20 = new java.awt.GridBagConstraints();
        gridBagConstraints20.gridx = 4;
        gridBagConstraints20.gridy = 6;
        gridBagConstraints20.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints20.insets = new java.awt.Insets(10, 15, 0, 0);
        mainPanel.add(firstWeekLabel, gridBagConstraints20);
        GridBagConstraints gridBagConstraints21 = new java.awt.GridBagConstraints();
        gridBagConstraints21.gridx = 5;
        gridBagConstraints21.gridy = 6;
        gridBagConstraints21.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints21.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.insets = new java.awt.Insets(10, 10, 0, 10);
        mainPanel.add(firstWeekCombo, gridBagConstraints21);
        GridBagConstraints gridBagConstraints22 = new java.awt.GridBagConstraints();
        gridBagConstraints22.gridx = 1;
        gridBagConstraints22.gridy = 8;
        gridBagConstraints22.gridwidth = 2;
        gridBagConstraints22.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints22.insets = new java.awt.Insets(10, 10, 0, 0);
        mainPanel.add(gradientCombo, gridBagConstraints22);
        gradientTypeLabel.setLabelFor(gradientCombo);
        gradientTypeLabel.setText(resources.getString("Gradient_Type:"));
        GridBagConstraints gridBagConstraints23 = new java.awt.GridBagConstraints();
        gridBagConstraints23.gridx = 0;
        gridBagConstraints23.gridy = 8;
        gridBagConstraints23.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints23.insets = new java.awt.Insets(10, 20, 0, 0);
        mainPanel.add(gradientTypeLabel, gridBagConstraints23);
        searchGridStyleLabel.setText(resources.getString("Search_List_Grid_Style:"));
        GridBagConstraints gridBagConstraints24 = new java.awt.GridBagConstraints();
        gridBagConstraints24.gridx = 4;
        gridBagConstraints24.gridy = 9;
        gridBagConstraints24.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints24.insets = new java.awt.Insets(10, 15, 0, 0);
        mainPanel.add(searchGridStyleLabel, gridBagConstraints24);
        GridBagConstraints gridBagConstraints25 = new java.awt.GridBagConstraints();
        gridBagConstraints25.gridx = 5;
        gridBagConstraints25.gridy = 9;
        gridBagConstraints25.gridwidth = 2;
        gridBagConstraints25.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints25.weightx = 1.0;
        gridBagConstraints25.insets = new java.awt.Insets(10, 10, 0, 0);
        mainPanel.add(searchGridStyleCombo, gridBagConstraints25);
        availableGridLabel.setText(resources.getString("Available_Time_Grid_Style:"));
        GridBagConstraints gridBagConstraints26 = new java.awt.GridBagConstraints();
        gridBagConstraints26.gridx = 4;
        gridBagConstraints26.gridy = 8;
        gridBagConstraints26.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints26.insets = new java.awt.Insets(10, 15, 0, 0);
        mainPanel.add(availableGridLabel, gridBagConstraints26);
        GridBagConstraints gridBagConstraints27 = new java.awt.GridBagConstraints();
        gridBagConstraints27.gridx = 5;
        gridBagConstraints27.gridy = 8;
        gridBagConstraints27.gridwidth = 2;
        gridBagConstraints27.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints27.weightx = 1.0;
        gridBagConstraints27.insets = new java.awt.Insets(10, 10, 0, 0);
        mainPanel.add(availableGridStyleCombo, gridBagConstraints27);
        activeDayHeader.setTitle(resources.getString("Active_Day"));
        GridBagConstraints gridBagConstraints28 = new java.awt.GridBagConstraints();
        gridBagConstraints28.gridx = 0;
        gridBagConstraints28.gridy = 0;
        gridBagConstraints28.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints28.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints28.insets = new java.awt.Insets(15, 10, 0, 10);
        mainPanel.add(activeDayHeader, gridBagConstraints28);
        workWeekHeader.setTitle(resources.getString("Calendar_work_week"));
        GridBagConstraints gridBagConstraints29 = new java.awt.GridBagConstraints();
        gridBagConstraints29.gridx = 0;
        gridBagConstraints29.gridy = 2;
        gridBagConstraints29.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints29.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints29.insets = new java.awt.Insets(15, 10, 0, 10);
        mainPanel.add(workWeekHeader, gridBagConstraints29);
        optionsHeader.setTitle(resources.getString("Options"));
        GridBagConstraints gridBagConstraints30 = new java.awt.GridBagConstraints();
        gridBagConstraints30.gridx = 0;
        gridBagConstraints30.gridy = 5;
        gridBagConstraints30.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints30.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints30.insets = new java.awt.Insets(15, 10, 0, 10);
        mainPanel.add(optionsHeader, gridBagConstraints30);
        // This FlowLayout is replaced in initializeComponents, which sets a 5-pixel vertical gap
        // where this one has none.
        checkBoxPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 0));
        spanMultiDayCheck.setText(resources.getString("Span_multi_day_appointments"));
        checkBoxPanel.add(spanMultiDayCheck);
        showAmPmCheck.setText(resources.getString("Show_Calendar_times_in_AM/PM_format"));
        checkBoxPanel.add(showAmPmCheck);
        showCurrentTimeCheck.setText(resources.getString("Show_current_time_in Day/Week_view"));
        checkBoxPanel.add(showCurrentTimeCheck);
        GridBagConstraints gridBagConstraints31 = new java.awt.GridBagConstraints();
        gridBagConstraints31.gridx = 0;
        gridBagConstraints31.gridy = 11;
        gridBagConstraints31.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints31.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints31.insets = new java.awt.Insets(10, 10, 0, 0);
        mainPanel.add(checkBoxPanel, gridBagConstraints31);
        GridBagConstraints gridBagConstraints32 = new java.awt.GridBagConstraints();
        gridBagConstraints32.gridx = 7;
        gridBagConstraints32.gridy = 7;
        gridBagConstraints32.insets = new java.awt.Insets(10, 10, 0, 10);
        mainPanel.add(gradientColorChooser, gridBagConstraints32);
        GridBagConstraints gridBagConstraints33 = new java.awt.GridBagConstraints();
        gridBagConstraints33.gridx = 7;
        gridBagConstraints33.gridy = 8;
        gridBagConstraints33.insets = new java.awt.Insets(10, 10, 0, 10);
        mainPanel.add(primaryColorChooser, gridBagConstraints33);
        GridBagConstraints gridBagConstraints34 = new java.awt.GridBagConstraints();
        gridBagConstraints34.gridx = 7;
        gridBagConstraints34.gridy = 9;
        gridBagConstraints34.insets = new java.awt.Insets(10, 10, 0, 10);
        mainPanel.add(gridColorChooser, gridBagConstraints34);
        // One column with 4-pixel gaps, so each of the three day/week options sits on its own
        // line.
        dayWeekOptionsPanel.setLayout(new java.awt.GridLayout(0, 1, 0, 4));
        minimizeOverlayCheck.setText(resources.getString("MinimizeOverlayAppointments"));
        dayWeekOptionsPanel.add(minimizeOverlayCheck);
        showUserNameDayWeekCheck.setText(resources.getString("ShowUserNameDayWeek"));
        dayWeekOptionsPanel.add(showUserNameDayWeekCheck);
        showUserNameAllDayCheck.setText(resources.getString("ShowUserNameAllDayEvents"));
        dayWeekOptionsPanel.add(showUserNameAllDayCheck);
        GridBagConstraints gridBagConstraints35 = new java.awt.GridBagConstraints();
        gridBagConstraints35.gridx = 0;
        gridBagConstraints35.gridy = 13;
        gridBagConstraints35.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints35.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints35.insets = new java.awt.Insets(10, 20, 0, 10);
        mainPanel.add(dayWeekOptionsPanel, gridBagConstraints35);
        dayWeekCellHeader.setTitle(resources.getString("DayWeekCellOption"));
        GridBagConstraints gridBagConstraints36 = new java.awt.GridBagConstraints();
        gridBagConstraints36.gridx = 0;
        gridBagConstraints36.gridy = 12;
        gridBagConstraints36.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints36.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints36.insets = new java.awt.Insets(15, 10, 0, 10);
        mainPanel.add(dayWeekCellHeader, gridBagConstraints36);
        // Two columns, so the four cell options fill two rows: bold description with tag color,
        // then always-show-start with always-show-stop.
        dayWeekCellPanel.setLayout(new java.awt.GridLayout(0, 2, 0, 4));
        boldDescriptionCheck.setText(resources.getString("Bold_font_for_description"));
        dayWeekCellPanel.add(boldDescriptionCheck);
        tagColorCheck.setText(resources.getString("UseTagColorOnCellBackground"));
        dayWeekCellPanel.add(tagColorCheck);
        alwaysShowStartCheck.setText(resources.getString("AlwaysShowStartTimeInDayWeek"));
        dayWeekCellPanel.add(alwaysShowStartCheck);
        alwaysShowStopCheck.setText(resources.getString("AlwaysShowStopTimeInDayWeek"));
        dayWeekCellPanel.add(alwaysShowStopCheck);
        GridBagConstraints gridBagConstraints37 = new java.awt.GridBagConstraints();
        gridBagConstraints37.gridx = 0;
        gridBagConstraints37.gridy = 14;
        gridBagConstraints37.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints37.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints37.insets = new java.awt.Insets(4, 20, 0, 10);
        mainPanel.add(dayWeekCellPanel, gridBagConstraints37);
        // The empty spacer on row 18 takes weighty 1.0, so all spare height goes below the last
        // real row and the options stay at the top instead of being centered vertically.
        GridBagConstraints gridBagConstraints38 = new java.awt.GridBagConstraints();
        gridBagConstraints38.gridx = 0;
        gridBagConstraints38.gridy = 18;
        gridBagConstraints38.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints38.weighty = 1.0;
        mainPanel.add(spacerPanel, gridBagConstraints38);
        GridBagConstraints gridBagConstraints39 = new java.awt.GridBagConstraints();
        gridBagConstraints39.gridx = 5;
        gridBagConstraints39.gridy = 10;
        gridBagConstraints39.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints39.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints39.weightx = 0.5;
        gridBagConstraints39.insets = new java.awt.Insets(10, 10, 0, 10);
        mainPanel.add(defaultUserCombo, gridBagConstraints39);
        defaultUserLabel.setText(resources.getString("DefaultNewAppointmentUserCode:"));
        GridBagConstraints gridBagConstraints40 = new java.awt.GridBagConstraints();
        gridBagConstraints40.gridx = 4;
        gridBagConstraints40.gridy = 10;
        gridBagConstraints40.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints40.insets = new java.awt.Insets(10, 15, 0, 0);
        mainPanel.add(defaultUserLabel, gridBagConstraints40);
        add(mainPanel, java.awt.BorderLayout.CENTER);
    }

    /**
     * Must call initComponents first, because every step after it dereferences the widget fields
     * it creates; after the models are set it copies the stored settings into the widgets, so a
     * later doOk with no user edits finds everything equal and writes nothing, except where a
     * stored value does not map back onto a widget.
     */
    protected void initializeComponents() {
        initComponents();

        // Swaps in StyledFlowLayout with a 5-pixel vertical gap, so wrapped check boxes in the
        // options strip get space between lines.
        checkBoxPanel.setLayout(new StyledFlowLayout(java.awt.FlowLayout.LEADING, 10, 5));

        // Pattern "00" pads single digits, so 9:05 shows as 09 and 05.
        startHourSpinner.setEditor(new JSpinner.NumberEditor(startHourSpinner, "00"));
        endHourSpinner.setEditor(new JSpinner.NumberEditor(endHourSpinner, "00"));
        startMinuteSpinner.setEditor(new JSpinner.NumberEditor(startMinuteSpinner, "00"));
        endMinuteSpinner.setEditor(new JSpinner.NumberEditor(endMinuteSpinner, "00"));

        // Start hour runs 0 to 23, while the end hour below allows 24, so the active day can end
        // at the close of the day.
        javax.swing.SpinnerModel hourModel = new javax.swing.SpinnerNumberModel(0, 0, 23, 1);
        startHourSpinner.setModel(hourModel);

        javax.swing.SpinnerModel endHourModel = new javax.swing.SpinnerNumberModel(0, 0, 24, 1);
        endHourSpinner.setModel(endHourModel);

        javax.swing.SpinnerModel minuteModel = new javax.swing.SpinnerNumberModel(0, 0, 59, 1);
        startMinuteSpinner.setModel(minuteModel);

        javax.swing.SpinnerModel endMinuteModel = new javax.swing.SpinnerNumberModel(0, 0, 59, 1);
        endMinuteSpinner.setModel(endMinuteModel);

        // The names go to the weekday boxes by position, so days[0] must be the Sunday name and
        // days[6] the Saturday name, matching the bit order used by workWeekDays.
        String days[] = AppGlobals.getWeekdayNames(3);

        sundayCheck.setText(days[0]);
        mondayCheck.setText(days[1]);
        tuesdayCheck.setText(days[2]);
        wednesdayCheck.setText(days[3]);
        thursdayCheck.setText(days[4]);
        fridayCheck.setText(days[5]);
        saturdayCheck.setText(days[6]);

        // The days array is reused for a second set of weekday names, which become the week-start
        // choices; the selected index of that combo is what is stored as weekStartDay.
        days = AppGlobals.getWeekdayNames(0);

        // Every combo except the default-user combo maps to its setting purely by list position,
        // so the order of these string arrays is the stored value: moving an entry changes what
        // existing settings mean.
        fontSizeCombo.setModel(new StyledComboModel(
                AppGlobals.getStringArray("FontSizeText"), true));

        timeDivisionCombo.setModel(new StyledComboModel(
                AppGlobals.getStringArray("TimePeriodText"), true));

        borderTypeCombo.setModel(new StyledComboModel(
                AppGlobals.getStringArray("BorderTypeText"), true));

        firstWeekCombo.setModel(new StyledComboModel(
                AppGlobals.getStringArray("FirstWeekOfYearText"), true));

        weekStartCombo.setModel(new StyledComboModel(days, true));

        // Three gradient choices, so gradientType is expected to be 0, 1 or 2; the index is stored
        // unchanged.
        String gradientStyles[] = {
                resources.getString("No_Gradient"),
                resources.getString("Gradient_Style_1"),
                resources.getString("Gradient_Style_2")
        };

        gradientCombo.setModel(new StyledComboModel(gradientStyles, true));


        // The same four grid-style names feed both grid combos, so availableTimeGridStyle and
        // searchListGridStyle share the range 0 to 3.
        String gridStyles[] = {
                LocaleUtils.getString("Resources/LocaleInfo", "None"),
                LocaleUtils.getString("Resources/LocaleInfo", "Vertical_Grids"),
                LocaleUtils.getString("Resources/LocaleInfo", "Horizontal_Grids"),
                LocaleUtils.getString("Resources/LocaleInfo", "Both")
        };

        availableGridStyleCombo.setModel(new StyledComboModel(gridStyles, true));
        searchGridStyleCombo.setModel(new StyledComboModel(gridStyles, true));

        // The stored start and end times go straight into the spinner models without clamping;
        // doOk clamps them when reading back.
        startHourSpinner.setValue(settings.activeDayStartHour);
        startMinuteSpinner.setValue(settings.activeDayStartMinute);
        endHourSpinner.setValue(settings.activeDayEndHour);
        endMinuteSpinner.setValue(settings.activeDayEndMinute);

        // Stored 0 means the box is ticked; doOk writes 0 for ticked and -1 for unticked, so any
        // other stored value shows unticked and becomes -1 once a change is saved.
        fitCalendarCheck.setSelected(settings.fitCalendarWindow == 0);

        // The stored indexes must lie inside each combo's list, since they are passed to
        // setSelectedIndex unchecked.
        fontSizeCombo.setSelectedIndex(settings.calendarFontSize);
        borderTypeCombo.setSelectedIndex(settings.borderType);
        weekStartCombo.setSelectedIndex(settings.weekStartDay);
        firstWeekCombo.setSelectedIndex(settings.firstWeekOfYear);
        gradientCombo.setSelectedIndex(settings.gradientType);

        availableGridStyleCombo.setSelectedIndex(settings.availableTimeGridStyle);
        searchGridStyleCombo.setSelectedIndex(settings.searchListGridStyle);

        // timeDivision is stored as one of 12, 10, 6, 4 or 2, mapped to combo positions 0 to 4;
        // any other value selects position 5, which doOk saves as 1, so a stored 3, for example,
        // loads at position 5 and is written back as 1 after the next saved change.
        if (settings.timeDivision == 12) {
            timeDivisionCombo.setSelectedIndex(0);
        } else if (settings.timeDivision == 10) {
            timeDivisionCombo.setSelectedIndex(1);
        } else if (settings.timeDivision == 6) {
            timeDivisionCombo.setSelectedIndex(2);
        } else if (settings.timeDivision == 4) {
            timeDivisionCombo.setSelectedIndex(3);
        } else if (settings.timeDivision == 2) {
            timeDivisionCombo.setSelectedIndex(4);
        } else {
            timeDivisionCombo.setSelectedIndex(5);
        }

        // workWeekDays holds one bit per day from Sunday at 0x40 down to Saturday at 0x01; for
        // example 0x3E ticks Monday to Friday and leaves both weekend boxes clear.
        sundayCheck.setSelected((settings.workWeekDays & 0x40) > 0);
        mondayCheck.setSelected((settings.workWeekDays & 0x20) > 0);
        tuesdayCheck.setSelected((settings.workWeekDays & 0x10) > 0);
        wednesdayCheck.setSelected((settings.workWeekDays & 0x8) > 0);
        thursdayCheck.setSelected((settings.workWeekDays & 0x4) > 0);
        fridayCheck.setSelected((settings.workWeekDays & 0x2) > 0);
        saturdayCheck.setSelected((settings.workWeekDays & 0x1) > 0);

        spanMultiDayCheck.setSelected(settings.spanMultiDayAppointments);
        showAmPmCheck.setSelected(settings.amPmFormat);
        // Only bit 0x1 of viewFlags belongs to this panel; doOk keeps the other low bits as they
        // were.
        showCurrentTimeCheck.setSelected((settings.viewFlags & 0x1) > 0);
        // Defaults go in first so that each color keeps this value when the stored style string is
        // missing, short or does not parse.
        gradientColorChooser.setColor(new Color(224, 224, 224), null);
        gridColorChooser.setColor(javax.swing.UIManager.getColor(
                "Table.gridColor"), null);
        primaryColorChooser.setColor(new Color(224, 224, 224), null);

        // The first three characters are the version prefix that doOk writes; splitting what
        // follows on tabs gives six host values at indexes 0 to 5 and the three color integers at
        // 6, 7 and 8.
        if (settings.calendarStyleSettings != null && settings.calendarStyleSettings.length() >= 3) {
            String colors[] = StringUtils.split(settings.calendarStyleSettings.substring(3), '\t');

            // Any failure here, such as fewer than nine fields or a field that is not an integer,
            // is swallowed, and the colors not yet reached keep their defaults; the three calls
            // run in order, so an error on index 7 still leaves the gradient color from index 6
            // applied.
            try {
                gradientColorChooser.setColorValue(Integer.parseInt(colors[6]));
                gridColorChooser.setColorValue(Integer.parseInt(colors[7]));
                primaryColorChooser.setColorValue(Integer.parseInt(colors[8]));
            } catch (Throwable ignored) {
            }
        }

        // Bit 0x1 of overlayFlags, of dayWeekCellFlags and of allDayEventFlags each drive one box;
        // dayWeekCellFlags also carries start time (0x2), stop time (0x4) and bold description
        // (0x8) below.
        minimizeOverlayCheck.setSelected((settings.overlayFlags & 0x1) > 0);
        showUserNameDayWeekCheck.setSelected((settings.dayWeekCellFlags & 0x1) > 0);
        showUserNameAllDayCheck.setSelected((settings.allDayEventFlags & 0x1) > 0);

        alwaysShowStartCheck.setSelected((settings.dayWeekCellFlags & 0x2) > 0);
        alwaysShowStopCheck.setSelected((settings.dayWeekCellFlags & 0x4) > 0);
        boldDescriptionCheck.setSelected((settings.dayWeekCellFlags & 0x8) > 0);
        tagColorCheck.setSelected(settings.useTagColorOnCellBackground);

        // Entry 0 is a "None" user with code 0, so a stored code that matches no listed user
        // leaves the combo on None.
        int selectedIndex = 0;
        ArrayList vector = new ArrayList();

        vector.add(new UserInfoData(0, 0,
                LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "None")));

        // The list is returned untyped, so each element is cast to UserInfoData inside the loop.
        List users = settings.getUsers(1, true, true);
        UserInfoData u;

        for (Object user : users) {
            u = (UserInfoData) user;

            // vector.size() taken before the add is the index this user will occupy; with None
            // plus two users already added, a match gets index 3. If several users carry the same
            // code, the last one wins.
            if (u.getUserCode() == settings.defaultAppointmentUserCode) {
                selectedIndex = vector.size();
            }

            vector.add(u);
        }

        // This combo, unlike the others, stores the UserInfoData objects themselves, which lets
        // doOk read the user code from the selected item.
        defaultUserCombo.setModel(new StyledComboModel(vector));
        defaultUserCombo.setSelectedIndex(selectedIndex);
        // Takes left-to-right or right-to-left from the inherited parentDialog, so this method
        // expects that dialog to be set before it runs.
        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
    }

    /**
     * Reads every widget, normalizes the values, and if any differs from settings writes all of
     * them back in one step; it always returns true, and the argument is not read.
     */
    public boolean doOk(boolean selected) {
        // Until initializeComponents has run there are no widgets to read, so the stored settings
        // are left exactly as they were.
        if (!bInitialized) {
            return true;
        }


        boolean amPmFormat = showAmPmCheck.isSelected();
        // Masking with 0xFE keeps bits 1 to 7 of viewFlags and clears bit 0, which the
        // current-time box then sets; bits above 0xFF are not carried over into the new value.
        int showCurrentTime = (settings.viewFlags & 0xFE);
        int startHour;
        int startMinute;
        int endHour;
        int endMinute;

        if (showCurrentTimeCheck.isSelected()) {
            showCurrentTime |= 0x1;
        }

        // The spinner models hold Integer values, so the casts hold for anything the spinners
        // produced.
        startHour = ((Integer) startHourSpinner.getValue()).intValue();
        startMinute = ((Integer) startMinuteSpinner.getValue()).intValue();

        // Out-of-range values become 0 for the start hour and both minute fields, but 24 for the
        // end hour, so a bad end time stretches the day to its end rather than collapsing it.
        if (startHour < 0 || startHour > 23) {
            startHour = 0;
        }

        if (startMinute < 0 || startMinute > 59) {
            startMinute = 0;
        }

        endHour = ((Integer) endHourSpinner.getValue()).intValue();
        endMinute = ((Integer) endMinuteSpinner.getValue()).intValue();

        if (endHour < 0 || endHour > 24) {
            endHour = 24;
        }

        if (endMinute < 0 || endMinute > 59) {
            endMinute = 0;
        }

        // Only hours are compared, not minutes. An end hour under 12 gets 12 added, so start 9 and
        // end 5 become 9 to 17, and start 8 with end 8 becomes 8 to 20; otherwise the start moves
        // to 00:00, so start 14 and end 13 become 00:00 to 13.
        if (startHour >= endHour) {
            if (endHour < 12) {
                endHour += 12;
            } else {
                startHour = 0;
                startMinute = 0;
            }
        }

        // Each combo's selected index is stored directly as the setting value, the same positions
        // initializeComponents selected from.
        int fontSize = fontSizeCombo.getSelectedIndex();
        int borderType = borderTypeCombo.getSelectedIndex();
        int weekStart = weekStartCombo.getSelectedIndex();
        int firstWeek = firstWeekCombo.getSelectedIndex();

        // Ticked stores 0 and unticked stores -1, the reverse of a plain boolean-to-int mapping,
        // matching the == 0 test used when loading.
        int fitCalendar = fitCalendarCheck.isSelected() ? 0 : -1;
        boolean spanDays = spanMultiDayCheck.isSelected();

        int gradientStyle = gradientCombo.getSelectedIndex();
        int availableGridStyle = availableGridStyleCombo.getSelectedIndex();
        int searchGridStyle = searchGridStyleCombo.getSelectedIndex();

        // Built fresh from the boxes, so no other bits of the old workWeekDays survive; Monday to
        // Friday ticked gives 0x20|0x10|0x08|0x04|0x02 = 0x3E.
        int weekdayMask = 0;

        if (sundayCheck.isSelected()) {
            weekdayMask |= 0x40;
        }

        if (mondayCheck.isSelected()) {
            weekdayMask |= 0x20;
        }

        if (tuesdayCheck.isSelected()) {
            weekdayMask |= 0x10;
        }

        if (wednesdayCheck.isSelected()) {
            weekdayMask |= 0x8;
        }

        if (thursdayCheck.isSelected()) {
            weekdayMask |= 0x4;
        }

        if (fridayCheck.isSelected()) {
            weekdayMask |= 0x2;
        }

        if (saturdayCheck.isSelected()) {
            weekdayMask |= 0x1;
        }

        // Reverses the load mapping: positions 0 to 4 give 12, 10, 6, 4 and 2; position 5, or
        // anything else, falls through to the starting value of 1.
        int timeDivision = 1;
        int index = timeDivisionCombo.getSelectedIndex();

        if (index == 0) {
            timeDivision = 12;
        } else if (index == 1) {
            timeDivision = 10;
        } else if (index == 2) {
            timeDivision = 6;
        } else if (index == 3) {
            timeDivision = 4;
        } else if (index == 4) {
            timeDivision = 2;
        }

        // Same pattern as viewFlags: keep bits 1 to 7 of the old overlay value and set bit 0 from
        // the box.
        int optionsValue = (settings.overlayFlags & 0xFE);

        if (minimizeOverlayCheck.isSelected()) {
            optionsValue |= 0x1;
        }

        // Masking with 0xF0 clears the four low bits that the four boxes below own and keeps bits
        // 4 to 7; for example a stored 0x35 with only bold ticked becomes 0x30|0x08 = 0x38.
        int options2Value = (settings.dayWeekCellFlags & 0xF0);

        if (showUserNameDayWeekCheck.isSelected()) {
            options2Value |= 0x1;
        }

        if (alwaysShowStartCheck.isSelected()) {
            options2Value |= 0x2;
        }

        if (alwaysShowStopCheck.isSelected()) {
            options2Value |= 0x4;
        }

        if (boldDescriptionCheck.isSelected()) {
            options2Value |= 0x8;
        }

        // Keeps bits 1 to 7 of the old all-day value; only bit 0 is set from this panel.
        int options3Value = (settings.allDayEventFlags & 0xFE);

        if (showUserNameAllDayCheck.isSelected()) {
            options3Value |= 0x1;
        }

        // version prefix, then tab-separated style values; the three colors come last
        String p = "V1 ";
        // Six values from the host fill fields 0 to 5, each followed by a tab; the loader reads
        // fields 6 to 8 as colors, so the count of host values and the position of the colors must
        // stay in step with initializeComponents.
        String v[] = host.getCalendarStyleValues();

        p = p + v[0] + "\t";
        p = p + v[1] + "\t";
        p = p + v[2] + "\t";
        p = p + v[3] + "\t";
        p = p + v[4] + "\t";
        p = p + v[5] + "\t";

        // Colors are written as integers from getColorValue, which initializeComponents parses
        // back with Integer.parseInt and setColorValue; the last color has no trailing tab.
        p = p + gradientColorChooser.getColorValue() + "\t";
        p = p + gridColorChooser.getColorValue() + "\t";
        p = p + primaryColorChooser.getColorValue();

        // Index 0 is the None entry, so only a real user row above it contributes a user code.
        int defaultUserCode = 0; // None

        if (defaultUserCombo.getSelectedIndex() > 0) {
            defaultUserCode = ((UserInfoData) defaultUserCombo.getSelectedItem()).getUserCode();
        }

        boolean useTagColorOnCellBackground = tagColorCheck.isSelected();

        // Every computed value is compared with the stored one; one difference is enough to write
        // all of them, and when nothing differs the settings object and AppGlobals stay untouched
        // and modified keeps its old value.
        if (settings.amPmFormat != amPmFormat ||
                settings.viewFlags != showCurrentTime ||
                settings.activeDayStartHour != startHour ||
                settings.activeDayStartMinute != startMinute ||
                settings.activeDayEndHour != endHour ||
                settings.activeDayEndMinute != endMinute ||
                settings.calendarFontSize != fontSize ||
                settings.borderType != borderType ||
                settings.weekStartDay != weekStart ||
                settings.firstWeekOfYear != firstWeek ||
                settings.timeDivision != timeDivision ||
                settings.workWeekDays != weekdayMask ||
                settings.fitCalendarWindow != fitCalendar ||
                settings.spanMultiDayAppointments != spanDays ||
                settings.gradientType != gradientStyle ||
                settings.availableTimeGridStyle != availableGridStyle ||
                settings.searchListGridStyle != searchGridStyle ||
                !settings.calendarStyleSettings.equals(p) ||
                settings.overlayFlags != optionsValue ||
                settings.dayWeekCellFlags != options2Value ||
                settings.allDayEventFlags != options3Value ||
                settings.defaultAppointmentUserCode != defaultUserCode ||
                settings.useTagColorOnCellBackground != useTagColorOnCellBackground) {
            // Marks the panel as changed before the fields are assigned; isModified(1) reports
            // this flag.
            modified = true;

            settings.amPmFormat = amPmFormat;
            settings.viewFlags = showCurrentTime;
            settings.activeDayStartHour = startHour;
            settings.activeDayStartMinute = startMinute;
            settings.activeDayEndHour = endHour;
            settings.activeDayEndMinute = endMinute;
            settings.calendarFontSize = fontSize;
            settings.borderType = borderType;
            settings.firstWeekOfYear = firstWeek;
            settings.weekStartDay = weekStart;
            settings.timeDivision = timeDivision;
            settings.workWeekDays = weekdayMask;
            settings.fitCalendarWindow = fitCalendar;
            settings.spanMultiDayAppointments = spanDays;
            settings.gradientType = gradientStyle;
            settings.availableTimeGridStyle = availableGridStyle;
            settings.searchListGridStyle = searchGridStyle;
            settings.calendarStyleSettings = p;

            settings.overlayFlags = optionsValue;
            settings.dayWeekCellFlags = options2Value;
            settings.allDayEventFlags = options3Value;
            settings.defaultAppointmentUserCode = defaultUserCode;
            settings.useTagColorOnCellBackground = useTagColorOnCellBackground;

            // These three values are also pushed into AppGlobals, read back from settings after
            // assignment, so code that uses the global week start, first week of year and AM/PM
            // format sees the new choice without rereading the preferences.
            AppGlobals.setFirstDayOfWeek(settings.weekStartDay);
            AppGlobals.setFirstWeekOfYear(settings.firstWeekOfYear);

            AppGlobals.setAmPmFormat(settings.amPmFormat);
        }

        return true;
    }

    /**
     * The key contains a backslash inside the bundle key, written here as an escaped "\\".
     */
    public String getTitle() {
        return resources.getString("Calendar\\Calendar_Options");
    }

    /**
     * Reports the change flag only when asked with status 1; any other status answers false
     * whatever this panel has written.
     */
    public boolean isModified(int status) {
        if (status == 1) {
            return modified;
        }

        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        e.getActionCommand();
    }

    /**
     * Only the LARGE icon type has an image; every other type gets null.
     */
    public ImageIcon getIcon(PluggablePanelInterface.IconType iconType) {
        if (iconType == PluggablePanelInterface.IconType.LARGE) {
            return IconLoader.loadIcon("SpecialViewCalendarIcon");
        }

        return null;
    }

    /**
     * Widget fields created in initComponents; they are null until initializeComponents runs,
     * which is why doOk checks bInitialized before touching any of them.
     */
    private JCheckBox showAmPmCheck;
    private ColorChooser primaryColorChooser;
    private JComboBox availableGridStyleCombo;
    private JCheckBox boldDescriptionCheck;
    private JComboBox borderTypeCombo;
    private JPanel checkBoxPanel;
    private JPanel dayWeekOptionsPanel;
    private JPanel dayWeekCellPanel;
    private JComboBox defaultUserCombo;
    private JSpinner endHourSpinner;
    private JSpinner endMinuteSpinner;
    private JComboBox firstWeekCombo;
    private JCheckBox fitCalendarCheck;
    private JComboBox fontSizeCombo;
    private JCheckBox fridayCheck;
    private JComboBox gradientCombo;
    private ColorChooser gradientColorChooser;
    private JLabel startTimeLabel;
    private JLabel gradientTypeLabel;
    private JLabel searchGridStyleLabel;
    private JLabel defaultUserLabel;
    private JLabel availableGridLabel;
    private JLabel endTimeLabel;
    private JLabel timeDivisionLabel;
    private JLabel weekStartLabel;
    private JLabel borderTypeLabel;
    private JLabel fontSizeLabel;
    private JLabel startColonLabel;
    private JLabel endColonLabel;
    private JLabel firstWeekLabel;
    private JCheckBox minimizeOverlayCheck;
    private JCheckBox mondayCheck;
    private JCheckBox spanMultiDayCheck;
    private JPanel mainPanel;
    private JPanel spacerPanel;
    private JPanel timePanel;
    private JPanel weekDayPanel;
    private JCheckBox saturdayCheck;
    private ColorChooser gridColorChooser;
    private JComboBox searchGridStyleCombo;
    private JCheckBox showCurrentTimeCheck;
    private JCheckBox alwaysShowStartCheck;
    private JCheckBox alwaysShowStopCheck;
    private JCheckBox showUserNameDayWeekCheck;
    private JCheckBox showUserNameAllDayCheck;
    private JSpinner startHourSpinner;
    private JSpinner startMinuteSpinner;
    private JCheckBox sundayCheck;
    private JCheckBox thursdayCheck;
    private JComboBox timeDivisionCombo;
    private JCheckBox tuesdayCheck;
    private JCheckBox tagColorCheck;
    private JCheckBox wednesdayCheck;
    private JComboBox weekStartCombo;
    private SectionHeader activeDayHeader;
    private SectionHeader workWeekHeader;
    private SectionHeader optionsHeader;
    private SectionHeader dayWeekCellHeader;

}
