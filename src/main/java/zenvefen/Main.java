package zenvefen;

import zenvefen.airspace.EAirspaceClass;
import zenvefen.airspace.JAirspaceArray;
import zenvefen.device.JDeviceSettings;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.DefaultSingleCDockable;

import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.EnhancedPatternLayout;
import org.jfree.chart.ChartMouseListener;

/**
 * The start of the program and the state its parts share: settings, flight data, airspaces,
 * waypoints, the main frame and its docking control.
 */
public class Main {
	/**
	 * The title, the log line and the frame title all show this version.
	 */
	public static final String version="1.0";
	/**
	 * Both read and written under SavePath.
	 */
	public static final String LAYOUTFILE="layout.xml";
	public static final String WAYPOINTFILE="Waypoints.xml";

	/**
	 * Empty until main sets it, so LoadData and the layout paths need main to run first.
	 */
	public static String SavePath="";
	public static String tmp_directory="";
	public static JFrame frame;
	public static CControl control;
	/**
	 * One instance does two jobs: it is the factory for saved "view" dockables and it is handed to
	 * every new JView.
	 */
	static JSettingsfile settingsfile=new JSettingsfile();

	public static JDefaultValues defaultValues=new JDefaultValues();
	public static JDeviceSettings DeviceSettings=new JDeviceSettings();
	public static JAirspaceArray airspace=new JAirspaceArray();
	public static JWaypointTable WayPointTable;
	public static JLogArea logarea=new JLogArea();
	public static List<JTileServer> tileServerList=new ArrayList<JTileServer>();
	public static List<JTileServer> OverlayTileServerList=new ArrayList<JTileServer>();

	/** Reference day of all chart time axes; the charts show only the time of day. */
	public static JFlightDate refdatum=new JFlightDate(2000, 1, 1);
	/** Up to this many selected flights are drawn without asking. */
	public static int MAXVIEWFLIGHT=10;
	/** km/h: faster is flying, slower is on the ground. */
	public static double startlanding_speedthreshold=10.0;
	/** OLC factors: free flight, free triangle, FAI triangle. */
	public static double[] olc_multiplier={1.5, 1.75, 2.0};
	public static String[] supporter={};
	public static ImageIcon[] icon_start;
	public static String[] taglist={"Competition", "Training", "Tandem"};
	public static ImageIcon[] tagicons;
	public static ChartMouseListener MouseListener=new JCustomChartMouseListener();

	/** Airspace classes in which flying is allowed; the height chart leaves the ignored ones out. */
	static final EAirspaceClass[] allowedAirspaces={EAirspaceClass.E, EAirspaceClass.F, EAirspaceClass.G, EAirspaceClass.W, EAirspaceClass.RMZ};
	/**
	 * Both classes are also in allowedAirspaces.
	 */
	static final Set<EAirspaceClass> ignoredAirspaces=EnumSet.of(EAirspaceClass.F, EAirspaceClass.G);

	public static EAirspaceClass[] getAllowedAirspaces() {
		return allowedAirspaces;
	}

	public static Set<EAirspaceClass> getIgnoredAirspaces() {
		return ignoredAirspaces;
	}

	/**
	 * Order matters. Logging is set up first so that later messages reach the console and the log
	 * area. SavePath must be known before the locale and the data are read.
	 */
	public static void main(String[] args) {
		Logger.getRootLogger().setLevel(Level.INFO);
		Logger.getRootLogger().addAppender(new ConsoleAppender(new EnhancedPatternLayout(JLogger.logpattern)));
		Logger.getRootLogger().addAppender(logarea);

		String userpath=JCommon.Read_UserSelectedPath();
		// An empty user selection falls back to the determined default path.
		SavePath=userpath.isEmpty()?JCommon.DetermineSavePath():userpath;
		tmp_directory=JCommon.DetermineTmpDirectory();
		JLogger.log.info("ZenveFen "+version+" SavePath: "+SavePath);
		JLocale.Set(SavePath);
		OSXIntegration.init();
		// The data is read on the main thread before the frame is built, so the views find it
		// loaded.
		LoadData();
		// Swing components are created on the event dispatch thread.
		SwingUtilities.invokeLater(() -> CreateFrame());
	}

