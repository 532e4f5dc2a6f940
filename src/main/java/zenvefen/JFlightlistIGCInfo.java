package zenvefen;

/**
 * Result of JIGC.ImportIGCfile: the height data found (igcinfo, -1 on error) and the I record
 * extension bits (irecordinfo).
 */
public class JFlightlistIGCInfo {
	public int igcinfo;
	public int irecordinfo;

	/**
	 * Both values are stored as passed; a -1 igcinfo is kept unchanged.
	 */
	public JFlightlistIGCInfo(int igcinfo, int irecordinfo) {
		this.igcinfo=igcinfo;
		this.irecordinfo=irecordinfo;
	}
}
