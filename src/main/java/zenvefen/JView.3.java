package zenvefen;

import bibliothek.gui.dock.action.view.ActionViewConverter;
import bibliothek.gui.dock.action.view.ViewTarget;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CButton;
import bibliothek.gui.dock.common.action.CDropDownButton;
import bibliothek.gui.dock.common.action.CMenu;
import bibliothek.gui.dock.common.action.CRadioButton;
import bibliothek.gui.dock.common.action.CRadioGroup;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;

/**
 * A dockable view of the selected flights. viewmode selects which content and which title-bar
 * actions are shown.
 */
public class JView extends JCustomMultipleDockableWithAddButton {

	/**
	 * The starting mode is 2, the height view. See the switch in ReDraw for all codes.
	 */
	public int viewmode = 2;

	public boolean view_zoom = true;
	public boolean view_minimap = true;
	public boolean view_showruler = true;
	public boolean view_showolc = true;
	public boolean view_showtask = true;
	
	boolean auto_map = true;
	boolean view_antialias = true;
	
	public boolean view_zoomtocutflight = false;
	public boolean view_hidelegend = false;
	
	JButton DrawManyFlightSelectedButton = new JButton(JLocale.International.getString("DrawManyFlightSelected"));
	boolean DrawManyFlightSelected = false;
	
	int xaxismode = 0;
	int yaxismode = 0;

	Crosshair chart_crosshair = new Crosshair();
	CrosshairOverlay chart_overlay = new CrosshairOverlay();

	//Buttons um Kartenansicht umzuschalten

	CAction action_photo = new CButton(JLocale.International.getString("Photos"),JCommon.GetImageIcon("/resource/photos.gif")) {
		// Each view button only sets the mode code. ReDraw then rebuilds the title bar and the
		// content for it.
		protected void action() {
			viewmode = 1; 	
	        ReDraw();
		}
	};
	
	CAction action_height = new CButton(JLocale.International.getString("Height"),JCommon.GetImageIcon("/resource/height.gif")) {
	    protected void action() {
			viewmode = 2;
	        ReDraw();
	    }
	};
	
	CAction action_distance = new CButton(JLocale.International.getString("Distance"),JCommon.GetImageIcon("/resource/distance.gif")) {
	    protected void action() {
	    	viewmode = 3;
	        ReDraw();
	    }
	};
	

	CAction action_vario = new CButton(JLocale.International.getString("Vario"),JCommon.GetImageIcon("/resource/vario.gif")) {
	    protected void action() {
	    	viewmode = 4;
	        ReDraw();
	    }
	};

	CAction action_speed = new CButton(JLocale.International.getString("Speed"),JCommon.GetImageIcon("/resource/speed.gif")) {
	    protected void action() {
	    	viewmode = 6;
	        ReDraw();
	    }
	};

	CAction action_map = new CButton(JLocale.International.getString("Map"),JCommon.GetImageIcon("/resource/map.gif")) {
	    protected void action() {
	    	viewmode = 5;
	        ReDraw();
	    }
	};
	
	CAction action_statistics = new CButton(JLocale.International.getString("Statistics"),JCommon.GetImageIcon("/resource/statistics.gif")) {
	    protected void action() {
	    	viewmode = 7;
	        ReDraw();
	    }
	};


	CAction action_heading = new CButton(JLocale.International.getString("Heading"),JCommon.GetImageIcon("/resource/heading.gif")) {
	    protected void action() {
	    	viewmode = 8;
	        ReDraw();
	    }
	};

	CAction action_logger = new CButton(JLocale.International.getString("Logger"),JCommon.GetImageIcon("/resource/logger.gif")) {
	    protected void action() {
	    	viewmode = 9;
	        ReDraw();
	    }
	};


	CAction action_waypoints = new CButton(JLocale.International.getString("Waypoints"),JCommon.GetImageIcon("/resource/waypoint.gif")) {
	    protected void action() {
	    	viewmode = 10;
	        ReDraw();
	    }
	};

	CAction action_acceleration = new CButton(JLocale.International.getString("Acceleration"),JCommon.GetImageIcon("/resource/g.gif")) {
	    protected void action() {
	    	viewmode = 11;
	        ReDraw();
	    }
	};

	CDropDownButton mapeinstellungmenu = new CDropDownButton(JLocale.International.getString("Preferences"),JCommon.GetImageIcon("/resource/preferences.gif"));

