/*
 * Represents one recorded flight: header fields that Simple XML reads and writes through the
 * annotations, plus a logpointlist of fixes that is filled from the IGC file only while the flight
 * is selected. SetSelected(true) imports the fixes and then runs DetermineFlightParameters,
 * CheckOLCParameters and investigateAirspace, which fill the bounding box, table statistics, vario
 * extremes and airspace flags; deselecting empties the list again. The analysis methods find the
 * flown section with GetLogpointFromTime on startTime and on startTime plus duration, so they need
 * loaded fixes and a sensible start and duration. startTime is kept without UTCCorrection, and
 * adding the correction gives the local time that dialogs and photos use.
 */
package zenvefen;

import zenvefen.airspace.JAirspace;
import zenvefen.airspace.JAirspaceBlock;
import zenvefen.olc.JOLC_Data;

import de.schlichtherle.truezip.file.TFile;

import java.awt.EventQueue;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

// *******************************************************************************************
// *******************************************************************************************
// *******************************************************************************************
public class JFlight {

  // ---------------------------------------------------------------------------------------------
  // ----------------------------------  Header File entry ---------------------
  // ---------------------------------------------------------------------------------------------

  @Element(name = "pilot")
  public JSafeString pilot = new JSafeString("");

  /**
   * Appears in log messages and as the first CSV column.
   */
  @Element(name = "number")
  public int flightnumber;

  @Element(name = "country", required = false)
  public String country = "";

  @Element(name = "GPSID")
  public JSafeString manufacturerGps = new JSafeString("");

  @Element(name = "glidertyp")
  public JSafeString gliderTyp = new JSafeString("");

  @Element(name = "gliderID")
  public JSafeString gliderID = new JSafeString("");

  @Element(name = "compID")
  public JSafeString competitionID = new JSafeString("");

  @Element(name = "compClass")
  public JSafeString competitionClass = new JSafeString("");

  /**
   * Simple XML matches stored files by the element name, not the field name, so changing the name
   * changes which stored data is read.
   */
  @Element(name = "ICGfile", required = false)
  public String IGCFilename = "";

  @Element(name = "site")
  public JSafeString site = new JSafeString("");

  /**
   * When no IGC data is loaded, DetermineFlightParameters reads map coordinates from a "(lat lon)"
   * part of this text.
   */
  @Element(name = "site2", required = false)
  public String startplatz = "";

  @Element(name = "landingsite", required = false)
  public String landingsite = "";

  @Element(name = "date")
  public JSafeFlightDate date = new JSafeFlightDate();

  /**
   * Added to startTime and to fix times to get local time; CutFlight subtracts it to turn a local
   * start back into the stored form.
   */
  @Element(name = "UTCorr")
  public JSafeFlightTime UTCCorrection = new JSafeFlightTime();

  @Element(name = "starttime")
  public JSafeFlightTime startTime = new JSafeFlightTime();

  @Element(name = "duration")
  public JSafeFlightTime duration = new JSafeFlightTime();

  @Element(name = "startheight")
  public JSafeInt startHeight = new JSafeInt();

  @Element(name = "maxheight")
  public JSafeInt maxHeight = new JSafeInt();

  @Element(name = "landheight")
  public JSafeInt landingHeight = new JSafeInt();

  /**
   * Set to -1 when no IGC data is loaded; GetVario and DetermineHeightGain use baro height for 0
   * and 2, and GPS height otherwise; DetermineFlightParameters ignores GPS height for 2 and baro
   * height for 1.
   */
  @Element(name = "igcinfo")
  public int igcinfo = -1;

  @Element(name = "comment", required = false)
  public String comment = "";

  @Element(name = "starttype")
  public int starttype = 00;

  /**
   * The CSV export divides this by 100 and prints one decimal, so 3456 is written as 34.6.
   */
  @Element(name = "avgspeed", required = false)
  public JSafeInt avgspeed = new JSafeInt();

  @Element(name = "heightgain", required = false)
  public JSafeInt heightgain = new JSafeInt();

  @Element(name = "olc", required = false)
  public JOLC_Data olc = new JOLC_Data();

  @ElementList(name = "tag", required = false)
  public List<String> taglist = new ArrayList<String>();

  /**
   * Bit flags tested by the IsIRecord methods; SetSelected overwrites the value with the one
   * reported by the IGC import.
   */
  @Element(name = "irecordinfo", required = false)
  public int irecordinfo = 0;

  /**
   * Stored in tenths of height units per second; DetermineMinMaxVario truncates, so 2.37 becomes
   * 23.
   */
  @Element(name = "maxvario", required = false)
  public JSafeInt maxvario = new JSafeInt();

  @Element(name = "minvario", required = false)
  public JSafeInt minvario = new JSafeInt();

  @Element(name = "task", required = false)
  public JWaypointList tasklist = new JWaypointList();

  @Element(name = "maxgforce", required = false)
  public JSafeInt maxgforce = new JSafeInt();

  /**
   * Changed only through SetSelected, which also loads or clears logpointlist to match it.
   */
  private boolean selected = false;

  /*
   * Not part of the Flight header file datas - Thus not copied
   */
  public List<JLogpoint> logpointlist = new ArrayList<JLogpoint>();

  /**
   * Bounding box of the flown section, written by DetermineFlightParameters; with IGC data it
   * starts from ±10000 so that the first fix replaces every bound.
   */
  double logpoint_maxlatitude = 0;
  double logpoint_minlatitude = 0;
  double logpoint_maxlongitude = 0;
  double logpoint_minlongitude = 0;
  // For Photo Export

  @ElementList(name = "pictureheader", required = false)
  public List<JFlightPictureHeader> pictureheaderlist = new ArrayList<JFlightPictureHeader>();

  // For TABLE
  public int minHeight = 00;
  /**
   * Largest distance from the start fix, rounded to an int in the units CalcDistance returns.
   */
  public int maxDistance = 00;

  /**
   * Mean of the non-negative gpsspeed values in the flown section.
   */
  public double meanSpeed = 0;
  /**
   * Standard deviation of ground speed, with fixes above three times the mean replaced by the
   * mean.
   */
  public double meanSpeed_std = 0;
  /**
   * Root mean square of the 5-second vario over the flown section, with values above 15 set to
   * zero.
   */
  public double meanVario_std = 0;

