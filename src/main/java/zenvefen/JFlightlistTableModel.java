/*
 * Serves the flight list to a JTable. Rows are read live from JFlightlist.flightlist.list by model
 * index, and each of the 38 columns is defined by its position in Heading and Spaltenklasse.
 * getValueAt turns flight fields into display values, scaling stored integers and choosing icons.
 * setValueAt writes edits back to the flight and marks the data as changed. The headings serve
 * both as localisation keys and as column identifiers.
 */
package zenvefen;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class JFlightlistTableModel  extends DefaultTableModel
{
	/**
	 * Column keys by position; getColumnName translates them through JLocale, and
	 * setColumnIdentifier puts them untranslated on the table columns.
	 */
	String[] Heading={"Flightnumber","Date","Pilot","Site","GliderID","StartTime","Duration","GliderType","StartHeight","MaxHeight","GPSID","LandingHeight","compID","compClass","UTCorr","IGCFILE","IGCIcon","Comment","Photos","StartType","LaunchSite","AverageSpeed","HeightGain","LocalStartTime","OLCCategory","OLCPoints","OLCKM","Row","Country","LandingSite","Tags","HeightOverStart","MinVario","MaxVario","AirSpaceViolation","LandingTime","Heightdifference","MaxGForce"};
	/**
	 * Must stay in step with Heading: same length and order, since getColumnCount uses this array
	 * and getColumnName indexes Heading. Static, because the DefaultTableModel constructor already
	 * asks for the column count of a non-empty flight list.
	 */
	static Class[] Spaltenklasse={String.class,JFlightDate.class, String.class,String.class,String.class,JFlightTime.class,JFlightTime.class, String.class,Integer.class,Integer.class,String.class,Integer.class,String.class,String.class,Integer.class,String.class,Icon.class,String.class,Icon.class,Icon.class,String.class,Double.class,Integer.class,JFlightTime.class,Icon.class,Double.class,Double.class,Integer.class,String.class,String.class,Icon.class,Integer.class,Double.class,Double.class,Icon.class,JFlightTime.class,Integer.class,Double.class};
	
	/**
	 * Icons are loaded once in the constructor; icon_leer stays an empty ImageIcon and fills cells
	 * that show no symbol.
	 */
	ImageIcon icon_foto=null;
	/**
	 * Indexed by a flight's igcinfo, 0 to 2.
	 */
	ImageIcon icon_igc[]=new ImageIcon[3];
	/**
	 * Indexed by a flight's olc.category, 0 to 2.
	 */
	ImageIcon icon_olc[]=new ImageIcon[3];
	ImageIcon icon_plus=new ImageIcon();
	ImageIcon icon_leer=new ImageIcon();
	/**
	 * Index 1 marks a flight that violates airspace, index 0 one that does not.
	 */
	ImageIcon icon_airspace_violation[]=new ImageIcon[2];
	
	public JFlightlistTableModel()
	{
			
		
		this.setColumnIdentifiers(Heading);
		JLogger.log.debug("Init JFlightlistTableModel");
		
		icon_foto=JCommon.GetImageIcon("/resource/photos.gif");
		icon_plus=JCommon.GetImageIcon("/resource/igc_plus.gif");
		icon_igc[0]=JCommon.GetImageIcon("/resource/igc.gif");
		icon_igc[1]=JCommon.GetImageIcon("/resource/igc_og.gif");
		icon_igc[2]=JCommon.GetImageIcon("/resource/igc_ob.gif");
		
		icon_olc[0]=JCommon.GetImageIcon("/resource/icon_turnpoints.gif");
		icon_olc[1]=JCommon.GetImageIcon("/resource/icon_triangle_free.gif");
		icon_olc[2]=JCommon.GetImageIcon("/resource/icon_triangle_fai.gif");
		
		icon_airspace_violation[0]=JCommon.GetImageIcon("/resource/selected.gif");
		icon_airspace_violation[1]=JCommon.GetImageIcon("/resource/violation.gif");
		
		
	return;
	
	
	}
	
		
	/**
	 * Counts rows from the live flight list rather than from the row data stored in
	 * DefaultTableModel, which getValueAt never reads.
	 */
	public int getRowCount() 
	{
		return JFlightlist.flightlist.list.size();
	}

		
	/**
	 * Gives each table column its untranslated Heading key as identifier, so columns can be found
	 * by key whatever the language; the table must have no more columns than Heading.
	 */
	public void setColumnIdentifier(JTable table)
	{
		for(int i=0;i<table.getColumnModel().getColumnCount();i++)
		{
		table.getColumnModel().getColumn(i).setIdentifier(Heading[i]);
		}	
	}
	
	
	
	public String getColumnName(int columnIndex) 
	{
		 return JLocale.International.getString(Heading[columnIndex]);
	}
	
	public int getColumnCount() 
	{
		
	return Spaltenklasse.length;
	
	}

	/**
	 * Every cell reports editable, but setValueAt stores only the columns it lists and returns
	 * early for the rest.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) 
	{
		
			 return true;
		 
	}

		
	public Class getColumnClass(int columnIndex) 
	{
	return Spaltenklasse[columnIndex];
	}

	/**
	 * row is a model index; every case fetches the flight from the list again by it.
	 */
	public Object getValueAt(int row, int col) 
		{
			
			switch(col)
			{
			// Positive numbers show as they are; zero and negative ones get a G prefix with the
			// sign dropped, e.g. -12 shows as G12.
			case 0:
				if(JFlightlist.flightlist.list.get(row).flightnumber>0)
					return Integer.toString(JFlightlist.flightlist.list.get(row).flightnumber);
				else
					return "G"+Integer.toString(-1*JFlightlist.flightlist.list.get(row).flightnumber);
			case 1: return JFlightlist.flightlist.list.get(row).GetDateUTCCorrected();
			case 2: return JFlightlist.flightlist.list.get(row).pilot.Get();
			case 3: return JFlightlist.flightlist.list.get(row).site.Get();
			case 4: return JFlightlist.flightlist.list.get(row).gliderID.Get();
			case 5: return JFlightlist.flightlist.list.get(row).startTime.Get();
			case 6: return JFlightlist.flightlist.list.get(row).duration.Get(); 
			case 7: return JFlightlist.flightlist.list.get(row).gliderTyp.Get();
			case 8: return JFlightlist.flightlist.list.get(row).startHeight.Get();
			case 9: return JFlightlist.flightlist.list.get(row).maxHeight.Get();
			case 10: return JFlightlist.flightlist.list.get(row).manufacturerGps.Get();
			case 11: return JFlightlist.flightlist.list.get(row).landingHeight.Get();
			case 12: return JFlightlist.flightlist.list.get(row).competitionID.Get();
			case 13: return JFlightlist.flightlist.list.get(row).competitionClass.Get();
			case 14: return JFlightlist.flightlist.list.get(row).UTCCorrection.Get();
			case 15: return JFlightlist.flightlist.list.get(row).IGCFilename;
			case 16: 
					// Without an IGC file the cell stays blank; otherwise igcinfo picks the icon,
					// and the plus icon is merged on when I-record data exists.
					if(JFlightlist.flightlist.list.get(row).IGCFilename.isEmpty())
						return icon_leer;
					if(JFlightlist.flightlist.list.get(row).igcinfo>=0 && JFlightlist.flightlist.list.get(row).igcinfo<=2)
					{
						if(JFlightlist.flightlist.list.get(row).IsIRecordDataAvailable())
							return JCommon.AddingImageIcon(icon_igc[JFlightlist.flightlist.list.get(row).igcinfo], icon_plus);
						else
							return icon_igc[JFlightlist.flightlist.list.get(row).igcinfo];
					}
			case 17: return JFlightlist.flightlist.list.get(row).comment;
			case 18: if(JFlightlist.flightlist.list.get(row).pictureheaderlist.size()>0)return icon_foto; else return icon_leer;
		
			case 19: if(JFlightlist.flightlist.list.get(row).starttype>=0 && JFlightlist.flightlist.list.get(row).starttype<Main.icon_start.length) return Main.icon_start[JFlightlist.flightlist.list.get(row).starttype];
			case 20: return JFlightlist.flightlist.list.get(row).startplatz;
			// Average speed is stored in hundredths, e.g. 4530 shows as 45.3.
			case 21: return JFlightlist.flightlist.list.get(row).avgspeed.Get()/100.0;
			case 22: return JFlightlist.flightlist.list.get(row).heightgain.Get();
			case 23: return JFlightlist.flightlist.list.get(row).startTime.Get().add(JFlightlist.flightlist.list.get(row).UTCCorrection.Get());
			case 24: if(JFlightlist.flightlist.list.get(row).olc.category<0) return icon_leer; else if(JFlightlist.flightlist.list.get(row).olc.category<3) return icon_olc[JFlightlist.flightlist.list.get(row).olc.category];			
			// No category gives 0.0; otherwise that category's points are divided by 10, rounded,
			// then divided by 100, e.g. 123456 gives 12346 and shows as 123.46.
			case 25: if(JFlightlist.flightlist.list.get(row).olc.category<0) return 0.0; else return Math.round(JFlightlist.flightlist.list.get(row).olc.FlightPoints[JFlightlist.flightlist.list.get(row).olc.category]/10.0)/100.0; 
			// Distance is divided by 100, rounded and divided by 10, e.g. 45678 gives 457 and
			// shows as 45.7; without a category the first entry is used.
			case 26: if(JFlightlist.flightlist.list.get(row).olc.category<0) return Math.round(JFlightlist.flightlist.list.get(row).olc.FlightDistance[0]/100.0)/10.0; else return Math.round(JFlightlist.flightlist.list.get(row).olc.FlightDistance[JFlightlist.flightlist.list.get(row).olc.category]/100.0)/10.0;
			// Shows the row's current position in the sorted view, counting from 1, so it changes
			// whenever the table is re-sorted.
			case 27: return JFlightlist.flightTabelle.getRowSorter().convertRowIndexToView(row)+1;
			case 28: return JFlightlist.flightlist.list.get(row).country;
			case 29: return JFlightlist.flightlist.list.get(row).landingsite;
			case 30: return GetTagIcon(JFlightlist.flightlist.list.get(row).taglist);
			// Columns 31, 35 and 36 are computed on each call from stored values, so setValueAt
			// has no case for them.
			case 31: return JFlightlist.flightlist.list.get(row).maxHeight.Get()-JFlightlist.flightlist.list.get(row).startHeight.Get();
			// Vario values are stored in tenths, e.g. -25 shows as -2.5; column 37 scales the G
			// force the same way.
			case 32: return JFlightlist.flightlist.list.get(row).minvario.Get()/10.0;
			case 33: return JFlightlist.flightlist.list.get(row).maxvario.Get()/10.0;
			case 34: if(JFlightlist.flightlist.list.get(row).DoesViolateAirspace()) return icon_airspace_violation[1]; else return icon_airspace_violation[0];
			case 35: return JFlightlist.flightlist.list.get(row).startTime.Get().add(JFlightlist.flightlist.list.get(row).duration.Get());
			case 36: return JFlightlist.flightlist.list.get(row).startHeight.Get()-JFlightlist.flightlist.list.get(row).landingHeight.Get();
			case 37: return JFlightlist.flightlist.list.get(row).maxgforce.Get()/10.0;
			
			}
			
		// Reached for column indexes beyond 37.
		return "Error";
	}
		
	
	/**
	 * Stores an edited cell in the flight: texts and numbers through the JSafe* Set methods, the
	 * local date through SetDateUTCCorrected, the local start time less the UTC correction,
	 * wrapped into the day, keeping the local date.
	 * Computed columns keep their value.
	 */
	public void setValueAt(Object value, int row, int col)
		{
		JFlight f=JFlightlist.flightlist.list.get(row);
		switch(col)
			{
			case 1: f.SetDateUTCCorrected((JFlightDate)value); break;
			case 2: f.pilot.Set((String)value); break;
			case 3: f.site.Set((String)value); break;
			case 4: f.gliderID.Set((String)value); break;
			case 5: f.startTime.Set((JFlightTime)value); break;
			case 6: f.duration.Set((JFlightTime)value); break;
			case 7: f.gliderTyp.Set((String)value); break;
			case 8: f.startHeight.Set((Integer)value); break;
			case 9: f.maxHeight.Set((Integer)value); break;
			case 10: f.manufacturerGps.Set((String)value); break;
			case 11: f.landingHeight.Set((Integer)value); break;
			case 12: f.competitionID.Set((String)value); break;
			case 13: f.competitionClass.Set((String)value); break;
			// The cell holds whole hours, multiplied by 3600 for JFlightTime, e.g. 2 becomes new
			// JFlightTime(7200).
			case 14: f.UTCCorrection.Set(new JFlightTime(3600L*(Integer)value)); break;
			case 17: f.comment=(String)value; break;
			case 20: f.startplatz=(String)value; break;
			case 22: f.heightgain.Set((Integer)value); break;
			// The local date is read before startTime changes, so SetDateUTCCorrected can put it
			// back afterwards.
			case 23: { JFlightDate local=f.GetDateUTCCorrected(); f.startTime.Set(((JFlightTime)value).minus(f.UTCCorrection.Get()).add(new JFlightTime())); f.SetDateUTCCorrected(local); } break;
			case 28: f.country=(String)value; break;
			case 29: f.landingsite=(String)value; break;
			// Other columns return here, so nothing is counted as a change and no update event
			// fires.
			default: return;
			}
		// Counts one change and tells listeners that only this row was updated.
		JFlightDataContainer.AddChanges(1);
		fireTableRowsUpdated(row, row);
		}

	/**
	 * Draws every tag of bezeichner into one strip with a 16-pixel slot plus a 1-pixel gap per
	 * known tag, so three tags give a width of 51 and tag i starts at x = i*17.
	 */
	ImageIcon GetTagIcon(List <String> bezeichner)
	{
	// The ABGR type has an alpha channel, so the slots of absent tags stay transparent.
	BufferedImage image = new BufferedImage(Main.taglist.length*16+Main.taglist.length, 16, BufferedImage.TYPE_4BYTE_ABGR);
	Graphics2D g2 = image.createGraphics();
	String sortstring="";
	for(int i=0;i<Main.taglist.length;i++)
		{
		if (bezeichner.contains(Main.taglist[i]))
			{
			g2.drawImage(Main.tagicons[i].getImage(),i*16+i,0,null);
			sortstring=sortstring+"1";
			}
		else
			{
			sortstring=sortstring+"0";
			}
		}
	g2.dispose();
	ImageIcon ret= new ImageIcon(image);
	// The description holds one character per tag in taglist order, 1 if present and 0 if not,
	// e.g. "101" for the first and third of three tags.
	ret.setDescription(sortstring);
	return ret;
	}
		
	
	
	
	
}
