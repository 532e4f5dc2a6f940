/*
 * Reads IGC flight logs into a JFlight and a list of JLogpoint, cleans the track, and writes a
 * trimmed IGC file back out. ImportIGCfile reads the file line by line and dispatches on each
 * line's first character. It fills header fields on the flight, builds the logpoint list, and then
 * hands both to ExamineFlight. ExamineFlight classifies the height sources, repairs or drops
 * unreliable points, asks GetTimeZonefromLogpoint for a UTC offset and fills per-point speed and
 * heading. The flight may be null during import, and then only the logpoint list is built;
 * ExportIGC later uses the flight's start time and duration to choose which points to write.
 */
package zenvefen;

import zenvefen.airspace.JAirspace;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.jdesktop.swingx.mapviewer.GeoPosition;

public class JIGC {
	/**
	 * Per-second height tolerance in metres for ExamineFlight's outlier filter; the allowed gap
	 * from a window mean is this times the window length in seconds, e.g. 30 s gives 450 m on the
	 * backward pass.
	 */
	private static int MAX_HEIGHT_DIFF = 15; //Show Variometerunreliablity if Baroheight / Gpsheight +- MAXHEIGHTDIFF m/s
	/**
	 * Limit for JAirspace.CalcDistance between consecutive points; any step above it counts as a
	 * GPS jump, whatever the time between the two points.
	 */
	private static int MAX_DISTANCE_DIFF = 10; // Maximum Distance in m/s for gps filter
	
	//ZenveFen ID for extensions to the IGC file format
	final static String ZenveFenIgcID = "XAT";
	
	/**
	 * Maps a three-letter IGC extension code to a readable label by linear search over two
	 * parallel arrays, which must keep the same order and length. A code not listed returns
	 * "unknown", and a null code throws on compareTo.
	 */
	static public String GetExtensionCode(String code) {
		String tlc[] = {"FXA", "SIU", "TDS", "TAS", "IAS", "HDM", "WDI", "WSP"};
		String tlc_description[] = {"Fix Accuracy", "Satellites in use", "Decimal seconds", "True Airspeed", "Indicated Airspeed [km/h]", "Heading Magnetic", "Wind direction", "Wind speed"};
		
		for (int i=0; i<tlc.length;i++) {
			if (code.compareTo(tlc[i])==0) {
				return(tlc_description[i]);
			}
		}
		
		return("unknown");
	}
	
