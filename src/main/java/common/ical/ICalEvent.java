/*
 * Converts appointments to and from iCalendar text one VEVENT at a time. readEvent pulls the next
 * unfolded VEVENT block from a reader, parse fills the fields from that block, and
 * copyRecurrenceTo and applyDuration turn its RRULE and DURATION into the module's recurrence
 * fields and an end time. In the other direction the caller sets the fields and uses setPriority,
 * setType and setRecurrence, and format writes the block folded to 75-character lines. Values stay
 * as raw text except the escaped SUMMARY, LOCATION and DESCRIPTION, so dates keep their iCalendar
 * form.
 */
package common.ical;

import common.calendar.AppointmentDetailRecord;
import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * One VEVENT of an iCalendar (RFC 5545) text: its properties as text, read by parse and written by format.
 * start and end hold the DTSTART/DTEND values ("yyyyMMdd" or "yyyyMMdd'T'HHmmss[Z]"), timeZone their TZID.
 */
public class ICalEvent
{
  /**
   * Indexed like the recurrence bit mask and like Calendar.DAY_OF_WEEK minus one: index 0 is
   * Sunday.
   */
  private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
  public String start;
  public String end;
  public String summary;
  public String location;
  public String description;
  public String timeZone;
  public String uid;
  public int sequence;
  public String organizer;
  public String attendees;
  public String lastModified;
  public String timestamp;
  public String classification;
  public String prodId;
  public String method;
  /**
   * The raw DURATION value, used only by applyDuration; format does not write it.
   */
  private String duration;
  private String rrule;
  /**
   * Kept on the iCalendar scale (0 undefined, 1 highest, 9 lowest); setPriority and getPriority
   * convert to and from the module's 0–2.
   */
  private int priority;
  private int type;
  
  /** The head of a VCALENDAR: version, product, method and calendar scale. */
  public static String header(String method, String calScale)
  {
    // Lines end with CRLF; no END:VCALENDAR is written here, so it has to follow the events.
    return "BEGIN:VCALENDAR\r\nPRODID:-//UVC//MelreRio//EN\r\nVERSION:2.0\r\nMETHOD:" + method + "\r\nCALSCALE:" + calScale + "\r\n";
  }
  
  /** Reads up to the end of the next VEVENT; returns its lines (unfolded, joined with "\r\n"), or null at the end of the input. */
  public static String readEvent(BufferedReader reader)
  {
    // block stays null until BEGIN:VEVENT is seen, so lines before it, such as the calendar header
    // or a VTIMEZONE, are skipped; last holds the property line still being unfolded.
    StringBuilder block = null;
    String last = null;
    try
    {
      for (;;)
      {
        String line = reader.readLine();
        if (line == null) {
          // The end of input gives null even inside an unfinished VEVENT, so a final event without
          // END:VEVENT is not returned.
          return null;
        }
        // A line starting with a space or tab continues the previous one: one leading whitespace
        // character is dropped and the rest appended, e.g. "DESCRIPTION:ab" and " cd" give
        // "DESCRIPTION:abcd".
        if (((line.startsWith(" ")) || (line.startsWith("\t"))) && (last != null))
        {
          last = last + line.substring(1);
          continue;
        }
        // A property is flushed only when the next non-continuation line arrives, which is how the
        // last property gets in before END:VEVENT returns the block.
        if ((block != null) && (last != null)) {
          block.append(last).append("\r\n");
        }
        last = null;
        if (block == null)
        {
          if (line.trim().equalsIgnoreCase("BEGIN:VEVENT")) {
            block = new StringBuilder();
          }
        }
        else
        {
          if (line.trim().equalsIgnoreCase("END:VEVENT")) {
            return block.toString();
          }
          // Only lines inside the block become last; the BEGIN:VEVENT and END:VEVENT lines are
          // never stored.
          last = line;
        }
      }
    }
    catch (IOException e)
    {
      // The IOException is wrapped unchecked, keeping it as the cause.
      throw new RuntimeException("Reading the iCalendar data failed: " + e.getMessage(), e);
    }
  }
  
