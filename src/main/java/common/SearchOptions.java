package common;

import com.uvc.core.AbstractApplication;

/**
 * The options of a module's search (module 2 = calendar): the application whose data is searched.
 */
public class SearchOptions
{
  private final AbstractApplication application;
  private final int module;
  
  /**
   * Both values are fixed at construction, so an options object never changes.
   */
  public SearchOptions(AbstractApplication application, int module)
  {
    this.application = application;
    this.module = module;
  }
}
