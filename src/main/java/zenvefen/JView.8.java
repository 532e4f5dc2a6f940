package zenvefen;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.action.CDropDownButton;
import java.awt.BorderLayout;
import java.util.Arrays;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import org.jfree.chart.plot.Crosshair;
import org.jfree.data.time.TimeSeries;

public class JView extends JCustomMultipleDockableWithAddButton {

    public JPanel panel = null;

    public JScrollPane log_scrollpane = null;

    public int viewmode = 2;

    public boolean view_zoom = true;
    public boolean view_minimap = true;
    public boolean view_showruler = true;
    public boolean view_showolc = true;
    public boolean view_showtask = true;
    public boolean ShowAirspace = true;

    boolean auto_map = true;

    boolean view_airspace_label = true;
    boolean view_airspace_ctr = true;
    boolean view_airspace_c = true;
    boolean view_airspace_d = true;
    boolean view_airspace_danger = true;
    boolean view_airspace_restricted = true;
    boolean view_airspace_tmz = true;
    boolean view_airspace_wave = true;
    boolean view_airspace_other = true;
    boolean view_antialias = true;
    boolean view_reducelogpoints = false;
    boolean view_wplaunch = false;
    boolean view_wplanding = false;
    boolean view_wpother = false;
    boolean view_wpthermal = false;
    boolean view_wpwaypoint = false;
    JButton DrawManyFlightSelectedButton = new JButton(JLocale.International.getString("DrawManyFlightSelected"));
    boolean DrawManyFlightSelected = false;

    int view_tileserver = 1;
    int view_overlaytileserver = 0; // none
    int view_trackcolortype = 0;
    int view_trackcolor = 0;
    boolean map_reposition_viewport = true;

    int view_flightlevel = 200;

    Crosshair chart_crosshair = new Crosshair();

    public int filtermode = 0; // 0: keiner 1: 10 sec 2: 30 sec

    CDropDownButton mapeinstellungmenu = new CDropDownButton(JLocale.International.getString("Preferences"),
            JCommon.GetImageIcon("/resource/preferences.gif"));

    // @@@@@@@@@@@@@@@@@@@@@@@@@@@ Waypoints @@@@@@@@@@@@@@@@@@@@@@@@@@@@
    private CAction action_waypoint_trash = new CButton(JLocale.International.getString("DeleteWaypoint"),
            JCommon.GetImageIcon("/resource/trash.gif")) {
        @Override
        protected void action() {
            Main.WayPointTable.DeleteSelected();
        }
    };

    private CAction action_waypoint_add = new CButton(JLocale.International.getString("AddWaypoint"),
            JCommon.GetImageIcon("/resource/addwpt.gif")) {
        @Override
        protected void action() {
            Main.WayPointTable.Add(new JWayPoint(0.0, 0.0, 0.0, "name", ""));
        }
    };

    private CAction action_waypoint_import = new CButton(JLocale.International.getString("ImportWaypoint"),
            JCommon.GetImageIcon("/resource/importwpt.gif")) {
        @Override
        protected void action() {
            Main.WayPointTable.Import();
        }
    };
    private CAction action_waypoint_export = new CButton(JLocale.International.getString("ExportWaypoint"),
            JCommon.GetImageIcon("/resource/exportwp.gif")) {
        @Override
        protected void action() {
            Main.WayPointTable.Export(false);
        }
    };

    JCustomComboBoxButton2 waypoint_filterfield = new JCustomComboBoxButton2();

    // @@@@@@@@@@@@@@@@@@@@@@@@@@@ Logger @@@@@@@@@@@@@@@@@@@@@@@@@@@@
    public void JView_Logger() {
        try {
            // repaintMap checks for mode 5 to mean the map view; 9 is the logger and 10 the
            // waypoint table.
            viewmode = 9;
            this.setTitleText(JLocale.International.getString("Logger"));
            this.setTitleIcon(JCommon.GetImageIcon("/resource/logger.gif"));
            chart_crosshair.setVisible(false);

            if (panel != null) {
                remove(panel);
                panel = null;
            }
            if (panel == null) {
                panel = new JPanel();
                panel.setLayout(new BorderLayout());

                add(panel);

                // The scroll pane is kept across calls, and the shared log area is placed into its
                // viewport each time.
                if (log_scrollpane == null) {
                    log_scrollpane = new JScrollPane();
                }
                log_scrollpane.add(Main.logarea.log_area);
                log_scrollpane.setViewportView(Main.logarea.log_area);
                panel.add(log_scrollpane);

                panel.validate();
            }
        } catch (Exception e) {
            JLogger.log.error("### Exception in JView_Logger: " + e);
        }
    }

