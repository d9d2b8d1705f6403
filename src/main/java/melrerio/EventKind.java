package melrerio;

/* Kinds of event lists held in a month cache. */
enum EventKind {

  /**
   * Kinds other than REPEATEVENTS restrict a schedule to its date window.
   */
  EVENTS, 

  /* All repeating events; not limited to a date span. */
  REPEATEVENTS, 

  FOLLOWUPS,
}
