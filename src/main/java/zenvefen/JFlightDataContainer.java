package zenvefen;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import com.drew.imaging.ImageMetadataReader;
import com.drew.lang.GeoLocation;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.GpsDirectory;

/**
 * The flight list with its selection state, and the storage of flights, IGC files and pictures
 * under Main.SavePath: flightlist.xml, igc/ and pictures/&lt;flightnumber&gt;/.
 */
@Root(name="flightlist")
public class JFlightDataContainer {
	public static final String FLIGHTLISTFILE="flightlist.xml";

	/**
	 * Each flight is a <flight> element directly under the root. With required=false, a file
	 * without flights reads as an empty list.
	 */
	@ElementList(name="flight", inline=true, required=false)
	public List<JFlight> list=new ArrayList<JFlight>();

	/**
	 * Not annotated, so the selection is never written to flightlist.xml.
	 */
	public int numberofselectedflights=0;
	/** Model index of the last selected flight, -1 if none. */
	public int selectedflight=-1;

	/** Charts draw every flight from its start time when set; shared by all views. */
	public static boolean view_relativetime=false;

	/** Number of changes since the flight list was read or written. */
	static int changes=0;

	/**
	 * Marks the data as modified, so the flight list is written on exit.
	 */
	public static void AddChanges(int n) {
		// Callers pass the number of edits; any value above 0 marks the list as modified.
		changes+=n;
	}

	/**
	 * The per-flight flags and both counters are reset together, so GetSelected returns null
	 * afterwards.
	 */
	public void ClearSelection() {
		for (JFlight flight : list) flight.SetSelected(false);
		numberofselectedflights=0;
		selectedflight=-1;
	}

	public JFlight GetSelected() {
		// An index out of range, for example after the list shrank, gives null instead of an
		// exception.
		if (selectedflight<0 || selectedflight>=list.size()) return null;
		return list.get(selectedflight);
	}

	public int NumberOfFlightSelected() {
		return numberofselectedflights;
	}

	public boolean IsMoreThanOneFlightSelected() {
		return numberofselectedflights>1;
	}

	/**
	 * Next free flight number: one above the highest flight number in the list.
	 */
	public int NextFlightNumber() {
		// Starting at 0 makes an empty list give 1. Gaps are not reused: numbers 1, 2, 5 give 6.
		int max=0;
		for (JFlight flight : list) max=Math.max(max, flight.flightnumber);
		return max+1;
	}

	// ---------------------------------------------------------------------------------------------
	// Flight list file
	// ---------------------------------------------------------------------------------------------
	public static JFlightDataContainer ReadFromFile() {
		// A missing or unreadable file yields an empty container; errors are only logged.
		JFlightDataContainer target=new JFlightDataContainer();
		try {
			if (new TFile(Main.SavePath+"/"+FLIGHTLISTFILE).exists()) {
				TFileInputStream in=new TFileInputStream(Main.SavePath+"/"+FLIGHTLISTFILE);
				try {
					// strict=false ignores elements and attributes in the file that have no field.
					target=new Persister().read(JFlightDataContainer.class, in, false);
				} finally {
					in.close();
				}
				JLogger.log.info("Load flightlist: "+target.list.size()+" flights");
			}
		} catch (Exception e) {
			JLogger.log.error("### Exception in JFlightDataContainer.ReadFromFile: "+e);
		}
		// A freshly read list counts as unchanged, even after a failed read.
		changes=0;
		return target;
	}

