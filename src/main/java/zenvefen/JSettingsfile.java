/*
 * Saves and restores the settings of JView panels through the DockingFrames layout mechanism.
 * write snapshots a live view's display fields into a Layout, and Layout.writeXML stores them
 * under fixed XML keys. On restore, readXML fills a Layout obtained from create, and read then
 * builds a brand-new JView from it. Besides per-view fields, every layout also writes and reads
 * the three entries of the static Main.olc_multiplier array, so that shared state follows
 * whichever layout was read last.
 */
package zenvefen;

import bibliothek.gui.dock.common.MultipleCDockableFactory;
import bibliothek.gui.dock.common.MultipleCDockableLayout;
import bibliothek.util.xml.XElement;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The type parameters bind this factory to JView as the dockable and to the nested Layout as its
 * saved form; create supplies the empty Layout that readXML fills before read turns it into a
 * view.
 */
public class JSettingsfile implements MultipleCDockableFactory<JView, JSettingsfile.Layout> {

    /**
     * Creates a new factory
     */
    public JSettingsfile() {

    }

    /**
     * Copies each persisted field from the live view into a fresh Layout, which is a snapshot:
     * changes made to the view afterwards do not reach it. The fields are copied in a different
     * order than in read and writeXML, which is harmless because each assignment is independent;
     * only the set of field names has to match across the four methods.
     */
    @Override
    public Layout write(JView dockable) {
        Layout layout = new Layout();

                    layout.filtermode = dockable.filtermode;
                    layout.viewmode = dockable.viewmode;
                    layout.view_zoom = dockable.view_zoom;
                    layout.view_minimap = dockable.view_minimap;
                    layout.view_geomap = dockable.view_geomap;
                    layout.view_showruler = dockable.view_showruler;
                    layout.view_showolc = dockable.view_showolc;
                    layout.view_showtask = dockable.view_showtask;
                    layout.view_antialias = dockable.view_antialias;
                    layout.ShowAirspace = dockable.ShowAirspace;
                    layout.auto_map = dockable.auto_map;
                    layout.view_airspace_label = dockable.view_airspace_label;
                    layout.view_airspace_ctr = dockable.view_airspace_ctr;
                    layout.view_airspace_c = dockable.view_airspace_c;
                    layout.view_airspace_d = dockable.view_airspace_d;
                    layout.view_airspace_danger = dockable.view_airspace_danger;
                    layout.view_airspace_restricted = dockable.view_airspace_restricted;
                    layout.view_airspace_tmz = dockable.view_airspace_tmz;
                    layout.view_airspace_wave = dockable.view_airspace_wave;
                    layout.view_airspace_other = dockable.view_airspace_other;
                    // The flight level travels in this field but is stored in XML under the key
                    // FL, not under its field name.
                    layout.view_flightlevel = dockable.view_flightlevel;
                    layout.view_reducelogpoints = dockable.view_reducelogpoints;
                    layout.view_wpother = dockable.view_wpother;
                    layout.view_wplaunch = dockable.view_wplaunch;
                    layout.view_wplanding = dockable.view_wplanding;
                    layout.view_wpthermal = dockable.view_wpthermal;
                    layout.view_wpwaypoint = dockable.view_wpwaypoint;
                    layout.view_tileserver = dockable.view_tileserver;
                    layout.view_overlaytileserver = dockable.view_overlaytileserver;
                    layout.view_trackcolortype = dockable.view_trackcolortype;
                    layout.view_trackcolor = dockable.view_trackcolor;
					layout.xaxismode = dockable.xaxismode;
					layout.yaxismode = dockable.yaxismode;
                    layout.view_zoomtocutflight = dockable.view_zoomtocutflight;
					layout.view_hidelegend = dockable.view_hidelegend;
		return layout;
    }

