/*
 * Exercises the flight table and flight list end to end on one shared frame. start points the save
 * folder at a fresh temp directory, builds the frame, imports two generated IGC flights, renames
 * the pilot of the second and reports both rows to the table. The static flight and the frame are
 * shared by every test, so edits made in one test remain for the tests that run after it. stop
 * saves everything and disposes the frame.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing, search, CSV and trimmed IGC export, and the data folder.
 */
public class FlightListTest {
	/**
	 * First imported flight, row 0 of the model.
	 */
	static JFlight flight;

	@BeforeClass
	public static void start() throws Exception {
		String savepath=TestData.NewSavePath();
		MainTest.Start();
		flight=JFlightlist.flightlist.AddIGCFlight(TestData.WriteIGC(new File(savepath), "e.igc").getPath());
		JFlight other=JFlightlist.flightlist.AddIGCFlight(TestData.WriteIGC(new File(savepath), "f.igc").getPath());
		other.pilot.Set("Otto");
		// Runs on the event thread and waits, so the table holds both rows before any test reads
		// it.
		SwingUtilities.invokeAndWait(() -> JFlightlist.RowsInserted(0, 1));
	}

	@AfterClass
	public static void stop() throws Exception {
		MainTest.Stop();
	}

	@Test
	public void editedCellsChangeTheFlightAndSurviveARestart() throws Exception {
		JFlightlistTableModel model=(JFlightlistTableModel)JFlightlist.flightTabelle.getModel();
		// Static change counter; the edits below must raise it.
		int changes=JFlightDataContainer.changes;
		model.setValueAt("Zoe", 0, 2);
		model.setValueAt(1234, 0, 8);
		model.setValueAt(new JFlightTime("00:20:00"), 0, 6);
		model.setValueAt(new JFlightDate("2021-06-01"), 0, 1);
		assertEquals("Zoe", flight.pilot.Get());
		// Set keeps the imported header value in orginal and holds the edit as the current value.
		assertEquals("Anna Test", flight.pilot.orginal);
		assertEquals(1234, flight.startHeight.Get());
		// The duration cell takes a time: 00:20:00 is 20 × 60 = 1200 seconds.
		assertEquals(1200, flight.duration.Get().GetSeconds());
		assertEquals("2021-06-01", model.getValueAt(0, 1).toString());
		assertTrue(JFlightDataContainer.changes>changes);
		JFlightlist.flightlist.SaveToFile();
		// Reading the saved file back gives new flight objects, so the edits must have been
		// written to it.
		JFlight back=JFlightDataContainer.ReadFromFile().list.get(0);
		assertEquals("Zoe", back.pilot.Get());
		assertEquals("2021-06-01", back.GetDateUTCCorrected().toString());
		// The UTC correction cell takes whole hours.
		javax.swing.JTable table=JFlightlist.flightTabelle;
		SwingUtilities.invokeAndWait(() -> {
			// The editor works in view indexes, so model row 0 and column 14 are converted first;
			// typing 2 gives 2 × 3600 = 7200 seconds.
			table.editCellAt(table.convertRowIndexToView(0), table.convertColumnIndexToView(14));
			((javax.swing.JTextField)table.getEditorComponent()).setText("2");
			table.getCellEditor().stopCellEditing();
		});
		assertEquals(7200, flight.UTCCorrection.Get().GetSeconds());
		// A local start time whose UTC time falls on another day keeps the local date.
		model.setValueAt(new JFlightTime("01:30:00"), 0, 23);
		// startTime holds UTC. With a +2 h correction, local 01:30 is 23:30 UTC on the day before,
		// so the stored date moves back one day while column 1, the local date, is unchanged.
		assertEquals("23:30:00", flight.startTime.Get().toString());
		assertEquals("2021-06-01", model.getValueAt(0, 1).toString());
		assertEquals("2021-05-31", flight.date.Get().toString());
		// An integer also sets whole hours. With −7 h, local 19:30 is 02:30 UTC on the next day,
		// so the stored date is one day after the local date shown.
		model.setValueAt(-7, 0, 14);
		model.setValueAt(new JFlightTime("19:30:00"), 0, 23);
		assertEquals("02:30:00", flight.startTime.Get().toString());
		assertEquals("2021-05-31", model.getValueAt(0, 1).toString());
		assertEquals("2021-06-01", flight.date.Get().toString());
	}

