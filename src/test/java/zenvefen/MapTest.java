/*
 * Drives the map view against a local tile server run as a python3 process. start takes a free
 * port and writes a tile-server settings file for that port into the new save folder before the
 * frame is built. It then imports two flights at different positions, switches the first view to
 * map mode and selects both rows. All tests share that view, its map panel and the flights. stop
 * saves, disposes the frame and ends the server process.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXMapViewer;
import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bibliothek.gui.dock.action.SelectableDockAction;

/**
 * The map view over the stand-in tile server of stubs/.
 */
public class MapTest {
	static Process tiles;
	static JView view;
	static JMapPanel map;
	static JFlight north, south;

	@BeforeClass
	public static void start() throws Exception {
		String savepath=TestData.NewSavePath();
		// Port 0 lets the system pick a free port; the socket is closed so that the server process
		// can bind it.
		ServerSocket free=new ServerSocket(0);
		int port=free.getLocalPort();
		free.close();
		tiles=new ProcessBuilder("python3", "stubs/tileserver.py", String.valueOf(port)).start();
		// Blocks until the server prints its first line, so it is running before the frame asks
		// for tiles.
		new BufferedReader(new InputStreamReader(tiles.getInputStream())).readLine();
		String url="http://localhost:"+port;
		// Written into the save folder before start, so the tile server list holds map servers m
		// and r and overlay g, each with a {z}/{x}/{y} template on the local port.
		Files.write(new File(savepath, JTileServer.SETTINGSFILE).toPath(), ("<tileservers><map name=\"m\" url=\""+url+"/map/{z}/{x}/{y}.png\"/>"
				+"<map name=\"r\" url=\""+url+"/relief/{z}/{x}/{y}.png\"/><overlay name=\"g\" url=\""+url+"/grid/{z}/{x}/{y}.png\"/></tileservers>").getBytes());
		MainTest.Start();
		// North starts at 47.5N 11.0E and south at 47.0N 11.6E, so the map has to fit both tracks.
		north=JFlightlist.flightlist.AddIGCFlight(TestData.WriteIGC(new File(savepath), "n.igc", 47.5, 11.0).getPath());
		south=JFlightlist.flightlist.AddIGCFlight(TestData.WriteIGC(new File(savepath), "s.igc", 47.0, 11.6).getPath());
		view=Main.Views().get(0);
		SwingUtilities.invokeAndWait(() -> {
			// Mode 5 makes the view's panel a JMapPanel. The panel is read after invokeAndWait
			// because ReDraw replaces it.
			view.viewmode=5;
			view.ReDraw();
			JFlightlist.RowsInserted(0, 1);
			JFlightlist.flightTabelle.setRowSelectionInterval(0, 1);
		});
		map=(JMapPanel)view.panel;
	}

	@AfterClass
	public static void stop() throws Exception {
		MainTest.Stop();
		tiles.destroy();
	}

	@Test
	public void selectionCentresTheMapOnBothTracks() throws Exception {
		// Every fix of both flights must land on a pixel inside the viewer.
		Rectangle shown=new Rectangle(0, 0, map.kit.getMainMap().getWidth(), map.kit.getMainMap().getHeight());
		for (JFlight f : new JFlight[]{north, south}) {
			for (JLogpoint p : f.logpointlist)
				assertTrue(shown.contains(map.kit.getMainMap().convertGeoPositionToPoint(new GeoPosition(p.lattitude, p.longitude))));
		}
		// Later redraws keep the user's view.
		SwingUtilities.invokeAndWait(() -> {
			map.kit.getMainMap().setZoom(map.kit.getMainMap().getZoom()+1);
			view.ReDraw();
		});
		// The flag is still false after a zoom and a redraw, so the redraw does not centre the map
		// again.
		assertEquals(false, view.map_reposition_viewport);
	}

