// Stand-in for the vendor framework's stored-procedure call object (com.uvc.database).
package com.uvc.database;

import java.util.Date;

/**
 * One stored procedure of the server with its parameters; it can be executed any number of times.
 * After executeQuery the procedure is itself the cursor over the returned rows.
 */
public interface RemoteProcedureInterface extends ResultSetInterface
{
  public void setParamValue(int index, short value);

  public void setParamValue(int index, int value);

  public void setParamValue(int index, boolean value);

  public void setParamValue(int index, String value);

  /** A date parameter; null stands for SQL NULL. */
  public void setParamValue(int index, Date value, boolean timeOnly);

  public void setParamNullValue(int index, int sqlType);

  /** Runs the procedure and opens its rows; returns 0 on failure. */
  public int executeQuery(boolean singleRow);

  /** Runs the procedure without rows; returns 0 on success, an error code otherwise. */
  public int executeSql(int mode);

  /** Runs an inserting procedure; returns the new key, 0 on failure. */
  public int executeSqlWithPKey();

  public void setShowWarningMessage(boolean show);
}
