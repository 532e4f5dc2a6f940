package zenvefen;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jdesktop.swingx.JXMapKit;
import org.jdesktop.swingx.mapviewer.DefaultTileFactory;
import org.jdesktop.swingx.mapviewer.TileFactoryInfo;

/**
 * The map of the map view (mode 5).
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
	public int view_flightlevel=200;
	public int view_trackcolor=0;
	public int view_trackcolortype=0;

	JXMapKit kit=new JXMapKit();

	public JMapPanel() {
		setLayout(new BorderLayout());
		add(kit, BorderLayout.CENTER);
		if (!Main.tileServerList.isEmpty()) SetTileFactory(Main.tileServerList.get(0));
	}

	JTileServer current=null;

	/**
	 * Shows the server's tiles; the map's zoom 1 is the server's most detailed level maxzoom.
	 */
	public void SetTileFactory(final JTileServer server) {
		if (server==current) return;
		current=server;
		final int max=server.maxzoom;
		kit.setTileFactory(new DefaultTileFactory(new TileFactoryInfo(1, max-2, max, 256, true, true, "", "x", "y", "z") {
			public String getTileUrl(int x, int y, int zoom) {
				return server.TileURL(x, y, max-zoom);
			}
		}));
	}

	public void SetNew(boolean auto) {
	}

	public void ShowMiniMap(boolean show) {
		kit.setMiniMapVisible(show);
	}

	public void ShowZoomControl(boolean show) {
		kit.setZoomSliderVisible(show);
		kit.setZoomButtonsVisible(show);
	}

	public boolean LuftraumCheck(String airspaceclass) {
		return true;
	}

	public boolean AirSpaceinView(int nr) {
		return true;
	}
}
