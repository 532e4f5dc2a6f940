package zenvefen.airspace;

import zenvefen.JFlightTime;

/**
 * The time a flight spent in one airspace: entry and exit time (UTC logpoint times).
 */
public class JAirspaceBlock {
	private JAirspace airspace;
	private JFlightTime entry;
	private JFlightTime exit;

	public JAirspaceBlock(JAirspace airspace, JFlightTime entry) {
		this.airspace=airspace;
		this.entry=entry;
		// The exit starts equal to the entry, so a block that setEndTime never extends has zero
		// length.
		this.exit=entry;
	}

	public JAirspace getAirspace() {
		return airspace;
	}

	public JFlightTime getEntryTime() {
		return entry;
	}

	public JFlightTime getExitTime() {
		return exit;
	}

	public void setEndTime(JFlightTime time) {
		exit=time;
	}
}