    /**
     * Creates a new view bound to this factory and copies every field back from the layout. The
     * view never receives ShowTransparentOverlay, because JView takes no such value here.
     */
    @Override
    public JView read(Layout layout) {
        JView dockable = new JView(this);

                    dockable.filtermode = layout.filtermode;
                    dockable.viewmode = layout.viewmode;
                    dockable.view_geomap = layout.view_geomap;
                    dockable.view_minimap = layout.view_minimap;
                    dockable.view_zoom = layout.view_zoom;
                    dockable.view_antialias = layout.view_antialias;
                    dockable.view_showruler = layout.view_showruler;
                    dockable.view_showolc = layout.view_showolc;
                    dockable.view_showtask=layout.view_showtask;
                    dockable.ShowAirspace = layout.ShowAirspace;
                    dockable.auto_map = layout.auto_map;
                    dockable.view_airspace_label = layout.view_airspace_label;
                    dockable.view_airspace_ctr = layout.view_airspace_ctr;
                    dockable.view_airspace_c = layout.view_airspace_c;
                    dockable.view_airspace_d = layout.view_airspace_d;
                    dockable.view_airspace_danger = layout.view_airspace_danger;
                    dockable.view_airspace_restricted = layout.view_airspace_restricted;
                    dockable.view_airspace_tmz = layout.view_airspace_tmz;
                    dockable.view_airspace_wave = layout.view_airspace_wave;
                    dockable.view_airspace_other = layout.view_airspace_other;
                    dockable.view_flightlevel = layout.view_flightlevel;
                    dockable.view_reducelogpoints = layout.view_reducelogpoints;
                    dockable.view_wpother = layout.view_wpother;
                    dockable.view_wplaunch = layout.view_wplaunch;
                    dockable.view_wplanding = layout.view_wplanding;
                    dockable.view_wpthermal = layout.view_wpthermal;
                    dockable.view_wpwaypoint = layout.view_wpwaypoint;
                    dockable.view_tileserver = layout.view_tileserver;
                    dockable.view_overlaytileserver = layout.view_overlaytileserver;
					dockable.xaxismode = layout.xaxismode;
					dockable.yaxismode = layout.yaxismode;
                    dockable.view_zoomtocutflight = layout.view_zoomtocutflight;
					dockable.view_hidelegend = layout.view_hidelegend;
                    dockable.view_trackcolortype = layout.view_trackcolortype;
                    dockable.view_trackcolor = layout.view_trackcolor;

        // The flags are set after the field copy, and they are the same for every restored view
        // whatever the layout holds. With remove-on-close enabled, closing the view removes it
        // from the control instead of keeping it hidden.
        dockable.setRemoveOnClose( true );
        dockable.setCloseable(true );
        dockable.setExternalizable( true );
        dockable.setMaximizable( true );
        dockable.setMaximizable( true );

        // ReDraw is called only after every field and flag is set, so it works from the restored
        // values rather than from the JView defaults.
        dockable.ReDraw();
        return dockable;
    }

    /**
     * Never reports a match, so the framework is never told that an existing view corresponds to a
     * stored layout.
     */
    @Override
    public boolean match(JView dockable, Layout layout) {
        return false;
    }

    /**
     * Returns a layout holding the field defaults declared below. readXML then overwrites them one
     * by one, and any field it does not reach keeps its default.
     */
    @Override
    public Layout create() {
        return new Layout();
    }

    /**
     * A layout containing some settings
     *
     */
    public static class Layout implements MultipleCDockableLayout {
        /**
         * These initialisers are the values a view gets when readXML stops early or is never run.
         * view_tileserver starts at 1, unlike the other ints, which start at 0.
         */
        int filtermode = 0;
        int viewmode = 0;
        int view_tileserver = 1;
        int view_overlaytileserver = 0;
        int view_trackcolortype = 0;
        int view_trackcolor = 0;
        int xaxismode = 0;
        int yaxismode = 0;
        boolean view_zoom = true;
        boolean view_minimap = true;
        boolean view_geomap = false;
        boolean view_showruler = true;
        boolean view_showolc = true;
        boolean view_showtask = true;
        /**
         * ShowTransparentOverlay exists only in the layout: it passes from readXML to writeXML and
         * is never copied to or from a JView.
         */
        boolean ShowTransparentOverlay = true;
        boolean ShowAirspace = true;
        boolean auto_map = true;
        boolean view_airspace_label = true;
        boolean view_airspace_ctr = true;
        boolean view_airspace_c = true;
        boolean view_airspace_d = true;
        boolean view_airspace_danger = true;
        boolean view_airspace_restricted= true;
        boolean view_airspace_tmz = true;
        boolean view_airspace_wave = true;
        boolean view_airspace_other = true;
        boolean view_antialias = true;
        boolean view_reducelogpoints=false;
        boolean view_wpother = false;
        boolean view_wplaunch = false;
        boolean view_wplanding = false;
        boolean view_wpthermal = false;
		boolean view_wpwaypoint = false;
        boolean view_zoomtocutflight = false;
		boolean view_hidelegend = false;
        /**
         * The default flight level is 200. It is saved under the XML key FL, so renaming either
         * the key or the field breaks files that were already written.
         */
        int view_flightlevel=200;

