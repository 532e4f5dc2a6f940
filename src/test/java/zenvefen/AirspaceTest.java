/*
 * Checks the airspace code against a three-airspace OpenAir text. It covers parsing of altitudes
 * and shapes, the 2D and 3D point tests, ordering, and export with re-import. It also covers the
 * violation check of an imported flight and the map filters and dialogs of a started program. Each
 * test gets a fresh save path with the text written to its airspace folder before Main.LoadData,
 * so airspaces holds Range, Charlie and High in file order. Tests that need windows wrap their
 * steps in MainTest.Start and MainTest.Stop.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import zenvefen.airspace.JAirspace;
import zenvefen.airspace.JAirspaceArray;
import zenvefen.airspace.JAirspaceBlock;

/**
 * OpenAir import, the airspace rules, export and the violation check of a flight.
 */
public class AirspaceTest {
	/**
	 * Range is a circle given by a V X= centre and a DC radius. Charlie is a four-point polygon
	 * from 47N to 47:04N and from 10:57E to 10:59E. High is a triangle with floor FL250 and a
	 * ceiling in metres.
	 */
	static final String OPENAIR="* test\nAC R\nAN Range\nAL GND\nAH FL100\nV X=47:01:30 N 011:00:00 E\nDC 0.5\n\n"
			+"AC C\nAN Charlie\nAL 1500ft\nAH FL195\nDP 47:00:00 N 010:57:00 E\nDP 47:00:00 N 010:59:00 E\nDP 47:04:00 N 010:59:00 E\nDP 47:04:00 N 010:57:00 E\n\n"
			+"AC E\nAN High\nAL FL250\nAH 3000m\nDP 46:00:00 N 012:00:00 E\nDP 46:00:00 N 013:00:00 E\nDP 48:00:00 N 013:00:00 E\n";
	JAirspaceArray airspaces;

	@Before
	public void setUp() throws Exception {
		TestData.NewSavePath();
		// The folder and file are written before LoadData so the loaded array includes these three
		// airspaces.
		new File(Main.SavePath, "airspace").mkdirs();
		Files.write(new File(Main.SavePath, "airspace/test.txt").toPath(), OPENAIR.getBytes());
		Main.LoadData();
		airspaces=Main.airspace;
	}

	/**
	 * A fix at 12:00:00 whose GPS and barometric heights are both the given value; the 3D tests
	 * read it as metres.
	 */
	static JLogpoint Point(double lat, double lon, int height) {
		return new JLogpoint("120000", lat, lon, height, height);
	}

	@Test
	public void startReadsTheOpenAirFiles() {
		assertEquals(3, airspaces.list.size());
		JAirspace range=airspaces.list.get(0);
		assertEquals("Range", range.Name);
		assertEquals("R", range.AirspaceClassStr);
		assertEquals(0, range.getFloorFt());
		// AH FL100 gives 100 × 100 = 10000 ft, and AL GND gives 0.
		assertEquals(10000, range.getCeilingFt());
		assertEquals(4, airspaces.list.get(1).polylist.size());
	}

	@Test
	public void altitudes() {
		assertEquals(0, JAirspace.ParseAltitudeFt("GND"));
		assertEquals(9500, JAirspace.ParseAltitudeFt("FL95"));
		assertEquals(1500, JAirspace.ParseAltitudeFt("1500 ft AMSL"));
		// 3000 m / 0.3048 m per ft = 9842.5, which comes out as 9843.
		assertEquals(9843, JAirspace.ParseAltitudeFt("3000m"));
		// UNL maps to the fixed top of 99999.
		assertEquals(99999, JAirspace.ParseAltitudeFt("UNL"));
	}

	@Test
	public void circleBecomesAPolygonOfItsRadius() {
		JAirspace range=airspaces.list.get(0);
		// At least 72 points means no more than 5° between neighbouring points around the circle.
		assertTrue(range.polylist.size()>=72);
		org.jdesktop.swingx.mapviewer.GeoPosition center=new org.jdesktop.swingx.mapviewer.GeoPosition(47.025, 11);
		// DC 0.5 is a radius of 0.5 NM, and 0.5 × 1.852 = 0.926, so CalcDistance gives km here.
		// The centre 47:01:30 N is 47.025.
		for (org.jdesktop.swingx.mapviewer.GeoPosition p : range.polylist) assertEquals(0.926, JAirspace.CalcDistance(center, p), 0.001);
	}

