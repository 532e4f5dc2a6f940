/*
 * Collects airspaces from OpenAir text files; list grows with each Import call, so several files
 * can be read into one array. Import walks the file line by line and keeps three pieces of state:
 * the airspace begun by the last AC record, the arc centre from V X=, and the arc direction from V
 * D=. DP records add points directly. DC, DA and DB records turn into runs of points through Arc,
 * which places each one with Destination; DB first gets its radius and bearings from CalcDistance
 * and Bearing. A centre must be set before any arc record, or the arc is skipped.
 */
package zenvefen.airspace;

import zenvefen.JCommon;
import zenvefen.JLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdesktop.swingx.mapviewer.GeoPosition;

/**
 * The airspaces read from OpenAir files.
 */
public class JAirspaceArray {
	public ArrayList<JAirspace> list=new ArrayList<JAirspace>();

	/**
	 * Groups 1 to 3 are latitude degrees, optional minutes and optional seconds, and group 4 is N
	 * or S; groups 5 to 8 repeat this for longitude with E or W; every part may carry decimals.
	 */
	static final Pattern COORDINATE=Pattern.compile("(\\d+(?:\\.\\d+)?)(?::(\\d+(?:\\.\\d+)?))?(?::(\\d+(?:\\.\\d+)?))?\\s*([NS])\\s*(\\d+(?:\\.\\d+)?)(?::(\\d+(?:\\.\\d+)?))?(?::(\\d+(?:\\.\\d+)?))?\\s*([EW])");
	/** Points of a circle or arc per full turn. */
	static final int CIRCLEPOINTS=72;

	static double Degrees(String d, String m, String s) {
		// Example: "47", "30", "00" gives 47 + 30/60 + 0 = 47.5; a null minute or second part
		// counts as 0.
		return Double.parseDouble(d)+(m==null?0:Double.parseDouble(m)/60)+(s==null?0:Double.parseDouble(s)/3600);
	}

	/**
	 * Position of an OpenAir coordinate such as "47:30:00 N 011:15:30 E", null if none.
	 */
	static GeoPosition ParseCoordinate(String text) {
		Matcher m=COORDINATE.matcher(text.toUpperCase());
		if (!m.find()) return null;
		double lat=Degrees(m.group(1), m.group(2), m.group(3))*(m.group(4).equals("S")?-1:1);
		double lon=Degrees(m.group(5), m.group(6), m.group(7))*(m.group(8).equals("W")?-1:1);
		return new GeoPosition(lat, lon);
	}

	/**
	 * The point at the distance (km) and bearing (degrees) from the centre.
	 */
	static GeoPosition Destination(GeoPosition center, double km, double bearing) {
		double lat=Math.toRadians(center.getLatitude());
		double d=km/6371.0;
		double b=Math.toRadians(bearing);
		// Spherical destination formula on the same 6371 km radius as CalcDistance; the longitude
		// is not wrapped into -180..180.
		double lat2=Math.asin(Math.sin(lat)*Math.cos(d)+Math.cos(lat)*Math.sin(d)*Math.cos(b));
		double lon2=Math.toRadians(center.getLongitude())+Math.atan2(Math.sin(b)*Math.sin(d)*Math.cos(lat), Math.cos(d)-Math.sin(lat)*Math.sin(lat2));
		return new GeoPosition(Math.toDegrees(lat2), Math.toDegrees(lon2));
	}

	static double Bearing(GeoPosition from, GeoPosition to) {
		double lat1=Math.toRadians(from.getLatitude());
		double lat2=Math.toRadians(to.getLatitude());
		double dlon=Math.toRadians(to.getLongitude()-from.getLongitude());
		// The initial bearing lies between -180 and 180; Arc's modulo arithmetic accepts negative
		// values.
		return Math.toDegrees(Math.atan2(Math.sin(dlon)*Math.cos(lat2), Math.cos(lat1)*Math.sin(lat2)-Math.sin(lat1)*Math.cos(lat2)*Math.cos(dlon)));
	}

