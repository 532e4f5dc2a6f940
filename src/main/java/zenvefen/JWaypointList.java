/*
 * Holds a list of JWayPoint entries and fills it from GPX, OziExplorer WPT and CUP waypoint files,
 * writes it out as WPT, and saves or loads it as XML under Main.SavePath. Each import appends to
 * wplist rather than replacing it, reports the number of points added in a dialog, and logs lines
 * it cannot parse. ExportWPT and ImportWPT share one line layout, so a point written by one can be
 * read back by the other with its name, position, height, description, site and type.
 */
package zenvefen;

import com.topografix.gpx.x1.x1.GpxDocument;
import com.topografix.gpx.x1.x1.GpxType;
import com.topografix.gpx.x1.x1.WptType;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class JWaypointList {

	/**
	 * Optional, so a saved file with no waypoint elements still loads, with an empty list.
	 */
	@ElementList(name = "waypoint", required = false)
	public ArrayList<JWayPoint> wplist;

	/** Default constructor */
	public JWaypointList() {
		wplist = new ArrayList<JWayPoint>();
	}

	/**
	 * The new list holds the same JWayPoint objects, since the ArrayList copy constructor copies
	 * only references, so changing a point through either list shows in both, while adding or
	 * removing does not.
	 */
	public JWaypointList Copy() {
		JWaypointList neu = new JWaypointList();
		neu.wplist = new ArrayList<JWayPoint>(wplist);
		return neu;
	}

	/**
	 * Import GPX file
	 * 
	 * @param filename
	 */
	public void ImportGPX(String filename) {
		try {

			// The size before parsing is kept so the log and the dialog count only the points this
			// import added.
			int existingwpnr = wplist.size();

			File xmlFile = new File(filename);
			GpxDocument gpxDocument = GpxDocument.Factory.parse(xmlFile);
			GpxType gpx = gpxDocument.getGpx();
			WptType[] wptArray = gpx.getWptArray();
			for (int i = 0; i < wptArray.length; i++) {
				// The name element is optional in GPX; a waypoint without one gets an empty name.
				if (wptArray[i].getName() == null) wptArray[i].setName("");

				double elevation;
				if (wptArray[i].getEle() != null) {
					elevation = wptArray[i].getEle().doubleValue();
				} else {
					elevation = 0.0;
				}

				// Keywords are tested in order, so a name holding both "lande" and "start" becomes
				// a landing. The regex removes every whitespace-separated word holding the
				// keyword, ignoring case: "Startplatz Hohe" becomes "Hohe". The stripped name goes
				// in the fifth constructor slot, the one ImportWPT fills with the site text, and
				// the fourth gets an empty string.
				if (wptArray[i].getName().toLowerCase().contains("lande")) {
					wplist.add(new JWayPoint(wptArray[i].getLon().doubleValue(), wptArray[i].getLat().doubleValue(), elevation, "",
							wptArray[i].getName().replaceAll("(?iu)(\\S*lande\\S*)", "").trim(), wptArray[i].getDesc(),
							JWayPoint.Type_Landing));
				} else if (wptArray[i].getName().toLowerCase().contains("start")) {
					wplist.add(new JWayPoint(wptArray[i].getLon().doubleValue(), wptArray[i].getLat().doubleValue(), elevation, "",
							wptArray[i].getName().replaceAll("(?iu)(\\S*start\\S*)", "").trim(), wptArray[i].getDesc(),
							JWayPoint.Type_Start));
				} else if (wptArray[i].getName().toLowerCase().contains("übung")
						|| wptArray[i].getName().toLowerCase().contains("schlepp")) {
					wplist.add(new JWayPoint(wptArray[i].getLon().doubleValue(), wptArray[i].getLat().doubleValue(), elevation, "",
							wptArray[i].getName().replaceAll("(?iu)(\\S*übung\\S*)", "")
									.replaceAll("(?iu)(\\S*schlepp\\S*)", "").trim(),
							wptArray[i].getDesc(), JWayPoint.Type_Other));
				} else {
					wplist.add(new JWayPoint(wptArray[i].getLon().doubleValue(), wptArray[i].getLat().doubleValue(), elevation, "",
							wptArray[i].getName(), wptArray[i].getDesc(), JWayPoint.Type_Waypoint));
				}
			}
			JLogger.log.info("Load " + (wplist.size() - existingwpnr) + " sites from: " + filename);
			JOptionPane.showMessageDialog(null,
					(wplist.size() - existingwpnr) + " " + JLocale.International.getString("WayPointsAdded"),
					JLocale.International.getString("ImportWaypoint"), JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception ex) {
			JLogger.log.warn("Could not load File " + filename + " : " + ex);
			// Any exception ends the loop, and the points added before it stay in the list.
			JOptionPane.showMessageDialog(null, "Error Parsing XML File:\nIs this a GPX 1.1 file?\n" + ex, "Sorry",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/***
	 * Export waypoints in OziExplorer (.WPT) format
	 **/
	public void ExportWPT(String filename, ArrayList<JWayPoint> exportlist) {
		JLogger.log.debug("ExportWPT: " + filename);

		TFile filehandle = new TFile(filename);
		try {
			FileWriter wptwriter = new FileWriter(filehandle, false);

			// These two header lines are what ImportWPT checks before reading any point.
			wptwriter.write("G  WGS 84\n");
			wptwriter.write("U  1\n");

			// Up to ten fraction digits with no trailing zeros. A locale whose decimal separator
			// is a comma would give "47,5", so each formatted number has commas replaced by dots.
			DecimalFormat format = new DecimalFormat("#.##########");

			for (int i = 0; i < exportlist.size(); i++) {
				// The sign becomes a hemisphere letter: -12.5 is written as "12.5S", 8.25 as
				// "8.25E".
				String latitude = format.format(Math.abs(exportlist.get(i).latitude)).replace(",", ".");
				if (exportlist.get(i).latitude < 0) {
					latitude = latitude + "S";
				} else {
					latitude = latitude + "N";
				}

				String longitude = format.format(Math.abs(exportlist.get(i).longitude)).replace(",", ".");
				if (exportlist.get(i).longitude < 0) {
					longitude = longitude + "W";
				} else {
					longitude = longitude + "E";
				}

				String name = exportlist.get(i).name;
				// Names end at the first " A " when read back, so an empty name is written as "-"
				// to keep the fields in place.
				if (name.isEmpty())
					name = "-";

				// The date and time field is a fixed value; ImportWPT skips it and reads the
				// height that follows.
				wptwriter.write("W  " + name + " A " + latitude + " " + longitude + " 27-MAR-62 00:00:00 " + format.format(exportlist.get(i).height).replace(",", ".") + " "
						+ exportlist.get(i).description);

				if (exportlist.get(i).site.isEmpty()) {
					wptwriter.write("\n");
				} else {
					// The site is written in parentheses after the description; ImportWPT takes
					// the text between the first "(" and ")" back as the site.
					wptwriter.write(" (" + exportlist.get(i).site + ")\n");
				}

				// Only types from 1 to WayPointType_max get a "w" line with their type name; type
				// 0 and values out of range write none, so the point reads back as a plain
				// waypoint.
				if ((exportlist.get(i).type > 0) && (exportlist.get(i).type <= JWayPoint.WayPointType_max)) // type in range?
					wptwriter.write("w  " + JWayPoint.wpt_type[exportlist.get(i).type] + ",4,-1.0,0,0,1,5,7,0.0,0.0\n");
			}

			wptwriter.flush();
			wptwriter.close();

		} catch (IOException ex) {
			JLogger.log.error("###Exception in ExportIGC: " + ex);
		}

	}

	/***
	 * Import waypoints from an OziExplorer (.WPT) file
	 **/
	public int ImportWPT(String filename) {
		// Returns -1 if a header line or the "A" field is wrong, otherwise the number of points
		// read; points added before a -1 stay in the list.
		int wptread = 0;
		JLogger.log.debug("ImportWPT: " + filename);
		try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
			String zeile;
			// The first two lines must read "G WGS 84" and "U 1", ignoring spaces and case. A
			// missing line reads as "null" and fails the check.
			zeile = String.valueOf(in.readLine()).replaceAll("\\s", "").toLowerCase();
			if (!zeile.toLowerCase().equals("gwgs84")) {
				JLogger.log.error("### ImportWPT: First line is not 'G  WGS 84': " + zeile);
				return (-1);
			}

			zeile = String.valueOf(in.readLine()).replaceAll("\\s", "").toLowerCase();
			if (!zeile.toLowerCase().equals("u1")) {
				JLogger.log.error("### ImportWPT: Not in lon/lat format: " + zeile);
				return (-1);
			}

			while ((zeile = in.readLine()) != null) {

				if (zeile.startsWith("W")) {
					zeile = zeile.replaceAll("[\\ufffd]", ""); // We get a weird chars sometimes
					zeile = zeile.replaceAll("º", "");

					zeile = zeile.substring(1).trim();
					// The name may hold spaces and ends at " A ".
					int nameend = zeile.indexOf(" A ") > 0 ? zeile.indexOf(" A ") : zeile.indexOf(" ");
					String name = zeile.substring(0, nameend).trim();
					zeile = zeile.substring(nameend).trim();

					if (zeile.charAt(0) != 'A') {
						JLogger.log.error("### ImportWPT: Expected 'A' not found:" + zeile);
						JOptionPane.showMessageDialog(null, "Error Parsing WPT File:\nExpected 'A' not found.\n", "Sorry", JOptionPane.ERROR_MESSAGE);
						return (-1);
					}
					zeile = zeile.substring(zeile.indexOf(" ")).trim();

					try {
						String lat = zeile.substring(0, zeile.indexOf(' ')).toLowerCase();
						// The last character is the hemisphere letter, so "47.2n" parses as 47.2,
						// and "s" flips the sign.
						double lattitude = Double.parseDouble(lat.substring(0, lat.length() - 1));
						if (lat.contains("s"))
							lattitude = -1.0 * lattitude;

						zeile = zeile.substring(zeile.indexOf(" ")).trim();
						String lon = zeile.substring(0, zeile.indexOf(' ')).toLowerCase();
						double longitude = Double.parseDouble(lon.substring(0, lon.length() - 1));
						if (lon.contains("w"))
							longitude = -1.0 * longitude;

						// These three steps drop the longitude, date and time tokens, leaving the
						// height, then any description: "500 Hill (Alps)".
						zeile = zeile.substring(zeile.indexOf(" ")).trim();
						zeile = zeile.substring(zeile.indexOf(" ")).trim();
						zeile = zeile.substring(zeile.indexOf(" ")).trim();
						String description = "";
						String site = "";
						int wptype = JWayPoint.Type_Waypoint;

						if (zeile.indexOf(' ') > -1) {
							description = zeile.substring(zeile.indexOf(' ')).trim();
							if (description.contains("(") && description.contains(")")) {
								site = description.substring(description.indexOf("(") + 1, description.indexOf(")"));
								description = description.substring(0, description.indexOf("(")).trim();
							}
							// "SP" is tested after "LP", so a description holding both gives a
							// start point. A later "w" line for the same point overrides this
							// type.
							if (description.contains("LP"))
								wptype = JWayPoint.Type_Landing;
							if (description.contains("SP"))
								wptype = JWayPoint.Type_Start;
							// With a description present, only the text before the first space is
							// kept as the height; with none, the trimmed remainder is the height.
							zeile = zeile.substring(0, zeile.indexOf(' '));
						}

						double altitude = Double.parseDouble(zeile);

						wplist.add(new JWayPoint(longitude, lattitude, altitude, name, site, description, wptype));
						wptread++;
					} catch (NumberFormatException e) {
						JLogger.log.error("### NumberFormatException in ImportWPT: " + zeile);
					} catch (Exception e) {
						JLogger.log.error("### Exception in ImportWPT: " + zeile + "\n" + e);
					}
				}

				// Applies to the point read just before. A "w" line before any "W" line throws on
				// an empty list.
				if (zeile.startsWith("w")) {
					// From "w  Landing,4,..." the text between the second character and the first
					// comma, "landing", is matched against wpt_type ignoring case, and its index
					// becomes the type of the last point in the list.
					String type = zeile.substring(2, zeile.indexOf(",")).trim().toLowerCase();
					for (int i = 0; i <= JWayPoint.WayPointType_max; i++) {
						if (JWayPoint.wpt_type[i].toLowerCase().equals(type)) {
							wplist.get(wplist.size() - 1).type = i;
						}
					}
				}

			}

		} catch (IOException e) {
			JLogger.log.error("### IOException in ImportWPT: " + e);
		}
		// The dialog shows even after an IOException, with the count read up to that point.
		JLogger.log.info("ImportWPT: " + wptread + " waypoints read.");
		JOptionPane.showMessageDialog(null, wptread + " " + JLocale.International.getString("WayPointsAdded"), JLocale.International.getString("ImportWaypoint"),
				JOptionPane.INFORMATION_MESSAGE);
		return (wptread);
	}

	/***
	 * Import CUP file
	 **/
	public int ImportCUP(String filename) {
		// Returns the number of points added; a line whose numbers fail to parse is logged and
		// skipped.
		int wptread = 0;
		JLogger.log.debug("ImportCUP: " + filename);
		try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
			String zeile;
			while ((zeile = in.readLine()) != null) {
				// Reading stops at the task section, so only waypoint lines are taken.
				if (zeile.toLowerCase().contains("-----related tasks-----"))
					break;
				// Only lines starting with a quote are read as waypoints, which passes over a
				// header line of plain field names.
				if (zeile.startsWith("\"")) {
					// The first, quoted field becomes the description and the second the name; the
					// third is dropped before the latitude.
					String description = zeile.substring(0, zeile.indexOf(","));
					description = description.replaceAll("\"", "");
					zeile = zeile.substring(zeile.indexOf(",")+1).trim();
					String name = zeile.substring(0, zeile.indexOf(","));

					zeile = zeile.substring(zeile.indexOf(",")+1).trim();
					zeile = zeile.substring(zeile.indexOf(",")+1).trim();

					try {
						String lat = zeile.substring(0, zeile.indexOf(',')).toLowerCase();
						// Latitude is degrees then decimal minutes: "4712.345n" gives 47 + 12.345
						// / 60 = 47.20575, made negative for "s".
						double lattitude = Double.parseDouble(lat.substring(0, 2)) + Double.parseDouble(lat.substring(2, lat.length() - 1)) / 60;
						if (lat.contains("s"))
							lattitude = -1.0 * lattitude;

						zeile = zeile.substring(zeile.indexOf(",")+1).trim();
						String lon = zeile.substring(0, zeile.indexOf(',')).toLowerCase();
						// Longitude uses three degree digits: "00812.345e" gives 8 + 12.345 / 60 =
						// 8.20575.
						double longitude = Double.parseDouble(lon.substring(0, 3)) + Double.parseDouble(lon.substring(3, lon.length() - 1)) / 60;
						if (lon.contains("w"))
							longitude = -1.0 * longitude;
		
						zeile = zeile.substring(zeile.indexOf(",")+1).trim();
						String alt = zeile.substring(0, zeile.indexOf(',')).toLowerCase();
						double altitude = 0.0;
						// "500ft" gives 500 × 0.3048 = 152.4 metres and "500m" gives 500; an
						// elevation with neither unit stays 0.0.
						if (alt.contains("ft"))
							altitude = Double.parseDouble(alt.replaceAll("ft", "")) * 0.3048;
						if (alt.contains("m"))
							altitude = Double.parseDouble(alt.replaceAll("m", ""));
						 						
						int wp_type = JWayPoint.Type_Waypoint;
						// The search covers the whole rest of the line, so "hotspot" in any later
						// field marks a thermal.
						if (zeile.toLowerCase().contains("hotspot"))
							wp_type = JWayPoint.Type_Thermal;
		
						wplist.add(new JWayPoint(longitude, lattitude, altitude, name, description, wp_type));
						
						wptread++;

					} catch (NumberFormatException e) {
						JLogger.log.error("### NumberFormatException in ImportWPT: " + zeile);
					}
				}
			}
		 	} catch (IOException e) {
			JLogger.log.error("### IOException in ImportCUP: " + e);
		}
					
		JLogger.log.info("ImportCUP: " + wptread + " waypoints read.");
		JOptionPane.showMessageDialog(null, wptread + " " + JLocale.International.getString("WayPointsAdded"), JLocale.International.getString("ImportWaypoint"),
				JOptionPane.INFORMATION_MESSAGE);
		return (wptread);
	}

	/**
	 * Reads and loads a saved Waypointslist from its XML serialized state.
	 * 
	 * @param filename
	 * @return
	 */
	public JWaypointList ReadFromFile(String filename) {

		// An empty list is returned when the file is missing or reading fails; the result is a new
		// object and this instance is left unchanged.
		JWaypointList target = new JWaypointList();

		Serializer serializer = new Persister();
		try {
			TFile fin = new TFile(Main.SavePath + "/" + filename);
			if (fin.exists()) {
				JLogger.log.info("Load Waypointlist: " + Main.SavePath + "/" + filename);

				TFileInputStream in = new TFileInputStream(Main.SavePath + "/" + filename);
				try {
					// Passing false turns off strict mode, so XML elements with no matching field
					// are ignored rather than failing the read.
					target = serializer.read(JWaypointList.class, in, false);
				} finally {
					in.close();
				}
			} else {
				JLogger.log.info("Waypointlist do not exists: " + Main.SavePath + "/" + filename);
			}
		} catch (Exception e) {
			JLogger.log.error("### Exception in JWaypointlist.ReadFromFile: " + e);
		}
		return target;
	}

	/**
	 * Saves all Waypoints as XML file
	 * 
	 * @param filename
	 */
	public void SaveToFile(String filename) {
		try {

			Serializer serializer = new Persister();
			// Writes the list in the form ReadFromFile expects; errors are only logged, so the
			// caller is not told when a save fails.
			TFileOutputStream out = new TFileOutputStream(Main.SavePath + "/" + filename);

			JLogger.log.info("Save Waypointlist: " + Main.SavePath + "/" + filename);
			try {
				serializer.write(this, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			JLogger.log.error("### Exception in JWaypointlist.SaveToFile: " + e);
		}
	}
}
