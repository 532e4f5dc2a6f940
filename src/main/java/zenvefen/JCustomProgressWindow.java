/*
 * Shows a modeless dialog over Main.frame with a label and a progress bar. Show, Update and Close
 * each post their Swing work to the event dispatch thread, so the calls take effect in the order
 * they were made.
 */
package zenvefen;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A small window with a text and a progress bar; Update may be called from any thread.
 */
public class JCustomProgressWindow {
	public JDialog frame=new JDialog(Main.frame);
	/**
	 * A single space keeps the label at its text height before the first Update.
	 */
	JLabel label=new JLabel(" ");
	/**
	 * The bar's range model keeps values inside 0 to 100, so a larger percent shows a full bar.
	 */
	JProgressBar bar=new JProgressBar(0, 100);

	public JCustomProgressWindow() {
		frame.setLayout(new BorderLayout());
		frame.add(label, BorderLayout.NORTH);
		frame.add(bar, BorderLayout.CENTER);
		frame.setSize(300, 80);
		frame.setLocationRelativeTo(Main.frame);
	}

	public void Show() {
		SwingUtilities.invokeLater(() -> frame.setVisible(true));
	}

	public void Update(final String text, final int percent) {
		SwingUtilities.invokeLater(() -> {
			label.setText(text);
			bar.setValue(percent);
		});
	}

	public void Close() {
		SwingUtilities.invokeLater(() -> frame.dispose());
	}
}
