/*
 * Loads a properties bundle through a ResourceBundle.Control whose newBundle reads each candidate
 * file for a locale as UTF-8 text, so translations can hold non-Latin characters without escapes.
 */
package zenvefen;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads a properties resource bundle whose files are UTF-8.
 */
public class Utf8ResourceBundle {
	public static ResourceBundle getBundle(String baseName, Locale locale) {
		return ResourceBundle.getBundle(baseName, locale, new ResourceBundle.Control() {
			public ResourceBundle newBundle(String base, Locale l, String format, ClassLoader loader, boolean reload) throws IOException {
				InputStream in=loader.getResourceAsStream(toResourceName(toBundleName(base, l), "properties"));
				// Returning null tells getBundle that this locale step has no file, so lookup
				// moves on to the parent locale instead of failing.
				if (in==null) return null;
				try {
					return new PropertyResourceBundle(new InputStreamReader(in, StandardCharsets.UTF_8));
				} finally {
					in.close();
				}
			}
		});
	}
}