	CDropDownButton viewmenu = new CDropDownButton(JLocale.International.getString("View"),JCommon.GetImageIcon("/resource/view.gif"));

 CRadioButton action_mittelung1 = new CRadioButton(JLocale.International.getString("Filter1"),null) {
    // changed() also fires when a button is deselected. The guard makes sure only the newly
    // selected filter sets filtermode and redraws.
    protected void changed() {
        if (isSelected()) {
        	filtermode = 0;
        	ReDraw();
        }
    }
 };
 

  CRadioButton action_mittelung2 = new CRadioButton(JLocale.International.getString("Filter2"),null) {
    protected void changed() {
        if (isSelected()) {
        	filtermode = 1;
        	ReDraw();
        }
    }
 };

   CRadioButton action_mittelung3 = new CRadioButton(JLocale.International.getString("Filter3"),null) {
    protected void changed() {
        if (isSelected()) {
        	filtermode = 2;
        	ReDraw();
        }
    }
 };

    CRadioGroup group_mittelung = new CRadioGroup();
    
	CDropDownButton mittelungmenu = new CDropDownButton(JLocale.International.getString("Filter"),JCommon.GetImageIcon("/resource/filter.gif"));

	CRadioGroup group_tileserver = new CRadioGroup();
	CMenu tileservermenu = new CMenu("TileServer",null);

	CMenu overlaytileservermenu = new CMenu("OverlayTileServer",null);

	private CAction action_waypoint_import_device = new CButton(JLocale.International.getString("ImportWaypointDevice"),JCommon.GetImageIcon("/resource/wpfromdevice.gif")) {
	    protected void action() {
	    	Main.DeviceSettings.AddWPFromDevice();
	    }
	};

	private CAction action_waypoint_export_device = new CButton(JLocale.International.getString("ExportWaypointDevice"),JCommon.GetImageIcon("/resource/wptodevice.gif")) {
	    protected void action() {
	    	Main.WayPointTable.ExportDevice(true);
	    }
	};

	private CAction action_waypoint_export = new CButton(JLocale.International.getString("ExportWaypoint"),JCommon.GetImageIcon("/resource/exportwp.gif")) {
	    protected void action() {
	    	Main.WayPointTable.Export(Boolean.valueOf(false));
	    }
	};

	JCustomComboBoxButton2 waypoint_filterfield = new JCustomComboBoxButton2();

	public void actionPerformed(ActionEvent e) {
	    String cmd = e.getActionCommand();
	    // This matches the localized label as the action command, so a label change in the locale
	    // must match here.
	    if (cmd.equals(JLocale.International.getString("NewFlight"))) {
	    	JFlightlist.AddEmptyFlight();
	    }
	}

