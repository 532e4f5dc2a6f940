package zenvefen;

import org.simpleframework.xml.Element;

/**
 * A time read from the IGC file (orginal) and the user's change of it (neu, null while there is
 * none).
 */
public class JSafeFlightTime {
	@Element(name="orginal") public JFlightTime orginal=new JFlightTime();
	@Element(name="neu", required=false) public JFlightTime neu=null;

	public JFlightTime Get() {
		return neu!=null?neu:orginal;
	}

	public void Set(JFlightTime value) {
		// Set(null) drops the user's change, and Get returns orginal again.
		neu=value;
	}

	public void SetOriginal(JFlightTime value) {
		orginal=value;
	}

	/**
	 * Sets the original from text as JFlightTime.SetTime reads it, e.g. "+02:00:00".
	 */
	public void SetTime(String text) {
		// Works on a new object made from the current seconds, so the previous orginal object is
		// not changed.
		JFlightTime t=new JFlightTime(orginal.GetSeconds());
		t.SetTime(text);
		orginal=t;
	}
}