	@Test
	public void insideOutsideAndAboveTheCeiling() {
		JAirspace charlie=airspaces.list.get(1);
		// 10.98E lies between 10.95E and 10.9833E, while 11.01E lies east of the polygon. The 2D
		// test ignores height.
		assertTrue(charlie.containsPoint(Point(47.02, 10.98, 1000)));
		assertFalse(charlie.containsPoint(Point(47.02, 11.01, 1000)));
		// Heights count as metres: 300 m is below the 1500 ft (457 m) floor, 1000 m is inside, and
		// 6000 m is above FL195 (about 5944 m).
		assertFalse(charlie.containsPoint3D(Point(47.02, 10.98, 300)));
		assertTrue(charlie.containsPoint3D(Point(47.02, 10.98, 1000)));
		assertFalse(charlie.containsPoint3D(Point(47.02, 10.98, 6000)));
		// Class C may not be entered, class E may.
		assertFalse(charlie.isAllowedToFlyIn());
		assertTrue(airspaces.list.get(2).isAllowedToFlyIn());
	}

	@Test
	public void flightLevelOrder() {
		// The constructor string is the floor, here FL200.
		JAirspace fl200=new JAirspace("FL200");
		assertTrue(airspaces.list.get(0).compareTo(fl200)>=0);
		assertTrue(airspaces.list.get(1).compareTo(fl200)>=0);
		// Range (GND) and Charlie (1500ft) have lower floors and compare as not less than FL200.
		// High, with its FL250 floor, compares as less, so sorting puts higher floors first.
		assertTrue(airspaces.list.get(2).compareTo(fl200)<0);
	}

	@Test
	public void exportedFileReadsBackToTheSameAirspaces() throws Exception {
		File file=new File(Main.SavePath, "out.openair.txt");
		// addToFile appends, so all three airspaces end up one after another in the same file.
		for (JAirspace a : airspaces.list) a.addToFile(file.getPath());
		JAirspaceArray back=new JAirspaceArray();
		back.Import(file.getPath());
		assertEquals(airspaces.list.size(), back.list.size());
		for (int i=0;i<back.list.size();i++) {
			JAirspace a=airspaces.list.get(i), b=back.list.get(i);
			assertEquals(a.toString(), b.toString());
			assertEquals(a.polylist.size(), b.polylist.size());
			// Points may move by up to 0.05 km through the coordinate text of the export.
			for (int j=0;j<a.polylist.size();j++) assertEquals(0, JAirspace.CalcDistance(a.polylist.get(j), b.polylist.get(j)), 0.05);
		}
	}

	@Test
	public void flightThroughTheRangeViolatesItOnce() throws Exception {
		// The test flight flies north along 11E from 47N, through the circle around 47:01:30N 11E.
		JFlight flight=JFlightlist.flightlist.AddIGCFlight(TestData.WriteIGC(new File(Main.SavePath), "v.igc").getPath());
		// Selecting loads the flight's fixes before the check runs.
		flight.SetSelected(true);
		assertTrue(flight.DoesViolateAirspace());
		List<JAirspaceBlock> blocks=flight.getAirspaceBlocks();
		// The flight stays on 11E, east of Charlie's 10.983E edge and west of High's 12E, so only
		// Range gives a block.
		assertEquals(1, blocks.size());
		assertEquals("Range", blocks.get(0).getAirspace().Name);
		// The circle spans 47.0167N to 47.0333N, flown 200 s to 400 s after the start at 10:01.
		assertEquals(10*3600+60+200, blocks.get(0).getEntryTime().GetSeconds(), 3);
		assertEquals(10*3600+60+400, blocks.get(0).getExitTime().GetSeconds(), 3);
		JFlightlistTableModel model=new JFlightlistTableModel();
		// Column 34 of the flight table holds the airspace icon, and entry 1 of
		// icon_airspace_violation is expected for this flight.
		assertEquals(model.icon_airspace_violation[1], model.getValueAt(0, 34));
		// The height chart of the flight shows the airspace box.
		JFlightlist.flightlist.SaveToFile();
		// The list is saved first. After the start, the flight is expected at table row 0, and
		// selecting it draws a height chart with one annotation.
		MainTest.Start();
		SwingUtilities.invokeAndWait(() -> JFlightlist.flightTabelle.setRowSelectionInterval(0, 0));
		assertEquals(1, Main.Views().get(0).t_chart.getXYPlot().getAnnotations().size());
		MainTest.Stop();
	}

