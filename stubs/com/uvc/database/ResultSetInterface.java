// Stand-in for the vendor framework's row cursor over a server result (com.uvc.database).
package com.uvc.database;

import java.util.Date;

/**
 * A cursor over the rows a server query returned; columns are read by 0-based index.
 * moveNext() must be called before the first row is read.
 */
public interface ResultSetInterface
{
  public boolean moveNext();

  public int getLong(int column);

  public short getShort(int column);

  public Date getDate(int column);

  public String getString(int column);

  public String getStringNoNull(int column);

  public boolean getBoolean(int column);

  public void close();
}
