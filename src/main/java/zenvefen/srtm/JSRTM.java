package zenvefen.srtm;

import zenvefen.JLogger;
import zenvefen.Main;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.BufferedInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Ground height from SRTM tiles in SavePath/srtm, e.g. N47E011.hgt: rows of big-endian 16-bit
 * heights from north to south, the side (1201 or 3601) taken from the file size.
 */
public class JSRTM {
	/** Tiles read so far; a missing tile is kept as null. */
	static Map<String, short[]> tiles=new HashMap<String, short[]>();

	static String TileName(int lat, int lon) {
		// Negative degrees take S or W and their absolute value, e.g. lat -1, lon -34 gives
		// S01W034.hgt and lat 47, lon 11 gives N47E011.hgt.
		return String.format("%c%02d%c%03d.hgt", lat<0?'S':'N', Math.abs(lat), lon<0?'W':'E', Math.abs(lon));
	}

	static synchronized short[] Tile(String name) {
		// containsKey rather than a null check, so a tile already found missing or unreadable is
		// not looked up again.
		if (tiles.containsKey(name)) return tiles.get(name);
		short[] data=null;
		File file=new File(Main.SavePath+"/srtm/"+name);
		if (file.exists()) {
			try {
				DataInputStream in=new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				try {
					// One sample per 2 bytes; an odd last byte is never read, and a file shorter
					// than it claims ends in an exception and a null tile.
					data=new short[(int)(file.length()/2)];
					for (int i=0;i<data.length;i++) data[i]=in.readShort();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				JLogger.log.error("### Exception reading SRTM tile: "+file+" :"+e);
				data=null;
			}
		}
		// Stored even when null, so a failed read is not retried.
		tiles.put(name, data);
		return data;
	}

	/**
	 * Ground height in m at the position (nearest sample); 0 where there is no tile or a void.
	 */
	public static double getHeight(double longitude, double latitude) {
		// floor picks the tile to the south and west, also for negative coordinates, e.g. -0.5
		// gives tile -1.
		int lat=(int)Math.floor(latitude);
		int lon=(int)Math.floor(longitude);
		short[] data=Tile(TileName(lat, lon));
		if (data==null) return 0;
		// The side comes from the sample count, e.g. 1201*1201 samples give 1201.
		int side=(int)Math.round(Math.sqrt(data.length));
		// Row 0 is the north edge lat+1, e.g. 47.5N in tile 47 gives (48-47.5)*1200 = row 600;
		// 11.25E gives column 0.25*1200 = 300.
		int row=(int)Math.round((lat+1-latitude)*(side-1));
		int col=(int)Math.round((longitude-lon)*(side-1));
		short h=data[row*side+col];
		// Short.MIN_VALUE marks a void and counts as 0.
		return h==Short.MIN_VALUE?0:h;
	}
}
