package zenvefen;

import org.simpleframework.xml.Element;

/**
 * A date read from the IGC file (orginal) and the user's change of it (neu, null while there is
 * none). Get returns the stored object itself, so SetDate on it sticks.
 */
public class JSafeFlightDate {
	@Element(name="orginal") public JFlightDate orginal=new JFlightDate();
	@Element(name="neu", required=false) public JFlightDate neu=null;

	public JFlightDate Get() {
		return neu!=null?neu:orginal;
	}

	/**
	 * Returns whether the date differs from the one shown before.
	 */
	public boolean Set(JFlightDate value) {
		// Compares with the value shown now. An unchanged value still goes into neu, and Get
		// returns it from then on.
		boolean changed=!value.equals(Get());
		neu=value;
		return changed;
	}
}