	/**
	 * Reads everything kept under SavePath: default values, device, airspaces, waypoints, tile
	 * servers and the flight list.
	 */
	static void LoadData() {
		icon_start=new ImageIcon[]{JCommon.GetImageIconWithText("/resource/start_foot.gif", "FootLaunch"),
				JCommon.GetImageIconWithText("/resource/start_winch.gif", "WinchLaunch"),
				JCommon.GetImageIconWithText("/resource/start_tow.gif", "AeroTow")};
		// Tag i uses the icon tag<i>.gif, so every taglist entry needs a matching resource.
		tagicons=new ImageIcon[taglist.length];
		for (int i=0;i<taglist.length;i++) tagicons[i]=JCommon.GetImageIcon("/resource/tag"+i+".gif");

		defaultValues=new JDefaultValues().ReadDefaultValues();
		DeviceSettings=new JDeviceSettings().ReadDeviceSettings();
		DeviceSettings.AttachDevice();

		// A fresh array is made because Import appends; reusing the old one would duplicate
		// airspaces on a reload.
		airspace=new JAirspaceArray();
		List<String> files=new ArrayList<String>();
		JCommon.ScanDirectoryForfiles(new File(SavePath+"/airspace"), files, ".txt", false);
		// A file that fails is logged and skipped, and the other files are still read.
		for (String file : files) {
			try {
				airspace.Import(file);
			} catch (Exception e) {
				JLogger.log.error("### Exception reading airspace file: "+file+" :"+e);
			}
		}
		WayPointTable=new JWaypointTable(new JWaypointList().ReadFromFile(WAYPOINTFILE));
		JTileServer.ReadTileServers();
		JFlightlist.flightlist=JFlightDataContainer.ReadFromFile();
	}

