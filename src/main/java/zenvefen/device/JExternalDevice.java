package zenvefen.device;

import zenvefen.JWayPoint;
import zenvefen.airspace.JAirspaceArray;

import java.util.ArrayList;

/**
 * A GPS device attached to the program: reads and writes waypoints and receives airspaces.
 */
public abstract class JExternalDevice {
	/**
	 * JFlymaster returns an empty list when the device does not answer.
	 */
	public abstract ArrayList<JWayPoint> ReadWayPoints();

	public abstract void SendWayPoints(ArrayList<JWayPoint> waypoints);

	public abstract void SendAirspace(JAirspaceArray airspace);
}