	/**
	 * Builds all menus once. Which of them appear in the title bar is decided later, in ReDraw.
	 */
	public JView(JSettingsfile factory){
		super(factory);
		
	    this.setRemoveOnClose(true);
	    this.setCloseable(true);
	    this.setExternalizable(true);
	    this.setMaximizable(true);
	    
	    this.setMaximizable(true);
	    // The view starts docked at the bottom, taking half of the base area.
	    this.setLocation(CLocation.base().normalSouth(.5));
		
		//Ansichts Aktionen
		viewmenu.add(action_photo);
		viewmenu.add(action_height);
	    viewmenu.add(action_distance);
		viewmenu.add(action_vario);
		viewmenu.add(action_speed);
		viewmenu.add(action_heading);
		viewmenu.add(action_acceleration);
		viewmenu.add(action_statistics);
		viewmenu.add(action_map);
		viewmenu.add(action_logger);
		viewmenu.add(action_waypoints);
	    
	    //kartenansicht
		action_zoom.setSelected(view_zoom);
		action_minimap.setSelected(view_minimap);
		action_automap.setSelected(auto_map);
		action_antialias.setSelected(view_antialias);
		action_ruler.setSelected(view_showruler);
		action_showOLC.setSelected(view_showolc);
		action_showTask.setSelected(view_showtask);

		viewwaypointmenu.add(action_wplaunch);
		viewwaypointmenu.add(action_wplanding);
		viewwaypointmenu.add(action_wpother);
		viewwaypointmenu.add(action_wpwaypoint);
		viewwaypointmenu.add(action_wpthermal);
				
		mapeinstellungmenu.add(action_minimap);
		mapeinstellungmenu.add(action_zoom);
		mapeinstellungmenu.add(action_ruler);
		mapeinstellungmenu.add(action_showOLC);
		mapeinstellungmenu.add(action_showTask);
		mapeinstellungmenu.add(action_automap);
		mapeinstellungmenu.add(action_antialias);
		mapeinstellungmenu.add(action_reducelogpoints);
		mapeinstellungmenu.add(viewwaypointmenu);
		mapeinstellungmenu.add(action_ShowAirspace);
		mapeinstellungmenu.add(action_airspacesettings);
		mapeinstellungmenu.add(action_exportairspace);
		
	    diagrammeinstellungmenu.add(action_viewrelativetime);
	    diagrammeinstellungmenu.add(action_zoomtocutflight);
	    diagrammeinstellungmenu.add(action_hidelegend);
	    // The relative-time toggle reflects a static setting of JFlightDataContainer that all
	    // views share.
	    action_viewrelativetime.setSelected((JFlightDataContainer.view_relativetime ));
	    
	    action_zoomtocutflight.setSelected(view_zoomtocutflight);
	    action_hidelegend.setSelected(view_hidelegend);
	    

	    // Grouping the three filter buttons keeps only one of them selected at a time.
	    group_mittelung.add(action_mittelung1);
	    group_mittelung.add(action_mittelung2);
	    group_mittelung.add(action_mittelung3);
	    
	    
	    mittelungmenu.add(action_mittelung1);
	    mittelungmenu.add(action_mittelung2);
	    mittelungmenu.add(action_mittelung3);

	    //tileservermenu
	    
	    for (int i=0;i<Main.tileServerList.size();i++){
	    	group_tileserver.add(Main.tileServerList.get(i).rbutton);
		    tileservermenu.add(Main.tileServerList.get(i).rbutton);
	    }

	    for (int i=0;i<Main.OverlayTileServerList.size();i++){
	    	overlaytileservermenu.add(Main.OverlayTileServerList.get(i).cbutton);
	    }
		
	    mapeinstellungmenu.add(tileservermenu);
	    mapeinstellungmenu.add(overlaytileservermenu);

	    //trackcolortype
	    
        group_trackcolortype.add(trackcolortyp0);
	    trackcolortypemenu.add(trackcolortyp0);
	    
        group_trackcolortype.add(trackcolortyp1);
	    trackcolortypemenu.add(trackcolortyp1);

	    group_trackcolortype.add(trackcolortyp2);
	    trackcolortypemenu.add(trackcolortyp2);

	    group_trackcolortype.add(trackcolortyp3);
	    trackcolortypemenu.add(trackcolortyp3);

	    mapeinstellungmenu.add(trackcolortypemenu);

	    
	    group_trackcolor.add(trackcolor0);
	    trackcolormenu.add(trackcolor0);

	    group_trackcolor.add(trackcolor1);
	    trackcolormenu.add(trackcolor1);

	    group_trackcolor.add(trackcolor2);
	    trackcolormenu.add(trackcolor2);

	    mapeinstellungmenu.add(trackcolormenu);

		// The sort runs on a copy so the original array keeps its order, because that order
		// defines the xaxismode and yaxismode values.
		action_statistics_x_buttoname_sort =  new String[action_statistics_x_buttoname.length];
		System.arraycopy(action_statistics_x_buttoname, 0, action_statistics_x_buttoname_sort, 0, action_statistics_x_buttoname.length);
		Arrays.sort(action_statistics_x_buttoname_sort);

		// buttons are listed sorted; the axis mode is the index in the unsorted name list
		action_statistics_x = new CRadioButton[action_statistics_x_buttoname.length];
		for (int i=0;i<action_statistics_x_buttoname.length;i++){
			action_statistics_x[i] = new CRadioButton(action_statistics_x_buttoname_sort[i],null) {
				protected void changed() {
				    if (isSelected()) {
				        // The button's label is mapped back to its index in the unsorted list. If
				        // two names were equal, indexOf would always return the first of them.
				        xaxismode = Arrays.asList(action_statistics_x_buttoname).indexOf(getText());
				        // The axis choice is always stored, but it is only redrawn while the
				        // statistics view (mode 7) is showing.
				        if (viewmode == 7) ReDraw();
				    }
				}
			};
			statistics_x.add(action_statistics_x[i]);
			group_statistics_x.add(action_statistics_x[i]);
		}	    

		action_statistics_y_buttoname_sort =  new String[action_statistics_y_buttoname.length];
		System.arraycopy(action_statistics_y_buttoname, 0, action_statistics_y_buttoname_sort, 0, action_statistics_y_buttoname.length);
		Arrays.sort(action_statistics_y_buttoname_sort);

		action_statistics_y = new CRadioButton[action_statistics_y_buttoname.length];
		for (int i=0;i<action_statistics_y_buttoname.length;i++){
			action_statistics_y[i] = new CRadioButton(action_statistics_y_buttoname_sort[i],null) {
				protected void changed() {
				    if (isSelected()) {
				        yaxismode = Arrays.asList(action_statistics_y_buttoname).indexOf(getText());
				        if (viewmode == 7) ReDraw();
				    }
				}
			};
			statistics_y.add(action_statistics_y[i]);
			group_statistics_y.add(action_statistics_y[i]);
		}	    

	    addSeparator();
	    addAction(viewmenu);
	    
	    //drawmanyflights
	    addSeparator();
	    
		DrawManyFlightSelectedButton.addActionListener( 
		    	new ActionListener() {
			        @Override 
			        public void actionPerformed( ActionEvent e ){
			      	      String cmd = e.getActionCommand();
		    	    // A JButton's action command defaults to its label, so this compares against
		    	    // the same localized text.
		    	    if (cmd.equals( JLocale.International.getString("DrawManyFlightSelected"))){
		    		  DrawManyFlightSelected = true;
		    	      ReDraw();
		    	    }

			        }
			      }
				);		

	    // The domain crosshair draws a vertical marker at an x value on the chart.
	    chart_overlay.addDomainCrosshair(chart_crosshair);

	    this.setTitleText(JLocale.International.getString("View"));
	    
		ActionViewConverter actions = Main.control.intern().getController().getActionViewConverter();
		// This registers how the custom filter-field action is drawn in a dockable title bar.
		actions.putClient(JCustomComboBoxButton2.CUSTOM_TYPE1, ViewTarget.TITLE, waypoint_filterfield.viewgenerator);

		waypoint_filterfield.box.addItemListener(new ItemListener() {
		      public void itemStateChanged(ItemEvent e) {
		  	    if (e.getStateChange() == ItemEvent.SELECTED) {
		  	    	String search = e.getItem().toString().toLowerCase().trim();
					JComboBox box = (JComboBox) e.getSource();
		  	        // An entry that equals an existing item, ignoring case, is not added again.
		  	        // New entries go to the top as a history list.
		  	        boolean donotaddagain = false;
		            for(int i=0;i<box.getItemCount();i++){
		            	if (search.equals(box.getItemAt(i).toString().toLowerCase())) donotaddagain = true;
		            }
		  	        if (!donotaddagain) {
		  	        	box.insertItemAt(e.getItem(), 0);
		  	        }
		  	    	
		  	    	// The filter gets the trimmed, lowercased text, not the item as displayed.
		  	    	Main.WayPointTable.Filter(search);
		  	    }
		  	  }
			});

		
		waypoint_filterfield.box.getEditor().getEditorComponent().addKeyListener(new KeyListener() {
		    public void keyTyped(KeyEvent e) { 
		    }
		    public void keyPressed(KeyEvent e) { }
		    public void keyReleased(KeyEvent e) {
		      int key = e.getKeyCode();
		      // Enter applies the text typed in the editor even if the combo box selection does
		      // not change.
		      if (key == KeyEvent.VK_ENTER ) {
		  	    	String search = (String) waypoint_filterfield.box.getEditor().getItem();
		  	    	search = search.toLowerCase().trim();
		    	Main.WayPointTable.Filter(search);
		      }
		    }
		  });		    

	};	

