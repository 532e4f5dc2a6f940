/*
 * Renders list entries that are ImageIcons with their picture and description, and other entries
 * as the default renderer does.
 */
package zenvefen;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows an ImageIcon entry as its image followed by its description.
 */
public class JCustomImageAndTextCellRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The superclass sets colors and border for selection and focus, and for an icon value
		// sets that icon with empty text, so only the text is replaced here.
		JLabel label=(JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof ImageIcon) {
			label.setIcon((ImageIcon)value);
			label.setText(((ImageIcon)value).getDescription());
		}
		return label;
	}
}
