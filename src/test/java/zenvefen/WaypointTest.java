/*
 * Exercises the waypoint table against a freshly started application: before each test a new save
 * path is set, Main is started and a timer answers dialogs with "OK"; after each test both are
 * stopped. Files are written into the save path and imported on the Swing event thread, then the
 * table's waypoint list and its row model are checked. Other tests cover editing, deleting and
 * filtering, a view's filter combo box, map painting, and a stop and restart after which the
 * waypoints must be loaded again.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The waypoint table with its imports, export, filter field, map display and file.
 */
public class WaypointTest {
	JWaypointTable table;
	Timer answer;

	@Before
	public void setUp() throws Exception {
		TestData.NewSavePath();
		MainTest.Start();
		table=Main.WayPointTable;
		// The timer is kept in a field so tearDown can stop it.
		answer=TestData.AnswerDialogs(null, null, "OK");
	}

	@After
	public void tearDown() throws Exception {
		answer.stop();
		MainTest.Stop();
	}

	File Write(String name, String text) throws Exception {
		File file=new File(Main.SavePath, name);
		// Files.write creates or truncates the file, so reusing a name replaces its earlier text.
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	void Import(File file) throws Exception {
		// invokeAndWait runs the import on the event thread and returns only after it has
		// finished, so the assertions see the result.
		SwingUtilities.invokeAndWait(() -> table.Import(file.getPath()));
	}

	@Test
	public void gpxImportTakesTheTypeFromTheName() throws Exception {
		Import(Write("a.gpx", "<?xml version=\"1.0\"?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"t\">"
				+"<wpt lat=\"47.5\" lon=\"11.25\"><ele>1800</ele><name>Startplatz Nord</name><desc>grass</desc></wpt>"
				+"<wpt lat=\"47.4\" lon=\"11.2\"><name>Landeplatz Wiese</name></wpt>"
				+"<wpt lat=\"47.3\" lon=\"11.1\"><name>Kreuz</name></wpt><wpt lat=\"47.2\" lon=\"11.0\"/></gpx>"));
		// All four wpt elements are imported, including the last one, which has no name and no
		// elevation.
		assertEquals(4, table.waypoints.wplist.size());
		JWayPoint start=table.waypoints.wplist.get(0);
		// The name "Startplatz Nord" gives a start type and leaves "Nord" as the site.
		assertEquals(JWayPoint.Type_Start, start.type);
		assertEquals("Nord", start.site);
		assertEquals(1800, start.height, 0);
		assertEquals(47.5, start.latitude, 0);
		assertEquals(JWayPoint.Type_Landing, table.waypoints.wplist.get(1).type);
		// The second waypoint has no ele element, so its height is 0.
		assertEquals(0, table.waypoints.wplist.get(1).height, 0);
		assertEquals(JWayPoint.Type_Waypoint, table.waypoints.wplist.get(2).type);
		assertEquals(4, table.getRowCount());
	}

	@Test
	public void cupImportInFeetAndMetres() throws Exception {
		Import(Write("b.cup", "name,code,country,lat,lon,elev,style\n\"Alm\",ALM,AT,4730.500N,01115.000E,1000.0ft,1\n"
				+"\"Hotspot Berg\",HB,AT,4700.000N,01100.000E,800m,1,hotspot\n-----Related Tasks-----\n\"X\",X,AT,4700.000N,01100.000E,1m,1\n"));
		// Only two rows are imported: the header line and the row after "-----Related Tasks-----"
		// are skipped.
		assertEquals(2, table.waypoints.wplist.size());
		JWayPoint alm=table.waypoints.wplist.get(0);
		// The latitude 4730.500N is 47 degrees and 30.5 minutes, so 47.50833…, and the longitude
		// 01115.000E is 11 degrees and 15 minutes, so 11.25.
		assertEquals(47+30.5/60, alm.latitude, 1e-9);
		assertEquals(11.25, alm.longitude, 1e-9);
		// 1000.0ft is converted to metres: 1000 × 0.3048 = 304.8.
		assertEquals(304.8, alm.height, 1e-9);
		assertEquals(800, table.waypoints.wplist.get(1).height, 0);
		// The second row, whose name and trailing field mention a hotspot, is imported as a
		// thermal.
		assertEquals(JWayPoint.Type_Thermal, table.waypoints.wplist.get(1).type);
	}

	@Test
	public void wptExportReadsBack() throws Exception {
		table.Add(new JWayPoint(11.25, 47.5, 1800.5, "Gipfel Kreuz", "Berg", "", JWayPoint.Type_Thermal));
		table.Add(new JWayPoint(-3.5, -33.25, 12, "Sur", "", "cross", JWayPoint.Type_Landing));
		File file=new File(Main.SavePath, "c.wpt");
		// Written with a decimal comma locale.
		java.util.Locale locale=java.util.Locale.getDefault();
		// Under the German locale decimals are formatted with a comma, so the read back below
		// checks that the export is independent of locale.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		table.waypoints.ExportWPT(file.getPath(), table.Shown(false));
		java.util.Locale.setDefault(locale);
		JWaypointList back=new JWaypointList();
		// ImportWPT returns the number of waypoints read, and -1 for a file that holds only the
		// two header lines.
		assertEquals(2, back.ImportWPT(file.getPath()));
		for (int i=0;i<2;i++) {
			JWayPoint a=table.waypoints.wplist.get(i), b=back.wplist.get(i);
			assertEquals(a.name, b.name);
			assertEquals(a.latitude, b.latitude, 1e-5);
			assertEquals(a.longitude, b.longitude, 1e-5);
			// The tolerance of 0.5 allows 1800.5 to come back as 1800 or 1801.
			assertEquals(a.height, b.height, 0.5);
			assertEquals(a.site, b.site);
			assertEquals(a.description, b.description);
			assertEquals(a.type, b.type);
		}
		assertEquals(-1, back.ImportWPT(Write("bad.wpt", "OziExplorer\nWGS 84\n").getPath()));
	}

	@Test
	public void addDeleteAndFilter() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			table.Add(new JWayPoint(0d, 0d, 0d, "name", ""));
			table.Add(new JWayPoint(1, 1, 1, "Alm", "Ost", "Hütte", 0));
			table.Add(new JWayPoint(2, 2, 2, "Gipfel", "", "", 0));
		});
		assertEquals("name", table.getValueAt(0, 0));
		assertEquals(0.0, table.getValueAt(0, 3));
		// Column 3 is the latitude and column 6 the type; the text "Landing" becomes Type_Landing.
		table.setValueAt(47.5, 0, 3);
		table.setValueAt("Landing", 0, 6);
		assertEquals(47.5, table.waypoints.wplist.get(0).latitude, 0);
		assertEquals(JWayPoint.Type_Landing, table.waypoints.wplist.get(0).type);
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			table.DeleteSelected();
			// Once row 0 is deleted, "ost" matches only Alm, through its site "Ost" and without
			// regard to case.
			table.Filter("ost");
		});
		assertEquals(1, table.getRowCount());
		assertEquals("Alm", table.getValueAt(0, 0));
		// "hü" matches the description "Hütte".
		SwingUtilities.invokeAndWait(() -> table.Filter("hü"));
		assertEquals(1, table.getRowCount());
		// An empty filter shows every remaining row again.
		SwingUtilities.invokeAndWait(() -> table.Filter(""));
		assertEquals(2, table.getRowCount());
	}

	@Test
	public void filterFieldInTheWaypointsView() throws Exception {
		table.Add(new JWayPoint(1, 1, 1, "Alm", "", "", 0));
		table.Add(new JWayPoint(2, 2, 2, "Gipfel", "", "", 0));
		JView view=Main.Views().get(0);
		SwingUtilities.invokeAndWait(() -> {
			view.viewmode=10;
			view.ReDraw();
		});
		// The combo box is editable, and its editor component is the text field the user types
		// into.
		JTextField editor=(JTextField)view.waypoint_filterfield.box.getEditor().getEditorComponent();
		SwingUtilities.invokeAndWait(() -> {
			editor.setText(" GIP ");
			// The Enter key release applies the typed text; " GIP " still matches "Gipfel", so the
			// filter ignores the surrounding spaces and the case.
			editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		assertEquals(1, table.getRowCount());
		assertEquals("Gipfel", table.getValueAt(0, 0));
		// Choosing an item in the combo box also applies it as the filter.
		SwingUtilities.invokeAndWait(() -> view.waypoint_filterfield.box.setSelectedItem("alm"));
		assertEquals("Alm", table.getValueAt(0, 0));
		SwingUtilities.invokeAndWait(() -> view.waypoint_filterfield.box.setSelectedItem("gip"));
		assertEquals("Gipfel", table.getValueAt(0, 0));
		// Earlier entries stay in the list.
		assertEquals(2, view.waypoint_filterfield.box.getItemCount());
	}

	@Test
	public void mapShowsTheSwitchedOnTypesAndWaypointsSurviveARestart() throws Exception {
		table.Add(new JWayPoint(11.0, 47.0, 900, "Launch", "", "", JWayPoint.Type_Start));
		table.Add(new JWayPoint(11.02, 47.02, 900, "Thermal", "", "", JWayPoint.Type_Thermal));
		// A GPX waypoint has only its site: the site is its label.
		table.Add(new JWayPoint(11.01, 47.01, 900, "", "Wiese", "", JWayPoint.Type_Start));
		JView view=Main.Views().get(0);
		view.view_wplaunch=true;
		BufferedImage image=new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		Point2D[] at=new Point2D[3];
		SwingUtilities.invokeAndWait(() -> {
			view.viewmode=5;
			view.ReDraw();
			JMapPanel map=(JMapPanel)view.panel;
			// The map and its kit are sized to match the 600 by 400 image, so that converted
			// positions point to pixels inside it.
			map.setSize(600, 400);
			map.doLayout();
			map.kit.setSize(600, 400);
			map.kit.doLayout();
			// Zooming to the two outer positions brings all three waypoints onto the map area.
			map.ZoomTo(new java.util.HashSet<>(java.util.List.of(new GeoPosition(47.0, 11.0), new GeoPosition(47.02, 11.02))));
			at[0]=map.kit.getMainMap().convertGeoPositionToPoint(new GeoPosition(47.0, 11.0));
			at[1]=map.kit.getMainMap().convertGeoPositionToPoint(new GeoPosition(47.02, 11.02));
			at[2]=map.kit.getMainMap().convertGeoPositionToPoint(new GeoPosition(47.01, 11.01));
			map.Paint(image.createGraphics(), map.kit.getMainMap(), 600, 400);
		});
		assertEquals(Color.BLUE.getRGB(), image.getRGB((int)at[0].getX(), (int)at[0].getY()));
		assertTrue(Color.BLUE.getRGB()!=image.getRGB((int)at[1].getX(), (int)at[1].getY()));
		boolean label=false;
		// Scans a box 6 to 39 pixels to the right of the third point, from 8 pixels above to 3
		// below, for a blue pixel from the label "Wiese".
		for (int x=6;x<40;x++) for (int y=-8;y<4;y++) label|=image.getRGB((int)at[2].getX()+x, (int)at[2].getY()+y)==Color.BLUE.getRGB();
		assertTrue(label);

		MainTest.Stop();
		// Clearing the static table makes Start build a new one, so the three waypoints below must
		// be reloaded from the saved data, in their original order.
		Main.WayPointTable=null;
		MainTest.Start();
		assertEquals(3, Main.WayPointTable.waypoints.wplist.size());
		assertEquals("Thermal", Main.WayPointTable.waypoints.wplist.get(1).name);
	}
}
