package calendar.records;

/**
 * A calendar item as the undo edits and the delete action see it.
 */
public interface CalendarItem
{
  /** The reminder lead time in minutes (0 = none). */
  public int getReminder();
  
  /** The code of the user whose calendar holds the item. */
  public int getUserCode();
  
  /**
   * Every object already has toString, so this adds no obligation on implementations.
   */
  public String toString();
}
