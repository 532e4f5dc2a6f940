package zenvefen.airspace;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for OpenAir files (*.txt, exported as *.openair.txt).
 */
public class JCustomOPENAIRFilenameFilter extends FileFilter {
	public boolean accept(File f) {
		// Directories are accepted so the user can browse into them. The .txt test ignores case
		// and also covers .openair.txt.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
	}

	public String getDescription() {
		return "OpenAir (*.openair.txt, *.txt)";
	}
}
