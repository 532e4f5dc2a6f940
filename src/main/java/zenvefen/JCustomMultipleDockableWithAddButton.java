package zenvefen;

import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.action.CButton;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * A dockable view made by JSettingsfile, with an add button in its title bar that opens another
 * view with the same settings.
 */
public class JCustomMultipleDockableWithAddButton extends DefaultMultipleCDockable {

	public JCustomMultipleDockableWithAddButton(JSettingsfile factory) {
		super(factory);
		// A 15x15 plus sign: two 2-pixel lines from 2 to 12, crossing at 7.
		CButton add=new CButton("+", new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				Graphics2D g2=(Graphics2D)g;
				g2.setColor(Color.DARK_GRAY);
				g2.setStroke(new BasicStroke(2));
				g2.drawLine(x+2, y+7, x+12, y+7);
				g2.drawLine(x+7, y+2, x+7, y+12);
			}
			public int getIconWidth() {
				return 15;
			}
			public int getIconHeight() {
				return 15;
			}
		}) {
			protected void action() {
				// The cast needs this dockable to be a JView. An instance of this class alone
				// throws ClassCastException on click.
				Main.AddView((JView)JCustomMultipleDockableWithAddButton.this);
			}
		};
		addAction(add);
	}
}