        @Override
        public void writeStream(DataOutputStream ds) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void readStream(DataInputStream ds) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Writes every persisted field. ShowTransparentOverlay is written, but write()
         * never takes it from the view, so it keeps the value set here or by readXML.
         */
        @Override
        public void writeXML( XElement element ) {
            element.addInt("viewmode", viewmode);
            element.addInt("filtermode", filtermode);
            element.addBoolean("view_zoom", view_zoom);
            element.addBoolean("view_minimap", view_minimap);
            element.addBoolean("view_geomap", view_geomap);
            element.addBoolean("auto_map", auto_map);
            element.addBoolean("view_antialias", view_antialias);
            element.addBoolean("ShowAirspace", ShowAirspace);
            element.addBoolean("ShowTransparentOverlay", ShowTransparentOverlay);
            element.addBoolean("view_airspace_label", view_airspace_label);
            element.addBoolean("view_airspace_ctr", view_airspace_ctr);
            element.addBoolean("view_airspace_c", view_airspace_c);
            element.addBoolean("view_airspace_d", view_airspace_d);
            element.addBoolean("view_airspace_danger", view_airspace_danger);
            element.addBoolean("view_airspace_restricted", view_airspace_restricted);
            element.addBoolean("view_airspace_tmz", view_airspace_tmz);
            element.addBoolean("view_airspace_wave", view_airspace_wave);
            element.addBoolean("view_airspace_other", view_airspace_other);
            // The key differs from the field name, and readXML uses the same string. Any key
            // changed here must change there too.
            element.addInt("FL", view_flightlevel);
            element.addBoolean("view_reducelogpoints", view_reducelogpoints);
            element.addBoolean("view_wpwaypoint", view_wpwaypoint);
            element.addBoolean("view_wpother", view_wpother);
            element.addBoolean("view_wpthermal", view_wpthermal);
            // The launch and landing flags are stored as view_waylaunch and view_waylanding, while
            // their fields are named view_wp*. readXML reads them back under these same keys.
            element.addBoolean("view_waylaunch", view_wplaunch);
            element.addBoolean("view_waylanding", view_wplanding);
            element.addInt("tileserver", view_tileserver);
            element.addInt("xaxismode", xaxismode);
            element.addInt("yaxismode", yaxismode);
            // These three values come from the static Main.olc_multiplier array rather than from
            // the layout. Every layout written therefore carries whatever global values exist at
            // save time, and all saved views hold copies of them.
            element.addDouble("olc_freeflight", Main.olc_multiplier[0]);
            element.addDouble("olc_freetriangle", Main.olc_multiplier[1]);
            element.addDouble("olc_faitriangle", Main.olc_multiplier[2]);
            element.addBoolean("view_zoomtocutflight", view_zoomtocutflight);
			element.addBoolean("view_showruler", view_showruler);
			element.addBoolean("view_showolc", view_showolc);
            element.addInt("view_tracktype", view_trackcolortype);
            element.addInt("view_trackcolor", view_trackcolor);
			element.addBoolean("view_showtask", view_showtask);
			element.addInt("overlaytileserver", view_overlaytileserver);
			element.addBoolean("view_hidelegend", view_hidelegend);
        }

        /**
         * Reads the keys in almost the same order writeXML writes them. A single try block covers
         * all of them, so the first lookup that throws stops the read: fields before it are set,
         * and every field after it keeps its default from create. For example, if the
         * view_hidelegend lookup throws, all other fields are already restored, because that key
         * is read last.
         */
        @Override
        public void readXML ( XElement element ) {
            try {
                viewmode = element.getInt("viewmode");
                filtermode = element.getInt("filtermode");
                view_zoom = element.getBoolean("view_zoom");
                view_minimap = element.getBoolean("view_minimap");
                view_geomap = element.getBoolean("view_geomap");
                auto_map = element.getBoolean("auto_map");
                view_antialias = element.getBoolean("view_antialias");
                ShowAirspace = element.getBoolean("ShowAirspace");
                ShowTransparentOverlay = element.getBoolean("ShowTransparentOverlay");
                view_airspace_label = element.getBoolean("view_airspace_label");
                view_airspace_ctr = element.getBoolean("view_airspace_ctr");
                view_airspace_c = element.getBoolean("view_airspace_c");
                view_airspace_d = element.getBoolean("view_airspace_d");
                view_airspace_danger = element.getBoolean("view_airspace_danger");
                view_airspace_restricted = element.getBoolean("view_airspace_restricted");
                view_airspace_tmz = element.getBoolean("view_airspace_tmz");
                view_airspace_wave = element.getBoolean("view_airspace_wave");
                view_airspace_other = element.getBoolean("view_airspace_other");
                view_flightlevel = element.getInt("FL");
                view_reducelogpoints = element.getBoolean("view_reducelogpoints");
                view_wpwaypoint = element.getBoolean("view_wpwaypoint");
                view_wpother = element.getBoolean("view_wpother");
                view_wpthermal = element.getBoolean("view_wpthermal");
                view_wplaunch = element.getBoolean("view_waylaunch");
                view_wplanding = element.getBoolean("view_waylanding");
                view_tileserver = element.getInt("tileserver");
                xaxismode = element.getInt("xaxismode");
                yaxismode = element.getInt("yaxismode");
                // The global array is overwritten during parsing, before any view is created. When
                // several layouts are read, the last one read sets the multipliers for the whole
                // program.
                Main.olc_multiplier[0] = element.getDouble("olc_freeflight");
                Main.olc_multiplier[1] = element.getDouble("olc_freetriangle");
                Main.olc_multiplier[2] = element.getDouble("olc_faitriangle");
                view_zoomtocutflight = element.getBoolean("view_zoomtocutflight");
				view_showruler = element.getBoolean("view_showruler");
				view_showolc = element.getBoolean("view_showolc");
                view_trackcolortype = element.getInt("view_tracktype");
                view_trackcolor = element.getInt("view_trackcolor");
				view_showtask = element.getBoolean("view_showtask");
                view_overlaytileserver = element.getInt("overlaytileserver");
				view_hidelegend = element.getBoolean("view_hidelegend");
            } catch (Exception e) {
                // The exception is only logged and not rethrown, so the caller continues with a
                // partly filled layout and gets no sign that values are missing.
                JLogger.log.error("### Exception in Layout.readXML: " + e);
            }
        }

    }
}
