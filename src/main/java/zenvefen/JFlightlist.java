package zenvefen;

import java.io.File;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * The flight table (dockable 0) over the shared flight list, and the actions that add flights and
 * pictures to it.
 */
public class JFlightlist {
	public static JFlightDataContainer flightlist=new JFlightDataContainer();
	public static JTable flightTabelle;
	/** Chart x value (ms) of the crosshair. */
	public static long selected_logpoint=0;

	/**
	 * Builds the table: sortable, selection handled by JFlightlistTableListener.
	 */
	static JScrollPane CreateTable() {
		JFlightlistTableModel model=new JFlightlistTableModel();
		flightTabelle=new JTable(model);
		flightTabelle.setRowSorter(new TableRowSorter<JFlightlistTableModel>(model));
		flightTabelle.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		flightTabelle.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		flightTabelle.setRowHeight(18);
		model.setColumnIdentifier(flightTabelle);
		flightTabelle.getSelectionModel().addListSelectionListener(new JFlightlistTableListener());
		return new JScrollPane(flightTabelle);
	}

	static void RowsInserted(int first, int last) {
		if (flightTabelle!=null && last>=first) ((AbstractTableModel)flightTabelle.getModel()).fireTableRowsInserted(first, last);
	}

	/**
	 * Adds a flight without IGC file: next number, default values, today's date.
	 */
	public static void AddEmptyFlight() {
		JFlight flight=new JFlight();
		flight.flightnumber=flightlist.NextFlightNumber();
		Main.defaultValues.SetDefaultValues(flight);
		Calendar today=Calendar.getInstance();
		flight.date.orginal=new JFlightDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH)+1, today.get(Calendar.DAY_OF_MONTH));
		flightlist.list.add(flight);
		JFlightDataContainer.AddChanges(1);
		RowsInserted(flightlist.list.size()-1, flightlist.list.size()-1);
		JLogger.log.info("New flight: "+flight.flightnumber);
	}

	/**
	 * Imports the IGC files the user picks as new flights.
	 */
	public static void ImportIGC() {
		JFileChooser fc=new JFileChooser(System.getProperty("user.dir"));
		fc.setMultiSelectionEnabled(true);
		fc.setFileFilter(new FileNameExtensionFilter("IGC", "igc"));
		if (fc.showOpenDialog(Main.frame)!=JFileChooser.APPROVE_OPTION) return;
		int first=flightlist.list.size();
		for (File file : fc.getSelectedFiles()) {
			if (flightlist.AddIGCFlight(file.getAbsolutePath())==null)
				JOptionPane.showMessageDialog(Main.frame, file.getName(), JLocale.International.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}
		RowsInserted(first, flightlist.list.size()-1);
	}

	/**
	 * Adds the JPEG files the user picks to the selected flight.
	 */
	public static void AddPictureToFlight() {
		JFlight flight=flightlist.GetSelected();
		if (flight==null || flightlist.NumberOfFlightSelected()!=1) return;
		JFileChooser fc=new JFileChooser(System.getProperty("user.dir"));
		fc.setMultiSelectionEnabled(true);
		fc.setFileFilter(new FileNameExtensionFilter("JPEG", "jpg", "jpeg"));
		if (fc.showOpenDialog(Main.frame)!=JFileChooser.APPROVE_OPTION) return;
		for (File file : fc.getSelectedFiles()) {
			JFlightDataContainer.AddResizePicture(file.getAbsolutePath(), flight, -1, -1, false, new JFlightTime());
		}
		JFlightDataContainer.LoadPictureHeader(flight);
		JFlightDataContainer.AddChanges(1);
		Main.Redraw(true, false, false, false, true);
	}
}
