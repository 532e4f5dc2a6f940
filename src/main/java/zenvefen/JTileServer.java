package zenvefen;

import bibliothek.gui.dock.common.action.CCheckBox;
import bibliothek.gui.dock.common.action.CRadioButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * A map tile server from the setting SavePath/TileServers.xml: its name and its tile address with
 * {z}, {x} and {y}. The default setting points at the stand-in tile server on localhost.
 */
public class JTileServer {
	public static final String SETTINGSFILE="TileServers.xml";

	@Attribute(name="name") public String name="";
	@Attribute(name="url") public String url="";
	/**
	 * 17 is used when the attribute is missing.
	 */
	@Attribute(name="maxzoom", required=false) public int maxzoom=17;

	/**
	 * Menu entry of a map server: selects it in the view the menu belongs to. Like the view's own
	 * check boxes, a programmatic setSelected changes nothing.
	 */
	public CRadioButton rbutton;
	/** Menu entry of an overlay server: draws it over the map of that view. */
	public CCheckBox cbutton;

	@Root(name="tileservers")
	static class Settings {
		@ElementList(name="map", inline=true, entry="map", required=false) List<JTileServer> map=new ArrayList<JTileServer>();
		@ElementList(name="overlay", inline=true, entry="overlay", required=false) List<JTileServer> overlay=new ArrayList<JTileServer>();
	}

	/**
	 * Fills Main.tileServerList and Main.OverlayTileServerList from the setting, which is first
	 * copied from the program's default when missing.
	 */
	static void ReadTileServers() {
		File file=new File(Main.SavePath+"/"+SETTINGSFILE);
		// The default is copied only when the file is missing, so the user's edits are kept.
		if (!file.exists()) JCommon.CopyFileFromRessource("/resource/"+SETTINGSFILE, file.getPath());
		Settings settings=new Settings();
		try {
			// Non-strict read: elements and attributes not mapped here are ignored.
			settings=new Persister().read(Settings.class, file, false);
		} catch (Exception e) {
			// After a failed read both lists stay cleared and empty.
			JLogger.log.error("### Exception reading tile servers: "+e);
		}
		Main.tileServerList.clear();
		Main.OverlayTileServerList.clear();
		for (int i=0;i<settings.map.size();i++) {
			// A server's place in the map list is the value stored in view_tileserver.
			final int index=i;
			JTileServer server=settings.map.get(i);
			server.rbutton=new CRadioButton(server.name, null) {
				// set is true during a programmatic setSelected, so changed() does not write back
				// into the views.
				boolean set=false;
				public void setSelected(boolean selected) {
					set=true;
					super.setSelected(selected);
					set=false;
				}
				protected void changed() {
					// Only a selection acts; a radio button losing its selection changes nothing.
					if (isSelected() && !set) for (JView view : MenuViews()) {
						if (view.view_tileserver!=index) {
							view.view_tileserver=index;
							view.ReDraw();
						}
					}
				}
			};
			Main.tileServerList.add(server);
		}
		for (int i=0;i<settings.overlay.size();i++) {
			// Bit i+1, the bit JMapPanel.PaintOverlays tests; bit 0 is left free.
			final int bit=1<<(i+1);
			JTileServer server=settings.overlay.get(i);
			server.cbutton=new CCheckBox(server.name, null) {
				boolean set=false;
				public void setSelected(boolean selected) {
					set=true;
					super.setSelected(selected);
					set=false;
				}
				protected void changed() {
					if (!set) for (JView view : MenuViews()) {
						// Sets or clears only this overlay's bit; the other bits are kept.
						int mask=isSelected()?(view.view_overlaytileserver|bit):(view.view_overlaytileserver&~bit);
						if (mask!=view.view_overlaytileserver) {
							view.view_overlaytileserver=mask;
							view.ReDraw();
						}
					}
				}
			};
			Main.OverlayTileServerList.add(server);
		}
	}

	/**
	 * The view whose menu was used: the focused map view, else every map view.
	 */
	static List<JView> MenuViews() {
		List<JView> views=new ArrayList<JView>();
		for (JView view : Main.Views()) {
			if (view.viewmode==5) views.add(view);
		}
		for (JView view : views) {
			// A focused map view gets the change alone; otherwise every map view gets it.
			if (Main.control.getFocusedCDockable()==view) return List.of(view);
		}
		return views;
	}

	/**
	 * Address of one tile.
	 */
	public String TileURL(int x, int y, int zoom) {
		// Every occurrence of each placeholder is replaced.
		return url.replace("{z}", String.valueOf(zoom)).replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y));
	}
}
