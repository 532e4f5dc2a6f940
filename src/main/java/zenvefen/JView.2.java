package zenvefen;
import zenvefen.airspace.JAirspace;
import zenvefen.airspace.JAirspaceArray;
import zenvefen.airspace.JAirspaceSelectionDialog;
import zenvefen.airspace.JCustomOPENAIRFilenameFilter;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.action.CCheckBox;
import bibliothek.gui.dock.common.action.CDropDownButton;
import bibliothek.gui.dock.common.action.CMenu;
import bibliothek.gui.dock.common.action.CRadioButton;
import bibliothek.gui.dock.common.action.CRadioGroup;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;

/**
 * A dockable view that keeps its display flags as fields, with one docking action per flag; user
 * changes to the view flags redraw it.
 */
public class JView extends JCustomMultipleDockableWithAddButton {
	public JPanel panel = null;
	public boolean view_zoom = true;
	public boolean view_minimap = true;
	public boolean view_showruler = true;
	public boolean view_showolc = true;
	public boolean view_showtask = true;
	public boolean ShowAirspace = true;	
	
	boolean auto_map = true;
	boolean view_antialias = true; 	
	boolean view_reducelogpoints = false;
	boolean view_wplaunch = false;
	boolean view_wplanding = false;	
	boolean view_wpother = false;
	boolean view_wpthermal = false;
	boolean view_wpwaypoint = false;
	
	public boolean view_zoomtocutflight = false;
	public boolean view_hidelegend = false;
	
	//Track
	int view_trackcolortype = 0;
	int view_trackcolor = 0;
	/**
	 * Flight level used as the lower reference when choosing airspaces for the device export.
	 */
	int view_flightlevel = 200;
	
	JFreeChart t_chart = null;
	
	public int filtermode = 0;
	
