/*
 * Moves calendar appointments between the server and files. The export methods run remote
 * procedures, turn each row into an EntryDataLoader and write it through the shared writer field
 * as CSV, as an XML appointment list or as a vCalendar stream; buildVEvent renders a single
 * appointment as a string instead. Imports go the other way: openInputStream picks the text
 * encoding and sets the reader field, then readVEvent or readCsvEvent fill one loader per call
 * until they return false. importCsvFiles hands the chosen files and this instance to an
 * ImportWorker on the application thread pool. Because reader, writer and the cached time format
 * are fields, one instance serves one file at a time.
 */
package melrerio;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.database.DatabaseUtils;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.editor.NoteEditor;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.CSVParser;
import com.uvc.utils.DateUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.TimeZoneUtils;
import com.uvc.utils.UVCLogger;
import com.uvc.xml.XmlHelper;

import common.ContactLinkUtils;
import common.CustomField;
import common.CustomFieldUtils;
import common.UserPreferences;
import common.calendar.AlertInfo;
import app.calendar.AppointmentComparator;
import common.calendar.AppointmentData;
import common.calendar.AppointmentDetailRecord;
import common.ical.ICalEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import resources.AppGlobals;

public class CalendarTransfer {
   /**
    * Set by openInputStream and consumed by readVEvent and readCsvEvent, so openInputStream must
    * succeed before either is called; closeReader releases it.
    */
   BufferedReader reader;
   /**
    * Replaced by each export method when it opens its file; closed at the end of that export or
    * through closeWriter when a step fails.
    */
   private BufferedWriter writer;
   /**
    * Built from the first timed CSV row that carries a separate time column, then reused for every
    * later row read by this instance, so all rows of a file must share that row's time layout.
    */
   private DateFormat timeFormat = null;
   private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
   /**
    * Supplies the localized message that readCsvEvent adds to the caller's error list.
    */
   final ResourceBundle bundle = AppGlobals.getBundle("Resources/MelreRio/LocaleInfo");
   
   /**
    * Writes the appointments of one calendar, or of the given folders between startDate and
    * endDate, to file: format 1 gives CSV rows with the columns named in fields, format 2 gives an
    * XML appointment list. It returns false when the file cannot be opened, when the header cannot
    * be written or when the final close fails; a record that fails while being formatted is logged
    * and left out, and the method still returns true.
    */
   public boolean exportCsv(
      final GlobalPoolInterface globalPool, final int calendarCode, int userCode,
      int ownerUserCode, GroupFolderData[] folderList, int format, boolean expandRepeats,
      File file, Date startDate, Date endDate, Object[] fields,
      boolean useFieldNames, boolean includeCustomFields, String charset,
      final AbstractApplication application
   ) {
      Object[] exportFields = fields;
      // Stays null unless a CSV header was written with custom fields, and CSV rows add custom
      // columns only when it is set, so rows and header stay aligned.
      List fieldList = null;
      // One builder is reused for the header and then for every record; each record clears it
      // before filling it.
      StringBuilder line = new StringBuilder();
      
      try {
         // Open the writer
         if(charset != null) {
            // An unknown charset name throws here and is handled by the catch below, so the method
            // returns false.
            this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset));
            // Only explicit UTF-8 output gets the U+FEFF character first; other charsets and the
            // platform-default branch write no marker.
            if(charset.equals("UTF-8")) {
               // byte order mark
               this.writer.write(65279);
            }
         } else {
            this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
         }

