package common;

import javax.swing.JTextField;

/**
 * One search condition as the user edits it: the text to look for (this field), the field it is looked for in
 * (a field number of the module's CustomFieldProvider) and the kind of search. It has a name and an id once saved.
 */
public class SearchCriteria
  extends JTextField
{
  private final int id;
  private final SearchKind kind;
  private int fieldId;
  private int condition;
  
  public SearchCriteria(int id, String name, SearchKind kind, String text, int fieldId, int condition, boolean editable)
  {
    // The 20 is the column count, which sets the preferred width and does not limit the text
    // length.
    super(text, 20);
    this.id = id;
    this.kind = kind;
    this.fieldId = fieldId;
    this.condition = condition;
    // The name also serves as the tooltip text.
    setName(name);
    setToolTipText(name);
    setEditable(editable);
  }
  
  /**
   * Only SearchView.update(true) in this package calls this, and it passes the field chosen in the
   * combo box.
   */
  void setField(int fieldId)
  {
    this.fieldId = fieldId;
  }
  
  /** The field the text is looked for in (a field number of the module's CustomFieldProvider). */
  public int getField()
  {
    return this.fieldId;
  }
}
