/*
 * Draws the flight map: a JXMapKit shows tiles of the current server, and the overlay painter set
 * in the constructor calls Paint on every map repaint. Paint then layers overlay tiles, airspaces,
 * waypoints, each selected flight with its task, OLC points and crosshair fix, and last the ruler,
 * so each later layer lies on top. The public view_ fields are read afresh on each paint, so a
 * change shows with the next repaint. Factory builds the tile factories: a new one for each main
 * server switch, and one cached per overlay server.
 */
package zenvefen;

import zenvefen.airspace.EAirspaceClass;
import zenvefen.airspace.JAirspace;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.Timer;

import org.jdesktop.swingx.JXMapKit;
import org.jdesktop.swingx.JXMapViewer;
import org.jdesktop.swingx.mapviewer.DefaultTileFactory;
import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.jdesktop.swingx.mapviewer.Tile;
import org.jdesktop.swingx.mapviewer.TileFactory;
import org.jdesktop.swingx.mapviewer.TileFactoryInfo;
import org.jdesktop.swingx.painter.Painter;

/**
 * The map of the map view (mode 5): tiles of the view's tile server and overlays, airspaces,
 * waypoints, the tracks of the selected flights with their task and OLC points, the crosshair
 * position and a ruler. The view copies its settings into the fields before each redraw.
 */
public class JMapPanel extends JPanel {
	public boolean ShowAirspace=true;
	public boolean view_airspace_label=true;
	public boolean view_airspace_ctr=true;
	public boolean view_airspace_c=true;
	public boolean view_airspace_d=true;
	public boolean view_airspace_danger=true;
	public boolean view_airspace_restricted=true;
	public boolean view_airspace_tmz=true;
	public boolean view_airspace_wave=true;
	public boolean view_airspace_other=true;
	public boolean view_antialias=true;
	public boolean view_reducelogpoints=false;
	public boolean view_showolc=true;
	public boolean view_showruler=true;
	public boolean view_showtask=true;
	public boolean view_wplanding=false;
	public boolean view_wplaunch=false;
	public boolean view_wpother=false;
	public boolean view_wpthermal=false;
	public boolean view_wpwaypoint=false;
	/**
	 * Turned into the text "FL"+value for the reference airspace that PaintAirspaces compares
	 * every airspace against.
	 */
	public int view_flightlevel=200;
	/** Colour scheme: 0 hot, 1 hsv, 2 psychedelic. */
	public int view_trackcolor=0;
	/** Track coloured by 0 vario, 1 height, 2 speed, 3 distance from the first fix. */
	public int view_trackcolortype=0;

	JXMapKit kit=new JXMapKit();
	/**
	 * Server last passed to SetTileFactory, null until the first call; a repeat call with the same
	 * server returns early and keeps the loaded tiles.
	 */
	JTileServer current=null;
	/** Tile factories of the overlay servers, made when first drawn. */
	Map<JTileServer, TileFactory> overlays=new HashMap<JTileServer, TileFactory>();
	/** Repaints once more while overlay tiles are still loading. */
	Timer reload=new Timer(300, e -> kit.getMainMap().repaint());

	public JMapPanel() {
		setLayout(new BorderLayout());
		add(kit, BorderLayout.CENTER);
		// Single-shot, so restart calls made while several tiles are still missing collapse into
		// one repaint, 300 ms after the last one.
		reload.setRepeats(false);
		// With an empty server list no factory is set here, and the kit keeps the one it was
		// created with.
		if (!Main.tileServerList.isEmpty()) SetTileFactory(Main.tileServerList.get(0));
		kit.getMainMap().setOverlayPainter(new Painter<JXMapViewer>() {
			public void paint(Graphics2D g, JXMapViewer map, int width, int height) {
				Paint(g, map, width, height);
			}
		});
	}

	static TileFactory Factory(final JTileServer server) {
		final int max=server.maxzoom;
		// Map zoom z asks the server for level maxzoom-z; with maxzoom 17, map zooms 1 to 15 (the
		// allowed range, max-2 at most) fetch levels 16 down to 2, each tile 256 px.
		return new DefaultTileFactory(new TileFactoryInfo(1, max-2, max, 256, true, true, "", "x", "y", "z") {
			public String getTileUrl(int x, int y, int zoom) {
				return server.TileURL(x, y, max-zoom);
			}
		});
	}

