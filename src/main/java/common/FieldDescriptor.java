package common;

/**
 * A searchable field of a module: its label, its field number (-1 = the "select a custom field" entry) and its kind.
 */
public class FieldDescriptor
{
  public final String label;
  public final int fieldId;
  public final FieldType type;
  
  public FieldDescriptor(String label, int fieldId, FieldType type)
  {
    this.label = label;
    this.fieldId = fieldId;
    this.type = type;
  }
  
  /**
   * The label is what a list or combo box shows for the field.
   */
  public String toString()
  {
    return this.label;
  }
}
