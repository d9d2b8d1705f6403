package melrerio;

import com.uvc.data.UserInfoData;

import javax.swing.event.ChangeListener;

class ResourceRow extends com.dlsc.djt.a.a_2
{
  UserInfoData userInfo;
  final TimelinePlanner planner;
  
  ResourceRow(TimelinePlanner planner, UserInfoData userInfo, ChangeListener l)
  {
    super(userInfo.toString());
    this.planner = planner;
    this.userInfo = userInfo;
  }

  /*
   * @see javax.swing.JComponent#repaint()
   */
  @Override
  public void repaint()
  {
    // may be called from the super constructor before planner is set
    if (planner != null && planner.loading) return;
    super.repaint();
  }

  public void a()
  {
  	;
  }
  
  /**
   * Returns the index of the first period that overlaps startTime..endTime. It returns the last
   * index when no earlier period overlaps.
   */
  public int a(long startTime, long endTime)
  {
    // With no periods or with only one, the result is 0.
    if (a == null)
    	return 0;
    int length = a.length;
    if (length == 1)
    	return 0;

    // find index of the first period overlapping the given range:
    for (int i=0; i < length - 1; i++)
    {
      long start = a[i].c();
      if (a[i].d() >= startTime && start <= endTime)
      {
        return i;
      }
    }
    return length - 1;
  }
}
