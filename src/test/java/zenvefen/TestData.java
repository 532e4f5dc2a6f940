package zenvefen;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * Test helpers: a fresh SavePath and a small IGC flight.
 */
public class TestData {
	/**
	 * A new empty SavePath with default values, English texts and an empty flight list.
	 */
	public static String NewSavePath() throws Exception {
		// log4j is configured only once, so repeated calls add no more appenders.
		if (!org.apache.log4j.Logger.getRootLogger().getAllAppenders().hasMoreElements()) org.apache.log4j.BasicConfigurator.configure();
		Main.SavePath=Files.createTempDirectory("zenvefen").toString();
		Main.tmp_directory=Main.SavePath+"/";
		JLocale.Set(Main.SavePath);
		Main.defaultValues=new JDefaultValues();
		JFlightlist.flightlist=new JFlightDataContainer();
		return Main.SavePath;
	}

	/**
	 * Whole degrees followed by minutes in thousandths, both zero-padded: 47.5 with 2 digits gives
	 * "4730000". This suits only north and east values, since the hemisphere letters are fixed.
	 */
	static String Coordinate(double degrees, int digits) {
		int d=(int)degrees;
		long milli=Math.round((degrees-d)*60000);
		return String.format("%0"+digits+"d%05d", d, milli);
	}

	/**
	 * An IGC file starting 10:00:00 UTC on 15 May 2021 at lat/lon (47N 11E without them), one fix a second: 60 s on the
	 * ground, 600 s flying north at about 33 km/h and climbing 1 m/s, then 120 s on the ground.
	 */
	public static File WriteIGC(File dir, String name) throws Exception {
		return WriteIGC(dir, name, 47.0, 11.0);
	}

	public static File WriteIGC(File dir, String name, double lat, double lon) throws Exception {
		File file=new File(dir, name);
		FileWriter out=new FileWriter(file);
		out.write("AXXX test logger\r\nHFDTE150521\r\nHFPLTPILOT:Anna Test\r\nHFGTYGLIDERTYPE:Alpha 3\r\nHFGIDGLIDERID:D-1234\r\nHFSITS:Testberg\r\n");
		int height=1000;
		// 60 + 600 + 120 = 780 fixes.
		for (int t=0;t<780;t++) {
			if (t>=60 && t<660) {
				lat+=0.0000833;
				height+=1;
			}
			// 10 × 3600 + t seconds.
			JFlightTime time=new JFlightTime(10L*3600+t);
			// "A" marks a valid fix; the pressure height is followed by a GPS height 20 m above
			// it.
			out.write("B"+time.IGCString()+Coordinate(lat, 2)+"N"+Coordinate(lon, 3)+"EA"+String.format("%05d%05d", height, height+20)+"\r\n");
		}
		out.close();
		return file;
	}

	/**
	 * Answers the modal dialogs that come up: a file chooser with the file, a text field with the
	 * text (when given), then the first of the buttons present; stop the returned timer
	 * afterwards.
	 */
	public static javax.swing.Timer AnswerDialogs(final File file, final String text, final String... buttons) {
		// Polls every 200 ms on the event thread; this keeps running while a modal dialog is open.
		javax.swing.Timer timer=new javax.swing.Timer(200, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (!(w instanceof javax.swing.JDialog) || !w.isShowing()) continue;
				javax.swing.JFileChooser fc=Find((java.awt.Container)w, javax.swing.JFileChooser.class, null);
				if (fc!=null) {
					fc.setSelectedFile(file);
					// Multi-selection choosers read the selected files rather than the single
					// file.
					if (fc.isMultiSelectionEnabled()) fc.setSelectedFiles(new File[]{file});
					fc.approveSelection();
					// Handles only one dialog per tick; the next dialog is answered on a later
					// tick.
					return;
				}
				javax.swing.JTextField field=Find((java.awt.Container)w, javax.swing.JTextField.class, null);
				// The text goes in before the button is clicked, so the dialog can read it.
				if (field!=null && text!=null) field.setText(text);
				// The first button present wins, so a list like "OK", "Yes" answers a prompt and
				// then the question that follows it.
				for (String button : buttons) {
					javax.swing.AbstractButton b=Find((java.awt.Container)w, javax.swing.AbstractButton.class, button);
					if (b!=null) {
						b.doClick();
						return;
					}
				}
			}
		});
		timer.start();
		return timer;
	}

	/**
	 * The first component of the class inside c, with the text when one is given.
	 */
	public static <T> T Find(java.awt.Container c, Class<T> type, String text) {
		for (java.awt.Component child : c.getComponents()) {
			// When a text is given, the match is cast to AbstractButton, so a text only works with
			// button types.
			if (type.isInstance(child) && (text==null || text.equals(((javax.swing.AbstractButton)child).getText()))) return type.cast(child);
			if (child instanceof java.awt.Container) {
				T found=Find((java.awt.Container)child, type, text);
				if (found!=null) return found;
			}
		}
		return null;
	}

	/**
	 * Runs a title-bar action of the view as a click does, then stops the dialog answers.
	 */
	public static void Trigger(JView view, String name, javax.swing.Timer answer) throws Exception {
		java.lang.reflect.Field field=JView.class.getDeclaredField(name);
		field.setAccessible(true);
		bibliothek.gui.dock.common.action.CAction action=(bibliothek.gui.dock.common.action.CAction)field.get(view);
		// invokeAndWait returns only when the action ends, including any modal dialogs it opened.
		javax.swing.SwingUtilities.invokeAndWait(() -> action.intern().trigger(view.intern()));
		answer.stop();
	}

	/**
	 * Shows the view as map, laid out, zoomed to the positions.
	 */
	public static void ShowMap(JView view, java.util.Collection<org.jdesktop.swingx.mapviewer.GeoPosition> positions) throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			view.viewmode=5;
			view.ReDraw();
			Main.frame.validate();
			((JMapPanel)view.panel).ZoomTo(new java.util.HashSet<>(positions));
		});
	}
}
