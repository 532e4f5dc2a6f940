package zenvefen;

import org.simpleframework.xml.Element;

/**
 * An int read from the IGC file (orginal) and the user's change of it (neu, null while there is
 * none).
 */
public class JSafeInt {
	@Element(name="orginal") public int orginal=0;
	/**
	 * Integer, so null can mean no change. Set(int) cannot clear it back to null.
	 */
	@Element(name="neu", required=false) public Integer neu=null;

	public int Get() {
		return neu!=null?neu:orginal;
	}

	public void Set(int value) {
		neu=value;
	}

	public void SetOriginal(int value) {
		orginal=value;
	}
}
