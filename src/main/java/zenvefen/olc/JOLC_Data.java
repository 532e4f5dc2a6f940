package zenvefen.olc;

import org.simpleframework.xml.core.Commit;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.core.Persist;

/**
 * OLC result of a flight: category (-1 none, 0 free flight, 1 free triangle, 2 FAI triangle),
 * points and distance in m per category, and the logpoint indices of the five OLC points.
 */
public class JOLC_Data {
	@Element(name="category") public int category=-1;
	@ElementArray(name="points") public double[] FlightPoints=new double[3];
	@ElementArray(name="distance") public double[] FlightDistance=new double[3];
	public int[][] FlightWp=new int[3][5];
	/** Number of logpoints the result was calculated on, -1 while not stored. */
	@Element(name="logpointsize", required=false) public int logpointsizeforcalculation=-1;
	/**
	 * Used only for serialisation.
	 */
	@ElementArray(name="wp", required=false) private int[] wp;

	public JOLC_Data Copy() {
		JOLC_Data neu=new JOLC_Data();
		neu.category=category;
		neu.FlightPoints=FlightPoints.clone();
		neu.FlightDistance=FlightDistance.clone();
		// Each row is cloned, so the copy shares no arrays with this object.
		for (int i=0;i<FlightWp.length;i++) neu.FlightWp[i]=FlightWp[i].clone();
		neu.logpointsizeforcalculation=logpointsizeforcalculation;
		return neu;
	}

	@Persist
	private void FlattenWp() {
		wp=new int[15];
		for (int i=0;i<15;i++) wp[i]=FlightWp[i/5][i%5];
	}

	@Commit
	private void UnflattenWp() {
		// Runs after reading. A missing wp leaves all zeros; a shorter array fills only its first
		// entries.
		if (wp!=null) for (int i=0;i<15 && i<wp.length;i++) FlightWp[i/5][i%5]=wp[i];
	}
}
