/*
 * Shows an AppointmentDetailRecord's repeat values in Swing fields and writes them back into the
 * same record. setRecurrence fills the fields, and the type combo's listener swaps the pattern
 * card: day boxes for Weekly, the n-th and weekday combos for Monthly by weekday, and an empty
 * card otherwise. validateInput should pass before getChangeCount stores the fields and counts the
 * values it changed. setStartDate follows the appointment's start, so a repeat without a start of
 * its own shows that start. The combo order differs from the stored type numbers, and TYPES maps
 * between them.
 */
package common;

import common.calendar.AppointmentDetailRecord;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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
 * Edits the repeat fields of an appointment's AppointmentDetailRecord: the kind (none, weekly on days, monthly on the n-th
 * weekday, monthly, yearly, every n days), its interval, and the start and stop dates of the pattern.
 */
public class RecurrenceEditor
  extends JPanel
{
  /**
   * Maps a typeCombo index to the stored recurrenceType. Index 0 (None) stores 0, index 1 (Daily)
   * stores 5, index 2 (Weekly) stores 1, index 3 (Monthly weekday) stores 2, index 4 (Monthly)
   * stores 3 and index 5 (Yearly) stores 4. Every read of the combo goes through it, and
   * setRecurrence's reverse search does too.
   */
  private static final int[] TYPES = { 0, 5, 1, 2, 3, 4 };
  protected AppointmentDetailRecord record;
  private final JComboBox typeCombo;
  /**
   * Starts at 1 with a range of 1 to 999, so every value fits the short that getChangeCount casts
   * it to.
   */
  private final JSpinner intervalSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
  /**
   * Box i is weekday i counted from Sunday and stands for bit i of dayOfWeek in a weekly repeat.
   */
  private final JCheckBox[] dayBoxes = new JCheckBox[7];
  /**
   * Its index, 0 to 4 with 4 meaning the last, is stored in interval for a Monthly weekday repeat.
   */
  private final JComboBox nthCombo = new JComboBox(new String[] { "1.", "2.", "3.", "4.", "Last" });
  private final JComboBox weekdayCombo;
  private final JTextField startField = new JTextField(10);
  private final JCheckBox stopCheckBox = new JCheckBox();
  private final JTextField stopField = new JTextField(10);
  private final JPanel patternPanel = new JPanel(new CardLayout());
  private final ResourceBundle localeBundle = AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
  private final ResourceBundle mainBundle = AppGlobals.getBundle("Resources/MainPackage/LocaleInfo");
  /**
   * A private copy of the appointment's start. It supplies the start text and the default weekday
   * when the record has no repeat start, and it holds the time the editor was made until
   * setStartDate is called.
   */
  private Calendar startDate = Calendar.getInstance();
  
  protected RecurrenceEditor(AppointmentDetailRecord record)
  {
    super(new BorderLayout());
    this.record = record;
    // getWeekdays has an empty entry at 0 and Sunday at Calendar.SUNDAY (1), so shifting by one
    // puts Sunday to Saturday at 0 to 6.
    String[] weekdays = new DateFormatSymbols().getWeekdays();
    String[] days = new String[7];
    for (int i = 0; i < 7; i++) {
      days[i] = weekdays[i + 1];
    }
    this.weekdayCombo = new JComboBox(days);
    this.typeCombo = new JComboBox(new String[] { "None", "Daily", "Weekly", "Monthly (weekday)", "Monthly", "Yearly" });
    JPanel form = new JPanel(new GridLayout(0, 1, 2, 2));
    JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    row.add(new JLabel(this.localeBundle.getString("Repeat:")));
    row.add(this.typeCombo);
    row.add(new JLabel("x"));
    row.add(this.intervalSpinner);
    form.add(row);
    JPanel weekly = new JPanel(new FlowLayout(FlowLayout.LEFT));
    for (int i = 0; i < 7; i++)
    {
      this.dayBoxes[i] = new JCheckBox(days[i]);
      weekly.add(this.dayBoxes[i]);
    }
    JPanel monthly = new JPanel(new FlowLayout(FlowLayout.LEFT));
    monthly.add(this.nthCombo);
    monthly.add(this.weekdayCombo);
    this.patternPanel.add(new JPanel(), "none");
    this.patternPanel.add(weekly, "weekly");
    this.patternPanel.add(monthly, "monthly");
    form.add(this.patternPanel);
    row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    row.add(new JLabel(this.localeBundle.getString("Repeat_Start_Date:")));
    row.add(this.startField);
    form.add(row);
    row = new JPanel(new FlowLayout(FlowLayout.LEFT));
    this.stopCheckBox.setText(this.localeBundle.getString("Stop_Repeat_on:"));
    row.add(this.stopCheckBox);
    row.add(this.stopField);
    form.add(row);
    add(form, "North");
    // Changing the kind swaps the pattern card and updates whether the spinner is enabled.
    this.typeCombo.addActionListener(e -> updatePattern());
    this.stopCheckBox.addActionListener(e -> this.stopField.setEnabled(this.stopCheckBox.isSelected()));
    setRecurrence(record);
  }
  
  private void updatePattern()
  {
    // Math.max turns the -1 that getSelectedIndex gives with no selection into None. Only Weekly
    // (1) and Monthly weekday (2) have a pattern card, and None also disables the spinner.
    int type = TYPES[Math.max(0, this.typeCombo.getSelectedIndex())];
    ((CardLayout)this.patternPanel.getLayout()).show(this.patternPanel, type == 1 ? "weekly" : type == 2 ? "monthly" : "none");
    this.intervalSpinner.setEnabled((type != 0) && (isEnabled()));
  }
  
  /** Shows the repeat fields of the record, which the editor edits from now on. */
  public void setRecurrence(AppointmentDetailRecord record)
  {
    this.record = record;
    // A recurrenceType that matches no TYPES entry leaves index 0, so the editor shows None.
    int index = 0;
    for (int i = 0; i < TYPES.length; i++) {
      if (TYPES[i] == record.recurrenceType) {
        index = i;
      }
    }
    this.typeCombo.setSelectedIndex(index);
    // For Monthly weekday the spinner shows monthInterval, because interval then holds the n-th
    // week.
    int interval = record.recurrenceType == 2 ? record.monthInterval : record.interval;
    // Clamped to 1 because the spinner model's minimum is 1, while a None record stores interval
    // 0.
    this.intervalSpinner.setValue(Integer.valueOf(Math.max(1, interval)));
    for (int i = 0; i < 7; i++) {
      // Example: a weekly record with dayOfWeek 10 (binary 1010) ticks box 1 and box 3, which are
      // Monday and Wednesday.
      this.dayBoxes[i].setSelected((record.recurrenceType == 1) && ((record.dayOfWeek & 1 << i) != 0));
    }
    // Clamped to the combo's five entries; every other kind resets it to the first entry.
    this.nthCombo.setSelectedIndex(record.recurrenceType == 2 ? Math.max(0, Math.min(4, record.interval)) : 0);
    // Outside Monthly weekday the weekday defaults to the appointment's own. DAY_OF_WEEK runs from
    // 1 (Sunday) to 7, hence the minus one, and the modulo keeps a stored weekday within 0 to 6.
    this.weekdayCombo.setSelectedIndex(record.recurrenceType == 2 ? record.dayOfWeek % 7 : this.startDate.get(Calendar.DAY_OF_WEEK) - 1);
    DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
    this.startField.setText(format.format(record.repeatStart != null ? record.repeatStart : this.startDate.getTime()));
    this.stopCheckBox.setSelected(record.hasEndDate);
    this.stopField.setText(record.patternEndDate != null ? format.format(record.patternEndDate) : "");
    this.stopField.setEnabled((record.hasEndDate) && (isEnabled()));
    // Runs last so the card and the spinner follow the type chosen above and the panel's enabled
    // state.
    updatePattern();
  }
  
  /** The appointment's new start: a repeat that has no start of its own starts there. */
  public void setStartDate(Calendar start)
  {
    if (start == null) {
      return;
    }
    this.startDate = (Calendar)start.clone();
    // Once the record holds a repeat start, for example after getChangeCount stored one, moving
    // the appointment no longer rewrites the start field.
    if (this.record.repeatStart == null) {
      this.startField.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(start.getTime()));
    }
  }
  
  private Date parseDate(String text)
  {
    try
    {
      // Uses the default locale's short date format, the same one setRecurrence and setStartDate
      // write with, so a shown date reads back.
      return DateFormat.getDateInstance(DateFormat.SHORT).parse(text.trim());
    }
    catch (ParseException e) {}
    // Text that does not parse yields null, which validateInput reports as a wrong field.
    return null;
  }
  
  private void showError(JTabbedPane tabs, Component tab, String label)
  {
    // Switches to the tab only when it belongs to tabs; with null arguments only the dialog
    // appears.
    if ((tabs != null) && (tab != null) && (tabs.indexOfComponent(tab) >= 0)) {
      tabs.setSelectedComponent(tab);
    }
    JOptionPane.showMessageDialog(this, label + ' ' + this.mainBundle.getString("you_have_entered_is_invalid.\nPlease_try_again..."), this.mainBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
  }
  
  /** Checks the fields; on an error it shows tab in tabs and says which field is wrong. */
  public boolean validateInput(JTabbedPane tabs, Component tab)
  {
    int type = TYPES[Math.max(0, this.typeCombo.getSelectedIndex())];
    // None needs no dates or days, so none of its fields are checked.
    if (type == 0) {
      return true;
    }
    Date start = parseDate(this.startField.getText());
    if (start == null)
    {
      showError(tabs, tab, this.localeBundle.getString("Repeat_Start_Date:"));
      return false;
    }
    if (type == 1)
    {
      boolean any = false;
      for (int i = 0; i < 7; i++) {
        any = (any) || (this.dayBoxes[i].isSelected());
      }
      if (!any)
      {
        showError(tabs, tab, this.localeBundle.getString("Repeat:"));
        return false;
      }
    }
    if (this.stopCheckBox.isSelected())
    {
      Date stop = parseDate(this.stopField.getText());
      // A stop on the start day itself passes; only a stop strictly before the start fails.
      if ((stop == null) || (stop.before(start)))
      {
        showError(tabs, tab, this.localeBundle.getString("Stop_Repeat_on:"));
        return false;
      }
    }
    return true;
  }
  
  /** Writes the fields into the record and answers how many of its repeat values changed. */
  public int getChangeCount()
  {
    int count = 0;
    // Cast to short to match the record's fields; the TYPES values and the spinner range both fit.
    short type = (short)TYPES[Math.max(0, this.typeCombo.getSelectedIndex())];
    short interval = (short)((Integer)this.intervalSpinner.getValue()).intValue();
    short days = 0;
    short months = 0;
    if (type == 1)
    {
      for (int i = 0; i < 7; i++) {
        if (this.dayBoxes[i].isSelected()) {
          days = (short)(days | 1 << i);
        }
      }
    }
    else if (type == 2)
    {
      // Monthly weekday repurposes the fields: the spinner goes to monthInterval, the n-th index
      // to interval and the weekday to dayOfWeek. Example: every 2 months on the last Friday
      // stores monthInterval 2, interval 4 and dayOfWeek 5.
      months = interval;
      interval = (short)this.nthCombo.getSelectedIndex();
      days = (short)this.weekdayCombo.getSelectedIndex();
    }
    if (type == 0)
    {
      // None stores interval, days and months as 0, and its null start below leaves repeatStart as
      // it was.
      interval = 0;
    }
    Date start = type == 0 ? null : parseDate(this.startField.getText());
    boolean hasEnd = (type != 0) && (this.stopCheckBox.isSelected());
    // Expects validateInput to have passed, because stop text that does not parse becomes null
    // here.
    Date stop = hasEnd ? parseDate(this.stopField.getText()) : null;
    // Each field is written only when it differs, and each write adds one to the count, so 0 means
    // the record was left unchanged.
    if (this.record.recurrenceType != type)
    {
      this.record.recurrenceType = type;
      count++;
    }
    if (this.record.interval != interval)
    {
      this.record.interval = interval;
      count++;
    }
    if (this.record.dayOfWeek != days)
    {
      this.record.dayOfWeek = days;
      count++;
    }
    if (this.record.monthInterval != months)
    {
      this.record.monthInterval = months;
      count++;
    }
    if (this.record.hasEndDate != hasEnd)
    {
      this.record.hasEndDate = hasEnd;
      count++;
    }
    // Handles null on either side: both null counts as no change, and clearing an end date counts
    // as one change.
    if (stop == null ? this.record.patternEndDate != null : !stop.equals(this.record.patternEndDate))
    {
      this.record.patternEndDate = stop;
      count++;
    }
    // A null start, as for None, never overwrites or clears repeatStart.
    if ((start != null) && (!start.equals(this.record.repeatStart)))
    {
      this.record.repeatStart = start;
      count++;
    }
    return count;
  }
}