	public void SaveToFile() {
		try {
			TFileOutputStream out=new TFileOutputStream(Main.SavePath+"/"+FLIGHTLISTFILE);
			try {
				new Persister().write(this, out);
			} finally {
				out.close();
			}
			// Reset only after a successful write, so a failed save keeps the data marked as
			// modified.
			changes=0;
			JLogger.log.info("Save flightlist: "+list.size()+" flights");
		} catch (Exception e) {
			JLogger.log.error("### Exception in JFlightDataContainer.SaveToFile: "+e);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// IGC files
	// ---------------------------------------------------------------------------------------------
	public static String GetIGCfilename(JFlight flight) {
		return Main.SavePath+"/igc/"+flight.IGCFilename;
	}

	/**
	 * Copies an IGC file to SavePath/igc and reads it into a new flight with the next number,
	 * default values first, then start and landing detection. Returns the flight, or null when
	 * the file holds no fixes.
	 */
	public JFlight AddIGCFlight(String filename) {
		try {
			File source=new File(filename);
			File dir=new File(Main.SavePath+"/igc");
			dir.mkdirs();
			String name=source.getName();
			// Names never stack: if "a.igc" is taken, the next tries are "1_a.igc", then
			// "2_a.igc".
			for (int i=1;new File(dir, name).exists();i++) name=i+"_"+source.getName();
			File target=new File(dir, name);
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);

			JFlight flight=new JFlight();
			flight.flightnumber=NextFlightNumber();
			JFlightlistIGCInfo info=JIGC.ImportIGCfile(target.getPath(), flight, flight.logpointlist);
			if (info.igcinfo<0 || flight.logpointlist.isEmpty()) {
				JLogger.log.error("### No fixes in IGC file: "+filename);
				// The copy is removed, so a rejected file leaves nothing in igc/.
				target.delete();
				return null;
			}
			// The file name is stored only after the import succeeded.
			flight.IGCFilename=name;
			flight.irecordinfo=info.irecordinfo;
			flight.DetermineStartAndLanding();
			flight.DetermineFlightParameters();
			// Start, landing and parameters are derived before the fixes are cleared; afterwards
			// only the copy in igc/ holds them.
			flight.logpointlist.clear();
			// Callers must tell the table about the new row, as JFlightlist.RowsInserted does.
			list.add(flight);
			AddChanges(1);
			return flight;
		} catch (Exception e) {
			JLogger.log.error("### Exception in AddIGCFlight: "+filename+" :"+e);
			return null;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Combo boxes of the default values dialog: the distinct values of one field, sorted
	// ---------------------------------------------------------------------------------------------
	void FillComboBox(JComboBox box, String filter, Function<JFlight, String> field) {
		// The TreeSet sorts and drops duplicates, but case-sensitively, so "Alps" and "alps" both
		// appear. The filter matches case-insensitively, and an empty filter matches all. Items
		// are appended; the box is not cleared.
		TreeSet<String> values=new TreeSet<String>();
		for (JFlight flight : list) {
			String value=field.apply(flight);
			if (value!=null && !value.isEmpty() && value.toLowerCase().contains(filter.toLowerCase())) values.add(value);
		}
		for (String value : values) box.addItem(value);
	}

	public void FillComboBoxCountry(JComboBox box) { FillComboBox(box, "", f -> f.country); }
	public void FillComboBoxSite(JComboBox box) { FillComboBox(box, "", f -> f.site.Get()); }
	public void FillComboBoxSite2(JComboBox box, String filter) { FillComboBox(box, filter, f -> f.startplatz); }
	public void FillComboBoxLandingSite(JComboBox box, String filter) { FillComboBox(box, filter, f -> f.landingsite); }
	public void FillComboBoxPilot(JComboBox box) { FillComboBox(box, "", f -> f.pilot.Get()); }
	public void FillComboBoxGliderType(JComboBox box) { FillComboBox(box, "", f -> f.gliderTyp.Get()); }
	public void FillComboBoxGliderID(JComboBox box) { FillComboBox(box, "", f -> f.gliderID.Get()); }
	public void FillComboBoxGPS(JComboBox box) { FillComboBox(box, "", f -> f.manufacturerGps.Get()); }
	public void FillComboBoxCompID(JComboBox box) { FillComboBox(box, "", f -> f.competitionID.Get()); }
	public void FillComboBoxCompClass(JComboBox box) { FillComboBox(box, "", f -> f.competitionClass.Get()); }

	// ---------------------------------------------------------------------------------------------
	// Pictures: SavePath/pictures/<flightnumber>/, each picture with its header <name>.xml beside it
	// ---------------------------------------------------------------------------------------------
	static File PictureFolder(JFlight flight) {
		// The folder is keyed by flight number, so a flight whose number changes no longer finds
		// its pictures.
		return new File(Main.SavePath+"/pictures/"+flight.flightnumber);
	}

	/**
	 * Adds a JPEG file to the flight: copied into the flight's picture folder (scaled to width x
	 * height when both are above 0), or only referenced when external. The header gets the EXIF
	 * time of day and position, the time shift and the track position at the picture's time.
	 */
	public static void AddResizePicture(String filename, JFlight flight, int width, int height, boolean external, JFlightTime timeshift) {
		try {
			File source=new File(filename);
			File dir=PictureFolder(flight);
			dir.mkdirs();
			String name=source.getName();
			// Both the picture name and the header name are checked, so an external picture, which
			// has only a header, also reserves its name.
			for (int i=1;new File(dir, name).exists() || new File(dir, name+".xml").exists();i++) name=i+"_"+source.getName();
			JFlightPictureHeader header=new JFlightPictureHeader();
			header.filename=name;
			header.timeshift=timeshift;
			if (external) {
				header.externalfilename=source.getAbsolutePath();
			} else if (width>0 && height>0) {
				BufferedImage in=ImageIO.read(source);
				// The picture is scaled to exactly width x height, without keeping the aspect
				// ratio. TYPE_INT_RGB has no alpha channel, which JPEG cannot store.
				BufferedImage out=new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g=out.createGraphics();
				g.drawImage(in, 0, 0, width, height, null);
				g.dispose();
				ImageIO.write(out, "jpg", new File(dir, name));
			} else {
				// This copy fails if the target exists; the name loop above prevents that.
				Files.copy(source.toPath(), new File(dir, name).toPath());
			}
			try {
				// Metadata is read from the source, because the scaled copy written by ImageIO
				// carries no EXIF.
				Metadata metadata=ImageMetadataReader.readMetadata(source);
				ExifSubIFDDirectory exif=metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
				// The EXIF time is the camera's wall clock; reading it as UTC keeps its fields.
				Date date=exif==null?null:exif.getDateOriginal(TimeZone.getTimeZone("UTC"));
				if (date!=null) {
					// Fields are read in UTC, as the date was parsed, so a camera time of 14:05:09
					// stays 14:05:09.
					Calendar cal=new GregorianCalendar(TimeZone.getTimeZone("UTC"));
					cal.setTime(date);
					header.pictureTime=new JFlightTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
				}
				GpsDirectory gps=metadata.getFirstDirectoryOfType(GpsDirectory.class);
				GeoLocation location=gps==null?null:gps.getGeoLocation();
				if (location!=null) {
					header.latitude=location.getLatitude();
					header.longitude=location.getLongitude();
				}
			} catch (Exception e) {
				// Missing EXIF only warns; the picture is still added, without time or position.
				JLogger.log.warn("No EXIF data in picture: "+filename+" :"+e);
			}
			// The track position needs the picture time, so it is looked up only when one was
			// read.
			if (header.isTime()) flight.TransferGPStoPhoto(header);
			WritePictureHeader(flight, header);
		} catch (Exception e) {
			JLogger.log.error("### Exception in AddResizePicture: "+filename+" :"+e);
		}
	}

	/**
	 * Rebuilds flight.pictureheaderlist from the headers in the flight's picture folder.
	 */
	public static void LoadPictureHeader(JFlight flight) {
		flight.pictureheaderlist.clear();
		File[] files=PictureFolder(flight).listFiles((d, n) -> n.endsWith(".xml"));
		// listFiles returns null when the folder does not exist; the list then stays empty.
		if (files==null) return;
		// Sorting by name fixes the order that picture numbers refer to; "1_a.jpg.xml", for
		// example, comes before "a.jpg.xml".
		java.util.Arrays.sort(files);
		for (File file : files) {
			try {
				// An unreadable header is skipped, which shifts the numbers of the pictures after
				// it.
				flight.pictureheaderlist.add(new Persister().read(JFlightPictureHeader.class, file, false));
			} catch (Exception e) {
				JLogger.log.error("### Exception in LoadPictureHeader: "+file+" :"+e);
			}
		}
	}

	public static void WritePictureHeader(JFlight flight, JFlightPictureHeader header) {
		try {
			PictureFolder(flight).mkdirs();
			new Persister().write(header, new File(PictureFolder(flight), header.filename+".xml"));
		} catch (Exception e) {
			JLogger.log.error("### Exception in WritePictureHeader: "+header.filename+" :"+e);
		}
	}

	/**
	 * Removes picture nr (0-based) and its header; an external picture file stays.
	 */
	public static void DeletePicture(JFlight flight, int nr) {
		JFlightPictureHeader header=flight.pictureheaderlist.get(nr);
		// For an external picture no such file exists in the folder, so this delete does nothing
		// and the external file stays.
		new File(PictureFolder(flight), header.filename).delete();
		new File(PictureFolder(flight), header.filename+".xml").delete();
		// An nr out of range already throws at get above, before anything is deleted.
		flight.pictureheaderlist.remove(nr);
		AddChanges(1);
	}

	/**
	 * Path of picture nr (0-based) of the flight.
	 */
	public static String GetPictureFilename(JFlight flight, int nr) {
		JFlightPictureHeader header=flight.pictureheaderlist.get(nr);
		// A stored external path takes precedence over the folder copy.
		if (header.externalfilename!=null) return header.externalfilename;
		return new File(PictureFolder(flight), header.filename).getPath();
	}
}
