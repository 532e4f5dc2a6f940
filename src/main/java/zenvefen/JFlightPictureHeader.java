package zenvefen;

import org.simpleframework.xml.Element;

/**
 * Header of one picture of a flight: file name, EXIF time and position, the user's time shift
 * and the track position at the picture's time.
 */
public class JFlightPictureHeader {
	/**
	 * The picture's name inside the flight's picture folder; its header file is this name plus
	 * ".xml".
	 */
	@Element(name="filename") public String filename="";
	/** Set only for a picture kept outside the flight's picture folder. */
	@Element(name="externalfilename", required=false) public String externalfilename=null;
	/** EXIF time of day, null when the picture has none. */
	@Element(name="picturetime", required=false) public JFlightTime pictureTime=null;
	@Element(name="timeshift") public JFlightTime timeshift=new JFlightTime();
	/**
	 * 0/0 means no position, so a real position at exactly 0,0 counts as none.
	 */
	@Element(name="latitude") public double latitude=0;
	@Element(name="longitude") public double longitude=0;
	/**
	 * Track position at the picture time, with the same 0/0 rule as isTimeGPS.
	 */
	@Element(name="timelatitude") public double timelatitude=0;
	@Element(name="timelongitude") public double timelongitude=0;

	public boolean isGPS() {
		return latitude!=0 || longitude!=0;
	}

	public boolean isTime() {
		return pictureTime!=null;
	}

	public boolean isTimeGPS() {
		return timelatitude!=0 || timelongitude!=0;
	}
}