	/**
	 * Shows the server's tiles; the map's zoom 1 is the server's most detailed level maxzoom.
	 */
	public void SetTileFactory(JTileServer server) {
		if (server==current) return;
		current=server;
		// Centre and zoom are read before the swap and set back after it, so the new server shows
		// the same area.
		GeoPosition center=kit.getMainMap().getCenterPosition();
		int zoom=kit.getMainMap().getZoom();
		kit.setTileFactory(Factory(server));
		kit.setZoom(zoom);
		kit.setCenterPosition(center);
	}

	/**
	 * With auto, centres and zooms the map on the selected flights.
	 */
	public void SetNew(boolean auto) {
		if (!auto) return;
		Set<GeoPosition> bounds=new HashSet<GeoPosition>();
		for (JFlight flight : JFlightlist.flightlist.list) {
			// A flight whose minimum latitude exceeds its maximum has no bounds to add; only the
			// two corners of each box are collected.
			if (!flight.IsSelected() || flight.logpoint_minlatitude>flight.logpoint_maxlatitude) continue;
			bounds.add(new GeoPosition(flight.logpoint_minlatitude, flight.logpoint_minlongitude));
			bounds.add(new GeoPosition(flight.logpoint_maxlatitude, flight.logpoint_maxlongitude));
		}
		if (bounds.isEmpty()) return;
		ZoomTo(bounds);
	}

	/**
	 * Centres the map on the positions at the most detailed zoom that shows all of them.
	 */
	void ZoomTo(Set<GeoPosition> positions) {
		JXMapViewer map=kit.getMainMap();
		TileFactoryInfo info=map.getTileFactory().getInfo();
		// A floor of 200 px lets a map that is not laid out yet (size 0) still get a usable zoom.
		int width=Math.max(map.getWidth(), 200);
		int height=Math.max(map.getHeight(), 200);
		// In JXMapViewer a higher zoom number shows less detail, so the first zoom whose box fits
		// is the most detailed one; on an 800 x 600 map the box must fit 720 x 540 px.
		for (int zoom=info.getMinimumZoomLevel();zoom<=info.getMaximumZoomLevel();zoom++) {
			double minx=Double.MAX_VALUE, miny=Double.MAX_VALUE, maxx=-Double.MAX_VALUE, maxy=-Double.MAX_VALUE;
			for (GeoPosition p : positions) {
				Point2D pt=map.getTileFactory().geoToPixel(p, zoom);
				minx=Math.min(minx, pt.getX());
				maxx=Math.max(maxx, pt.getX());
				miny=Math.min(miny, pt.getY());
				maxy=Math.max(maxy, pt.getY());
			}
			// When no zoom fits, the loop still stops at the least detailed level.
			if (maxx-minx<=width*0.9 && maxy-miny<=height*0.9 || zoom==info.getMaximumZoomLevel()) {
				// Zoom is set first because the centre is given in pixel coordinates of that zoom.
				map.setZoom(zoom);
				map.setCenter(new Point2D.Double((minx+maxx)/2, (miny+maxy)/2));
				return;
			}
		}
	}

	public void ShowMiniMap(boolean show) {
		kit.setMiniMapVisible(show);
	}

	public void ShowZoomControl(boolean show) {
		kit.setZoomSliderVisible(show);
		kit.setZoomButtonsVisible(show);
	}

	/**
	 * Whether airspaces of the OpenAir class are shown by the class check boxes.
	 */
	public boolean LuftraumCheck(String airspaceclass) {
		EAirspaceClass c=EAirspaceClass.fromString(airspaceclass);
		// A class text that fromString does not know falls under the "other" box.
		if (c==null) return view_airspace_other;
		switch (c) {
		case CTR: return view_airspace_ctr;
		case C: return view_airspace_c;
		case D: return view_airspace_d;
		case Q: return view_airspace_danger;
		case R: case P: case GP: return view_airspace_restricted;
		case TMZ: return view_airspace_tmz;
		case W: return view_airspace_wave;
		default: return view_airspace_other;
		}
	}