  /**
   * Cache built by getAirspaceBlocks and set back to null by investigateAirspace so that the next
   * call rebuilds it.
   */
  private ArrayList<JAirspaceBlock> _airspaceBlocks = null;

  /**
   * Persisted as 0 or 1 by investigateAirspace; SetViolateAirspace can store any value.
   */
  @Element(name = "airspaceviolation", required = false)
  private JSafeInt _airspaceViolation = new JSafeInt();
  /**
   * Fraction from 0 to 1 of fixes that lie in an airspace; it holds -1 until investigateAirspace
   * runs.
   */
  private double _airspaceViolationPercentage = -1.0f;

  public boolean DoesViolateAirspace() {
    // Any non-zero value counts as a violation.
    return _airspaceViolation.Get() != 0;
  }

  public void SetViolateAirspace(int val) {
    _airspaceViolation.Set(val);
  }

  // *******************************************************************************************
  public JFlight Copy() {
    // The new instance starts with an empty logpointlist and default table values; only the header
    // fields listed below are carried over.
    JFlight neu = new JFlight();

    neu.IGCFilename = this.IGCFilename;
    // Each wrapper's orginal field is assigned the source's Get() value directly.
    neu.UTCCorrection.orginal = this.UTCCorrection.Get();
    neu.avgspeed.orginal = this.avgspeed.Get();
    neu.comment = this.comment;
    neu.competitionClass.orginal = this.competitionClass.Get();
    neu.competitionID.orginal = this.competitionID.Get();
    neu.country = this.country;
    neu.date.orginal = this.date.Get();
    neu.duration.orginal = this.duration.Get();
    neu.flightnumber = this.flightnumber;
    neu.gliderID.orginal = this.gliderID.Get();
    neu.gliderTyp.orginal = this.gliderTyp.Get();
    neu.heightgain.orginal = this.heightgain.Get();
    neu.igcinfo = this.igcinfo;
    neu.irecordinfo = this.irecordinfo;
    neu.landingHeight.orginal = this.landingHeight.Get();
    neu.landingsite = this.landingsite;
    neu.manufacturerGps.orginal = this.manufacturerGps.Get();
    neu.maxHeight.orginal = this.maxHeight.Get();
    neu.maxgforce.orginal = this.maxgforce.Get();
    neu.maxvario.orginal = this.maxvario.Get();
    neu.minvario.orginal = this.minvario.Get();

    // OLC data and the task list are duplicated through their own Copy methods.
    neu.olc = this.olc.Copy();
    neu.pilot.orginal = this.pilot.Get();
    // A new list, so adding or removing headers in the copy leaves the source list alone; the
    // header objects themselves are shared.
    neu.pictureheaderlist = new ArrayList<JFlightPictureHeader>(this.pictureheaderlist);
    neu.selected = this.selected;
    neu.site.orginal = this.site.Get();
    neu.startHeight.orginal = this.startHeight.Get();
    neu.startTime.orginal = this.startTime.Get();
    neu.startplatz = this.startplatz;
    neu.starttype = this.starttype;
    // Tags get a new list for the same reason; the strings are immutable.
    neu.taglist = new ArrayList<String>(this.taglist);
    neu.tasklist = this.tasklist.Copy();

    return neu;
  }

  // *******************************************************************************************
  public String GetCSVString(char divider) {
    // One decimal place for the scaled speed, vario and OLC values.
    DecimalFormat fmt = new DecimalFormat("0.0");
    // Column order must match GetCSVStringID; the landing time is computed as start plus duration,
    // the height difference as start minus landing height, and line breaks are stripped from the
    // quoted comment so that each flight stays on one row.
    String csv = String.valueOf(this.flightnumber) + divider + this.date.Get() + divider
        + this.startTime.Get().ShortString() + divider + this.pilot.Get() + divider + this.country
        + divider + this.site.Get() + divider + this.startplatz + divider + this.landingsite + divider
        + this.UTCCorrection.Get().ShortString() + divider + this.duration.Get().ShortString() + divider
        + this.startHeight.Get() + divider + this.maxHeight.Get() + divider + this.landingHeight.Get() + divider
        + "\"" + this.comment.replace("\n", "").replace("\r", "") + "\"" + divider + this.starttype + divider
        + fmt.format(this.avgspeed.Get() / 100.0) + divider + this.heightgain.Get() + divider
        + fmt.format(this.maxvario.Get() / 10.0) + divider
        + fmt.format(this.minvario.Get() / 10.0) + divider + this.manufacturerGps.Get() + divider
        + this.gliderTyp.Get() + divider + this.gliderID.Get() + divider + this.competitionID.Get() + divider
        + this.competitionClass.Get() + divider + this.startTime.Get().add(this.duration.Get()).ShortString() + divider
        + String.valueOf(this.startHeight.Get() - this.landingHeight.Get());
    // The OLC category index is written even when it is negative, which means there is no OLC
    // result.
    csv += divider + "" + this.olc.category;
    if (this.olc.category >= 0) {
      // Distance and points are divided by 1000, so 123456 is written as 123.5.
      csv += divider + fmt.format(this.olc.FlightDistance[this.olc.category] / 1000.00) + divider
          + fmt.format(this.olc.FlightPoints[this.olc.category] / 1000.00);
    } else {
      // Two empty fields keep the tag columns in the same position when there is no OLC result.
      csv += "" + divider + divider;
    }

    // Each tag becomes its own column, while the header row has a single Tags column.
    for (int i = 0; i < this.taglist.size(); i++) {
      csv += divider + this.taglist.get(i);
    }

    return csv;
  }

