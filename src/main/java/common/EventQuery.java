package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.MessageRecipientData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import melrerio.db.AppointmentQuery;

/**
 * The invitations of appointments (AttendeeEntry rows of the server) and the messages sent for them.
 */
public class EventQuery
{
  private static ArrayList select(GlobalPoolInterface gp, int appointmentId)
  {
    ArrayList list = new ArrayList();
    RemoteProcedureInterface proc = gp.getRemoteProcedure("SV_SelectInvitations", 1, null);
    proc.setParamValue(0, appointmentId);
    // A result of 0 is a failure. The procedure is closed before throwing.
    if (proc.executeQuery(false) == 0)
    {
      proc.close();
      throw new IllegalStateException("The invitations of appointment " + appointmentId + " could not be read");
    }
    while (proc.moveNext())
    {
      int userCode = proc.getLong(2);
      AttendeeEntry entry = new AttendeeEntry(proc.getLong(0), appointmentId, proc.getShort(5), proc.getDate(7), proc.getShort(1), proc.getStringNoNull(3), userCode, proc.getLong(4), proc.getShort(6), proc.getLong(8));
      // Marked as stored; findInvitations resets this.
      entry.persisted = true;
      list.add(entry);
    }
    proc.close();
    return list;
  }
  
  private static boolean sameRecipient(AttendeeEntry a, AttendeeEntry b)
  {
    // Different recipient types never match.
    if (a.recipientType != b.recipientType) {
      return false;
    }
    // If either entry is by name, entries match on name ignoring case; otherwise on user code.
    return (a.isByName()) || (b.isByName()) ? a.name.equalsIgnoreCase(b.name) : a.userCode == b.userCode;
  }
  
  /**
   * The invitations of the appointment; with a current (edited) list, its entries come first and the stored ones it
   * lacks follow. For a change (forChange) the active invitations get action 102 (changed); declined invitations are
   * left out unless force is set.
   */
  public static ArrayList findInvitations(AbstractApplication application, List current, int appointmentId, int ownerUserCode, boolean forChange, boolean force, int weekNumber)
  {
    // A new appointment (id 0) has nothing stored, so the server is not asked.
    ArrayList stored = appointmentId == 0 ? new ArrayList() : select(application.getGlobalPool(), appointmentId);
    for (Iterator it = stored.iterator(); it.hasNext();) {
      ((AttendeeEntry)it.next()).persisted = forChange; // only a change rewrites the stored invitations; in the editor they stand unchanged
    }
    return filterParticipants(current, stored, appointmentId, ownerUserCode, forChange, force, weekNumber);
  }
  
  /** Merges current (may be null) with the list as findInvitations describes it. */
  public static ArrayList filterParticipants(List current, ArrayList list, int appointmentId, int ownerUserCode, boolean forChange, boolean force, int weekNumber)
  {
    ArrayList result = new ArrayList();
    if (current != null) {
      // Entries of current come first and win over stored ones for the same recipient. They are
      // the caller's objects, so the changes below reach the caller. Duplicates within current
      // stay.
      result.addAll(current);
    }
    for (Iterator it = list.iterator(); it.hasNext();)
    {
      AttendeeEntry entry = (AttendeeEntry)it.next();
      boolean known = false;
      for (Iterator c = result.iterator(); (c.hasNext()) && (!known);) {
        known = sameRecipient(entry, (AttendeeEntry)c.next());
      }
      if (!known) {
        result.add(entry);
      }
    }
    for (Iterator it = result.iterator(); it.hasNext();)
    {
      AttendeeEntry entry = (AttendeeEntry)it.next();
      // Bits 4 and 5 of status hold the answer, and 2 is dropped: 0x25 gives (0x25 >> 4) & 3 = 2,
      // while 0x15 gives 1 and stays.
      if ((!force) && ((entry.status >> 4 & 0x3) == 2))
      {
        it.remove();
      }
      else if ((forChange) && (entry.isActive()) && (entry.action != 104) && (entry.userCode != ownerUserCode))
      {
        entry.action = 102;
        // Marked modified so sendMessage stores it.
        entry.modified = true;
      }
    }
    return result;
  }
  
  /** The participants of the appointment; the names of users come from knownUsers where the row has none. */
  public static ArrayList loadParticipants(GlobalPoolInterface gp, boolean activeOnly, int appointmentId, int userCode, UserInfoData[] knownUsers)
  {
    ArrayList list = select(gp, appointmentId);
    for (Iterator it = list.iterator(); it.hasNext();)
    {
      AttendeeEntry entry = (AttendeeEntry)it.next();
      // With activeOnly, inactive invitations are dropped before any name is looked up.
      if ((activeOnly) && (!entry.isActive()))
      {
        it.remove();
      }
      else if ((entry.name.length() == 0) && (knownUsers != null))
      {
        // Null users are skipped; if the code occurs twice, the last name wins.
        for (int i = 0; i < knownUsers.length; i++) {
          if ((knownUsers[i] != null) && (knownUsers[i].getUserCode() == entry.userCode)) {
            entry.name = knownUsers[i].getFullName();
          }
        }
      }
    }
    return list;
  }
  
