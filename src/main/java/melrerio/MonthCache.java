/*
 * Caches up to ten per-month slots for one user, folder and event kind, alongside an item list and
 * a validity flag that, once cleared, never turns true again. createSlot fills the first free slot
 * or evicts the one with the earliest today stamp, and findSlot refreshes that stamp on a hit, so
 * together they give least-recently-used eviction keyed by owner object and year-month.
 */
package melrerio;

import java.util.ArrayList;
import java.util.Calendar;

public final class MonthCache {

  private final DayState[] map = new DayState[10];
  private final int userCode;
  private final int folderCode;
  private final EventKind kind;
  private boolean valid;
  private final ArrayList items = new ArrayList();
  MonthCache(int userCode, int folderCode, EventKind kind) {
    this.userCode = userCode;
    this.folderCode = folderCode;
    this.kind = kind;
    this.valid = true;
  }
  void invalidate() {
    valid = false;
  }
  boolean isValid() {
    return valid;
  }
  boolean matches(int userCode, int folderCode, EventKind kind) {
    return this.userCode == userCode && this.folderCode == folderCode && this.kind == kind;
  }
  EventKind getKind() {return kind;}
  int getUserCode() {return userCode;}
  int getFolderCode() {return folderCode;}
  ArrayList getItems() {return items;}

	// Uses the first empty slot, else replaces the least recently used one.
	DayState createSlot(Calendar fromDay, Object data) {
	  // Starting from the current time means any slot stamped earlier wins; if none is earlier,
	  // slot 0 is overwritten.
	  Calendar oldestTime = Calendar.getInstance();
	  int indexFoundOldest = 0;
	  for (int i = 0; i < 10; i++) {
		  if (map[i] == null) {
				indexFoundOldest = i;
				break;
			}
			if (map[i].today.before(oldestTime)) {
				oldestTime = map[i].today;
				indexFoundOldest = i;
			}
		}
		map[indexFoundOldest] = new DayState(fromDay, data);
		return map[indexFoundOldest];
	}
	// Updates slot time if found.
	DayState findSlot(Calendar fromDay, Object data) {
		for (int i = 0; i < 10; i++) {
			// Owners match by identity, and only year and month are compared, so any day within
			// the month hits.
			if (map[i] != null && map[i].data == data && map[i].date.get(Calendar.YEAR) == fromDay.get(Calendar.YEAR) && map[i].date.get(Calendar.MONTH) == fromDay.get(Calendar.MONTH)) {
				map[i].today = Calendar.getInstance();
				return map[i];
			}
		}
		return null;
	}
	// Removes all data found with data as owner.
	void removeOwner(Object data) {
		for (int i = 0; i < 10; i++) {
			if (map[i] != null && map[i].data == data)
				map[i] = null;
		}
	}
}
