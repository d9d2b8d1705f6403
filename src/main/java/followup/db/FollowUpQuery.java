package followup.db;

import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import java.util.Date;

/**
 * Mode 0: the follow-up flags of a user due in [from, to] (id, user, module, item, title, date, sender, sender name).
 */
public class FollowUpQuery
{
  private int mode;
  private int userCode;
  private Date from;
  private Date to;
  private AbstractApplication application;
  
  public FollowUpQuery(int mode, int userCode, Date from, Date to, AbstractApplication application)
  {
    this.mode = mode;
    this.userCode = userCode;
    this.from = from;
    this.to = to;
    this.application = application;
  }
  
  /** The rows, or null when the server failed. */
  public ResultSetInterface execute()
  {
    // Only mode 0 exists. Any other mode throws before the server is called.
    if (this.mode != 0) {
      throw new IllegalArgumentException("FollowUpQuery has no mode " + this.mode);
    }
    // Three parameters in this order: user code, from, to.
    RemoteProcedureInterface proc = this.application.getGlobalPool().getRemoteProcedure("SV_SelectFollowUps", 3, null);
    proc.setParamValue(0, this.userCode);
    proc.setParamValue(1, this.from, false);
    proc.setParamValue(2, this.to, false);
    // A zero result means failure. The procedure is closed here and null is returned, so callers
    // must check for null. On success the open procedure is returned, and closing it is left to
    // the caller.
    if (proc.executeQuery(false) == 0)
    {
      proc.close();
      return null;
    }
    return proc;
  }
}
