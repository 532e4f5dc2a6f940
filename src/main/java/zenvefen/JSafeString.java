package zenvefen;

import org.simpleframework.xml.Element;

/**
 * A text read from the IGC file (orginal) and the user's change of it (neu, null while there is
 * none).
 */
public class JSafeString {
	@Element(name="orginal", required=false) public String orginal="";
	@Element(name="neu", required=false) public String neu=null;

	public JSafeString() {
	}

	public JSafeString(String orginal) {
		this.orginal=orginal;
	}

	public String Get() {
		return neu!=null?neu:orginal;
	}

	/**
	 * Set(null) drops the user's change, and Get returns orginal again.
	 */
	public void Set(String value) {
		neu=value;
	}

	public void SetOriginal(String value) {
		orginal=value;
	}
}