    public void JView_Waypoints() {
        try {
            viewmode = 10;
            this.setTitleText(JLocale.International.getString("Database"));
            this.setTitleIcon(JCommon.GetImageIcon("/resource/waypoint.gif"));
            chart_crosshair.setVisible(false);

            if (panel != null) {
                remove(panel);
                panel = null;
            }
            if (panel == null) {
                panel = new JPanel();
                panel.setLayout(new BorderLayout());

                JScrollPane scrollPane = new JScrollPane(Main.WayPointTable);
                panel.add(scrollPane);

                add(panel);
                panel.validate();
            }

            // Each action is inserted at position 0, so the toolbar shows them in reverse order:
            // filter field, add, import, export, trash.
            insertAction(0, action_waypoint_trash);
            insertAction(0, action_waypoint_export);
            insertAction(0, action_waypoint_import);
            insertAction(0, action_waypoint_add);
            insertAction(0, waypoint_filterfield.cclustomaction);
        } catch (Exception e) {
            JLogger.log.error("### Exception in JView_Waypoints: " + e);
        }
    }

    // @@@@@@@@@@@@@@@@@@@@@@@@@@ Landkarte @@@@@@@@@@@@@@@@@@
    public void JView_Map() {
        viewmode = 5;
        this.setTitleText(JLocale.International.getString("Map"));
        this.setTitleIcon(JCommon.GetImageIcon("/resource/map.gif"));
        
        // Past the selected-flight limit, a button is shown instead of the map until the user opts
        // in, and the method returns before any map is built.
        if ((JFlightlist.flightlist.numberofselectedflights > Main.MAXVIEWFLIGHT)&&(DrawManyFlightSelected == false)) {
            if (panel != null) {
                remove(panel);
                panel = null;
            }
            if (panel == null) {
                add(DrawManyFlightSelectedButton);
                // Visibility changes are queued on the Swing event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        DrawManyFlightSelectedButton.setVisible(true);
                    }
                });
                return;
            }
        } else {
            remove(DrawManyFlightSelectedButton);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    DrawManyFlightSelectedButton.setVisible(false);
                    getContentPane().repaint();
                }
            });
        }
        if (panel == null) {
            panel = new JMapPanel();
            add(panel);
        }

        // A panel left over from another view mode, such as the logger or waypoint table, is
        // replaced so the JMapPanel casts below hold.
        if (panel.getClass() != JMapPanel.class) {
            remove(panel);
            panel = new JMapPanel();
            add(panel);

        }

        // Settings are copied on every call because the panel may have just been created with its
        // own defaults.
        JLogger.log.debug("JView_Map");
        ((JMapPanel) panel).view_airspace_ctr = view_airspace_ctr;
        ((JMapPanel) panel).view_airspace_c = view_airspace_c;
        ((JMapPanel) panel).view_airspace_d = view_airspace_d;
        ((JMapPanel) panel).view_airspace_danger = view_airspace_danger;
        ((JMapPanel) panel).view_airspace_wave = view_airspace_wave;
        ((JMapPanel) panel).view_airspace_restricted = view_airspace_restricted;
        ((JMapPanel) panel).view_airspace_tmz = view_airspace_tmz;
        ((JMapPanel) panel).view_airspace_other = view_airspace_other;
        ((JMapPanel) panel).view_airspace_label = view_airspace_label;
        ((JMapPanel) panel).ShowAirspace = ShowAirspace;

        ((JMapPanel) panel).view_antialias = view_antialias;
        ((JMapPanel) panel).view_flightlevel = view_flightlevel;
        ((JMapPanel) panel).view_reducelogpoints = view_reducelogpoints;
        ((JMapPanel) panel).view_wpother = view_wpother;
        ((JMapPanel) panel).view_wpthermal = view_wpthermal;
        ((JMapPanel) panel).view_wplaunch = view_wplaunch;
        ((JMapPanel) panel).view_wplanding = view_wplanding;
        ((JMapPanel) panel).view_wpwaypoint = view_wpwaypoint;

        ((JMapPanel) panel).view_showruler = view_showruler;
        ((JMapPanel) panel).view_showolc = view_showolc;
        ((JMapPanel) panel).view_showtask = view_showtask;

        ((JMapPanel) panel).view_trackcolortype = view_trackcolortype;
        ((JMapPanel) panel).view_trackcolor = view_trackcolor;


        // Bounds check keeps an out-of-range stored index from failing the radio-button lookup.
        if ((Main.tileServerList.size() > 0) && (view_tileserver >= 0) && (view_tileserver < Main.tileServerList.size())) {
            Main.tileServerList.get(view_tileserver).rbutton.setSelected(true);
        }
        // Example: a mask of 6 sets bits 1 and 2, selecting overlays 0 and 1; bit 0 never selects
        // anything.
        for (int i = 0; i < Main.OverlayTileServerList.size(); i++) {
            // bit (i + 1) of the mask enables overlay i
            if ((view_overlaytileserver & (1 << (i + 1))) != 0) {
                Main.OverlayTileServerList.get(i).cbutton.setSelected(true);
            }
        }
        ((JMapPanel) panel).SetTileFactory(Main.tileServerList.get(view_tileserver));
        // The viewport is repositioned only once after the flag is set, so later calls keep the
        // user's current view.
        if (map_reposition_viewport) {
            ((JMapPanel) panel).SetNew(auto_map);
            map_reposition_viewport = false;
        }
        ((JMapPanel) panel).ShowZoomControl(view_zoom);
        ((JMapPanel) panel).ShowMiniMap(view_minimap);
        // Removing first keeps repeated calls from adding the same actions twice.
        removeAction(mapeinstellungmenu);
        removeAction(action_save);
        insertAction(0, mapeinstellungmenu);
        // Saving is offered only when exactly one flight is selected.
        if (JFlightlist.flightlist.numberofselectedflights == 1) {
            insertAction(0, action_save);
        }

        JLogger.log.debug("JView_Map finished");

    }

    public void repaintMap() {
        // The class check makes the cast in the queued task valid, and the repaint runs on the
        // Swing event thread.
        if ((viewmode == 5) && (panel != null) && (panel.getClass() == JMapPanel.class)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ((JMapPanel) panel).repaint();
                }
            });
        }

    }

    public TimeSeries Medianfilter(TimeSeries in, int len) {

        TimeSeries out = new TimeSeries(in.getRangeDescription() + "med");

        double med[] = new double[len];
        int mitte = (len / 2) + 1;

        // The window slides one sample at a time, so the output has one point per window position,
        // not one per block.
        for (int i = 0; i < in.getItemCount() - len; i++) {

            for (int j = 0; j < len; j++) {
                med[j] = in.getValue(i + j).doubleValue();
            }
            Arrays.sort(med);
            // After sorting, index len/2 is the middle value of the window; for len 5 that is
            // med[2], written at the time of the window's third sample.
            out.addOrUpdate(in.getTimePeriod(i + mitte - 1), med[mitte - 1]);
        }


        return out;

    }

    public TimeSeries Mediumfilter(TimeSeries in, int len) {

        TimeSeries out = new TimeSeries(in.getKey() + "(f)");

        int mitte = (len / 2) + 1;
        // Blocks do not overlap, so the output has about one point per len input points, each
        // stamped at its block's middle sample (len 5: block 0..4 is stamped at index 2).
        for (int i = 0; i < in.getItemCount() - len; i += len) {

            double med = 0;
            for (int j = 0; j < len; j++) {
                med += in.getValue(i + j).doubleValue();
            }
            out.addOrUpdate(in.getTimePeriod(i + mitte - 1), med / len);
        }

        return out;
    }

    public TimeSeries Filter(TimeSeries in) {
        if (in.getItemCount() > 1) {
            if (in.isEmpty()) {
                return in;
            }
            // delta_t bestimmen
            int delta_t = (int) (in.getTimePeriod(1).getFirstMillisecond() - in.getTimePeriod(0).getFirstMillisecond()) / 1000;
            if (delta_t == 0) {
                return in;
            }
            // Window length in samples for a 10 s filter, truncated by integer division: 2 s
            // spacing gives 5, 3 s gives 3, and spacing over 10 s gives 0, which leaves the series
            // unfiltered.
            int len = (10 / delta_t);
            if (len == 0) {
                return in;
            }
            if (filtermode == 1) {
                return Mediumfilter(in, len);
            }

            // Same idea for 30 s: 2 s spacing gives 15 samples per block.
            len = (30 / delta_t);
            if (len == 0) {
                return in;
            }

            if (filtermode == 2) {
                return Mediumfilter(in, len);
            }
        }

        return in;
    }
}
