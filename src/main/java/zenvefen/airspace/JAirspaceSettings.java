/*
 * Holds a map view's airspace options in public check boxes and a slider, which callers read after
 * Show returns. The dialog stores no result of its own: OK only closes it, and the components keep
 * their state between calls because the same objects are shown again. The slider runs from 0 to
 * 400 with a start value of 200, and its label shows the value as a flight level.
 */
package zenvefen.airspace;

import zenvefen.JLocale;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;

/**
 * Modal dialog of a map view's airspace settings: the classes shown, labels, and the flight level
 * from which airspaces are shown (filter).
 */
public class JAirspaceSettings {
	public JCheckBox jbox_label=new JCheckBox("Label");
	public JCheckBox jbox_ctr=new JCheckBox("CTR");
	public JCheckBox jbox_c=new JCheckBox("C");
	public JCheckBox jbox_d=new JCheckBox("D");
	public JCheckBox jbox_danger=new JCheckBox("Danger (Q)");
	public JCheckBox jbox_restricted=new JCheckBox("Restricted (R, P)");
	public JCheckBox jbox_tmz=new JCheckBox("TMZ");
	public JCheckBox jbox_wave=new JCheckBox("Wave (W)");
	public JCheckBox jbox_other=new JCheckBox("Other");
	public JSlider filter=new JSlider(0, 400, 200);
	JDialog dialog;

	public JAirspaceSettings(JFrame frame) {
		dialog=new JDialog(frame, JLocale.International.getString("AirSpaceSettings"), true);
		dialog.setLayout(new GridLayout(0, 1));
		for (JCheckBox box : new JCheckBox[]{jbox_label, jbox_ctr, jbox_c, jbox_d, jbox_danger, jbox_restricted, jbox_tmz, jbox_wave, jbox_other})
			dialog.add(box);
		// The label is given the starting value here because the change listener runs only when
		// the slider moves.
		final JLabel level=new JLabel("FL "+filter.getValue());
		filter.addChangeListener(e -> level.setText("FL "+filter.getValue()));
		filter.setMajorTickSpacing(100);
		filter.setPaintTicks(true);
		dialog.add(level);
		dialog.add(filter);
		JButton ok=new JButton("OK");
		ok.addActionListener(e -> dialog.dispose());
		dialog.add(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
	}

	/**
	 * Shows the dialog and returns when it is closed.
	 */
	public void Show() {
		// The dialog is modal, so this call blocks until OK is pressed or the window is closed.
		dialog.setVisible(true);
	}
}
