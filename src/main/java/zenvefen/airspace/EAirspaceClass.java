package zenvefen.airspace;

/**
 * Airspace classes of the OpenAir AC record: A to G, CTR, R restricted, Q danger, P prohibited,
 * GP glider prohibited, W wave window, TMZ and RMZ.
 */
public enum EAirspaceClass {
	A, B, C, D, E, F, G, CTR, R, Q, P, GP, W, TMZ, RMZ;

	/**
	 * The class of an AC text, null when unknown.
	 */
	public static EAirspaceClass fromString(String text) {
		// Trimmed and case-insensitive. Unknown text, or null text, gives null.
		try {
			return valueOf(text.trim().toUpperCase());
		} catch (Exception e) {
			return null;
		}
	}
}