	@Test
	public void utcCorrectedDateAcrossMidnight() {
		JFlight f=new JFlight();
		// 23:30 UTC plus the 2 h correction is 01:30 local, so the corrected date is one day after
		// the stored one.
		f.date.orginal=new JFlightDate(2021, 5, 1);
		f.startTime.orginal=new JFlightTime(23, 30, 0);
		f.UTCCorrection.orginal=new JFlightTime(2, 0, 0);
		assertEquals("2021-05-02", f.GetDateUTCCorrected().toString());
		// Setting the local date stores the UTC date one day earlier, which keeps that offset.
		assertTrue(f.SetDateUTCCorrected(new JFlightDate(2021, 5, 10)));
		assertEquals("2021-05-09", f.date.Get().toString());
		assertEquals("2021-05-10", f.GetDateUTCCorrected().toString());
	}

	@Test
	public void searchShowsOnlyMatchingFlights() throws Exception {
		// The upper-case query finds the mixed-case pilot, so search ignores case; an empty query
		// shows every row again.
		SwingUtilities.invokeAndWait(() -> JFlightlist.Search("OTTO"));
		assertEquals(1, JFlightlist.flightTabelle.getRowCount());
		assertEquals("Otto", JFlightlist.flightTabelle.getValueAt(0, 2));
		SwingUtilities.invokeAndWait(() -> JFlightlist.Search(""));
		assertEquals(2, JFlightlist.flightTabelle.getRowCount());
	}

	@Test
	public void csvHasHeaderAndOneLinePerFlight() throws Exception {
		File csv=new File(Main.SavePath, "flights.csv");
		JFlightlist.ExportCSV(csv.getPath());
		List<String> lines=Files.readAllLines(csv.toPath());
		// One header line plus one line for each of the two flights.
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).startsWith("No.;Date;Start time;Pilot"));
		assertEquals(flight.GetCSVString(';'), lines.get(1));
		// The line itself is the failure message.
		assertTrue(lines.get(1), lines.get(1).endsWith(";-1;;"));
		assertTrue(lines.get(2).contains(";Otto;"));
	}

	@Test
	public void trimmedIgcHoldsOnlyTheFixesOfTheFlight() throws Exception {
		// Selected for the export and unselected again at the end, since the flight is shared.
		flight.SetSelected(true);
		JIGC.ExportIGC(Main.SavePath, flight);
		File trimmed=new File(Main.SavePath, "e_trimmed.igc");
		List<String> lines=Files.readAllLines(trimmed.toPath());
		long fixes=lines.stream().filter(l -> l.startsWith("B")).count();
		// There is one B record a second, counting both ends, so a duration of d seconds holds d +
		// 1 fixes; for example, 600 s gives 601.
		assertEquals(flight.duration.Get().GetSeconds()+1, fixes);
		// B records start with the fix time as HHMMSS, so a kept fix must sit at the start time.
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("B"+flight.startTime.Get().IGCString())));
		flight.SetSelected(false);
	}

	@Test
	public void dataFolderIsUsedAtTheNextStart() throws Exception {
		String userdir=System.getProperty("user.dir");
		// user.dir points at an empty temp folder so that no path is stored yet; finally restores
		// it for the other tests.
		File home=Files.createTempDirectory("home").toFile();
		System.setProperty("user.dir", home.getPath());
		try {
			assertEquals("", JCommon.Read_UserSelectedPath());
			// Saving the path also creates the folder.
			JCommon.Save_UserSelectedPath(home.getPath()+"/data");
			assertEquals(home.getPath()+"/data", JCommon.Read_UserSelectedPath());
			assertTrue(new File(home, "data").isDirectory());
		} finally {
			System.setProperty("user.dir", userdir);
		}
	}
}