  // *******************************************************************************************
  public String GetCSVStringID(char divider) {
    // Localized column titles in exactly the order GetCSVString writes its values.
    String csv = JLocale.International.getString("Flightnumber") + divider + JLocale.International.getString("Date")
        + divider + JLocale.International.getString("StartTime") + divider + JLocale.International.getString("Pilot")
        + divider + JLocale.International.getString("Country") + divider + JLocale.International.getString("Site")
        + divider + JLocale.International.getString("LaunchSite") + divider
        + JLocale.International.getString("LandingSite") + divider + JLocale.International.getString("UTCorr") + divider
        + JLocale.International.getString("Duration") + divider + JLocale.International.getString("StartHeight") + divider
        + JLocale.International.getString("MaxHeight") + divider + JLocale.International.getString("LandingHeight")
        + divider + JLocale.International.getString("Comment") + divider + JLocale.International.getString("StartType")
        + divider + JLocale.International.getString("AverageSpeed") + divider
        + JLocale.International.getString("HeightGain") + divider + JLocale.International.getString("MaxVario") + divider
        + JLocale.International.getString("MinVario") + divider + JLocale.International.getString("GPSID") + divider
        + JLocale.International.getString("GliderType") + divider + JLocale.International.getString("GliderID") + divider
        + JLocale.International.getString("compID") + divider + JLocale.International.getString("compClass") + divider
        + JLocale.International.getString("LandingTime") + divider
        + JLocale.International.getString("Heightdifference");

    csv += divider + JLocale.International.getString("OLCCategory") + divider
        + JLocale.International.getString("OLCKM") + divider + JLocale.International.getString("OLCPoints");

    csv += divider + JLocale.International.getString("Tags");
    return csv;
  }

  // *******************************************************************************************
  public boolean IsIRecordDataAvailable() {
    // Bit 0x01 marks that the IGC file carries I-record data at all.
    if ((irecordinfo & 0x01) == 0x01) {
      return true;
    } else {
      return false;
    }
  }

  // *******************************************************************************************
  public boolean IsIRecordTAS() {
    // Bit 0x02.
    if ((irecordinfo & 0x02) == 0x02) {
      return true;
    } else {
      return false;
    }
  }

  // *******************************************************************************************
  public boolean IsIRecordIAS() {
    // Bit 0x04.
    if ((irecordinfo & 0x04) == 0x04) {
      return true;
    } else {
      return false;
    }
  }

  // *******************************************************************************************
  public boolean IsIRecordWSP() {
    // Bit 0x08.
    if ((irecordinfo & 0x08) == 0x08) {
      return true;
    } else {
      return false;
    }
  }

  // *******************************************************************************************
  public boolean IsIRecordHDM() {
    // HDM uses bit 0x20, and WDI below uses 0x10.
    if ((irecordinfo & 0x20) == 0x20) {
      return true;
    } else {
      return false;
    }
  }

  // *******************************************************************************************
  public boolean IsIRecordWDI() {
    if ((irecordinfo & 0x10) == 0x10) {
      return true;
    } else {
      return false;
    }
  }

  // *******************************************************************************************

  public JFlightDate GetDateUTCCorrected() {
    long millis;
    // The calendar uses the default time zone; only the day, month and year of the result are
    // used, so the time zone matters only around daylight-saving changes.
    Calendar cal = new GregorianCalendar();
    cal.set(this.date.Get().year, this.date.Get().month - 1, this.date.Get().day, // Month is 0-based
        this.startTime.Get().hour, this.startTime.Get().minute, this.startTime.Get().second);

    // Millis = sec * 1000
    long corr = (this.UTCCorrection.Get().hour * 60 * 60 + this.UTCCorrection.Get().minute * 60
        + this.UTCCorrection.Get().second) * 1000;

    // Adding the correction can move the date: a start at 23:30 with a correction of 2:00 gives
    // 01:30 on the next day.
    millis = cal.getTimeInMillis() + corr;
    cal.setTimeInMillis(millis);

    // Calendar months are 0-based, hence the +1 to get back to the 1-based month of JFlightDate.
    JFlightDate corrected = new JFlightDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
        cal.get(Calendar.DAY_OF_MONTH));

