package resources;

import java.util.ResourceBundle;

/* AppGlobals under the names some files reach it by: ResourceManager.x, ResourceManager.AppGlobals.x and ResourceManager.appGlobals (its string arrays). */
public class ResourceManager extends resources.AppGlobals
{
  /**
   * The same bundle as the inherited resources field, reachable under a second name.
   */
  public static final ResourceBundle appGlobals = resources;

  public static class AppGlobals extends resources.AppGlobals
  {
  }
}
