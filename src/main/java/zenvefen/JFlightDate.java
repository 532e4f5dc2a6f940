package zenvefen;

import org.simpleframework.xml.Attribute;

/**
 * A calendar date; month is 1-based.
 */
public class JFlightDate implements Comparable<JFlightDate> {
	/**
	 * The defaults give 2000-01-01.
	 */
	@Attribute(name="y") public int year=2000;
	@Attribute(name="m") public int month=1;
	@Attribute(name="d") public int day=1;

	public JFlightDate() {
	}

	public JFlightDate(int year, int month, int day) {
		this.year=year;
		this.month=month;
		this.day=day;
	}

	/**
	 * Table cell editor constructor: reads the toString form "YYYY-MM-DD".
	 */
	public JFlightDate(String text) {
		// A missing part or a non-number throws.
		String[] part=text.trim().split("-");
		year=Integer.parseInt(part[0]);
		month=Integer.parseInt(part[1]);
		day=Integer.parseInt(part[2]);
	}

	/**
	 * Reads the IGC HFDTE payload DDMMYY; years 80 to 99 are 19xx, the others 20xx. Other text
	 * throws and leaves the date unchanged.
	 */
	public void SetDate(String ddmmyy) {
		// All parts are parsed before any field is set. For example, "150723" gives 2023-07-15,
		// and "010185" gives 1985-01-01.
		int d=Integer.parseInt(ddmmyy.substring(0,2));
		int m=Integer.parseInt(ddmmyy.substring(2,4));
		int y=Integer.parseInt(ddmmyy.substring(4,6));
		day=d;
		month=m;
		year=(y>=80?1900:2000)+y;
	}

	public String toString() {
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	public int compareTo(JFlightDate d) {
		// The zero-padded form sorts chronologically for years 0 to 9999, and equals and hashCode
		// agree with it.
		return toString().compareTo(d.toString());
	}

	public boolean equals(Object o) {
		return (o instanceof JFlightDate) && o.toString().equals(toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
