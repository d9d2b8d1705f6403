package common.links;

/**
 * An item that another module can link to (passed to ModuleActionComponentLinkInterface).
 */
public interface LinkRecord
{
  /**
   * Appointment answers these with its id and its title.
   */
  public int getId();
  
  public String getSubject();
}
