package zenvefen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows one picture of a flight scaled to the panel, with the status of its header below it.
 */
public class JPhotoPanel extends JPanel {
	Image image=null;
	/**
	 * All false at the start, so the status row stays hidden until SetImageIcon.
	 */
	boolean[] status=new boolean[5];
	/**
	 * Entry 0 has no label; status[0] only switches the row on.
	 */
	static final String[] statustext={"", "GPS", "Time", "Time GPS", "External"};

	public JPhotoPanel() {
		setBackground(Color.DARK_GRAY);
	}

	/**
	 * Loads picture nr (0-based) of the flight in the background and shows it when read.
	 */
	public void GetPictureThread(final JFlight flight, final int nr) {
		// The filename is taken on the calling thread, before the loader starts.
		final String filename=JFlightDataContainer.GetPictureFilename(flight, nr);
		new Thread(() -> {
			Image read=null;
			try {
				read=ImageIO.read(new File(filename));
			} catch (Exception e) {
				JLogger.log.error("### Exception loading picture: "+filename+" :"+e);
			}
			final Image loaded=read;
			// The image is set on the event thread, where paintComponent reads it. A failed or
			// unreadable file sets null and clears the picture.
			SwingUtilities.invokeLater(() -> {
				image=loaded;
				repaint();
			});
		}).start();
	}

	/**
	 * Status to show: a picture at all, EXIF position, EXIF time, track position from the time,
	 * picture kept outside. Without a picture the panel is empty.
	 */
	public void SetImageIcon(boolean picture, boolean gps, boolean time, boolean timegps, boolean external) {
		status=new boolean[]{picture, gps, time, timegps, external};
		if (!picture) image=null;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The bottom 20 px are kept for the status row.
		int h=getHeight()-20;
		// getWidth(null) is -1 while the size is not yet known.
		if (image!=null && image.getWidth(null)>0) {
			// Keeps the aspect ratio. For example, an 800x600 picture in a 400x280 area scales by
			// 0.467 to 373x280.
			double scale=Math.min((double)getWidth()/image.getWidth(null), (double)h/image.getHeight(null));
			int w=(int)(image.getWidth(null)*scale);
			int ih=(int)(image.getHeight(null)*scale);
			g.drawImage(image, (getWidth()-w)/2, (h-ih)/2, w, ih, null);
		}
		if (status[0]) {
			for (int i=1;i<status.length;i++) {
				g.setColor(status[i]?Color.GREEN:Color.GRAY);
				g.drawString(statustext[i], 10+(i-1)*90, getHeight()-5);
			}
		}
	}
}
