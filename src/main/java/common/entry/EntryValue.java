package common.entry;

/**
 * One extra field value of an item: the field number (1 = notes/description, 4 = extra value) and its text.
 */
public class EntryValue
{
  public final int fieldId;
  public final String value;
  
  public EntryValue(int fieldId, String value)
  {
    this.fieldId = fieldId;
    this.value = value;
  }
  
  public String toString()
  {
    // A null value shows as empty text, e.g. in a list or combo box.
    return this.value == null ? "" : this.value;
  }
}
