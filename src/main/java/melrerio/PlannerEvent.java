/*
 * An appointment of item type 1 that adds a record type, owner and creator ids, recurrence pattern
 * fields and notes to its base class. Access bits in userAccess decide whether the event is
 * read-only or hidden, and hidden events show empty titles, notes and texts. fromRecord builds one
 * from a parsed iCalendar event, resolving the time zone, end time and all-day span before copying
 * the recurrence pattern.
 */
package melrerio;

import resources.ResourceManager;
import melrerio.Appointment;
import common.calendar.AppointmentDetailRecord;
import common.ical.ICalEvent;

import com.uvc.core.AbstractApplication;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.TimeZoneUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;

public class PlannerEvent extends Appointment {
	short recordType;
	int ownerId;
	int creatorId;
	short interval;
	short dayOfWeek;
	short monthInterval;
	boolean hasEndDate;
	private Date patternEndDate;
	String extraText;
	String notes;
	boolean hasNotes;

	/**
	 * Placeholder form: empty title and location, priority 1, no dates, links or notes, and every
	 * other value zero.
	 */
	PlannerEvent(int id, int userCode, int userAccess, int accessFlags, int showTimeAs) {
		this(id, userCode, userAccess, "", "", accessFlags, showTimeAs, 1, 0, 0, 0, null, null, 0, 0, 0, 0, 0,
				null, null, null, false);
	}

	/**
	 * Only recordType, ownerId and hasNotes are kept here, with recordType narrowed to a short;
	 * creatorId, notes and the recurrence fields stay at their defaults until set afterwards.
	 */
	PlannerEvent(int id, int userCode, int userAccess, String title, String location, int accessFlags, int showTimeAs,
			int priority, int flags, int recurrenceType, int reminderMinutes, Date startDate, Date endDate, int timeZoneIndex,
			int recordType, int ownerId, int folderCode, int reminderFlags, String categoryLinks,
			String contactLinks, String miniNote, boolean hasNotes) {
		super(id, userCode, userAccess, title, location, accessFlags, showTimeAs, priority, flags, recurrenceType,
				reminderMinutes, startDate, endDate, timeZoneIndex, folderCode, reminderFlags, categoryLinks, contactLinks,
				miniNote);
		this.recordType = (short) recordType;
		this.ownerId = ownerId;
		this.hasNotes = hasNotes;
	}

	@Override
	public int getItemType() {
		return 1;
	}

	/**
	 * Copies the base fields and the owner, creator and pattern fields; notes, hasNotes and
	 * extraText stay at their defaults, and the pattern end Date object is shared.
	 */
	PlannerEvent(PlannerEvent other) {
		super(other.id, other.userCode, other.userAccess, other.title, other.location, other.accessFlags,
				other.showTimeAs, other.priority, other.flags, other.recurrenceType, other.reminderMinutes,
				other.getStart(), other.getEnd(), other.timeZoneIndex, other.folderCode, other.reminderFlags,
				other.categoryLinks, other.contactLinks, other.miniNote);
		this.recordType = other.recordType;
		this.ownerId = other.ownerId;
		this.creatorId = other.creatorId;
		this.interval = other.interval;
		this.dayOfWeek = other.dayOfWeek;
		this.monthInterval = other.monthInterval;
		this.hasEndDate = other.hasEndDate;
		this.patternEndDate = other.patternEndDate;
	}

	@Override
	public boolean isReadOnly() {
		// Read-only unless the low four bits of userAccess equal 2; with 2, bit 32 also makes it
		// read-only unless creatorId is the current user's id code. Example: 34 is editable only
		// by its creator, 2 by anyone, and 36, which fromRecord uses, is always read-only.
		return (this.userAccess & 0xf) != 2 || (this.userAccess & 32) > 0
				&& this.creatorId != AbstractApplication.getGlobalInstance().getGlobalPool().getUserIDCode();
	}

	Date getPatternEndDate() {
		return this.patternEndDate;
	}

	void setPatternEndDate(Date d) {
		this.patternEndDate = d;
	}

	@Override
	public int getRecordType() {
		return this.recordType;
	}

	@Override
	public boolean isHidden() {
		// Hidden when the low four bits of userAccess equal 1, except for record type 1.
		return (this.userAccess & 0xf) == 1 && this.getRecordType() != 1;
	}

	public boolean isOwnedByMe() {
		// Needs a nonzero owner, then either a user code matching it or bit 2 of accessFlags.
		return this.ownerId != 0 && (this.getUserCode() == this.ownerId || (this.accessFlags & 2) > 0);
	}

	@Override
	public int getOwnerId() {
		return this.ownerId;
	}

	@Override
	public int getResponsibleId() {
		return this.ownerId;
	}

	@Override
	public String getDisplayTitle() {
		return this.isHidden() ? "" : this.title;
	}