	/**
	 * Adds the points of an arc around the centre from one bearing to another, clockwise or not.
	 */
	static void Arc(JAirspace airspace, GeoPosition center, double km, double from, double to, boolean clockwise) {
		// The sweep is always positive when clockwise and negative otherwise. Clockwise from 350
		// to 10: (10-350)%360 = -340, then +360 gives 20, then %360 stays 20. Counter-clockwise
		// from 10 to 350 gives -20.
		double sweep=clockwise?((to-from)%360+360)%360:-(((from-to)%360+360)%360);
		// Equal start and end bearings mean a full turn; DC depends on this because 0 to 360
		// yields a sweep of 0.
		if (sweep==0) sweep=clockwise?360:-360;
		// A 20 degree sweep gives ceil(20/360*72) = 4 steps, so 5 points including both ends. A
		// full circle gives 73 points, and its first and last points coincide.
		int steps=Math.max(2, (int)Math.ceil(Math.abs(sweep)/360*CIRCLEPOINTS));
		for (int i=0;i<=steps;i++) airspace.polylist.add(Destination(center, km, from+sweep*i/steps));
	}

	/**
	 * Reads the airspaces of an OpenAir file (AC, AN, AL, AH, DP, V X=, V D=, DC, DA, DB) in the
	 * file's charset and appends them to the list.
	 */
	public void Import(String filename) throws IOException {
		BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(filename), JCommon.DetectCharSet(filename)));
		try {
			JAirspace airspace=null;
			GeoPosition center=null;
			boolean clockwise=true;
			String line;
			while ((line=in.readLine())!=null) {
				line=line.trim();
				// Text after '*' is dropped; lines left shorter than two characters are skipped.
				int comment=line.indexOf('*');
				if (comment>=0) line=line.substring(0, comment).trim();
				if (line.length()<2) continue;
				String key=line.split("\\s+")[0].toUpperCase();
				String value=line.substring(key.length()).trim();
				try {
					if (key.equals("AC")) {
						airspace=new JAirspace();
						airspace.AirspaceClassStr=value;
						list.add(airspace);
						// Centre and direction are reset for each airspace so an arc cannot use
						// values from the one before.
						center=null;
						clockwise=true;
					} else if (airspace==null) {
						// Records before the first AC have no airspace to go into and are ignored.
						continue;
					} else if (key.equals("AN")) {
						airspace.Name=value;
					} else if (key.equals("AL")) {
						airspace.FloorStr=value;
					} else if (key.equals("AH")) {
						airspace.CeilingStr=value;
					} else if (key.equals("DP")) {
						GeoPosition p=ParseCoordinate(value);
						if (p!=null) airspace.polylist.add(p);
					} else if (key.equals("V")) {
						String v=value.replace(" ", "").toUpperCase();
						// The unmodified value is parsed; the pattern's find skips the leading
						// "X=". D=- means counter-clockwise, and any other D= means clockwise.
						if (v.startsWith("X=")) center=ParseCoordinate(value);
						if (v.startsWith("D=")) clockwise=!v.startsWith("D=-");
					} else if (key.equals("DC") && center!=null) {
						// The radius is in nautical miles and converted to km (1 NM = 1.852 km).
						Arc(airspace, center, Double.parseDouble(value)*1.852, 0, 360, true);
					} else if (key.equals("DA") && center!=null) {
						String[] part=value.split(",");
						Arc(airspace, center, Double.parseDouble(part[0].trim())*1.852, Double.parseDouble(part[1].trim()), Double.parseDouble(part[2].trim()), clockwise);
					} else if (key.equals("DB") && center!=null) {
						String[] part=value.split(",");
						GeoPosition a=ParseCoordinate(part[0]);
						GeoPosition b=ParseCoordinate(part[1]);
						// The radius is the distance from the centre to the first point, and the
						// arc runs from that point's bearing to the second point's.
						Arc(airspace, center, JAirspace.CalcDistance(center, a), Bearing(center, a), Bearing(center, b), clockwise);
					}
				} catch (Exception e) {
					// A malformed line is logged and skipped; the current airspace keeps its
					// earlier points.
					JLogger.log.warn("### Airspace import: could not read line: "+line+" :"+e);
				}
			}
		} finally {
			in.close();
		}
		// The count covers every airspace imported so far into this array, not only those from
		// this file.
		JLogger.log.info("Airspaces read: "+list.size()+" from "+filename);
	}
}