	/**
	 * Parses an IGC file into logpointlist, which is cleared first, and into flug's header fields
	 * when flug is not null. Returns the ExamineFlight result together with the I-record flags;
	 * any failure outside single-line parsing, such as an unreadable file, gives (-1, -1).
	 */
	static JFlightlistIGCInfo ImportIGCfile(String filename, JFlight flug, List<JLogpoint>logpointlist) {
		
		// Counts L records that attached a g-force value to a logpoint; it is only used for the
		// closing log line.
		int found_g_acceleration = 0;
		
		String irecord = "";
		int irecordinfo = 0;
		JLogger.log.debug("IGCImport: Start parsing "+filename);
		
		//Set default values for start time / duration / max/min vario
		if (flug!=null) {
			// Defaults are applied before parsing so that header records found below overwrite
			// them.
			Main.defaultValues.SetDefaultValues(flug);
		}
		
		try {
			final TFile fileHandle = new TFile(filename);
			final TFileInputStream ins = new TFileInputStream(fileHandle);
			try {
				final InputStreamReader reader = new InputStreamReader(ins, "UTF-8");
				try {
					BufferedReader in = new BufferedReader(reader);
					// The caller's list is emptied so that points from a previous import don't mix
					// with this file.
					logpointlist.clear();
					String line;
					while((line = in.readLine())!=null) {
						if (line.isEmpty()) continue;
						// The record type is read before control characters are stripped, so a
						// line that begins with one falls into default and is ignored.
						char identifier = line.charAt(0); //Check identifier and switch accordingly
						//Replace all Control Characters
						line = line.replaceAll("\\p{Cntrl}+","");
						
						// Each line has its own catch, so a malformed record is logged and skipped
						// without stopping the import.
						try {
							switch(identifier) {
								// A-Record: manufacturer
								case 'A':
									if (flug!=null) {
										int n = line.indexOf(":");
										// continue inside the switch moves on to the next line and
										// leaves the manufacturer unchanged.
										if (n < 0) continue; //Check Error
										flug.manufacturerGps.SetOriginal(line.substring(n+1).trim());
									}
									break;
								
								// B-Record: logpoints
								case 'B':
									{	
										// A B record needs at least 35 characters, zero-based:
										// time 1-6, latitude 7-14, longitude 15-23, fix type 24,
										// baro height 25-29, GPS height 30-34.
										if ((line.length() < 35)) {
											JLogger.log.warn("### ImportIGC: BRecord too short: " + line);
											break;
										}
										
										final String time = line.substring(1, 7);
										
										// Latitude is DDMMmmm plus hemisphere: degrees, whole
										// minutes and thousandths of a minute. Example: 4730123N
										// gives 47 + 30/60 + 0.123/60 = 47.50205.
										double lattitude = Double.parseDouble(line.substring(7, 9)) +
															Double.parseDouble(line.substring(9, 11))/60 +
															Double.parseDouble("0." + line.substring(11, 14))/60;
										if (line.charAt(14)=='S') lattitude = -1*lattitude;
										
										// Longitude uses three degree digits, DDDMMmmm plus E/W,
										// and is converted the same way.
										double longitude = Double.parseDouble(line.substring(15, 18)) +
															Double.parseDouble(line.substring(18, 20))/60 +
															Double.parseDouble("0." + line.substring(20, 23))/60;
										if (line.charAt(23)=='W') longitude = -1*longitude;
										
										final int baroheight = Integer.parseInt(line.substring(25, 30));
										final int height = Integer.parseInt(line.substring(30, 35));
										final JLogpoint neu = new JLogpoint(time, lattitude, longitude, height, baroheight, line.charAt(24));
										
										
										//Search for TRUESPEED/WINDSPEED/WINDDIR
										if (irecord.contains("TAS")) {
											int index = irecord.indexOf("TAS");
											int start = Integer.parseInt(irecord.substring(index-4,index-2));
											int ende  = Integer.parseInt(irecord.substring(index-2,index));
											neu.trueairspeed = Integer.parseInt(line.substring(start-1,ende));
										}
										
										if (irecord.contains("IAS")) {
											int index = irecord.indexOf("IAS");
											int start = Integer.parseInt(irecord.substring(index-4,index-2));
											int ende  = Integer.parseInt(irecord.substring(index-2,index));
											neu.indicatedairspeed = Integer.parseInt(line.substring(start-1,ende));
										}
										
										if (irecord.contains("WSP")) {
											int index = irecord.indexOf("WSP");
											int start = Integer.parseInt(irecord.substring(index-4,index-2));
											int ende  = Integer.parseInt(irecord.substring(index-2,index));
											neu.windspeed = Integer.parseInt(line.substring(start-1,ende));
										}
										
										if (irecord.contains("WDI")) {
											int index = irecord.indexOf("WDI");
											int start = Integer.parseInt(irecord.substring(index-4,index-2));
											int ende  = Integer.parseInt(irecord.substring(index-2,index));
											neu.winddirection = Integer.parseInt(line.substring(start-1,ende));
										}
										
										if (irecord.contains("HDM")) {
											int index = irecord.indexOf("HDM");
											int start = Integer.parseInt(irecord.substring(index-4,index-2));
											int ende  = Integer.parseInt(irecord.substring(index-2,index));
											neu.heading = Integer.parseInt(line.substring(start-1,ende));
										}
										
										//Add new logpoint to list unless it has the same time as the last one
										if (!logpointlist.isEmpty()) {
											if (!neu.time.equals(logpointlist.get(logpointlist.size()-1).time)) {
												logpointlist.add(neu);
											}
										} else {
											logpointlist.add(neu);
										}
									}
									break;
									
								// H-Record: Pilot Informations
								case 'H':
									if (flug!=null) {
										// Every key check below reads characters 2-4, so five
										// characters is the minimum for them.
										if (line.length() < 5) {
											JLogger.log.warn("### ImportIGC: HRecord too short: " + line);
											break;
										}
										
										// On an HFDTEDATE line this first sets the date from the
										// raw rest of the line; the DTEDATE check below then
										// overwrites it with the text after the colon, up to an
										// optional comma.
										if (line.substring(2, 5).equals("DTE")) {
											flug.date.Get().SetDate(line.substring(5).trim());
										}
										
										if (line.length() > 8) {
											if (line.substring(2, 9).equals("DTEDATE")) {
												int n = line.indexOf(":");
												// break leaves the whole switch here, so no later
												// key on this line is checked.
												if (n < 0) break; //Check Error
												int m = line.indexOf(",");
												if (m < 0) flug.date.Get().SetDate(line.substring(n+1).trim());
												else	   flug.date.Get().SetDate(line.substring(n+1,m).trim());
											}
										}
										
										if (line.substring(2, 5).equals("FTY")) {
											int n = line.indexOf(":");
											if (n < 0) break; //Check Error
											// FTY replaces the manufacturer text set by the A
											// record, and RFW and RHW append firmware and hardware
											// to it, so those only survive when they come after
											// FTY.
											flug.manufacturerGps.SetOriginal(line.substring(n+1).trim() + " ");
										}
										if (line.substring(2, 5).equals("RFW")) {
											int n = line.indexOf(":");
											if (n < 0) break; //Check Error
											flug.manufacturerGps.SetOriginal(flug.manufacturerGps.orginal + " FW:" + line.substring(n+1).trim());
										}
										if (line.substring(2, 5).equals("RHW")) {
											int n = line.indexOf(":");
											if (n < 0) break; //Check Error
											flug.manufacturerGps.SetOriginal(flug.manufacturerGps.orginal + " HW:" + line.substring(n+1).trim());
										}
										if (line.substring(2, 5).equals("PLT")) {
											int n = line.indexOf(":");
											if (n < 0) break; //Check Error
											flug.pilot.SetOriginal(line.substring(n+1).trim());
										}
										if (line.substring(2, 5).equals("GTY")) {
											int n = line.indexOf(":");
											if (n < 0) break; //Check Error
											flug.gliderTyp.SetOriginal(line.substring(n+1).trim());
										}
										
										if (line.substring(2, 5).equals("GID")) {
											int n = line.indexOf(":");
											if (n < 0) break; //Check Error
											flug.gliderID.SetOriginal(line.substring(n+1).trim());
										}
										if (line.substring(2, 5).equals("CID")) {
											int n = line.indexOf(":");
											if (n < 0) break; //Check Error
											flug.competitionID.SetOriginal(line.substring(n+1).trim());
										}
										if (line.substring(2, 5).equals("GTY")) {
											int n = line.indexOf(":");
											if (n < 0) break; //Check Error
											flug.gliderTyp.SetOriginal(line.substring(n+1).trim());
										}
										if (line.substring(2, 5).equals("CCL")) {
											int n = line.indexOf(":");
											if (n < 0) break; //Check Error
											flug.competitionClass.SetOriginal(line.substring(n+1).trim());
										}
										
										//Check for Site Name
										if (line.substring(2, 6).equals("SITS")) {
											int n = line.indexOf(":");
											if (n < 0) break; //Check Error
											flug.site.SetOriginal(line.substring(n+1).trim());
										}
										
										//Check for UTC correction
										if (line.substring(2, 5).equals("TZN")) {
											int n = line.indexOf(":");
											if (n < 0) break; //Check Error
											JFlightTime correction = new JFlightTime();
											correction.SetTime(line.substring(n+1).trim());
											flug.UTCCorrection.SetOriginal(correction);
										}
									}
									break;
								
								// C-Record: task waypoints
							    case 'C':
							    	if (flug!=null) {
							    		if (line.length() > 8) {
							    			// Only C records with a hemisphere letter at index 8
							    			// are taken as waypoints: latitude DDMMmmm at 1-8,
							    			// longitude DDDMMmmm plus E/W at 9-17, and the name
							    			// from 18 on. Other C records are only logged.
							    			if ((line.charAt(8) == 'N') || (line.charAt(8) == 'S')) {
							    				JLogger.log.debug("IGCImport: CRecord WayPoint: " + line);
												double lattitude = Double.parseDouble(line.substring(1, 3)) +
																	Double.parseDouble(line.substring(3, 5))/60 +
																	Double.parseDouble("0." + line.substring(5, 8))/60;
												if (line.charAt(8)=='S') lattitude = -1*lattitude;
												
												double longitude = Double.parseDouble(line.substring(9, 12)) +
																	Double.parseDouble(line.substring(12, 14))/60 +
																	Double.parseDouble("0." + line.substring(14, 17))/60;
												if (line.charAt(17)=='W') longitude = -1*longitude;
												
												// A waypoint is added only when both coordinates are
												// non-zero; a zero in either one skips it.
												if ((longitude!=0.0) && (lattitude!=0.0)) {
													flug.tasklist.wplist.add(new JWayPoint(longitude, lattitude, 0.0, line.substring(18, line.length()),""));
												} else {
													JLogger.log.debug("IGCImport: CRecord: Skip empty WayPoint");
												}
												
							    			} else {
							    				JLogger.log.debug("IGCImport: CRecord Info: " + line);
							    			}
							    		}
							    	}
							        break;
							        
							   	//I-Record: Get IGC Extension
								case 'I':
									// Characters 1-2 give the extension count, and each entry then
									// takes seven characters from index 3: a two-digit start byte,
									// a two-digit end byte and a three-letter code.
									int numberExtensions = Integer.parseInt(line.substring(1,3));
									irecord = line;
									
									if (numberExtensions>0) JLogger.log.info("IGCImport: " + numberExtensions + " IGC Extension(s) found:");
									for (int i = 0; i < numberExtensions; i++) {
										String code = line.substring(3+(i*7)+4, 3+(i*7)+7);
										JLogger.log.info("  " + Integer.parseInt(line.substring(3+(i*7),5+(i*7))) + "-" + Integer.parseInt(line.substring(5+(i*7),7+(i*7))) + ":" + code + " " + GetExtensionCode(code));
									}

									// The code flags are tested against the whole line text, not
									// only against the parsed entries.
									if (numberExtensions>0) irecordinfo+=1;
									if (irecord.contains("TAS")) irecordinfo+=2;
									if (irecord.contains("IAS"))	irecordinfo+=4;
									if (irecord.contains("WSP")) irecordinfo+=8;
									if (irecord.contains("HDM")) irecordinfo+=32;
									if (irecord.contains("WDI")) irecordinfo+=16;
									
									break;
									
								// L-Record: vario and g-force info
								case 'L':
									// Only LXSX records are read. MC: and MS: values run up to the
									// next semicolon and are stored as int tenths, e.g. 2.5
									// becomes 25; the GF: value runs to the end of the line.
									if ((line.substring(1, 4).equals("XSX"))) {
										int iclimb = line.indexOf("MC:"); 
										int isink = line.indexOf("MS:");
										int igf = line.indexOf("GF:");
										
										if (iclimb>=0) {
											int isemikolon = line.indexOf(";",iclimb);
											double climb =  Double.parseDouble(line.substring(iclimb+3,isemikolon));
											JLogger.log.info("IGCImport: MaxVario: " + climb + " found.");
											if (flug!=null) flug.maxvario.neu = (int) (climb*10);	
										}
										if (isink>=0) {
											int isemikolon = line.indexOf(";",isink);
											double sink = Double.parseDouble(line.substring(isink+3,isemikolon));
											JLogger.log.info("IGCImport: MinVario: " + sink + " found.");
											if (flug!=null) flug.minvario.neu = (int) (sink*10);
										}
										
										if (igf>=0) {
											double gf = Double.parseDouble(line.substring(igf+3));
											JLogger.log.info("IGCImport: Max GForce: " + gf + " found.");
											if (flug!=null) flug.maxgforce.orginal = (int) (gf*10);
										}
										
										//Include Gforce Info
										if (!logpointlist.isEmpty()) {
											// A line of exactly eight characters, LXSX plus a
											// four-character value, is taken as the g-force of
											// whichever point was added most recently.
											if (line.length()==8) {
												logpointlist.get(logpointlist.size()-1).g_acceleration = Double.parseDouble(line.substring(4));
												++found_g_acceleration;
											}
										}
									}
									
									break;
									
								default:
									break;
							}
						} catch(final Exception e) {
							JLogger.log.warn("### IGCImport: Could not parse line (" + e.toString() + ") :" + line);
						}
					
					}
					in.close();
					
					if (flug!=null) {
						JLogger.log.debug("IGCImport: Set Time/Duration/Height");
						flug.IGCFilename = filename;
						
						// Update Start Time/Duration/Height Info
						if (logpointlist.size() > 0) {
							// Start time and duration come from the first and last stored point;
							// heights are set from baro values here, but ExamineFlight below
							// overwrites start and landing height.
							flug.startTime.SetOriginal(logpointlist.get(0).time);
							flug.duration.SetOriginal(logpointlist.get(logpointlist.size()-1).time.minus(logpointlist.get(0).time));
							flug.startHeight.SetOriginal(logpointlist.get(0).baroHeight);
							flug.landingHeight.SetOriginal(logpointlist.get(logpointlist.size()-1).baroHeight);
						}
					}
					
					JLogger.log.debug("IGCImport: " + filename + " read.");
					if (found_g_acceleration > 0) {
						JLogger.log.debug("IGCImport: Found " + found_g_acceleration + " Logpoints with gforce info.");
					}
					
					
					//Check flight data
					int igcinfo = ExamineFlight(flug, logpointlist);
					
					return(new JFlightlistIGCInfo(igcinfo, irecordinfo));
				} finally {
					reader.close();
				}
			} finally {
				ins.close();
			}
		} catch(final Exception e) {
			JLogger.log.error("### Exception in ImportIGC: " + e);
			return(new JFlightlistIGCInfo(-1, -1));
		}
	}
	
