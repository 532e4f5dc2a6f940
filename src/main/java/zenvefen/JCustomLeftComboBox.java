package zenvefen;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * A combo box whose list entries are left aligned.
 */
public class JCustomLeftComboBox extends JComboBox {
	public JCustomLeftComboBox() {
		// Only the renderer changes, so the list entries are drawn as plain labels aligned left.
		BasicComboBoxRenderer renderer=new BasicComboBoxRenderer.UIResource();
		renderer.setHorizontalAlignment(JLabel.LEFT);
		setRenderer(renderer);
	}
}
