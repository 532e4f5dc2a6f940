/*
 * Checks JFlightTime parsing, printing and arithmetic, and how JFlightDate reads the date of an
 * IGC header.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JFlightTimeTest {
	@Test
	public void parsesTheFormsTheProgramUses() {
		JFlightTime t=new JFlightTime();
		// Six digits are read as HHMMSS.
		t.SetTime("103015");
		assertEquals("10:30:15", t.toString());
		t.SetTime("+02:00:00");
		assertEquals(7200, t.GetSeconds());
		// A decimal is read as hours: −3.5 h is −12600 s, printed as −03:30:00, which reads back
		// to the same value.
		t.SetTime("-3.5");
		assertEquals(-12600, t.GetSeconds());
		assertEquals("-03:30:00", t.toString());
		t.SetTime(t.toString());
		assertEquals(-12600, t.GetSeconds());
		assertEquals("103015", new JFlightTime(10, 30, 15).IGCString());
	}

	@Test
	public void unreadableTextLeavesTheTime() {
		JFlightTime t=new JFlightTime(10, 0, 0);
		t.SetTime("10h");
		assertEquals("10:00:00", t.toString());
		// A half-typed UTC field of the default values keeps the flight's correction.
		JFlight flight=new JFlight();
		flight.UTCCorrection.SetTime("+02:00:00");
		JDefaultValues values=new JDefaultValues();
		// Blanks where digits belong make the field unreadable, so SetDefaultValues leaves the
		// 7200 s in place.
		values.utc_corr="+  :  ";
		values.SetDefaultValues(flight);
		assertEquals(7200, flight.UTCCorrection.Get().GetSeconds());
	}

	@Test
	public void arithmeticKeepsTheReceiverAndAllowsNegativeDurations() {
		JFlightTime start=new JFlightTime(10, 0, 0);
		// add and minus return new times; the receiver stays 10:00:00.
		JFlightTime end=start.add(new JFlightTime(90L));
		assertEquals("10:01:30", end.toString());
		assertEquals("10:00:00", start.toString());
		JFlightTime back=start.minus(end);
		assertEquals(-90, back.GetSeconds());
		// Each field of a negative time carries the sign: −90 s is −1 min and −30 s.
		assertEquals(-1, back.minute);
		assertEquals(-30, back.second);
		assertEquals(90000, end.GetMillisecondDelta(start));
		assertTrue(start.compareTo(end)<0);
		assertEquals(new JFlightTime(36090L), end);
		assertEquals(90000, end.GetMillisecond(Main.refdatum)-start.GetMillisecond(Main.refdatum));
	}

	@Test
	public void dateFromIgcHeader() {
		JFlightDate d=new JFlightDate();
		d.SetDate("150521");
		assertEquals("2021-05-15", d.toString());
		// Two-digit years: 21 gives 2021 and 99 gives 1999.
		d.SetDate("010199");
		assertEquals(1999, d.year);
	}
}