  /** The names of the participants other than the user, "; "-separated (the hover preview splits them at ';'). */
  public static String formatParticipants(ArrayList list, int userCode)
  {
    StringBuffer s = new StringBuffer();
    for (Iterator it = list.iterator(); it.hasNext();)
    {
      AttendeeEntry entry = (AttendeeEntry)it.next();
      // Only the user's own user entry is left out; a by-name entry always shows.
      if ((!entry.isByName()) && (entry.userCode == userCode)) {
        continue;
      }
      if (s.length() > 0) {
        s.append("; ");
      }
      s.append(entry.name);
    }
    return s.toString();
  }
  
  /**
   * Stores the invitation of the recipient for the appointment (a new record when forceNew or not stored yet, else
   * an update) and sends it to a user of the groupware as a message; outside recipients are mailed by notifyAttendees.
   */
  public static boolean sendMessage(AbstractApplication application, AttendeeEntry attendee, String subject, int appointmentId, int oldAppointmentId, Calendar exceptionDate, String notes, boolean forceNew)
  {
    // Added, modified and persisted entries all go on. For a change, findInvitations marks every
    // stored one persisted, so all are rewritten.
    if ((!attendee.added) && (!attendee.modified) && (!attendee.persisted)) {
      return false; // an invitation that stands unchanged: nothing to store or send
    }
    GlobalPoolInterface gp = application.getGlobalPool();
    // forceNew inserts even an entry already stored, and the new key replaces its id.
    boolean insert = (forceNew) || (attendee.id == 0);
    RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_Invitation_710", 11, null);
    // 0 inserts and 1 updates.
    proc.setParamValue(0, (short)(insert ? 0 : 1));
    proc.setParamValue(1, (short)1);
    proc.setParamValue(2, appointmentId);
    proc.setParamValue(3, (short)attendee.recipientType);
    // By-name recipients are stored with user code 0.
    proc.setParamValue(4, attendee.isByName() ? 0 : attendee.userCode);
    proc.setParamValue(5, attendee.name);
    proc.setParamValue(6, (short)attendee.status);
    // An exception date replaces the invitation's own date.
    proc.setParamValue(7, exceptionDate != null ? exceptionDate.getTime() : attendee.date, false);
    proc.setParamValue(8, (short)attendee.action);
    proc.setParamValue(9, attendee.folderCode);
    proc.setParamValue(10, (short)0);
    int key = proc.executeSqlWithPKey();
    proc.close();
    // On failure the entry keeps its id and flags, so a later call tries the same write again.
    if (key == 0) {
      return false;
    }
    attendee.id = key;
    attendee.appointmentId = appointmentId;
    attendee.persisted = true;
    attendee.modified = false;
    // Only users of the groupware get a message here.
    if (!attendee.isByName())
    {
      StringBuffer body = new StringBuffer(subject);
      if (exceptionDate != null) {
        // The occurrence's date in long form follows the subject.
        body.append('\n').append(DateFormat.getDateInstance(DateFormat.LONG).format(exceptionDate.getTime()));
      }
      if ((notes != null) && (notes.length() > 0)) {
        body.append("\n\n").append(notes);
      }
      application.getMessengerModule().sendMessage(new MessageRecipientData[] { new MessageRecipientData(attendee.recipientType, attendee.name, "", attendee.userCode, 0) }, subject, body.toString(), null);
    }
    return true;
  }
  
  /** Mails the appointment (subject, time, location) to the outside recipients, addressed by their names. */
  public static void notifyAttendees(AbstractApplication application, List byName, int appointmentId, int ownerUserCode, int folderCode)
  {
    // Without outside recipients, the appointment is not read.
    if ((byName == null) || (byName.isEmpty())) {
      return;
    }
    // Columns 4, 5, 7 and 8 of this row are subject, location, start and end.
    ResultSetInterface rows = new AppointmentQuery(3, appointmentId, ownerUserCode, folderCode, application).execute();
    if ((rows == null) || (!rows.moveNext()))
    {
      // Rows are closed before throwing.
      if (rows != null) {
        rows.close();
      }
      throw new IllegalStateException("Appointment " + appointmentId + " could not be read for its invitations");
    }
    String subject = rows.getStringNoNull(4);
    String location = rows.getStringNoNull(5);
    Date start = rows.getDate(7);
    Date end = rows.getDate(8);
    rows.close();
    DateFormat f = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
    StringBuffer body = new StringBuffer(subject);
    if ((start != null) && (end != null)) {
      body.append('\n').append(f.format(start)).append(" - ").append(f.format(end));
    }
    if (location.length() > 0) {
      body.append('\n').append(location);
    }
    // One message goes to all outside recipients together.
    MessageRecipientData[] to = new MessageRecipientData[byName.size()];
    for (int i = 0; i < to.length; i++)
    {
      AttendeeEntry a = (AttendeeEntry)byName.get(i);
      to[i] = new MessageRecipientData(a.recipientType, a.name, a.name, 0, a.userCode);
    }
    application.getMessengerModule().sendMessage(to, subject, body.toString(), null);
  }
}
