/*
 * setAlert copies an AlertInfo into the controls, and every control change calls refresh, which
 * updates the enabled state and the shown alert time. setStartDate supplies the start from which
 * that time is counted back. getChangeCount writes the controls back into the same AlertInfo and
 * counts the values that differed, so it is also how the edits are committed. validateInput is
 * meant to run before that write and only checks an active reminder.
 */
package common;

import common.calendar.AlertInfo;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import resources.AppGlobals;

/**
 * Edits an appointment's AlertInfo: whether a reminder is set, its lead time (leadTime in minutes, reminderUnit 0 minutes,
 * 1 hours, 2 days as shown), the ways it is sent (popup and sound: reminderSet bits 1 and 2; e-mail, phone and instant
 * message with their addresses) and its text; reminderDate is the start less the lead time.
 */
public class AlertEditor
  extends JPanel
{
  /**
   * Minutes per unit index: minutes, hours, days. The index matches the unit combo's order.
   */
  private static final int[] UNIT_MINUTES = { 1, 60, 1440 };
  protected AlertInfo alert;
  private final JCheckBox activeCheckBox = new JCheckBox();
  /**
   * The lead starts at 15 and ranges from 0 to 9999 units.
   */
  private final JSpinner leadSpinner = new JSpinner(new SpinnerNumberModel(15, 0, 9999, 1));
  private final JComboBox unitCombo = new JComboBox(new String[] { "Minutes", "Hours", "Days" });
  private final JCheckBox popupCheckBox = new JCheckBox("Popup");
  private final JCheckBox soundCheckBox = new JCheckBox("Sound");
  private final JTextField soundField = new JTextField(20);
  private final JCheckBox emailCheckBox = new JCheckBox("E-mail");
  private final JTextField emailField = new JTextField(20);
  private final JCheckBox phoneCheckBox = new JCheckBox("Phone");
  private final JTextField phoneField = new JTextField(20);
  private final JCheckBox messageCheckBox = new JCheckBox("Instant message");
  private final JTextField textField = new JTextField(30);
  private final JLabel alertTimeLabel = new JLabel();
  private final ResourceBundle localeBundle = AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
  private final ResourceBundle mainBundle = AppGlobals.getBundle("Resources/MainPackage/LocaleInfo");
  private Calendar startDate;
  private boolean allDay;
  
  protected AlertEditor(AlertInfo alert)
  {
    super(new BorderLayout());
    JPanel form = new JPanel(new GridLayout(0, 1, 2, 2));
    JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    this.activeCheckBox.setText(this.localeBundle.getString("Alert_Time:"));
    row.add(this.activeCheckBox);
    row.add(this.leadSpinner);
    row.add(this.unitCombo);
    row.add(this.alertTimeLabel);
    form.add(row);
    form.add(new JLabel(this.localeBundle.getString("Alert_Sent_Using:")));
    row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    row.add(this.popupCheckBox);
    row.add(this.soundCheckBox);
    row.add(this.soundField);
    form.add(row);
    row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    row.add(this.emailCheckBox);
    row.add(this.emailField);
    form.add(row);
    row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    row.add(this.phoneCheckBox);
    row.add(this.phoneField);
    form.add(row);
    row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    row.add(this.messageCheckBox);
    row.add(this.textField);
    form.add(row);
    add(form, "North");
    // Each of these three controls re-runs refresh, so the enabled state and the alert time label
    // follow every edit.
    this.activeCheckBox.addActionListener(e -> refresh());
    this.leadSpinner.addChangeListener(e -> refresh());
    this.unitCombo.addActionListener(e -> refresh());
    // Called last, after all controls exist, because setAlert fills them and calls refresh.
    setAlert(alert);
  }
  
  /** Shows the reminder, which the editor edits from now on. */
  public void setAlert(AlertInfo alert)
  {
    this.alert = alert;
    this.activeCheckBox.setSelected(alert.reminderSet != 0);
    // A stored unit outside 0..2 is clamped, so it cannot index past UNIT_MINUTES.
    int unit = Math.max(0, Math.min(2, alert.reminderUnit));
    this.unitCombo.setSelectedIndex(unit);
    // Integer division: 120 minutes in hours shows 2. A lead that is not a whole multiple of its
    // unit loses the remainder, e.g. 90 in hours shows 1.
    this.leadSpinner.setValue(Integer.valueOf(alert.leadTime / UNIT_MINUTES[unit]));
    this.popupCheckBox.setSelected((alert.reminderSet & 1) != 0);
    this.soundCheckBox.setSelected((alert.reminderSet & 2) != 0);
    this.soundField.setText(alert.soundFile == null ? "" : alert.soundFile);
    this.emailCheckBox.setSelected(alert.email);
    this.emailField.setText(alert.emailAddress == null ? "" : alert.emailAddress);
    this.phoneCheckBox.setSelected(alert.mobile);
    this.phoneField.setText(alert.mobileNumber == null ? "" : alert.mobileNumber);
    this.messageCheckBox.setSelected(alert.instantMessage);
    this.textField.setText(alert.reminderText == null ? "" : alert.reminderText);
    refresh();
  }
  
  /** Presets a new reminder (minutes before the start, 0 for none) with the user's default ways of sending it. */
  public void setDefaults(int minutes, boolean popup, boolean sound, String soundFile, boolean email, boolean phone, boolean note)
  {
    // Presets only when a positive lead is given and the alert has no reminder yet, so an existing
    // reminder is left as it is.
    if ((minutes <= 0) || (this.alert.reminderSet != 0)) {
      return;
    }
    this.activeCheckBox.setSelected(true);
    // Picks the largest unit that divides the lead exactly: 2880 gives 2 days, 120 gives 2 hours,
    // 90 gives 90 minutes.
    int unit = minutes % 1440 == 0 ? 2 : minutes % 60 == 0 ? 1 : 0;
    this.unitCombo.setSelectedIndex(unit);
    this.leadSpinner.setValue(Integer.valueOf(minutes / UNIT_MINUTES[unit]));
    this.popupCheckBox.setSelected(popup);
    this.soundCheckBox.setSelected(sound);
    this.soundField.setText(soundFile == null ? "" : soundFile);
    this.emailCheckBox.setSelected(email);
    this.phoneCheckBox.setSelected(phone);
    this.messageCheckBox.setSelected(note);
    refresh();
    // the preset is the new reminder's own value, not a change made by the user
    getChangeCount();
  }
  
  /** The appointment's start (and whether it lasts all day), from which the alert time is counted. */
  public void setStartDate(Calendar start, boolean allDay)
  {
    // Cloned so that later changes to the caller's Calendar do not move the alert time.
    this.startDate = start == null ? null : (Calendar)start.clone();
    this.allDay = allDay;
    refresh();
  }
  
  private int getLeadMinutes()
  {
    // A selected index of -1 (nothing selected) is treated as minutes.
    return ((Integer)this.leadSpinner.getValue()).intValue() * UNIT_MINUTES[Math.max(0, this.unitCombo.getSelectedIndex())];
  }
  
  private Date getAlertDate()
  {
    if (this.startDate == null) {
      return null;
    }
    Calendar at = (Calendar)this.startDate.clone();
    if (this.allDay)
    {
      // An all-day item counts from midnight of its start day. A 1-day lead then alerts at
      // midnight of the day before.
      at.set(Calendar.HOUR_OF_DAY, 0);
      at.set(Calendar.MINUTE, 0);
      at.set(Calendar.SECOND, 0);
    }
    // Example: a 14:00 start with a 15-minute lead gives an alert at 13:45.
    at.add(Calendar.MINUTE, -getLeadMinutes());
    return at.getTime();
  }
  
  /** Updates the enabled fields and the shown alert time. */
  public void refresh()
  {
    boolean active = this.activeCheckBox.isSelected();
    this.leadSpinner.setEnabled(active);
    this.unitCombo.setEnabled(active);
    // An inactive reminder shows an empty label instead of a time.
    Date at = active ? getAlertDate() : null;
    this.alertTimeLabel.setText(at == null ? "" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(at));
  }
  
  /** Checks the fields; on an error it shows tab in tabs and says which field is wrong. */
  public boolean validateInput(JTabbedPane tabs, Component tab)
  {
    // An inactive reminder is never checked. Otherwise only the first bad field is reported, in
    // the order e-mail, phone, sound.
    if (!this.activeCheckBox.isSelected()) {
      return true;
    }
    String field = null;
    // indexOf('@') below 1 rejects an address with no '@' and one that starts with '@'.
    if ((this.emailCheckBox.isSelected()) && (this.emailField.getText().trim().indexOf('@') < 1)) {
      field = this.emailCheckBox.getText();
    } else if ((this.phoneCheckBox.isSelected()) && (this.phoneField.getText().trim().length() == 0)) {
      field = this.phoneCheckBox.getText();
    } else if ((this.soundCheckBox.isSelected()) && (this.soundField.getText().trim().length() > 0) && (!new java.io.File(this.soundField.getText().trim()).isFile())) {
      field = this.soundCheckBox.getText();
    }
    if (field == null) {
      return true;
    }
    // Switches to the tab only when it belongs to the given pane.
    if ((tabs != null) && (tab != null) && (tabs.indexOfComponent(tab) >= 0)) {
      tabs.setSelectedComponent(tab);
    }
    JOptionPane.showMessageDialog(this, field + ' ' + this.mainBundle.getString("you_have_entered_is_invalid.\nPlease_try_again..."), this.mainBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
    return false;
  }
  
  /** Writes the fields into the reminder and answers how many of its values changed. */
  public int getChangeCount()
  {
    int count = 0;
    boolean active = this.activeCheckBox.isSelected();
    int set = 0;
    if (active)
    {
      // Bit 1 is popup and bit 2 is sound. An active reminder with neither box checked still gets
      // 1, because 0 would read back as no reminder in setAlert.
      set = (this.popupCheckBox.isSelected() ? 1 : 0) | (this.soundCheckBox.isSelected() ? 2 : 0);
      if (set == 0) {
        set = 1;
      }
    }
    int unit = Math.max(0, this.unitCombo.getSelectedIndex());
    // When inactive, the lead is stored as 0 and the reminder date as null. The unit is still
    // written.
    int lead = active ? getLeadMinutes() : 0;
    Date at = active ? getAlertDate() : null;
    if (this.alert.reminderSet != set)
    {
      this.alert.reminderSet = set;
      count++;
    }
    if (this.alert.leadTime != lead)
    {
      this.alert.leadTime = lead;
      count++;
    }
    if (this.alert.reminderUnit != unit)
    {
      this.alert.reminderUnit = unit;
      count++;
    }
    // Compares while allowing null on either side. A changed start or lead counts here, because
    // the alert date is derived from both.
    if (at == null ? this.alert.reminderDate != null : !at.equals(this.alert.reminderDate))
    {
      this.alert.reminderDate = at;
      count++;
    }
    // Address, number and sound file are stored trimmed even when the reminder is inactive. A
    // stored null against an empty field still counts as one change.
    String sound = this.soundField.getText().trim();
    if (!sound.equals(this.alert.soundFile))
    {
      this.alert.soundFile = sound;
      count++;
    }
    // The e-mail, phone and message flags are cleared whenever the reminder is inactive, whatever
    // their boxes show.
    if (this.alert.email != (active && this.emailCheckBox.isSelected()))
    {
      this.alert.email = (active && this.emailCheckBox.isSelected());
      count++;
    }
    if (!this.emailField.getText().trim().equals(this.alert.emailAddress))
    {
      this.alert.emailAddress = this.emailField.getText().trim();
      count++;
    }
    if (this.alert.mobile != (active && this.phoneCheckBox.isSelected()))
    {
      this.alert.mobile = (active && this.phoneCheckBox.isSelected());
      count++;
    }
    if (!this.phoneField.getText().trim().equals(this.alert.mobileNumber))
    {
      this.alert.mobileNumber = this.phoneField.getText().trim();
      count++;
    }
    if (this.alert.instantMessage != (active && this.messageCheckBox.isSelected()))
    {
      this.alert.instantMessage = (active && this.messageCheckBox.isSelected());
      count++;
    }
    // Unlike the other text fields, the reminder text is compared and stored untrimmed.
    if (!this.textField.getText().equals(this.alert.reminderText))
    {
      this.alert.reminderText = this.textField.getText();
      count++;
    }
    // 0 means the alert already matched every control. Any other count is the number of fields
    // that were just overwritten.
    return count;
  }
}