	//DeviceUSBAccess Action
	CAction action_exportairspacedevice = new CButton(JLocale.International.getString("AirSpaceExportDevice")+" ...",null){
		
		
		// Candidates are airspaces that compare at or above a JAirspace built from "FL" plus
		// view_flightlevel (FL200 by default), whose class passes LuftraumCheck and that lie in
		// the map view. panel must be a JMapPanel here, or the casts throw. The list holds the
		// same objects as Main.airspace.list, so setting selected marks those global entries too.
		protected void action() {			
			//Liste auswählen
			ArrayList<JAirspace> exportlist = new ArrayList<JAirspace>();

			//Standard nach Flughoehe
			for (int anr = 0;anr<Main.airspace.list.size();anr++){if (Main.airspace.list.get(anr).compareTo(new JAirspace("FL"+view_flightlevel))>=0 && (((JMapPanel) panel).LuftraumCheck(Main.airspace.list.get(anr).AirspaceClassStr)) && ((JMapPanel) panel).AirSpaceinView(anr)){exportlist.add(Main.airspace.list.get(anr));exportlist.get(exportlist.size()-1).selected =true;}}
			
			//Dialog
			JAirspaceSelectionDialog dialog = new JAirspaceSelectionDialog(Main.frame,exportlist);dialog.Show();
			
			// Nothing is written or sent unless the dialog was confirmed.
			if (dialog.answer)
				{
				//Auswahl
				String wd = System.getProperty("user.dir");
	    		JFileChooser fc = new JFileChooser(wd);
	    		fc.setFileFilter(new JCustomOPENAIRFilenameFilter());	    		    		
	    		
	    		try
					{
	    			//neue Leerdatei anlegen
					File temp = File.createTempFile("airspace", ".txt");
					// The temp file holds the export only until it is re-imported below, and is
					// removed when the JVM exits.
					temp.deleteOnExit();
					String filename = temp.getAbsolutePath();
					JLogger.log.debug("Export shown airspaces: "+filename);

					// false truncates the file, so the header is always the first thing in it.
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename,false),"UTF-8"));
					out.write("* ************************************************************\n");  
					out.write("* ZenveFen airspace export\n");  
					out.write("* use at your own risk! \n");  
					out.write("* always consult the relevant publications for correct information. \n"); 
					out.write("* charset: UTF8 \n");   
					out.write("* ************************************************************\n");
					// The writer is closed before addToFile appends by filename, so the header is
					// flushed and ends up ahead of every entry.
					out.close();
					
					// counter counts only entries still selected after the dialog, and that number
					// is shown to the user.
					int counter = 0;
					for (int anr=0;anr<exportlist.size();anr++)
						{
						if (exportlist.get(anr).selected)
							{
							JLogger.log.debug("Export Airspace: "+exportlist.get(anr).Name);
							exportlist.get(anr).addToFile(filename);counter++;
							}
						}
					
					//und exportieren
					//Nach ziel convertieren
					JAirspaceArray airspace = new JAirspaceArray();airspace.Import(filename);
					// The device receives data only after every selected entry has been appended
					// without an IOException.
					Main.DeviceSettings.device.SendAirspace(airspace);
        			JOptionPane.showMessageDialog(null, JLocale.International.getString("AisSpaceExportMessage")+" " + counter, JLocale.International.getString("Information"), JOptionPane.INFORMATION_MESSAGE);
					} 
	    		catch (IOException ex) {JLogger.log.error("### Exception in AirSpaceExport: "+ex);};
				}						
			}
	};
	
	//Kartenansicht Actions
	CCheckBox action_minimap = new CCheckBox(JLocale.International.getString("ShowMiniMap"),null){
		// set is raised only by the setSelected override below. The changed() call that follows a
		// programmatic setSelected then updates view_minimap without a ReDraw and clears set,
		// while user clicks leave set false and redraw. Every checkbox and track radio button in
		// this class repeats this pattern.
		boolean set = false;
		protected void changed() {view_minimap = isSelected();
			if (!set){ReDraw();}
			set=false;}
      
		// set is raised only when the state really flips. An unchanged value would leave set true
		// and swallow the ReDraw of the next user click.
		public void setSelected(boolean selected)
        	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};
        	
    CCheckBox action_zoom = new CCheckBox(JLocale.International.getString("ShowZoomControl"),null){
		boolean set = false;
		protected void changed() {view_zoom = isSelected();
			if (!set){ReDraw();}
			set=false;}
        	
        public void setSelected(boolean selected)
        	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};
			
	CCheckBox action_ruler = new CCheckBox(JLocale.International.getString("ShowRuler"),null){
		boolean set = false;
		protected void changed() {view_showruler = isSelected();
			if (!set){ReDraw();}
			set=false;}
        	
        public void setSelected(boolean selected)
        	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};        	
        
        CCheckBox action_showOLC = new CCheckBox(JLocale.International.getString("ShowOLC"),null){
   		boolean set = false;
   		protected void changed() {view_showolc = isSelected();
   			if (!set){ReDraw();}
   			set=false;}
           	
           public void setSelected(boolean selected)
           	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};         	
           	
           CCheckBox action_showTask = new CCheckBox(JLocale.International.getString("ShowTask"),null){
     		boolean set = false;
     		protected void changed() {view_showtask = isSelected();
     			if (!set){ReDraw();}
     			set=false;}
             	
             public void setSelected(boolean selected)
             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};           	   
	
           CCheckBox action_reducelogpoints = new CCheckBox(JLocale.International.getString("Reducelogpointnumber"),null){
     		boolean set = false;
     		protected void changed() {view_reducelogpoints = isSelected();
     			if (!set){ReDraw();}
     			set=false;}
             	
             public void setSelected(boolean selected)
             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};

           CCheckBox action_wplaunch = new CCheckBox(JLocale.International.getString("LaunchSite"),null){
     		boolean set = false;
     		protected void changed() {view_wplaunch = isSelected();
     			if (!set){ReDraw();}
     			set=false;}
             	
             public void setSelected(boolean selected)
             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};       
             
	           CCheckBox action_wplanding = new CCheckBox(JLocale.International.getString("LandingSite"),null){
	     		boolean set = false;
	     		protected void changed() {view_wplanding = isSelected();
	     			if (!set){ReDraw();}
	     			set=false;}
	             	
	             public void setSelected(boolean selected)
	             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};           
	
	             CCheckBox action_wpother = new CCheckBox(JLocale.International.getString("Other"),null){
	     		boolean set = false;
	     		protected void changed() {view_wpother = isSelected();
	     			if (!set){ReDraw();}
	     			set=false;}
	             	
	             public void setSelected(boolean selected)
	             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};  
	     
	            CCheckBox action_wpthermal = new CCheckBox(JLocale.International.getString("Thermal"),null){
	     		boolean set = false;
	     		protected void changed() {view_wpthermal = isSelected();
	     			if (!set){ReDraw();}
	     			set=false;}
	             	
	             public void setSelected(boolean selected)
	             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};
	             
	              CCheckBox action_wpwaypoint = new CCheckBox(JLocale.International.getString("Waypoint"),null){
	     		boolean set = false;
	     		protected void changed() {view_wpwaypoint = isSelected();
	     			if (!set){ReDraw();}
	     			set=false;}
	             	
	             public void setSelected(boolean selected)
	             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};  	             
	             
           CCheckBox action_automap = new CCheckBox(JLocale.International.getString("AutoMap"),null){
     		boolean set = false;
     		protected void changed() {auto_map = isSelected();
     			if (!set){ReDraw();}
     			set=false;}
             	
             public void setSelected(boolean selected)
             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};           	             	             	
            
             CCheckBox action_antialias = new CCheckBox(JLocale.International.getString("Antialias"),null){
          		boolean set = false;
          		protected void changed() {view_antialias = isSelected();
          			// The value is pushed only when panel's class is exactly JMapPanel; a subclass
          			// does not match equals.
          			if (panel!=null){if (panel.getClass().equals(JMapPanel.class)) {((JMapPanel)panel).view_antialias = view_antialias;}}
          			if (!set){ReDraw();}
          			set=false;}
                  	
                  public void setSelected(boolean selected)
                  	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};  
                  	
             CCheckBox action_ShowAirspace = new CCheckBox(JLocale.International.getString("ShowAirspace"),null){
           		boolean set = false;
           		protected void changed() {ShowAirspace = isSelected();
           			if (!set){ReDraw();}
           			set=false;}
                   	
                   public void setSelected(boolean selected)
                   	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};               	
           
                  
              //Track Darstellung Action
                  CRadioButton trackcolortyp0 = new CRadioButton(JLocale.International.getString("Vario"),null){
              		boolean set = false;
              		// changed() can also run on the button losing selection, so only the selected
              		// button writes the type. Values 0 to 3 follow Vario, Height, Speed, Distance.
              		protected void changed() {if (isSelected()){view_trackcolortype = 0;}
              			if (!set){ReDraw();}
              			set=false;}
                      	
                      public void setSelected(boolean selected)
                      	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};     
                  CRadioButton trackcolortyp1 = new CRadioButton(JLocale.International.getString("Height"),null){
               		boolean set = false;
               		protected void changed() {if (isSelected()){view_trackcolortype = 1;}
               			if (!set){ReDraw();}
               			set=false;}
                       	
                       public void setSelected(boolean selected)
                       	{if (isSelected() != selected){set = true;super.setSelected(selected);}}}; 
                  CRadioButton trackcolortyp2 = new CRadioButton(JLocale.International.getString("Speed"),null){
                  		boolean set = false;
                  		protected void changed() {if (isSelected()){view_trackcolortype = 2;}
                  			if (!set){ReDraw();}
                  			set=false;}
                          	
                          public void setSelected(boolean selected)
                          	{if (isSelected() != selected){set = true;super.setSelected(selected);}}}; 
                      CRadioButton trackcolortyp3 = new CRadioButton(JLocale.International.getString("Distance"),null){
                      		boolean set = false;
                      		protected void changed() {if (isSelected()){view_trackcolortype = 3;}
                      			if (!set){ReDraw();}
                      			set=false;}
                              	
                            public void setSelected(boolean selected)
                              	{if (isSelected() != selected){set = true;super.setSelected(selected);}}}; 
               //Action Trackcolors
                  CRadioButton trackcolor0 = new CRadioButton("hot",null){
               		boolean set = false;
               		// Values 0 to 2 follow the order hot, hsv, psychedelic.
               		protected void changed() {if (isSelected()){view_trackcolor = 0;}
               			if (!set){ReDraw();}
               			set=false;}
                       	
                       public void setSelected(boolean selected)
                       	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};     
                   CRadioButton trackcolor1 = new CRadioButton("hsv",null){
                		boolean set = false;
                		protected void changed() {if (isSelected()){view_trackcolor = 1;}
                			if (!set){ReDraw();}
                			set=false;}
                        	
                        public void setSelected(boolean selected)
                        	{if (isSelected() != selected){set = true;super.setSelected(selected);}}}; 
                    CRadioButton trackcolor2 = new CRadioButton("psychedelic",null){
                 		boolean set = false;
                 		protected void changed() {if (isSelected()){view_trackcolor = 2;}
                 			if (!set){ReDraw();}
                 			set=false;}
                         	
                         public void setSelected(boolean selected)
                         	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};        
                           	  	           	           	
            //Menues
           CDropDownButton mapeinstellungmenu = new CDropDownButton(JLocale.International.getString("Preferences"),JCommon.GetImageIcon("/resource/preferences.gif"));
           
           CDropDownButton viewmenu = new CDropDownButton(JLocale.International.getString("View"),JCommon.GetImageIcon("/resource/view.gif"));

           //Filter          
           CRadioButton action_mittelung1 = new CRadioButton(JLocale.International.getString("Filter1"),null){protected void changed() {if (isSelected()){filtermode = 0;ReDraw();}}};
           CRadioButton action_mittelung2 = new CRadioButton(JLocale.International.getString("Filter2"),null){protected void changed() {if (isSelected()){filtermode = 1;ReDraw();}}};
           CRadioButton action_mittelung3 = new CRadioButton(JLocale.International.getString("Filter3"),null){protected void changed() {if (isSelected()){filtermode = 2;ReDraw();}}};
           CRadioGroup group_mittelung = new CRadioGroup();
           
           CDropDownButton mittelungmenu = new CDropDownButton(JLocale.International.getString("Filter"),JCommon.GetImageIcon("/resource/filter.gif"));
        
           //TileLoader
           CRadioGroup group_tileserver = new CRadioGroup();
           CMenu tileservermenu = new CMenu("TileServer",null);
           
           //TileLoader für Overlays
           CMenu overlaytileservermenu = new CMenu("OverlayTileServer",null);
           
           CMenu viewwaypointmenu = new CMenu(JLocale.International.getString("ShowWaypoints"),null);
           
           //Track Darstellung
           CRadioGroup group_trackcolortype = new CRadioGroup();
           CMenu trackcolortypemenu = new CMenu(JLocale.International.getString("Tracktype"),null);
           
           //Trackcolors
           CRadioGroup group_trackcolor = new CRadioGroup();
           CMenu trackcolormenu = new CMenu(JLocale.International.getString("Trackcolor"),null);
           
           //Statistik
           	//x-Achse	
           CDropDownButton statistics_x = new CDropDownButton(JLocale.International.getString("XAxis"),JCommon.GetImageIcon("/resource/stat_x.gif"));
           
           CRadioGroup group_statistics_x = new CRadioGroup();
           CRadioButton[] action_statistics_x;
           /**
            * The trailing numbers record each entry's position; keep them in step when inserting
            * or reordering entries.
            */
           String[] action_statistics_x_buttoname = {JLocale.International.getString("Day"),//0
        		   									 JLocale.International.getString("DayPeriodic"),//1
        		   									 JLocale.International.getString("WeekDayPeriodic"),//2
        		   									 JLocale.International.getString("Week"),//3
        		   									 JLocale.International.getString("WeekPeriodic"),//4
        		   									 JLocale.International.getString("Month"),//5
        		   									 JLocale.International.getString("MonthPeriodic"),//6
        		   									 JLocale.International.getString("Year"),//7
		   									 		 JLocale.International.getString("LocalStartTime"),//8
		   									 		JLocale.International.getString("Site"),//9
        		   									 JLocale.International.getString("Pilot"),//10
		   									 		JLocale.International.getString("GliderID"),//11
        		   									 JLocale.International.getString("GliderType"),//12
        		   									 JLocale.International.getString("compID"),//13	
        		   									 JLocale.International.getString("compClass"),//14
        		   									 JLocale.International.getString("GPSID"),//15
        		   									 JLocale.International.getString("StartType"),//16
        		   									 JLocale.International.getString("Site")+ " + "+JLocale.International.getString("LaunchSite"),//17
        		   									 JLocale.International.getString("Country"),//18
        		   									 JLocale.International.getString("LandingSite"),//19
        		   									 JLocale.International.getString("Tags"),//20
        		   									 JLocale.International.getString("Total")//21
		   											};       
           String[] action_statistics_x_buttoname_sort;
           
           //y-Achse
           CDropDownButton statistics_y = new CDropDownButton(JLocale.International.getString("YAxis"),JCommon.GetImageIcon("/resource/stat_y.gif"));
           
           CRadioGroup group_statistics_y = new CRadioGroup();
           CRadioButton[] action_statistics_y;
           /**
            * The trailing numbers record each entry's position; keep them in step when inserting
            * or reordering entries.
            */
           String[] action_statistics_y_buttoname = {JLocale.International.getString("Flights"),			 //0
        		   JLocale.International.getString("Duration")+" ("+JLocale.International.getString("Sum")+")", //1
        		   JLocale.International.getString("Duration")+" ("+JLocale.International.getString("Average")+")",//2
        		   JLocale.International.getString("AverageSpeed")+"("+JLocale.International.getString("Average")+")",//3
        		   JLocale.International.getString("OLCPoints")+" ("+JLocale.International.getString("Sum")+")",//4
        		   JLocale.International.getString("OLCPoints")+" ("+JLocale.International.getString("Average")+")",//5
        		   JLocale.International.getString("OLCKM")+" ("+JLocale.International.getString("Sum")+")",//6
        		   JLocale.International.getString("OLCKM")+" ("+JLocale.International.getString("Average")+")",//7
        		   JLocale.International.getString("MaxHeight"),//8
        		   JLocale.International.getString("MaxHeight")+" ("+JLocale.International.getString("Average")+")",//9
        		   JLocale.International.getString("HeightGain")+" ("+JLocale.International.getString("Sum")+")",  //10
        		   JLocale.International.getString("HeightGain")+" ("+JLocale.International.getString("Average")+")",//11
        		   JLocale.International.getString("HeightOverStart"),//12
        		   JLocale.International.getString("HeightOverStart")+" ("+JLocale.International.getString("Average")+")",//13
        		   JLocale.International.getString("MinVario")+ " ("+JLocale.International.getString("Average")+")",//14
        		   JLocale.International.getString("MaxVario")+ " ("+JLocale.International.getString("Average")+")",//15       		   
        		   JLocale.International.getString("GroundhandlingStatistics")	,//16        		   
		   											};  
           String[] action_statistics_y_buttoname_sort;
           //Diagramm Einstellungen
           CDropDownButton diagrammeinstellungmenu = new CDropDownButton(JLocale.International.getString("Preferences"),JCommon.GetImageIcon("/resource/preferences.gif"));
           
           CCheckBox action_zoomtocutflight = new CCheckBox(JLocale.International.getString("Zoomtocutflight"),null){
      		boolean set = false;
      		protected void changed() {view_zoomtocutflight = isSelected();
      			if (!set){ReDraw();}
      			set=false;}
                   	
                public void setSelected(boolean selected)
                   	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};  
                   
                CCheckBox action_hidelegend = new CCheckBox(JLocale.International.getString("HideLegend"),null){
           		boolean set = false;
           		protected void changed() {view_hidelegend = isSelected();
           			if (!set){ReDraw();}
           			set=false;}
                        	
                     public void setSelected(boolean selected)
                        	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};    	        
           
                        
                
                   CCheckBox action_viewrelativetime = new CCheckBox(JLocale.International.getString("ViewRelativetime"),null){
                		 		boolean set = false;
                		 		// view_relativetime is static, so this switch affects every
                		 		// JFlightDataContainer. That is why it calls Main.Redraw rather
                		 		// than this view's ReDraw.
                		 		protected void changed() {JFlightDataContainer.view_relativetime = isSelected();
                		 			if (!set){Main.Redraw(false, false, true ,false,false);}
                		 			set=false;}
                                        	
                                public void setSelected(boolean selected)
                                        	{if (isSelected() != selected){set = true;super.setSelected(selected);}}}; 
                
           //Graphics Actions
           //cut Flight Actions
                CAction action_cutflight = new CButton(JLocale.International.getString("CutFlight"),JCommon.GetImageIcon("/resource/cut.gif"))
                   	{
                   	protected void action()
                   		{
                   		// t_chart must already hold an XYPlot chart, or this throws. The cut
                   		// follows whatever range the axis currently shows, so a zoomed chart cuts
                   		// to the zoom window.
                   		org.jfree.data.Range axisrange = ((XYPlot)t_chart.getPlot()).getDomainAxis().getRange();
                   		// The domain axis is in milliseconds. Subtracting midnight of
                   		// Main.refdatum and dividing by 1000 gives seconds since that midnight.
                   		// For example, a lower bound of midnight + 3 600 500 ms gives
                   		// Math.round(3600.5) = 3601 s.
                   		JFlightTime start = new JFlightTime(Math.round((axisrange.getLowerBound()-(new JFlightTime(0,0,0).GetMillisecond(Main.refdatum)))/1000d));
                   		// Each bound is rounded to whole seconds before subtracting, so the
                   		// duration can differ by one second from the rounded difference. For
                   		// example, bounds of 400 ms and 10 600 ms give 11 - 0 = 11 s, not
                   		// round(10.2) = 10 s.
                   		JFlightTime duration = new JFlightTime(Math.round((axisrange.getUpperBound())/1000d)).minus(new JFlightTime(Math.round((axisrange.getLowerBound())/1000d)));
                   		JFlightlist.flightlist.GetSelected().CutFlight(start,duration);
                   		}
                   	};
                   	
                  //Waypoint B Actions
            	   private CAction action_waypoint_trash = new CButton(JLocale.International.getString("DeleteWaypoint"),JCommon.GetImageIcon("/resource/trash.gif")){protected void action(){Main.WayPointTable.DeleteSelected();}};
            	   /**
            	    * New waypoints start at 0, 0, 0 with the placeholder name "name" and are
            	    * edited afterwards in the table.
            	    */
            	   private CAction action_waypoint_add = new CButton(JLocale.International.getString("AddWaypoint"),JCommon.GetImageIcon("/resource/addwpt.gif")){protected void action(){Main.WayPointTable.Add(new JWayPoint(0d,0d,0d,"name",""));}};
                   private CAction action_waypoint_import = new CButton(JLocale.International.getString("ImportWaypoint"),JCommon.GetImageIcon("/resource/importwpt.gif")){protected void action(){Main.WayPointTable.Import();}};     	
}
