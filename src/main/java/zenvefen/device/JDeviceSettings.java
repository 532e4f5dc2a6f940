/*
 * Keeps the chosen device type and serial port, reads and writes them as XML under Main.SavePath,
 * and edits them in a modal dialog. AttachDevice turns the stored type name into the device
 * object. The waypoint import and export methods then use that object, or show an error when it is
 * null. The dialog's Save button copies the combo box values into the fields, writes the file and
 * re-attaches, in that order.
 */
package zenvefen.device;

import zenvefen.JAutoCompletion;
import zenvefen.JCustomLeftComboBox;
import zenvefen.JLocale;
import zenvefen.JLogger;
import zenvefen.JWayPoint;
import zenvefen.Main;

import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import jssc.SerialPortList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class JDeviceSettings implements ActionListener {

	/**
	 * Stays null until AttachDevice matches devicetype against devicelist[1].
	 */
	public JExternalDevice device = null;

	JDialog dialog;

	/**
	 * AttachDevice compares devicetype with these entries by equality. Index 0 clears the device
	 * and index 1 builds a JFlymaster.
	 */
	static final String[] devicelist = { "None", "Flymaster GPS" };

	/**
	 * With required = false a file that lacks this element keeps the default "-". That value
	 * matches no devicelist entry, so AttachDevice leaves device unchanged.
	 */
	@Element(name = "devicetype", required = false)
	public String devicetype = "-";

	@Element(name = "serialport", required = false)
	public String serialport = "";

	JComboBox jComboBox_DeviceType, jComboBox_SerialPort;

	/**
	 * Returns a new instance instead of filling this one, so callers must use the result. Any
	 * failure, such as a missing file or bad XML, is only logged and yields a fresh default
	 * instance.
	 */
	public JDeviceSettings ReadDeviceSettings() {
		JDeviceSettings target = new JDeviceSettings();
		TFileInputStream in = null;
		final Serializer serializer = new Persister();
		JLogger.log.info("Load Devicesettings: " + Main.SavePath + "/DeviceSettings.xml");
		try {
			in = new TFileInputStream(Main.SavePath + "/DeviceSettings.xml");
			try {
				// The strict flag is false, so the Simple XML reader tolerates elements in the
				// file that map to no annotated field.
				target = serializer.read(JDeviceSettings.class, in, false);
			} finally {
				in.close();
			}
		} catch (final Exception e) {
			JLogger.log.error("### Exception in ReadDeviceSettings: " + e);
		}
		return target;
	}

	public void SaveDeviceSettings() {
		JLogger.log.info("Save Devicesettings: " + Main.SavePath + "/DeviceSettings.xml");
		try {
			final Serializer serializer = new Persister();
			final TFileOutputStream out = new TFileOutputStream(Main.SavePath + "/DeviceSettings.xml");
			try {
				serializer.write(this, out);
			} finally {
				out.close();
			}
		} catch (final Exception e) {
			JLogger.log.error("### Exception in SaveDeviceSettings: " + e);
		}
	}

	/**
	 * The dialog is modal, so setVisible(true) at the end blocks until actionPerformed disposes
	 * it. The combo box fields assigned here are read back there.
	 */
	public void JDeviceSettingsDialog() {

		dialog = new JDialog(Main.frame, JLocale.International.getString("DeviceSettings"), true);
		dialog.setLayout(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_END;
		final Insets insets_l = new Insets(1, 15, 1, 0), insets_r = new Insets(1, 0, 1, 15);

		c.gridy = 0;
		final JLabel jLabel_DeviceType = new JLabel(JLocale.International.getString("DeviceType") + ": ");
		c.insets = new Insets(15, 15, 1, 0);
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_DeviceType, c);

		jComboBox_DeviceType = new JCustomLeftComboBox();
		// Editable, so a value typed by the user is accepted even when it is not in the list.
		jComboBox_DeviceType.setEditable(true);
		for (int i = 0; i < devicelist.length; i++) {
			jComboBox_DeviceType.addItem(devicelist[i]);
		}
		c.insets = new Insets(15, 0, 1, 15);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_DeviceType, c);
		// On an editable box this shows the stored value, even one like "-" that is not among the
		// items.
		jComboBox_DeviceType.setSelectedItem(devicetype);
		JAutoCompletion.enable(jComboBox_DeviceType);

		c.gridy++;

		final JLabel jLabel_SerialPort = new JLabel(JLocale.International.getString("SerialPort") + ": ");
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_SerialPort, c);

		jComboBox_SerialPort = new JCustomLeftComboBox();
		jComboBox_SerialPort.setEditable(true);
		// Ports are queried each time the dialog opens, so the list reflects ports present at that
		// moment.
		final String[] portlist = SerialPortList.getPortNames();
		String portnames = "";
		for (int i = 0; i < portlist.length; i++) {
			jComboBox_SerialPort.addItem(portlist[i]);
			portnames = portnames + portlist[i] + " "; 
		}
		JLogger.log.info("Available serial ports: " + portnames);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_SerialPort, c);
		jComboBox_SerialPort.setSelectedItem(serialport);
		JAutoCompletion.enable(jComboBox_SerialPort);

		c.gridy++;

		c.insets = new Insets(15, 15, 15, 15);
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		final JButton cbutton = new JButton(JLocale.International.getString("Cancel"));
		// Both buttons share this listener and are told apart by their action command, which is
		// their label text.
		cbutton.addActionListener(this);
		dialog.add(cbutton, c);

		c.insets = new Insets(15, 15, 15, 15);
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		final JButton button = new JButton(JLocale.International.getString("Save"));
		button.addActionListener(this);
		dialog.add(button, c);

		dialog.pack();
		dialog.setResizable(false);
		dialog.setLocationRelativeTo(Main.frame);
		dialog.setVisible(true);

	}

	/**
	 * Only the two known names change device; any other value keeps the previous device.
	 */
	public void AttachDevice() {
		if ( devicetype.equals(devicelist[0])) {
			device = null;
			JLogger.log.error( "Attach external device: " + devicelist[0] );
		}
		if ( devicetype.equals(devicelist[1])) {
			device = new JFlymaster(serialport);
			JLogger.log.error( "Attach external device: " + devicelist[1] );
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Disposing first closes the dialog for both buttons. Cancel leaves the fields and the
		// file untouched.
		dialog.dispose();
		if (e.getActionCommand() == JLocale.International.getString("Save")) {
			serialport = (String) jComboBox_SerialPort.getSelectedItem();
			devicetype = (String) jComboBox_DeviceType.getSelectedItem();
			// The file is saved before the device is attached, so the new choice persists even if
			// attaching fails.
			SaveDeviceSettings();
			AttachDevice();
		}
	}

	public void AddWPFromDevice() {
		if (device != null) {
			// The list from the device is added to the table, and its size is shown in the
			// message.
			final ArrayList<JWayPoint> wpl = device.ReadWayPoints();
			Main.WayPointTable.Add(wpl);
			JOptionPane.showMessageDialog(null, wpl.size() + " " + JLocale.International.getString("WayPointsAdded"),
					JLocale.International.getString("ImportWaypointDevice"), JOptionPane.INFORMATION_MESSAGE);
		}
		else {
			JOptionPane.showMessageDialog(null, JLocale.International.getString("NoDeviceDefined"),
					JLocale.International.getString("ImportWaypointDevice"), JOptionPane.ERROR_MESSAGE);
		}
	}

	public void SendWPToDevice(ArrayList<JWayPoint> wpl ) {
		if (device != null) {
			// The message reports wpl.size(), the number of waypoints handed to the device.
			device.SendWayPoints(wpl);
			JOptionPane.showMessageDialog(null, wpl.size() + " " + JLocale.International.getString("WayPointsToDevice"),
					JLocale.International.getString("ExportWaypointDevice"), JOptionPane.INFORMATION_MESSAGE);
		}
		else {
			JOptionPane.showMessageDialog(null, JLocale.International.getString("NoDeviceDefined"),
					JLocale.International.getString("ExportWaypointDevice"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
