// Stand-in for the vendor framework's time zone table (com.uvc.utils): the zones the app stores by index, in the order of the TimeZoneText labels.
package com.uvc.utils;

import java.util.Calendar;
import java.util.TimeZone;

public final class TimeZoneUtils
{
  /** The Java zone ids by the app's time zone index; 0 = the local zone (label "(GMT) Local Time Zone") */
  public static final String[] ZONE_IDS = {
    TimeZone.getDefault().getID(),
    "Etc/GMT+12",                       // (GMT-12:00) International Date Line West
    "Pacific/Midway",                   // (GMT-11:00) Midway Island, Samoa
    "Pacific/Honolulu",                 // (GMT-10:00) Hawaii
    "America/Anchorage",                // (GMT-09:00) Alaska
    "America/Los_Angeles",              // (GMT-08:00) Pacific Time (US & Canada)
    "America/Tijuana",                  // (GMT-08:00) Tijuana, Baja California
    "America/Phoenix",                  // (GMT-07:00) Arizona
    "America/Denver",                   // (GMT-07:00) Mountain Time (US & Canada)
    "America/Chihuahua",                // (GMT-06:00) Chihuahua, Mazatlan
    "America/Chicago",                  // (GMT-06:00) Central Time (US & Canada)
    "America/Mexico_City",              // (GMT-06:00) Guadalajara, Mexico City, Monterrey
    "America/Regina",                   // (GMT-06:00) Saskatchewan
    "America/Guatemala",                // (GMT-06:00) Central America
    "America/New_York",                 // (GMT-05:00) Eastern Time (US & Canada)
    "America/Indiana/Indianapolis",     // (GMT-05:00) Indiana (East)
    "America/Bogota",                   // (GMT-05:00) Bogota, Lima, Quito
    "America/Caracas",                  // (GMT-04:00) Caracas
    "America/Halifax",                  // (GMT-04:00) Atlantic Time (Canada)
    "America/La_Paz",                   // (GMT-04:00) La Paz
    "America/Santiago",                 // (GMT-04:00) Santiago
    "America/St_Johns",                 // (GMT-03:30) Newfoundland
    "America/Sao_Paulo",                // (GMT-03:00) Brasilia
    "America/Argentina/Buenos_Aires",   // (GMT-03:00) Buenos Aires
    "America/Nuuk",                     // (GMT-02:00) Greenland
    "Atlantic/South_Georgia",           // (GMT-02:00) Mid-Atlantic
    "Atlantic/Azores",                  // (GMT-01:00) Azores
    "Atlantic/Cape_Verde",              // (GMT-01:00) Cape Verde Is.
    "Europe/London",                    // (GMT+00:00) Dublin, Edinburgh, Lisbon, London
    "Africa/Casablanca",                // (GMT+01:00) Casablanca, Monrovia
    "UTC",                              // (GMT+00:00) Coordinated Universal Time
    "Europe/Berlin",                    // (GMT+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna
    "Europe/Budapest",                  // (GMT+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague
    "Europe/Paris",                     // (GMT+01:00) Brussels, Copenhagen, Madrid, Paris
    "Europe/Warsaw",                    // (GMT+01:00) Sarajevo, Skopje, Warsaw, Zagreb
    "Africa/Lagos",                     // (GMT+01:00) West Central Africa
    "Europe/Bucharest",                 // (GMT+02:00) Athens, Bucharest
    "Africa/Cairo",                     // (GMT+02:00) Cairo
    "Africa/Johannesburg",              // (GMT+02:00) Harare, Pretoria
    "Europe/Helsinki",                  // (GMT+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius
    "Asia/Jerusalem",                   // (GMT+02:00) Jerusalem
    "Europe/Istanbul",                  // (GMT+03:00) Istanbul
    "Asia/Baghdad",                     // (GMT+03:00) Baghdad
    "Asia/Riyadh",                      // (GMT+03:00) Kuwait, Riyadh
    "Europe/Moscow",                    // (GMT+03:00) Moscow, St. Petersburg
    "Africa/Nairobi",                   // (GMT+03:00) Nairobi
    "Asia/Tehran",                      // (GMT+03:30) Tehran
    "Asia/Dubai",                       // (GMT+04:00) Abu Dhabi, Muscat
    "Asia/Baku",                        // (GMT+04:00) Baku, Tbilisi, Yerevan
    "Asia/Kabul",                       // (GMT+04:30) Kabul
    "Asia/Yekaterinburg",               // (GMT+05:00) Ekaterinburg
    "Asia/Karachi",                     // (GMT+05:00) Islamabad, Karachi, Tashkent
    "Asia/Kolkata",                     // (GMT+05:30) Chennai, Kolkata, Mumbai, New Delhi
    "Asia/Kathmandu",                   // (GMT+05:45) Kathmandu
    "Asia/Dhaka",                       // (GMT+06:00) Astana, Dhaka
    "Asia/Colombo",                     // (GMT+05:30) Sri Jayawardenepura
    "Asia/Yangon",                      // (GMT+06:30) Yangon (Rangoon)
    "Asia/Bangkok",                     // (GMT+07:00) Bangkok, Hanoi, Jakarta
    "Asia/Krasnoyarsk",                 // (GMT+07:00) Krasnoyarsk
    "Asia/Shanghai",                    // (GMT+08:00) Beijing, Chongqing, Hong Kong, Urumqi
    "Asia/Singapore",                   // (GMT+08:00) Kuala Lumpur, Singapore
    "Australia/Perth",                  // (GMT+08:00) Perth
    "Asia/Taipei",                      // (GMT+08:00) Taipei
    "Asia/Tokyo",                       // (GMT+09:00) Osaka, Sapporo, Tokyo
    "Asia/Seoul",                       // (GMT+09:00) Seoul
    "Asia/Yakutsk",                     // (GMT+09:00) Yakutsk
    "Australia/Adelaide",               // (GMT+09:30) Adelaide
    "Australia/Darwin",                 // (GMT+09:30) Darwin
    "Australia/Brisbane",               // (GMT+10:00) Brisbane
    "Australia/Sydney",                 // (GMT+10:00) Canberra, Melbourne, Sydney
    "Pacific/Guam",                     // (GMT+10:00) Guam, Port Moresby
    "Australia/Hobart",                 // (GMT+10:00) Hobart
    "Asia/Vladivostok",                 // (GMT+10:00) Vladivostok
    "Asia/Magadan",                     // (GMT+11:00) Magadan, Solomon Is., New Caledonia
    "Pacific/Auckland",                 // (GMT+12:00) Auckland, Wellington
    "Pacific/Fiji",                     // (GMT+12:00) Fiji, Kamchatka, Marshall Is.
    "Pacific/Tongatapu"                 // (GMT+13:00) Nuku'alofa
  };

