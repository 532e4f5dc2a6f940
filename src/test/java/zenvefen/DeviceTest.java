/*
 * Tests the Flymaster device code against a Python stub process. The stub plays the GPS on
 * SavePath/gps and keeps its waypoints and airspaces in state.json, which the tests read to see
 * what was sent. The stub starts once for the class and is destroyed at the end. Tests run in name
 * order, and the last one starts the program to send and read through the view's buttons. Swing
 * timers answer dialogs by pressing buttons by their text while invokeAndWait waits.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CButton;
import zenvefen.airspace.JAirspace;
import zenvefen.airspace.JAirspaceArray;
import zenvefen.device.JDeviceSettings;
import zenvefen.device.JFlymaster;

/**
 * The GPS device against the stand-in device of stubs/ on a socat pseudo-terminal pair.
 */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class DeviceTest {
	/**
	 * The stub process, ended in stop.
	 */
	static Process stub;
	static String port;
	/**
	 * JSON state of the stub, starting with one waypoint and no airspaces.
	 */
	static File state;

	@BeforeClass
	public static void start() throws Exception {
		TestData.NewSavePath();
		state=new File(Main.SavePath, "state.json");
		Files.write(state.toPath(), "{\"waypoints\": [\"4730.000,N,01115.000,E,1800,Gipfel\"], \"airspaces\": []}".getBytes());
		port=Main.SavePath+"/gps";
		stub=new ProcessBuilder("python3", "stubs/gpsdevice.py", "--port", port, "--state", state.getPath()).start();
		// Waits for the stub's first output line before any test uses the port.
		new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
	}

	@AfterClass
	public static void stop() {
		stub.destroy();
	}

	/**
	 * Clicks every button with the given text in any showing dialog.
	 */
	static void Press(String text) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) Press((Container)w, text);
	}

	static void Press(Container c, String text) {
		for (Component child : c.getComponents()) {
			// A matching button is clicked and not searched further; any other container is
			// searched recursively.
			if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText())) ((AbstractButton)child).doClick();
			else if (child instanceof Container) Press((Container)child, text);
		}
	}

	@Test
	public void waypointsAndAirspacesToAndFromTheDevice() throws Exception {
		JFlymaster device=new JFlymaster(port);
		ArrayList<JWayPoint> read=device.ReadWayPoints();
		assertEquals(1, read.size());
		assertEquals("Gipfel", read.get(0).name);
		// 4730.000,N is 47° 30', or 47.5; 01115.000,E is 11° 15', or 11.25.
		assertEquals(47.5, read.get(0).latitude, 1e-6);
		assertEquals(11.25, read.get(0).longitude, 1e-6);
		assertEquals(1800, read.get(0).height, 0);

		ArrayList<JWayPoint> send=new ArrayList<JWayPoint>();
		// Longitude comes first: -3.5 becomes 00330.000,W, and latitude -33.25 becomes 3315.000,S.
		send.add(new JWayPoint(-3.5, -33.25, 120, "Sur", ""));
		device.SendWayPoints(send);
		String held=new String(Files.readAllBytes(state.toPath()));
		assertTrue(held, held.contains("3315.000,S,00330.000,W,120,Sur"));

		JAirspaceArray airspaces=new JAirspaceArray();
		// The constructor string is the floor, sent as GND.
		JAirspace a=new JAirspace("GND");
		a.AirspaceClassStr="R";
		a.Name="Range";
		a.CeilingStr="FL100";
		a.polylist.add(new org.jdesktop.swingx.mapviewer.GeoPosition(47, 11));
		airspaces.list.add(a);
		device.SendAirspace(airspaces);
		held=new String(Files.readAllBytes(state.toPath()));
		// Expects a PFMASP sentence with class, floor, ceiling and name, and a PFMAPT sentence for
		// the point 47N 11E as 4700.000,N,01100.000,E.
		assertTrue(held, held.contains("PFMASP,R,GND,FL100,Range") && held.contains("PFMAPT,4700.000,N,01100.000,E"));
	}

	@Test
	public void settingsDialogSavesAndAttachesTheDevice() throws Exception {
		Main.DeviceSettings=new JDeviceSettings();
		Timer save=new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// The first two combo boxes found depth first: device type, then port.
					JComboBox[] boxes=new JComboBox[2];
					SetBoxes((Container)w, boxes, new int[1]);
					boxes[0].setSelectedItem("Flymaster GPS");
					boxes[1].setSelectedItem(port);
					Press(JLocale.International.getString("Save"));
				}
			}
		});
		save.start();
		SwingUtilities.invokeAndWait(() -> Main.DeviceSettings.JDeviceSettingsDialog());
		save.stop();
		// Saving attaches a JFlymaster and writes the settings read back below.
		assertTrue(Main.DeviceSettings.device instanceof JFlymaster);
		JDeviceSettings read=new JDeviceSettings().ReadDeviceSettings();
		assertEquals(port, read.serialport);
		assertEquals("Flymaster GPS", read.devicetype);
	}

	/**
	 * A depth-first search that fills boxes in order up to two; n is one counter shared across the
	 * recursion.
	 */
	static void SetBoxes(Container c, JComboBox[] boxes, int[] n) {
		for (Component child : c.getComponents()) {
			if (child instanceof JComboBox && n[0]<2) boxes[n[0]++]=(JComboBox)child;
			else if (child instanceof Container) SetBoxes((Container)child, boxes, n);
		}
	}

	@Test
	public void withoutDeviceTheUserIsTold() throws Exception {
		JDeviceSettings none=new JDeviceSettings();
		Timer ok=new Timer(300, e -> Press("OK"));
		ok.start();
		// With no device set, a message is shown, which the timer closes with OK.
		SwingUtilities.invokeAndWait(() -> none.SendWPToDevice(new ArrayList<JWayPoint>()));
		ok.stop();
		assertEquals(null, none.device);
	}

	@Test
	public void sentenceRules() {
		// The NMEA checksum is the XOR of the characters between $ and *. Here P^F^M^W^P^L = 0x10,
		// written as two hex digits and ended by CR LF.
		assertEquals("$PFMWPL*10\r\n", JFlymaster.Sentence("PFMWPL"));
		assertEquals("PFMWPL", JFlymaster.Body("$PFMWPL*10"));
		// A checksum that does not match gives null.
		assertEquals(null, JFlymaster.Body("$PFMWPL*11"));
		// 0.508333333 × 60 = 30.5 minutes; 2 is the number of degree digits.
		assertEquals("4730.500,N", JFlymaster.Coordinate(47.508333333, 2, 'N', 'S'));
		// W makes 11° 15' negative.
		assertEquals(-11.25, JFlymaster.Degrees("01115.000", "W"), 1e-9);
	}

	/**
	 * Clicks the title-bar button of the view with the text of the key.
	 */
	static void Click(JView view, String key, Timer answer) throws Exception {
		CAction found=null;
		for (int i=0;i<view.getActionCount();i++) {
			// If several buttons match, the last one wins.
			if (view.getAction(i) instanceof CButton && JLocale.International.getString(key).equals(((CButton)view.getAction(i)).getText())) found=view.getAction(i);
		}
		assertNotNull(key, found);
		CAction action=found;
		// Triggers on the event thread; the answering timer is stopped once the action returns.
		SwingUtilities.invokeAndWait(() -> action.intern().trigger(view.intern()));
		answer.stop();
	}

	@Test
	public void zViewsSendAndReadThroughTheStandIn() throws Exception {
		new File(Main.SavePath, "airspace").mkdirs();
		// Written before the program starts, so Main.airspace holds the three airspaces.
		Files.write(new File(Main.SavePath, "airspace/a.txt").toPath(), AirspaceTest.OPENAIR.getBytes());
		MainTest.Start();
		Main.DeviceSettings.device=new JFlymaster(port);
		// Longitude 11.5 and latitude 47.25, sent below as 4715.000,N,01130.000,E.
		Main.WayPointTable.Add(new JWayPoint(11.5, 47.25, 1500, "Alm", ""));
		JView view=Main.Views().get(0);
		SwingUtilities.invokeAndWait(() -> {
			view.viewmode=10;
			view.ReDraw();
		});
		Click(view, "ExportWaypointDevice", TestData.AnswerDialogs(null, null, "OK"));
		assertTrue(new String(Files.readAllBytes(state.toPath())).contains("4715.000,N,01130.000,E,1500,Alm"));
		Click(view, "ImportWaypointDevice", TestData.AnswerDialogs(null, null, "OK"));
		// Reading back from the device adds a second row, Alm.
		assertEquals(2, Main.WayPointTable.getRowCount());
		assertEquals("Alm", Main.WayPointTable.getValueAt(1, 0));

		TestData.ShowMap(view, Main.airspace.list.get(1).polylist);
		// Charlie, at index 1, is in view and is sent as class C with floor 1500ft and ceiling
		// FL195.
		TestData.Trigger(view, "action_exportairspacedevice", TestData.AnswerDialogs(null, null, JLocale.International.getString("Save"), "OK"));
		String held=new String(Files.readAllBytes(state.toPath()));
		assertTrue(held, held.contains("PFMASP,C,1500ft,FL195,Charlie"));
		MainTest.Stop();
	}
}