    return corrected;
  }

  // *******************************************************************************************
  public double GetVario(int index, int timebase) {
    int j;
    double tbase;
    double vario;
    // Without IGC data (igcinfo < 0) the result is 0.
    if (this.logpointlist != null && this.igcinfo >= 0) {
      tbase = 00;
      j = 0;
      while ((tbase < timebase) && ((index + j + 1) < this.logpointlist.size())) {
        j++;
        tbase = this.logpointlist.get(index + j).time.GetMillisecondDelta(this.logpointlist.get(index).time) / 1000.0;
      }

      // igcinfo 0 and 2 use barometric height; every other value uses GPS height.
      if (this.igcinfo == 0 || this.igcinfo == 2) {
        // Baro Altitude
        vario = (this.logpointlist.get(index + j).baroHeight - this.logpointlist.get(index).baroHeight)
            / (1.0 * tbase);
      } else {
        // GPS Altitude
        vario = (this.logpointlist.get(index + j).height - this.logpointlist.get(index).height) / (1.0 * tbase);
      }
      return vario;
    } else {
      return 0;
    }
  }

  // *******************************************************************************************

  public boolean SetDateUTCCorrected(JFlightDate n) {
    // Inverse of GetDateUTCCorrected: n is a local date, combined here with the local start time
    // and shifted back by the correction before it is stored.
    JFlightDate corrected;
    long millis;
    JFlightTime startzeit;
    Calendar cal = new GregorianCalendar();

    startzeit = this.startTime.Get();
    // Local start time is used so that the subtraction below crosses midnight in the same way the
    // getter added it.
    startzeit = startzeit.add(this.UTCCorrection.Get());
    cal.set(n.year, n.month - 1, n.day, // Month is 0-based
        startzeit.hour, startzeit.minute, startzeit.second);

    // Millis = sec * 1000
    long corr = (this.UTCCorrection.Get().hour * 60 * 60 + this.UTCCorrection.Get().minute * 60
        + this.UTCCorrection.Get().second) * 1000;

    // A local start at 01:00 with a correction of 2:00 gives 23:00 on the day before n, and that
    // date is stored.
    millis = cal.getTimeInMillis() - corr;
    cal.setTimeInMillis(millis);

    corrected = new JFlightDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));

    // Passes on the result of date.Set.
    return this.date.Set(corrected);
  }

  // *******************************************************************************************
  public void SetSelected(boolean status) {
    // Calling again with the same state does nothing, so fixes are not reloaded.
    if (status != this.selected) { // Only if selection changes
      if (status == false) { // Deselect
        // logpointlist is cleared on the event dispatch thread; other threads hand the work over
        // with invokeAndWait and block until it is done.
        if (SwingUtilities.isEventDispatchThread()) {
          this.logpointlist.clear();
          this.selected = false;
          JLogger.log.debug("Cleared IGC (Nr " + this.flightnumber + ")");
        } else {
          try {
            EventQueue.invokeAndWait(new Runnable() {
              @Override
              public void run() {
                JFlight.this.logpointlist.clear();
                JFlight.this.selected = false;
                JLogger.log.debug("Cleared IGC (Nr " + JFlight.this.flightnumber + ")");
              }
            });
          } catch (Exception ex) {
            // If the handover fails, the list and the selected flag are left unchanged.
            JLogger.log.error("### Exception: Could not clear IGC Nr " + this.flightnumber + " " + ex);
          }
        }

      }
      if (status == true) { // Select
        // The flag is set before loading, so the flight counts as selected even if the import
        // fails.
        this.selected = true;
        TFile igcfile = new TFile(JFlightDataContainer.GetIGCfilename(this));
        if (igcfile.exists() && igcfile.isFile()) {

          // The import fills this flight's logpointlist in place.
          JFlightlistIGCInfo igc = JIGC.ImportIGCfile(JFlightDataContainer.GetIGCfilename(this), null,
              this.logpointlist);
          if (this.irecordinfo != igc.irecordinfo) {
            // The stored bit flags changed, so the container is marked as modified and the header
            // gets saved.
            JFlightDataContainer.AddChanges(1);
            this.irecordinfo = igc.irecordinfo;
          }

          // A negative igcinfo means the import failed; the derived values are then not
          // recomputed.
          if (igc.igcinfo < 0) {
            JLogger.log.warn("Error in Loading selected flight");
          } else {
            // igcinfo must be set before DetermineFlightParameters, which branches on it; the OLC
            // check and the airspace scan both read the loaded fixes.
            this.igcinfo = igc.igcinfo;
            JLogger.log.info("Loaded IGC (Nr " + this.flightnumber + ") :"
                + JFlightDataContainer.GetIGCfilename(this));
            JLogger.log.info("This flight has " + this.tasklist.wplist.size() + " Task Waypoint(s)");

            JFlightDataContainer.LoadPictureHeader(this);
            this.DetermineFlightParameters();
            this.CheckOLCParameters();
            this.investigateAirspace();
          }
        } else {
          // Without a file, igcinfo is set to -1, so DetermineFlightParameters falls back to the
          // coordinates in startplatz.
          JLogger.log.error("Selected flight does not have an IGC file");
          this.logpointlist.clear();
          this.igcinfo = -1;
          this.DetermineFlightParameters();
        }
      }
    }
  }

  // *******************************************************************************************
  public boolean IsSelected() {
    return this.selected;
  }

  // *******************************************************************************************
  public JFlightPictureHeader TransferGPStoPhoto(JFlightPictureHeader header) {
    // Gives a picture the coordinates of the fix in effect at the picture's corrected time; fixes
    // are loaded only for the duration of the call if the flight is not already loaded.
    long start;
    long ende;
    long pictime;
    boolean clearlogpointlist = false;

    long a;
    long b;

    // Reload Logpointlist if necessary
    if (this.logpointlist.size() <= 0) {
      if (JIGC.ImportIGCfile(JFlightDataContainer.GetIGCfilename(this), null, this.logpointlist).igcinfo < 0) {
        JLogger.log.error("###TransferGPStoPhoto: Error in Loading selected flight");
      } else {
        // Remembers that the fixes were loaded here, so they are dropped again at the end.
        clearlogpointlist = true;
      }
    }
    if (this.logpointlist.size() > 0) {
      // First and last fix times, converted to local time and to milliseconds on the flight date,
      // bound the times that can match.
      start = this.logpointlist.get(0).time.add(this.UTCCorrection.Get()).GetMillisecond(this.date.Get());
      ende = this.logpointlist.get(this.logpointlist.size() - 1).time.add(this.UTCCorrection.Get())
          .GetMillisecond(this.date.Get());

      if (header.isTime() == true) { // If the header has time information
        // Coordinates are reset first, so a picture outside the flight ends up with zero
        // coordinates.
        header.timelatitude = 0;
        header.timelongitude = 0;
        // The picture time plus the header's own time shift, on the flight date.
        pictime = header.pictureTime.add(header.timeshift).GetMillisecond(this.date.Get());
        if (pictime >= start && pictime <= ende) {
          for (int j = 0; j < (this.logpointlist.size() - 1); j++) {
            a = this.logpointlist.get(j).time.add(this.UTCCorrection.Get()).GetMillisecond(this.date.Get());
            b = this.logpointlist.get(j + 1).time.add(this.UTCCorrection.Get()).GetMillisecond(this.date.Get());

            // The fix interval [a, b) that contains the picture time is searched linearly; the
            // earlier fix's coordinates are used without interpolation.
            if (pictime >= a && pictime < b) {
              JLogger.log.info("Transfer GPS coordinate for Picture: " + header.filename);

              header.timelatitude = this.logpointlist.get(j).lattitude;
              header.timelongitude = this.logpointlist.get(j).longitude;
              // Setting j past the end stops the loop after the first match.
              j = this.logpointlist.size(); // break condition
            }
          }
          // A header that still has no GPS time match after the search is logged.
          if (header.isTimeGPS() == false) {
            JLogger.log.info("No Time/Date correlation for Picture: " + header.filename);
          }
        }
      }
      if (clearlogpointlist) {
        this.logpointlist.clear();
      }
    } else {
      JLogger.log.error("### JFlight.TransferGPStoPhoto but Logpointlist is not loaded!");
    }
    return (header);
  }

  // *******************************************************************************************
  public void investigateAirspace() {

    JLogger.log.debug("InvestigateAirspace");

    // Every fix is tested against every airspace that has polygons, and each fix records the
    // airspaces it lies in.
    for (JAirspace airspace : Main.airspace.list) {

      // Airspace with no polygons will be ignored
      if (airspace.polylist.size() <= 0)
        continue;

      for (int logpt_idx = 0; logpt_idx < this.logpointlist.size(); logpt_idx++) {
        JLogpoint logpt = this.logpointlist.get(logpt_idx);
        if (airspace.containsPoint(logpt)) {
          logpt.addOverlappingAirspace(airspace);
        }
      }
    }

    // Collect the amount of points flown and calculate the percentage flown in
    // airspace
    this._airspaceViolation.Set(0);

    // Counts the fixes whose isViolatingAirspace reports true.
    int nrPtsViolatingAirspace = 0;
    for (int logpt_idx = 0; logpt_idx < this.logpointlist.size(); logpt_idx++) {
      JLogpoint logpt = this.logpointlist.get(logpt_idx);
      if (logpt.isViolatingAirspace()) {
        nrPtsViolatingAirspace++;
      }
    }

    if (nrPtsViolatingAirspace > 0) {
      this._airspaceViolation.Set(1);
    }

    // Gives a fraction, not a percentage: 30 of 1200 fixes gives 0.025, which the log shows as
    // 2.5%.
    this._airspaceViolationPercentage = (float) nrPtsViolatingAirspace / this.logpointlist.size();
    JLogger.log
        .info("Intermediate output: Airspace violation detected for flight: " + this.DoesViolateAirspace() + "("
            + this._airspaceViolationPercentage * 100 + "%)");
    // Overlaps may have changed, so the cached blocks are discarded.
    this._airspaceBlocks = null;

    JLogger.log.debug("InvestigateAirspace finished");
  }

  // *******************************************************************************************

  public ArrayList<JAirspaceBlock> getAirspaceBlocks() {
    // Without fixes there are no blocks, and the result is null rather than an empty list.
    if (this.logpointlist.isEmpty()) {
      return null;
    }

    // Walks the fixes in order and keeps one open block for each airspace the track is in; a block
    // starts at the first fix inside the airspace and ends at the last consecutive fix inside it.
    // For example, airspace A at fixes t2 and t3 gives one block from t2 to t3, closed at t4.
    if (this._airspaceBlocks == null) {
      this._airspaceBlocks = new ArrayList<JAirspaceBlock>();
      HashSet<JAirspaceBlock> currentlyActive = new HashSet<JAirspaceBlock>();

      for (JLogpoint logpt : this.logpointlist) {

        HashSet<JAirspaceBlock> removeFromActive = new HashSet<JAirspaceBlock>();

        // Check if we have any airspace blocks that need to be ended
        for (JAirspaceBlock block : currentlyActive) {
          // A fix outside the block's airspace closes the block, whose end time stays at the
          // previous fix.
          if (!logpt.getOverlappingAirspaces().contains(block.getAirspace())) {

            // This block needs to be ended
            this._airspaceBlocks.add(block);

            // We cannot remove it from active blocks here as we're iterating over it
            removeFromActive.add(block);
          } else {
            // The block was already there, just change the end time
            block.setEndTime(logpt.time);
          }
        }

        // Actually remove the ones we determined should go
        for (JAirspaceBlock toRemove : removeFromActive) {
          // Removal happens after the loop because removing from a HashSet while iterating over it
          // throws ConcurrentModificationException.
          currentlyActive.remove(toRemove);
        }

        // Closing runs before opening, so an airspace re-entered after a gap gets a new block.
        for (JAirspace overlapping : logpt.getOverlappingAirspaces()) {
          boolean found = false;

          for (JAirspaceBlock active : currentlyActive) {
            // Blocks are matched to airspaces through equals on the airspace.
            if (active.getAirspace().equals(overlapping)) {
              found = true;
              break;
            }
          }

          if (!found) {
            JAirspaceBlock toAdd = new JAirspaceBlock(overlapping, logpt.time);
            toAdd.setEndTime(logpt.time);
            currentlyActive.add(toAdd);
          }
        }
      }

      // For all currently active, add them to the blocks as they were ended at the
      // end of the flight
      for (JAirspaceBlock remaining : currentlyActive) {
        // Blocks still open at the last fix are appended in HashSet order, which is not guaranteed
        // to follow time order.
        this._airspaceBlocks.add(remaining);
      }
    }

    return this._airspaceBlocks;
  }

  // *******************************************************************************************
  public void DetermineFlightParameters() {
    double lat;
    double lon;
    double offset;

    // Without IGC data, the box is built around the first "(lat lon)" group in startplatz, split
    // at the first space; "Site (47.1 11.3)" gives latitudes 47.06 to 47.14 and longitudes 11.26
    // to 11.34.
    if (this.igcinfo < 0) {
      // i have no igc data i'll try to search the launch place in
      // startplace to center the displayed flight
      if ((this.startplatz.indexOf('(') >= 0) && (this.startplatz.indexOf(')') >= 0)) {
        String ort = this.startplatz.substring(this.startplatz.indexOf('(') + 1, this.startplatz.indexOf(')'));
        if (ort.indexOf(' ') >= 0) {
          try {
            lat = Double.parseDouble(ort.substring(0, ort.indexOf(' ')));
            lon = Double.parseDouble(ort.substring(ort.indexOf(' ') + 1));

            // Half-width of the box in degrees on each side of the launch point.
            offset = 0.04;

            this.logpoint_maxlatitude = lat + offset;
            this.logpoint_maxlongitude = lon + offset;
            this.logpoint_minlongitude = lon - offset;
            this.logpoint_minlatitude = lat - offset;

          } catch (Exception e) {
            // A parse failure leaves the previous box unchanged.
            JLogger.log.error("### Exception in DetermineFlightParameters: " + e);
          }
        }
      }
    } else {
      this.logpoint_maxlatitude = -10000;
      this.logpoint_maxlongitude = -10000;
      this.logpoint_minlongitude = 10000;
      this.logpoint_minlatitude = 10000;
      // Only fixes from the start index up to, but not including, the landing index are scanned.
      int startlogpoint = this.GetLogpointFromTime(this.startTime.Get());
      int endlogpoint = this.GetLogpointFromTime(this.startTime.Get().add(this.duration.Get()));
      for (int i = startlogpoint; i < endlogpoint; i++) {
        if (this.logpointlist.get(i).lattitude > this.logpoint_maxlatitude) {
          this.logpoint_maxlatitude = this.logpointlist.get(i).lattitude;
        }
        if (this.logpointlist.get(i).lattitude < this.logpoint_minlatitude) {
          this.logpoint_minlatitude = this.logpointlist.get(i).lattitude;
        }

        if (this.logpointlist.get(i).longitude > this.logpoint_maxlongitude) {
          this.logpoint_maxlongitude = this.logpointlist.get(i).longitude;
        }
        if (this.logpointlist.get(i).longitude < this.logpoint_minlongitude) {
          this.logpoint_minlongitude = this.logpointlist.get(i).longitude;
        }
      }

      // Table values
      this.minHeight = this.startHeight.Get();
      // The loop compares GPS height, baro height or both with the start height, based on igcinfo.
      this.maxDistance = 0;
      this.meanSpeed = 0;
      this.meanVario_std = 0;
      // Counts only the fixes whose speed entered the mean, and serves as the divisor for the mean
      // and the deviation.
      int speedaverageanz = 0;
      for (int i = startlogpoint; i < endlogpoint; i++) {
        // Minimum Height
        if (this.igcinfo != 2) { // check not pure baro
          if (this.logpointlist.get(i).height < this.minHeight) {
            this.minHeight = this.logpointlist.get(i).height;
          }
        }
        if (this.igcinfo != 1) { // check not pure GPS
          if (this.logpointlist.get(i).baroHeight < this.minHeight) {
            this.minHeight = this.logpointlist.get(i).baroHeight;
          }
        }

        // Maximum distance from the start point
        if (i != startlogpoint) {
          // Distance is always measured from the start fix, not the path length.
          double dist = this.logpointlist.get(i).CalcDistance(this.logpointlist.get(startlogpoint));
          if (dist > this.maxDistance) {
            this.maxDistance = (int) Math.round(dist);
          }
        }

        // Mean ground speed
        if (i > 0) {
          double speed = this.logpointlist.get(i).gpsspeed; // in km/h
          // A negative gpsspeed marks a fix without a speed value and is skipped.
          if (speed >= 0) {
            this.meanSpeed = this.meanSpeed + Math.abs(speed);
            speedaverageanz++;
          }
        }

        // Mean vario
        if (i > 0) {
          // Climb over a 5-second window; magnitudes above 15 are treated as outliers and count as
          // zero.
          double vario = Math.abs(this.GetVario(i, 5));
          if (vario > 15) {
            vario = 0;
          }
          // Squares are divided by the range length plus one, and the square root at the end gives
          // a root mean square around zero.
          this.meanVario_std = this.meanVario_std + vario * vario / (endlogpoint - startlogpoint + 1);
        }
      }
      this.meanVario_std = Math.sqrt(this.meanVario_std); // now it's actually the mean_std_vario
      this.meanSpeed = this.meanSpeed / speedaverageanz;

      // Now calculate the standard deviation of the ground speed
      this.meanSpeed_std = 0;
      for (int i = startlogpoint; i < endlogpoint; i++) {
        if (i > 0) {
          double speed = Math.abs(this.logpointlist.get(i).gpsspeed); // in km/h
          if (speed >= 0) {
            // correction of point which could not be right
            if (speed > (3 * this.meanSpeed)) { // catch points which are extreme to avoid quadrading to a large number
              // An extreme speed is replaced by the mean so that it adds nothing; with a mean of
              // 30, a fix at 95 exceeds 90 and counts as 30.
              speed = this.meanSpeed;
            }
            this.meanSpeed_std = this.meanSpeed_std + ((this.meanSpeed - speed) * (this.meanSpeed - speed))
                / speedaverageanz;
          }
        }
      }
      // Population standard deviation over the same count of fixes as the mean.
      this.meanSpeed_std = Math.sqrt(this.meanSpeed_std);
      // Vario extremes use the same start and landing range.
      this.DetermineMinMaxVario();
    }
  }

  // *******************************************************************************************
  public int GetLogpointFromTime(JFlightTime zeit) {
    // Search the logpoint for a starttime (JFlightTime format)
    try {
      // Finds the fix i with time(i) <= zeit < time(i+1), comparing whole seconds; with fixes at
      // 10:00:00 and 10:00:04, a time of 10:00:02 gives 0.
      for (int i = 0; i < (this.logpointlist.size() - 1); i++) {
        if (zeit.GetSeconds() >= this.logpointlist.get(i).time.GetSeconds()
            && zeit.GetSeconds() < this.logpointlist.get(i + 1).time.GetSeconds()) {
          return i;
        }
      }
    } catch (Exception e) {
      JLogger.log.error("### Exception in GetLogpointFromTime: " + zeit + " :" + e);
    }
    // A time before the first fix or at or after the last one returns the last index; an empty
    // list returns -1.
    return this.logpointlist.size() - 1;
  }

  // *******************************************************************************************
  public boolean Contains(String searchstring) {
    // Only the field values are lowercased, so the caller must pass a lowercase search string; an
    // empty string matches every flight.
    if (this.pilot.Get().toLowerCase().indexOf(searchstring) >= 0) {
      return true;
    }
    if (this.country.toLowerCase().indexOf(searchstring) >= 0) {
      return true;
    }
    if (this.manufacturerGps.Get().toLowerCase().indexOf(searchstring) >= 0) {
      return true;
    }
    if (this.gliderTyp.Get().toLowerCase().indexOf(searchstring) >= 0) {
      return true;
    }
    if (this.gliderID.Get().toLowerCase().indexOf(searchstring) >= 0) {
      return true;
    }
    if (this.competitionID.Get().toLowerCase().indexOf(searchstring) >= 0) {
      return true;
    }
    if (this.competitionClass.Get().toLowerCase().indexOf(searchstring) >= 0) {
      return true;
    }
    if (this.site.Get().toLowerCase().indexOf(searchstring) >= 0) {
      return true;
    }
    if (this.startplatz.toLowerCase().indexOf(searchstring) >= 0) {
      return true;
    }
    if (this.landingsite.toLowerCase().indexOf(searchstring) >= 0) {
      return true;
    }
    if (this.date.Get().toString().toLowerCase().indexOf(searchstring) >= 0) {
      return true;
    }
    if (this.comment.toLowerCase().indexOf(searchstring) >= 0) {
      return true;
    }

    return false;
  }

  // ****************************************************************************************
  public void CheckOLCParameters() {
    // Check if the attached OLC data are from this loaded logger file
    // by the stored OLC waypoint indices and the logpoint count.
    // If something is different tell the user to recalculate

    boolean ok = true;
    // A negative category means there is no OLC result and nothing is checked; otherwise the five
    // stored waypoint indices of the category must lie within the loaded fixes.
    if (this.olc.category >= 0) {
      for (int i = 0; i < 5; i++) {
        int index = this.olc.FlightWp[this.olc.category][i];
        if (index < 0 || index >= this.logpointlist.size()) {
          ok = false;
        }
      }
    }
    // On the first check with valid indices, the current fix count is stored as a checksum and the
    // container is marked as modified.
    if (this.olc.logpointsizeforcalculation < 0 && ok && this.olc.category >= 0) {
      this.olc.logpointsizeforcalculation = this.logpointlist.size();
      JFlightDataContainer.AddChanges(1);
      JLogger.log.info("Adding Checksum for OLC data.");
    }
    // A later load with a different fix count means the OLC result came from other data.
    if (this.olc.logpointsizeforcalculation != this.logpointlist.size() && this.olc.category >= 0) {
      ok = false;
    }

    if (ok == false) {
      // Opens a modal Swing dialog, so this runs only where blocking for the user is acceptable.
      JOptionPane.showMessageDialog(null, JLocale.International.getString("ReCalcOLCMessage"),
          JLocale.International.getString("Error"), JOptionPane.WARNING_MESSAGE);
    }
  }

  // *******************************************************************************************
  void DetermineHeightGain() {
    // Sums positive climb by averaging heights over blocks of mittelungsanzahl fixes and comparing
    // each block with the one before it.
    int startlogpoint;
    int endlogpoint;
    int lheightgain;
    int i;
    int j;
    int delta_t;
    int mittelungsanzahl;
    int h1;
    int h2;

    if (this.logpointlist.size() > 0) {
      lheightgain = 0;
      startlogpoint = this.GetLogpointFromTime(this.startTime.Get());
      endlogpoint = this.GetLogpointFromTime(this.startTime.Get().add(this.duration.Get()));
      // Mittelung ueber 5 Sek Intervalle. A start on the last fix has no interval: 1 s, and the
      // loop below adds nothing.
      delta_t = startlogpoint + 1 < this.logpointlist.size() ? (int) (this.logpointlist.get(startlogpoint + 1).time.GetSeconds()
          - this.logpointlist.get(startlogpoint).time.GetSeconds()) : 1;
      // Integer division on the first interval: 1 s gives 5 fixes, 2 s gives 2, 4 s gives 1, and 6
      // s or more gives 0, which is raised to 1 below.
      mittelungsanzahl = 5 / delta_t; // Mittelwertbildung ueber 5 Sek
      if (mittelungsanzahl < 1) {
        mittelungsanzahl = 1;
      }
      i = startlogpoint + mittelungsanzahl;
      // Stops mittelungsanzahl fixes before the landing index, so the last block never reaches
      // past it.
      while (i < (endlogpoint - mittelungsanzahl)) {
        int hgain = 0;
        if (this.igcinfo == 2 || this.igcinfo == 0) {
          h1 = 0;
          h2 = 0;
          for (j = 0; j < mittelungsanzahl; j++) {
            h1 = h1 + this.logpointlist.get(i + j).baroHeight;
            h2 = h2 + this.logpointlist.get(i + j - mittelungsanzahl).baroHeight;
          }
          // Each average is truncated separately; block averages of 1000 and 1012 add 12.
          hgain = h1 / mittelungsanzahl - h2 / mittelungsanzahl;
        } else { // GPS or Baro + GPS
          h1 = 0;
          h2 = 0;
          for (j = 0; j < mittelungsanzahl; j++) {
            h1 = h1 + this.logpointlist.get(i + j).height;
            h2 = h2 + this.logpointlist.get(i + j - mittelungsanzahl).height;
          }
          hgain = h1 / mittelungsanzahl - h2 / mittelungsanzahl;
        }

        // Sinking blocks are ignored, so the total is cumulative climb, not net height change.
        if (hgain > 0) {
          lheightgain += hgain;
        }
        i = i + mittelungsanzahl;
      }
      // SetOriginal is used to store the computed value.
      this.heightgain.SetOriginal(lheightgain);
    }
  }

  // *******************************************************************************************
  void DetermineMinMaxVario() {
    if (this.logpointlist != null) {
      double vario;
      // Both extremes start at 0, so the maximum is never negative and the minimum never positive.
      double lmaxvario = 0;
      double lminvario = 0;
      int startlogpoint = this.GetLogpointFromTime(this.startTime.Get());
      int endlogpoint = this.GetLogpointFromTime(this.startTime.Get().add(this.duration.Get()));
      for (int i = startlogpoint; i < endlogpoint; i++) {
        vario = this.GetVario(i, 5);
        if (vario > lmaxvario) {
          lmaxvario = vario;
        }
        if (vario < lminvario) {
          lminvario = vario;
        }
      }
      // Stored in tenths, truncated toward zero: -1.86 becomes -18.
      this.maxvario.orginal = (int) (lmaxvario * 10.0);
      this.minvario.orginal = (int) (lminvario * 10.0);
      JLogger.log.debug("MaxVario: " + this.maxvario.Get() / 10.0 + "   MinVario: " + this.minvario.Get() / 10.0);
    }
  }

  // *******************************************************************************************
  private int FindStart() {
    // Searches forward from the fix at the current landing time for five consecutive fast fixes
    // and returns the fix before them, or 0 if none is found.
    double distance;
    double v;
    int logpoint_start = 0;
    int s;
    int speed_point = 0;

    // Search starts at the landing fix of the current start and duration; index 1 is the lowest
    // because i-1 is read.
    s = this.GetLogpointFromTime(this.startTime.Get().add(this.duration.Get()));
    if (s < 1) {
      s = 1;
    }
    distance = 0;
    // Check Start
    for (int i = s; i < this.logpointlist.size(); i++) {
      v = this.logpointlist.get(i).gpsspeed;
      // A fix is fast if its own speed or the average speed of the current run (distance over the
      // run's hours) reaches the threshold; with no run yet the ratio is 0/0, which is NaN and
      // compares false.
      if (v >= Main.startlanding_speedthreshold || (distance
          / (this.logpointlist.get(i).time.GetMillisecondDelta(this.logpointlist.get(i - speed_point).time) / 1000.0
              / 60.0 / 60.0)) > Main.startlanding_speedthreshold) {
        speed_point++;
        distance = distance + this.logpointlist.get(i).CalcDistance(this.logpointlist.get(i - 1));
      } else {
        speed_point = 0;
        distance = 0;
      }

      if (speed_point >= 5) { // 5 points sustained high speed
        // With fast fixes 10 to 14, the loop stops at i = 14 and the start becomes 9.
        logpoint_start = i - 5; // go back to the point before the fast ones
        i = this.logpointlist.size(); // break loop
      }
    }
    return (logpoint_start);
  }

  // *******************************************************************************************
  private void FindStartAndLanding() {
    int logpoint_start;

    logpoint_start = this.FindStart();
    // A result of 0 resets start to the first fix with zero duration, so the second search begins
    // at the start of the log instead of at the old landing.
    if (logpoint_start == 0) { // not found
      this.startTime.Set(this.logpointlist.get(logpoint_start).time);
      this.duration.Set(new JFlightTime(0L));
      logpoint_start = this.FindStart();
    }
    if (logpoint_start >= 0) {
      JLogger.log
          .info("Autodetect Start: " + this.logpointlist.get(logpoint_start).time.add(this.UTCCorrection.Get()));
      this.startTime.Set(this.logpointlist.get(logpoint_start).time);
      // Start time and start height are taken from the detected fix.
      this.startHeight.Set(this.logpointlist.get(logpoint_start).GetHeight());
    } else {
      JLogger.log.warn("Could not determine Start");
    }

    // Check Landing
    /*
     * Landing is indicated by: 6 slow points lasting more than 20 seconds OR a long time without points
     */
    double v;
    double distance;
    double newdistance;
    int s;
    int speed_point = 0;

    // Defaults to the last fix if no landing pattern is found.
    int logpoint_landing = this.logpointlist.size() - 1; // preset to max index
    speed_point = 0;
    distance = 0;
    for (int i = (logpoint_start + 1); i < this.logpointlist.size(); i++) {
      v = this.logpointlist.get(i).gpsspeed;
      newdistance = distance + this.logpointlist.get(i).CalcDistance(this.logpointlist.get(i - 1));
      // A fix is slow if its speed is below the threshold or the run's average, distance over
      // hours, is below 4.
      if (v < Main.startlanding_speedthreshold || (newdistance
          / (this.logpointlist.get(i).time.GetMillisecondDelta(this.logpointlist.get(i - speed_point - 1).time) / 1000.0
              / 60.0 / 60.0)) < 4) { // check if under threshold
        speed_point++;
        distance = newdistance;
      } else {
        speed_point = 0;
        distance = 0;
      }

      s = i;
      // Landing is six or more slow fixes spanning over 20 s, or a gap over 500 s before the
      // current fix.
      if ((speed_point >= 6 && logpointlist.get(s).time
          .GetMillisecondDelta(this.logpointlist.get(s - speed_point).time) / 1000.0 > 20) // 20 seconds sustained low
          // speed
          || (this.logpointlist.get(s).time.GetMillisecondDelta(this.logpointlist.get(s - 1).time)
              / 1000.0 > 500)) { // 500 seconds without points
        // The landing is the first fix of the slow run: slow fixes 101 to 106 give 106 - 6 + 1 =
        // 101.
        logpoint_landing = s - speed_point + 1; // land was a few points back to avoid losing earlier points
        i = this.logpointlist.size(); // break loop
      }
    }
    if (logpoint_landing == this.logpointlist.size() - 1) {
      // With no detected landing, the trailing run of slow fixes is stepped back over.
      logpoint_landing = logpoint_landing - speed_point; // go back if only slow speed at end
    }

    if (logpoint_landing >= 0) {
      JLogger.log.info(
          "Autodetect Landing: " + this.logpointlist.get(logpoint_landing).time.add(this.UTCCorrection.Get()));
      // Duration is the landing fix time minus the start fix time.
      this.duration
          .Set(this.logpointlist.get(logpoint_landing).time.minus(this.logpointlist.get(logpoint_start).time));
      this.landingHeight.Set(this.logpointlist.get(logpoint_landing).GetHeight());
    } else {
      JLogger.log.warn("Could not determine Landing");
    }
  }

  // *******************************************************************************************
  void DetermineStartAndLanding() {
    // Only runs when fixes are loaded.
    if (this.logpointlist.size() > 0) {
      FindStartAndLanding();
      // A flight under 120 s is searched again; FindStart then begins at the short flight's
      // landing fix, which skips that segment.
      if ((this.duration.Get().GetSeconds()) < 120) {
        JLogger.log.warn("Flight is very short - i think this is only logger garbage");
        FindStartAndLanding();
      }
    }
  }

  // *******************************************************************************************
  void CutFlight(JFlightTime new_start, JFlightTime new_duration) {
    // new_start is a local time; the dialog shows each new value with the current value in
    // parentheses.
    int n = JOptionPane.showConfirmDialog(null,
        JLocale.International.getString("CutFlightAsk") + "\n" + JLocale.International.getString("localtime.text")
            + "   " + new_start + " (" + this.startTime.Get().add(this.UTCCorrection.Get()) + ")\n"
            + JLocale.International.getString("duration.text") + "   " + new_duration + " (" + this.duration.Get()
            + ")",
        "", JOptionPane.OK_CANCEL_OPTION);
    // JOptionPane.OK_OPTION and YES_OPTION are both 0, so the OK button passes this test.
    if (n == JOptionPane.YES_OPTION) {
      // Converts the local start back to the stored form by removing the correction.
      new_start = new_start.minus(this.UTCCorrection.Get());
      this.startTime.Set(new_start);
      this.duration.Set(new_duration);
      // Bounding box and statistics are recomputed first, then climb over the new range; the
      // container is marked as modified and the map is redrawn.
      this.DetermineFlightParameters();
      this.DetermineHeightGain();
      JFlightDataContainer.AddChanges(1);
      Main.SetMapRepositioning();
      Main.Redraw(false, true, true, true, true);
    }
  }

}
