/*
 * Drives the chart, statistics and log views of a running program over two imported flights. It
 * also tests the helpers beneath them: the time-series filter, flight cutting, vario, SRTM
 * heights, the category date axis and default values. The program starts once for the class with
 * both flights selected, and all tests share the static view and flights. Tests therefore run in
 * name order, and each resets the settings it changes. Mouse events go straight to
 * Main.MouseListener at pixels taken from the chart's axis, and Swing timers answer dialogs while
 * invokeAndWait waits.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import zenvefen.srtm.JSRTM;

/**
 * The chart and statistics views over two selected flights, and the rules behind them.
 */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class ChartsTest {
	/**
	 * First view of the program, set in start and used by every test.
	 */
	static JView view;
	/**
	 * The flight of list index 0; index 1 holds the second flight, which the cut tests change.
	 */
	static JFlight first;

	@BeforeClass
	public static void start() throws Exception {
		String savepath=TestData.NewSavePath();
		MainTest.Start();
		first=JFlightlist.flightlist.AddIGCFlight(TestData.WriteIGC(new File(savepath), "a.igc").getPath());
		JFlightlist.flightlist.AddIGCFlight(TestData.WriteIGC(new File(savepath), "b.igc").getPath());
		SwingUtilities.invokeAndWait(() -> {
			// Reports both new rows to the table before selecting them, so the views draw both
			// flights.
			JFlightlist.RowsInserted(0, 1);
			JFlightlist.flightTabelle.setRowSelectionInterval(0, 1);
		});
		view=Main.Views().get(0);
	}

	@AfterClass
	public static void stop() throws Exception {
		MainTest.Stop();
	}

	static void Show(int mode) throws Exception {
		// Runs on the event thread and waits, so the new chart exists when Show returns.
		SwingUtilities.invokeAndWait(() -> {
			view.viewmode=mode;
			view.ReDraw();
		});
	}

	@Test
	public void everyChartModeDrawsBothFlights() throws Exception {
		for (int mode : new int[]{2, 3, 4, 6, 8, 11}) {
			// Cleared first, so a non-null chart proves this mode drew a new one.
			view.t_chart=null;
			Show(mode);
			assertEquals(mode, view.viewmode);
			assertNotNull("mode "+mode, view.t_chart);
			// At least two series, one for each selected flight.
			assertTrue("mode "+mode, view.t_chart.getXYPlot().getDataset().getSeriesCount()>=2);
		}
	}

	@Test
	public void statisticsEveryAxisMode() throws Exception {
		// Every pair of the 22 x-axis and 17 y-axis modes, 374 charts in all, each titled with its
		// x-axis button name.
		for (int x=0;x<=21;x++) {
			for (int y=0;y<=16;y++) {
				view.t_chart=null;
				view.xaxismode=x;
				view.yaxismode=y;
				Show(7);
				assertNotNull("x "+x+" y "+y, view.t_chart);
				assertEquals(view.action_statistics_x_buttoname[x], view.t_chart.getTitle().getText());
			}
		}
		// Flights counted per day: both on 15 May 2021.
		view.xaxismode=0;
		view.yaxismode=0;
		Show(7);
		assertEquals(2.0, view.t_chart.getXYPlot().getDataset().getYValue(0, 0), 0.0);
		// Average distance over all: a flight without OLC category counts with its distance.
		JFlight second=JFlightlist.flightlist.list.get(1);
		first.olc.FlightDistance[0]=10000;
		second.olc.category=0;
		second.olc.FlightDistance[0]=20000;
		view.xaxismode=21;
		view.yaxismode=7;
		Show(7);
		// FlightDistance is in metres: (10000 + 20000) / 2 = 15000 m, shown as 15.0.
		assertEquals(15.0, view.t_chart.getXYPlot().getDataset().getYValue(0, 0), 1e-9);
		// Category and axis modes are set back so later tests see two plain flights.
		second.olc.category=-1;
		view.xaxismode=0;
		view.yaxismode=0;
	}

	@Test
	public void filterAveragesBlocksOfTenAndThirtySeconds() {
		TimeSeries in=new TimeSeries("h");
		// 100 samples one second apart, with value i at i seconds.
		for (int i=0;i<100;i++) in.add(new FixedMillisecond(i*1000L), i);
		view.filtermode=0;
		// Mode 0 passes every sample.
		assertEquals(100, view.Filter(in).getItemCount());
		view.filtermode=1;
		TimeSeries ten=view.Filter(in);
		assertEquals(10, ten.getItemCount());
		// The mean of 0 to 9 is 4.5.
		assertEquals(4.5, ten.getValue(0).doubleValue(), 1e-9);
		view.filtermode=2;
		// 100 s in 30 s blocks gives 3 items.
		assertEquals(3, view.Filter(in).getItemCount());
		view.filtermode=0;
	}

	@Test
	public void cutFlightSetsStartAndDuration() throws Exception {
		JFlight flight=JFlightlist.flightlist.list.get(1);
		// Answers the confirmation with OK.
		Timer ok=new Timer(300, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) ((JDialog)w).getRootPane().getDefaultButton().doClick();
		});
		ok.start();
		// invokeAndWait returns once the timer has closed the confirmation. The cut starts at
		// 10:02:00 and lasts 300 s, so the flight now ends at 10:07:00.
		SwingUtilities.invokeAndWait(() -> flight.CutFlight(new JFlightTime(10, 2, 0), new JFlightTime(300L)));
		ok.stop();
		assertEquals(new JFlightTime(10, 2, 0), flight.startTime.Get());
		assertEquals(300, flight.duration.Get().GetSeconds());
		// Model row 1 is found through the sorter; column 6 shows the duration.
		assertEquals("00:05:00", JFlightlist.flightTabelle.getValueAt(JFlightlist.flightTabelle.convertRowIndexToView(1), 6).toString());
	}

	@Test
	public void varioAndHeightGain() {
		// Climbing 1 m/s from fix 60 on: vario over 5 s is 1, on the ground 0.
		assertEquals(1.0, first.GetVario(100, 5), 1e-9);
		assertEquals(0.0, first.GetVario(10, 5), 1e-9);
		first.DetermineHeightGain();
		// About 600 of height gain, within 10.
		assertEquals(600, first.heightgain.Get(), 10);
	}

	/**
	 * Sends a mouse event at the local time of day to the height chart through Main.MouseListener.
	 */
	static void Mouse(int id, JFlightTime local) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			org.jfree.chart.ChartPanel panel=(org.jfree.chart.ChartPanel)view.panel;
			org.jfree.chart.plot.XYPlot plot=view.t_chart.getXYPlot();
			java.awt.geom.Rectangle2D area=panel.getScreenDataArea();
			// The time becomes an x pixel through the domain axis; y is the middle of the data
			// area so the point lies inside it.
			int x=(int)Math.round(plot.getDomainAxis().valueToJava2D(local.GetMillisecond(Main.refdatum), area, plot.getDomainAxisEdge()));
			// BUTTON3 with a click count of 1 makes a right click; the event goes to the listener
			// directly rather than through the panel.
			java.awt.event.MouseEvent e=new java.awt.event.MouseEvent(panel, id, 0, 0, x, (int)area.getCenterY(), 1, false, java.awt.event.MouseEvent.BUTTON3);
			if (id==java.awt.event.MouseEvent.MOUSE_MOVED) Main.MouseListener.chartMouseMoved(new org.jfree.chart.ChartMouseEvent(view.t_chart, e, null));
			else Main.MouseListener.chartMouseClicked(new org.jfree.chart.ChartMouseEvent(view.t_chart, e, null));
		});
	}

	/**
	 * Returns the first showing popup menu of any window, or null when none is up.
	 */
	static javax.swing.JPopupMenu Popup() {
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			javax.swing.JPopupMenu popup=TestData.Find(w, javax.swing.JPopupMenu.class, null);
			if (popup!=null && popup.isShowing()) return popup;
		}
		return null;
	}

	@Test
	public void theRightClickMenuCutsAtTheClickedTime() throws Exception {
		JFlight flight=JFlightlist.flightlist.list.get(1);
		SwingUtilities.invokeAndWait(() -> {
			// Only the second flight is selected, found through the sorter, so the height chart
			// holds just that flight.
			int row=JFlightlist.flightTabelle.convertRowIndexToView(1);
			JFlightlist.flightTabelle.setRowSelectionInterval(row, row);
			view.toFront();
			view.viewmode=2;
			view.ReDraw();
			// Validating lays out the frame so the chart panel has a screen data area for Mouse.
			Main.frame.validate();
		});
		// The chart's own menu would take the right click.
		assertEquals(null, ((org.jfree.chart.ChartPanel)view.panel).getPopupMenu());
		// The landing time before the change; moving the start must keep it.
		JFlightTime landing=flight.startTime.Get().add(flight.duration.Get());
		// IGC times are UTC; adding UTCCorrection gives the local times on the chart's axis.
		JFlightTime utc=flight.UTCCorrection.Get();
		// Right click at 10:04, the pointer moves on to 10:10, then the start is set: 10:04 it is.
		Mouse(java.awt.event.MouseEvent.MOUSE_CLICKED, new JFlightTime(10, 4, 0).add(utc));
		javax.swing.JPopupMenu popup=Popup();
		Mouse(java.awt.event.MouseEvent.MOUSE_MOVED, new JFlightTime(10, 10, 0).add(utc));
		Timer ok=new Timer(300, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) ((JDialog)w).getRootPane().getDefaultButton().doClick();
		});
		ok.start();
		// Item 0 sets the start, and the timer confirms the dialog it opens.
		SwingUtilities.invokeAndWait(() -> ((javax.swing.JMenuItem)popup.getComponent(0)).doClick());
		ok.stop();
		// Within 10 s of 10:04, not the 10:10 of the last move.
		assertEquals(10*3600+4*60, flight.startTime.Get().GetSeconds(), 10);
		assertEquals(landing.GetSeconds(), flight.startTime.Get().add(flight.duration.Get()).GetSeconds(), 1);
		// After the landing only the landing can be set.
		Mouse(java.awt.event.MouseEvent.MOUSE_CLICKED, new JFlightTime(10, 12, 30).add(utc));
		// The earlier cut ended the flight at 10:07:00, so 10:12:30 lies after the landing. Item 0
		// is therefore disabled and item 1 enabled.
		assertFalse(Popup().getComponent(0).isEnabled());
		assertTrue(Popup().getComponent(1).isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			Popup().setVisible(false);
			// Hides the menu and selects both flights again for the tests that follow.
			JFlightlist.flightTabelle.setRowSelectionInterval(JFlightlist.flightTabelle.convertRowIndexToView(0), JFlightlist.flightTabelle.convertRowIndexToView(0));
			JFlightlist.flightTabelle.addRowSelectionInterval(JFlightlist.flightTabelle.convertRowIndexToView(1), JFlightlist.flightTabelle.convertRowIndexToView(1));
		});
	}

	@Test
	public void srtmTileGivesGroundHeight() throws Exception {
		// The tile must be written before the first lookup of N47E011, because Tile keeps a
		// missing tile as null in its static map.
		new File(Main.SavePath+"/srtm").mkdirs();
		DataOutputStream out=new DataOutputStream(new FileOutputStream(Main.SavePath+"/srtm/N47E011.hgt"));
		for (int row=0;row<1201;row++)
			for (int col=0;col<1201;col++) out.writeShort(row==0 && col==0?Short.MIN_VALUE:row*2+col);
		out.close();
		// Row 0 is the north edge, so 47.5N is row 600; 11.25E is column 300.
		assertEquals(1500.0, JSRTM.getHeight(11.25, 47.5), 0.0);
		// 48.0 floors to latitude 48, so the lookup goes to N48E011, which does not exist, and
		// gives 0.
		assertEquals(0.0, JSRTM.getHeight(11.0, 48.0), 0.0);
		// 12.5E needs tile N47E012, which is also absent.
		assertEquals(0.0, JSRTM.getHeight(12.5, 47.5), 0.0);
	}

	@Test
	public void dateAxisShowsOneLabelPerCategory() {
		JCustomDateAxis axis=new JCustomDateAxis("", Arrays.asList("Alpha", "Beta", "Gamma"));
		// The range covers 1970 to 1972, three years.
		axis.setRange(new org.jfree.data.time.Year(1970).getStart(), new org.jfree.data.time.Year(1972).getEnd());
		BufferedImage img=new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		java.util.List ticks=axis.refreshTicks(img.createGraphics(), new AxisState(), new java.awt.Rectangle(0, 0, 300, 100), RectangleEdge.BOTTOM);
		assertEquals(3, ticks.size());
		// Ticks follow the category order.
		assertEquals("Beta", ((org.jfree.chart.axis.DateTick)ticks.get(1)).getText());
	}

	@Test
	public void crosshairFollowsTheMouseInEveryChartView() throws Exception {
		Show(2);
		SwingUtilities.invokeAndWait(() -> {
			org.jfree.chart.ChartPanel panel=(org.jfree.chart.ChartPanel)view.panel;
			java.awt.geom.Rectangle2D area=panel.getScreenDataArea();
			// A move to the middle of the data area, with no button pressed.
			java.awt.event.MouseEvent move=new java.awt.event.MouseEvent(panel, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, (int)area.getCenterX(), (int)area.getCenterY(), 0, false);
			Main.MouseListener.chartMouseMoved(new org.jfree.chart.ChartMouseEvent(view.t_chart, move, null));
		});
		org.jfree.data.Range range=view.t_chart.getXYPlot().getDomainAxis().getRange();
		// The crosshair lands on the middle of the domain range, within 1/50 of its length for
		// pixel rounding.
		assertEquals(range.getCentralValue(), view.chart_crosshair.getValue(), range.getLength()/50);
	}

	@Test
	public void addedViewTakesOverTheSettingsAndLoggerShowsTheLog() throws Exception {
		view.filtermode=2;
		view.view_hidelegend=true;
		JView[] added=new JView[1];
		// AddView copies the filter and legend settings of the given view.
		SwingUtilities.invokeAndWait(() -> added[0]=Main.AddView(view));
		assertEquals(2, added[0].filtermode);
		assertTrue(added[0].view_hidelegend);
		SwingUtilities.invokeAndWait(() -> {
			added[0].viewmode=9;
			added[0].ReDraw();
		});
		// Mode 9 puts the shared log text area into the new view's scroll pane.
		assertEquals(Main.logarea.log_area, added[0].log_scrollpane.getViewport().getView());
		// Settings are set back for the tests that follow.
		view.filtermode=0;
		view.view_hidelegend=false;
	}

	@Test
	public void defaultValuesDialogSavesAndNewFlightsGetThem() throws Exception {
		Timer save=new Timer(300, e -> {
			// Polls until the default-values dialog shows, picks the pilot and presses its button.
			if (Main.defaultValues.dialog!=null && Main.defaultValues.dialog.isShowing()) {
				Main.defaultValues.jComboBox_pilot.setSelectedItem("Carl Default");
				Main.defaultValues.button.doClick();
			}
		});
		save.start();
		SwingUtilities.invokeAndWait(() -> MainTest.Item("DefaultValues").doClick());
		save.stop();
		// Saving writes DefaultValues.xml in the save path, which a fresh JDefaultValues reads
		// back.
		assertTrue(new File(Main.SavePath+"/DefaultValues.xml").exists());
		assertEquals("Carl Default", new JDefaultValues().ReadDefaultValues().pilotname);
		SwingUtilities.invokeAndWait(() -> JFlightlist.AddEmptyFlight());
		// The newest flight gets the default pilot.
		assertEquals("Carl Default", JFlightlist.flightlist.list.get(JFlightlist.flightlist.list.size()-1).pilot.Get());
	}

	@Test
	public void zManyFlightsAreDrawnOnlyAfterTheButton() throws Exception {
		// Adds flights until 12 are listed. The z in the name makes this test run last, since the
		// added flights stay in the list.
		while (JFlightlist.flightlist.list.size()<12)
			JFlightlist.flightlist.AddIGCFlight(TestData.WriteIGC(new File(Main.SavePath), "n.igc").getPath());
		SwingUtilities.invokeAndWait(() -> {
			// The sorter and model are refreshed so the new rows can be selected.
			JFlightlist.flightTabelle.getRowSorter().allRowsChanged();
			((javax.swing.table.AbstractTableModel)JFlightlist.flightTabelle.getModel()).fireTableDataChanged();
			JFlightlist.flightTabelle.setRowSelectionInterval(0, JFlightlist.flightlist.list.size()-1);
		});
		view.t_chart=null;
		Show(2);
		// With this many flights selected, no chart is drawn until the button is pressed.
		assertEquals(null, view.t_chart);
		SwingUtilities.invokeAndWait(() -> view.DrawManyFlightSelectedButton.doClick());
		assertTrue(view.DrawManyFlightSelected);
		// After the press, at least MAXVIEWFLIGHT series are drawn.
		assertTrue(view.t_chart.getXYPlot().getDataset().getSeriesCount()>=Main.MAXVIEWFLIGHT);
	}
}