	/**
	 * The frame: menu bar, flight table as dockable 0, then the views from the saved layout, or
	 * one height chart view when there is none.
	 */
	static void CreateFrame() {
		frame=new JFrame("ZenveFen "+version);
		frame.setIconImage(JCommon.GetImageIcon("/resource/flightmanager.gif").getImage());
		control=new CControl(frame);
		// This factory has to be registered before readXML, or the saved views could not be
		// recreated.
		control.addMultipleDockableFactory("view", settingsfile);
		frame.add(control.getContentArea());

		// The flight table is added first, as dockable 0, which Views() skips.
		DefaultSingleCDockable table=new DefaultSingleCDockable("flightlist", JLocale.International.getString("Flights"), JFlightlist.CreateTable());
		table.setCloseable(false);
		control.addDockable(table);
		table.setVisible(true);

		frame.setJMenuBar(CreateMenu());
		frame.setSize(1200, 800);
		// Closing the window goes through Exit, so the data is saved before the program ends.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Exit();
			}
		});
		frame.setVisible(true);

		File layout=new File(SavePath+"/"+LAYOUTFILE);
		try {
			// A missing layout file is normal. An unreadable one is logged and the frame stays
			// usable.
			if (layout.exists()) control.readXML(layout);
		} catch (Exception e) {
			JLogger.log.error("### Exception reading layout: "+e);
		}
		// This makes sure at least one view exists.
		if (FirstView()==null) AddView(null);
	}

	static JMenuItem MenuItem(JMenu menu, String key, ActionListener action) {
		JMenuItem item=new JMenuItem(JLocale.International.getString(key));
		item.addActionListener(action);
		menu.add(item);
		return item;
	}

	static JMenuBar CreateMenu() {
		JMenuBar bar=new JMenuBar();
		JMenu file=new JMenu(JLocale.International.getString("File"));
		MenuItem(file, "ImportIGC", e -> JFlightlist.ImportIGC());
		MenuItem(file, "ExportCSV", e -> JFlightlist.ExportCSV());
		MenuItem(file, "ExportIGC", e -> JFlightlist.ExportIGC());
		MenuItem(file, "DataFolder", e -> JFlightlist.ChooseDataFolder());
		// The view's actionPerformed knows this item by its label.
		MenuItem(file, "NewFlight", e -> {
			// The first view handles the item; a view is created when there is none.
			JView view=FirstView();
			(view==null?AddView(null):view).actionPerformed(e);
		});
		file.addSeparator();
		MenuItem(file, "Exit", e -> Exit());
		bar.add(file);

		JMenu settings=new JMenu(JLocale.International.getString("Settings"));
		MenuItem(settings, "DefaultValues", e -> defaultValues.JDefaultValuesDialog());
		MenuItem(settings, "DeviceSettings", e -> DeviceSettings.JDeviceSettingsDialog());
		bar.add(settings);

		JMenu view=new JMenu(JLocale.International.getString("View"));
		MenuItem(view, "NewView", e -> AddView(null));
		bar.add(view);

		JMenu help=new JMenu(JLocale.International.getString("Help"));
		MenuItem(help, "About", e -> new JAboutDialog().setVisible(true));
		bar.add(help);
		return bar;
	}

	/**
	 * Opens a new view; with settings given it takes them over (JView.CopySettings).
	 */
	public static JView AddView(JView settings) {
		JView view=new JView(settingsfile);
		if (settings!=null) settings.CopySettings(view);
		control.addDockable(view);
		view.setVisible(true);
		view.ReDraw();
		return view;
	}

	/**
	 * Null when there are no views.
	 */
	static JView FirstView() {
		for (JView view : Views()) return view;
		return null;
	}

	static List<JView> Views() {
		List<JView> views=new ArrayList<JView>();
		// Empty until CreateFrame has made the control.
		if (control==null) return views;
		// Starts at 1 to skip the flight table dockable.
		for (int i=1;i<control.getCDockableCount();i++) {
			if (control.getCDockable(i) instanceof JView) views.add((JView)control.getCDockable(i));
		}
		return views;
	}

	/**
	 * Redraws the views of the kinds flagged: photo (mode 1), map (5), charts (2, 3, 4, 6, 8,
	 * 11), statistics (7), and the flight table.
	 */
	public static void Redraw(boolean photo, boolean map, boolean chart, boolean statistics, boolean table) {
		for (JView view : Views()) {
			int m=view.viewmode;
			if ((photo && m==1) || (map && m==5) || (chart && Arrays.asList(2, 3, 4, 6, 8, 11).contains(m)) || (statistics && m==7))
				view.ReDraw();
		}
		if (table && JFlightlist.flightTabelle!=null) {
			AbstractTableModel model=(AbstractTableModel)JFlightlist.flightTabelle.getModel();
			// An empty table would give the row range 0..-1, so it is skipped.
			if (model.getRowCount()>0) model.fireTableRowsUpdated(0, model.getRowCount()-1);
		}
	}

	/**
	 * The next map redraw of every view centres on the selected flights once.
	 */
	public static void SetMapRepositioning() {
		for (JView view : Views()) view.map_reposition_viewport=true;
	}

	/**
	 * Saves the flight list (when changed), the waypoints and the layout, then ends.
	 */
	static void Exit() {
		SaveAll();
		// Called only after SaveAll has returned.
		System.exit(0);
	}

	static void SaveAll() {
		// The flight list is written only when changes are counted. Waypoints and layout are
		// always written.
		if (JFlightDataContainer.changes>0) JFlightlist.flightlist.SaveToFile();
		WayPointTable.SaveToFile(WAYPOINTFILE);
		try {
			// A failure here is logged and does not stop the exit.
			control.writeXML(new File(SavePath+"/"+LAYOUTFILE));
		} catch (Exception e) {
			JLogger.log.error("### Exception writing layout: "+e);
		}
	}
}