	//Determine the time zone offset of a logpoint via the AskGeo web service
	public static JFlightTime GetTimeZonefromLogpoint(JLogpoint gps, JFlightDate date) {
		// A second value of -1 marks "no result"; ExamineFlight applies the offset only when
		// second is not -1.
		JFlightTime offset = new JFlightTime(0,0,-1);
		InputStream is = null;
		URL url;
		
		try {
			// Coordinates are sent in decimal degrees; if opening fails, is stays null and the
			// marker offset is returned.
			url = new URL("http://api.askgeo.com/v1/ACCOUNT_ID/API_KEY/query.xml?databases=TimeZone&points="+ gps.lattitude + "," + gps.longitude);
			is = url.openStream();  // throws an IOException
		} catch(Exception e) {
			JLogger.log.error("### Exception in GetTimeZonefromLogpoint (OpenStream): " + e);
		}
		if (is!= null) {
			try {
				final XMLInputFactory factory = XMLInputFactory.newInstance();
				// DTD and external entity support are switched off before the service response is
				// parsed.
				factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
				factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				final XMLStreamReader parser = factory.createXMLStreamReader(is);
				try {
					while (parser.hasNext()) {
						final int event = parser.next();
						// Each TimeZone element yields an offset, so the last one in the response
						// wins.
						if ((event == XMLStreamConstants.START_ELEMENT) && (parser.getLocalName().equals("TimeZone"))) {
							final String zone = parser.getAttributeValue(null, "TimeZoneId");
							// The offset is taken at the fix's own instant on the flight date, so
							// daylight saving is included: 7200000 ms becomes 7200 s.
							// java.util.TimeZone falls back to GMT for an unknown ID, which gives
							// a zero offset.
							final long offset_ms = TimeZone.getTimeZone(zone).getOffset(gps.time.GetMillisecond(date));
							offset = new JFlightTime(offset_ms/1000);
							JLogger.log.info("Determine timezone (AskGeo) Zone: " + zone + " (" + offset.ShortString() + ")");
						}
					}
				} finally {
					parser.close();
				}
			} catch(final Exception e) {
				JLogger.log.error("### Exception in GetTimeZonefromLogpoint: " + e);
			} finally {
				try {
					is.close();
				} catch(IOException e) {
					JLogger.log.error("### Exception in GetTimeZonefromLogpoint:Stream.close: " + e);
				}
			}
		}
		return(offset);
	}
	
