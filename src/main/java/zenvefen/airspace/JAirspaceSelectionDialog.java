package zenvefen.airspace;

import zenvefen.JLocale;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal list of airspaces with a check box each; the ones left checked stay selected. answer is
 * true when the user confirmed with Save.
 */
public class JAirspaceSelectionDialog {
	public boolean answer=false;
	JDialog dialog;

	public JAirspaceSelectionDialog(JFrame frame, final ArrayList<JAirspace> airspaces) {
		// Modal, so Show blocks until the dialog closes.
		dialog=new JDialog(frame, JLocale.International.getString("AirSpaceExport"), true);
		JPanel boxes=new JPanel();
		boxes.setLayout(new BoxLayout(boxes, BoxLayout.Y_AXIS));
		for (final JAirspace airspace : airspaces) {
			final JCheckBox box=new JCheckBox(airspace.toString(), airspace.selected);
			// A change takes effect at once. Cancel does not undo it; it only leaves answer false.
			box.addItemListener(e -> airspace.selected=box.isSelected());
			boxes.add(box);
		}
		JButton save=new JButton(JLocale.International.getString("Save"));
		save.addActionListener(e -> {
			// answer is set before dispose, so it is already true when Show returns.
			answer=true;
			dialog.dispose();
		});
		JButton cancel=new JButton(JLocale.International.getString("Cancel"));
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons=new JPanel();
		buttons.add(cancel);
		buttons.add(save);
		dialog.add(new JScrollPane(boxes), BorderLayout.CENTER);
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.setSize(450, 500);
		dialog.setLocationRelativeTo(frame);
	}

	/**
	 * Shows the dialog and returns when it is closed.
	 */
	public void Show() {
		dialog.setVisible(true);
	}
}