	@Test
	public void mapFiltersByClassAndArea() throws Exception {
		MainTest.Start();
		JView view=Main.Views().get(0);
		// With restricted airspaces hidden, class R fails LuftraumCheck, while C and an unknown
		// class pass.
		view.view_airspace_restricted=false;
		TestData.ShowMap(view, airspaces.list.get(1).polylist);
		JMapPanel map=(JMapPanel)view.panel;
		assertFalse(map.LuftraumCheck("R"));
		assertTrue(map.LuftraumCheck("C"));
		assertTrue(map.LuftraumCheck("XYZ"));
		assertTrue(map.AirSpaceinView(1));
		// Zooming to 10N 10E, far from Charlie, takes airspace 1 out of view.
		SwingUtilities.invokeAndWait(() -> ((JMapPanel)view.panel).ZoomTo(new java.util.HashSet<>(List.of(new org.jdesktop.swingx.mapviewer.GeoPosition(10, 10), new org.jdesktop.swingx.mapviewer.GeoPosition(10.01, 10.01)))));
		assertFalse(map.AirSpaceinView(1));
		MainTest.Stop();
	}

	@Test
	public void settingsDialogAndExportOfTheShownAirspaces() throws Exception {
		MainTest.Start();
		JView view=Main.Views().get(0);
		TestData.ShowMap(view, airspaces.list.get(0).polylist);
		String[] level=new String[1];
		// Swing timer events still run on the event thread while the modal dialog holds
		// invokeAndWait. The timer polls every 200 ms, reads the level label, unticks class C,
		// sets the slider to 150 and presses OK. level is an array so the lambda can write to it.
		javax.swing.Timer settings=new javax.swing.Timer(200, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isShowing()) {
					level[0]=TestData.Find((java.awt.Container)w, javax.swing.JLabel.class, null).getText();
					TestData.Find((java.awt.Container)w, javax.swing.JCheckBox.class, "C").setSelected(false);
					TestData.Find((java.awt.Container)w, javax.swing.JSlider.class, null).setValue(150);
					TestData.Find((java.awt.Container)w, javax.swing.JButton.class, "OK").doClick();
				}
			}
		});
		settings.start();
		SwingUtilities.invokeAndWait(() -> view.action_airspacesettings.intern().trigger(view.intern()));
		settings.stop();
		// The label is read before the slider is moved, so it still shows the starting level.
		assertEquals("FL 200", level[0]);
		assertFalse(view.view_airspace_c);
		assertEquals(150, view.view_flightlevel);
		assertFalse(((JMapPanel)view.panel).LuftraumCheck("C"));

		File file=new File(Main.SavePath, "shown");
		// Answers the export dialogs with the target file and the Save and OK buttons. It is
		// stopped once the export has returned.
		javax.swing.Timer answer=TestData.AnswerDialogs(file, null, JLocale.International.getString("Save"), "OK");
		SwingUtilities.invokeAndWait(() -> view.action_exportairspace.intern().trigger(view.intern()));
		answer.stop();
		JAirspaceArray back=new JAirspaceArray();
		// The export adds .openair.txt to the chosen name.
		back.Import(file.getPath()+".openair.txt");
		// Only Range is written: class C is now hidden, and High lies at 12E to 13E, outside the
		// map shown around Range.
		assertEquals(1, back.list.size());
		assertEquals("Range", back.list.get(0).Name);
		MainTest.Stop();
	}
}
