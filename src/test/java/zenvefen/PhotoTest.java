/*
 * Covers pictures attached to a flight. Each test starts from a new save folder and frame with one
 * generated flight imported and selected, and stops the frame afterwards, so no state carries over
 * between tests. Jpeg builds picture files with chosen EXIF data. Add attaches files directly and
 * then reloads the headers. Trigger runs a title-bar action of the view while a timer from
 * TestData.AnswerDialogs fills in and confirms the modal dialogs that the action opens.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Pictures of a flight: adding with EXIF time and position, the photo view, delete, time
 * correction and saving a view as picture.
 */
public class PhotoTest {
	JFlight flight;
	JView view;

	/**
	 * A JPEG with an EXIF APP1 segment holding DateTimeOriginal and, when lat is not null, a GPS
	 * position (north and east).
	 */
	static File Jpeg(File file, String datetime, Double lat, Double lon) throws Exception {
		// A plain 40 × 30 JPEG; its SOI marker is dropped later so that the rest can follow the
		// new EXIF segment.
		ByteArrayOutputStream jpeg=new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		byte[] plain=jpeg.toByteArray();
		ByteBuffer t=ByteBuffer.allocate(512);
		// TIFF offsets count from the start of the MM header. IFD0 at 8 holds 2 count bytes, 12
		// bytes per entry and a 4-byte next pointer, so the Exif IFD follows at 8 + 2 + 12n + 4,
		// which is 26 with one entry.
		int ifd0entries=lat==null?1:2;
		int exif=8+2+ifd0entries*12+4;
		// The Exif IFD has one entry and takes 2 + 12 + 4 = 18 bytes. The 20-byte date string of
		// 19 characters plus NUL follows it. The GPS IFD of four entries then takes 2 + 48 + 4 =
		// 54 bytes before its rationals.
		int date=exif+18;
		int gps=date+20;
		int rationals=gps+54;
		// Big-endian TIFF header: the byte order, magic 42 and IFD0 at offset 8.
		t.put("MM".getBytes()).putShort((short)42).putInt(8);
		t.putShort((short)ifd0entries);
		// Tag 0x8769 points to the Exif IFD and tag 0x8825 to the GPS IFD, each as one LONG.
		t.putShort((short)0x8769).putShort((short)4).putInt(1).putInt(exif);
		if (lat!=null) t.putShort((short)0x8825).putShort((short)4).putInt(1).putInt(gps);
		t.putInt(0);
		// Tag 0x9003 is DateTimeOriginal: 20 ASCII bytes stored at offset date.
		t.putShort((short)1).putShort((short)0x9003).putShort((short)2).putInt(20).putInt(date).putInt(0);
		t.put((datetime+"\0").getBytes());
		if (lat!=null) {
			t.putShort((short)4);
			// GPS tags 1 and 3 hold the N and E references inline. Tags 2 and 4 each point to
			// three RATIONALs of 24 bytes in all, so longitude follows latitude at rationals + 24.
			t.putShort((short)1).putShort((short)2).putInt(2).put("N\0\0\0".getBytes());
			t.putShort((short)2).putShort((short)5).putInt(3).putInt(rationals);
			t.putShort((short)3).putShort((short)2).putInt(2).put("E\0\0\0".getBytes());
			t.putShort((short)4).putShort((short)5).putInt(3).putInt(rationals+24);
			t.putInt(0);
			// Each coordinate is stored as degrees/1, minutes in thousandths/1000 and 0/1 seconds;
			// for example, 11.25 gives 11/1, 15000/1000 and 0/1.
			for (double v : new double[]{lat, lon}) t.putInt((int)Math.floor(v)).putInt(1).putInt((int)Math.round((v-Math.floor(v))*60*1000)).putInt(1000).putInt(0).putInt(1);
		}
		int tiff=t.position();
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		out.write(new byte[]{(byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE1});
		// The APP1 length counts its own 2 bytes, the 6 bytes of Exif\0\0 and the TIFF data, hence
		// tiff + 8.
		out.write((tiff+8)>>8);
		out.write((tiff+8)&0xFF);
		out.write("Exif\0\0".getBytes());
		out.write(t.array(), 0, tiff);
		// Skips the plain JPEG's own SOI, which is already written above.
		out.write(plain, 2, plain.length-2);
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	@Before
	public void setUp() throws Exception {
		// A fresh save folder, made before the frame is built.
		TestData.NewSavePath();
		MainTest.Start();
		flight=JFlightlist.flightlist.AddIGCFlight(TestData.WriteIGC(new File(Main.SavePath), "p.igc").getPath());
		view=Main.Views().get(0);
		SwingUtilities.invokeAndWait(() -> {
			JFlightlist.RowsInserted(0, 0);
			JFlightlist.flightTabelle.setRowSelectionInterval(0, 0);
		});
	}

	@After
	public void tearDown() throws Exception {
		MainTest.Stop();
	}

	void Add(File... files) {
		// Attaches the pictures to the flight one by one. LoadPictureHeader then refills
		// pictureheaderlist from what was stored, as the copy later in this class shows.
		for (File f : files) JFlightDataContainer.AddResizePicture(f.getPath(), flight, -1, -1, false, new JFlightTime());
		JFlightDataContainer.LoadPictureHeader(flight);
	}

	void Trigger(String name, Timer answer) throws Exception {
		TestData.Trigger(view, name, answer);
	}

	@Test
	public void exifTimeAndPositionGoIntoTheHeader() throws Exception {
		File dir=new File(Main.SavePath);
		// The first through the Add picture button and its file chooser.
		Trigger("action_addpicture", TestData.AnswerDialogs(Jpeg(new File(dir, "a.jpg"), "2021:05:15 10:05:00", null, null), null));
		Add(Jpeg(new File(dir, "b.jpg"), "2021:05:15 10:07:00", 47.5, 11.25));
		// A JPEG without any EXIF segment.
		ByteArrayOutputStream plain=new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", plain);
		Files.write(new File(dir, "d.jpg").toPath(), plain.toByteArray());
		Add(new File(dir, "d.jpg"));
		assertEquals(3, flight.pictureheaderlist.size());
		JFlightPictureHeader a=flight.pictureheaderlist.get(0);
		assertEquals("10:05:00", a.pictureTime.toString());
		assertTrue(a.isTimeGPS());
		// With a time but no GPS, the position comes from the track, so timelatitude equals the
		// latitude of the fix at 10:05:00.
		int fix=flight.GetLogpointFromTime(new JFlightTime(10, 5, 0));
		assertEquals(flight.logpointlist.get(fix).lattitude, a.timelatitude, 1e-9);
		assertFalse(a.isGPS());
		JFlightPictureHeader b=flight.pictureheaderlist.get(1);
		assertTrue(b.isGPS());
		assertEquals(47.5, b.latitude, 1e-6);
		assertEquals(11.25, b.longitude, 1e-6);
		JFlightPictureHeader d=flight.pictureheaderlist.get(2);
		assertFalse(d.isTime());
		assertFalse(d.isTimeGPS());
		// Added pictures are copied below the save folder into pictures/1, the folder of this
		// first flight.
		assertTrue(new File(Main.SavePath+"/pictures/1/a.jpg").exists());
		JFlightlistTableModel model=(JFlightlistTableModel)JFlightlist.flightTabelle.getModel();
		// Column 18 shows the photo icon once the flight has pictures.
		assertEquals(model.icon_foto, model.getValueAt(0, 18));
	}

	@Test
	public void photoViewWrapsDeleteAsksAndTimeCorrectionMovesAllPictures() throws Exception {
		// Without pictures time correction does nothing.
		Trigger("action_timecorrection", new Timer(1000, null));
		File dir=new File(Main.SavePath);
		Add(Jpeg(new File(dir, "a.jpg"), "2021:05:15 10:05:00", null, null), Jpeg(new File(dir, "b.jpg"), "2021:05:15 10:06:00", null, null),
				Jpeg(new File(dir, "c.jpg"), "2021:05:15 10:07:00", null, null));
		SwingUtilities.invokeAndWait(() -> {
			view.viewmode=1;
			view.ReDraw();
		});
		assertEquals("1/3 Photos", view.getTitleText());
		assertTrue(view.panel instanceof JPhotoPanel);
		assertTrue(((JPhotoPanel)view.panel).status[3]);
		// Previous from the first picture wraps to the last, and next from the last wraps back to
		// the first.
		Trigger("action_prev", new Timer(1000, null));
		assertEquals("3/3 Photos", view.getTitleText());
		Trigger("action_next", new Timer(1000, null));
		assertEquals("1/3 Photos", view.getTitleText());

		// Time correction of all pictures by one minute.
		double before=flight.pictureheaderlist.get(1).timelatitude;
		// Enters a one-minute shift, clicks OK, then clicks Yes on the question that follows.
		Trigger("action_timecorrection", TestData.AnswerDialogs(null, "00:01:00", "OK", "Yes"));
		for (JFlightPictureHeader h : flight.pictureheaderlist) assertEquals(60, h.timeshift.GetSeconds());
		// Unreadable text leaves the earlier 60 s as it is.
		Trigger("action_timecorrection", TestData.AnswerDialogs(null, "abc", "OK", "Yes"));
		for (JFlightPictureHeader h : flight.pictureheaderlist) assertEquals(60, h.timeshift.GetSeconds());
		// Closing the question shifts no picture.
		Timer close=new Timer(300, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isShowing() && TestData.Find(w, javax.swing.JTextField.class, null)==null)
					w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
		});
		close.start();
		Trigger("action_timecorrection", TestData.AnswerDialogs(null, "00:05:00", "OK"));
		close.stop();
		for (JFlightPictureHeader h : flight.pictureheaderlist) assertEquals(60, h.timeshift.GetSeconds());
		// Picture 2, taken at 10:06:00, now maps to 10:07:00. Both times fall in the climb, which
		// moves 0.0000833° north a second, so its latitude grows by 60 × 0.0000833 ≈ 0.005°.
		assertEquals(before+60*0.0000833, flight.pictureheaderlist.get(1).timelatitude, 1e-5);
		// A fresh flight with the same number loads the stored headers, which shows that the shift
		// was saved.
		JFlight copy=new JFlight();
		copy.flightnumber=flight.flightnumber;
		JFlightDataContainer.LoadPictureHeader(copy);
		assertEquals(60, copy.pictureheaderlist.get(2).timeshift.GetSeconds());

		// Delete asks; No keeps, Yes removes picture and header.
		Trigger("action_trash", TestData.AnswerDialogs(null, null, "No"));
		assertEquals(3, flight.pictureheaderlist.size());
		Trigger("action_trash", TestData.AnswerDialogs(null, null, "Yes"));
		assertEquals(2, flight.pictureheaderlist.size());
		// Both the picture and its .xml header file are removed.
		assertFalse(new File(Main.SavePath+"/pictures/1/a.jpg").exists());
		assertFalse(new File(Main.SavePath+"/pictures/1/a.jpg.xml").exists());
	}

	@Test
	public void viewSavedAsPictureExternallyOrWithTheFlight() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Height chart, laid out so that it has a size to draw.
			view.viewmode=2;
			view.ReDraw();
			Main.frame.validate();
		});
		File external=new File(Main.SavePath, "chart");
		// The chooser is given chart, and External writes chart.jpg outside the flight without
		// adding a picture header.
		Trigger("action_save", TestData.AnswerDialogs(external, null, "External"));
		assertTrue(new File(Main.SavePath, "chart.jpg").exists());
		assertEquals(0, flight.pictureheaderlist.size());

		// Internal asks for a name; Cancel stores nothing.
		Trigger("action_save", TestData.AnswerDialogs(null, null, "Internal", "Cancel"));
		assertEquals(0, flight.pictureheaderlist.size());

		// Named Height1, the view is saved into the flight's picture folder as Height1.jpg and
		// gets a header.
		Trigger("action_save", TestData.AnswerDialogs(null, "Height1", "Internal", "OK"));
		assertEquals(1, flight.pictureheaderlist.size());
		assertEquals("Height1.jpg", flight.pictureheaderlist.get(0).filename);
		assertTrue(new File(Main.SavePath+"/pictures/1/Height1.jpg").exists());
	}
}
