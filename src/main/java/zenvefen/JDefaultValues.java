/*
 * Holds the default flight details (pilot, glider, sites, start type, UTC correction) and persists
 * them as DefaultValues.xml under Main.SavePath through Simple XML annotations on the public
 * fields. ReadDefaultValues returns a fresh instance loaded from that file, SaveDefaultValues
 * writes the current instance back, and SetDefaultValues copies the values onto a JFlight.
 * JDefaultValuesDialog builds a modal form preloaded from the fields, with the entries known to
 * JFlightlist.flightlist. Its Save button reaches actionPerformed, which copies the form into the
 * fields and writes the file, so the dialog's components must already exist.
 */
package zenvefen;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.text.MaskFormatter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

//Class with all default values for flights

public class JDefaultValues implements ActionListener{
	/**
	 * The Swing fields are created by JDefaultValuesDialog and read by actionPerformed, so they
	 * stay null until the dialog is built. They have no XML annotation, so they are never written
	 * to the file.
	 */
	JButton button;
	JButton cbutton;
	JDialog dialog;
	JComboBox jComboBox_Country;
	JComboBox jComboBox_site;
	JComboBox jComboBox_site2;
	JComboBox jComboBox_LandingSite;
	JComboBox jComboBox_starttype;
	JComboBox jComboBox_pilot;
	JComboBox jComboBox_glidertype;
	JComboBox jComboBox_gliderid;
	JComboBox jComboBox_gps;
	JComboBox jComboBox_compID;
	JComboBox jComboBox_CompClass;
	JFormattedTextField jTextField_UTC;
	
	/**
	 * Every element is optional (required=false). A file missing an element still loads, and that
	 * field keeps the initial value shown here.
	 */
	@Element(name="country", required=false) public String country="";
	@Element(name="pilotName", required=false) public String pilotname = "";
	@Element(name="GPSID", required=false) public String manufacturerGps = "";
	@Element(name="gliderTyp", required=false) public String gliderTyp = "";
	@Element(name="gliderID", required=false) public String gliderID = "";
	@Element(name="compID", required=false) public String competitionID = "";
	@Element(name="compClass", required=false) public String competitionClass = "";
	/**
	 * Index into Main.icon_start, restored with setSelectedIndex. It must be -1 or less than the
	 * array's length, or that call throws IllegalArgumentException.
	 */
	@Element(name="startType", required=false) public int starttype = 0;
	@Element(name="site", required=false) public String site = "";
	/**
	 * Stored under the element name site2 and edited through jComboBox_site2.
	 */
	@Element(name="site2", required=false) public String startplatz = "";
	@Element(name="landingsite", required=false) public String landingsite = "";
	/**
	 * The default has the same shape as the dialog's mask "*##:##": sign, two digits, colon, two
	 * digits.
	 */
	@Element(name="utc_correction", required=false) public String utc_corr = "+00:00";
	public int flightnumber;
	
	//Read default values from file
	public JDefaultValues ReadDefaultValues(){
		// This fresh instance is returned when the file is missing or reading fails, giving the
		// initial field values. The method never changes this, so callers must use the returned
		// object.
		JDefaultValues target = new JDefaultValues();
		TFileInputStream in=null;
		Serializer serializer = new Persister();
		try{
			if((new TFile(Main.SavePath + "/DefaultValues.xml")).exists()){
				JLogger.log.info("Load Defaultvalues: " + Main.SavePath + "/DefaultValues.xml");
				in = new TFileInputStream(Main.SavePath + "/DefaultValues.xml");
				// Passing false as Persister's strict flag lets it skip XML elements the class
				// does not map. The finally block closes the stream even when parsing throws, and
				// the outer catch then leaves target as the fresh instance.
				try{
					//Read xml file
					target = serializer.read(JDefaultValues.class, in, false);
				}finally{
					in.close();
				}
			}else{
				JLogger.log.info("Defaultvalues do not exists: " + Main.SavePath + "/DefaultValues.xml");
			}
		}catch(Exception e){
			// Errors are only logged, so a caller cannot tell a failed read from a missing file.
			JLogger.log.error("### Exception in ReadDefaultValues: "+e);
		}
		return target;
	}
	//Save default values to file
	public void SaveDefaultValues(){
		try{
			Serializer serializer = new Persister();
			// Opening the stream replaces any existing DefaultValues.xml, and only annotated
			// fields are written. Errors are logged and not passed on.
			TFileOutputStream out = new TFileOutputStream(Main.SavePath + "/DefaultValues.xml");
			try{
				//Save xml file
				serializer.write(this, out);
			}finally{
				out.close();
			}
		}catch(Exception e){
			JLogger.log.error("### Exception in SaveDefaultValues: "+e);
		}
	}
	
