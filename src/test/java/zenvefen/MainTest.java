package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The program as started by Main: frame, menu, flight table, views, and the restart.
 */
public class MainTest {
	/**
	 * Matches by translated text, so the locale set by NewSavePath must be in place; returns null
	 * when no menu has the item.
	 */
	static JMenuItem Item(String key) {
		String text=JLocale.International.getString(key);
		for (int m=0;m<Main.frame.getJMenuBar().getMenuCount();m++) {
			JMenu menu=Main.frame.getJMenuBar().getMenu(m);
			for (int i=0;i<menu.getItemCount();i++) {
				// getItem gives null for entries that are not menu items, such as separators.
				if (menu.getItem(i)!=null && text.equals(menu.getItem(i).getText())) return menu.getItem(i);
			}
		}
		return null;
	}

	static void Start() throws Exception {
		// The data is loaded before the frame is built on the event thread.
		Main.LoadData();
		SwingUtilities.invokeAndWait(() -> Main.CreateFrame());
	}

	static void Stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Saving comes before dispose, so the next Start reads back this state.
			Main.SaveAll();
			Main.frame.dispose();
		});
	}

	@Test
	public void startImportSelectNewFlightAndRestart() throws Exception {
		String savepath=TestData.NewSavePath();
		Start();
		// The window: menu bar, flight table as dockable 0, one view with the height chart.
		assertNotNull(Main.frame.getJMenuBar());
		List<JView> views=Main.Views();
		assertEquals(1, views.size());
		assertEquals(2, views.get(0).viewmode);

		// Import as the menu item does it, then select the flight in the table.
		JFlight flight=JFlightlist.flightlist.AddIGCFlight(TestData.WriteIGC(new File(savepath), "m.igc").getPath());
		SwingUtilities.invokeAndWait(() -> {
			// Announces the single flight as row 0 before it is selected.
			JFlightlist.RowsInserted(0, 0);
			JFlightlist.flightTabelle.setRowSelectionInterval(0, 0);
		});
		assertEquals(1, JFlightlist.flightTabelle.getRowCount());
		assertEquals("Anna Test", JFlightlist.flightTabelle.getValueAt(0, 2));
		assertTrue(flight.IsSelected());
		// WriteIGC writes 780 fixes.
		assertTrue(flight.logpointlist.size()>700);
		assertEquals(flight, JFlightlist.flightlist.GetSelected());
		assertNotNull(views.get(0).t_chart);
		assertTrue(views.get(0).t_chart.getXYPlot().getDataset().getSeriesCount()>=2);

		// The New flight menu item reaches JView.actionPerformed.
		SwingUtilities.invokeAndWait(() -> Item("NewFlight").doClick());
		assertEquals(2, JFlightlist.flightlist.list.size());
		// The new flight is numbered after the imported one.
		assertEquals(2, JFlightlist.flightlist.list.get(1).flightnumber);

		// Help > About opens the about window.
		SwingUtilities.invokeAndWait(() -> Item("About").doClick());
		assertTrue(java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof JAboutDialog && w.isShowing() && ((JAboutDialog)w).getTitle().equals("ZenveFen 1.0 R"+JCommon.getRevision())));
		assertEquals("ZenveFen 1.0", Main.frame.getTitle());
		// The placeholder icons can be seen: their border is opaque.
		assertEquals(0xff, javax.imageio.ImageIO.read(Main.class.getResource("/resource/map.gif")).getRGB(0, 0)>>>24);

		// A second view with other settings, then a restart brings back flights and views.
		SwingUtilities.invokeAndWait(() -> {
			JView map=Main.AddView(views.get(0));
			map.viewmode=7;
			map.xaxismode=3;
			map.ReDraw();
		});
		Stop();
		// A fresh container, so the flights seen after the restart can only come from the saved
		// file.
		JFlightlist.flightlist=new JFlightDataContainer();
		Start();
		assertEquals(2, JFlightlist.flightlist.list.size());
		assertEquals("m.igc", JFlightlist.flightlist.list.get(0).IGCFilename);
		List<JView> back=Main.Views();
		assertEquals(2, back.size());
		// The second view's mode and x-axis setting survive the restart.
		assertEquals(7, back.get(1).viewmode);
		assertEquals(3, back.get(1).xaxismode);
		Stop();
	}
}
