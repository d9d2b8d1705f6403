/*
 * Wraps a follow-up as a PlannerEvent for export, using its date as both start and end and keeping
 * its sort key and sort order.
 */
package melrerio;

class ExportRecord
  extends PlannerEvent
{
  ExportRecord(followup.FollowUpData followUp, int code)
  {
    super(followUp.getCode(), code, 0, followUp.toString(), "", 0, 0, 1, 0, 0, 0, followUp.getDate(), followUp.getDate(), 0, 0, followUp.getSenderCode(), 0, 0, null, null, null, false);
    this.sortKey = followUp.getSortKey();
    this.sortOrder = followUp.getSortOrder();
  }
  
  @Override
  public int getDefaultIndex()
  {
    return -1;
  }
  
  int sortKey;
  int sortOrder;
}
