package app.folders;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;

/**
 * The server's calendar folders: mode 4 lists the calendar subscriptions (folders with a URL) of a user
 * (userCode 0 = the signed-in user); the statics store, change and delete folders.
 */
public class EventFolderActions
{
  private int mode;
  private int userCode;
  private AbstractApplication application;
  
  public EventFolderActions(int mode, int userCode, AbstractApplication application)
  {
    this.mode = mode;
    this.userCode = userCode;
    this.application = application;
  }
  
  /** The subscription rows (folder code, user, type, description, URL, ... webform, login, password), or null on failure. */
  public ResultSetInterface getResultSet()
  {
    // Only mode 4 has a query; any other mode throws.
    if (this.mode != 4) {
      throw new IllegalArgumentException("EventFolderActions has no mode " + this.mode);
    }
    GlobalPoolInterface gp = this.application.getGlobalPool();
    RemoteProcedureInterface proc = gp.getRemoteProcedure("SV_SelectFolders", 2, null);
    // A userCode of 0 means the signed-in user.
    proc.setParamValue(0, this.userCode != 0 ? this.userCode : gp.getUserIDCode());
    proc.setParamValue(1, (short)1);
    // A result of 0 counts as failure: the procedure is closed and null is returned.
    if (proc.executeQuery(false) == 0)
    {
      proc.close();
      return null;
    }
    // It is returned open; the caller reads the rows and closes it.
    return proc;
  }
  
  /** Stores the folder (a new one when isNew; its new code is then set on it). Subscriptions (type DEFAULT) are calendar folders. */
  public static boolean saveFolder(GlobalPoolInterface gp, GroupFolderData folder, boolean isNew, boolean showErrors)
  {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("SV_SaveFolder", 18, null);
    // Code 0 asks the server to insert a new folder.
    proc.setParamValue(0, isNew ? 0 : folder.getFolderCode());
    proc.setParamValue(1, folder.getUserCode() != 0 ? folder.getUserCode() : gp.getUserIDCode());
    proc.setParamValue(2, (short)folder.getType());
    proc.setParamValue(3, folder.getDescription());
    proc.setParamValue(4, folder.getURL());
    proc.setParamValue(5, folder.isAutoMirror());
    proc.setParamValue(6, folder.isActive());
    proc.setParamValue(7, (short)folder.getTreatment());
    proc.setParamValue(8, (short)folder.getLevel());
    proc.setParamValue(9, (short)folder.getUploadStatus());
    proc.setParamValue(10, (short)folder.getDownloadStatus());
    proc.setParamValue(11, (short)folder.getCalendarIcon());
    proc.setParamValue(12, folder.getWebform());
    proc.setParamValue(13, folder.getUserName());
    proc.setParamValue(14, folder.getUserPassword());
    // A null or DEFAULT record type is stored as CALENDAR. The ordinal is sent, so the enum order
    // must match the server's values.
    proc.setParamValue(15, (short)((folder.getRecordType() == null) || (folder.getRecordType() == GroupFolderData.RecordType.DEFAULT) ? GroupFolderData.RecordType.CALENDAR : folder.getRecordType()).ordinal());
    proc.setParamValue(16, folder.getParentCode());
    proc.setParamValue(17, folder.getColorCode());
    proc.setShowWarningMessage(showErrors);
    // A returned key of 0 means failure, and the folder object is then left unchanged.
    int code = proc.executeSqlWithPKey();
    proc.close();
    if (code == 0) {
      return false;
    }
    folder.setFolderCode(code);
    // This fills in the same fallback user that was sent in parameter 1.
    if (folder.getUserCode() == 0) {
      folder.setUserCode(gp.getUserIDCode());
    }
    // The modified flag is cleared only after a successful store.
    folder.bModified = false;
    return true;
  }
  
  public static boolean updateFolder(GlobalPoolInterface gp, GroupFolderData folder, boolean showErrors)
  {
    // A folder code of 0 means it was never stored, so it is inserted.
    return saveFolder(gp, folder, folder.getFolderCode() == 0, showErrors);
  }
  
  /** Deletes the folder and its appointments on the server. */
  public static boolean deleteFolder(GlobalPoolInterface gp, GroupFolderData folder, boolean showErrors)
  {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("SV_DeleteFolder", 1, null);
    proc.setParamValue(0, folder.getFolderCode());
    proc.setShowWarningMessage(showErrors);
    // Here 0 is success, unlike the key in saveFolder, where 0 means failure.
    boolean ok = proc.executeSql(2) == 0;
    proc.close();
    return ok;
  }
}
