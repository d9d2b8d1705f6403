/*
 * Edits the calendar time zone settings held in public fields of UserPreferences: a home time zone
 * with a label, and an optional additional time zone with its own label. initializeComponents
 * builds the grid, fills both combo boxes from the TimeZoneText list, copies the current settings
 * into the controls and syncs which controls are enabled. doOk copies the controls back into the
 * settings only when at least one of the five values differs. It also marks the page modified,
 * which isModified(1) then reports.
 */
package app.calendar;

import resources.AppGlobals;
import common.UserPreferences;

import com.uvc.gui.AppCheckBox;
import com.uvc.gui.AppComboBox;
import com.uvc.gui.AppPanel;
import com.uvc.gui.AppSeparator;
import com.uvc.gui.AppTextField;
import com.uvc.ui.LimitedDocument;
import com.uvc.gui.ResourceComboBoxModel;
import com.uvc.gui.SectionHeader;
import com.uvc.ui.icons.IconLoader;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface.IconType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class TimeZonePreferencePanel extends AbstractPreferencePanel{
	/**
	 * Set in doOk when any value changed and never cleared here, so it stays true for the rest of
	 * the panel's life.
	 */
	private boolean modified=false;

/**
 * Shared preferences object: read when the controls are filled and written directly by doOk.
 */
private final UserPreferences settings;
private JLabel labelLabel;
private JLabel additionalLabelLabel;
private JLabel timeZoneLabel;
private JLabel homeTimeZoneLabel;
private JPanel mainPanel;
private JPanel contentPanel;
private JSeparator separator;
private JTextField additionalLabelField;
private JTextField labelField;
private JComboBox additionalTimeZoneCombo;
private JCheckBox showAdditionalCheck;
private JComboBox timeZoneCombo;
private SectionHeader defaultZoneSelector;
private final ResourceBundle bundle=AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");

public TimeZonePreferencePanel(UserPreferences settings){
	super();
	this.settings=settings;
}

/**
 * Rows follow gridy: 1 section header, 2 label, 4 home time zone, 5 checkbox with a separator, 6
 * additional label, 7 additional time zone, 8 an empty filler panel. Row 3 holds no components, so
 * it takes no space. The filler's weighty of 1 with a NORTH anchor soaks up spare height, so the
 * other rows stay packed at the top.
 */
private void buildLayout(){
	mainPanel=new AppPanel();

	timeZoneLabel=new JLabel();
	timeZoneCombo=new AppComboBox();
	homeTimeZoneLabel=new JLabel();
	additionalTimeZoneCombo=new AppComboBox();
	labelLabel=new JLabel();
	labelField=new AppTextField(100);
	additionalLabelLabel=new JLabel();
	additionalLabelField=new AppTextField(100);

	showAdditionalCheck=new AppCheckBox();
	separator=new AppSeparator();
	contentPanel=new AppPanel();
	defaultZoneSelector=new SectionHeader();
	setLayout(new BorderLayout());

	mainPanel.setLayout(new GridBagLayout());

	// This label sits in row 7 beside the additional combo, so it is bound to that combo rather
	// than to the home one.
	timeZoneLabel.setLabelFor(additionalTimeZoneCombo);
	timeZoneLabel.setText(bundle.getString("Time_Zone:"));
	GridBagConstraints gridBagConstraints0=new GridBagConstraints();
	gridBagConstraints0.gridx=0;
	gridBagConstraints0.gridy=7;
	gridBagConstraints0.anchor=GridBagConstraints.LINE_START;
	gridBagConstraints0.insets=new Insets(10,20,0,0);
	mainPanel.add(timeZoneLabel,gridBagConstraints0);

	GridBagConstraints gridBagConstraints1=new GridBagConstraints();
	gridBagConstraints1.gridx=1;
	gridBagConstraints1.gridy=4;
	gridBagConstraints1.gridwidth=GridBagConstraints.REMAINDER;
	gridBagConstraints1.fill=GridBagConstraints.HORIZONTAL;
	gridBagConstraints1.weightx=1.0;
	gridBagConstraints1.insets=new Insets(10,10,0,10);
	mainPanel.add(timeZoneCombo,gridBagConstraints1);

	homeTimeZoneLabel.setLabelFor(timeZoneCombo);
	homeTimeZoneLabel.setText(bundle.getString("Time_Zone:"));
	GridBagConstraints gridBagConstraints2=new GridBagConstraints();
	gridBagConstraints2.gridx=0;
	gridBagConstraints2.gridy=4;
	gridBagConstraints2.anchor=GridBagConstraints.LINE_START;
	gridBagConstraints2.insets=new Insets(10,20,0,0);
	mainPanel.add(homeTimeZoneLabel,gridBagConstraints2);

	GridBagConstraints gridBagConstraints3=new GridBagConstraints();
	gridBagConstraints3.gridx=1;
	gridBagConstraints3.gridy=7;
	gridBagConstraints3.gridwidth=GridBagConstraints.REMAINDER;
	gridBagConstraints3.fill=GridBagConstraints.HORIZONTAL;
	gridBagConstraints3.insets=new Insets(10,10,0,10);
	mainPanel.add(additionalTimeZoneCombo,gridBagConstraints3);

	labelLabel.setLabelFor(labelField);
	labelLabel.setText(bundle.getString("Label:"));
	GridBagConstraints gridBagConstraints4=new GridBagConstraints();
	gridBagConstraints4.gridx=0;
	gridBagConstraints4.gridy=2;
	gridBagConstraints4.anchor=GridBagConstraints.LINE_START;
	gridBagConstraints4.insets=new Insets(10,20,0,0);
	mainPanel.add(labelLabel,gridBagConstraints4);

	// setDocument replaces any existing text, so it must stay before the setText calls in
	// initializeComponents.
	labelField.setDocument(new LimitedDocument(20,false));
	GridBagConstraints gridBagConstraints5=new GridBagConstraints();
	gridBagConstraints5.gridx=1;
	gridBagConstraints5.gridy=2;
	gridBagConstraints5.gridwidth=GridBagConstraints.REMAINDER;
	gridBagConstraints5.anchor=GridBagConstraints.LINE_START;
	gridBagConstraints5.insets=new Insets(10,10,0,10);
	mainPanel.add(labelField,gridBagConstraints5);

	additionalLabelLabel.setLabelFor(additionalLabelField);
	additionalLabelLabel.setText(bundle.getString("Label:"));
	GridBagConstraints gridBagConstraints6=new GridBagConstraints();
	gridBagConstraints6.gridx=0;
	gridBagConstraints6.gridy=6;
	gridBagConstraints6.anchor=GridBagConstraints.LINE_START;
	gridBagConstraints6.insets=new Insets(10,20,0,0);
	mainPanel.add(additionalLabelLabel,gridBagConstraints6);

	additionalLabelField.setDocument(new LimitedDocument(20,false));
	GridBagConstraints gridBagConstraints7=new GridBagConstraints();
	gridBagConstraints7.gridx=1;
	gridBagConstraints7.gridy=6;
	gridBagConstraints7.gridwidth=GridBagConstraints.REMAINDER;
	gridBagConstraints7.anchor=GridBagConstraints.LINE_START;
	gridBagConstraints7.insets=new Insets(10,10,0,10);
	mainPanel.add(additionalLabelField,gridBagConstraints7);

	showAdditionalCheck.setText(bundle.getString("Show_additional_time_zone"));
	GridBagConstraints gridBagConstraints8=new GridBagConstraints();
	gridBagConstraints8.gridx=0;
	gridBagConstraints8.gridy=5;
	gridBagConstraints8.gridwidth=2;
	gridBagConstraints8.insets=new Insets(20,10,0,0);
	// The checkbox spans columns 0 and 1; the separator in column 2 stretches to draw a rule after
	// its text, and its minimum size keeps it from collapsing to nothing.
	mainPanel.add(showAdditionalCheck,gridBagConstraints8);

	separator.setMinimumSize(new Dimension(5,2));
	GridBagConstraints gridBagConstraints9=new GridBagConstraints();
	gridBagConstraints9.gridx=2;
	gridBagConstraints9.gridy=5;
	gridBagConstraints9.fill=GridBagConstraints.HORIZONTAL;
	gridBagConstraints9.insets=new Insets(20,6,0,10);
	mainPanel.add(separator,gridBagConstraints9);

	contentPanel.setLayout(new BorderLayout());
	GridBagConstraints gridBagConstraints10=new GridBagConstraints();
	gridBagConstraints10.gridx=0;
	gridBagConstraints10.gridy=8;
	gridBagConstraints10.gridwidth=GridBagConstraints.REMAINDER;
	gridBagConstraints10.fill=GridBagConstraints.HORIZONTAL;
	gridBagConstraints10.anchor=GridBagConstraints.NORTH;
	gridBagConstraints10.weighty=1.0;
	mainPanel.add(contentPanel,gridBagConstraints10);

	defaultZoneSelector.setTitle(bundle.getString("Default_Time_Zone"));
	GridBagConstraints gridBagConstraints11=new GridBagConstraints();
	gridBagConstraints11.gridx=0;
	gridBagConstraints11.gridy=1;
	gridBagConstraints11.gridwidth=GridBagConstraints.REMAINDER;
	gridBagConstraints11.fill=GridBagConstraints.HORIZONTAL;
	gridBagConstraints11.anchor=GridBagConstraints.WEST;
	gridBagConstraints11.insets=new Insets(15,10,0,10);
	mainPanel.add(defaultZoneSelector,gridBagConstraints11);

	add(mainPanel,BorderLayout.CENTER);
}

/**
 * Only the additional combo and its label field follow the checkbox; the two JLabels stay enabled.
 */
private void updateEnabledState(){
	boolean enabled=showAdditionalCheck.isSelected();
	additionalTimeZoneCombo.setEnabled(enabled);
	additionalLabelField.setEnabled(enabled);
}

protected void initializeComponents(){
	buildLayout();

	showAdditionalCheck.addActionListener(e -> {
		updateEnabledState();
	});
	// Borrowing the section header's font and colour makes the checkbox look like a second header.
	showAdditionalCheck.setForeground(defaultZoneSelector.getTitleLabel().getForeground());
	showAdditionalCheck.setFont(defaultZoneSelector.getTitleLabel().getFont());

	// Each combo gets its own model because a ComboBoxModel holds the selected item; sharing one
	// would make both combos show the same choice.
	ResourceComboBoxModel model=new ResourceComboBoxModel(AppGlobals.getList("TimeZoneText"),true);
	timeZoneCombo.setModel(model);

	model=new ResourceComboBoxModel(AppGlobals.getList("TimeZoneText"),true);
	additionalTimeZoneCombo.setModel(model);

	showAdditionalCheck.setSelected(settings.showAdditionalTimeZone);
	// Stored indices must be -1 or within the TimeZoneText list, as JComboBox throws
	// IllegalArgumentException for anything else.
	timeZoneCombo.setSelectedIndex(settings.timeZoneIndex);
	additionalTimeZoneCombo.setSelectedIndex(settings.additionalTimeZoneIndex);
	labelField.setText(settings.timeZoneLabel);
	additionalLabelField.setText(settings.additionalTimeZoneLabel);

	applyComponentOrientation(parentDialog.getComponentOrientation());
	this.validate();

	// Needed here because setSelected above does not fire the action listener, so without this
	// call the enabled state would not match the loaded checkbox value.
	updateEnabledState();
}

@Override
public boolean doOk(boolean isValid){
	// An uninitialized page has no controls to read, so the settings are left untouched.
	if(!bInitialized)
		return true;
	int zoneA=timeZoneCombo.getSelectedIndex();
	int zoneB=additionalTimeZoneCombo.getSelectedIndex();
	String labelA=labelField.getText();
	String labelB=additionalLabelField.getText();
	boolean showExtra=showAdditionalCheck.isSelected();
	// The stored labels must be non-null, since equals is called on them. Any single difference
	// rewrites all five fields: changing only the label from Home to Office makes the condition
	// true, and the unchanged indices and checkbox state are written back with their same values.
	if(((settings.showAdditionalTimeZone!=showExtra)||settings.timeZoneIndex!=zoneA||settings.additionalTimeZoneIndex!=zoneB)||
			!settings.timeZoneLabel.equals(labelA)||!settings.additionalTimeZoneLabel.equals(labelB)){
		modified=true;
		settings.showAdditionalTimeZone=showExtra;
		settings.timeZoneIndex=zoneA;
		settings.additionalTimeZoneIndex=zoneB;
		settings.timeZoneLabel=labelA;
		settings.additionalTimeZoneLabel=labelB;
	}
	return true;
}

@Override
public String getTitle(){
	return bundle.getString("Calendar\\Time_Zones");
}

@Override
public boolean isModified(int status){
	// Only status 1 reports the modified flag; other statuses give false.
	if(status==1){
		return modified;
	}
	return false;
}

@Override
public ImageIcon getIcon(IconType iconType){
	// The large icon comes from IconLoader; other sizes get null.
	if(iconType==IconType.LARGE)
		return IconLoader.getIcon("SpecialViewCalendarIcon");
	return null;
}

}
