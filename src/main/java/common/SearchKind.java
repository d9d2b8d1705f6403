package common;

/**
 * The kind of a search view: STANDARD searches the items of the module by one of its fields.
 */
public enum SearchKind
{
  /**
   * This is the sole constant, so values() has exactly one element.
   */
  STANDARD;
}
