package zenvefen;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.simpleframework.xml.Attribute;

/**
 * A time of day or a duration in hours, minutes and seconds. A negative duration has all three
 * parts negative, e.g. -1:30 is hour -1 and minute -30. add and minus return new objects and
 * leave the receiver unchanged; minus may give a negative duration.
 */
public class JFlightTime implements Comparable<JFlightTime> {
	@Attribute(name="h") public int hour=0;
	@Attribute(name="m") public int minute=0;
	@Attribute(name="s") public int second=0;

	public JFlightTime() {
	}

	/**
	 * The parts are stored as given, so (0,0,-1) stays the "no offset" marker of JIGC.
	 */
	public JFlightTime(int hour, int minute, int second) {
		this.hour=hour;
		this.minute=minute;
		this.second=second;
	}

	public JFlightTime(long seconds) {
		SetSeconds(seconds);
	}

	/**
	 * Table cell editor constructor: the text as SetTime reads it.
	 */
	public JFlightTime(String text) {
		SetTime(text);
	}

	private void SetSeconds(long seconds) {
		// Java division truncates toward zero, so 5400 gives 1:30:00 and -5400 gives hour -1,
		// minute -30, second 0.
		hour=(int)(seconds/3600);
		minute=(int)(seconds%3600/60);
		second=(int)(seconds%60);
	}

	public long GetSeconds() {
		// Computed as long so sums of several days cannot overflow.
		return hour*3600L+minute*60L+second;
	}

	/**
	 * The time of day t later, wrapped into 00:00:00 to 23:59:59 (23:30 plus 2:00 is 01:30).
	 */
	public JFlightTime add(JFlightTime t) {
		// Java's % keeps the sign, hence the second modulo: -3600 % 86400 is -3600, +86400 gives
		// 82800, which is 23:00:00.
		return new JFlightTime(((GetSeconds()+t.GetSeconds())%86400+86400)%86400);
	}

	public JFlightTime minus(JFlightTime t) {
		// No wrap here: 01:00 minus 02:00 gives -01:00:00.
		return new JFlightTime(GetSeconds()-t.GetSeconds());
	}

	/**
	 * Milliseconds from t to this time.
	 */
	public long GetMillisecondDelta(JFlightTime t) {
		return (GetSeconds()-t.GetSeconds())*1000;
	}

	/**
	 * Epoch milliseconds of this time on the given day, in the local time zone the chart axes
	 * use.
	 */
	public long GetMillisecond(JFlightDate date) {
		// Calendar months are 0-based. A negative duration lands before midnight of that day.
		Calendar cal=new GregorianCalendar(date.year, date.month-1, date.day);
		cal.add(Calendar.SECOND, (int)GetSeconds());
		return cal.getTimeInMillis();
	}

	/**
	 * Reads "HHMMSS" (IGC B record), "[+-]H:MM[:SS]" (toString, default values) or a number of
	 * hours such as "2" or "-3.5" (IGC HFTZN). Text that is none of these is logged and leaves the
	 * time unchanged.
	 */
	public void SetTime(String text) {
		try {
			String s=text.trim();
			int sign=1;
			// The sign applies to the whole sum, so "-1:30" is -5400 s, not -3600+1800.
			if (s.startsWith("-")) {
				sign=-1;
				s=s.substring(1);
			} else if (s.startsWith("+")) {
				s=s.substring(1);
			}
			long seconds;
			if (s.contains(":")) {
				String[] part=s.split(":");
				seconds=Long.parseLong(part[0].trim())*3600;
				if (part.length>1) seconds+=Long.parseLong(part[1].trim())*60;
				if (part.length>2) seconds+=Long.parseLong(part[2].trim());
			} else if (s.length()==6) {
				seconds=Long.parseLong(s.substring(0,2))*3600+Long.parseLong(s.substring(2,4))*60+Long.parseLong(s.substring(4,6));
			} else {
				// "-3.5" gives 12600 s, negated to -03:30:00.
				seconds=Math.round(Double.parseDouble(s)*3600);
			}
			SetSeconds(sign*seconds);
		} catch (NumberFormatException e) {
			JLogger.log.error("### Unreadable time: "+text);
		}
	}

	public String ShortString() {
		// The parts share one sign, so the sign comes from the total and the parts are printed
		// without it; -1:30 prints "-01:30".
		return (GetSeconds()<0?"-":"")+String.format("%02d:%02d", Math.abs(hour), Math.abs(minute));
	}

	public String IGCString() {
		// For non-negative times of day; 09:05:03 gives "090503".
		return String.format("%02d%02d%02d", hour, minute, second);
	}

	public String toString() {
		return (GetSeconds()<0?"-":"")+String.format("%02d:%02d:%02d", Math.abs(hour), Math.abs(minute), Math.abs(second));
	}

	public int compareTo(JFlightTime t) {
		// Comparison is by total seconds, so 0:60:00 equals 1:00:00.
		return Long.compare(GetSeconds(), t.GetSeconds());
	}

	public boolean equals(Object o) {
		return (o instanceof JFlightTime) && ((JFlightTime)o).GetSeconds()==GetSeconds();
	}

	public int hashCode() {
		return Long.hashCode(GetSeconds());
	}
}
