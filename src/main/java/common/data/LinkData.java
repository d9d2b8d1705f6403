package common.data;

/**
 * A note of the notes module offered for a new appointment: its contacts, id, subject, text, owner and category names.
 */
public class LinkData
{
  public String contactIds;
  public int noteId;
  public String subject;
  public String text;
  public int ownerId;
  /**
   * Category names as text, unlike AppointmentData's numeric category.
   */
  public String category;
}