  /** ZONE_IDS under its other names */
  public static final String[] TIME_ZONE_IDS = ZONE_IDS;
  public static final String[] zoneIds = ZONE_IDS;

  private TimeZoneUtils()
  {
  }

  /** The index of the zone id in ZONE_IDS (when the id is not in it: a zone of the table on the same time this winter and summer); 0 (local) for null or an unknown id */
  public static int indexOf(String id)
  {
    if (id == null) {
      return 0;
    }
    for (int i = 1; i < ZONE_IDS.length; i++) {
      if (ZONE_IDS[i].equals(id)) {
        return i;
      }
    }
    TimeZone zone = TimeZone.getTimeZone(id);
    if (!zone.getID().equals(id)) {
      return 0;
    }
    Calendar calendar = Calendar.getInstance();
    calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 15, 12, 0, 0);
    long winter = calendar.getTimeInMillis();
    calendar.set(Calendar.MONTH, Calendar.JULY);
    long summer = calendar.getTimeInMillis();
    for (int i = 1; i < ZONE_IDS.length; i++)
    {
      TimeZone other = TimeZone.getTimeZone(ZONE_IDS[i]);
      if (other.getOffset(winter) == zone.getOffset(winter) && other.getOffset(summer) == zone.getOffset(summer)) {
        return i;
      }
    }
    return 0;
  }

  /** The offset of zone first minus the offset of zone second at the instant at, in minutes: added to a wall-clock time of second it gives the wall-clock time of first */
  public static int getOffsetMinutes(String first, String second, Calendar at)
  {
    long time = at.getTimeInMillis();
    return (TimeZone.getTimeZone(first).getOffset(time) - TimeZone.getTimeZone(second).getOffset(time)) / 60000;
  }
}