	//Check differences Baro/GPS
	static int ExamineFlight(JFlight flug, List<JLogpoint>logpointlist) {
		int i;
		int meandiff = 0;
		int meanbaroheight = 0, meanheight = 0;
		int maxHeight = 0, maxBaroHeight = 0;
		int landeHeight = 0, startHeight = 0;
		double lastspeed, lastheading;
		int step;
		double speed, heading;
		int igcinfo = -1;
		
		for (i=0;i<logpointlist.size();i++) {
			//Calculate Baro-GPSHeight differences
			meandiff = meandiff + (logpointlist.get(i).baroHeight - logpointlist.get(i).height);
			
			//Calculate mean Baroheight/Height
			meanbaroheight = meanbaroheight + logpointlist.get(i).baroHeight;
			meanheight = meanheight + logpointlist.get(i).height;
			
			//Check Max Heights
			if (logpointlist.get(i).height > maxHeight) maxHeight = logpointlist.get(i).height;
			if (logpointlist.get(i).baroHeight > maxBaroHeight) maxBaroHeight = logpointlist.get(i).baroHeight;
		}
		
		//Determine mean values
		meandiff = meandiff / logpointlist.size();
		meanheight = meanheight / logpointlist.size();
		meanbaroheight = meanbaroheight / logpointlist.size();
		startHeight = logpointlist.get(0).height;
		landeHeight = logpointlist.get(logpointlist.size()-1).height;
		
		//Check if Baroheight/Height data is available and fill IGCINFO
		if ((meanbaroheight!=0) && (meanheight!=0)) { 			//Check if Baroheight and Height is available and non zero
			if (flug!=null) flug.igcinfo = 0;
			igcinfo = 0;
		}
		if ((meanbaroheight==0) && (meanheight!=0)) {			//Check if Baroheight is missing
			JLogger.log.debug("No Baroheight found");
			meandiff = 0;
			if (flug!=null) flug.igcinfo = 1;
			igcinfo = 1;
		}
		// Without GPS height, the baro values stand in for start, landing and maximum height.
		if ((meanbaroheight!=0) && (meanheight==0)) { 			//Check if GpsHeight is missing
			JLogger.log.debug("No GPSheight found");
			startHeight = logpointlist.get(0).baroHeight;
			landeHeight = logpointlist.get(logpointlist.size()-1).baroHeight;
			maxHeight = maxBaroHeight;
			meandiff = 0;
			if (flug!=null) flug.igcinfo = 2;
			igcinfo = 2;
		}
		
		//Filter Baroheight and Height
		int ausreisser_count = 0;
		if (igcinfo==0) {
			List<Integer> baro_wrong = new ArrayList<Integer>();
			List<Integer> gps_wrong = new ArrayList<Integer>();
			// The two passes meet at index 90, or at the last index for shorter lists: the
			// backward pass covers 0..start and the forward pass covers start..end.
			int start = 90;
			int j, tbase;
			
			if (start>=logpointlist.size()) start = logpointlist.size()-1;
			
			//Backward pass: compare each point with the mean of the following 30s
			for (i=start;i>=0;i--) {
				meanbaroheight = 0;
				meanheight = 0;
				j = 0;
				tbase = 0;
				// The window grows until the last added point is 30 s or more away from point i,
				// or the list ends; tbase is that last gap in whole seconds, and j is the number
				// of points averaged, including i.
				while ((tbase<30) && ((i+j)<logpointlist.size())) {
					meanbaroheight += logpointlist.get(i+j).baroHeight;
					meanheight += logpointlist.get(i+j).height;
					tbase = (int) (logpointlist.get(i+j).time.GetMillisecondDelta(logpointlist.get(i).time) / 1000.0);
					j++;
				}
				meanbaroheight /= j;
				meanheight /= j;
				
				// A zero tbase means the window held only points at the same time as i, so no
				// judgement is made.
				if (tbase!=0) {
					// The backward pass allows tbase * 15 m, e.g. 450 m over a 30 s window.
					if (Math.abs(meanbaroheight-logpointlist.get(i).baroHeight) > (tbase * MAX_HEIGHT_DIFF)) {
						if (!(baro_wrong.contains(i))) baro_wrong.add(i); //Ausreisser
					}
					
					if (Math.abs(meanheight-logpointlist.get(i).height) > (tbase * MAX_HEIGHT_DIFF)) {
						if (!(gps_wrong.contains(i))) gps_wrong.add(i); //Ausreisser
					}
				}
			}
			
			//Forward pass: compare each point with the mean of the preceding 30s
			for (i=start;i<logpointlist.size();i++) {
				meanbaroheight = 0;
				meanheight = 0;
				j = 0;
				tbase = 0;
				while ((tbase<30) && ((i-j)>=0)) {
					meanbaroheight += logpointlist.get(i-j).baroHeight;
					meanheight += logpointlist.get(i-j).height;
					tbase = (int) (logpointlist.get(i).time.GetMillisecondDelta(logpointlist.get(i-j).time) / 1000.0);
					j++;
				}
				meanbaroheight /= j;
				meanheight /= j;
				
				if (tbase!=0) {
					// The forward pass is stricter: (tbase/2) * 15 with integer division, e.g. 225
					// m over 30 s.
					if (Math.abs(meanbaroheight-logpointlist.get(i).baroHeight) > ((tbase/2) * MAX_HEIGHT_DIFF)) {
						if (!(baro_wrong.contains(i))) baro_wrong.add(i); //Ausreisser
					}
					if (Math.abs(meanheight-logpointlist.get(i).height) > ((tbase/2) * MAX_HEIGHT_DIFF)) {
						if (!(gps_wrong.contains(i))) gps_wrong.add(i); //Ausreisser
					}
				}
			}
			
			
			JLogger.log.info("ExamineFlight: Unreliable Datapoints Baro/GPS: " + baro_wrong.size() + "/" + gps_wrong.size());
			//Filter unreliable Data
			Collections.sort(gps_wrong);
			Collections.sort(baro_wrong);
			
			if (igcinfo==0) {
				//Correct points where only one of both heights is unreliable, using the other height
				for (i = 0; i  < gps_wrong.size(); i++) {
					if (baro_wrong.contains(gps_wrong.get(i))) continue;
					if ((gps_wrong.get(i)!=0) && (!baro_wrong.contains(gps_wrong.get(i)-1))) {
						logpointlist.get(gps_wrong.get(i)).height = logpointlist.get(gps_wrong.get(i)-1).height +
								logpointlist.get(gps_wrong.get(i)).baroHeight - logpointlist.get(gps_wrong.get(i)-1).baroHeight;
						gps_wrong.remove(i);
						i--;
					} else {
						logpointlist.get(gps_wrong.get(i)).height = logpointlist.get(gps_wrong.get(i)).baroHeight - meandiff;
						gps_wrong.remove(i);
						i--;
					}
				}
				
				// By now gps_wrong holds only indices flagged in both lists, so the same repair
				// runs for baro heights, using the GPS change or GPS plus meandiff. Indices
				// flagged in both lists remain and are counted in the log line below.
				for (i = 0; i  < baro_wrong.size(); i++) {
					if (gps_wrong.contains(baro_wrong.get(i))) continue;
					if ((baro_wrong.get(i)!=0) && (!gps_wrong.contains(baro_wrong.get(i)-1))) {
						logpointlist.get(baro_wrong.get(i)).baroHeight = logpointlist.get(baro_wrong.get(i)-1).baroHeight +
								logpointlist.get(baro_wrong.get(i)).height - logpointlist.get(baro_wrong.get(i)-1).height;
						baro_wrong.remove(i);
						i--;
					} else {
						logpointlist.get(baro_wrong.get(i)).baroHeight = logpointlist.get(baro_wrong.get(i)).height + meandiff;
						baro_wrong.remove(i);
						i--;
					}
				}
			}
			
			JLogger.log.info("ExamineFlight (filtered): Unreliable Datapoints Baro/GPS: " + baro_wrong.size() + "/" + gps_wrong.size());
		}
		
		//Detect GPS-Jumps
		if ((igcinfo==0) || (igcinfo==1)) {
			if (logpointlist.size()>100) {
				boolean startpunkt;
				// The jump filter needs a clean anchor. The search begins at the middle of the
				// track (size/2 after the first += 10) and moves 10 points at a time until 10
				// consecutive steps all stay within MAX_DISTANCE_DIFF, or no further 10 steps fit
				// before the last point.
				int start = logpointlist.size()/2 - 10;
				// find good startpoint
				do {
					startpunkt = true;
					start += 10;
					for (int k=start; k < (start + 10); k++) {
						GeoPosition eins = new GeoPosition(logpointlist.get(k).lattitude, logpointlist.get(k).longitude);
						GeoPosition zwei = new GeoPosition(logpointlist.get(k+1).lattitude, logpointlist.get(k+1).longitude);
						if (JAirspace.CalcDistance(eins, zwei) > MAX_DISTANCE_DIFF) {
							startpunkt = false;
							JLogger.log.info("ExamineFlight: Move Startpoint for GPS filter");
						}
					}
				} while ((!startpunkt) && (start < (logpointlist.size()-20)));
				
				// filter
				for (i = start; i < (logpointlist.size()-1); i ++) {
					GeoPosition eins = new GeoPosition(logpointlist.get(i).lattitude, logpointlist.get(i).longitude);
					GeoPosition zwei = new GeoPosition(logpointlist.get(i+1).lattitude, logpointlist.get(i+1).longitude);
					if (JAirspace.CalcDistance(eins, zwei) > MAX_DISTANCE_DIFF) {
						logpointlist.remove(i+1);
						++ausreisser_count;
						if (i > 0) i--;
					}
				}
				
				// Walking back from the anchor toward the start, a preceding point too far from
				// the current one is removed.
				for (i = start; i > 1; i --) {
					GeoPosition eins = new GeoPosition(logpointlist.get(i).lattitude, logpointlist.get(i).longitude);
					GeoPosition zwei = new GeoPosition(logpointlist.get(i-1).lattitude, logpointlist.get(i-1).longitude);
					if (JAirspace.CalcDistance(eins, zwei) > MAX_DISTANCE_DIFF) {
						logpointlist.remove(i-1);
						++ausreisser_count;
						if (i < (logpointlist.size()-1)) i++;
					}
				}
			}
		}
		
		if (ausreisser_count > 0) {
			JLogger.log.info("ExamineFlight: " + ausreisser_count + " not reliable datapoint(s)");
		}
		
		//Update Height Info
		if (flug!=null) {
			// These heights were taken before the filters ran, so the repairs and removals above
			// don't change them.
			flug.maxHeight.SetOriginal(maxHeight);
			flug.startHeight.SetOriginal(startHeight);
			flug.landingHeight.SetOriginal(landeHeight);
			// Network lookup at the first point; its UTC offset replaces the current correction
			// only when the service gave a result.
			JFlightTime utc = GetTimeZonefromLogpoint(logpointlist.get(0), flug.date.Get());
			if (utc.second != -1) flug.UTCCorrection.Set(utc);
			
			
			if (flug.olc.category != -1) {
				// Distance of the OLC category in metres, converted to km, over duration in hours,
				// times 100: 50000 m over 7200 s gives 50 / 2 * 100 = 2500. Category -1 means
				// there is no OLC result and stores 0.
				flug.avgspeed.SetOriginal(((int) ((flug.olc.FlightDistance[flug.olc.category] / 1000.0) / (((double) flug.duration.Get().GetSeconds()) / 3600) * 100)));
			} else {
				flug.avgspeed.SetOriginal(0);
			}
			
			flug.DetermineHeightGain();
		}
		
		//Calculate Speed/Heading Info Interpolate missing gps points
		JLogger.log.debug("ExamineFlight: Calculate Speed");
		lastspeed = 0;
		// For each point the search moves forward until CalcSpeed gives a positive value or the
		// list ends, then spreads the change from lastspeed linearly over the step points:
		// lastspeed 10, speed 16 and step 3 give 12, 14, 16. A negative final speed sets those
		// points to 0. The last point is never assigned here.
		for (i=0; i < (logpointlist.size()-1);i++) {
			step = 0;
			speed = 0;
			do {
				++step;
				speed = logpointlist.get(i+step).CalcSpeed(logpointlist.get(i));
			} while ((speed <= 0) && ((i+step)<(logpointlist.size()-1)));
			
			if (speed >= 0) {
				for (int j=0; j<step; j++) {
					logpointlist.get(i+j).gpsspeed = lastspeed + ((speed - lastspeed) / step) * (j+1);
				}
			} else {
				for (int j=0; j<step; j++) {
					logpointlist.get(i+j).gpsspeed = 0.0;
				}
			}
			lastspeed = speed;
		}
		
		JLogger.log.debug("ExamineFlight: Calculate Heading");
		lastheading = 0;
		// Same forward search for heading: a CalcHeading result of exactly 180 counts as
		// undetermined and the next point is tried. The heading found is copied unchanged to all
		// step points, or 0 when none is found.
		for (i=0; i < (logpointlist.size()-1);i++) {
			step = 0;
			heading = 0;
			do {
				++step;
				heading = logpointlist.get(i+step).CalcHeading(logpointlist.get(i));
			} while ((heading == 180) && ((i+step)<(logpointlist.size()-1)));
			
			if (heading != 180) {
				for (int j=0; j<step; j++) {
					logpointlist.get(i+j).gpsheading = heading;
				}
			} else {
				for (int j=0; j<step; j++) {
					logpointlist.get(i+j).gpsheading = 0.0;
				}
			}
			lastheading = heading;
		}
		return(igcinfo);
	}

	
	