         // XML output has no header row; its root element is closed after the record loop.
         if(format == 2) {
            this.writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?> <UVCAppointments>");
         } else if(useFieldNames) {
            // Write the header
            for(int i = 0; i < exportFields.length; ++i) {
               if(i != 0) {
                  line.append(',');
               }

               // Each header cell is the field's toString text passed through CSVParser.quote, so
               // the header matches the names the row loop compares against.
               line.append(CSVParser.quote(exportFields[i].toString()));
            }

            if(includeCustomFields) {
               // The template list is parsed once here and reused for every CSV row; its values
               // are overwritten per record by applyCustomFieldValues.
               fieldList = CustomFieldUtils.parseTemplates(application.getUserPreferenceData().getModuleCustomFieldsTemplates(2, userCode), false);
               if(fieldList != null && fieldList.size() > 0) {
                  Iterator iterator = fieldList.iterator();

                  while(iterator.hasNext()) {
                     CustomField customField = (CustomField)iterator.next();
                     line.append(',');
                     line.append(CSVParser.quote(customField.name));
                  }
               }
            }

            // Rows end in CR LF, for the header and for every record.
            line.append("\r\n");
            this.writer.write(line.toString());
            this.writer.flush();
         }
      } catch(Throwable e) {
         UVCLogger.log(e, "Export: ", true);
         // closeWriter swallows its own errors, and the method returns before any query runs.
         this.closeWriter();
         return false;
      }
      
      // The constructor's fields are overwritten by setTime at once; only the start and end
      // instants matter.
      Calendar calStart = new GregorianCalendar(1970, 1, 1);
      Calendar calEnd = new GregorianCalendar(1970, 1, 1);
      calStart.setTime(startDate);
      calEnd.setTime(endDate);
      
      // The schedule only receives follow-ups in the expanding branch, where the occurrence test
      // below consults it.
      final EventSchedule schedule = new EventSchedule(null, calStart, calEnd);
      
      // Codes are joined in folder order so the two lists line up position by position; for
      // folders (u1,f1) and (u2,f2) they become "u1,u2" and "f1,f2". A null folderList leaves both
      // empty.
      StringBuilder userCodeList = new StringBuilder();
      StringBuilder folderCodeList = new StringBuilder();
      if(folderList != null) {
         for(int i = 0; i < folderList.length; ++i) {
            if(i > 0) {
               userCodeList.append(',');
               folderCodeList.append(',');
            }

            userCodeList.append(folderList[i].getUserCode());
            folderCodeList.append(folderList[i].getFolderCode());
         }
      }
      
      ArrayList<EntryDataLoader> appointments = new ArrayList<EntryDataLoader>();
      RemoteProcedureInterface proc;
      
      // Three query paths: a whole calendar by code, folder details in a date range, or the same
      // details preceded by the repeat items that expansion needs.
      if(calendarCode != 0) {
         // With a calendar code the date range and folder lists are not passed, and the expansion
         // step below is skipped because it requires calendarCode to be 0.
         proc = globalPool.getRemoteProcedure("GV_SelectCalendar_550", 4, null);
         proc.setParamValue(0, (short)0);
         proc.setParamValue(1, calendarCode);
         proc.setParamValue(2, ownerUserCode);
         proc.setParamValue(3, userCode);
         proc.executeQuery(true);
      } else if(!expandRepeats) {
         proc = globalPool.getRemoteProcedure("GV_SelectUserCalendarDetails_550", 5, null);
         proc.setParamValue(0, (short)0);
         proc.setParamValue(1, userCodeList.toString());
         proc.setParamValue(2, folderCodeList.toString());
         proc.setParamValue(3, startDate, false);
         // last second of the end day
         Calendar calQueryEnd = new GregorianCalendar(1970, 1, 1);
         calQueryEnd.setTime(endDate);
         // For an end date at midnight this gives 23:59:59 of that day, so appointments anywhere
         // in the last day are included.
         calQueryEnd.add(Calendar.DAY_OF_MONTH, 1);
         calQueryEnd.add(Calendar.SECOND, -1);
         proc.setParamValue(4, calQueryEnd.getTime(), false);
         proc.executeQuery(false);
      } else {
         // the occurrences below are checked against these repeat items, so they are read first
         new Runnable() {
            public void run() {
               // This query is keyed by the single userCode, not by the folder lists used for the
               // details query.
               RemoteProcedureInterface proc = globalPool.getRemoteProcedure("GV_SelectUserCalendarRepeatItems_420", 4, null);
               proc.setParamValue(0, (short)0);
               proc.setParamValue(1, Integer.toString(userCode));
               proc.setParamValue(2, startDate, false);
               Calendar calEnd = new GregorianCalendar(1970, 1, 1);
               calEnd.setTime(endDate);
               calEnd.add(Calendar.DAY_OF_MONTH, 1);
               calEnd.add(Calendar.SECOND, -1);
               proc.setParamValue(3, calEnd.getTime(), false);
               int status = proc.executeQuery(false);
               boolean queryFailed = status == 0;

               while(proc.moveNext()) {
                  try {
                     int id = proc.getLong(0);
                     proc.getLong(1);
                     // Each repeat item becomes a follow-up in the shared schedule; a row that
                     // fails to read is logged and the loop moves to the next row.
                     schedule.addFollowUp(id, proc.getDate(2), proc.getShort(3), true);
                  } catch(Throwable e) {
                     UVCLogger.log(e, "GV_SelectUserCalendarRepeatItems_300: " + e, false);
                  }
               }

               // The repeat query is closed before the details query below is opened, as the
               // anonymous Runnable runs synchronously on this thread.
               proc.close();
            }
         }.run();
         proc = globalPool.getRemoteProcedure("GV_SelectUserCalendarDetails_550", 5, null);
         proc.setParamValue(0, (short)0);
         proc.setParamValue(1, userCodeList.toString());
         proc.setParamValue(2, folderCodeList.toString());
         proc.setParamValue(3, startDate, false);
         Calendar calQueryEnd = new GregorianCalendar(1970, 1, 1);
         calQueryEnd.setTime(endDate);
         calQueryEnd.add(Calendar.DAY_OF_MONTH, 1);
         calQueryEnd.add(Calendar.SECOND, -1);
         proc.setParamValue(4, calQueryEnd.getTime(), false);
         proc.executeQuery(false);
      }

      // Every path leaves proc positioned before its first row, so one loop handles all three
      // queries.
      while(proc.moveNext()) {
         EntryDataLoader appointment = new EntryDataLoader(application, true);
         // Rows that load rejects, given the folder list, are dropped without a trace.
         if(!appointment.load(proc, folderList)) {
            continue;
         }

         // A repeating master is replaced by one copy per occurrence inside the range; the master
         // itself is never added, because of the continue below.
         if(calendarCode == 0 && expandRepeats && appointment.details.recurrenceType != 0) {
            // Expand the repeating appointment into one record per occurrence
            PlannerEvent plannerEvent = appointment.toPlannerEvent((MelreRioPanel)null);
            // The walk is inclusive: it starts on calStart and stops only after passing calEnd,
            // one day per step.
            Calendar calTest = (Calendar)calStart.clone();
            int maxCount = 0;
            GregorianCalendar after = new GregorianCalendar(1970, 1, 1);
            GregorianCalendar before = new GregorianCalendar(1970, 1, 1);
            UserPreferences prefs = (UserPreferences)application.getUserPreferenceData();

            do {
               if(schedule.occursOn(plannerEvent, calTest, prefs.weekStartDay, -1)) {
                  EventSchedule.findNextOccurrence(plannerEvent, calTest, prefs.weekStartDay, -1, after, before);
                  // A copy is added on the first scanned day regardless, and on later days only
                  // when the occurrence reported by findNextOccurrence starts on the same day of
                  // the month as the scanned day.
                  if(calTest.equals(calStart) || after.get(Calendar.DAY_OF_MONTH) == calTest.get(Calendar.DAY_OF_MONTH)) {
                     EntryDataLoader appointment2 = new EntryDataLoader(application, true);
                     // The copy takes the master's data and then replaces its start and end with
                     // the occurrence bounds.
                     appointment2.data.copyFrom(appointment.data);
                     appointment2.data.startDate = after.getTime();
                     appointment2.data.endDate = before.getTime();
                     appointments.add(appointment2);
                  }
               }

               ++maxCount;
               calTest.add(Calendar.DAY_OF_MONTH, 1);
            } while(!calTest.after(calEnd));

            continue;
         }

         appointments.add(appointment);
      }

      // All rows have been loaded before anything is sorted or written, so the query can close
      // here.
      proc.close();
      // Dates use the application's pattern number 3; times use the default locale's time format.
      DateFormat dateFormat = new SimpleDateFormat(AppGlobals.getDatePattern(3));
      DateFormat timeFormat = DateFormat.getTimeInstance();

      try {
         // A comparator failure is logged and the records are written in load order instead.
         Collections.sort(appointments, new AppointmentComparator(false));
      } catch(Throwable e) {
         UVCLogger.log(e, null, true);
      }

      for(EntryDataLoader record : appointments) {
         try {
            AppointmentData data = record.data;
            AppointmentDetailRecord detail = record.details;
            AlertInfo alert = record.alert;
            line.delete(0, line.length());
            // These two calendars exist for the all-day test and, in the XML path, its element
            // layout.
            GregorianCalendar calStartTest = new GregorianCalendar(1970, 1, 1);
            GregorianCalendar calEndTest = new GregorianCalendar(1970, 1, 1);
            calStartTest.setTime(data.startDate);
            calEndTest.setTime(data.endDate);
            if(format == 1) {
               // Columns follow the order of exportFields; a name matched by no branch leaves its
               // column empty but keeps the comma.
               for(int i = 0; i < exportFields.length; ++i) {
                  String fieldName = exportFields[i].toString();
                  String fieldValue = null;
                  if(fieldName.equals("UID")) {
                     fieldValue = Integer.toString(data.id);
                  } else if(fieldName.equals("Subject")) {
                     fieldValue = data.subject;
                  } else if(fieldName.equals("Location")) {
                     fieldValue = data.location;
                  } else if(fieldName.equals("All day event")) {
                     fieldValue = PlannerEvent.isAllDay(calStartTest, calEndTest) ? "True" : "False";
                  } else if(fieldName.equals("Start Date")) {
                     fieldValue = dateFormat.format(data.startDate);
                  } else if(fieldName.equals("End Date")) {
                     fieldValue = dateFormat.format(data.endDate);
                  } else if(fieldName.equals("Start Time")) {
                     fieldValue = timeFormat.format(data.startDate);
                  } else if(fieldName.equals("End Time")) {
                     fieldValue = timeFormat.format(data.endDate);
                  } else if(fieldName.equals("Priority")) {
                     // Priority is an index into the localized string array, so it must lie within
                     // that array's bounds.
                     fieldValue = AppGlobals.getStringArray("AppointmentPriorityText")[data.priority];
                  } else if(fieldName.equals("Status")) {
                     // Status keeps its value in bits 8 to 10: a status of 768 exports as 3, and
                     // readCsvEvent shifts the number back by 8.
                     fieldValue = Integer.toString(data.status >> 8 & 7);
                  } else if(fieldName.equals("Type")) {
                     fieldValue = Integer.toString(data.type);
                  } else if(fieldName.equals("Description")) {
                     fieldValue = data.notes;
                  } else if(fieldName.equals("Show time as")) {
                     fieldValue = AppGlobals.getStringArray("ShowTimeAsText")[data.showTimeAs];
                  } else if(fieldName.equals("Private")) {
                     // Bit 0 of accessFlags is the private flag here, in the XML Sensitivity
                     // element and in the vCalendar classification.
                     fieldValue = (data.accessFlags & 1) > 0 ? "True" : "False";
                  } else if(fieldName.equals("Categories")) {
                     fieldValue = data.categoryLinks;
                  } else if(fieldName.equals("ContactLinks")) {
                     fieldValue = PlannerEvent.formatContacts(data.contactLinks);
                  } else if(fieldName.equals("ContactLinkCodes")) {
                     fieldValue = ContactLinkUtils.formatCodes(ContactLinkUtils.getContacts(data.contactLinks), true);
                  } else if(fieldName.equals("TimeZoneID")) {
                     fieldValue = Integer.toString(data.timeZoneId);
                  } else if(fieldName.equals("IsRecurring")) {
                     fieldValue = detail.recurrenceType > 0 ? "True" : "False";
                  } else if(fieldName.equals("RecurrenceType")) {
                     // Outlook recurrence type codes
                     if(detail.recurrenceType == 1) {
                        fieldValue = "1";
                     } else if(detail.recurrenceType == 2) {
                        fieldValue = "3";
                     } else if(detail.recurrenceType == 3) {
                        fieldValue = "2";
                     } else if(detail.recurrenceType == 4) {
                        fieldValue = "5";
                     } else if(detail.recurrenceType == 5) {
                        fieldValue = "0";
                     }
                  } else if(fieldName.equals("Interval")) {
                     // Type 2 exports its month interval; types 1, 3, 4 and 5 export interval; a
                     // non-recurring record leaves the column empty.
                     if(detail.recurrenceType != 1 && detail.recurrenceType != 3 && detail.recurrenceType != 4 && detail.recurrenceType != 5) {
                        if(detail.recurrenceType == 2) {
                           fieldValue = Integer.toString(detail.monthInterval);
                        }
                     } else {
                        fieldValue = Integer.toString(detail.interval);
                     }
                  } else if(fieldName.equals("Instance")) {
                     if(detail.recurrenceType == 2) {
                        // For type 2, interval holds a zero-based instance, so 1 exports as "2";
                        // readCsvEvent subtracts the one again.
                        fieldValue = Integer.toString(detail.interval + 1);
                     }
                  } else if(fieldName.equals("DayOfWeekMask")) {
                     if(detail.recurrenceType == 1) {
                        fieldValue = Integer.toString(detail.dayOfWeek);
                     } else if(detail.recurrenceType == 2) {
                        // Type 1 already stores a day mask and is exported as is; type 2 stores a
                        // day index, turned into one bit, so index 3 exports as 8.
                        fieldValue = Integer.toString(1 << detail.dayOfWeek);
                     }
                  } else if(fieldName.equals("NoEndDate")) {
                     // The column states the opposite of hasEndDate.
                     fieldValue = detail.hasEndDate ? "False" : "True";
                  } else if(fieldName.equals("PatternEndDate")) {
                     if(detail.hasEndDate) {
                        GregorianCalendar patternEnd = new GregorianCalendar(1970, 1, 1);
                        patternEnd.setTime(detail.patternEndDate);
                        // Formatted with the same formatDateTime call that the XML PatternEndDate
                        // element uses.
                        fieldValue = StringUtils.formatDateTime(patternEnd, true);
                     }
                  }

                  if(i != 0) {
                     line.append(',');
                  }

                  if(fieldValue != null) {
                     line.append(CSVParser.quote(fieldValue));
                  }
               }

               // Custom columns are appended only when the header created fieldList and only for
               // records that carry stored values.
               if(fieldList != null && fieldList.size() > 0) {
                  String customFieldValues = data.customFields;
                  if(customFieldValues != null) {
                     // Clears every field and loads this record's stored values, so each row shows
                     // only its own values.
                     applyCustomFieldValues(customFieldValues, fieldList);
                     Iterator iterator = fieldList.iterator();

                     while(iterator.hasNext()) {
                        CustomField customField = (CustomField)iterator.next();
                        String fieldValue = customField.getValue();
                        line.append(',');
                        // A null value still takes its column, written as an empty cell.
                        if(fieldValue != null) {
                           line.append(CSVParser.quote(fieldValue));
                        }
                     }
                  }
               }
            } else {
               if(includeCustomFields) {
                  // The XML path parses the templates again for every record, so each record
                  // starts from a fresh list.
                  fieldList = CustomFieldUtils.parseTemplates(application.getUserPreferenceData().getModuleCustomFieldsTemplates(2, userCode), false);
               }

               boolean allDay = PlannerEvent.isAllDay(calStartTest, calEndTest);
               // Appends this record's element to line; the returned string is not needed here.
               this.toXmlAppointment(line, data, detail, allDay, fieldList);
            }

            line.append("\r\n");
            this.writer.write(line.toString());
            this.writer.flush();
         } catch(Throwable e) {
            // The line is written only after it is complete, so a record that throws midway leaves
            // nothing in the file and the loop goes on.
            UVCLogger.log(e, "Calendar doExportCSV_XML: " + e, false);
         }
      }

      try {
         // Closes the root opened at the start of an XML export.
         if(format == 2) {
            this.writer.write("</UVCAppointments>");
         }

         this.writer.close();
      } catch(Throwable e) {
         UVCLogger.log(e, "Calendar doExportCSV_XML: " + e, false);
         this.closeWriter();
         return false;
      }

      // Reports success even when some records were skipped by the per-record catch.
      return true;
   }

   /**
    * Writes the appointments of one user folder between startDate and endDate as a vCalendar
    * stream: a header, one event per row and a closing line. With hidePrivate set, location, notes
    * and priority are left out and the subject is replaced by the show-time-as label unless
    * showTimeAs is 1. It returns false if the file cannot be opened or any write fails.
    */
   public boolean exportVCalendar(GlobalPoolInterface globalPool, int userCode, int folderCode,
         File file, Date startDate, Date endDate, boolean hidePrivate, String charset,
         AbstractApplication application
   ) {
      try {
         // Open the writer
         if(charset != null) {
            this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset));
            if(charset.equals("UTF-8")) {
               // byte order mark
               this.writer.write(65279);
            }
         } else {
            this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
         }
      } catch(Throwable e) {
         UVCLogger.log(e, "Export: ", true);
         return false;
      }

      // One loader is filled by read for each row, so data and detail, taken once below, hold the
      // current row inside the loop.
      EntryDataLoader appointment = new EntryDataLoader(application, true);
      // Parameter order is start, inclusive end, user code, folder code.
      RemoteProcedureInterface proc = globalPool.getRemoteProcedure("GV_SelectVCalendar_410", 4, null);
      proc.setParamValue(0, startDate, false);
      Calendar endDatePlus1 = new GregorianCalendar(1970, 1, 1);
      endDatePlus1.setTime(endDate);
      endDatePlus1.add(Calendar.DAY_OF_MONTH, 1);
      // Moves a midnight end date to 23:59:59 of the same day, as in exportCsv.
      endDatePlus1.add(Calendar.SECOND, -1);
      proc.setParamValue(1, endDatePlus1.getTime(), false);
      proc.setParamValue(2, userCode);
      proc.setParamValue(3, folderCode);
      proc.executeQuery(false);
      // A single event object serves every row, which is why location, sequence, organizer,
      // attendees and description are reset at the start of each pass.
      ICalEvent event = new ICalEvent();
      NoteEditor note = new NoteEditor();
      GregorianCalendar calStart = new GregorianCalendar();
      GregorianCalendar calEnd = new GregorianCalendar();
      GregorianCalendar calLastModified = new GregorianCalendar();
      GregorianCalendar calPatternEnd = new GregorianCalendar();
      GregorianCalendar calDateCreated = new GregorianCalendar();
      AppointmentData data = appointment.data;
      AppointmentDetailRecord detail = appointment.details;

      try {
         // The header is written before the first row is read, so an empty range still yields a
         // header and the closing line.
         this.writer.write(ICalEvent.header("PUBLISH", "GREGORIAN"));

         while(proc.moveNext()) {
            appointment.read(proc);
            calStart.setTime(data.startDate);
            calEnd.setTime(data.endDate);
            calLastModified.setTime(appointment.lastModified);
            calDateCreated.setTime(appointment.created);
            // The pattern end is copied only when the record has one; hasEndDate is passed to
            // setRecurrence alongside it.
            if(detail.patternEndDate != null) {
               calPatternEnd.setTime(detail.patternEndDate);
            }

            boolean isAllDay = PlannerEvent.isAllDay(calStart, calEnd);
            if(isAllDay) {
               event.start = StringUtils.formatDate(calStart);
               // All-day ends are written as the day after the last day: a single all-day event on
               // day D goes out with start D and end D+1. readVEvent subtracts that day again.
               calEnd.add(Calendar.DAY_OF_MONTH, 1);
               event.end = StringUtils.formatDate(calEnd);
            } else {
               // A timed event with a zone index above 0 has both ends moved by the minutes
               // getOffsetMinutes returns for the default zone and the record's zone at the start;
               // index 0 leaves times unchanged.
               if(data.timeZoneId > 0) {
                  int minutesToAdd = TimeZoneUtils.getOffsetMinutes(TimeZone.getDefault().getID(),
                        TimeZoneUtils.zoneIds[data.timeZoneId], calStart);
                  calStart.add(Calendar.MINUTE, minutesToAdd);
                  calEnd.add(Calendar.MINUTE, minutesToAdd);
               }

               event.start = StringUtils.formatDateTime(calStart, true);
               event.end = StringUtils.formatDateTime(calEnd, true);
            }

            event.location = "";
            event.sequence = 1;
            event.organizer = "";
            event.attendees = "";
            // Full details only without hidePrivate; otherwise the subject shows only when
            // showTimeAs is 1, and in other cases the localized show-time-as label stands in its
            // place.
            if(!hidePrivate) {
               event.summary = data.subject;
               event.location = data.location;
               event.setPriority(data.priority);
               event.setType(data.type);
            } else if(data.showTimeAs == 1) {
               event.summary = data.subject;
            } else {
               event.summary = AppGlobals.getStringArray("ShowTimeAsText")[data.showTimeAs];
            }

            event.description = null;
            // Stored notes are loaded into a NoteEditor and its document's plain text becomes the
            // description; nothing is exported with hidePrivate set.
            if(!hidePrivate && data.notes != null && data.notes.length() > 0) {
               note.setContent(data.notes);
               event.description = note.getDocument().getText(0, note.getDocument().getLength());
            }

            event.lastModified = StringUtils.formatDateTime(calLastModified, true);
            event.setRecurrence(detail.recurrenceType, detail.interval, detail.dayOfWeek, detail.monthInterval,
                  detail.hasEndDate, calPatternEnd, calStart);
            // The uid is "UVC" followed by the appointment id, so one appointment keeps one uid
            // across exports.
            event.uid = "UVC" + Integer.toString(data.id);
            // The timestamp is the time of export, not the appointment's own creation or change
            // time.
            event.timestamp = StringUtils.formatDateTime(Calendar.getInstance(), true);
            event.classification = (data.accessFlags & 1) > 0 ? "PRIVATE" : "PUBLIC";
            String eventString = event.format(false, false);
            this.writer.write(eventString);
            this.writer.flush();
         }

         // The closing line follows the last event, and a blank line follows it.
         this.writer.write("END:VCALENDAR\r\n\r\n");
         this.writer.close();
      } catch(Throwable e) {
         UVCLogger.log(e, "Calendar doExport: " + e, false);
         // On a write failure the writer and the query are both closed before returning false.
         this.closeWriter();
         proc.close();
         return false;
      }

      proc.close();
      return true;
   }

   /**
    * Loads one appointment by id for the given folder and user and returns it formatted as a
    * single calendar event text carrying the given product id and method. It returns "" when the
    * appointment cannot be loaded.
    */
   public static String buildVEvent(AbstractApplication application, int folderCode, int userCode,
         int melreRioId, String prodId, String method
   ) {
      StringBuilder vCalendar = new StringBuilder();
      EntryDataLoader appointment = new EntryDataLoader(application, true);
      if(!appointment.loadById(melreRioId, folderCode, userCode)) {
         return "";
      } else {
         ICalEvent event = new ICalEvent();
         NoteEditor note = new NoteEditor();
         GregorianCalendar calStart = new GregorianCalendar();
         GregorianCalendar calEnd = new GregorianCalendar();
         GregorianCalendar calLastModified = new GregorianCalendar();
         GregorianCalendar calPatternEnd = new GregorianCalendar();
         GregorianCalendar calDateCreated = new GregorianCalendar();
         AppointmentData data = appointment.data;
         AppointmentDetailRecord detail = appointment.details;

         try {
            calStart.setTime(data.startDate);
            calEnd.setTime(data.endDate);
            calLastModified.setTime(appointment.lastModified);
            calDateCreated.setTime(appointment.created);
            if(detail.patternEndDate != null) {
               calPatternEnd.setTime(detail.patternEndDate);
            }

            event.summary = data.subject;
            event.location = data.location;
            boolean isAllDay = PlannerEvent.isAllDay(calStart, calEnd);
            // Same all-day and time zone handling as exportVCalendar, so the same appointment
            // yields the same start and end here and in a file export.
            if(isAllDay) {
               event.start = StringUtils.formatDate(calStart);
               calEnd.add(Calendar.DAY_OF_MONTH, 1);
               event.end = StringUtils.formatDate(calEnd);
            } else {
               if(data.timeZoneId > 0) {
                  int minutesToAdd = TimeZoneUtils.getOffsetMinutes(TimeZone.getDefault().getID(),
                        TimeZoneUtils.zoneIds[data.timeZoneId], calStart);
                  calStart.add(Calendar.MINUTE, minutesToAdd);
                  calEnd.add(Calendar.MINUTE, minutesToAdd);
               }

               event.start = StringUtils.formatDateTime(calStart, true);
               event.end = StringUtils.formatDateTime(calEnd, true);
            }

            event.setPriority(data.priority);
            event.attendees = "";
            event.setType(data.type);
            event.description = null;
            if(data.notes != null && data.notes.length() > 0) {
               note.setContent(data.notes);
               event.description = note.getDocument().getText(0, note.getDocument().getLength());
            }

            event.lastModified = StringUtils.formatDateTime(calLastModified, true);
            event.setRecurrence(detail.recurrenceType, detail.interval, detail.dayOfWeek, detail.monthInterval,
                  detail.hasEndDate, calPatternEnd, calStart);
            event.uid = "UVC" + Integer.toString(data.id);
            event.timestamp = StringUtils.formatDateTime(Calendar.getInstance(), true);
            event.classification = (data.accessFlags & 1) > 0 ? "PRIVATE" : "PUBLIC";
            // Product id and method are set only on this path; the file export leaves them at the
            // event's defaults.
            event.prodId = prodId;
            event.method = method;
            String eventString = event.format(true, true);
            vCalendar.append(eventString);
         } catch(Throwable e) {
            // A failure is logged and the builder is returned; since the text is appended last,
            // the result is then "".
            UVCLogger.log(e, "Calendar doExport: " + e, false);
         }

         return vCalendar.toString();
      }
   }

   /**
    * Rewrites dotted day-period markers so the " a" element of the pattern from timePattern can
    * read them: "2:30 p.m." becomes "2:30 PM".
    */
   private static String normalizeAmPm(String time) {
      time = StringUtils.replace(time, ".PD", " PD");
      time = StringUtils.replace(time, ".MD", " MD");
      time = StringUtils.replace(time, "a.m.", "AM");
      time = StringUtils.replace(time, "p.m.", "PM");
      return time;
   }

   /**
    * Derives a time pattern from a sample time: "14:05" gives " H:mm", "2:30 PM" gives " h:mm a",
    * "14.05.30" gives " H.mm.ss". It throws when the text has neither ':' nor '.'.
    */
   private static String timePattern(String time) throws Exception {
      char separator = ':';
      if(time.indexOf(separator) == -1) {
         separator = '.';
         if(time.indexOf(separator) == -1) {
            throw new Exception("Time invalid");
         }
      }

      // The leading space matches the single space readCsvEvent puts between the date text and the
      // time text.
      String timePattern = " H";
      int ampm = time.indexOf(' ');
      if(ampm != -1) {
         timePattern = " h";
      }

      timePattern = timePattern + separator + "mm";
      // Seconds are assumed when the last separator sits after index 2: "9:30:15" has it at 4,
      // while "12:30" has it at 2 and so gets no seconds.
      if(time.lastIndexOf(separator) > 2) {
         timePattern = timePattern + separator + "ss";
      }

      if(ampm != -1) {
         timePattern = timePattern + " a";
      }

      return timePattern;
   }

   /**
    * Opens file for the read methods, choosing the charset from its first bytes, and returns the
    * stream beneath the reader now in use, or null after logging any failure.
    */
   public FileInputStream openInputStream(File file) {
      try {
         FileInputStream istream = new FileInputStream(file);
         // ISO-8859-1 turns each byte into one char of the same value, so the first bytes can be
         // compared as numbers.
         this.reader = new BufferedReader(new InputStreamReader(istream, "ISO-8859-1"), 1024);
         // Files of five bytes or fewer skip detection and are read as ISO-8859-1.
         if(istream.available() > 5) {
            // Detect the encoding from the byte order mark
            this.reader.mark(5);
            int c1 = this.reader.read();
            int c2 = this.reader.read();
            int c3 = this.reader.read();
            // A zero first byte or either order of 254 and 255 selects UTF-16; the file is
            // reopened because the marker bytes have already been consumed from the old reader.
            if(c1 == 0 || c1 == 254 && c2 == 255 || c1 == 255 && c2 == 254) {
               this.reader.close();
               istream = new FileInputStream(file);
               this.reader = new BufferedReader(new InputStreamReader(istream, "UTF-16"), 1024);
            } else if(c1 == 239 && c2 == 187 && c3 == 191) {
               this.reader.close();
               istream = new FileInputStream(file);
               this.reader = new BufferedReader(new InputStreamReader(istream, "UTF-8"), 1024);
            } else {
               // Without a marker the reader goes back to the mark, so the three bytes just read
               // are seen again as ISO-8859-1 text.
               this.reader.reset();
            }
         }

         return istream;
      } catch(Throwable e) {
         UVCLogger.log(e, "setupInputStream: ", true);
         return null;
      }
   }

   /**
    * Any failure, including a reader that was never opened, is swallowed.
    */
   public void closeReader() {
      try {
         this.reader.close();
      } catch(Throwable ignored) {
      }

   }

   /**
    * Used on error paths; any failure while closing is swallowed so the caller can still return
    * its own result.
    */
   private void closeWriter() {
      try {
         this.writer.close();
      } catch(Throwable ignored) {
      }

   }

   /**
    * Reads the next event from reader into appointment's data and recurrence detail for userCode,
    * returning false once no further event text is available. openInputStream must have set the
    * reader first.
    */
   public boolean readVEvent(EntryDataLoader appointment, int userCode, AbstractApplication application) {
      ICalEvent event = new ICalEvent();
      String vEventInfo = ICalEvent.readEvent(this.reader);
      if(vEventInfo == null) {
         return false;
      } else {
         event.parse(vEventInfo);
         AppointmentData data = appointment.data;
         AppointmentDetailRecord detail = appointment.details;
         AlertInfo alert = appointment.alert;
         Calendar calStartDate = new GregorianCalendar(1970, 1, 1);
         Calendar calEndDate = new GregorianCalendar(1970, 1, 1);
         data.subject = event.summary;
         data.location = event.location;
         String timeZoneId = null;
         // A start in UTC with no zone is parsed as GMT and the record takes the local default
         // zone's index; otherwise the event's zone name gives the index and the start is parsed
         // with no zone override.
         if(event.timeZone == null && StringUtils.isUtc(event.start)) {
            timeZoneId = "GMT";
            data.timeZoneId = TimeZoneUtils.indexOf(TimeZone.getDefault().getID());
         } else {
            data.timeZoneId = TimeZoneUtils.indexOf(event.timeZone);
         }

         calStartDate.setTime(StringUtils.parseDate(event.start, timeZoneId));
         // Without an end, the end is the start plus the event's duration.
         if(event.end == null) {
            calEndDate.setTime(calStartDate.getTime());
            event.applyDuration(calEndDate);
         } else {
            calEndDate.setTime(StringUtils.parseDate(event.end, timeZoneId));
         }

         boolean isAllDay = PlannerEvent.isAllDay(calStartDate, calEndDate);
         // Undoes the exclusive all-day end written on export: start D and end D+1 become start D
         // and end D, while an event whose start equals its end keeps its end.
         if(isAllDay && !calStartDate.equals(calEndDate)) {
            calEndDate.add(Calendar.DAY_OF_MONTH, -1);
         }

         data.startDate = calStartDate.getTime();
         data.endDate = calEndDate.getTime();
         data.priority = event.getPriority();
         data.status = 0;
         data.type = event.getType();
         data.notes = event.description;
         // Notes longer than the note limit for kind 1 are cut to exactly that many characters.
         if(data.notes != null && data.notes.length() > application.getUserPreferenceData().getNoteSizeLimit(1)) {
            data.notes = data.notes.substring(0, application.getUserPreferenceData().getNoteSizeLimit(1));
         }

         data.userCode = userCode;
         // Recurrence fields come straight from the parsed event into the detail record.
         event.copyRecurrenceTo(detail);
         return true;
      }
   }

   /**
    * Reads the next CSV record from reader into appointment for userCode and returns false at end
    * of input. A missing or unparsable start or end date adds a localized message naming the
    * subject to errors, when given, and the exception then propagates; other parse failures
    * propagate without a message.
    */
   public boolean readCsvEvent(EntryDataLoader appointment, int userCode, CSVParser csv,
         DateFormat dateFormat, String datePattern, ArrayList errors, AbstractApplication application) {
      try {
         String tempText = csv.readRecord(this.reader);
         if(tempText == null) {
            return false;
         } else {
            AppointmentData data = appointment.data;
            AppointmentDetailRecord detail = appointment.details;
            AlertInfo alert = appointment.alert;
            Calendar calStartDate = new GregorianCalendar(1970, 1, 1);
            Calendar calEndDate = new GregorianCalendar(1970, 1, 1);
            // Values are looked up by header name, so the column order in the file does not
            // matter; a missing column yields null.
            data.subject = csv.getField("Subject", null, null);
            data.location = csv.getField("Location", null, null);
            if(data.location == null) {
               data.location = "";
            }

            boolean isAllDay = false;
            tempText = csv.getField("All day event", null, null);
            // Only the text "True", in any case, marks an all-day row.
            if("True".equalsIgnoreCase(tempText)) {
               isAllDay = true;
            }

            String startTimeText;
            String endTimeText;
            try {
               String startDateText = csv.getField("Start Date", null, null);
               String endDateText = csv.getField("End Date", null, null);
               if(startDateText == null || endDateText == null) {
                  throw new Exception("Invalid start/end date");
               }

               if(!isAllDay) {
                  startTimeText = csv.getField("Start Time", null, null);
                  // With no Start Time column and a date text longer than 10 characters, the date
                  // columns are read as full database date-time strings.
                  if(startTimeText == null && startDateText.length() > 10) {
                     // the date columns carry the time as well
                     data.startDate = DatabaseUtils.parseDbDateString(startDateText);
                     data.endDate = DatabaseUtils.parseDbDateString(endDateText);
                  } else {
                     // The pattern joins the caller's date pattern with one derived from this
                     // row's start time, and is then kept for later rows.
                     if(this.timeFormat == null) {
                        this.timeFormat = new SimpleDateFormat(datePattern + timePattern(startTimeText));
                     }

                     String startText = startDateText + ' ' + normalizeAmPm(startTimeText);
                     data.startDate = this.timeFormat.parse(startText);
                     endTimeText = csv.getField("End Time", null, null);
                     String endText = endDateText + ' ' + normalizeAmPm(endTimeText);
                     data.endDate = this.timeFormat.parse(endText);
                  }
               } else {
                  // All-day rows use the caller's date-only format and ignore any time columns.
                  data.startDate = dateFormat.parse(startDateText);
                  calEndDate.setTime(dateFormat.parse(endDateText));
                  // An all-day end after the start is moved back one day, matching readVEvent; an
                  // end equal to the start stays as is.
                  if(data.startDate.before(calEndDate.getTime())) {
                     calEndDate.add(Calendar.DAY_OF_MONTH, -1);
                  }

                  data.endDate = calEndDate.getTime();
               }

               calStartDate.setTime(data.startDate);
               calEndDate.setTime(data.endDate);
               // Dates that parse but fail DateUtils.isValidDate are handled like unparsable ones.
               if(!DateUtils.isValidDate(calStartDate) || !DateUtils.isValidDate(calEndDate)) {
                  throw new Exception("Date out of range");
               }
            } catch(Exception e) {
               if(errors != null) {
                  errors.add(this.bundle.getString("Invalid_start_or_end_date_for:") + ' ' + data.subject);
               }

               // The same exception goes on to the outer catch, which passes it to the caller
               // through rethrow.
               throw e;
            }

            // startTimeText is reused from here on as a scratch variable for each remaining
            // column.
            startTimeText = csv.getField("Priority", null, null);
            // Anything other than "Low" or "High" counts as normal priority 1.
            data.priority = 1;
            if("Low".equalsIgnoreCase(startTimeText)) {
               data.priority = 0;
            } else if("High".equalsIgnoreCase(startTimeText)) {
               data.priority = 2;
            }

            data.accessFlags = 0;
            startTimeText = csv.getField("Private", null, null);
            // "1" or "True", in any case, marks the row private; any other text clears the flag.
            if("1".equals(startTimeText) || "True".equalsIgnoreCase(startTimeText)) {
               data.accessFlags = 1;
            }

            data.status = 0;
            startTimeText = csv.getField("Status", null, null);
            if(startTimeText != null && startTimeText.length() > 0 && Character.isDigit(startTimeText.charAt(0))) {
               // Status goes into bits 8 and up, the reverse of the export: "3" becomes 768. Only
               // the first character is checked for a digit, and parseInt falls back to 0.
               data.status = NumberUtils.parseInt(startTimeText, 0) << 8;
            }

            data.type = 0;
            startTimeText = csv.getField("Type", null, null);
            if(startTimeText != null && startTimeText.length() > 0 && Character.isDigit(startTimeText.charAt(0))) {
               data.type = NumberUtils.parseInt(startTimeText, 0);
            }

            startTimeText = csv.getField("TimeZoneID", null, null);
            if(startTimeText != null && startTimeText.length() > 0 && Character.isDigit(startTimeText.charAt(0))) {
               // Without a numeric zone column the record's existing time zone index is left
               // untouched.
               data.timeZoneId = NumberUtils.parseInt(startTimeText, 0);
            }

            data.notes = csv.getField("Description", null, null);
            // Description is cut to the same note limit readVEvent applies.
            if(data.notes != null && data.notes.length() > application.getUserPreferenceData().getNoteSizeLimit(1)) {
               data.notes = data.notes.substring(0, application.getUserPreferenceData().getNoteSizeLimit(1));
            }

            data.categoryLinks = csv.getField("Categories", null, null);
            data.contactLinks = csv.getField("ContactLinks", null, null);
            // Recurrence is cleared first so a row that is not marked recurring never keeps old
            // recurrence data.
            detail.recurrenceType = 0;
            startTimeText = csv.getField("IsRecurring", null, null);
            if("1".equals(startTimeText) || "True".equalsIgnoreCase(startTimeText)) {
               startTimeText = csv.getField("RecurrenceType", null, null);
               endTimeText = csv.getField("Interval", null, null);
               String dayOfWeekMask = csv.getField("DayOfWeekMask", null, null);
               String instance = csv.getField("Instance", null, null);
               String endDateText = csv.getField("PatternEndDate", null, null);
               // A missing Interval counts as 1 and a missing mask as 127, which has all seven low
               // bits set.
               if(endTimeText == null) {
                  endTimeText = "1";
               }

               if(dayOfWeekMask == null) {
                  dayOfWeekMask = "127";
               }

               // Outlook recurrence type codes
               if(null != startTimeText) {
                  // Codes map to internal types as "0" to 5, "1" to 1, "2" to 3, "3" or "6" to 2
                  // and "5" to 4; an unknown code leaves the type at 0. Non-numeric Interval, mask
                  // or Instance text makes parseInt throw.
                  switch(startTimeText) {
                  case "0":
                     detail.recurrenceType = 5;
                     detail.interval = (short)Integer.parseInt(endTimeText);
                     break;
                  case "1":
                     detail.recurrenceType = 1;
                     detail.interval = (short)Integer.parseInt(endTimeText);
                     detail.dayOfWeek = (short)Integer.parseInt(dayOfWeekMask);
                     break;
                  case "2":
                     detail.recurrenceType = 3;
                     detail.interval = (short)Integer.parseInt(endTimeText);
                     break;
                  case "3":
                  case "6":
                     detail.recurrenceType = 2;
                     detail.monthInterval = (short)Integer.parseInt(endTimeText);
                     // Code "6" gives its interval in months and divides it by 12: "24" becomes 2.
                     if("6".equals(startTimeText)) {
                        detail.monthInterval = (short)(detail.monthInterval / 12);
                     }

                     int daysOfWeekMask = Integer.parseInt(dayOfWeekMask);

                     // index of the day bit in the mask
                     for(detail.dayOfWeek = 0; detail.dayOfWeek < 7 && 1 << detail.dayOfWeek != daysOfWeekMask; ++detail.dayOfWeek) {
                     }

                     // Instance is one-based in the file and stored zero-based: "2" becomes 1, and
                     // a missing Instance gives 0.
                     detail.interval = (short)(instance == null ? 0 : Integer.parseInt(instance) - 1);
                     break;
                  case "5":
                     detail.recurrenceType = 4;
                     detail.interval = (short)Integer.parseInt(endTimeText);
                  }
               }

               detail.hasEndDate = false;
               if(endDateText != null) {
                  // A trailing midnight time is cut off so the end date is parsed by its date part
                  // alone.
                  if(endDateText.endsWith("00:00:00")) {
                     endDateText = endDateText.substring(0, endDateText.length() - 8);
                  }

                  detail.patternEndDate = StringUtils.parseDate(endDateText, null);
                  if(detail.patternEndDate != null) {
                     // hasEndDate is set only when the text parsed to a date.
                     detail.hasEndDate = true;
                  }
               }
            }

            // A reminder is set only for "1" or "True", and its date then comes from the Reminder
            // Date column.
            alert.reminderSet = 0;
            startTimeText = csv.getField("ReminderSet", null, null);
            if("1".equals(startTimeText) || "True".equalsIgnoreCase(startTimeText)) {
               startTimeText = csv.getField("Reminder Date", null, null);
               alert.reminderDate = StringUtils.parseDate(startTimeText, null);
               alert.reminderSet = 1;
            }

            data.userCode = userCode;
            return true;
         }
      } catch(Throwable e) {
         // rethrow throws e itself, so checked exceptions reach the caller unchanged even though
         // this method declares none.
         throw rethrow(e);
      }
   }

   /**
    * Starts a background import of files into the given folder, first asking for confirmation when
    * the first file is a CSV file. It returns as soon as the worker is handed to the thread pool.
    */
   public void importCsvFiles(
      GlobalPoolInterface globalPool, int userCode, int folderCode, File[] files,
      CalendarImportDialog progressDialog, String datePattern, AbstractApplication application,
      RefreshScreenInterface parentPanel
   ) {
      boolean isCSVFile = false;
      // Only the first file's extension decides whether the confirmation is shown.
      if(files.length > 0 && files[0].getName().toLowerCase().endsWith(".csv")) {
         isCSVFile = true;
      }

      if(isCSVFile == true) {
         String message = "This import assumes the following headers are defined in the file : \nSubject, Location, All day event, Start Date, Start Time, End Date, End Time, Priority, Private, Description\nBefore exporting from Outlook make sure that the headers described above are included with the proper name.\nWould you like to proceed with the import?";
         String title = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info");
         int status = JOptionPane.showConfirmDialog(progressDialog, message, title, JOptionPane.YES_NO_OPTION);
         // Any answer other than Yes, closing the dialog included, cancels before the progress
         // dialog is started.
         if(status != JOptionPane.YES_OPTION) {
            return;
         }
      }

      int totalSize = 0;
      File[] fileCopies = new File[files.length];

      for(int i = 0; i < files.length; ++i) {
         fileCopies[i] = files[i];
         // File lengths are summed so the progress dialog can report progress in bytes.
         totalSize = (int)((long)totalSize + fileCopies[i].length());
      }

      progressDialog.setImportRunning(true, totalSize);
      // The worker receives this instance, so it shares its reader and cached time format.
      ImportWorker importWorker = new ImportWorker(this, datePattern, application, fileCopies, progressDialog,
            globalPool, userCode, folderCode, parentPanel);
      application.getThreadPool().invokeInBackground(importWorker);
   }

   /**
    * Loads a record's stored custom field values into the template list, leaving it unchanged when
    * the list is empty or the values are null.
    */
   private void applyCustomFieldValues(String customFieldValues, List customFieldList) {
      Element root;
      if(customFieldList != null && customFieldList.size() > 0 && customFieldValues != null) {
         Iterator iterator = customFieldList.iterator();

         while(iterator.hasNext()) {
            CustomField customField = (CustomField)iterator.next();
            // Every field is cleared first so a value from an earlier record cannot remain when
            // this record's document lacks that field.
            customField.setValue("");
         }

         // Values load only when the parsed document holds a root with this name; otherwise every
         // field stays "".
         root = CustomFieldUtils.findRoot(CustomFieldUtils.parseDocument(customFieldValues), "UVCFields1.0");
         if(root != null) {
            CustomFieldUtils.loadValues(customFieldList, root);
         }
      }

   }

   /**
    * Appends one appointment element, with recurrence and custom field children, to xml and
    * returns the builder's whole content, including anything it held before.
    */
   public String toXmlAppointment(StringBuilder xml, AppointmentData appointmentData,
         AppointmentDetailRecord appointmentDetailRecord, boolean isAllDayEvent, List customFieldList
   ) {
      xml.append("<appointment>");
      Calendar cal = new GregorianCalendar(1970, 1, 1);
      this.appendXmlElement(xml, "AllDayEvent", isAllDayEvent ? "True" : "False");
      this.appendXmlElement(xml, "Subject", appointmentData.subject);
      this.appendXmlElement(xml, "Location", appointmentData.location);
      String text;
      // All-day appointments carry date-only Start and End; others carry full date-time text.
      if(isAllDayEvent) {
         cal.setTime(appointmentData.startDate);
         text = StringUtils.formatDate(cal);
         this.appendXmlElement(xml, "Start", text);
         cal.setTime(appointmentData.endDate);
         text = StringUtils.formatDate(cal);
         this.appendXmlElement(xml, "End", text);
      } else {
         cal.setTime(appointmentData.startDate);
         text = StringUtils.formatDateTime(cal, true);
         this.appendXmlElement(xml, "Start", text);
         cal.setTime(appointmentData.endDate);
         text = StringUtils.formatDateTime(cal, true);
         this.appendXmlElement(xml, "End", text);
      }

      this.appendXmlElement(xml, "Body", appointmentData.notes);
      int status = 0;
      // BusyStatus maps showTimeAs 0 to 2 and 3 to 1, and every other value to 0.
      if(appointmentData.showTimeAs == 0) {
         status = 2;
      } else if(appointmentData.showTimeAs == 3) {
         status = 1;
      }

      this.appendXmlElement(xml, "BusyStatus", Integer.toString(status));
      this.appendXmlElement(xml, "Categories", appointmentData.categoryLinks);
      this.appendXmlElement(xml, "Importance", Integer.toString(appointmentData.priority));
      // Sensitivity is "2" for a private record and "0" otherwise.
      this.appendXmlElement(xml, "Sensitivity", (appointmentData.accessFlags & 1) > 0 ? "2" : "0");
      xml.append(this.recurrenceToXml(appointmentDetailRecord));
      Iterator iterator;
      if(customFieldList != null && customFieldList.size() > 0) {
         String customFieldValues = appointmentData.customFields;
         if(customFieldValues != null) {
            this.applyCustomFieldValues(customFieldValues, customFieldList);
            iterator = customFieldList.iterator();

            while(iterator.hasNext()) {
               CustomField customField = (CustomField)iterator.next();
               String fieldValue = customField.getValue();
               if(fieldValue != null) {
                  // a field name may hold characters that an element name cannot
                  this.appendXmlElement(xml, customField.name.replaceAll("^(?![\\p{L}_])|[^\\p{L}\\d_.-]", "_"), fieldValue);
               }
            }
         }
      }

      xml.append("</appointment>");
      // exportCsv ignores this value and reads the builder instead.
      return xml.toString();
   }

   /**
    * Builds the recurrence children with the same code mapping as the CSV columns: IsRecurring
    * always, then type-specific fields and, for recurring records, the end rule.
    */
   private String recurrenceToXml(AppointmentDetailRecord appointmentDetailRecord) {
      StringBuilder xml = new StringBuilder();
      this.appendXmlElement(xml, "IsRecurring", appointmentDetailRecord.recurrenceType > 0 ? "True" : "False");
      if(appointmentDetailRecord.recurrenceType == 1) {
         this.appendXmlElement(xml, "RecurrenceType", "1");
         this.appendXmlElement(xml, "Interval", Integer.toString(appointmentDetailRecord.interval));
         this.appendXmlElement(xml, "DayOfWeekMask", Integer.toString(appointmentDetailRecord.dayOfWeek));
      } else if(appointmentDetailRecord.recurrenceType == 3) {
         this.appendXmlElement(xml, "RecurrenceType", "2");
         this.appendXmlElement(xml, "Interval", Integer.toString(appointmentDetailRecord.interval));
      } else if(appointmentDetailRecord.recurrenceType == 4) {
         this.appendXmlElement(xml, "RecurrenceType", "5");
         this.appendXmlElement(xml, "Interval", Integer.toString(appointmentDetailRecord.interval));
      } else if(appointmentDetailRecord.recurrenceType == 5) {
         this.appendXmlElement(xml, "RecurrenceType", "0");
         this.appendXmlElement(xml, "Interval", Integer.toString(appointmentDetailRecord.interval));
      } else if(appointmentDetailRecord.recurrenceType == 2) {
         this.appendXmlElement(xml, "RecurrenceType", "3");
         this.appendXmlElement(xml, "Interval", Integer.toString(appointmentDetailRecord.monthInterval));
         this.appendXmlElement(xml, "Instance", Integer.toString(appointmentDetailRecord.interval + 1));
         // Type 2 stores a day index, exported as one bit: index 2 gives 4.
         this.appendXmlElement(xml, "DayOfWeekMask", Integer.toString(1 << appointmentDetailRecord.dayOfWeek));
      }

      // NoEndDate and PatternEndDate appear only for recurring records.
      if(appointmentDetailRecord.recurrenceType > 0) {
         this.appendXmlElement(xml, "NoEndDate", appointmentDetailRecord.hasEndDate ? "False" : "True");
         if(appointmentDetailRecord.hasEndDate) {
            Calendar endCalendar = new GregorianCalendar(1970, 1, 1);
            endCalendar.setTime(appointmentDetailRecord.patternEndDate);
            this.appendXmlElement(xml, "PatternEndDate", StringUtils.formatDateTime(endCalendar, true));
         }
      }

      return xml.toString();
   }

   /**
    * A null value adds nothing, an empty value adds a self-closing element, and any other value is
    * escaped before being written.
    */
   private void appendXmlElement(StringBuilder xml, String name, String value) {
      if(value != null) {
         if(value.length() > 0) {
            // Only the value is escaped; the name goes out as given, so callers pass names already
            // fit for an element.
            xml.append('<').append(name).append('>').append(XmlHelper.instance.escape(value)).append("</").append(name).append('>');
         } else {
            xml.append('<').append(name).append("/>");
         }
      }

   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased and unchecked; at a call written as "throw rethrow(e)" T is taken
      // to be RuntimeException, so no throws clause is needed and that statement satisfies the
      // compiler's end-of-method check.
      throw (T) thrown;
   }
}
