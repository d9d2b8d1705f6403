/*
 * Holds one appointment as placed on a planner grid and renders its text two ways: as an HTML
 * tooltip through buildHtml, and as a Swing styled document through getDocument and insertText.
 * The styled document is built on first request, kept in the document field, and refilled only
 * when needsRebuild is set. Text styles are looked up by name in a shared StyleContext, so
 * applyStyles must have created textAttr, cancelledTextAttr, timeAttr and usernameAttr, and the
 * icon styles must already exist there, before insertText runs. The static dataCache and options
 * are shared by every cell and must be assigned before the range, span and rendering methods are
 * called.
 */
package melrerio;

import resources.ResourceManager;
import common.UserPreferences;
import melrerio.Appointment;

import com.uvc.data.CategoryData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.html.text.HtmlEscaper;
import com.uvc.module.ModuleUtils;
import com.uvc.utils.DateUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.TimeSpan;
import com.uvc.utils.UVCLogger;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public final class AppointmentCell
{
	static final int FLAG_1 = 1;
	static final int FLAG_2 = 2;
	static final int FLAG_4 = 4;
	static final int FLAG_8 = 8;
	static final int FLAG_32 = 32;
	static final int FLAG_64 = 64;
	static final int FLAG_128 = 128;

	Appointment item;
	String label;
	Color backgroundColor;
	Color textColor;
	int flags = 0;
	int startRow, endRow, firstColumn, column;
	int lane;
	int lastLane, expandLevel = 0;
	/**
	 * Times of this cell's occurrence; they can differ from the item's own start and end, which
	 * insertText compares against them to tell which day of a multi-day span is drawn.
	 */
	Calendar startTime, endTime;
	String location;
	private static final Color TIME_COLOR = new Color(0xCC4040);
	private static final Color HIGHLIGHT_COLOR = new Color(0x889888);
	/**
	 * When set, getDocument clears and refills the cached document on its next call, then resets
	 * this flag.
	 */
	boolean needsRebuild;
	/**
	 * Shared by all cells for user, folder and category lookups; any method that reaches it while
	 * it is still null throws NullPointerException.
	 */
	static PlannerController dataCache = null;
	/**
	 * Shared view settings; viewOptions bits 1, 2 and 4 and dayWeekCellFlags bits 2 and 4 are read
	 * here.
	 */
	static UserPreferences options = null;
	/**
	 * Built once by getDocument and reused; toString returns its text.
	 */
	private DefaultStyledDocument document;

	public AppointmentCell(Appointment item)
	{
		this.item = item;
	}

	/**
	 * Cells for the same item id match only when they are the same object or share a start time,
	 * so separate cells of one item with different start times stay distinct.
	 */
	boolean isSameAs(AppointmentCell rend)
	{
		if (rend.item.getId() != item.getId())
		{
			return false;
		}
		return (rend == this || rend.startTime.equals(startTime));
	}

	boolean endsAtMidnight()
	{
		if (item.getEnd() == null)
		{
			return false;
		}
		// Checks the cell's endTime, not the item's end, down to the second; 23:59:59 does not
		// count, 00:00:00 does.
		return endTime.get(Calendar.HOUR_OF_DAY) == 0 && endTime.get(Calendar.MINUTE) == 0
				&& endTime.get(Calendar.SECOND) == 0;
	}

	public boolean spansMultipleDays()
	{
		// Record type 2 counts as multi-day whenever viewOptions bit 1 is on, before any date
		// checks.
		if (item.getRecordType() == 2 && (options.viewOptions & 1) > 0)
		{
			return true;
		}
		if (item.getStart() == null || item.getEnd() == null)
		{
			return false;
		}
		if (item.isAllDay())
		{
			// All-day items compare calendar days, so an all-day item ending later on its start
			// day is single-day.
			return !DateUtils.isSameDay(startTime, endTime);
		} else
		{
			return TimeSpan.a(startTime.getTime(),
					endTime.getTime()) > 1;
		}
	}

	/**
	 * Check if the appointment appears on the provided day
	 */
	boolean isInRange(Calendar day)
	{
		if (!(item instanceof PlannerEvent))
		{
			// Items other than PlannerEvent decide visibility themselves from the view type and
			// the three viewOptions bits.
			return item.isVisibleOn(options.viewType,
					(options.viewOptions & 1) > 0,
					(options.viewOptions & 2) > 0,
					(options.viewOptions & 4) > 0,
					true, day.getTime());
		}
		// Only the end side is tested here. A timed event ending exactly at midnight is left off
		// its end day: for an end of Tue 00:00, Tue gives false and Mon gives true. Otherwise the
		// end day itself is included.
		if (endsAtMidnight() && !item.isAllDay())
		{
			return (!DateUtils.isSameDay(day, endTime)
					&& day.before(endTime));
		} else
		{
			return (DateUtils.isSameDay(day, endTime)
					|| day.before(endTime));
		}
	}

	/**
	 * The label is always escaped; text is escaped only when escape is true, so callers can pass
	 * prebuilt HTML such as the invitee list with its line breaks.
	 */
	private static void appendRow(StringBuilder buff, String label, String text, boolean dontWrap, boolean escape)
	{
		buff.append("<tr>");
		if (LocaleUtils.getOrientation().isLeftToRight())
		{
			buff.append("<td nowrap><b>").append(HtmlEscaper.escape(label)).append("</b></td>");
			buff.append("<td width=\"100%\" style=\"padding-left: 4px\"").append(dontWrap ? " nowrap>" : ">").append(escape ? HtmlEscaper.escape(text) : text).append("</td>");
		} else
		{
			// Right-to-left layouts emit the value cell first and right-aligned, so the bold label
			// appears on the right.
			buff.append("<td align=\"right\" width=\"100%\" style=\"padding-right: 4px\"").append(dontWrap ? " nowrap>" : ">").append(escape ? HtmlEscaper.escape(text) : text).append("</td>");
			buff.append("<td align=\"right\" nowrap><b>").append(HtmlEscaper.escape(label)).append("</b></td>");
		}
		buff.append("</tr>");
	}

	/**
	 * Mode 2 yields a one-line summary (red date range, owner, subject, location); any other mode
	 * yields a title plus a table of detail rows, a date table and notes. bLineBreaks only wraps
	 * the result in html and font tags. The dates shown are the start and end passed in, not the
	 * item's own.
	 */
	static String buildHtml(Calendar start, Calendar end, Appointment item, int mode, int zone, boolean bLineBreaks)
	{
		StringBuilder htmlbuff = new StringBuilder();
		UserInfoData userData;
		PlannerEvent event = null;
		int i;

		if (item instanceof PlannerEvent)
		{
			event = (PlannerEvent) item;
		}
		if (bLineBreaks)
		{
			htmlbuff.append("<html><font color=black>");
		}
		if (mode == 2)
		{
			// A range appears only when the item has an end that differs from its start; with no
			// end, equals returns false and the end check stops it.
			if (!item.getStart().equals(item.getEnd()) && item.getEnd() != null)
			{
				htmlbuff.append("<font color=\"#FF0000\">");
				// The first argument is true only when start and end fall on different days.
				DateFormat df = item.getDateFormat(!DateUtils.isSameDay(start, end), false);
				htmlbuff.append(df.format(start.getTime()))
						.append(' ').append(LocaleUtils.getString("Resources/MelreRio/LocaleInfo",
								"To")).append(' ').append(df.format(end.getTime()));
				htmlbuff.append("</font>");
				htmlbuff.append(' ');
			}
			userData = dataCache.findUser(item.getUserCode());
			if (userData != null && userData.getFullName().length() > 0)
			{
				htmlbuff.append(HtmlEscaper.escape(userData.getFullName())).append(": ");
			}
			if (item.isBusyBlock())
			{
				// Busy blocks show only their show-time-as text, hiding subject and location.
				htmlbuff.append(ResourceManager.appGlobals.getStringArray("ShowTimeAsText")[item.getShowTimeAs()]);
			} else
			{
				htmlbuff.append("<b>");
				htmlbuff.append(HtmlEscaper.escape(item.getSubject())).append("</b>");
				if (item.getLocation() != null && item.getLocation().length() > 0)
				{
					htmlbuff.append(" (");
					htmlbuff.append(HtmlEscaper.escape(item.getLocation()));
					htmlbuff.append(')');
				}
			}
		} else
		{
			htmlbuff.append("<font size=+1><b>");
			htmlbuff.append(item.isBusyBlock() ? ResourceManager.appGlobals.getStringArray("ShowTimeAsText")[item.getShowTimeAs()] : HtmlEscaper.escape(item.getSubject()));
			htmlbuff.append("</b></font><br><br><table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"1\">");
			if (!item.isBusyBlock() && item.getLocation() != null && item.getLocation().length() > 0)
			{
				appendRow(htmlbuff, LocaleUtils.getString("Resources/MelreRio/LocaleInfo",
						"Location:"), item.getLocation(), true, true);
			}
			// Folder is looked up by owner, folder code and record type, falling back to a lookup
			// by folder code alone as a calendar record.
			GroupFolderData folderData = dataCache.findRecord(item.getUserCode(), item.getFolderCode(),
					ModuleUtils.getRecordTypeFromTableRef(item.getRecordType()));
			if (folderData == null)
			{
				folderData = dataCache.findRecordById(item.getFolderCode(), GroupFolderData.RecordType.CALENDAR);
			}
			// Stays empty for an unknown user, so the folder row is still emitted with a blank
			// label.
			String userName = "";
			userData = dataCache.findUser(item.getUserCode());
			if (userData != null && userData.getFullName().length() > 0)
			{
				// appendRow escapes the label itself
				userName = userData.getFullName() + ':';
			}
			appendRow(htmlbuff, userName, (folderData == null) ? "" : folderData.getDescription(),
					true, true);

			// Busy blocks and ExportRecord items get no detail rows.
			if (!item.isBusyBlock() && !(item instanceof ExportRecord))
			{
				if (event != null)
				{
					appendRow(htmlbuff, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
							"Priority:"),
							ResourceManager.appGlobals.getStringArray("AppointmentPriorityText")[item.priority], true, true);
					appendRow(htmlbuff, LocaleUtils.getString("Resources/MelreRio/LocaleInfo",
							"CategoryType:"),
							ResourceManager.appGlobals.getStringArray("AppointmentCategoryText")[item.category], true, true);
					// Bits 8 to 10 of accessFlags hold a status index of 0 to 7; 0 adds no row.
					// For accessFlags 0x0312, (0x0312 >> 8) & 7 is 3, giving
					// AppointmentStatusText[3].
					i = (item.accessFlags >> 8) & 7;
					if (i > 0)
					{
						appendRow(htmlbuff, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
								"Status:"),
								ResourceManager.appGlobals.getStringArray("AppointmentStatusText")[(item.accessFlags >> 8)
										& 7], true, true);
					}
					userData = dataCache.findUser(event.creatorId);
					if (userData != null)
					{
						appendRow(htmlbuff, LocaleUtils.getString(
								"Resources/MelreRio/LocaleInfo",
								"Created_By:"), userData.getFullName(), true, true);
					}
					if (event.extraText != null && event.extraText.length() > 0)
					{
						// Text over 50 characters is treated as a semicolon-separated invitee list
						// and wrapped; shorter text is passed as one escaped string that may wrap
						// freely.
						if (event.extraText.length() > 50)
						{
							// invitees shown
							String[] emails = StringUtils.split(event.extraText, ';');
							StringBuilder inviteesText;
							int lineLen = emails[0].length();

							inviteesText = new StringBuilder(HtmlEscaper.escape(emails[0]));
							for (i = 1; i < emails.length; i++)
							{
								inviteesText.append("; ");
								// need to break up lines for html display
								if (lineLen > 50)
								{
									inviteesText.append("<br>");
									lineLen = 0;
								}
								inviteesText.append(HtmlEscaper.escape(emails[i]));
								lineLen += emails[i].length();
							}
							// Entries were escaped one by one above, so appendRow must not escape
							// this text again.
							appendRow(htmlbuff, LocaleUtils.getString(
									"Resources/MelreRio/LocaleInfo",
									"Invitees:"), inviteesText.toString(), false, false);
						} else
						{
							// show extra text
							appendRow(htmlbuff, LocaleUtils.getString(
									"Resources/MelreRio/LocaleInfo",
									"Invitees:"), event.extraText, false, true);
						}
					}
				} else
				{
					// Items that are not PlannerEvent use the task priority and status lists
					// instead.
					appendRow(htmlbuff, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
							"Priority:"),
							ResourceManager.appGlobals.getStringArray("TaskPriorityText")[item.priority], true, true);
					appendRow(htmlbuff, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
							"Status:"),
							ResourceManager.appGlobals.getStringArray("TaskStatusText")[item.getStatus()], true, true);
				}
				if (item.getCategoryLinks() != null && item.getCategoryLinks().length() > 0)
				{
					appendRow(htmlbuff, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
							"Linked_Categories:"),
							item.getCategoryLinks(), true, true);
				}
				if (item.getContactIds() != null && item.getContactIds().length() > 0)
				{
					// The row is shown when contact ids exist, but its text is the contact names.
					appendRow(htmlbuff, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
							"Linked_Contacts:"),
							item.getContactNames(), true, true);
				}
			}
			htmlbuff.append("</table>");
			// Date localized
			if (!item.getStart().equals(item.getEnd()) && item.getEnd() != null)
			{
				htmlbuff.append(
						"<br><table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"1\">");
				htmlbuff.append("<tr><td nowrap>");
				DateFormat df = item.getDateFormat(!DateUtils.isSameDay(start, end), false);
				htmlbuff.append(df.format(start.getTime()))
						.append(' ').append(LocaleUtils.getString("Resources/MelreRio/LocaleInfo",
								"To")).append(' ').append(df.format(end.getTime()));
				htmlbuff.append("</td></tr>");
				if (mode != 2 && zone != item.getTimeZoneIndex()
						&& item.getTimeZoneIndex() > 0)
				{
					// convert to calendar's default zone
					Calendar calClone = (Calendar) start.clone();
					Calendar calClone2 = (Calendar) end.clone();
					int offset = item.getOffsetMinutes(zone, start);
					calClone.add(Calendar.MINUTE, -offset);
					calClone2.add(Calendar.MINUTE, -offset);
					htmlbuff.append("<tr><td nowrap><font color=\"#FF6600\">");
					htmlbuff.append(df.format(calClone.getTime())).append(' ').append(
							LocaleUtils.getString("Resources/MelreRio/LocaleInfo",
									"To")).append(' ').append(
									df.format(calClone2.getTime()));
					htmlbuff.append(' ').append(ResourceManager.appGlobals.getStringArray("TimeZoneText")[item.getTimeZoneIndex()]);
					htmlbuff.append("</font></td></tr>");
				}
				htmlbuff.append("</table>");
			}
			if (event != null && event.notes != null && event.notes.length() > 0)
			{
				htmlbuff.append("<br><b>").append(HtmlEscaper.escape(event.notes));
			}
		}
		if (bLineBreaks)
		{
			htmlbuff.append("</font></html>");
		}
		return htmlbuff.toString();
	}

	String getTooltipText(int mode, int zone, boolean bLineBreaks)
	{
		// Passes this cell's own times, so the tooltip shows this occurrence's range.
		return buildHtml(startTime, endTime, item, mode, zone, bLineBreaks);
	}

	/**
	 * The arguments matter only when the document is filled; later calls return the cached
	 * document unchanged unless needsRebuild is set. Mode 5 with show-time-as 2 leaves the
	 * document empty.
	 */
	StyledDocument getDocument(int mode, boolean smFont, int slotsPerHour, int overlapWarnings,
			int fontSize, int zone, StyleContext styles)
	{
		if (document == null)
		{
			document = new DefaultStyledDocument();
			if (mode != 5 || item.getShowTimeAs() != 2)
			{
				insertText(document, mode, smFont, slotsPerHour, overlapWarnings, fontSize,
						zone, styles);
			}
		} else
		{
			if (needsRebuild)
			{
				try
				{
					// insertText appends at the end, so old text must be removed first or it would
					// be doubled.
					document.remove(0, document.getLength());
				} catch (BadLocationException pe)
				{
					// should never happen
					System.err.println("couldn't remove text");
				}
				if (mode != 5 || item.getShowTimeAs() != 2)
				{
					insertText(document, mode, smFont, slotsPerHour, overlapWarnings, fontSize,
							zone, styles);
				}
				needsRebuild = false;
			}
		}
		return document;
	}

	/**
	 * Creates or reuses the named styles in the given context. cancelledTextAttr, timeAttr and
	 * usernameAttr have textAttr as parent, so the size and bold set on textAttr carry over to
	 * them. Base font 12 gives textAttr 14 and timeAttr 12 normally; with smFont, textAttr is 13
	 * and timeAttr takes the inherited size unless a size was set on it by an earlier call.
	 */
	static void applyStyles(StyleContext styles, Font baseFont, boolean bold, boolean smFont)
	{
		Style baseStyle;

		// set size of default style
		baseStyle = styles.getStyle("textAttr");
		if (baseStyle == null)
		{
			baseStyle = styles.addStyle("textAttr", null);
		}
		StyleConstants.setFontSize(baseStyle, (smFont == false) ? baseFont.getSize() + 2 : baseFont.getSize() + 1);

		// Child styles are created only when missing, so repeated calls do not replace them.
		if (styles.getStyle("cancelledTextAttr") == null)
		{
			StyleConstants.setStrikeThrough(styles.addStyle("cancelledTextAttr", baseStyle), true);
		}
		if (styles.getStyle("timeAttr") == null)
		{
			Style timeStyle = styles.addStyle("timeAttr", baseStyle);
			StyleConstants.setForeground(timeStyle, TIME_COLOR);
			// usernameAttr is created only together with timeAttr.
			Style tempStyle = styles.addStyle("usernameAttr", baseStyle);
			StyleConstants.setForeground(tempStyle, Color.darkGray);
		} else
		{
			styles.getStyle("timeAttr");
			styles.getStyle("usernameAttr");
		}
		if (smFont == false)
		{
			StyleConstants.setFontSize(styles.getStyle("timeAttr"), baseFont.getSize());
		}
		StyleConstants.setBold(baseStyle, bold);
	}

	/**
	 * Appends this cell's text, icons and spacing to the end of doc. Any exception is logged
	 * rather than thrown, leaving whatever text was already inserted.
	 */
	void insertText(Document doc, int mode, boolean smFont,
			int slotsPerHour, int overlapWarning, int fontSize, int zone, StyleContext styles)
	{
		try
		{
			String text;
			Style baseStyle = styles.getStyle("textAttr");
			Style timeStyle = styles.getStyle("timeAttr");
			Style userStyle = styles.getStyle("usernameAttr");
			int mins;

			// The shared textAttr style is changed here, so its foreground is set or cleared on
			// every call before text is inserted.
			if (overlapWarning > 0)
			{
				StyleConstants.setForeground(baseStyle, HIGHLIGHT_COLOR);
			} else
			{
				baseStyle.removeAttribute(StyleConstants.Foreground);
			}
			// draw the category icons first
			if (item.getCategoryLinks() != null && item.getCategoryLinks().length() > 0)
			{
				Icon catIcon;
				catIcon = CategoryData.getIcon(CategoryData.getCategoriesFromString(dataCache.getCategories(),
						item.getCategoryLinks(), false), 100, (smFont ? 14 : 16));
				if (catIcon != null)
				{
					Style catStyle = styles.getStyle("CategoriesIcon");
					StyleConstants.setIcon(catStyle, catIcon);
					doc.insertString(doc.getLength(), " ", catStyle);
					doc.insertString(doc.getLength(), " ", baseStyle);
				}
			}
			// now check cancellations
			mins = item.accessFlags >> 8;
			if (!item.isBusyBlock())
			{
				if (mins == 3 || mins == 4)
				{
					baseStyle = styles.getStyle("cancelledTextAttr");
				}
			}
			// Built from the item's own dates in the default zone; an item with no end is treated
			// as ending at its start.
			Calendar calStart = Calendar.getInstance();
			Calendar calEnd = Calendar.getInstance();
			calStart.setTime(item.getStart());
			calEnd.setTime(item.getEnd() != null ? item.getEnd() : item.getStart());

			if (mode == 0)
			{
				// Busy blocks return early, so they get no icons or trailing spacing.
				if (item.isBusyBlock())
				{
					doc.insertString(doc.getLength(), ResourceManager.appGlobals.getStringArray("ShowTimeAsText")[item.getShowTimeAs()],
							baseStyle);
					return;
				}
				doc.insertString(doc.getLength(), item.getSubject(), baseStyle);
				if (item.getLocation() != null && item.getLocation().length() > 0)
				{
					doc.insertString(doc.getLength(), " (" + item.getLocation() + ')', baseStyle);
				}
				// Timed items add the full date range on a new line in the time style, with the
				// zone label when the item's zone differs.
				if (!item.isAllDay())
				{
					DateFormat df = item.getDateFormat(!DateUtils.isSameDay(calStart, calEnd),
							false);
					StringBuilder dateText = new StringBuilder();

					dateText.append(" \n").append(df.format(calStart.getTime()));
					dateText.append(' ').append(LocaleUtils.getString("Resources/MelreRio/LocaleInfo",
							"To")).append(' ').append(df.format(calEnd.getTime()));
					if (zone != item.getTimeZoneIndex() && item.getTimeZoneIndex() > 0)
					{
						dateText.append(' ').append(ResourceManager.appGlobals.getStringArray("TimeZoneText")[item.getTimeZoneIndex()]);
					}
					doc.insertString(doc.getLength(), dateText.toString(), timeStyle);
				}
				doc.insertString(doc.getLength(), " ", baseStyle);
			} else
			{
				if (!item.isAllDay())
				{
					boolean foundFirstMinute, foundLastMinute, showStart, showEnd;
					int minuteSegments, startMinute, endMinute;

					showStart = showEnd = true;
					foundFirstMinute = foundLastMinute = false;
					startMinute = calStart.get(Calendar.MINUTE);
					endMinute = calEnd.get(Calendar.MINUTE);
					// A start or end time is hidden when both minutes sit on slot boundaries,
					// since the grid position already shows them. With 4 slots per hour,
					// boundaries are 0, 15, 30 and 45, so 9:15 to 10:30 hides both and 9:10 to
					// 10:30 shows both. slotsPerHour of 0 throws here and is caught below.
					minuteSegments = 60 / slotsPerHour;
					for (int i = 0; i < 60; i += minuteSegments)
					{
						if (i == startMinute)
						{
							foundFirstMinute = true;
						}
						if (i == endMinute)
						{
							foundLastMinute = true;
						}
					}
					if (foundFirstMinute && foundLastMinute)
					{
						showStart = showEnd = false;
					}
					// check if timezone shifted (or appointment spans multiple days)
					if ((zone != item.getTimeZoneIndex()
							&& item.getTimeZoneIndex() > 0)
							|| startTime.get(Calendar.DATE) != endTime.get(Calendar.DATE))
					{
						showStart = showEnd = true;
					}
					if ((options.dayWeekCellFlags & 2) > 0)
					{
						showStart = true;
					}
					if ((options.dayWeekCellFlags & 4) > 0)
					{
						showEnd = true;
					}
					if (showStart || showEnd)
					{
						StringBuilder timeBuff;
						DateFormat df = item.getDateFormat(false, false);

						timeBuff = new StringBuilder();
						// Compares day-of-month only. A cell beginning on the item's start day
						// shows its start time, a cell ending on the item's end day shows "To" and
						// the end time, and any middle day shows "...".
						if (startTime.get(Calendar.DATE) != endTime.get(Calendar.DATE))
						{
							if (showStart && startTime.get(Calendar.DATE) == calStart.get(Calendar
									.DATE))
							{
								timeBuff.append(df.format(startTime.getTime()).toLowerCase());
							} else if (showEnd && endTime.get(Calendar.DATE) == calEnd.get(
									Calendar.DATE))
							{
								timeBuff.append(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "To")).append(' ').append(
										df.format(endTime.getTime()).toLowerCase());
							} else
							{
								// neither the first nor the last day
								timeBuff.append("...");
							}
						} else
						{
							// no date
							if (showStart)
							{
								timeBuff.append(df.format(calStart.getTime()).toLowerCase());
							}
							if (showEnd)
							{
								if (showStart)
								{
									timeBuff.append('-');
								} else
								{
									timeBuff.append(LocaleUtils.getString("Resources/MelreRio/LocaleInfo", "To")).append(' ');
								}
								timeBuff.append(df.format(calEnd.getTime()).toLowerCase());
							}
							if (zone != item.getTimeZoneIndex() && item.getTimeZoneIndex() > 0)
							{
								text = ResourceManager.appGlobals.getStringArray("TimeZoneText")[item.getTimeZoneIndex()];
								// mins is reused for the index of the first closing parenthesis;
								// the zone label is cut just after it, so "(X) Y" becomes "(X)".
								mins = text.indexOf(')');
								if (mins != -1)
								{
									text = text.substring(0, mins + 1);
								}
								timeBuff.append(' ').append(text);
							}
						}
						timeBuff.append(' ');
						doc.insertString(doc.getLength(), timeBuff.toString(), timeStyle);
					}
				}
				if (label != null && label.length() > 0)
				{
					// The cell label, when set, is prefixed in the grey username style.
					doc.insertString(doc.getLength(), label + ": ", userStyle);
				}
				if (item.isBusyBlock())
				{
					doc.insertString(doc.getLength(), ResourceManager.appGlobals.getStringArray("ShowTimeAsText")[item.getShowTimeAs()],
							baseStyle);
					return;
				}
				if (item.getContactIds() != null && item.getContactIds().length() > 0)
				{
					doc.insertString(doc.getLength(), item.getContactNames() + " - ", baseStyle);
				}
				doc.insertString(doc.getLength(), item.getSubject(), baseStyle);
				if (item.getLocation() != null && item.getLocation().length() > 0)
				{
					doc.insertString(doc.getLength(), " (" + item.getLocation() + ')', baseStyle);
				}
			}
			// All-day items keep the icons on the same line; timed items start them on a new line.
			doc.insertString(doc.getLength(), item.isAllDay() ? " " : "\n", baseStyle);

			// Each icon is a space carrying an icon style followed by a plain space. Priority 1
			// has no icon; other values pick a style by number, e.g. PriorityIcon2.
			if (item.priority != 1)
			{
				doc.insertString(doc.getLength(), " ", styles.getStyle("PriorityIcon" + Integer.toString(
						item.priority)));
				doc.insertString(doc.getLength(), " ", baseStyle);
			}
			if (item.isPrivate())
			{
				doc.insertString(doc.getLength(), " ", styles.getStyle("PrivateIcon"));
				doc.insertString(doc.getLength(), " ", baseStyle);
			}
			if (item.hasNotes())
			{
				doc.insertString(doc.getLength(), " ", styles.getStyle("AttachmentIcon"));
				doc.insertString(doc.getLength(), " ", baseStyle);
			}
			if (item.recurrenceType > 0)
			{
				doc.insertString(doc.getLength(), " ", styles.getStyle("RepeatIcon"));
				doc.insertString(doc.getLength(), " ", baseStyle);
			}
			if (item.getReminder() > 0)
			{
				doc.insertString(doc.getLength(), " ", styles.getStyle("AlertIcon"));
				doc.insertString(doc.getLength(), " ", baseStyle);
			}
			doc.insertString(doc.getLength(), " ", timeStyle);
		} catch (Throwable t)
		{
			UVCLogger.log(t, null, true);
		}
	}

	/**
	 * Equal when both items are equal and both start times are equal or both null; when either
	 * item is null, equal only if both are.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj != null && obj instanceof AppointmentCell)
		{
			AppointmentCell rend = (AppointmentCell) obj;

			if (this.item != null && rend.item != null)
			{
				if (!item.equals(rend.item))
				{
					return false;
				}
				if (startTime != null && rend.startTime != null)
				{
					return (rend.startTime.equals(startTime));
				} else
				{
					return (startTime == rend.startTime);
				}
			} else
			{
				return (this.item == rend.item);
			}
		} else
		{
			return false;
		}
	}

	/**
	 * Returns the document text, or an empty string when it has not been built or cannot be read.
	 */
	@Override
	public String toString()
	{
		if (document != null)
		{
			try
			{
				return document.getText(0, document.getLength());
			} catch (Throwable t)
			{
			}
		}
		return "";
	}
}