	/**
	 * Writes the points between startTime and startTime + duration to a file in the given
	 * directory, named after the imported file with _trimmed.igc. An empty logpoint list writes
	 * nothing, and an existing file is overwritten.
	 */
	public static void ExportIGC(String path, JFlight flug) {
		if (flug.logpointlist.size() > 0) {
			// Both .igc and .IGC are stripped before the suffix is added, e.g. flight.IGC becomes
			// flight_trimmed.igc.
			String filename = flug.IGCFilename.replace(".igc", "").replace(".IGC", "") + "_trimmed.igc";
			if ((!path.endsWith("/")) && (!path.endsWith("\\"))) path += "/";
			
			TFile filehandle = new TFile(path + filename);
			if (filehandle.exists()) {
				JLogger.log.info("IGC file exist: " + path + filename + ". I am trying to overwrite ...");
			}
			JLogger.log.info("Export trimmed IGC file: " + filehandle.getAbsolutePath()); 
			
			FileWriter igcwriter;
			try {
				igcwriter = new FileWriter(filehandle, false);
				// HFDTE needs DDMMYY, so a four-digit year keeps its last two digits, and month
				// and day are zero-padded.
				String year = String.valueOf(flug.date.Get().year);
				if (year.length() == 4) year = year.substring(2);
				String month = String.valueOf(flug.date.Get().month);
				if (month.length() == 1) month = "0" + month;
				String day = String.valueOf(flug.date.Get().day);
				if (day.length() == 1) day = "0" + day;
				
				//Write Header
				igcwriter.write("A" + ZenveFenIgcID + " ZenveFen R" + JCommon.getRevision() + "\r\n");
				igcwriter.write("HFDTE" + day + month + year + "\r\n");
				igcwriter.write("HOPLTPILOT: " + flug.pilot.Get() + "\r\n");
				igcwriter.write("HOGPS: " + flug.manufacturerGps.Get() + "\r\n");
				igcwriter.write("HOGTYGLIDERTYPE: " + flug.gliderTyp.Get() + "\r\n");
				igcwriter.write("HOGIDGLIDERID: " + flug.gliderID.Get() + "\r\n");
				igcwriter.write("HODTM100GPSDATUM: WGS84" + "\r\n");
				igcwriter.write("HFSITS: " + flug.site.Get() + "\r\n");
				
				for (int i=0; i<flug.logpointlist.size(); i++) {
					// Both bounds are inclusive, as decided by JFlightTime.compareTo.
					if ((flug.logpointlist.get(i).time.compareTo(flug.startTime.Get()) >= 0) && 
							(flug.logpointlist.get(i).time.compareTo(flug.startTime.Get().add(flug.duration.Get())) <= 0)) {
						double latitude = flug.logpointlist.get(i).lattitude;
						char latid = 'N';
						if (latitude < 0) {
							latitude *= -1;
							latid = 'S';
						}
						// Decimal degrees go back to DDMMmmm: 47.50205 gives d 47, m 30 and s =
						// round(0.123 * 1000) = 123.
						int d = (int) latitude;
						int m = (int) ((latitude-d) * 60);
						int s = (int) Math.round((((latitude-d) * 60 - m) * 1000));
						// Rounding can reach 1000 thousandths, e.g. 30.9997 minutes; the carry
						// makes that 31 minutes and 0 thousandths.
						if (s == 1000) { //Check Roundoff bug
							m++;
							s = 0;
						}

						double longitude = flug.logpointlist.get(i).longitude;
						char lonid = 'E';
						if (longitude < 0) {
							longitude *= -1;
							lonid = 'W';
						}
						int d1 = (int) longitude;
						int m1 = (int) ((longitude-d1) * 60);
						int s1 = (int) Math.round((((longitude-d1) * 60 - m1) * 1000));
						if (s1 == 1000) { //Check Roundoff bug
							m1++;
							s1 = 0;
						}
						
						
						// The record mirrors the import layout: time, latitude, longitude, fix
						// type, then baro and GPS height as five-digit zero-padded numbers.
						igcwriter.write("B" + flug.logpointlist.get(i).time.IGCString() +
								 String.format("%02d", d) + String.format("%02d", m) + String.format("%03d", s) + latid +
								 String.format("%03d", d1) + String.format("%02d", m1) + String.format("%03d", s1) + lonid + 
								 flug.logpointlist.get(i).fixtype + String.format("%05d", flug.logpointlist.get(i).baroHeight) +
								 String.format("%05d", flug.logpointlist.get(i).height) + "\r\n");
					}	
				}
				
				igcwriter.flush();
				igcwriter.close();
			} catch (IOException ex) {
				JLogger.log.error("###Exception in ExportIGC: " + ex);
			}
		}
	}
	
}