	/**
	 * Brings every menu toggle and radio button in line with the current field values, strips the
	 * mode-specific actions, and then builds the view for viewmode.
	 */
	public void ReDraw(){
			action_minimap.setSelected(view_minimap);
			action_zoom.setSelected(view_zoom);
			action_ruler.setSelected(view_showruler);
			action_showOLC.setSelected(view_showolc);
			action_showTask.setSelected(view_showtask);
			action_automap.setSelected(auto_map);
	        action_reducelogpoints.setSelected(view_reducelogpoints);
	        action_wpthermal.setSelected(view_wpthermal);
	        action_wplaunch.setSelected(view_wplaunch);
	        action_wplanding.setSelected(view_wplanding);
	        action_wpother.setSelected(view_wpother);
	        action_wpwaypoint.setSelected(view_wpwaypoint);
	        
			action_antialias.setSelected(view_antialias);
	        action_ShowAirspace.setSelected(ShowAirspace);
		    action_viewrelativetime.setSelected((JFlightDataContainer.view_relativetime ));
		    action_zoomtocutflight.setSelected(view_zoomtocutflight);
		    action_hidelegend.setSelected(view_hidelegend);
	        
	        // Values outside 0..3 leave the current radio selection unchanged. The same holds for
	        // the two switches below.
	        switch (view_trackcolortype){
			case 0: 
				trackcolortyp0.setSelected(true);
				break;
			case 1: 
				trackcolortyp1.setSelected(true);
				break;
			case 2: 
				trackcolortyp2.setSelected(true);
				break;
			case 3: 
				trackcolortyp3.setSelected(true);
				break;
			default:
				break;
			}

	        switch (view_trackcolor){
			case 0: 
				trackcolor0.setSelected(true);
				break;
			case 1: 
				trackcolor1.setSelected(true);
				break;
			case 2: 
				trackcolor2.setSelected(true);
				break;
			default:
				break;
			}
	        
			switch (filtermode) {
			case 0:
				action_mittelung1.setSelected(true);
				break;
			case 1:
				action_mittelung2.setSelected(true);
				break;
			case 2:
				action_mittelung3.setSelected(true);
				break;			
			default:
				break;
			}

			// xaxismode indexes the unsorted name list, but the buttons follow the sorted list, so
			// the name is looked up to find the button. With names {"Time","Height","Distance"}
			// and xaxismode 0, "Time" sits at sorted index 2, so the third button is selected. An
			// xaxismode outside the unsorted list throws here.
			action_statistics_x[Arrays.asList(action_statistics_x_buttoname_sort).indexOf(action_statistics_x_buttoname[xaxismode])].setSelected(true);
			action_statistics_y[Arrays.asList(action_statistics_y_buttoname_sort).indexOf(action_statistics_y_buttoname[yaxismode])].setSelected(true);
	        
	        // Every mode-specific action is taken off the title bar first, so each JView_* method
	        // only has to insert its own actions.
	        this.removeAction(statistics_x);
	        this.removeAction(statistics_y);
	        this.removeAction(mittelungmenu);
	        this.removeAction(mapeinstellungmenu);
	        this.removeAction(diagrammeinstellungmenu);
	        
	 	    this.removeAction(action_next);
	 	    this.removeAction(action_prev);
	 	    this.removeAction(action_timecorrection);
	 	    this.removeAction(action_save);
	 	    this.removeAction(action_trash);
	 	    this.removeAction(action_addpicture);
	 	    this.removeAction(action_cutflight);
	        this.removeAction(action_waypoint_trash);
	        this.removeAction(action_waypoint_add);
	        this.removeAction(action_waypoint_import);
	        this.removeAction(action_waypoint_export);
	        this.removeAction(action_waypoint_import_device);
	        this.removeAction(action_waypoint_export_device);
	        this.removeAction(waypoint_filterfield.cclustomaction);
	        
	        // The many-flights button sets this flag, but it only stays set while at least 10
	        // flights are selected.
	        if (JFlightlist.flightlist.NumberOfFlightSelected()<10) DrawManyFlightSelected = false;

			// The mode codes are 1 photo, 2 height, 3 distance, 4 vario, 5 map, 6 speed, 7
			// statistics, 8 heading, 9 logger, 10 waypoints and 11 acceleration. Any other value
			// leaves the title bar without mode actions.
			switch (viewmode) {
				case 1:
					this.viewmenu.setSelection(action_photo);
					JView_Photo();
					break;
				case 2:
					this.viewmenu.setSelection(action_height);
					JView_Height();
					break;
				case 3:
					this.viewmenu.setSelection(action_distance);
					JView_Distance();
					break;
				case 4:
					this.viewmenu.setSelection(action_vario);
					JView_Vario();
					break;
				case 5:
					this.viewmenu.setSelection(action_map);
					JView_Map();
					break;
				case 6:
					this.viewmenu.setSelection(action_speed);
					JView_Speed();
					break;
				case 7:
					this.viewmenu.setSelection(action_statistics);
					JView_Statistics();
					break;
				case 8:
					this.viewmenu.setSelection(action_heading);
					JView_Heading();
					break;
				case 9:
					this.viewmenu.setSelection(action_logger);
					JView_Logger();
					break;
				case 10:
					this.viewmenu.setSelection(action_waypoints);
					JView_Waypoints();
					break;
				case 11:
					this.viewmenu.setSelection(action_acceleration);
					JView_Acceleration();
					break;
				default:
					break;
				}

	};