	/**
	 * Whether a point of airspace nr of Main.airspace.list lies in the shown map area.
	 */
	public boolean AirSpaceinView(int nr) {
		// Only the vertices are tested, so an airspace that covers the whole view with every
		// corner outside it returns false.
		Rectangle shown=new Rectangle(0, 0, kit.getMainMap().getWidth(), kit.getMainMap().getHeight());
		for (GeoPosition p : Main.airspace.list.get(nr).polylist) {
			if (shown.contains(kit.getMainMap().convertGeoPositionToPoint(p))) return true;
		}
		return false;
	}

	/**
	 * The overlay mask of the view showing this map.
	 */
	int OverlayMask() {
		// Returns 0 when no view holds this panel, and then PaintOverlays draws no overlay.
		for (JView view : Main.Views()) {
			if (view.panel==this) return view.view_overlaytileserver;
		}
		return 0;
	}

	/**
	 * Colour of a value between min and max in the scheme: hot (black, red, yellow, white), hsv
	 * (blue to red) or psychedelic (the hue circle five times).
	 */
	static Color SchemeColor(double value, double min, double max, int scheme) {
		// The value is scaled to 0..1 and clamped; when max<=min the middle 0.5 is used. Hot at
		// f=0.5 gives red 1, green 0.5, blue 0, an orange.
		float f=max>min?(float)Math.max(0, Math.min(1, (value-min)/(max-min))):0.5f;
		switch (scheme) {
		case 1: return Color.getHSBColor(0.66f*(1-f), 1, 1);
		case 2: return Color.getHSBColor(5*f%1, 1, 1);
		default: return new Color(Math.min(1, 3*f), Math.max(0, Math.min(1, 3*f-1)), Math.max(0, Math.min(1, 3*f-2)));
		}
	}

	/**
	 * The value a fix is coloured by: vario (m/s), height (m), speed (km/h) or distance from the
	 * first fix (km).
	 */
	static double TrackValue(JFlight flight, int i, int type) {
		switch (type) {
		case 1: return flight.logpointlist.get(i).GetHeight();
		case 2: return flight.logpointlist.get(i).gpsspeed;
		// Distance from fix 0, so the colour grows with how far the track has gone from its start.
		case 3: return flight.logpointlist.get(i).CalcDistance(flight.logpointlist.get(0));
		default: return flight.GetVario(i, 5);
		}
	}

	/**
	 * Index of the fix at the crosshair time (JFlightlist.selected_logpoint), -1 if outside the
	 * flight.
	 */
	static int CrosshairFix(JFlight flight) {
		List<JLogpoint> points=flight.logpointlist;
		for (int i=0;i<points.size();i++) {
			// Fix time with the flight's UTC correction, in ms from Main.refdatum, the scale of
			// selected_logpoint.
			long t=points.get(i).time.add(flight.UTCCorrection.Get()).GetMillisecond(Main.refdatum);
			// First fix at or after the crosshair is taken. For fixes at 10 s and 20 s: 15 s gives
			// 1, 10 s gives 0, 5 s gives -1 (before the first fix), and 25 s finds none and falls
			// to -1.
			if (t>=JFlightlist.selected_logpoint) return i>0 || t==JFlightlist.selected_logpoint?i:-1;
		}
		return -1;
	}

	Point2D Point(JXMapViewer map, double latitude, double longitude) {
		return map.convertGeoPositionToPoint(new GeoPosition(latitude, longitude));
	}

