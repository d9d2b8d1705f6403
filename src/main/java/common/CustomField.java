package common;

/**
 * A custom field of appointments: its name (the key in the values XML), label, whether it is hidden, and a value.
 */
public class CustomField
{
  public String name;
  public String label;
  public boolean hidden;
  /**
   * Null means no value, and such a field is left out of the values XML.
   */
  private String value;
  
  public CustomField(String name, String label, boolean hidden)
  {
    this.name = name;
    this.label = label;
    this.hidden = hidden;
  }
  
  public String getValue()
  {
    return this.value;
  }
  
  public void setValue(String value)
  {
    this.value = value;
  }
}