	@Test
	public void mapShownAgainShowsTheSelectedFlights() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Switching to the height chart and back builds a new map panel; validate lays it out
			// so the viewer has a size before the check.
			view.action_height.intern().trigger(view.intern());
			view.action_map.intern().trigger(view.intern());
			Main.frame.validate();
		});
		map=(JMapPanel)view.panel;
		selectionCentresTheMapOnBothTracks();
	}

	@Test
	public void varioGradientWithoutAntialias() throws Exception {
		JXMapViewer viewer=map.kit.getMainMap();
		BufferedImage image=new BufferedImage(viewer.getWidth(), viewer.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g=image.createGraphics();
		// The hint is set on so that Paint can be seen to turn it off.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		map.view_antialias=false;
		// Colours the track by type 0, the vario, in scheme 0, which runs from black at the lowest
		// value to white at the highest.
		map.view_trackcolortype=0;
		map.view_trackcolor=0;
		SwingUtilities.invokeAndWait(() -> map.Paint(g, viewer, image.getWidth(), image.getHeight()));
		assertEquals(RenderingHints.VALUE_ANTIALIAS_OFF, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
		// Climbing at 1 m/s is the highest vario of the flight: white in the hot scheme.
		Point2D at=viewer.convertGeoPositionToPoint(new GeoPosition(north.logpointlist.get(300).lattitude, north.logpointlist.get(300).longitude));
		assertEquals(Color.WHITE.getRGB(), image.getRGB((int)at.getX(), (int)at.getY()));
	}

	@Test
	public void trackColours() {
		// The arguments are value, min, max and scheme. Scheme 1 runs from hue 0.66 at min to red
		// at max; scheme 2 gives 0 and 2 of the range 0..10 the same colour.
		assertEquals(Color.BLACK, JMapPanel.SchemeColor(0, 0, 10, 0));
		assertEquals(Color.WHITE, JMapPanel.SchemeColor(10, 0, 10, 0));
		assertEquals(Color.getHSBColor(0.66f, 1, 1), JMapPanel.SchemeColor(0, 0, 10, 1));
		assertEquals(Color.RED, JMapPanel.SchemeColor(10, 0, 10, 1));
		assertEquals(JMapPanel.SchemeColor(0, 0, 10, 2), JMapPanel.SchemeColor(2, 0, 10, 2));
		// Fix 300 climbs at 1 m/s, flies about 33 km/h, 1261 m GPS height, 2.24 km from the first fix.
		assertEquals(1.0, JMapPanel.TrackValue(north, 300, 0), 1e-9);
		assertEquals(1261, JMapPanel.TrackValue(north, 300, 1), 0);
		assertEquals(33, JMapPanel.TrackValue(north, 300, 2), 1);
		assertEquals(2.24, JMapPanel.TrackValue(north, 300, 3), 0.02);
	}

	@Test
	public void tilesComeFromTheSettingAndTheStandIn() throws Exception {
		JTileServer server=Main.tileServerList.get(0);
		// TileURL fills the template: x 544, y 361 and zoom 10 give 10/544/361.
		assertEquals(server.url.replace("{z}/{x}/{y}", "10/544/361"), server.TileURL(544, 361, 10));
		// The factory is asked with zoom maxzoom − 10 and must build the same URL as level 10, so
		// it converts between the two ways of counting zoom.
		String tile=JMapPanel.Factory(server).getInfo().getTileUrl(544, 361, server.maxzoom-10);
		assertEquals(server.TileURL(544, 361, 10), tile);
		BufferedImage image=ImageIO.read(new URL(tile));
		assertEquals(256, image.getWidth());
		// The relief path returns a different image from the map path for the same tile.
		assertNotEquals(ImageIO.read(new URL(tile.replace("/map/", "/relief/"))).getRGB(100, 100), image.getRGB(100, 100));
	}

	@Test
	public void choosingServersInTheMenuSwitchesTheView() throws Exception {
		// Selects the first map server and the first overlay through their dock actions for this
		// view, as the menu does.
		SwingUtilities.invokeAndWait(() -> {
			((SelectableDockAction)Main.tileServerList.get(0).rbutton.intern()).setSelected(view.intern(), true);
			((SelectableDockAction)Main.OverlayTileServerList.get(0).cbutton.intern()).setSelected(view.intern(), true);
		});
		assertEquals(0, view.view_tileserver);
		assertEquals(Main.tileServerList.get(0), ((JMapPanel)view.panel).current);
		assertEquals(2, view.view_overlaytileserver);
		// The settings written for the view carry the same overlay value.
		assertEquals(2, new JSettingsfile().write(view).view_overlaytileserver);
		// A stored server that the setting no longer has leaves the shown one.
		view.view_tileserver=5;
		SwingUtilities.invokeAndWait(() -> view.ReDraw());
		assertEquals(Main.tileServerList.get(0), ((JMapPanel)view.panel).current);
		view.view_tileserver=0;
	}

	@Test
	public void crosshairTimeGivesTheFixOnTheMap() {
		// selected_logpoint is a time in milliseconds from Main.refdatum. The fix at exactly that
		// time is index 100, while 0 matches no fix and gives −1.
		JFlightlist.selected_logpoint=north.logpointlist.get(100).time.GetMillisecond(Main.refdatum);
		assertEquals(100, JMapPanel.CrosshairFix(north));
		JFlightlist.selected_logpoint=0;
		assertEquals(-1, JMapPanel.CrosshairFix(north));
	}
}