	@Override
	public String getDisplayNote() {
		return this.isHidden() ? "" : this.miniNote;
	}

	@Override
	public String toString() {
		if (this.isHidden()) {
			return "";
		} else {
			StringBuilder s = new StringBuilder(this.title);
			// Result is the title, then " (", the localized location label, the location and ")",
			// then the formatted start if there is one.
			if (this.location.length() > 0) {
				s.append(" (").append(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Location:")).append(' ')
						.append(this.location).append(')');
			}

			DateFormat fmt = this.getDateFormat(true, false);
			Date st = this.getStart();
			if (st != null) {
				s.append(" ").append(fmt.format(st));
			}

			return s.toString();
		}
	}

	@Override
	public String getDetailsText() {
		if (this.isHidden()) {
			return "";
		} else {
			// Each part ends with CRLF; timeZoneIndex selects an entry in the TimeZoneText string
			// array.
			DateFormat fmt = LocaleUtils.getDateTimeFormat(0, 2);
			StringBuilder s = new StringBuilder(this.title);
			if (this.location.length() > 0) {
				s.append("\r\n").append(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Location:")).append(' ')
						.append(this.location);
			}

			s.append("\r\n").append(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Start_Date:")).append(' ')
					.append(fmt.format(this.getStart()));
			s.append("\r\n").append(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "End_Date:")).append(' ')
					.append(fmt.format(this.getEnd()));
			s.append("\r\n").append(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "Time_Zone:")).append(' ')
					.append(ResourceManager.AppGlobals.getStringArray("TimeZoneText")[this.timeZoneIndex]);
			s.append("\r\n");
			return s.toString();
		}
	}

	public static PlannerEvent fromRecord(ICalEvent icalItem) {
		AppointmentDetailRecord details = new AppointmentDetailRecord();
		icalItem.copyRecurrenceTo(details);
		// Fallback calendars used when the record has no start.
		Calendar c1 = new GregorianCalendar(1970, 1, 1);
		Calendar c2 = new GregorianCalendar(1970, 1, 1);
		// Missing text fields are replaced by empty strings on the record itself, so the caller's
		// object changes too.
		if (icalItem.summary == null) {
			icalItem.summary = "";
		}

		if (icalItem.location == null) {
			icalItem.location = "";
		}

		if (icalItem.description == null) {
			icalItem.description = "";
		}

		int tz = 0;
		String prefTZID = null;
		// Without a time zone id, UTC times are read as GMT and shown in the local zone.
		if (icalItem.timeZone == null && StringUtils.isUtc(icalItem.start)) {
			prefTZID = "GMT";
			// The time zone index then names the JVM's default zone.
			tz = TimeZoneUtils.indexOf(TimeZone.getDefault().getID());
		} else {
			tz = TimeZoneUtils.indexOf(icalItem.timeZone);
		}

		if (icalItem.start != null) {
			c1.setTime(StringUtils.parseDate(icalItem.start, prefTZID));
		}

		// Without an end, the end is the start shifted by the record's duration.
		if (icalItem.end == null) {
			c2.setTime(c1.getTime());
			icalItem.applyDuration(c2);
		} else {
			c2.setTime(StringUtils.parseDate(icalItem.end, prefTZID));
		}

		boolean allDay = isAllDay(c1, c2);
		// All-day ends are moved back one day so the span ends on its last day; a zero-length span
		// is left as is. Example: midnight to the next midnight becomes a single day.
		if (allDay && !c1.equals(c2)) {
			c2.add(Calendar.DAY_OF_MONTH, -1);
		}

		int uid;
		// A uid hash gives the same id each time the same event is read; without a uid a random id
		// from 0 to 31999 is used.
		if (icalItem.uid == null) {
			uid = (new Random()).nextInt(32000);
		} else {
			uid = icalItem.uid.hashCode();
		}

		// Created with user code 0, access 36, the low two priority bits, empty link strings and
		// no mini note; notes count as present when the description is non-empty.
		PlannerEvent event = new PlannerEvent(uid, 0, 36, icalItem.summary, icalItem.location, 0, 0,
				icalItem.getPriority() & 3, icalItem.getFlags(), details.recurrenceType, 0, c1.getTime(), c2.getTime(),
				tz, 0, 0, 0, 0, "", "", null,
				icalItem.description != null && icalItem.description.length() > 0);
		// The record's notes and recurrence pattern go onto fields the constructor does not take.
		event.notes = icalItem.description;
		event.recurrenceType = details.recurrenceType;
		event.interval = details.interval;
		event.dayOfWeek = details.dayOfWeek;
		event.monthInterval = details.monthInterval;
		event.hasEndDate = details.hasEndDate;
		event.setPatternEndDate(details.patternEndDate);
		return event;
	}
}