	void Paint(Graphics2D g, JXMapViewer map, int width, int height) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, view_antialias?RenderingHints.VALUE_ANTIALIAS_ON:RenderingHints.VALUE_ANTIALIAS_OFF);
		// Order sets the stacking: overlay tiles lowest, the ruler on top.
		PaintOverlays(g, map);
		if (ShowAirspace) PaintAirspaces(g, map);
		PaintWaypoints(g, map);
		for (JFlight flight : JFlightlist.flightlist.list) {
			if (flight.IsSelected() && !flight.logpointlist.isEmpty()) PaintFlight(g, map, flight);
		}
		if (view_showruler) PaintRuler(g, map, height);
	}

	void PaintOverlays(Graphics2D g, JXMapViewer map) {
		int mask=OverlayMask();
		Rectangle viewport=map.getViewportBounds();
		for (int i=0;i<Main.OverlayTileServerList.size();i++) {
			// Overlay i uses bit i+1 of the view's mask, the bit its menu check box sets.
			if ((mask&(1<<(i+1)))==0) continue;
			JTileServer server=Main.OverlayTileServerList.get(i);
			// One factory per overlay server, kept for the panel's lifetime so its loaded tiles
			// are reused.
			if (!overlays.containsKey(server)) overlays.put(server, Factory(server));
			TileFactory factory=overlays.get(server);
			int size=factory.getTileSize(map.getZoom());
			// Tile ranges run inclusive from the viewport's first to last pixel, so tiles only
			// partly in view are drawn too; subtracting the viewport origin gives component
			// coordinates.
			for (int x=viewport.x/size;x<=(viewport.x+viewport.width)/size;x++) {
				for (int y=viewport.y/size;y<=(viewport.y+viewport.height)/size;y++) {
					Tile tile=factory.getTile(x, y, map.getZoom());
					if (tile.isLoaded()) g.drawImage(tile.getImage(), x*size-viewport.x, y*size-viewport.y, null);
					else reload.restart();
				}
			}
		}
	}

	void PaintAirspaces(Graphics2D g, JXMapViewer map) {
		// Airspaces that compare below this reference built from the chosen flight level are
		// skipped.
		JAirspace level=new JAirspace("FL"+view_flightlevel);
		for (JAirspace airspace : Main.airspace.list) {
			if (airspace.polylist.isEmpty() || airspace.compareTo(level)<0 || !LuftraumCheck(airspace.AirspaceClassStr)) continue;
			Path2D path=new Path2D.Double();
			for (GeoPosition p : airspace.polylist) {
				Point2D pt=map.convertGeoPositionToPoint(p);
				// The path has no current point until the first vertex, which starts it; closePath
				// joins the last vertex back to it.
				if (path.getCurrentPoint()==null) path.moveTo(pt.getX(), pt.getY());
				else path.lineTo(pt.getX(), pt.getY());
			}
			path.closePath();
			Color color=airspace.isAllowedToFlyIn()?new Color(0, 160, 0):new Color(200, 0, 0);
			// Same hue as the outline at alpha 40, so tiles and tracks stay visible under the
			// fill.
			g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 40));
			g.fill(path);
			g.setColor(color);
			g.setStroke(new BasicStroke(1.5f));
			g.draw(path);
			if (view_airspace_label) {
				Point2D pt=map.convertGeoPositionToPoint(airspace.polylist.get(0));
				g.drawString(airspace.Name+" "+airspace.FloorStr+"-"+airspace.CeilingStr, (float)pt.getX()+3, (float)pt.getY()-3);
			}
		}
	}

	void PaintWaypoints(Graphics2D g, JXMapViewer map) {
		// Array order matches the Type_ constants 0 to 4, so a waypoint's type indexes its box
		// directly.
		boolean[] shown={view_wpwaypoint, view_wplaunch, view_wplanding, view_wpother, view_wpthermal};
		for (JWayPoint wp : Main.WayPointTable.waypoints.wplist) {
			// Types outside 0..4 are never drawn.
			if (wp.type<0 || wp.type>=shown.length || !shown[wp.type]) continue;
			Point2D pt=Point(map, wp.latitude, wp.longitude);
			g.setColor(Color.BLUE);
			g.fillOval((int)pt.getX()-4, (int)pt.getY()-4, 8, 8);
			g.drawString(wp.name.isEmpty()?wp.site:wp.name, (int)pt.getX()+6, (int)pt.getY()+4);
		}
	}

	void PaintFlight(Graphics2D g, JXMapViewer map, JFlight flight) {
		List<JLogpoint> points=flight.logpointlist;
		double min=Double.MAX_VALUE, max=-Double.MAX_VALUE;
		// Reducing uses every fifth fix in both passes, so min and max come from the same fixes
		// that are drawn.
		int step=view_reducelogpoints?5:1;
		for (int i=0;i<points.size();i+=step) {
			double v=TrackValue(flight, i, view_trackcolortype);
			// Non-finite values do not widen the range; if none is finite, max<min and every
			// segment gets the middle colour.
			if (!Double.isFinite(v)) continue;
			min=Math.min(min, v);
			max=Math.max(max, v);
		}
		g.setStroke(new BasicStroke(2));
		Point2D last=null;
		for (int i=0;i<points.size();i+=step) {
			Point2D pt=Point(map, points.get(i).lattitude, points.get(i).longitude);
			if (last!=null) {
				// Each segment takes the colour of the value at its end fix.
				g.setColor(SchemeColor(TrackValue(flight, i, view_trackcolortype), min, max, view_trackcolor));
				g.drawLine((int)last.getX(), (int)last.getY(), (int)pt.getX(), (int)pt.getY());
			}
			last=pt;
		}
		// A task needs at least two waypoints to give a line; each point gets a ring.
		if (view_showtask && flight.tasklist.wplist.size()>1) {
			g.setColor(Color.MAGENTA);
			// Dashes of 6 px with gaps of 4 px.
			g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{6, 4}, 0));
			Point2D from=null;
			for (JWayPoint wp : flight.tasklist.wplist) {
				Point2D pt=Point(map, wp.latitude, wp.longitude);
				if (from!=null) g.drawLine((int)from.getX(), (int)from.getY(), (int)pt.getX(), (int)pt.getY());
				g.drawOval((int)pt.getX()-5, (int)pt.getY()-5, 10, 10);
				from=pt;
			}
		}
		if (view_showolc && flight.olc.category>=0) {
			g.setColor(Color.ORANGE);
			g.setStroke(new BasicStroke(2));
			Point2D from=null;
			// FlightWp of the chosen category holds fix indices into logpointlist, not positions.
			for (int index : flight.olc.FlightWp[flight.olc.category]) {
				// An index outside the track is skipped, and the line joins the previous valid
				// point to the next.
				if (index<0 || index>=points.size()) continue;
				Point2D pt=Point(map, points.get(index).lattitude, points.get(index).longitude);
				if (from!=null) g.drawLine((int)from.getX(), (int)from.getY(), (int)pt.getX(), (int)pt.getY());
				g.fillRect((int)pt.getX()-4, (int)pt.getY()-4, 8, 8);
				from=pt;
			}
		}
		// Ring on the fix at the crosshair time; none when the time is outside the flight.
		int fix=CrosshairFix(flight);
		if (fix>=0) {
			Point2D pt=Point(map, points.get(fix).lattitude, points.get(fix).longitude);
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(2));
			g.drawOval((int)pt.getX()-7, (int)pt.getY()-7, 14, 14);
		}
	}

	/**
	 * A scale bar of a round length bottom left.
	 */
	void PaintRuler(Graphics2D g, JXMapViewer map, int height) {
		GeoPosition a=map.convertPointToGeoPosition(new Point2D.Double(50, height-20));
		GeoPosition b=map.convertPointToGeoPosition(new Point2D.Double(150, height-20));
		double km=JAirspace.CalcDistance(a, b);
		if (km<=0) return;
		// Largest of 1, 2 or 5 times a power of ten not above km: 3.7 km gives 1, then 2 since 5 >
		// 3.7.
		double length=Math.pow(10, Math.floor(Math.log10(km)));
		if (length*5<=km) length*=5;
		else if (length*2<=km) length*=2;
		// Pixel length of that round distance: for 2 km at 3.7 km per 100 px, round(54.05) = 54
		// px.
		int pixels=(int)Math.round(100*length/km);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(2));
		g.drawLine(50, height-20, 50+pixels, height-20);
		g.drawLine(50, height-25, 50, height-15);
		g.drawLine(50+pixels, height-25, 50+pixels, height-15);
		// Below 1 km the label is in metres: 0.37 km per 100 px gives 0.2, shown as "200 m".
		g.drawString(length>=1?String.format("%.0f km", length):String.format("%.0f m", length*1000), 54, height-26);
	}
}
