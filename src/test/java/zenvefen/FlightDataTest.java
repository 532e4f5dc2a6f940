/*
 * Tests IGC import and the flight list. It covers header fields, start and landing, B-record
 * parsing, and the filter for GPS jumps. It also covers refusing files without fixes, the list
 * file round trip, and loading fixes only while a flight is selected. Each test runs on a new save
 * path. IGC files come from TestData.WriteIGC or from Fixes.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class FlightDataTest {
	String savepath;

	@Before
	public void setUp() throws Exception {
		savepath=TestData.NewSavePath();
	}

	@Test
	public void importCopiesTheFileAndReadsHeaderStartAndLanding() throws Exception {
		File igc=TestData.WriteIGC(new File(savepath), "test.igc");
		JFlight flight=JFlightlist.flightlist.AddIGCFlight(igc.getPath());
		assertNotNull(flight);
		assertEquals(1, JFlightlist.flightlist.list.size());
		assertEquals(1, flight.flightnumber);
		assertEquals("test.igc", flight.IGCFilename);
		// Import copies the IGC into the igc folder of the save path.
		assertTrue(new File(savepath+"/igc/test.igc").exists());
		assertEquals("Anna Test", flight.pilot.Get());
		assertEquals("Alpha 3", flight.gliderTyp.Get());
		assertEquals("Testberg", flight.site.Get());
		assertEquals("2021-05-15", flight.date.Get().toString());
		assertEquals(0, flight.igcinfo);
		// Start and landing from the speeds: the flight runs from about 10:01:00 for 600 s.
		assertEquals(10*3600+60, flight.startTime.Get().GetSeconds(), 5);
		assertEquals(600, flight.duration.Get().GetSeconds(), 5);
		// The next number is one past this flight's number.
		assertEquals(flight.flightnumber+1, JFlightlist.flightlist.NextFlightNumber());
	}

	@Test
	public void bRecordsGivePositionsAndHeights() throws Exception {
		File igc=TestData.WriteIGC(new File(savepath), "b.igc");
		List<JLogpoint> points=new ArrayList<JLogpoint>();
		// Parses the fixes into points without making a flight.
		JFlightlistIGCInfo info=JIGC.ImportIGCfile(igc.getPath(), null, points);
		assertEquals(0, info.igcinfo);
		assertEquals(780, points.size());
		assertEquals(47.0, points.get(0).lattitude, 1e-5);
		assertEquals(11.0, points.get(0).longitude, 1e-5);
		assertEquals(1000, points.get(0).baroHeight);
		// baroHeight is the pressure altitude of the B record, and height is the GPS altitude.
		assertEquals(1020, points.get(0).height);
		assertEquals("10:00:00", points.get(0).time.toString());
		assertEquals(47.05, points.get(points.size()-1).lattitude, 1e-3);
	}

	/**
	 * An IGC file with one fix a second from 10:00:00 UTC at the latitudes given, 11E.
	 */
	File Fixes(String name, double... lat) throws Exception {
		StringBuilder igc=new StringBuilder("AXXX\r\nHFDTE150521\r\n");
		// Each B record holds the time, the latitude, a fixed 011 00.000 E, validity A, pressure
		// altitude 01000 and GPS altitude 01020.
		for (int t=0;t<lat.length;t++) igc.append("B"+new JFlightTime(10L*3600+t).IGCString()+TestData.Coordinate(lat[t], 2)+"N01100000EA0100001020\r\n");
		File file=new File(savepath, name);
		java.nio.file.Files.write(file.toPath(), igc.toString().getBytes());
		return file;
	}

	@Test
	public void gpsJumpsAndASingleFixDoNotStopTheImport() throws Exception {
		// From the middle on every fifth fix jumps 55 km north; the filter drops all ten.
		double[] lat=new double[105];
		// Fixes 55, 60, …, 100 jump: ten fixes, each 0.5° north, about 55.6 km.
		for (int i=0;i<lat.length;i++) lat[i]=i>=52 && i%5==0?47.5:47.0;
		List<JLogpoint> points=new ArrayList<JLogpoint>();
		assertEquals(0, JIGC.ImportIGCfile(Fixes("jumps.igc", lat).getPath(), null, points).igcinfo);
		// 105 − 10 = 95 points remain.
		assertEquals(95, points.size());
		// The same file also imports as a flight.
		assertNotNull(JFlightlist.flightlist.AddIGCFlight(Fixes("jumps.igc", lat).getPath()));
		// With one fix the start is the last fix.
		assertNotNull(JFlightlist.flightlist.AddIGCFlight(Fixes("one.igc", 47.0).getPath()));
	}

	@Test
	public void fileWithoutFixesIsRefused() throws Exception {
		File igc=new File(savepath, "empty.igc");
		java.nio.file.Files.write(igc.toPath(), "AXXX\r\nHFDTE150521\r\n".getBytes());
		// A header without B records gives no flight and adds nothing to the list.
		assertEquals(null, JFlightlist.flightlist.AddIGCFlight(igc.getPath()));
		assertEquals(0, JFlightlist.flightlist.list.size());
	}

	@Test
	public void flightListFileRoundTrip() throws Exception {
		JFlight flight=JFlightlist.flightlist.AddIGCFlight(TestData.WriteIGC(new File(savepath), "r.igc").getPath());
		flight.pilot.Set("Bea Changed");
		flight.comment="windy";
		flight.taglist.add("Training");
		JFlightlist.flightlist.SaveToFile();
		JFlightDataContainer read=JFlightDataContainer.ReadFromFile();
		assertEquals(1, read.list.size());
		JFlight back=read.list.get(0);
		assertEquals("Bea Changed", back.pilot.Get());
		// orginal keeps the header value after Set.
		assertEquals("Anna Test", back.pilot.orginal);
		assertEquals("windy", back.comment);
		assertEquals(flight.startTime.Get(), back.startTime.Get());
		assertEquals(flight.duration.Get(), back.duration.Get());
		assertEquals(flight.date.Get(), back.date.Get());
		assertEquals(flight.maxHeight.Get(), back.maxHeight.Get());
		assertEquals("[Training]", back.taglist.toString());
		assertEquals("r.igc", back.IGCFilename);
	}

	@Test
	public void selectingLoadsTheFixesAndDeselectingDropsThem() throws Exception {
		JFlight flight=JFlightlist.flightlist.AddIGCFlight(TestData.WriteIGC(new File(savepath), "s.igc").getPath());
		// An imported flight holds no fixes until it is selected.
		assertEquals(0, flight.logpointlist.size());
		flight.SetSelected(true);
		assertTrue(flight.logpointlist.size()>700);
		JFlightlist.flightlist.ClearSelection();
		// ClearSelection drops the fixes again.
		assertEquals(0, flight.logpointlist.size());
	}
}