	/**
	 * Each row puts a label at gridx 0 with no fill and an editor at gridx 1 with horizontal fill.
	 * The LINE_END anchor is set once and kept for every cell, so labels sit right-aligned against
	 * their editors.
	 */
	public void JDefaultValuesDialog(){
		dialog = new JDialog(Main.frame,JLocale.International.getString("DefaultValues"), true);
		dialog.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_END;
		// insets_l gives labels a 15-pixel left margin and insets_r gives editors a 15-pixel right
		// margin, with 1-pixel vertical gaps. Only the first row and the button row use a 15-pixel
		// top inset.
		Insets insets_l = new Insets(1,15,1,0);
		Insets insets_r = new Insets(1,0,1,15);
		c.gridy = 0;
		JLabel jLabel_Country = new JLabel(JLocale.International.getString("Country.text"));
		c.insets = new Insets(15,15,1,0);
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_Country,c);
		jComboBox_Country = new JCustomLeftComboBox();
		jComboBox_Country.setEditable(true);
		// The list comes from the countries known to the flight list. The stored default is
		// selected afterwards; because the combo is editable, setSelectedItem accepts text that is
		// not in the list.
		JFlightlist.flightlist.FillComboBoxCountry(jComboBox_Country);
		c.insets = new Insets(15,0,1,15);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_Country,c);
		jComboBox_Country.setSelectedItem(country);
		JAutoCompletion.enable(jComboBox_Country);
		
		c.gridy++;
		JLabel jLabel_site = new JLabel(JLocale.International.getString("site.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_site,c);
		jComboBox_site = new JCustomLeftComboBox();
		jComboBox_site.setEditable(true);
		JFlightlist.flightlist.FillComboBoxSite(jComboBox_site);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_site,c);
		jComboBox_site.setSelectedItem(site);
		JAutoCompletion.enable(jComboBox_site);
		
		c.gridy++;
		JLabel jLabel_site2 = new JLabel(JLocale.International.getString("site2.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_site2,c);
		jComboBox_site2 = new JCustomLeftComboBox();
		jComboBox_site2.setEditable(true);
		JFlightlist.flightlist.FillComboBoxSite2(jComboBox_site2,"");
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_site2,c);
		jComboBox_site2.setSelectedItem(startplatz);
		JAutoCompletion.enable(jComboBox_site2);
		
		c.gridy++;
		JLabel jLabel_StartType = new JLabel(JLocale.International.getString("StartType.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_StartType,c);
		jComboBox_starttype = new JCustomLeftComboBox();
		// The start type combo is not editable and holds the Main.icon_start entries drawn by the
		// custom renderer. It is selected by index rather than by item.
		JCustomImageAndTextCellRenderer renderer = new JCustomImageAndTextCellRenderer();
		jComboBox_starttype.setRenderer( renderer );
		for(int i=0; i<Main.icon_start.length; i++){
			jComboBox_starttype.addItem(Main.icon_start[i]);
		}
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_starttype,c);
		jComboBox_starttype.setSelectedIndex(starttype);
		
		c.gridy++;
		JLabel jLabel_LandingSite = new JLabel(JLocale.International.getString("LandingSite.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_LandingSite,c);
		jComboBox_LandingSite = new JCustomLeftComboBox();
		jComboBox_LandingSite.setEditable(true);
		JFlightlist.flightlist.FillComboBoxLandingSite(jComboBox_LandingSite,"");
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_LandingSite,c);
		jComboBox_LandingSite.setSelectedItem(landingsite);
		JAutoCompletion.enable(jComboBox_LandingSite);
		
		c.gridy++;
		JLabel jLabel_name = new JLabel(JLocale.International.getString("name.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_name,c);
		jComboBox_pilot = new JCustomLeftComboBox();
		jComboBox_pilot.setEditable(true);
		JFlightlist.flightlist.FillComboBoxPilot(jComboBox_pilot);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_pilot,c);
		jComboBox_pilot.setSelectedItem(pilotname);
		JAutoCompletion.enable(jComboBox_pilot);
		
		c.gridy++;
		JLabel jLabel_glidertyp = new JLabel(JLocale.International.getString("glidertyp.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_glidertyp,c);
		jComboBox_glidertype = new JCustomLeftComboBox();
		jComboBox_glidertype.setEditable(true);
		JFlightlist.flightlist.FillComboBoxGliderType(jComboBox_glidertype);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_glidertype,c);
		jComboBox_glidertype.setSelectedItem(gliderTyp);
		JAutoCompletion.enable(jComboBox_glidertype);
		
		c.gridy++;
		JLabel jLabel_gliderid = new JLabel(JLocale.International.getString("gliderid.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_gliderid,c);
		jComboBox_gliderid = new JCustomLeftComboBox();
		jComboBox_gliderid.setEditable(true);
		JFlightlist.flightlist.FillComboBoxGliderID(jComboBox_gliderid);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_gliderid,c);
		jComboBox_gliderid.setSelectedItem(gliderID);
		JAutoCompletion.enable(jComboBox_gliderid);
		
		c.gridy++;
		JLabel jLabel_gps = new JLabel(JLocale.International.getString("gps.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_gps,c);
		jComboBox_gps = new JCustomLeftComboBox();
		jComboBox_gps.setEditable(true);
		JFlightlist.flightlist.FillComboBoxGPS(jComboBox_gps);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_gps,c);
		jComboBox_gps.setSelectedItem(manufacturerGps);
		JAutoCompletion.enable(jComboBox_gps);

		c.gridy++;
		JLabel jLabel_compID = new JLabel(JLocale.International.getString("compID.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_compID,c);
		jComboBox_compID = new JCustomLeftComboBox();
		jComboBox_compID.setEditable(true);
		JFlightlist.flightlist.FillComboBoxCompID(jComboBox_compID);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_compID,c);
		jComboBox_compID.setSelectedItem(competitionID);
		JAutoCompletion.enable(jComboBox_compID);

		c.gridy++;
		JLabel jLabel_CompClass = new JLabel(JLocale.International.getString("CompClass.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_CompClass,c);
		jComboBox_CompClass = new JCustomLeftComboBox();
		jComboBox_CompClass.setEditable(true);
		JFlightlist.flightlist.FillComboBoxCompClass(jComboBox_CompClass);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jComboBox_CompClass,c);
		jComboBox_CompClass.setSelectedItem(competitionClass);
		JAutoCompletion.enable(jComboBox_CompClass);
		
		c.gridy++;
		JLabel jLabel_UTC = new JLabel(JLocale.International.getString("UTC.text"));
		c.insets = insets_l;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		dialog.add(jLabel_UTC,c);
		try{
			// In the mask, * accepts any character and # a digit. setValidCharacters narrows every
			// position to digits, plus and minus, and setAllowsInvalid(false) rejects keystrokes
			// that break the pattern, so "+02:00" or "-05:30" fit.
			MaskFormatter mf = new MaskFormatter("*##:##");
			mf.setValidCharacters("0123456789+-"); 
			mf.setAllowsInvalid(false);
			jTextField_UTC = new JFormattedTextField(mf);
		}catch(ParseException ex){
			JLogger.log.warn("Wrong Default UTC Format");
		}
		jTextField_UTC.setEditable(true);
		jTextField_UTC.setValue(utc_corr);
		c.insets = insets_r;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dialog.add(jTextField_UTC,c);
		c.gridy++;
		
		// The button row places Cancel in column 0 and Save in column 1, each with 15-pixel
		// margins on all sides.
		c.insets = new Insets(15,15,15,15);
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		cbutton = new JButton(JLocale.International.getString("Cancel"));
		cbutton.addActionListener(this);
		dialog.add(cbutton,c);
		c.insets = new Insets(15,15,15,15);
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		button = new JButton(JLocale.International.getString("Save"));
		button.addActionListener(this);
		dialog.add(button,c);
		
		// pack sizes the dialog to its rows before its size is fixed and it is centred on the main
		// frame. Because the dialog is modal, setVisible(true) blocks until a button disposes it.
		dialog.pack();
		dialog.setResizable(false);
		dialog.setLocationRelativeTo(Main.frame);
		dialog.setVisible(true);
	}
	
	
	public void actionPerformed(ActionEvent e) {
		// The dialog closes for either button. A JButton's action command defaults to its text, so
		// comparing with the localized Save label tells Save from Cancel. Cancel leaves the fields
		// and the file untouched.
		dialog.dispose();
		if(e.getActionCommand().equals(JLocale.International.getString("Save"))){
			JLogger.log.info("Save Defaultvalues");
			// The casts require every item in these combos to be a String.
			country=(String)jComboBox_Country.getSelectedItem();
			site=(String)jComboBox_site.getSelectedItem();
			landingsite=(String)jComboBox_LandingSite.getSelectedItem();
			startplatz=(String)jComboBox_site2.getSelectedItem();
			pilotname=(String)jComboBox_pilot.getSelectedItem();
			gliderTyp=(String)jComboBox_glidertype.getSelectedItem();
			gliderID=(String)jComboBox_gliderid.getSelectedItem();
			manufacturerGps=(String)jComboBox_gps.getSelectedItem();
			competitionID = (String)jComboBox_compID.getSelectedItem();
			competitionClass = (String)jComboBox_CompClass.getSelectedItem();
			// The start type is kept as the selected index into Main.icon_start, not as the icon
			// item itself.
			starttype = jComboBox_starttype.getSelectedIndex();
			// getText takes the field's current text, such as "+02:00", rather than a committed
			// value.
			utc_corr = jTextField_UTC.getText();
			// The new values reach DefaultValues.xml at once, not only when the program ends.
			SaveDefaultValues();
		}
	}
	// Set default value to flight
	public void SetDefaultValues(JFlight flight){
		// Pilot, glider, competition, GPS and site values go through SetOriginal. Country, start
		// type, start place and landing site are assigned directly.
		flight.pilot.SetOriginal(pilotname);
		flight.country=country;
		flight.gliderTyp.SetOriginal(gliderTyp);
		flight.gliderID.SetOriginal(gliderID);
		flight.competitionClass.SetOriginal(competitionClass);
		flight.competitionID.SetOriginal(competitionID);
		flight.manufacturerGps.SetOriginal(manufacturerGps);
		flight.starttype=starttype;
		flight.site.SetOriginal(site);
		flight.startplatz=startplatz;
		flight.landingsite=landingsite;
		// ":00" seconds are appended before SetTime, so "+02:00" is passed as "+02:00:00".
		flight.UTCCorrection.SetTime(utc_corr + ":00");
	}
}