  /** Reads the properties of a VEVENT text (as readEvent returns it). */
  public void parse(String text)
  {
    // Every parsed property is reset so a reused instance keeps nothing of the previous event;
    // prodId and method are not touched.
    this.start = this.end = this.summary = this.location = this.description = this.timeZone = this.uid = null;
    this.organizer = this.attendees = this.lastModified = this.timestamp = this.classification = this.duration = this.rrule = null;
    this.priority = 0;
    this.type = 0;
    this.sequence = 0;
    // Accepts CRLF and LF line ends; lines without an unquoted colon are skipped.
    String[] lines = text.split("\r?\n");
    StringBuilder who = new StringBuilder();
    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i];
      int colon = findColon(line);
      if (colon < 0) {
        continue;
      }
      String head = line.substring(0, colon);
      String value = line.substring(colon + 1);
      String name = head;
      String tzid = null;
      // Parameters follow the name after ';'; only TZID is kept, with surrounding quotes removed,
      // so DTSTART;TZID="Europe/Berlin":... gives name DTSTART and tzid Europe/Berlin.
      int semi = head.indexOf(';');
      if (semi >= 0)
      {
        name = head.substring(0, semi);
        String[] params = head.substring(semi + 1).split(";");
        for (int p = 0; p < params.length; p++) {
          if (params[p].toUpperCase().startsWith("TZID=")) {
            tzid = unquote(params[p].substring(5));
          }
        }
      }
      name = name.toUpperCase();
      if (name.equals("DTSTART"))
      {
        this.start = value;
        // Only the zone of DTSTART is kept; a TZID on DTEND is ignored, and format writes the one
        // zone on both.
        if (tzid != null) {
          this.timeZone = tzid;
        }
      }
      else if (name.equals("DTEND"))
      {
        this.end = value;
      }
      else if (name.equals("SUMMARY")) {
        this.summary = unescape(value);
      } else if (name.equals("LOCATION")) {
        this.location = unescape(value);
      } else if (name.equals("DESCRIPTION")) {
        this.description = unescape(value);
      } else if (name.equals("UID")) {
        this.uid = value;
      } else if (name.equals("SEQUENCE")) {
        this.sequence = parseInt(value);
      } else if (name.equals("ORGANIZER")) {
        this.organizer = value;
      } else if (name.equals("ATTENDEE")) {
        // Every ATTENDEE value is collected and joined with ',' into attendees, which format
        // splits again; attendees becomes null when there is none.
        who.append(who.length() > 0 ? "," : "").append(value);
      } else if (name.equals("LAST-MODIFIED")) {
        this.lastModified = value;
      } else if (name.equals("DTSTAMP")) {
        this.timestamp = value;
      } else if (name.equals("CLASS")) {
        this.classification = value;
      } else if (name.equals("DURATION")) {
        this.duration = value;
      } else if (name.equals("RRULE")) {
        this.rrule = value;
      } else if (name.equals("PRIORITY")) {
        // PRIORITY is stored as read, on the iCalendar scale; getPriority maps it.
        setPriorityValue(parseInt(value));
      } else if (name.equals("X-UVC-TYPE")) {
        this.type = parseInt(value);
      }
    }
    this.attendees = who.length() > 0 ? who.toString() : null;
  }
  
  /** The VEVENT as text; wrapped in a VCALENDAR (with the product and, when withMethod, the method) when wrap is set. */
  public String format(boolean wrap, boolean withMethod)
  {
    StringBuilder s = new StringBuilder();
    if (wrap)
    {
      s.append("BEGIN:VCALENDAR\r\n");
      // Falls back to the fixed product id when prodId was never set.
      s.append("PRODID:").append(this.prodId == null ? "-//UVC//MelreRio//EN" : this.prodId).append("\r\n");
      s.append("VERSION:2.0\r\n");
      if ((withMethod) && (this.method != null)) {
        s.append("METHOD:").append(this.method).append("\r\n");
      }
    }
    s.append("BEGIN:VEVENT\r\n");
    if (this.uid != null) {
      s.append("UID:").append(this.uid).append("\r\n");
    }
    if (this.timestamp != null) {
      s.append("DTSTAMP:").append(this.timestamp).append("\r\n");
    }
    // The TZID value is quoted only when it holds a quote, semicolon, colon or comma, characters
    // that would otherwise end the parameter.
    String zone = this.timeZone == null ? "" : this.timeZone.matches("[^\";:,]*") ? ";TZID=" + this.timeZone : ";TZID=\"" + this.timeZone + "\"";
    if (this.start != null) {
      // Eight characters mean a date-only value, written with VALUE=DATE; a value ending in Z is
      // UTC and gets no TZID; anything else is local time in zone.
      s.append(this.start.length() == 8 ? "DTSTART;VALUE=DATE:" : this.start.endsWith("Z") ? "DTSTART:" : "DTSTART" + zone + ":").append(this.start).append("\r\n");
    }
    if (this.end != null) {
      s.append(this.end.length() == 8 ? "DTEND;VALUE=DATE:" : this.end.endsWith("Z") ? "DTEND:" : "DTEND" + zone + ":").append(this.end).append("\r\n");
    }
    // SUMMARY is always written, empty when summary is null, while the other text properties are
    // skipped when null or empty.
    s.append("SUMMARY:").append(escape(this.summary)).append("\r\n");
    if ((this.location != null) && (this.location.length() > 0)) {
      s.append("LOCATION:").append(escape(this.location)).append("\r\n");
    }
    if ((this.description != null) && (this.description.length() > 0)) {
      s.append("DESCRIPTION:").append(escape(this.description)).append("\r\n");
    }
    if ((this.organizer != null) && (this.organizer.length() > 0)) {
      s.append("ORGANIZER:").append(this.organizer).append("\r\n");
    }
    if ((this.attendees != null) && (this.attendees.length() > 0))
    {
      String[] a = this.attendees.split(",");
      for (int i = 0; i < a.length; i++) {
        s.append("ATTENDEE:").append(a[i]).append("\r\n");
      }
    }
    // SEQUENCE, PRIORITY and the custom type are always written, so a priority never set appears
    // as 0.
    s.append("SEQUENCE:").append(this.sequence).append("\r\n");
    s.append("PRIORITY:").append(this.priority).append("\r\n");
    s.append("X-UVC-TYPE:").append(this.type).append("\r\n");
    if (this.classification != null) {
      s.append("CLASS:").append(this.classification).append("\r\n");
    }
    if (this.lastModified != null) {
      s.append("LAST-MODIFIED:").append(this.lastModified).append("\r\n");
    }
    if (this.rrule != null) {
      s.append("RRULE:").append(this.rrule).append("\r\n");
    }
    s.append("END:VEVENT\r\n");
    if (wrap) {
      s.append("END:VCALENDAR\r\n");
    }
    // Folding runs last over the whole text so every long line, escaped text included, is split.
    return fold(s.toString());
  }
  
  /** Sets the iCalendar priority from the module's 0 low, 1 normal, 2 high. */
  public void setPriority(int p)
  {
    // Maps 2 (high) to 1, 1 (normal) to 5 and anything else to 9, so getPriority gives back 2, 1
    // and 0.
    this.priority = p >= 2 ? 1 : p == 1 ? 5 : 9;
  }
  
  /** The module's priority (0 low, 1 normal, 2 high) of the iCalendar priority. */
  public int getPriority()
  {
    // 0 (undefined) and 5 read as normal; other values below 5 read as high and above 5 as low,
    // e.g. PRIORITY:3 gives 2.
    if ((this.priority == 0) || (this.priority == 5)) {
      return 1;
    }
    return this.priority < 5 ? 2 : 0;
  }
  
  private void setPriorityValue(int icalPriority)
  {
    this.priority = icalPriority;
  }
  
  public void setType(int t)
  {
    this.type = t;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  /** 1 (private) when the event's CLASS is PRIVATE or CONFIDENTIAL, else 0. */
  public int getFlags()
  {
    return ("PRIVATE".equalsIgnoreCase(this.classification)) || ("CONFIDENTIAL".equalsIgnoreCase(this.classification)) ? 1 : 0;
  }
  
  /** Builds the RRULE of the module's recurrence (AppointmentDetailRecord's fields); type 0 removes it. */
  public void setRecurrence(int recurrenceType, int interval, int dayOfWeek, int monthInterval, boolean hasEnd, Calendar patternEnd, Calendar seriesStart)
  {
    String r;
    switch (recurrenceType)
    {
    // Bit d of dayOfWeek selects DAYS[d]; e.g. mask 34 (bits 1 and 5) with interval 1 gives
    // FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,FR. An empty mask omits BYDAY, and intervals below 1 are
    // written as 1.
    case 1: 
      StringBuilder days = new StringBuilder();
      for (int d = 0; d < 7; d++) {
        if ((dayOfWeek & 1 << d) != 0) {
          days.append(days.length() > 0 ? "," : "").append(DAYS[d]);
        }
      }
      r = "FREQ=WEEKLY;INTERVAL=" + Math.max(1, interval) + (days.length() > 0 ? ";BYDAY=" + days : "");
      break;
    case 2: 
      // interval 0–3 becomes the ordinals 1–4 and 4 or more becomes -1 (last); interval 4,
      // monthInterval 2 and dayOfWeek 5 give FREQ=MONTHLY;INTERVAL=2;BYDAY=-1FR. The double modulo
      // keeps a negative dayOfWeek inside DAYS.
      r = "FREQ=MONTHLY;INTERVAL=" + Math.max(1, monthInterval) + ";BYDAY=" + (interval >= 4 ? "-1" : Integer.toString(interval + 1)) + DAYS[(dayOfWeek % 7 + 7) % 7];
      break;
    case 3: 
      // The month day is taken from seriesStart, so it must not be null for type 3.
      r = "FREQ=MONTHLY;INTERVAL=" + Math.max(1, interval) + ";BYMONTHDAY=" + seriesStart.get(Calendar.DAY_OF_MONTH);
      break;
    case 4: 
      r = "FREQ=YEARLY;INTERVAL=" + Math.max(1, interval);
      break;
    case 5: 
      r = "FREQ=DAILY;INTERVAL=" + Math.max(1, interval);
      break;
    default: 
      this.rrule = null;
      return;
    }
    // UNTIL is written in UTC, so the end instant is converted from its own zone before
    // formatting.
    if ((hasEnd) && (patternEnd != null))
    {
      SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
      f.setTimeZone(TimeZone.getTimeZone("UTC"));
      r = r + ";UNTIL=" + f.format(patternEnd.getTime());
    }
    this.rrule = r;
  }
  
  /** Writes the event's RRULE into the module's recurrence fields (type 0 when there is none or it is not supported). */
  public void copyRecurrenceTo(AppointmentDetailRecord detail)
  {
    // All recurrence fields are cleared first, so a missing or unsupported RRULE leaves type 0; id
    // and repeatStart keep their values.
    detail.recurrenceType = 0;
    detail.interval = 0;
    detail.dayOfWeek = 0;
    detail.monthInterval = 0;
    detail.hasEndDate = false;
    detail.patternEndDate = null;
    if (this.rrule == null) {
      return;
    }
    String freq = null;
    int every = 1;
    String byDay = null;
    String until = null;
    // Parts without '=' are skipped and keys are compared in upper case; only FREQ, INTERVAL,
    // BYDAY and UNTIL are read.
    String[] parts = this.rrule.split(";");
    for (int i = 0; i < parts.length; i++)
    {
      int eq = parts[i].indexOf('=');
      if (eq < 0) {
        continue;
      }
      String k = parts[i].substring(0, eq).toUpperCase();
      String v = parts[i].substring(eq + 1);
      if (k.equals("FREQ")) {
        freq = v.toUpperCase();
      } else if (k.equals("INTERVAL")) {
        // An unparsable, zero or negative INTERVAL becomes 1.
        every = Math.max(1, parseInt(v));
      } else if (k.equals("BYDAY")) {
        byDay = v.toUpperCase();
      } else if (k.equals("UNTIL")) {
        until = v;
      }
    }
    if ("DAILY".equals(freq))
    {
      detail.recurrenceType = 5;
      detail.interval = (short)every;
    }
    else if ("WEEKLY".equals(freq))
    {
      detail.recurrenceType = 1;
      detail.interval = (short)every;
      int mask = 0;
      if (byDay != null)
      {
        String[] d = byDay.split(",");
        for (int i = 0; i < d.length; i++) {
          // Each BYDAY code sets its bit; dayIndex drops any ordinal prefix, and an unknown code
          // maps to Sunday.
          mask |= 1 << dayIndex(d[i]);
        }
      }
      else if (this.start != null)
      {
        Calendar c = Calendar.getInstance();
        c.setTime(parseDate(this.start));
        mask = 1 << c.get(Calendar.DAY_OF_WEEK) - 1;
      }
      detail.dayOfWeek = (short)mask;
    }
    else if ("MONTHLY".equals(freq))
    {
      // A BYDAY longer than two characters carries an ordinal: "-1FR" gives interval 4 (last) and
      // dayOfWeek 5, "2TU" gives interval 1 and dayOfWeek 2, and ordinals above 4 are clamped to
      // 3. A bare day or no BYDAY becomes same-day monthly (type 3).
      if ((byDay != null) && (byDay.length() > 2))
      {
        detail.recurrenceType = 2;
        detail.monthInterval = (short)every;
        int n = parseInt(byDay.substring(0, byDay.length() - 2));
        detail.interval = (short)(n < 0 ? 4 : Math.max(0, Math.min(3, n - 1)));
        detail.dayOfWeek = (short)dayIndex(byDay.substring(byDay.length() - 2));
      }
      else
      {
        detail.recurrenceType = 3;
        detail.interval = (short)every;
      }
    }
    else if ("YEARLY".equals(freq))
    {
      detail.recurrenceType = 4;
      detail.interval = (short)every;
    }
    // UNTIL is applied only for a supported frequency; a value parseDate cannot read leaves
    // hasEndDate false.
    if ((detail.recurrenceType != 0) && (until != null))
    {
      detail.patternEndDate = parseDate(until);
      detail.hasEndDate = detail.patternEndDate != null;
    }
  }
  
  /** Adds the event's DURATION (e.g. "PT1H30M", "P1D", "P1W") to the calendar; without one an all-day start lasts one day. */
  public void applyDuration(Calendar c)
  {
    if (this.duration == null)
    {
      // Without a DURATION only a date-only start (8 characters) moves the calendar, by one day; a
      // timed start leaves it unchanged.
      if ((this.start != null) && (this.start.length() == 8)) {
        c.add(Calendar.DAY_OF_MONTH, 1);
      }
      return;
    }
    String d = this.duration.toUpperCase();
    int sign = 1;
    if (d.startsWith("-"))
    {
      sign = -1;
      d = d.substring(1);
    }
    else if (d.startsWith("+"))
    {
      d = d.substring(1);
    }
    boolean time = false;
    int num = 0;
    // Digits build up in num until a designator letter applies them and num restarts; for PT1H30M,
    // P and T apply nothing, T switches to time mode, H adds 1 hour and M adds 30 minutes.
    for (int i = 0; i < d.length(); i++)
    {
      char ch = d.charAt(i);
      if (Character.isDigit(ch))
      {
        num = num * 10 + (ch - '0');
      }
      else
      {
        if (ch == 'T') {
          time = true;
        } else if (ch == 'W') {
          c.add(Calendar.DAY_OF_MONTH, sign * num * 7);
        } else if (ch == 'D') {
          c.add(Calendar.DAY_OF_MONTH, sign * num);
        } else if ((ch == 'H') && (time)) {
          c.add(Calendar.HOUR_OF_DAY, sign * num);
        } else if ((ch == 'M') && (time)) {
          c.add(Calendar.MINUTE, sign * num);
        } else if ((ch == 'S') && (time)) {
          c.add(Calendar.SECOND, sign * num);
        }
        num = 0;
      }
    }
  }
  
  private static int findColon(String line)
  {
    // A colon inside double quotes belongs to a parameter value, so ATTENDEE;CN="A:B":mailto:x
    // splits after the closing quote; no unquoted colon gives -1.
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++)
    {
      char ch = line.charAt(i);
      if (ch == '"') {
        quoted = !quoted;
      } else if ((ch == ':') && (!quoted)) {
        return i;
      }
    }
    return -1;
  }
  
  private static int dayIndex(String day)
  {
    // Keeps only the last two characters, so "2TU" and "-1FR" match TU and FR; codes must already
    // be upper case, and no match gives 0.
    String d = day.length() > 2 ? day.substring(day.length() - 2) : day;
    for (int i = 0; i < DAYS.length; i++) {
      if (DAYS[i].equals(d)) {
        return i;
      }
    }
    return 0;
  }
  
  private static int parseInt(String s)
  {
    try
    {
      // Surrounding whitespace and a leading '+' are removed, and unparsable text gives 0 instead
      // of an exception.
      return Integer.parseInt(s.trim().startsWith("+") ? s.trim().substring(1) : s.trim());
    }
    catch (NumberFormatException e) {}
    return 0;
  }
  
  private static Date parseDate(String s)
  {
    String v = s.trim();
    try
    {
      SimpleDateFormat f;
      // The form is chosen by shape: 8 characters is a date only, a trailing Z is UTC, anything
      // else is local time in the default zone; unreadable text gives null.
      if (v.length() == 8)
      {
        f = new SimpleDateFormat("yyyyMMdd");
      }
      else if (v.endsWith("Z"))
      {
        f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
      }
      else
      {
        f = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
      }
      return f.parse(v);
    }
    catch (ParseException e) {}
    return null;
  }
  
  private static String unquote(String s)
  {
    // Strips one pair of surrounding quotes; a single quote character on its own is kept.
    return (s.length() > 1) && (s.startsWith("\"")) && (s.endsWith("\"")) ? s.substring(1, s.length() - 1) : s;
  }
  
  private static String escape(String s)
  {
    if (s == null) {
      return "";
    }
    // Backslashes are doubled first so the ones added for ';', ',' and newlines are not doubled
    // again; CRLF is replaced before LF so it yields a single \n.
    return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
  }
  
  private static String unescape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char ch = s.charAt(i);
      // A backslash takes the next character literally, except n or N which give a newline; a lone
      // backslash at the end is kept.
      if ((ch == '\\') && (i + 1 < s.length()))
      {
        char n = s.charAt(++i);
        b.append((n == 'n') || (n == 'N') ? '\n' : n);
      }
      else
      {
        b.append(ch);
      }
    }
    return b.toString();
  }
  
  private static String fold(String text)
  {
    StringBuilder b = new StringBuilder();
    // Each line is cut into 75-character pieces, and each following piece starts with a space that
    // readEvent removes when unfolding.
    String[] lines = text.split("\r\n");
    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i];
      while (line.length() > 75)
      {
        b.append(line, 0, 75).append("\r\n ");
        line = line.substring(75);
      }
      b.append(line).append("\r\n");
    }
    return b.toString();
  }
}
