package melrerio;

import java.util.Calendar;

// Holds a short value for each day of a month
class DayState {

	Calendar today;
	// The date being checked
	Calendar date;
	Object data;

	// One value per day of the month
	private final short[] flags;

	DayState(Calendar aDate, Object aData) {
		date = aDate;
		data = aData;
		today = Calendar.getInstance();
		// 31 slots cover the longest month. Indexes outside 0 to 30 throw
		// ArrayIndexOutOfBoundsException.
		flags = new short[31];
	}

	short getFlag(int index) {
		return flags[index];
	}

	void setFlag(int index, short flag) {
		flags[index] = flag;
	}

}
