package shared.query;

import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;

/**
 * Mode 0: the item of another module linked to an appointment (item id, flags, folder, module, parent, entry index).
 */
public class ItemLinkQuery
{
  private int recordId;
  private int ownerCode;
  private AbstractApplication application;
  
  /** sourceModule is the module of the linking item (1 = calendar), kind the link kind (1 = the item it was made from). */
  public ItemLinkQuery(int mode, int sourceModule, int kind, int recordId, int ownerCode, AbstractApplication application)
  {
    // Only mode 0 for module 1 is supported. Anything else fails when the object is built, not
    // when it is queried.
    if ((mode != 0) || (sourceModule != 1)) {
      throw new IllegalArgumentException("ItemLinkQuery has no mode " + mode + " for module " + sourceModule);
    }
    this.recordId = recordId;
    this.ownerCode = ownerCode;
    this.application = application;
  }
  
  /** True when the owner's links can be read now (the client is connected). */
  public static boolean prepare(GlobalPoolInterface gp, int ownerCode)
  {
    // Only the connection state decides the answer.
    return !gp.isDisconnected();
  }
  
  /** The link row, or null when the server failed. */
  public ResultSetInterface openResultSet()
  {
    // The procedure takes two parameters: the record id, then its owner.
    RemoteProcedureInterface proc = this.application.getGlobalPool().getRemoteProcedure("SV_SelectItemLink", 2, null);
    proc.setParamValue(0, this.recordId);
    proc.setParamValue(1, this.ownerCode);
    // On a zero result the procedure is closed here. Otherwise the caller owns the returned
    // procedure and must close it.
    if (proc.executeQuery(true) == 0)
    {
      proc.close();
      return null;
    }
    return proc;
  }
}
