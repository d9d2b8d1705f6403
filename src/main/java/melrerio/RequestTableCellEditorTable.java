package melrerio;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Attendee table of the invitation panel: before the response or access of a row is edited, the shared combo
 * editor gets the choices of that column and the row's current choice.
 */
class RequestTableCellEditorTable extends JTable
{
  final InvitationPanel owner;

  RequestTableCellEditorTable(InvitationPanel owner)
  {
    this.owner = owner;
    setRowHeight(20);
    setSurrendersFocusOnKeystroke(true);
  }

  public TableCellEditor getCellEditor(int row, int column)
  {
    int modelColumn = convertColumnIndexToModel(column);
    // Only model columns 3 and 4 use the shared access combo, so it is refilled with that column's
    // choices before each edit; a column moved by the user still maps to its model index.
    if (modelColumn >= 3 && this.owner.accessCombo != null)
    {
      RequestTableModel model = this.owner.attendeeModel;
      String[] choices = model.getChoices(modelColumn);
      this.owner.accessCombo.setModel(new DefaultComboBoxModel(choices));
      int index = model.getChoiceIndex(model.getEntry(convertRowIndexToModel(row)), modelColumn);
      // A stored index outside the choices, such as access value 3 against three choices, leaves
      // the combo with nothing selected.
      this.owner.accessCombo.setSelectedIndex(index < choices.length ? index : -1);
    }
    return super.getCellEditor(row, column);
  }
}
