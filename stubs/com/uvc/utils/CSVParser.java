// Stand-in for the vendor framework's CSV reader (com.uvc.utils): a header line names the columns, records are read field by field (quoted fields may hold commas, quotes and line breaks).
package com.uvc.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class CSVParser
{
  private String[] columns = new String[0];
  private String[] fields = new String[0];

  public CSVParser()
  {
  }

  /** text as one CSV field: in double quotes, its double quotes doubled */
  public static String quote(String text)
  {
    return '"' + text.replace("\"", "\"\"") + '"';
  }

  /**
   * Reads the column names from the header line.
   * @return the number of columns (0: no header)
   */
  public int parseHeader(String line)
  {
    if (line.startsWith("\uFEFF")) {
      line = line.substring(1);
    }
    if (line.trim().length() == 0) {
      this.columns = new String[0];
    } else {
      this.columns = parse(line);
      for (int i = 0; i < this.columns.length; i++) {
        this.columns[i] = this.columns[i].trim();
      }
    }
    return this.columns.length;
  }

  /**
   * Reads the next record (skipping empty lines); its fields are then read with getField.
   * @return the record's text, null at the end of the input
   */
  public String readRecord(BufferedReader reader)
    throws IOException
  {
    String line;
    do
    {
      line = reader.readLine();
      if (line == null) {
        return null;
      }
    } while (line.length() == 0);
    StringBuilder record = new StringBuilder(line);
    while (isInQuotes(record))
    {
      line = reader.readLine();
      if (line == null) {
        break;
      }
      record.append('\n').append(line);
    }
    this.fields = parse(record.toString());
    return record.toString();
  }

  /**
   * The value of the column name (or, when the header has no such column, of the column alternateName) in the current record.
   * @return defaultValue when the header has neither column or the record ends before it
   */
  public String getField(String name, String alternateName, String defaultValue)
  {
    int index = indexOf(name);
    if (index < 0 && alternateName != null) {
      index = indexOf(alternateName);
    }
    if (index < 0 || index >= this.fields.length) {
      return defaultValue;
    }
    return this.fields[index];
  }

  private int indexOf(String name)
  {
    for (int i = 0; i < this.columns.length; i++) {
      if (this.columns[i].equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  /** Whether a quoted field of text is still open at its end */
  private static boolean isInQuotes(CharSequence text)
  {
    boolean quoted = false;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '"') {
        quoted = !quoted;
      }
    }
    return quoted;
  }

  /** The fields of one record */
  private static String[] parse(String record)
  {
    ArrayList result = new ArrayList();
    StringBuilder field = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < record.length(); i++)
    {
      char c = record.charAt(i);
      if (quoted)
      {
        if (c == '"')
        {
          if (i + 1 < record.length() && record.charAt(i + 1) == '"')
          {
            field.append('"');
            i++;
          }
          else
          {
            quoted = false;
          }
        }
        else
        {
          field.append(c);
        }
      }
      else if (c == '"')
      {
        quoted = true;
      }
      else if (c == ',')
      {
        result.add(field.toString());
        field.setLength(0);
      }
      else if (c != '\r')
      {
        field.append(c);
      }
    }
    result.add(field.toString());
    return (String[])result.toArray(new String[result.size()]);
  }
}
