package zenvefen.device;

import zenvefen.JLogger;
import zenvefen.JWayPoint;
import zenvefen.airspace.JAirspace;
import zenvefen.airspace.JAirspaceArray;

import java.util.ArrayList;
import java.util.List;

import jssc.SerialPort;

import org.jdesktop.swingx.mapviewer.GeoPosition;

/**
 * Flymaster GPS on a serial port (57600 baud, 8N1). The line protocol, one sentence per line
 * ending in CR LF, each "$" + body + "*" + checksum (XOR of the body's bytes, two hex digits):
 * <pre>
 * host   $PFMWPL                                  ask for the device's waypoints
 * device $PFMWPT,lat,N|S,lon,E|W,alt,name          one per waypoint, lat DDMM.mmm, lon DDDMM.mmm, alt m
 * device $PFMEND                                  end of the list
 * host   $PFMWPT,... (as above) ... $PFMEND         replaces the device's waypoints
 * host   $PFMASP,class,floor,ceiling,name          starts an airspace
 * host   $PFMAPT,lat,N|S,lon,E|W                   one point of its outline
 * host   $PFMEND                                  end of the airspaces, which replace the device's
 * device $PFMACK                                  answer to every list the host sent
 * </pre>
 * A field must not hold ',' or '*'.
 */
public class JFlymaster extends JExternalDevice {
	String portname;
	/** ms to wait for an answer line. */
	static final int TIMEOUT=5000;

	public JFlymaster(String serialport) {
		portname=serialport;
	}

	public static String Checksum(String body) {
		int cs=0;
		// XOR of all characters. For example, "AB" gives 0x41^0x42 = "03".
		for (char c : body.toCharArray()) cs^=c;
		return String.format("%02X", cs);
	}

	public static String Sentence(String body) {
		return "$"+body+"*"+Checksum(body)+"\r\n";
	}

	/**
	 * The body of a sentence, null when the line is none or its checksum is wrong.
	 */
	public static String Body(String line) {
		int star=line.lastIndexOf('*');
		if (!line.startsWith("$") || star<0) return null;
		String body=line.substring(1, star);
		// The hex digits are compared without regard to case, and trailing whitespace is ignored.
		return Checksum(body).equalsIgnoreCase(line.substring(star+1).trim())?body:null;
	}

	/** Degrees as DDMM.mmm (DDDMM.mmm with 3 degree digits) followed by its hemisphere. */
	public static String Coordinate(double degrees, int digits, char positive, char negative) {
		double a=Math.abs(degrees);
		int d=(int)a;
		// Locale.ROOT keeps the decimal point a dot. Width 6 keeps the minutes at two digits: 47.5
		// with 2 digits gives "4730.000,N", and 5.5 minutes gives "05.500".
		return String.format(java.util.Locale.ROOT, "%0"+digits+"d%06.3f,%c", d, (a-d)*60, degrees<0?negative:positive);
	}

	public static double Degrees(String value, String hemisphere) {
		int dot=value.indexOf('.');
		// The minutes are the two digits before the dot. For example, "4730.000" gives 47 + 30/60
		// = 47.5.
		int split=(dot<0?value.length():dot)-2;
		double d=Integer.parseInt(value.substring(0, split))+Double.parseDouble(value.substring(split))/60;
		return hemisphere.equals("S") || hemisphere.equals("W")?-d:d;
	}

	static String Field(String text) {
		return text.replace(",", " ").replace("*", " ");
	}

	/**
	 * Sends the sentences and returns the lines the device answers up to $PFMEND or $PFMACK.
	 */
	List<String> Exchange(List<String> bodies) {
		List<String> answer=new ArrayList<String>();
		SerialPort port=new SerialPort(portname);
		try {
			port.openPort();
			// 57600 baud, 8 data bits, 1 stop bit, parity 0 (none).
			port.setParams(57600, 8, 1, 0);
			for (String body : bodies) port.writeString(Sentence(body));
			StringBuilder line=new StringBuilder();
			long end=System.currentTimeMillis()+TIMEOUT;
			while (System.currentTimeMillis()<end) {
				// Null when no bytes are waiting.
				byte[] read=port.readBytes();
				if (read==null) {
					Thread.sleep(10);
					continue;
				}
				for (byte b : read) {
					// CR is dropped and LF ends a line. Bytes are taken as single characters.
					if (b!='\n') {
						if (b!='\r') line.append((char)b);
						continue;
					}
					String body=Body(line.toString());
					line.setLength(0);
					// Lines with a bad checksum, or that are not sentences, are dropped.
					if (body==null) continue;
					// The end markers are not part of the result.
					if (body.equals("PFMEND") || body.equals("PFMACK")) return answer;
					answer.add(body);
					end=System.currentTimeMillis()+TIMEOUT;
				}
			}
			// Reached only on timeout; the lines gathered so far are still returned.
			JLogger.log.error("### Flymaster: no answer on "+portname);
		} catch (Exception e) {
			JLogger.log.error("### Flymaster: serial port "+portname+" :"+e);
		} finally {
			try {
				// The port is closed whether the exchange ended normally or failed.
				if (port.isOpened()) port.closePort();
			} catch (Exception e) {
				JLogger.log.error("### Flymaster: closing "+portname+" :"+e);
			}
		}
		return answer;
	}

	public ArrayList<JWayPoint> ReadWayPoints() {
		ArrayList<JWayPoint> list=new ArrayList<JWayPoint>();
		for (String body : Exchange(List.of("PFMWPL"))) {
			// A limit of 7 keeps any further commas inside the name field.
			String[] f=body.split(",", 7);
			if (f.length<7 || !f[0].equals("PFMWPT")) continue;
			try {
				// Longitude is passed before latitude.
				list.add(new JWayPoint(Degrees(f[3], f[4]), Degrees(f[1], f[2]), Double.parseDouble(f[5]), f[6], ""));
			} catch (Exception e) {
				JLogger.log.warn("### Flymaster: bad waypoint: "+body);
			}
		}
		return list;
	}

	public void SendWayPoints(ArrayList<JWayPoint> waypoints) {
		List<String> bodies=new ArrayList<String>();
		for (JWayPoint wp : waypoints)
			bodies.add("PFMWPT,"+Coordinate(wp.latitude, 2, 'N', 'S')+","+Coordinate(wp.longitude, 3, 'E', 'W')+","+Math.round(wp.height)+","+Field(wp.name));
		bodies.add("PFMEND");
		Exchange(bodies);
	}

	public void SendAirspace(JAirspaceArray airspace) {
		List<String> bodies=new ArrayList<String>();
		for (JAirspace a : airspace.list) {
			bodies.add("PFMASP,"+Field(a.AirspaceClassStr)+","+Field(a.FloorStr)+","+Field(a.CeilingStr)+","+Field(a.Name));
			for (GeoPosition p : a.polylist)
				bodies.add("PFMAPT,"+Coordinate(p.getLatitude(), 2, 'N', 'S')+","+Coordinate(p.getLongitude(), 3, 'E', 'W'));
		}
		bodies.add("PFMEND");
		// The device's answer is not examined.
		Exchange(bodies);
	}
}
