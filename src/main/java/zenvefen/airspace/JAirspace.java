package zenvefen.airspace;

import zenvefen.JLogger;
import zenvefen.JLogpoint;
import zenvefen.Main;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jdesktop.swingx.mapviewer.GeoPosition;

/**
 * One airspace of an OpenAir file: class, name, floor and ceiling, and its outline as polygon.
 */
public class JAirspace implements Comparable<JAirspace> {
	public String Name="";
	public String AirspaceClassStr="";
	/** Altitudes as written in the file, e.g. "GND", "FL95", "1500ft". */
	public String FloorStr="GND";
	/**
	 * A ceiling of 0 ft until an AH line sets it.
	 */
	public String CeilingStr="GND";
	public List<GeoPosition> polylist=new ArrayList<GeoPosition>();
	/** Marked for export. */
	public boolean selected=false;

	public JAirspace() {
	}

	/**
	 * An airspace with only a floor, e.g. new JAirspace("FL200") to compare against.
	 */
	public JAirspace(String floor) {
		FloorStr=floor;
	}

	/**
	 * Feet of an OpenAir altitude: GND/SFC 0, FLnnn nnn*100, "1500ft", "1500 ft AMSL", "600m",
	 * UNL 99999. A plain number is feet; unreadable text gives 0.
	 */
	public static int ParseAltitudeFt(String altitude) {
		// Locale.ROOT keeps upper-casing independent of the user's locale. Examples: "FL95" gives
		// 9500, "600m" gives 600/0.3048 = 1968.5, rounded to 1969, and "GND" matches no digits and
		// gives 0.
		String a=altitude.trim().toUpperCase(Locale.ROOT);
		if (a.startsWith("UNL")) return 99999;
		if (a.startsWith("FL")) return (int)Math.round(Double.parseDouble(a.substring(2).trim().split("\\s+")[0])*100);
		// The unit may follow the digits with or without a space; "F", "FT" and no unit all count
		// as feet.
		java.util.regex.Matcher m=java.util.regex.Pattern.compile("^(\\d+(?:\\.\\d+)?)\\s*(M|F|FT)?\\b").matcher(a);
		if (!m.find()) return 0;
		double value=Double.parseDouble(m.group(1));
		if ("M".equals(m.group(2))) value=value/0.3048;
		return (int)Math.round(value);
	}

	public int getFloorFt() {
		return ParseAltitudeFt(FloorStr);
	}

	public int getCeilingFt() {
		return ParseAltitudeFt(CeilingStr);
	}

	public EAirspaceClass getAirspaceClass() {
		return EAirspaceClass.fromString(AirspaceClassStr);
	}

	/**
	 * Lower floors compare greater: a.compareTo(new JAirspace("FL200")) >= 0 when a's floor is at
	 * or below FL200.
	 */
	public int compareTo(JAirspace other) {
		// Reversed order, so an ascending sort puts the highest floor first.
		return Integer.compare(other.getFloorFt(), getFloorFt());
	}

	/**
	 * Whether the point lies inside the outline (ray casting over latitude and longitude).
	 */
	public boolean containsPoint(JLogpoint point) {
		boolean inside=false;
		// j trails i and starts at the last point, so the closing edge is tested too; the outline
		// need not repeat its first point. An empty outline contains nothing.
		for (int i=0, j=polylist.size()-1;i<polylist.size();j=i++) {
			GeoPosition a=polylist.get(i);
			GeoPosition b=polylist.get(j);
			// The division only runs when the two latitudes straddle the point, so they differ and
			// the divisor is never zero.
			if ((a.getLatitude()>point.lattitude)!=(b.getLatitude()>point.lattitude)
					&& point.longitude<(b.getLongitude()-a.getLongitude())*(point.lattitude-a.getLatitude())/(b.getLatitude()-a.getLatitude())+a.getLongitude())
				inside=!inside;
		}
		return inside;
	}

	/**
	 * Inside the outline and between floor and ceiling.
	 */
	public boolean containsPoint3D(JLogpoint point) {
		// Metres to feet.
		double heightFt=point.GetHeight()/0.3048;
		// Both bounds are inclusive.
		return containsPoint(point) && heightFt>=getFloorFt() && heightFt<=getCeilingFt();
	}

	public boolean isAllowedToFlyIn() {
		EAirspaceClass c=getAirspaceClass();
		for (EAirspaceClass allowed : Main.getAllowedAirspaces()) {
			// An unknown class (null) never equals an allowed one, so it counts as not allowed.
			if (allowed.equals(c)) return true;
		}
		return false;
	}

	/**
	 * Great-circle distance in km.
	 */
	public static double CalcDistance(GeoPosition a, GeoPosition b) {
		double lat1=Math.toRadians(a.getLatitude());
		double lat2=Math.toRadians(b.getLatitude());
		double dlat=lat2-lat1;
		double dlon=Math.toRadians(b.getLongitude()-a.getLongitude());
		double h=Math.sin(dlat/2)*Math.sin(dlat/2)+Math.cos(lat1)*Math.cos(lat2)*Math.sin(dlon/2)*Math.sin(dlon/2);
		// Mean Earth radius, 6371 km.
		return 6371.0*2*Math.atan2(Math.sqrt(h), Math.sqrt(1-h));
	}

	static String Coordinate(double value, char positive, char negative, int degreedigits) {
		// Rounding to whole seconds first lets 59.9 s carry into the minutes rather than print as
		// 60. For example, 47.5 N gives 171000 s, written as "47:30:00 N".
		long seconds=Math.round(Math.abs(value)*3600);
		return String.format("%0"+degreedigits+"d:%02d:%02d %c", seconds/3600, seconds%3600/60, seconds%60, value<0?negative:positive);
	}

	/**
	 * Appends this airspace as OpenAir text to the file.
	 */
	public void addToFile(String filename) {
		try {
			// Opened in append mode: each call adds one block to whatever the file already holds.
			Writer out=new OutputStreamWriter(new FileOutputStream(filename, true), "UTF-8");
			try {
				// The leading newline separates this block from the previous one.
				out.write("\nAC "+AirspaceClassStr+"\nAN "+Name+"\nAL "+FloorStr+"\nAH "+CeilingStr+"\n");
				for (GeoPosition p : polylist)
					out.write("DP "+Coordinate(p.getLatitude(), 'N', 'S', 2)+" "+Coordinate(p.getLongitude(), 'E', 'W', 3)+"\n");
			} finally {
				out.close();
			}
		} catch (Exception e) {
			JLogger.log.error("### Exception in JAirspace.addToFile: "+filename+" :"+e);
		}
	}

	public String toString() {
		return Name+" ("+AirspaceClassStr+" "+FloorStr+"-"+CeilingStr+")";
	}
}
