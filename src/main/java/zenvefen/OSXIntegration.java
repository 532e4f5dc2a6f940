/*
 * Sets the macOS quit strategy system property when running on Mac OS X, and only logs otherwise;
 * IS_OSX is fixed once, when the class loads.
 */
package zenvefen;

public class OSXIntegration {

	public static final boolean IS_OSX       = System.getProperty("os.name").startsWith("Mac OS X");
	private static Object applicationInstance;

	public static final void init() {
	  if(!IS_OSX) {
			JLogger.log.info("This is not OSX");
	    return;
	  }
	  try {
	  	JLogger.log.info("OSX: OSXIntegration called");
			System.setProperty("apple.eawt.quitStrategy","CLOSE_ALL_WINDOWS");
		} catch (final Exception e) {
	  	JLogger.log.error("### Failed to setup OSXIntegration: ",e);
	  }
	}

}