	/**
	 * Shows the photos of the single selected flight, one photo at a time.
	 */
	public void JView_Photo(){

		viewmode = 1;
		this.setTitleText(JLocale.International.getString("Photos"));
	 	this.setTitleIcon(JCommon.GetImageIcon("/resource/photos.gif"));

		// Photos are only shown when exactly one flight is selected. Otherwise the panel, if it
		// exists, is hidden.
		if (JFlightlist.flightlist.NumberOfFlightSelected() != 1){
			if (panel != null) panel.setVisible(false);
		}else{
			// When a different flight is selected, the view goes back to its first photo and a
			// reload is forced.
			if (photo_flugnummer != JFlightlist.flightlist.GetSelected().flightnumber){
				current_photo_nr = 1;
				current_load_photo = -1;
			}
			
			int photoanzahl = JFlightlist.flightlist.GetSelected().pictureheaderlist.size();
			
			// The counter is 1-based and wraps around. With 3 photos, 4 becomes 1 and 0 becomes 3.
			// With no photos it is held at 0, meaning nothing is shown.
			if (photoanzahl==0) current_photo_nr =0;
			else{
				if (current_photo_nr>photoanzahl) current_photo_nr =1;
				if (current_photo_nr<1) current_photo_nr = photoanzahl;
			}

			
			// The title reads for example "2/5 Photos", or "0 Photos" when there is nothing to
			// show.
			if (current_photo_nr>0)this.setTitleText(String.valueOf(current_photo_nr)+"/"+String.valueOf(photoanzahl)+" "+JLocale.International.getString("Photos")); 
			else this.setTitleText(String.valueOf(photoanzahl)+" "+JLocale.International.getString("Photos")); 
			
			
			//erstmal nur wenn man das erste Mal das PhotoPaneel benutzt
			if (panel == null) {
				panel = new JPhotoPanel();
				this.add(panel);
				current_load_photo = -1;
			}
			//anderes PhotoPanel da?
			if (panel.getClass() != JPhotoPanel.class){
				this.remove(panel);
				panel = new JPhotoPanel();
				this.add(panel);
				current_load_photo = -1;
				
			}
			
			// Every insert goes to position 0, so the final order is prev, next, trash,
			// timecorrection, addpicture. Photo actions other than adding only appear when there
			// are photos.
			this.insertAction(0,action_addpicture);
			
			if (photoanzahl>0){
				this.insertAction(0,action_timecorrection);
				this.insertAction(0,action_trash);
				this.insertAction(0,action_next);
				this.insertAction(0,action_prev);
			}

			if (current_photo_nr>0) {
				// The image is only loaded when the shown number differs from the last loaded one,
				// so repeated ReDraw calls do not reload it. The list index is current_photo_nr-1
				// because the counter is 1-based.
				if (current_photo_nr != current_load_photo){
					current_load_photo = current_photo_nr;
					photo_flugnummer = JFlightlist.flightlist.GetSelected().flightnumber;
						((JPhotoPanel) panel).GetPictureThread(JFlightlist.flightlist.GetSelected(),current_photo_nr-1);
						((JPhotoPanel) panel).SetImageIcon(true,
								JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).isGPS(),
								JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).isTime(),
								JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).isTimeGPS(),
								JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).externalfilename != null);
				}
				// The repaint and show are queued on the Swing event thread, after the current
				// event has finished.
				SwingUtilities.invokeLater(new Runnable() {
	                public void run() {
	  					JView.this.panel.repaint();
	  					JView.this.panel.setVisible(true);
	                }
	            });		
			}else{
	  			((JPhotoPanel) panel).SetImageIcon(false,false,false,false,false);

	  			// With -1 set, the first photo gets loaded once photos become available.
	  			current_load_photo = -1;

	  			SwingUtilities.invokeLater(new Runnable() {
	                public void run() {
	  					JView.this.panel.repaint();
	  					JView.this.panel.setVisible(true);
	  	            }
	            });		
			}
			
			// The flight number is remembered so that the next call can detect a change of flight.
			photo_flugnummer = JFlightlist.flightlist.GetSelected().flightnumber;
		}
		
	}

}
