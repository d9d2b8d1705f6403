package common;

/**
 * The kind of value of a searchable field: how the search view lets the user enter a criterion for it.
 */
public enum FieldType
{
  /**
   * Each FieldDescriptor carries one of these as its type.
   */
  TEXT,  NOTES,  DATE,  CHOICE,  NONE;
}
