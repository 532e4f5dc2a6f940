/*
 * Puts an editable combo box into a dockable's title bar. The constructor wraps a ComboBoxAction,
 * which keeps a link to this object, in customaction. When the framework asks that action for a
 * view, it asks the converter for CUSTOM_TYPE1, and a generator such as viewgenerator answers with
 * a title item whose component is the owner's box.
 */
package zenvefen;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.ActionType;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.actions.SimpleDockAction;
import bibliothek.gui.dock.action.view.ActionViewConverter;
import bibliothek.gui.dock.action.view.ViewGenerator;
import bibliothek.gui.dock.action.view.ViewTarget;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.core.CommonDockAction;
import bibliothek.gui.dock.themes.basic.action.BasicTitleViewItem;
import bibliothek.gui.dock.title.DockTitle.Orientation;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * A title-bar action showing an editable combo box. Its DockAction reports CUSTOM_TYPE1, for
 * which viewgenerator draws the box of the action's own instance.
 */
public class JCustomComboBoxButton2 {
	public static final ActionType<ComboBoxAction> CUSTOM_TYPE1=new ActionType<ComboBoxAction>("zenvefen.combobox");

	public JComboBox box=new JComboBox();
	public CAction customaction;
	public ViewGenerator<ComboBoxAction, BasicTitleViewItem<JComponent>> viewgenerator=new ViewGenerator<ComboBoxAction, BasicTitleViewItem<JComponent>>() {
		public BasicTitleViewItem<JComponent> create(ActionViewConverter converter, final ComboBoxAction action, Dockable dockable) {
			return new BasicTitleViewItem<JComponent>() {
				// Orientation, colors and binding are ignored, so the box keeps its own look and
				// needs no listeners attached or removed.
				public void setOrientation(Orientation orientation) {
				}
				public void setForeground(Color color) {
				}
				public void setBackground(Color color) {
				}
				public void bind() {
				}
				public void unbind() {
				}
				public JComponent getItem() {
					// Every view made for one action returns the same box; since a Swing component
					// has only one parent, adding it to a second title moves it there.
					return action.owner.box;
				}
				public DockAction getAction() {
					return action;
				}
			};
		}
	};

	public static class ComboBoxAction extends SimpleDockAction implements CommonDockAction {
		JCustomComboBoxButton2 owner;

		ComboBoxAction(JCustomComboBoxButton2 owner) {
			super(false);
			this.owner=owner;
		}

		/**
		 * Asking for CUSTOM_TYPE1 instead of a built-in type sends the lookup to whatever
		 * generator is registered for that type.
		 */
		public <V> V createView(ViewTarget<V> target, ActionViewConverter converter, Dockable dockable) {
			return converter.createView(CUSTOM_TYPE1, this, target, dockable);
		}

		/**
		 * Returns false because the action has no triggered behavior; the box handles its own
		 * input.
		 */
		public boolean trigger(Dockable dockable) {
			return false;
		}

		/**
		 * Links the core action back to its CAction wrapper; this is null until the constructor
		 * has assigned customaction.
		 */
		public CAction getAction() {
			return owner.customaction;
		}
	}

	public JCustomComboBoxButton2() {
		box.setEditable(true);
		box.setPreferredSize(new Dimension(160, 22));
		// Passing this as owner lets getItem and getAction reach box and customaction.
		customaction=new CAction(new ComboBoxAction(this)) {
		};
	}
}
