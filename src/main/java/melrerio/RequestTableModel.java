package melrerio;

import common.AttendeeEntry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Table model of the attendee editor: the attendee entries of the appointment; removed entries are kept
 * for the save.
 */
class RequestTableModel extends AbstractTableModel
{
  /** Column of the attendee table: header key (MelreRio bundle), preferred width and an optional editor. */
  static class Column
  {
    final String key;
    final int width;
    TableCellEditor cellEditor;

    Column(String key, int width)
    {
      this.key = key;
      this.width = width;
    }
  }


  final Column[] columns;
  private final ArrayList entries;
  private final ArrayList removedEntries;
  final InvitationPanel owner;

  RequestTableModel(InvitationPanel owner)
  {
    this.owner = owner;
    this.columns = new Column[] { new Column("Attendees", 160), new Column("Attendee_Action", 110), new Column("Attendee_Date", 110), new Column("Attendee_Type", 90), new Column("Attendee_Access", 110) };
    this.entries = new ArrayList();
    this.removedEntries = new ArrayList();
  }

  /**
   * Returns the live list, so changes made through it bypass the table events.
   */
  synchronized ArrayList getEntries()
  {
    return this.entries;
  }

  synchronized AttendeeEntry getEntry(int row)
  {
    return (AttendeeEntry)this.entries.get(row);
  }

  synchronized void addEntry(AttendeeEntry entry)
  {
    this.entries.add(entry);
  }

  /** Takes the entry out of the table and keeps it in the removed list. */
  synchronized void removeEntry(AttendeeEntry entry)
  {
    // Only an entry that was in the table moves to the removed list, so removing it twice does not
    // add it twice.
    if (this.entries.remove(entry)) {
      this.removedEntries.add(entry);
    }
  }

  synchronized List getRemovedEntries()
  {
    return this.removedEntries;
  }

  public int getRowCount()
  {
    return this.entries.size();
  }

  public int getColumnCount()
  {
    return this.columns.length;
  }

  public String getColumnName(int column)
  {
    return this.owner.localeBundle.getString(this.columns[column].key);
  }

  public Class getColumnClass(int column)
  {
    // Column 2 reports Date so the table uses its date renderer for it.
    return column == 2 ? java.util.Date.class : String.class;
  }

  /** Response and access of an active entry of another user can be changed until it is sent. */
  public boolean isCellEditable(int row, int column)
  {
    // Columns 0 to 2 are never editable; the row check covers a row that has gone away since the
    // table asked.
    if (column < 3 || row >= getRowCount()) {
      return false;
    }
    AttendeeEntry entry = getEntry(row);
    return entry.isActive() && entry.userCode != this.owner.ownerUserCode && !this.owner.isEventLinked();
  }

  /** The choices offered by the combo editor of a column. */
  String[] getChoices(int column)
  {
    // Column 3 has two choices and column 4 has three, read from keys such as "Attendee_Access.2".
    int count = column == 3 ? 2 : 3;
    String[] choices = new String[count];
    for (int i = 0; i < count; ++i) {
      choices[i] = this.owner.localeBundle.getString(this.columns[column].key + "." + i);
    }
    return choices;
  }

  /** The index of the choice an entry holds in a column: its recipient type, or the access in bits 4-5 of status (1 = placed in the calendar). */
  int getChoiceIndex(AttendeeEntry entry, int column)
  {
    // The access is taken from bits 4 and 5, e.g. status 0x25 gives (0x25 >> 4) & 3 = 2; a value
    // of 3 matches no choice and shows as an empty cell.
    return column == 3 ? entry.recipientType : (entry.status >> 4) & 3;
  }

  public synchronized Object getValueAt(int row, int column)
  {
    if (row < 0 || row >= getRowCount()) {
      return "";
    }
    AttendeeEntry entry = getEntry(row);
    switch (column)
    {
      case 0:
        return entry.name;
      case 1:
        // Action 101 shows as new, 104 as cancelled, and every other value as changed.
        return this.owner.localeBundle.getString(entry.action == 101 ? "InvitationNew" : (entry.action != 104 ? "InvitationChange" : "InvitationCancelled"));
      case 2:
        return entry.date;
      default:
        String[] choices = getChoices(column);
        int index = getChoiceIndex(entry, column);
        return index < choices.length ? choices[index] : "";
    }
  }

  /** Stores the choice made in the combo editor back into the entry and marks it modified. */
  public synchronized void setValueAt(Object value, int row, int column)
  {
    if (column < 3 || row < 0 || row >= getRowCount()) {
      return;
    }
    String[] choices = getChoices(column);
    int index = -1;
    // A value that matches no choice leaves the entry untouched.
    for (int i = 0; i < choices.length; ++i) {
      if (choices[i].equals(value)) {
        index = i;
      }
    }
    if (index < 0) {
      return;
    }
    AttendeeEntry entry = getEntry(row);
    // Picking the current choice again neither marks the entry modified nor fires an update.
    if (getChoiceIndex(entry, column) == index) {
      return;
    }
    if (column == 3) {
      entry.recipientType = index;
    } else {
      // Only bits 4 and 5 are replaced, e.g. status 0x15 with index 2 becomes 0x25.
      entry.status = (entry.status & ~0x30) | (index << 4);
    }
    entry.modified = true;
    fireTableCellUpdated(row, column);
  }
}
