/*
 * Holds one waypoint as Simple XML elements; the type is an index into wpt_type, whose order the
 * Type_ constants follow.
 */
package zenvefen;

import org.simpleframework.xml.Element;

/**
 * A waypoint: position, height in m, name, site, description and type (index into wpt_type).
 */
public class JWayPoint {
	public static final int Type_Waypoint=0;
	public static final int Type_Start=1;
	public static final int Type_Landing=2;
	public static final int Type_Other=3;
	public static final int Type_Thermal=4;
	/**
	 * Highest valid type index, the last entry of wpt_type.
	 */
	public static final int WayPointType_max=4;
	public static final String[] wpt_type={"Waypoint","Launch","Landing","Other","Thermal"};

	@Element(name="longitude") public double longitude;
	@Element(name="latitude") public double latitude;
	@Element(name="height") public double height;
	@Element(name="name", required=false) public String name="";
	@Element(name="site", required=false) public String site="";
	@Element(name="description", required=false) public String description="";
	@Element(name="type") public int type=Type_Waypoint;

	/** Used by Simple XML when reading. */
	public JWayPoint() {
	}

	public JWayPoint(double longitude, double latitude, double height, String name, String description) {
		// Without site and type, the site is empty and the type is Type_Waypoint.
		this(longitude, latitude, height, name, "", description, Type_Waypoint);
	}

	public JWayPoint(double longitude, double latitude, double height, String name, String description, int type) {
		this(longitude, latitude, height, name, "", description, type);
	}

	public JWayPoint(double longitude, double latitude, double height, String name, String site, String description, int type) {
		this.longitude=longitude;
		this.latitude=latitude;
		this.height=height;
		this.name=name;
		this.site=site;
		// A null description becomes empty text; name and site are stored as passed.
		this.description=description==null?"":description;
		this.type=type;
	}
}
