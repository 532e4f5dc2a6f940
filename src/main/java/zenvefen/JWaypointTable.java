/*
 * Shows a JWaypointList as an editable, sortable table: the model reads and writes the JWayPoint
 * objects of waypoints.wplist directly, and every edit, add, delete or import ends in Changed,
 * which refreshes the table and asks Main to redraw. The row sorter also filters, so the table's
 * row numbers differ from list indices, and DeleteSelected, Filter and Shown convert between them
 * before touching the list.
 */
package zenvefen;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * The waypoint table of the Waypoints view over Main's waypoint list, saved as Waypoints.xml.
 */
public class JWaypointTable extends JTable {
	static final String[] Heading={"WPName", "Site", "Description", "Latitude", "Longitude", "Height", "WPType"};
	/**
	 * Double columns get numeric sorting and number editors from JTable, which is why setValueAt
	 * can cast those values to Double.
	 */
	static final Class[] Columnclass={String.class, String.class, String.class, Double.class, Double.class, Double.class, String.class};

	public JWaypointList waypoints;
	final AbstractTableModel model=new AbstractTableModel() {
		public int getRowCount() {
			return waypoints.wplist.size();
		}
		public int getColumnCount() {
			return Heading.length;
		}
		public String getColumnName(int col) {
			return JLocale.International.getString(Heading[col]);
		}
		public Class getColumnClass(int col) {
			return Columnclass[col];
		}
		public boolean isCellEditable(int row, int col) {
			return true;
		}
		public Object getValueAt(int row, int col) {
			JWayPoint wp=waypoints.wplist.get(row);
			switch (col) {
			case 0: return wp.name;
			case 1: return wp.site;
			case 2: return wp.description;
			case 3: return wp.latitude;
			case 4: return wp.longitude;
			case 5: return wp.height;
			// The type column shows the wpt_type text for the stored index.
			default: return JWayPoint.wpt_type[wp.type];
			}
		}
		public void setValueAt(Object value, int row, int col) {
			JWayPoint wp=waypoints.wplist.get(row);
			switch (col) {
			case 0: wp.name=(String)value; break;
			case 1: wp.site=(String)value; break;
			case 2: wp.description=(String)value; break;
			case 3: wp.latitude=(Double)value; break;
			case 4: wp.longitude=(Double)value; break;
			case 5: wp.height=(Double)value; break;
			default:
				// Only a value equal to one of the wpt_type texts changes the type; any other
				// leaves it, though Changed still runs.
				int type=Arrays.asList(JWayPoint.wpt_type).indexOf(value);
				if (type>=0) wp.type=type;
			}
			Changed();
		}
	};
	TableRowSorter<AbstractTableModel> sorter;

	public JWaypointTable(JWaypointList waypoints) {
		this.waypoints=waypoints;
		// The sorter wraps the same model, so Filter's row filter and column sorting act on it.
		sorter=new TableRowSorter<AbstractTableModel>(model);
		setModel(model);
		setRowSorter(sorter);
	}

	/** Table and map views show the new state. */
	void Changed() {
		model.fireTableDataChanged();
		Main.Redraw(false, true, false, false, false);
	}

	public void Add(ArrayList<JWayPoint> list) {
		waypoints.wplist.addAll(list);
		Changed();
	}

	public void Add(JWayPoint wp) {
		waypoints.wplist.add(wp);
		Changed();
	}

	public void DeleteSelected() {
		int[] rows=getSelectedRows();
		ArrayList<JWayPoint> delete=new ArrayList<JWayPoint>();
		// View rows are converted to model indices and the objects collected first, so removing
		// them does not shift the indices still to be read.
		for (int row : rows) delete.add(waypoints.wplist.get(convertRowIndexToModel(row)));
		waypoints.wplist.removeAll(delete);
		Changed();
	}

	/**
	 * Shows only the waypoints whose name, site or description contain the text (lower case); an
	 * empty text shows all.
	 */
	public void Filter(final String text) {
		sorter.setRowFilter(new RowFilter<AbstractTableModel, Integer>() {
			public boolean include(Entry<? extends AbstractTableModel, ? extends Integer> entry) {
				// The entry identifier is the model index into wplist.
				JWayPoint wp=waypoints.wplist.get(entry.getIdentifier());
				// Lines join the fields, so a match cannot span two of them; only the fields are
				// lowered, so the text must already be lower case to match.
				return (wp.name+"\n"+wp.site+"\n"+wp.description).toLowerCase().contains(text);
			}
		});
	}

	/**
	 * Reads a GPX, OziExplorer .wpt or SeeYou .cup file the user picks, by its extension.
	 */
	public void Import() {
		JFileChooser fc=new JFileChooser(System.getProperty("user.dir"));
		fc.setFileFilter(new FileNameExtensionFilter("GPX, WPT, CUP", "gpx", "wpt", "cup"));
		if (fc.showOpenDialog(Main.frame)!=JFileChooser.APPROVE_OPTION) return;
		Import(fc.getSelectedFile().getAbsolutePath());
	}

	void Import(String filename) {
		String name=filename.toLowerCase();
		// Any file not ending in .gpx or .cup goes to the .wpt reader.
		if (name.endsWith(".gpx")) waypoints.ImportGPX(filename);
		else if (name.endsWith(".cup")) waypoints.ImportCUP(filename);
		else waypoints.ImportWPT(filename);
		Changed();
	}

	/**
	 * The selected waypoints when selectedonly and some are selected, else all shown ones.
	 */
	ArrayList<JWayPoint> Shown(boolean selectedonly) {
		ArrayList<JWayPoint> list=new ArrayList<JWayPoint>();
		// With nothing selected, or selectedonly false, every row the filter shows is used, in the
		// table's sorted order.
		int[] rows=selectedonly?getSelectedRows():new int[0];
		if (rows.length==0) {
			rows=new int[getRowCount()];
			for (int i=0;i<rows.length;i++) rows[i]=i;
		}
		for (int row : rows) list.add(waypoints.wplist.get(convertRowIndexToModel(row)));
		return list;
	}

	/**
	 * Writes the waypoints to an OziExplorer .wpt file the user picks.
	 */
	public void Export(boolean selectedonly) {
		JFileChooser fc=new JFileChooser(System.getProperty("user.dir"));
		fc.setFileFilter(new FileNameExtensionFilter("WPT", "wpt"));
		if (fc.showSaveDialog(Main.frame)!=JFileChooser.APPROVE_OPTION) return;
		String filename=fc.getSelectedFile().getAbsolutePath();
		// The extension is added when the chosen name lacks it, in any case.
		if (!filename.toLowerCase().endsWith(".wpt")) filename+=".wpt";
		waypoints.ExportWPT(filename, Shown(selectedonly));
	}

	public void ExportDevice(boolean selectedonly) {
		Main.DeviceSettings.SendWPToDevice(Shown(selectedonly));
	}

	public void SaveToFile(String filename) {
		waypoints.SaveToFile(filename);
	}
}
