/*
 * Shares one log4j logger, named after Main, and a layout pattern.
 */
package zenvefen;

import org.apache.log4j.Logger;

public class JLogger 
{
	public static final String logpattern="%d{HH:mm:ss.SSS} \t%p\t%m\t%throwable\t%n";
	
	public static final Logger log =Logger.getLogger(Main.class);

}
