// Stand-in for the vendor framework's stored-procedure call object, bound to the in-memory groupware server stand-in.
package com.uvc.server;

import com.uvc.database.RemoteProcedureInterface;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One call of a procedure of the GroupwareServer on behalf of one user. Parameters keep their
 * values between executions; each execution replaces the rows and puts the cursor before the first one.
 */
public class ServerProcedure implements RemoteProcedureInterface
{
  private GroupwareServer server;
  private String name;
  private int userCode;
  private Object[] params;
  private List rows = new ArrayList();
  private int position = -1;
  private boolean showWarningMessage = true;

  public ServerProcedure(GroupwareServer server, String name, int paramCount, int userCode)
  {
    this.server = server;
    this.name = name;
    this.params = new Object[paramCount];
    this.userCode = userCode;
  }

  public void setParamValue(int index, short value)
  {
    this.params[index] = Short.valueOf(value);
  }

  public void setParamValue(int index, int value)
  {
    this.params[index] = Integer.valueOf(value);
  }

  public void setParamValue(int index, boolean value)
  {
    this.params[index] = Boolean.valueOf(value);
  }

  public void setParamValue(int index, String value)
  {
    this.params[index] = value;
  }

  public void setParamValue(int index, Date value, boolean timeOnly)
  {
    this.params[index] = value == null ? null : new Date(value.getTime());
  }

  public void setParamNullValue(int index, int sqlType)
  {
    this.params[index] = null;
  }

  public void setShowWarningMessage(boolean show)
  {
    this.showWarningMessage = show;
  }

  public int executeQuery(boolean singleRow)
  {
    this.rows = new ArrayList();
    this.position = -1;
    try {
      List result = this.server.query(this.name, this.params.clone(), this.userCode);
      if (singleRow && result.size() > 1) {
        result = result.subList(0, 1);
      }
      this.rows = result;
      return 1;
    } catch (RuntimeException e) {
      fail(e);
      return 0;
    }
  }

  public int executeSql(int mode)
  {
    this.rows = new ArrayList();
    this.position = -1;
    try {
      this.server.execute(this.name, this.params.clone(), this.userCode);
      return 0;
    } catch (RuntimeException e) {
      fail(e);
      return 1;
    }
  }

  public int executeSqlWithPKey()
  {
    this.rows = new ArrayList();
    this.position = -1;
    try {
      return this.server.execute(this.name, this.params.clone(), this.userCode);
    } catch (RuntimeException e) {
      fail(e);
      return 0;
    }
  }

  private void fail(RuntimeException e)
  {
    if (this.showWarningMessage) {
      System.err.println("Server procedure " + this.name + " failed: " + e.getMessage());
    }
  }

  public boolean moveNext()
  {
    if (this.position + 1 >= this.rows.size()) {
      this.position = this.rows.size();
      return false;
    }
    this.position++;
    return true;
  }

  private Object value(int column)
  {
    if (this.position < 0 || this.position >= this.rows.size()) {
      throw new IllegalStateException("no current row in the result of " + this.name);
    }
    return ((Object[])this.rows.get(this.position))[column];
  }

  public int getLong(int column)
  {
    Object v = value(column);
    if (v instanceof Boolean) {
      return ((Boolean)v).booleanValue() ? 1 : 0;
    }
    return v == null ? 0 : ((Number)v).intValue();
  }

  public short getShort(int column)
  {
    return (short)getLong(column);
  }

  public Date getDate(int column)
  {
    Date v = (Date)value(column);
    return v == null ? null : new Date(v.getTime());
  }

  public String getString(int column)
  {
    Object v = value(column);
    return v == null ? null : v.toString();
  }

  public String getStringNoNull(int column)
  {
    String v = getString(column);
    return v == null ? "" : v;
  }

  public boolean getBoolean(int column)
  {
    Object v = value(column);
    if (v instanceof Number) {
      return ((Number)v).intValue() != 0;
    }
    return v != null && ((Boolean)v).booleanValue();
  }

  public void close()
  {
    this.rows = new ArrayList();
    this.position = -1;
  }
}
