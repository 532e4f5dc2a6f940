/*
 * Chooses the interface language and loads the matching resource.language bundle into
 * International, which the program reads for its texts. The system locale is used unless a marker
 * file language_xx.xml exists in SavePath. Set must run before any lookup in International.
 */
package zenvefen;

import java.io.File;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JLocale {
	

	
	static Locale currentLocale;
	
	public	static ResourceBundle    International ;

	
	

	static void Set(String SavePath)
	{
		String baseName          = "resource.language";
		currentLocale            = Locale.getDefault();
			JLogger.log.info("System Locale:"+currentLocale);
		    
		    // Checks run in the order es, de, en, nl, uk and each hit overwrites the last, so when
		    // several marker files exist the latest in that order wins.
		    if ((new File(SavePath+"/language_es.xml")).exists())
		    {
		    	currentLocale           = new Locale("es");
		    	JLogger.log.debug("Override Language: Espanol");
		    }
		    if ((new File(SavePath+"/language_de.xml")).exists())
		    {
		    	currentLocale           = new Locale("de");
		    	JLogger.log.debug("Override Language: German");
		    }
		    if ((new File(SavePath+"/language_en.xml")).exists())
		    {
		    	currentLocale           = new Locale("en");
		    	JLogger.log.debug("Override Language: English");
		    } 
		    if ((new File(SavePath+"/language_nl.xml")).exists())
		    {
		    	currentLocale           = new Locale("nl");
		    	JLogger.log.debug("Override Language: Dutch");
		    } 
		    if ((new File(SavePath+"/language_uk.xml")).exists())
		    {
		    	currentLocale           = new Locale("uk");
		    	JLogger.log.debug("Override Language: Ukraine");
		    }
		    
		    
		    try
		    {
		    	
		    	    International = Utf8ResourceBundle.getBundle(baseName,currentLocale);
		    
		    	
		    }
		    catch(MissingResourceException ex)
				{
				// On a missing bundle the locale falls back to English, loaded through the
				// standard ResourceBundle instead of Utf8ResourceBundle.
				JLogger.log.warn("### Sorry no localisation in this language: "+currentLocale.toString()+" :"+ex);
				JLogger.log.warn("### Switch to english as default");
				currentLocale           = new Locale("en");
				International = ResourceBundle.getBundle(baseName,currentLocale);
				
				}
		    

	}
}
