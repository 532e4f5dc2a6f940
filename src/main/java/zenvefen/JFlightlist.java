package zenvefen;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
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
	/**
	 * One flight list shared by the table and all views.
	 */
	public static JFlightDataContainer flightlist=new JFlightDataContainer();
	public static JTable flightTabelle;
	/** Chart x value (ms) of the crosshair. */
	public static long selected_logpoint=0;

	/**
	 * Builds the table, sortable, selection handled by JFlightlistTableListener, below a search
	 * field that shows only the flights containing its text.
	 */
	static JPanel CreateTable() {
		JFlightlistTableModel model=new JFlightlistTableModel();
		flightTabelle=new JTable(model);
		// With sorting and filtering, view rows differ from model rows, and flightlist.list is
		// indexed by model row.
		flightTabelle.setRowSorter(new TableRowSorter<JFlightlistTableModel>(model));
		flightTabelle.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Columns keep their widths; the scroll pane scrolls sideways instead.
		flightTabelle.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		flightTabelle.setRowHeight(18);
		model.setColumnIdentifier(flightTabelle);
		flightTabelle.getSelectionModel().addListSelectionListener(new JFlightlistTableListener());
		final JTextField search=new JTextField();
		// Every kind of change filters again, so deleting text shows more flights.
		search.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				Search(search.getText());
			}
			public void removeUpdate(DocumentEvent e) {
				Search(search.getText());
			}
			public void changedUpdate(DocumentEvent e) {
				Search(search.getText());
			}
		});
		JPanel panel=new JPanel(new BorderLayout());
		panel.add(search, BorderLayout.NORTH);
		panel.add(new JScrollPane(flightTabelle), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Shows only the flights for which JFlight.Contains(text in lower case) is true.
	 */
	static void Search(final String text) {
		((TableRowSorter<?>)flightTabelle.getRowSorter()).setRowFilter(new RowFilter<Object, Integer>() {
			// The identifier is the model row, used as the index into flightlist.list, so the
			// model must have one row per flight, in list order.
			public boolean include(Entry<?, ? extends Integer> entry) {
				return flightlist.list.get(entry.getIdentifier()).Contains(text.toLowerCase());
			}
		});
	}

	/**
	 * Writes all flights to a CSV file: the header line, then one line per flight.
	 */
	public static void ExportCSV(String filename) throws IOException {
		// UTF-8 with ';' as separator. The header line comes from a blank flight, so its columns
		// match GetCSVString.
		Writer out=new OutputStreamWriter(new FileOutputStream(filename), StandardCharsets.UTF_8);
		try {
			out.write(new JFlight().GetCSVStringID(';')+"\n");
			for (JFlight flight : flightlist.list) out.write(flight.GetCSVString(';')+"\n");
		} finally {
			out.close();
		}
	}

	static void ExportCSV() {
		JFileChooser fc=new JFileChooser(System.getProperty("user.dir"));
		fc.setFileFilter(new FileNameExtensionFilter("CSV", "csv"));
		if (fc.showSaveDialog(Main.frame)!=JFileChooser.APPROVE_OPTION) return;
		String filename=fc.getSelectedFile().getAbsolutePath();
		// "flights" becomes "flights.csv"; "a.CSV" stays as it is.
		if (!filename.toLowerCase().endsWith(".csv")) filename+=".csv";
		try {
			ExportCSV(filename);
		} catch (IOException e) {
			JLogger.log.error("### Exception in ExportCSV: "+e);
			JOptionPane.showMessageDialog(Main.frame, e.getMessage(), JLocale.International.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes the selected flight as trimmed IGC file into a folder the user picks.
	 */
	static void ExportIGC() {
		// Needs exactly one selected flight with its fixes loaded. GetSelected is reached only
		// when the count is 1.
		if (flightlist.NumberOfFlightSelected()!=1 || flightlist.GetSelected().logpointlist.isEmpty()) {
			JOptionPane.showMessageDialog(Main.frame, JLocale.International.getString("MessageNoFlightSelect"), JLocale.International.getString("Information"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		JFileChooser fc=new JFileChooser(System.getProperty("user.dir"));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (fc.showSaveDialog(Main.frame)!=JFileChooser.APPROVE_OPTION) return;
		JIGC.ExportIGC(fc.getSelectedFile().getAbsolutePath(), flightlist.GetSelected());
	}

	/**
	 * Stores the data folder the user picks; Main uses it from the next start on.
	 */
	static void ChooseDataFolder() {
		JFileChooser fc=new JFileChooser(Main.SavePath);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (fc.showOpenDialog(Main.frame)!=JFileChooser.APPROVE_OPTION) return;
		// Only saved here; Main reads it at the next start, which the message tells the user.
		JCommon.Save_UserSelectedPath(fc.getSelectedFile().getAbsolutePath());
		JOptionPane.showMessageDialog(Main.frame, JLocale.International.getString("DataFolderInfo")+" "+fc.getSelectedFile().getAbsolutePath(), JLocale.International.getString("Information"), JOptionPane.INFORMATION_MESSAGE);
	}

	static void RowsInserted(int first, int last) {
		// Skipped before the table exists, and for an empty range, such as when no import
		// succeeded.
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
		// Calendar months are 0-based, while JFlightDate months are 1-based.
		flight.date.orginal=new JFlightDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH)+1, today.get(Calendar.DAY_OF_MONTH));
		flightlist.list.add(flight);
		JFlightDataContainer.AddChanges(1);
		// The new flight is the last model row.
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
		// Failed imports add nothing, so the new flights are the contiguous rows from first to the
		// end.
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
			// -1, -1 copies the file unscaled, with no time shift.
			JFlightDataContainer.AddResizePicture(file.getAbsolutePath(), flight, -1, -1, false, new JFlightTime());
		}
		// AddResizePicture only writes headers, so the list is rebuilt once after all files.
		JFlightDataContainer.LoadPictureHeader(flight);
		JFlightDataContainer.AddChanges(1);
		Main.Redraw(true, false, false, false, true);
	}
}
