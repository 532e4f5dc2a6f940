/*
 * Shows, in one dockable view, one presentation of the flights selected in the shared flight list:
 * photos, time charts of height, distance, vario, speed, heading or acceleration, a statistics bar
 * chart, a map, the log text or the waypoint table. Display settings are plain fields, and the
 * title-bar actions write them and then call ReDraw. ReDraw pushes the fields back into the
 * checkbox and radio actions, removes the context actions from the title bar, and dispatches on
 * viewmode to one JView_ method. That method builds its content in the single panel field,
 * replacing the panel when its class differs, and inserts the actions it needs. The chart views
 * share t_chart and the helpers SetXAxisRange, SetChartColor, AddMarker, AddCrossHair and Filter,
 * which all read t_chart and so must run after it is created.
 */
package zenvefen;
import zenvefen.airspace.JAirspace;
import zenvefen.airspace.JAirspaceSelectionDialog;
import zenvefen.airspace.JAirspaceSettings;
import zenvefen.airspace.JCustomOPENAIRFilenameFilter;
import bibliothek.gui.dock.common.action.CAction;
import bibliothek.gui.dock.common.action.CButton;
import de.schlichtherle.truezip.file.TFile;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import zenvefen.airspace.JAirspaceArray;
import bibliothek.gui.dock.common.action.CCheckBox;
import bibliothek.gui.dock.common.action.CDropDownButton;
import bibliothek.gui.dock.common.action.CMenu;
import bibliothek.gui.dock.common.action.CRadioButton;
import bibliothek.gui.dock.common.action.CRadioGroup;
import org.jfree.chart.plot.XYPlot;
import bibliothek.gui.dock.action.view.ActionViewConverter;
import bibliothek.gui.dock.action.view.ViewTarget;
import bibliothek.gui.dock.common.CLocation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import zenvefen.airspace.EAirspaceClass;
import zenvefen.airspace.JAirspaceBlock;
import zenvefen.srtm.JSRTM;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.EventListener;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.annotations.XYBoxAnnotation;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.HorizontalAlignment;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.Range;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Week;
import org.jfree.data.time.Year;
import java.awt.BorderLayout;

/**
 * A dockable view that keeps its display flags as fields, with one docking action per flag; user
 * changes to the view flags redraw it.
 *
 * A dockable view of the selected flights. viewmode selects which content and which title-bar
 * actions are shown.
 *
 * Dockable view that draws one JFreeChart for the selected flights; each JView_ method rebuilds
 * the chart and reuses the panel across redraws.
 *
 * Dockable view that charts the selected flights over time. Each JView_* method rebuilds the chart
 * from scratch and sets viewmode to 8 (heading), 4 (vario) or 11 (acceleration).
 */
public class JView extends JCustomMultipleDockableWithAddButton implements ActionListener {
   
   //--------------------------------------------------------------------------------------------------------------------------------------------------
   // Variables section
   //--------------------------------------------------------------------------------------------------------------------------------------------------
   public JPanel panel=null;
   /**
    * Created on the first logger view and reused afterwards. Its viewport holds
    * Main.logarea.log_area, so every logger view shows the same text area.
    */
   public JScrollPane log_scrollpane=null; 
   /**
    * View modes: 1 photos, 2 height, 3 distance, 4 vario, 5 map, 6 speed, 7 statistics, 8 heading,
    * 9 logger, 10 waypoints, 11 acceleration. The default 2 opens the height chart.
    *
    * The starting mode is 2, the height view. See the switch in ReDraw for all codes.
    *
    * Records which chart is currently shown: JView_Distance sets 3 and JView_Speed sets 6.
    */
   public int    viewmode=2;
   /**
    * One-based number of the photo shown, with 0 meaning the selected flight has no photos. The
    * next and previous buttons change it without bounds, and JView_Photo folds it back into
    * 1..count.
    */
   public int    current_photo_nr=1;
   /**
    * Number of the photo last handed to JPhotoPanel. JView_Photo loads a picture only when this
    * differs from current_photo_nr, so setting it to -1 forces a reload on the next redraw.
    */
   public int    current_load_photo=-1;
   /**
    * Flight number whose photos were last shown. When JView_Photo sees a different selected
    * flight, it restarts at photo 1.
    */
   private int   photo_flugnummer=-1;        

   /**
    * Zoom control and minimap flags reach the map through ShowZoomControl and ShowMiniMap in
    * JView_Map. CopySettings does not copy them, so a copied view starts with true.
    */
   public boolean view_zoom=true;
   public boolean view_minimap=true;
   /**
    * Ruler, contest-track and task flags are copied into JMapPanel on every map redraw.
    */
   public boolean view_showruler=true;
   public boolean view_showolc=true;
   public boolean view_showtask=true;
   public boolean view_geomap=false;    
   /**
    * Master switch for airspace drawing. It is copied into JMapPanel together with the per-class
    * flags below.
    */
   public boolean ShowAirspace=true;
   /**
    * Passed to JMapPanel.SetNew only when a new map panel was just created. CopySettings sets it
    * to true in the copy whatever this view holds.
    */
   boolean        auto_map=true;
   /**
    * Per-class airspace flags. They are edited only through the airspace settings dialog.
    * JView_Map copies them into the map panel, and the two export actions filter by them through
    * JMapPanel.LuftraumCheck.
    */
   boolean        view_airspace_label=true;   
   boolean        view_airspace_ctr=true;     
   boolean        view_airspace_c=true;
   boolean        view_airspace_d=true;       
   boolean        view_airspace_danger=true;  
   boolean        view_airspace_restricted=true;   
   boolean        view_airspace_tmz=true;     
   boolean        view_airspace_wave=true;    
   boolean        view_airspace_other=true;
   
   /**
    * Also written straight into an existing JMapPanel by the antialias checkbox, so the map
    * changes even before ReDraw runs.
    */
   boolean        view_antialias=true;            
   boolean        view_reducelogpoints=false;        // reduce the drawn track points
   boolean        view_wplaunch=false;               // launch site  
   boolean        view_wplanding=false;              // landing site 
   boolean        view_wpother=false;                // other
   boolean        view_wpthermal=false;              // thermals
   boolean        view_wpwaypoint=false;             // waypoints   
   /**
    * Read only by SetXAxisRange, and only when exactly one flight is selected. The x axis then
    * spans start to landing instead of the data's extent.
    */
   public boolean view_zoomtocutflight=false;        // zoom internal to cut flight

   /**
    * Checked after the series-count rule in every chart view, so it hides the legend even when two
    * to nineteen series would show one.
    */
   public boolean view_hidelegend=false;             // hide the legend
   
   /**
    * Placed in the view instead of a chart, map or panel when more than Main.MAXVIEWFLIGHT flights
    * are selected. Its listener in the constructor sets DrawManyFlightSelected and redraws.
    */
   JButton        DrawManyFlightSelectedButton=new JButton(JLocale.International.getString("DrawManyFlightSelected") );
   /**
    * ReDraw resets this to false whenever fewer than Main.MAXVIEWFLIGHT flights are selected. A
    * later large selection must therefore be confirmed again with the button.
    */
   boolean        DrawManyFlightSelected=false;      // user has activated drawing
                  
   /**
    * Index into Main.tileServerList. JView_Map uses it only when 0 <= value < list size; otherwise
    * the map keeps its current tile factory.
    */
   int            view_tileserver=1;               // tile server
   /**
    * Bit mask, with bit i+1 enabling overlay i. A value of 6 (binary 110) selects overlays 0 and
    * 1, and 0 selects none. Bit 0 is never tested.
    */
   int            view_overlaytileserver=0;        // overlay tile server
   //Track
   int            view_trackcolortype=0;           // how tracks are colored
   /**
    * Radio buttons write values 0, 1 and 2 for the colour scales labelled hot, hsv and
    * psychedelic. The track colouring type beside it takes 0 to 3 for vario, height, speed and
    * distance.
    */
   int            view_trackcolor=0;               // track color filter
   /**
    * Index into action_statistics_x_buttoname, from 0 to 21. JView_Statistics switches on it to
    * pick the grouping of flights on the x axis.
    */
   int            xaxismode=0;                     // mode of the x axis

   /**
    * Index into action_statistics_y_buttoname, from 0 to 16. JView_Statistics switches on it to
    * pick the aggregated value and the y-axis label.
    */
   int            yaxismode=0;                     // mode of the y axis
   /**
    * True right after JView_Map creates a JMapPanel. JView_Map then calls SetNew once and clears
    * it, so later redraws keep the user's pan and zoom.
    */
   boolean        map_reposition_viewport=true;
   /**
    * Lower flight level for the airspaces shown and exported. It is compared as "FL" plus this
    * number.
    *
    * Flight level used as the lower reference when choosing airspaces for the device export.
    */
   int            view_flightlevel=200;            // show airspaces from this flight level   
   //Chart
   Crosshair      chart_crosshair=new Crosshair();
   /**
    * The single crosshair and overlay are linked in the constructor and reused for every chart.
    * AddCrossHair detaches the overlay before attaching it, so a reused ChartPanel never carries
    * it twice.
    */
   CrosshairOverlay
                  chart_overlay=new CrosshairOverlay();
   /**
    * Replaced by each chart view. SetXAxisRange, SetChartColor, AddMarker and action_cutflight all
    * read it, so they are valid only after a chart view has assigned it.
    */
   JFreeChart     t_chart=null;       
   /**
    * /**gibt an ab wieviel Flgien die Legenden nicht mehr dargestellt werden, da die Darstellung
    * sonst zu chaotisch wird.
    *
    * A single series also gets no legend, so legends appear only for 2 to 19 series.
    */
   int            MAXFLIGHTANZ_WITHLEGENDS=20;            
   /**
    * 0 leaves series unfiltered, 1 averages them in blocks of about 10 seconds, and 2 in blocks of
    * about 30 seconds (see Filter).
    */
   public int     filtermode=0;

   /**
    * Copies display settings into another view neu, field by field. It leaves out viewmode, the
    * photo counters, xaxismode, yaxismode and the zoom, minimap and ruler flags, so the target
    * keeps its own values for those.
    */
   public void CopySettings(JView neu) {
      neu.view_showolc            = this.view_showolc;
      neu.view_showtask           = this.view_showtask;
      neu.ShowAirspace            = this.ShowAirspace;
      // Forced to true rather than copied, so the target view fits its map automatically the first
      // time it is shown.
      neu.auto_map                = true;   
      neu.view_airspace_label     = this.view_airspace_label;   
      neu.view_airspace_ctr       = this.view_airspace_ctr;     
      neu.view_airspace_c         = this.view_airspace_c;
      neu.view_airspace_d         = this.view_airspace_d;       
      neu.view_airspace_danger    = this.view_airspace_danger;  
      neu.view_airspace_restricted= this.view_airspace_restricted; 
      neu.view_airspace_tmz       = this.view_airspace_tmz;     
      neu.view_airspace_wave      = this.view_airspace_wave;    
      neu.view_airspace_other     = this.view_airspace_other;
      neu.view_antialias          = this.view_antialias;  
      neu.view_reducelogpoints    = this.view_reducelogpoints;     
      neu.view_wpthermal          = this.view_wpthermal  ;         
      neu.view_wplaunch           = this.view_wplaunch  ;          
      neu.view_wplanding          = this.view_wplanding ;          
      neu.view_wpother            = this.view_wpother   ;          
      neu.view_wpwaypoint         = this.view_wpwaypoint;
      neu.view_zoomtocutflight    = this.view_zoomtocutflight;
      neu.view_hidelegend         = this.view_hidelegend;    

      // The tile server index is copied as a number. It is range-checked only when JView_Map uses
      // it.
      neu.view_tileserver         = this.view_tileserver;

      neu.view_overlaytileserver  =this.view_overlaytileserver;
      neu.view_trackcolortype     = this.view_trackcolortype ; 
      neu.view_trackcolor         = this.view_trackcolor ; 

      neu.view_flightlevel        = this.view_flightlevel;

      neu.filtermode              = this.filtermode;
   }   


   /*===================================================================================================================================================
    * Toolbar actions section
    *==================================================================================================================================================*/
   private CAction action_next = new CButton(JLocale.International.getString("Next"),JCommon.GetImageIcon("/resource/pfeil_r.gif")){
      // Increments without a bound. JView_Photo wraps a number past the photo count back to 1.
      protected void action() {
         current_photo_nr=current_photo_nr+1;
         ReDraw();
      }
   };
   private CAction action_prev = new CButton(JLocale.International.getString("Previous"),JCommon.GetImageIcon("/resource/pfeil_l.gif")){
      // May reach 0. JView_Photo then wraps it to the last photo.
      protected void action() {
         current_photo_nr=current_photo_nr-1;
         ReDraw();
      }
   }; 
   private CAction action_timecorrection = new CButton(JLocale.International.getString("TimeCorrection"),JCommon.GetImageIcon("/resource/timedate.gif")){
      // Shows local start, landing and picture time, asks for a new shift, and applies it to one
      // photo or to all photos of the flight.
      protected void action() {
         // Time correction works only when exactly one flight is selected, because GetSelected()
         // is used for all of its data, and that flight has pictures.
         if (JFlightlist.flightlist.NumberOfFlightSelected()==1 && JFlightlist.flightlist.GetSelected().pictureheaderlist.size()>0) {

            // Local start is the logged start time plus the flight's UTC correction. Landing in
            // the text is that value plus the duration.
            JFlightTime start = JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get());
            
            String text="";
            text=text+JLocale.International.getString("TimeCorrectionInfo")+"\n";
            text=text+start+                                            " (" + JLocale.International.getString("Start").toString()       +")\n";
            text=text+start.add(JFlightlist.flightlist.GetSelected().duration.Get())+" (" + JLocale.International.getString("Landing").toString()     +")\n";
            // current_photo_nr is one-based, so the list index is one less. For example, photo 3
            // of 5 reads index 2.
            text=text+JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).pictureTime+" (" + JLocale.International.getString("PictureTime").toString()  +")";
             
            // The input is prefilled with the photo's current shift as text. Cancel returns null,
            // which ends the action without changes.
            String s = (String) JOptionPane.showInputDialog(
                  Main.frame,
                  text,
                  JLocale.International.getString("TimeCorrection"),
                  JOptionPane.PLAIN_MESSAGE,
                  JCommon.GetImageIcon("/resource/timedate.gif"),
                  null,
                  JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).timeshift.toString()
                  );
            if ((s!=null)) {
               // JOptionPane returns 1 (NO_OPTION) for No, which rewrites just the current photo,
               // and 0 (YES_OPTION) for Yes, which shifts every photo of the flight. Closing the
               // dialog (-1) changes no photo.
               int answer = JOptionPane.showConfirmDialog(Main.frame, JLocale.International.getString("AskForPictureTimeCorrection"),JLocale.International.getString("TimeCorrection"),JOptionPane.YES_NO_OPTION);
               // The Yes/No dialog answers NO_OPTION (1), YES_OPTION (0), or -1 when closed. Only
               // the first two branches below change anything.
               if (answer==JOptionPane.NO_OPTION) {
                  // user has pressed no / only one photo
                  JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).timeshift.SetTime(s);                        
                  // The shift is set before TransferGPStoPhoto runs, and the header is written
                  // last, so the stored header reflects the updated photo.
                  JFlightlist.flightlist.GetSelected().TransferGPStoPhoto(JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1));
                  JFlightDataContainer.WritePictureHeader(JFlightlist.flightlist.GetSelected(),JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1));
               } else if (answer==JOptionPane.YES_OPTION) {           
                  // user has pressed yes / all photos
                  for (int i=0;i<JFlightlist.flightlist.GetSelected().pictureheaderlist.size();i++) {
                     JFlightlist.flightlist.GetSelected().pictureheaderlist.get(i).timeshift.SetTime(s);
                     JFlightlist.flightlist.GetSelected().TransferGPStoPhoto(JFlightlist.flightlist.GetSelected().pictureheaderlist.get(i));
                     JFlightDataContainer.WritePictureHeader(JFlightlist.flightlist.GetSelected(),JFlightlist.flightlist.GetSelected().pictureheaderlist.get(i));
                  }                                  
               }
               // The photo on screen may be unchanged in number but changed in data, so the load
               // marker is cleared to force a reload.
               current_load_photo=-1;
               Main.Redraw(true, true, false, false, false);
            }
         }
      }
   };
   private CAction action_trash = new CButton(JLocale.International.getString("DeletePicture"),JCommon.GetImageIcon("/resource/trash.gif")){
      protected void action() {
            // Acts on the selected flight's photo list only when it is not empty. The index
            // removed is the photo being shown.
            if (JFlightlist.flightlist.GetSelected().pictureheaderlist.size()>0) {
               String[] Optionen = { 
                        JLocale.International.getString("Yes"),
                        JLocale.International.getString("No") 
                };
               // The two custom option labels make the dialog return 0 for Yes, 1 for No, or -1
               // when closed. Only 0 deletes.
               int    Auswahl = JOptionPane.showOptionDialog(null, 
                        JLocale.International.getString("AskDeletePicture"), 
                        JLocale.International.getString("Yes")+"/"+JLocale.International.getString("No"), 
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, Optionen, Optionen[0]
                      );     
               if (Auswahl==0) {
                  // After deletion, clearing the load marker makes JView_Photo reload. If the
                  // deleted photo was the last one, JView_Photo wraps the number to 1.
                  JFlightDataContainer.DeletePicture(JFlightlist.flightlist.GetSelected(),current_photo_nr-1);
                  current_load_photo=-1;
                  ReDraw();
               } 
            }
      }
   };
   private CAction action_addpicture = new CButton(JLocale.International.getString("AddPicture"),JCommon.GetImageIcon("/resource/imfoto.gif")){
      protected void action() {
         // JFlightlist picks and attaches the picture. The redraw then shows the new count in the
         // title and the photo buttons.
         JFlightlist.AddPictureToFlight();
         ReDraw();
      }
   };
   private CAction action_save = new CButton(JLocale.International.getString("SaveAsPicture"),JCommon.GetImageIcon("/resource/save.gif")){
      protected void action() {
         // Saving needs exactly one selected flight, because an internal save attaches the image
         // to GetSelected(). With any other count an information dialog appears instead.
         if (JFlightlist.flightlist.NumberOfFlightSelected()==1) {
            if (!(panel==null)) {
               // The photo view is excluded; any other panel class is rendered to an image.
               if (!(panel.getClass().equals(JPhotoPanel.class))) {
                  // The option dialog answers 0, 1 or closed, and each branch below overwrites
                  // this value.
                  String filename="dummy";
                  String name="";
                  // Default name for an internal save. View modes 1 and 6 match no case and leave
                  // it empty.
                  switch (viewmode) {
                     case 2:                 name=JLocale.International.getString("Height"); 
                                             break;
                     case 3:                 name=JLocale.International.getString("Distance"); 
                                             break;                   
                     case 4:                 name=JLocale.International.getString("Vario"); 
                                             break;  
                     case 5:                 name=JLocale.International.getString("Map"); 
                                             break;  
                     case 7:                 name=JLocale.International.getString("Statistics"); 
                                             break;                                                          
                     case 8:                 name=JLocale.International.getString("Heading"); 
                                             break;  
                     case 9:                 name=JLocale.International.getString("Logger"); 
                                             break;  
                     case 10:                name=JLocale.International.getString("Waypoints"); 
                                             break;                                                                                                                             
                     case 11:
                                             name=JLocale.International.getString("Acceleration"); 
                                             break;                          
                  }
                  Object[] options = {
                          JLocale.International.getString("Internal"),
                          JLocale.International.getString("External")
                  };
                  // Answer 0 saves inside the flight's data, 1 saves to a file the user picks, and
                  // CLOSED_OPTION cancels.
                  int    resp = JOptionPane.showOptionDialog( Main.frame, 
                          JLocale.International.getString("WhereToSave"), 
                          JLocale.International.getString("Question"),
                          JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                          null, options, options[0]
                        );
                  if (resp==0) {
                     // The name dialog starts with the view name and returns null on cancel.
                     filename=  JOptionPane.showInputDialog(JLocale.International.getString("AskForName"),name);
                     // An internal save first writes the image to the temp directory. Then it adds
                     // it to the selected flight and reloads the picture headers. Only after that
                     // is the temporary file removed with fos.rm(). A cancelled name dialog
                     // gives the "null.jpg" marker too.
                     filename=  filename==null?"null.jpg":Main.tmp_directory+filename+".jpg";
                  }
                  if (resp==1) {
                     // The chooser opens in the program's working directory.
                     String wd=System.getProperty("user.dir");
                     JFileChooser  fc  = new javax.swing.JFileChooser(wd);
                     // The filter lists folders and .jpg files only. It does not stop the user
                     // from typing another name.
                     fc.setFileFilter(new FileFilter() { 
                        public boolean accept(final File f) {
                           return f.isDirectory() || f.getAbsolutePath().endsWith(".jpg");
                        }
                      
                        public String getDescription() {
                           return "*.jpg";
                        } 
                     });
                     int result=fc.showDialog(Main.frame, JLocale.International.getString("SaveAs"));
                     if (result==JFileChooser.APPROVE_OPTION) {
                        try {
                           File file = fc.getSelectedFile().getCanonicalFile();
                           filename=file.getAbsolutePath();
                           // A missing extension is appended. For example, flight becomes
                           // flight.jpg, while flight.jpg stays as it is.
                           if (!(filename.endsWith(".jpg"))) filename=filename+".jpg";
                        } catch (IOException ex) {
                           JLogger.log.error("### Exception in SaveAsPicture: "+ex);
                        }                   
                     } else {
                       filename="null.jpg";
                     }
                  }
                  // A closed option dialog gets the same marker as a cancel, so nothing is
                  // written.
                  if (resp==JOptionPane.CLOSED_OPTION) filename="null.jpg";
                  
                  if (!(filename.equals("null.jpg"))) {
                     // The image has the panel's current on-screen size, and paint draws the live
                     // component into it off screen.
                     int    w=panel.getWidth();
                     int    h=panel.getHeight();
                     BufferedImage bi = new BufferedImage(w,h, BufferedImage.TYPE_INT_RGB);
                     Graphics2D big2d = bi.createGraphics();
                     panel.paint(big2d);
                     // Disposing the Graphics2D releases it once the image holds the rendering.
                     big2d.dispose();          
         
                     try {
                        TFile fos = new TFile(filename);
                        // ImageIO writes the RGB image as JPEG to the TrueZIP file.
                        ImageIO.write(bi, "JPEG",fos);
                        // For an internal save, the file must exist while it is added to the
                        // flight and the headers reload. It is removed only after that.
                        if (resp==0) {
                           JFlightDataContainer.AddResizePicture(filename,JFlightlist.flightlist.GetSelected(),-1,-1,false,new JFlightTime());
                           JFlightDataContainer.LoadPictureHeader(JFlightlist.flightlist.GetSelected());
                           fos.rm();
                        }
                     } catch(IOException e) {
                        JLogger.log.error("### Exception in JMapPanel.Save: "+e);
                     } 
                     
                     JLogger.log.info("JView.Save");
                     // A full redraw lets views that list photos pick up the picture just added.
                     Main.Redraw(true, false, false, false, false);
                  }
               }
            }
         } else {
            JOptionPane.showMessageDialog(null, 
                     JLocale.International.getString("MessageNoFlightSelect"), 
                     JLocale.International.getString("Information"), 
                     JOptionPane.INFORMATION_MESSAGE);         
         }
      }
   };      
   //Buttons um Kartenansicht umzuschalten
   CAction action_photo =      new CButton(JLocale.International.getString("Photos"),      JCommon.GetImageIcon("/resource/photos.gif")     )   {
      // Each view button only sets viewmode and calls ReDraw. ReDraw clears the old title-bar
      // actions and calls the matching JView_ method.
      protected void action() {
         viewmode=1;
         ReDraw();
      }
   };
   CAction action_height =     new CButton(JLocale.International.getString("Height"),      JCommon.GetImageIcon("/resource/height.gif")     )   {
      protected void action() {
         // Height view, which is also the mode a new view starts in.
         viewmode=2;
         ReDraw();
      }
   };
   CAction action_distance =   new CButton(JLocale.International.getString("Distance"),    JCommon.GetImageIcon("/resource/distance.gif")     ) {
      protected void action() {
         // Distance view.
         viewmode=3;
         ReDraw();
      }
   };        
   CAction action_vario =      new CButton(JLocale.International.getString("Vario"),       JCommon.GetImageIcon("/resource/vario.gif")     )    {
      protected void action() {
         // Vario view.
         viewmode=4;
         ReDraw();
      }
   };                
   
   CAction action_speed =      new CButton(JLocale.International.getString("Speed"),       JCommon.GetImageIcon("/resource/speed.gif"))    {
      protected void action() {
         // Speed view.
         viewmode=6;
         ReDraw();
      }
   };    
   
   CAction action_map =        new CButton(JLocale.International.getString("Map"),         JCommon.GetImageIcon("/resource/map.gif")     )  {
      protected void action() {
         // Map view. It is the only view that inserts the map preferences menu, which holds both
         // airspace export actions.
         viewmode=5;
         ReDraw();
      }
   };         
   CAction action_statistics = new CButton(JLocale.International.getString("Statistics"), JCommon.GetImageIcon("/resource/statistics.gif")    ) {
      protected void action() {
         // Statistics view; the x and y axis menus appear only here.
         viewmode=7;
         ReDraw();
      }
   };                     
   CAction action_heading = new CButton(JLocale.International.getString("Heading"), JCommon.GetImageIcon("/resource/heading.gif")    ) {
      protected void action() {
         // Heading view.
         viewmode=8;
         ReDraw();
      }
   };
   CAction action_logger = new CButton(JLocale.International.getString("Logger"), JCommon.GetImageIcon("/resource/logger.gif")    ) {
      protected void action() {
         // Logger view, which shows the application's log area.
         viewmode=9;
         ReDraw();
      }
   };
   CAction action_waypoints = new CButton(JLocale.International.getString("Waypoints"), JCommon.GetImageIcon("/resource/waypoint.gif")    ) {
      protected void action() {
         // Waypoint table view with its own toolbar.
         viewmode=10;
         ReDraw();
      }
   };
   
   CAction action_acceleration =      new CButton(JLocale.International.getString("Acceleration"),      JCommon.GetImageIcon("/resource/g.gif")     )   {
      protected void action() {
         // Acceleration view.
         viewmode=11;
         ReDraw();
      }
   };    
      
   //======================================
   // Action class Airspace settings
   //======================================   
   CAction action_airspacesettings = new CButton(JLocale.International.getString("AirSpaceSettings")+" ...", null){
      // Loads the current airspace flags and flight level into the dialog, shows it, then reads
      // every value back and redraws.
      protected void action() {
         JAirspaceSettings airspaceSettings=new JAirspaceSettings(Main.frame);
         airspaceSettings.jbox_label.setSelected(   JView.this.view_airspace_label);        
         airspaceSettings.jbox_c.setSelected(        JView.this.view_airspace_c);        
         airspaceSettings.jbox_d.setSelected(        JView.this.view_airspace_d);        
         airspaceSettings.jbox_ctr.setSelected(      JView.this.view_airspace_ctr);      
         airspaceSettings.jbox_danger.setSelected(   JView.this.view_airspace_danger);   
         airspaceSettings.jbox_restricted.setSelected(JView.this.view_airspace_restricted);
         airspaceSettings.jbox_tmz.setSelected(      JView.this.view_airspace_tmz);      
         airspaceSettings.jbox_wave.setSelected(     JView.this.view_airspace_wave);     
         airspaceSettings.jbox_other.setSelected(    JView.this.view_airspace_other);     
         airspaceSettings.filter.setValue(           JView.this.view_flightlevel);
         // The values are read right after Show() returns, and there is no check of how the dialog
         // was closed.
         airspaceSettings.Show();  
         
         JView.this.view_airspace_label     =airspaceSettings.jbox_label.isSelected();
         JView.this.view_airspace_ctr       =airspaceSettings.jbox_ctr.isSelected();
         JView.this.view_airspace_c         =airspaceSettings.jbox_c.isSelected();
         JView.this.view_airspace_d         =airspaceSettings.jbox_d.isSelected();
         JView.this.view_airspace_danger    =airspaceSettings.jbox_danger.isSelected();
         JView.this.view_airspace_restricted=airspaceSettings.jbox_restricted.isSelected();
         JView.this.view_airspace_tmz       =airspaceSettings.jbox_tmz.isSelected();
         JView.this.view_airspace_wave      =airspaceSettings.jbox_wave.isSelected();
         JView.this.view_airspace_other     =airspaceSettings.jbox_other.isSelected();         
         // The new flight level also changes which airspaces both export actions collect.
         JView.this.view_flightlevel        =airspaceSettings.filter.getValue();
         ReDraw();                  
      }
   }; 
   //======================================
   // Action class Airspace export
   //======================================   
   CAction action_exportairspace = new CButton(JLocale.International.getString("AirSpaceExport")+" ...", null){
      // Collects the airspaces at or above the flight-level threshold that are of an enabled class
      // and lie in the map's view. The user confirms them in a dialog, and they are written as an
      // OpenAir text file.
      protected void action() {
           ArrayList<JAirspace> exportlist=new ArrayList<JAirspace>();
           for (int anr=0;anr<Main.airspace.list.size();anr++) {
              // The cast to JMapPanel relies on the menu holding this action being inserted only
              // by JView_Map. A level of 200 compares each airspace with JAirspace("FL200"), and
              // only results >= 0 pass.
              if ((Main.airspace.list.get(anr).compareTo(new JAirspace("FL"+JView.this.view_flightlevel))>=0)   
                    && (((JMapPanel)panel).LuftraumCheck(Main.airspace.list.get(anr).AirspaceClassStr))  
                    && (((JMapPanel)panel).AirSpaceinView(anr))) {
                 exportlist.add(Main.airspace.list.get(anr));
                 // Every collected airspace starts ticked, and the dialog lets the user untick
                 // some.
                 exportlist.get(exportlist.size()-1).selected=true;
              }
           }
           JAirspaceSelectionDialog dialog=new JAirspaceSelectionDialog(Main.frame,exportlist);
           dialog.Show();
           // answer is true only when the user confirmed the selection dialog.
           if (dialog.answer) {
              String wd=System.getProperty("user.dir");
              JFileChooser  fc  = new javax.swing.JFileChooser(wd);
              fc.setFileFilter(new JCustomOPENAIRFilenameFilter());  
              int result=fc.showDialog(Main.frame, JLocale.International.getString("SaveAs"));
              if (result==JFileChooser.APPROVE_OPTION) {
                 // If the canonical path cannot be resolved, the file falls back to the name
                 // airspace in the working directory.
                 String filename="airspace";
                 try {
                    File file = fc.getSelectedFile().getCanonicalFile();
                    filename=file.getAbsolutePath();
                 } catch (IOException ex) {
                    JLogger.log.error("### Exception in AirSpaceExport: "+ex);
                 }
                 // The double extension is enforced. For example, alps becomes alps.openair.txt,
                 // while alps.openair.txt is kept.
                 if (!(filename.endsWith(".openair.txt"))) { filename=filename+".openair.txt"; }
                 
                 // first step: clean up / create a new clean / empty file
                 JLogger.log.debug("Export shown airspaces: "+filename);
                 BufferedWriter out;                 
                 try {
                    // Opening with append false truncates any existing file. The header is written
                    // and the file closed before any airspace is added, because each addToFile
                    // call opens the file by name.
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename, false),"UTF-8"));
                    out.write("* ************************************************************\n");
                    out.write("* ZenveFen airspace export\n");
                    out.write("* use at your own risk! \n");
                    out.write("* always consult the relevant publications for correct information. \n");
                    out.write("* charset: UTF8 \n");
                    out.write("* ************************************************************\n");
                    out.close();                
                 } catch (IOException ex) {
                    JLogger.log.error("### IOException: Could not write to: "+filename);
                    JOptionPane.showMessageDialog(null, ex.getMessage(), JLocale.International.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    // Stops on a header write failure, so no airspace is appended to a file that
                    // could not be created.
                    return;
                 }

                 
                 // second step: export
                 int counter=0;
                 // Only entries still ticked after the dialog are written. counter is the number
                 // reported to the user.
                 for (int anr=0;anr<exportlist.size();anr++) {
                    if (exportlist.get(anr).selected) {
                       JLogger.log.debug("Export Airspace: "+exportlist.get(anr).Name);
                       exportlist.get(anr).addToFile(filename);
                       counter++;
                    }
                 }
                 JOptionPane.showMessageDialog(null, JLocale.International.getString("AisSpaceExportMessage")+" "+counter, 
                          JLocale.International.getString("Information"), 
                          JOptionPane.INFORMATION_MESSAGE);                
              }           
           }	      
      }
   }; 

	
	//DeviceUSBAccess Action
	CAction action_exportairspacedevice = new CButton(JLocale.International.getString("AirSpaceExportDevice")+" ...",null){
		
		
		// Makes the same selection as the file export, but writes it to a temporary file, reads
		// that back into a JAirspaceArray and sends it to the configured device.
		protected void action() {			
			//Liste auswählen
			ArrayList<JAirspace> exportlist = new ArrayList<JAirspace>();

			//Standard nach Flughoehe
			for (int anr = 0;anr<Main.airspace.list.size();anr++){if (Main.airspace.list.get(anr).compareTo(new JAirspace("FL"+view_flightlevel))>=0 && (((JMapPanel) panel).LuftraumCheck(Main.airspace.list.get(anr).AirspaceClassStr)) && ((JMapPanel) panel).AirSpaceinView(anr)){exportlist.add(Main.airspace.list.get(anr));exportlist.get(exportlist.size()-1).selected =true;}}
			
			//Dialog
			JAirspaceSelectionDialog dialog = new JAirspaceSelectionDialog(Main.frame,exportlist);dialog.Show();
			
			// Nothing is exported when the selection dialog is cancelled.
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
					// The temporary file is removed when the JVM exits, not when this action ends.
					temp.deleteOnExit();
					String filename = temp.getAbsolutePath();
					JLogger.log.debug("Export shown airspaces: "+filename);

					// The header is written and closed first. The selected airspaces are then
					// appended by name, exactly as in the file export.
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename,false),"UTF-8"));
					out.write("* ************************************************************\n");  
					out.write("* ZenveFen airspace export\n");  
					out.write("* use at your own risk! \n");  
					out.write("* always consult the relevant publications for correct information. \n"); 
					out.write("* charset: UTF8 \n");   
					out.write("* ************************************************************\n");
					out.close();
					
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
					// The device receives what the temporary file holds after re-import, so the
					// device gets the same set as a file export would.
					Main.DeviceSettings.device.SendAirspace(airspace);
        			// The count reported is the number of ticked airspaces written, not the number
        			// the device accepted.
        			JOptionPane.showMessageDialog(null, JLocale.International.getString("AisSpaceExportMessage")+" " + counter, JLocale.International.getString("Information"), JOptionPane.INFORMATION_MESSAGE);
					} 
	    		catch (IOException ex) {JLogger.log.error("### Exception in AirSpaceExport: "+ex);};
				}						
			}
	};
	
	//Kartenansicht Actions
	CCheckBox action_minimap = new CCheckBox(JLocale.International.getString("ShowMiniMap"),null){
		// set marks a change made through setSelected from code. changed() then updates the field
		// but skips ReDraw, so ReDraw's own syncing of checkboxes cannot start another redraw.
		boolean set = false;
		// A user toggle stores the new state and redraws. After a change from code, the flag is
		// cleared for the next event.
		protected void changed() {view_minimap = isSelected();
			if (!set){ReDraw();}
			set=false;}
      
		// The flag is raised only when the state really changes. Setting the value it already has
		// causes no event, so the flag is never left raised.
		public void setSelected(boolean selected)
        	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};
        	
    /**
     * Zoom control toggle, with the same guarded pattern as the minimap checkbox.
     */
    CCheckBox action_zoom = new CCheckBox(JLocale.International.getString("ShowZoomControl"),null){
		boolean set = false;
		protected void changed() {view_zoom = isSelected();
			if (!set){ReDraw();}
			set=false;}
        	
        public void setSelected(boolean selected)
        	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};
			
	/**
	 * Ruler toggle. Its field reaches the map on the next JView_Map.
	 */
	CCheckBox action_ruler = new CCheckBox(JLocale.International.getString("ShowRuler"),null){
		boolean set = false;
		protected void changed() {view_showruler = isSelected();
			if (!set){ReDraw();}
			set=false;}
        	
        public void setSelected(boolean selected)
        	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};        	
        
        /**
         * Contest track toggle for the map.
         */
        CCheckBox action_showOLC = new CCheckBox(JLocale.International.getString("ShowOLC"),null){
   		boolean set = false;
   		protected void changed() {view_showolc = isSelected();
   			if (!set){ReDraw();}
   			set=false;}
           	
           public void setSelected(boolean selected)
           	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};         	
           	
           /**
            * Task toggle for the map.
            */
           CCheckBox action_showTask = new CCheckBox(JLocale.International.getString("ShowTask"),null){
     		boolean set = false;
     		protected void changed() {view_showtask = isSelected();
     			if (!set){ReDraw();}
     			set=false;}
             	
             public void setSelected(boolean selected)
             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};           	   
	
           /**
            * Reduce-log-points toggle, copied into JMapPanel on redraw.
            */
           CCheckBox action_reducelogpoints = new CCheckBox(JLocale.International.getString("Reducelogpointnumber"),null){
     		boolean set = false;
     		protected void changed() {view_reducelogpoints = isSelected();
     			if (!set){ReDraw();}
     			set=false;}
             	
             public void setSelected(boolean selected)
             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};

           /**
            * Launch site waypoint toggle; these five waypoint boxes sit in the ShowWaypoints
            * submenu.
            */
           CCheckBox action_wplaunch = new CCheckBox(JLocale.International.getString("LaunchSite"),null){
     		boolean set = false;
     		protected void changed() {view_wplaunch = isSelected();
     			if (!set){ReDraw();}
     			set=false;}
             	
             public void setSelected(boolean selected)
             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};       
             
	           /**
	            * Landing site waypoint toggle.
	            */
	           CCheckBox action_wplanding = new CCheckBox(JLocale.International.getString("LandingSite"),null){
	     		boolean set = false;
	     		protected void changed() {view_wplanding = isSelected();
	     			if (!set){ReDraw();}
	     			set=false;}
	             	
	             public void setSelected(boolean selected)
	             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};           
	
	             /**
	              * Toggle for other waypoints.
	              */
	             CCheckBox action_wpother = new CCheckBox(JLocale.International.getString("Other"),null){
	     		boolean set = false;
	     		protected void changed() {view_wpother = isSelected();
	     			if (!set){ReDraw();}
	     			set=false;}
	             	
	             public void setSelected(boolean selected)
	             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};  
	     
	            /**
	             * Thermal waypoint toggle.
	             */
	            CCheckBox action_wpthermal = new CCheckBox(JLocale.International.getString("Thermal"),null){
	     		boolean set = false;
	     		protected void changed() {view_wpthermal = isSelected();
	     			if (!set){ReDraw();}
	     			set=false;}
	             	
	             public void setSelected(boolean selected)
	             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};
	             
	              /**
	               * Plain waypoint toggle.
	               */
	              CCheckBox action_wpwaypoint = new CCheckBox(JLocale.International.getString("Waypoint"),null){
	     		boolean set = false;
	     		protected void changed() {view_wpwaypoint = isSelected();
	     			if (!set){ReDraw();}
	     			set=false;}
	             	
	             public void setSelected(boolean selected)
	             	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};  	             
	             
           /**
            * Auto map toggle. It takes effect only when a new map panel is created, through
            * SetNew.
            */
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
          			// The map panel is updated directly, not only on the next JView_Map. The class
          			// check keeps the cast from failing in chart or photo views.
          			if (panel!=null){if (panel.getClass().equals(JMapPanel.class)) {((JMapPanel)panel).view_antialias = view_antialias;}}
          			if (!set){ReDraw();}
          			set=false;}
                  	
                  public void setSelected(boolean selected)
                  	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};  
                  	
             /**
              * Master airspace toggle for the map.
              */
             CCheckBox action_ShowAirspace = new CCheckBox(JLocale.International.getString("ShowAirspace"),null){
           		boolean set = false;
           		protected void changed() {ShowAirspace = isSelected();
           			if (!set){ReDraw();}
           			set=false;}
                   	
                   public void setSelected(boolean selected)
                   	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};               	
           
                  
              //Track Darstellung Action
                  CRadioButton trackcolortyp0 = new CRadioButton(JLocale.International.getString("Vario"),null){
              		// Track colouring by vario (0), height (1), speed (2) or distance (3). Each
              		// button writes its value only when it becomes selected, so the sibling losing
              		// selection leaves the field alone.
              		boolean set = false;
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
                  /**
                   * Speed colouring, value 2.
                   */
                  CRadioButton trackcolortyp2 = new CRadioButton(JLocale.International.getString("Speed"),null){
                  		boolean set = false;
                  		protected void changed() {if (isSelected()){view_trackcolortype = 2;}
                  			if (!set){ReDraw();}
                  			set=false;}
                          	
                          public void setSelected(boolean selected)
                          	{if (isSelected() != selected){set = true;super.setSelected(selected);}}}; 
                      /**
                       * Distance colouring, value 3.
                       */
                      CRadioButton trackcolortyp3 = new CRadioButton(JLocale.International.getString("Distance"),null){
                      		boolean set = false;
                      		protected void changed() {if (isSelected()){view_trackcolortype = 3;}
                      			if (!set){ReDraw();}
                      			set=false;}
                              	
                            public void setSelected(boolean selected)
                              	{if (isSelected() != selected){set = true;super.setSelected(selected);}}}; 
               //Action Trackcolors
                  CRadioButton trackcolor0 = new CRadioButton("hot",null){
               		// Colour scale radio buttons, values 0 to 2 in the order hot, hsv,
               		// psychedelic. They use the same guarded redraw as the checkboxes.
               		boolean set = false;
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
           
           /**
            * Holds the eleven view buttons. ReDraw marks the active one with setSelection before
            * building the view.
            */
           CDropDownButton viewmenu = new CDropDownButton(JLocale.International.getString("View"),JCommon.GetImageIcon("/resource/view.gif"));

           //Filter          
           CRadioButton action_mittelung1 = new CRadioButton(JLocale.International.getString("Filter1"),null){protected void changed() {if (isSelected()){filtermode = 0;ReDraw();}}};
           /**
            * The filter buttons have no set flag, so selecting one from code in ReDraw triggers
            * another redraw when the selection actually changes. Values: 0 raw, 1 ten-second
            * blocks, 2 thirty-second blocks.
            */
           CRadioButton action_mittelung2 = new CRadioButton(JLocale.International.getString("Filter2"),null){protected void changed() {if (isSelected()){filtermode = 1;ReDraw();}}};
           CRadioButton action_mittelung3 = new CRadioButton(JLocale.International.getString("Filter3"),null){protected void changed() {if (isSelected()){filtermode = 2;ReDraw();}}};
           /**
            * Makes the three filter choices exclusive.
            */
           CRadioGroup group_mittelung = new CRadioGroup();
           
           /**
            * Inserted into the title bar by the time-series chart views only.
            */
           CDropDownButton mittelungmenu = new CDropDownButton(JLocale.International.getString("Filter"),JCommon.GetImageIcon("/resource/filter.gif"));
        
           //TileLoader
           CRadioGroup group_tileserver = new CRadioGroup();
           /**
            * Filled in the constructor with radio buttons owned by Main.tileServerList, so the
            * buttons are shared with other views.
            */
           CMenu tileservermenu = new CMenu("TileServer",null);
           
           //TileLoader für Overlays
           CMenu overlaytileservermenu = new CMenu("OverlayTileServer",null);
           
           /**
            * Submenu holding the five waypoint type checkboxes.
            */
           CMenu viewwaypointmenu = new CMenu(JLocale.International.getString("ShowWaypoints"),null);
           
           //Track Darstellung
           CRadioGroup group_trackcolortype = new CRadioGroup();
           /**
            * Submenu for the track colouring type, with exclusive selection through its group.
            */
           CMenu trackcolortypemenu = new CMenu(JLocale.International.getString("Tracktype"),null);
           
           //Trackcolors
           CRadioGroup group_trackcolor = new CRadioGroup();
           /**
            * Submenu for the colour scale.
            */
           CMenu trackcolormenu = new CMenu(JLocale.International.getString("Trackcolor"),null);
           
           //Statistik
           	//x-Achse	
           CDropDownButton statistics_x = new CDropDownButton(JLocale.International.getString("XAxis"),JCommon.GetImageIcon("/resource/stat_x.gif"));
           
           /**
            * The x-axis buttons are built in the constructor, one per name and listed in sorted
            * order.
            */
           CRadioGroup group_statistics_x = new CRadioGroup();
           CRadioButton[] action_statistics_x;
           /**
            * The trailing index comments are the xaxismode values that JView_Statistics switches
            * on. Reordering this array changes what each mode means.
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
           /**
            * Sorted copy used for button labels and for mapping xaxismode back to a button in
            * ReDraw.
            */
           String[] action_statistics_x_buttoname_sort;
           
           //y-Achse
           CDropDownButton statistics_y = new CDropDownButton(JLocale.International.getString("YAxis"),JCommon.GetImageIcon("/resource/stat_y.gif"));
           
           /**
            * Exclusive group for the y-axis buttons.
            */
           CRadioGroup group_statistics_y = new CRadioGroup();
           CRadioButton[] action_statistics_y;
           /**
            * The trailing index comments are the yaxismode values. Both the value switch and the
            * axis label switch in JView_Statistics key on them.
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
           /**
            * Sorted copy of the y-axis names, used like its x-axis counterpart.
            */
           String[] action_statistics_y_buttoname_sort;
           //Diagramm Einstellungen
           CDropDownButton diagrammeinstellungmenu = new CDropDownButton(JLocale.International.getString("Preferences"),JCommon.GetImageIcon("/resource/preferences.gif"));
           
           /**
            * Zoom-to-cut-flight toggle in the chart preferences menu.
            */
           CCheckBox action_zoomtocutflight = new CCheckBox(JLocale.International.getString("Zoomtocutflight"),null){
      		boolean set = false;
      		protected void changed() {view_zoomtocutflight = isSelected();
      			if (!set){ReDraw();}
      			set=false;}
                   	
                public void setSelected(boolean selected)
                   	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};  
                   
                /**
                 * Hide-legend toggle in the chart preferences menu.
                 */
                CCheckBox action_hidelegend = new CCheckBox(JLocale.International.getString("HideLegend"),null){
           		boolean set = false;
           		protected void changed() {view_hidelegend = isSelected();
           			if (!set){ReDraw();}
           			set=false;}
                        	
                     public void setSelected(boolean selected)
                        	{if (isSelected() != selected){set = true;super.setSelected(selected);}}};    	        
           
                        
                
                   CCheckBox action_viewrelativetime = new CCheckBox(JLocale.International.getString("ViewRelativetime"),null){
                		 		boolean set = false;
                		 		// JFlightDataContainer.view_relativetime is a static field, so the
                		 		// setting is shared by every view. That is why the broader
                		 		// Main.Redraw runs instead of this view's ReDraw.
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
                   		// Uses the domain range currently visible, so the cut keeps what the user
                   		// has zoomed or panned to.
                   		org.jfree.data.Range axisrange = t_chart.getXYPlot().getDomainAxis().getRange();
                   		// Start is the lower bound minus 00:00:00 on Main.refdatum, in seconds
                   		// rounded to the nearest. A bound 36,000,400 ms after that midnight
                   		// becomes 36000 s, that is 10:00:00.
                   		JFlightTime start = new JFlightTime(Math.round((axisrange.getLowerBound()-(new JFlightTime(0,0,0).GetMillisecond(Main.refdatum)))/1000d));
                   		// Duration is the rounded upper bound minus the rounded lower bound, both
                   		// in seconds. For example, a range from 10:00:00 to 11:30:00 gives 5400 s.
                   		JFlightTime duration = new JFlightTime(Math.round((axisrange.getUpperBound())/1000d)).minus(new JFlightTime(Math.round((axisrange.getLowerBound())/1000d)));
                   		// The cut button is inserted only by JView_Height and only when one flight
                   		// is selected, so GetSelected() is the charted flight.
                   		JFlightlist.flightlist.GetSelected().CutFlight(start,duration);
                   		}
                   	};
                   	//Waypoint B Actions
                   	// @@@@@@@@@@@@@@@@@@@@@@@@@@@ Waypoints @@@@@@@@@@@@@@@@@@@@@@@@@@@@
                   	private CAction action_waypoint_trash = new CButton(JLocale.International.getString("DeleteWaypoint"),JCommon.GetImageIcon("/resource/trash.gif")){protected void action(){Main.WayPointTable.DeleteSelected();}};
            	   /**
            	    * A new waypoint starts at coordinates 0, 0, height 0, with the name "name" and
            	    * an empty second text.
            	    */
            	   private CAction action_waypoint_add = new CButton(JLocale.International.getString("AddWaypoint"),JCommon.GetImageIcon("/resource/addwpt.gif")){protected void action(){Main.WayPointTable.Add(new JWayPoint(0d,0d,0d,"name",""));}};
                   /**
                    * Import, export and device transfer are delegated to the shared waypoint table
                    * and device settings.
                    */
                   private CAction action_waypoint_import = new CButton(JLocale.International.getString("ImportWaypoint"),JCommon.GetImageIcon("/resource/importwpt.gif")){protected void action(){Main.WayPointTable.Import();}};     	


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
	    	Main.WayPointTable.Export(false);
	    }
	};

	/**
	 * Editable combo box for filtering waypoints. The constructor registers its title-bar renderer
	 * and its listeners.
	 */
	JCustomComboBoxButton2 waypoint_filterfield = new JCustomComboBoxButton2();

	/**
	 * Reacts only to the localized NewFlight command text, which adds an empty flight.
	 */
	public void actionPerformed(ActionEvent e) {
	    String cmd = e.getActionCommand();
	    if (cmd.equals(JLocale.International.getString("NewFlight"))) {
	    	JFlightlist.AddEmptyFlight();
	    }
	}

	public JView(JSettingsfile factory){
		super(factory);
		
	    // Closing the view removes it instead of hiding it.
	    this.setRemoveOnClose(true);
	    this.setCloseable(true);
	    this.setExternalizable(true);
	    this.setMaximizable(true);
	    
	    this.setMaximizable(true);
	    // A new view docks at the bottom, taking half the height.
	    this.setLocation(CLocation.base().normalSouth(.5));
		
		//Ansichts Aktionen
		viewmenu.add(action_photo);
		// The order added here is the order of the view dropdown.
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
		// Setting from code goes through the guarded setSelected, so construction starts no
		// redraw.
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
				
		// This menu is inserted into the title bar only by JView_Map. The two export actions in it
		// therefore always find a JMapPanel.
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
		mapeinstellungmenu.add(action_exportairspacedevice);
		
	    // Chart preferences, inserted by the time-series chart views.
	    diagrammeinstellungmenu.add(action_viewrelativetime);
	    diagrammeinstellungmenu.add(action_zoomtocutflight);
	    diagrammeinstellungmenu.add(action_hidelegend);
	    // Starts from the shared static relative-time flag, not a per-view field.
	    action_viewrelativetime.setSelected((JFlightDataContainer.view_relativetime ));
	    
	    action_zoomtocutflight.setSelected(view_zoomtocutflight);
	    action_hidelegend.setSelected(view_hidelegend);
	    

	    // The group keeps exactly one filter choice selected.
	    group_mittelung.add(action_mittelung1);
	    group_mittelung.add(action_mittelung2);
	    group_mittelung.add(action_mittelung3);
	    
	    
	    mittelungmenu.add(action_mittelung1);
	    mittelungmenu.add(action_mittelung2);
	    mittelungmenu.add(action_mittelung3);

	    //tileservermenu
	    
	    for (int i=0;i<Main.tileServerList.size();i++){
	    	// The tile server buttons belong to Main's list. Each view adds them to its own group
	    	// and menu.
	    	group_tileserver.add(Main.tileServerList.get(i).rbutton);
		    tileservermenu.add(Main.tileServerList.get(i).rbutton);
	    }

	    for (int i=0;i<Main.OverlayTileServerList.size();i++){
	    	// Overlay buttons go into no group, so several overlays can be on at once.
	    	overlaytileservermenu.add(Main.OverlayTileServerList.get(i).cbutton);
	    }
		
	    // Both tile submenus come after the items added above.
	    mapeinstellungmenu.add(tileservermenu);
	    mapeinstellungmenu.add(overlaytileservermenu);

	    //trackcolortype
	    
        group_trackcolortype.add(trackcolortyp0);
	    // Each radio button goes into its group, for exclusivity, and into its submenu, for
	    // display.
	    trackcolortypemenu.add(trackcolortyp0);
	    
        group_trackcolortype.add(trackcolortyp1);
	    trackcolortypemenu.add(trackcolortyp1);

	    group_trackcolortype.add(trackcolortyp2);
	    trackcolortypemenu.add(trackcolortyp2);

	    group_trackcolortype.add(trackcolortyp3);
	    trackcolortypemenu.add(trackcolortyp3);

	    mapeinstellungmenu.add(trackcolortypemenu);

	    
	    // Colour scale buttons, grouped the same way.
	    group_trackcolor.add(trackcolor0);
	    trackcolormenu.add(trackcolor0);

	    group_trackcolor.add(trackcolor1);
	    trackcolormenu.add(trackcolor1);

	    group_trackcolor.add(trackcolor2);
	    trackcolormenu.add(trackcolor2);

	    mapeinstellungmenu.add(trackcolormenu);

		// A sorted copy is kept apart because the unsorted order defines the mode numbers.
		action_statistics_x_buttoname_sort =  new String[action_statistics_x_buttoname.length];
		System.arraycopy(action_statistics_x_buttoname, 0, action_statistics_x_buttoname_sort, 0, action_statistics_x_buttoname.length);
		Arrays.sort(action_statistics_x_buttoname_sort);

		// buttons are listed sorted; the axis mode is the index in the unsorted name list
		action_statistics_x = new CRadioButton[action_statistics_x_buttoname.length];
		// Button i gets the i-th sorted name. changed() maps that label back to its position in
		// the unsorted array, which is the mode value. If the Country label sorted first, button 0
		// would set xaxismode 18.
		for (int i=0;i<action_statistics_x_buttoname.length;i++){
			action_statistics_x[i] = new CRadioButton(action_statistics_x_buttoname_sort[i],null) {
				protected void changed() {
				    if (isSelected()) {
				        // indexOf returns the first match, so two equal labels would both map to
				        // the lower mode.
				        xaxismode = Arrays.asList(action_statistics_x_buttoname).indexOf(getText());
				        // Outside the statistics view the choice is only stored and takes effect
				        // when statistics are next shown.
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

		// Same sorted-label scheme for the y axis.
		action_statistics_y = new CRadioButton[action_statistics_y_buttoname.length];
		for (int i=0;i<action_statistics_y_buttoname.length;i++){
			action_statistics_y[i] = new CRadioButton(action_statistics_y_buttoname_sort[i],null) {
				protected void changed() {
				    if (isSelected()) {
				        // Maps the sorted label back to its unsorted index, which becomes
				        // yaxismode.
				        yaxismode = Arrays.asList(action_statistics_y_buttoname).indexOf(getText());
				        if (viewmode == 7) ReDraw();
				    }
				}
			};
			statistics_y.add(action_statistics_y[i]);
			group_statistics_y.add(action_statistics_y[i]);
		}	    

	    addSeparator();
	    // The view dropdown is never removed by ReDraw, so it stays in the title bar in every
	    // mode.
	    addAction(viewmenu);
	    
	    //drawmanyflights
	    addSeparator();
	    
		DrawManyFlightSelectedButton.addActionListener( 
		    	new ActionListener() {
			        @Override 
			        public void actionPerformed( ActionEvent e ){
			      	      String cmd = e.getActionCommand();
		    	    // A JButton's default action command is its text, so this matches the
		    	    // localized button label.
		    	    if (cmd.equals( JLocale.International.getString("DrawManyFlightSelected"))){
		    		  // The flag lets the chart and map views skip the too-many-flights check
		    		  // until the selection drops below the limit.
		    		  DrawManyFlightSelected = true;
		    	      ReDraw();
		    	    }

			        }
			      }
				);		

	    // Linked once here. AddCrossHair only reattaches the overlay to whatever chart panel is
	    // current.
	    chart_overlay.addDomainCrosshair(chart_crosshair);

	    this.setTitleText(JLocale.International.getString("View"));
	    
		ActionViewConverter actions = Main.control.intern().getController().getActionViewConverter();
		// Registers how the custom combo box action is drawn when it sits in a dockable's title
		// bar.
		actions.putClient(JCustomComboBoxButton2.CUSTOM_TYPE1, ViewTarget.TITLE, waypoint_filterfield.viewgenerator);

		// When an entry is picked, the search text is lowercased and trimmed. It goes to the top
		// of the history unless already present ignoring case, and then filters the table.
		waypoint_filterfield.box.addItemListener(new ItemListener() {
		      public void itemStateChanged(ItemEvent e) {
		  	    if (e.getStateChange() == ItemEvent.SELECTED) {
		  	    	String search = e.getItem().toString().toLowerCase().trim();
					JComboBox box = (JComboBox) e.getSource();
		  	        boolean donotaddagain = false;
		            for(int i=0;i<box.getItemCount();i++){
		            	// Matching is case-insensitive. Picking Alps when alps is listed adds
		            	// nothing new.
		            	if (search.equals(box.getItemAt(i).toString().toLowerCase())) donotaddagain = true;
		            }
		  	        if (!donotaddagain) {
		  	        	// Inserting at 0 keeps the most recent search first.
		  	        	box.insertItemAt(e.getItem(), 0);
		  	        }
		  	    	
		  	    	Main.WayPointTable.Filter(search);
		  	    }
		  	  }
			});

		
		// Enter filters with the editor's current text but adds nothing to the history; only a
		// picked item is added.
		waypoint_filterfield.box.getEditor().getEditorComponent().addKeyListener(new KeyListener() {
		    public void keyTyped(KeyEvent e) { 
		    }
		    public void keyPressed(KeyEvent e) { }
		    public void keyReleased(KeyEvent e) {
		      int key = e.getKeyCode();
		      if (key == KeyEvent.VK_ENTER ) {
		  	    	// The editor item is cast to String, since typed text is what the editor
		  	    	// holds.
		  	    	String search = (String) waypoint_filterfield.box.getEditor().getItem();
		  	    	search = search.toLowerCase().trim();
		    	Main.WayPointTable.Filter(search);
		      }
		    }
		  });		    

	};	

	/**
	 * Syncs the menus with the fields, removes the context actions, resets the many-flights
	 * confirmation when the selection is small, and calls the JView_ method for viewmode.
	 */
	public void ReDraw(){
			// Each call goes through the guarded setSelected, so syncing does not recurse into
			// ReDraw.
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
	        
	        // Values outside 0 to 3 select no radio button and leave the group as it was.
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
	        
			// The filter buttons lack the guard flag, so a change made here is followed by one
			// more redraw from their changed().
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

			// Maps the stored mode to its name, finds that name in the sorted list, and selects
			// the button at that position. xaxismode 7 selects whichever button is labelled with
			// the Year name.
			action_statistics_x[Arrays.asList(action_statistics_x_buttoname_sort).indexOf(action_statistics_x_buttoname[xaxismode])].setSelected(true);
			action_statistics_y[Arrays.asList(action_statistics_y_buttoname_sort).indexOf(action_statistics_y_buttoname[yaxismode])].setSelected(true);
	        
	        // Removes every context action any view may have inserted, so each JView_ method
	        // starts from the view dropdown alone.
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
	        this.removeAction(waypoint_filterfield.customaction);
	        
	        // Confirmation lapses once the selection is below the limit. At exactly the limit it
	        // stays, which matches the views' check of more than the limit.
	        if (JFlightlist.flightlist.NumberOfFlightSelected()<Main.MAXVIEWFLIGHT) DrawManyFlightSelected = false;

			// Values outside 1 to 11 redraw nothing and leave the current panel on screen.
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
	 * Shows the selected flight's photos one at a time, with navigation, deletion and time
	 * correction buttons when photos exist.
	 */
	public void JView_Photo(){

		viewmode = 1;
		this.setTitleText(JLocale.International.getString("Photos"));
	 	this.setTitleIcon(JCommon.GetImageIcon("/resource/photos.gif"));

		// With zero or several flights selected, the panel is only hidden, whatever its class, and
		// no photo actions are inserted.
		if (JFlightlist.flightlist.NumberOfFlightSelected() != 1){
			if (panel != null) panel.setVisible(false);
		}else{
			// A different flight restarts at photo 1 and forces a load.
			if (photo_flugnummer != JFlightlist.flightlist.GetSelected().flightnumber){
				current_photo_nr = 1;
				current_load_photo = -1;
			}
			
			int photoanzahl = JFlightlist.flightlist.GetSelected().pictureheaderlist.size();
			
			// Zero photos sets the number to 0, which the title and the loading branch treat as no
			// photo.
			if (photoanzahl==0) current_photo_nr =0;
			else{
				// Wraps around both ways. With 5 photos, next from 5 gives 6 and then 1; previous
				// from 1 gives 0 and then 5.
				if (current_photo_nr>photoanzahl) current_photo_nr =1;
				if (current_photo_nr<1) current_photo_nr = photoanzahl;
			}

			
			// The title shows position and count, such as 3/5 followed by the localized word for
			// photos, or only the count when there is none.
			if (current_photo_nr>0)this.setTitleText(String.valueOf(current_photo_nr)+"/"+String.valueOf(photoanzahl)+" "+JLocale.International.getString("Photos")); 
			else this.setTitleText(String.valueOf(photoanzahl)+" "+JLocale.International.getString("Photos")); 
			
			
			//erstmal nur wenn man das erste Mal das PhotoPaneel benutzt
			if (panel == null) {
				// Created on first use; the load marker is cleared because the new panel holds no
				// image.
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
			
			// Each insert at position 0 pushes earlier ones right, so the bar reads previous,
			// next, trash, time correction, add picture.
			this.insertAction(0,action_addpicture);
			
			if (photoanzahl>0){
				this.insertAction(0,action_timecorrection);
				this.insertAction(0,action_trash);
				this.insertAction(0,action_next);
				this.insertAction(0,action_prev);
			}

			if (current_photo_nr>0) {
				// Loads only when the shown number changed, so toggling other settings does not
				// reload the picture.
				if (current_photo_nr != current_load_photo){
					current_load_photo = current_photo_nr;
					// Records which flight's photo is loaded before the loading thread starts.
					photo_flugnummer = JFlightlist.flightlist.GetSelected().flightnumber;
						((JPhotoPanel) panel).GetPictureThread(JFlightlist.flightlist.GetSelected(),current_photo_nr-1);
						((JPhotoPanel) panel).SetImageIcon(true,
								JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).isGPS(),
								JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).isTime(),
								JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).isTimeGPS(),
								JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).externalfilename != null);
				}
				// Repaint and show are queued on the Swing event thread, after the current event
				// completes.
				SwingUtilities.invokeLater(new Runnable() {
	                public void run() {
	  					JView.this.panel.repaint();
	  					JView.this.panel.setVisible(true);
	                }
	            });		
			}else{
	  			((JPhotoPanel) panel).SetImageIcon(false,false,false,false,false);

	  			// With no photo, the marker is cleared so the first photo added later loads.
	  			current_load_photo = -1;

	  			SwingUtilities.invokeLater(new Runnable() {
	                public void run() {
	  					JView.this.panel.repaint();
	  					JView.this.panel.setVisible(true);
	  	            }
	            });		
			}
			
			// Stored again so that the next call can detect a change of flight.
			photo_flugnummer = JFlightlist.flightlist.GetSelected().flightnumber;
		}
		
	}


	/**
	 * Shows the shared crosshair, reattaches the overlay and mouse listener to the current
	 * ChartPanel, and styles the crosshair line.
	 */
	public void AddCrossHair()
	{
		// The statistics, logger and waypoint views hide the crosshair, so it is made visible
		// again here.
		chart_crosshair.setVisible(true);
		((ChartPanel) panel).removeOverlay(chart_overlay);
		((ChartPanel) panel).addOverlay(chart_overlay);
				
		// Adds Main.MouseListener only when the panel has no chart mouse listener yet, since a
		// reused ChartPanel would otherwise collect duplicates.
		EventListener Listeners[] = ((ChartPanel) panel).getListeners(ChartMouseListener.class);
		if (Listeners.length<1) {
			((ChartPanel) panel).addChartMouseListener(Main.MouseListener);
		}		
		// The chart's own menu would cover the right click that opens the listener's cut menu.
		((ChartPanel) panel).setPopupMenu(null);

		// Width 2, with dashes of 3 units on and 6 off.
		Stroke s = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f , new float[] { 3.0f, 6.0f }, 0.0f);
		chart_crosshair.setStroke(s);
		chart_crosshair.setPaint( Color.ORANGE );
	}
	
	/**
	 * Sets the x range from the data: start to landing for a single cut-zoomed flight, otherwise
	 * the earliest to latest point over all series. Under relative time with several flights, it
	 * starts at midnight instead.
	 */
	private void SetXAxisRange( TimeSeriesCollection t_dataset )
	{
		// Only series 0 is tested for more than one point. An empty dataset leaves the automatic
		// range.
		if( t_dataset.getSeriesCount()>0 ) {
			if( t_dataset.getSeries(0).getItemCount() > 1 ) { // more than one point!
				if( view_zoomtocutflight && JFlightlist.flightlist.numberofselectedflights == 1 ) {
					long min,max;
					// Start and landing are the logged start plus UTC correction, and that plus
					// the duration, in the same milliseconds as the plotted points.
					min = JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get()).GetMillisecond(Main.refdatum);
					max = JFlightlist.flightlist.GetSelected().startTime.Get().add((JFlightlist.flightlist.GetSelected().UTCCorrection.Get().add(JFlightlist.flightlist.GetSelected().duration.Get()))).GetMillisecond(Main.refdatum);
					t_chart.getXYPlot().getDomainAxis().setRange( min,max );
				} else {
					if( t_dataset.getSeries(0).getItemCount() > 0 ) {
						// Start on the x-axis:
						long min;
						// A TimeSeries keeps items in time order, so the first and last items are
						// each series' extremes.
						long max = t_dataset.getSeries(0).getDataItem(t_dataset.getSeries(0).getItemCount()-1).getPeriod().getFirstMillisecond();
						min = t_dataset.getSeries(0).getDataItem(0).getPeriod().getFirstMillisecond();
						// Widens min and max over the remaining series. With two flights covering
						// 10:00–11:00 and 10:30–12:00, the range becomes 10:00–12:00.
						for (int i=1;i<t_dataset.getSeriesCount();i++) {
							if( t_dataset.getSeries(i).getDataItem(t_dataset.getSeries(i).getItemCount()-1).getPeriod().getFirstMillisecond()>max ) {
								max = t_dataset.getSeries(i).getDataItem(t_dataset.getSeries(i).getItemCount()-1).getPeriod().getFirstMillisecond();
							}
							if( t_dataset.getSeries(i).getDataItem(0).getPeriod().getFirstMillisecond()<min ) {
								min = t_dataset.getSeries(i).getDataItem(0).getPeriod().getFirstMillisecond();								
							}
						}
						// Under relative time each series was shifted so its start sits at 00:00
						// on the reference date. The axis therefore starts there, not at the
						// earliest point.
						if( JFlightlist.flightlist.numberofselectedflights != 1 && JFlightDataContainer.view_relativetime ) {
							t_chart.getXYPlot().getDomainAxis().setRange( (new JFlightTime(0,0,0)).GetMillisecond(Main.refdatum), max );
						} else {
							t_chart.getXYPlot().getDomainAxis().setRange( min,max );			
						}
					}
				}
			} // Endif -- more than one point!
		}
		((XYLineAndShapeRenderer)t_chart.getXYPlot().getRenderer()).setDrawSeriesLineAsPath(true);
	}
	
	/**
	 * Colours series by index with full brightness. It is used by the views that plot one colour
	 * per series, not by the height view's baro/GPS pairing.
	 */
	private void SetChartColor(TimeSeriesCollection t_dataset)
	{
			
			for( int i=0; i<t_dataset.getSeriesCount(); i++ ) {
				t_chart.getXYPlot().getRenderer().setSeriesPaint( i, JCommon.GetDiffColor(i,1.0f) );
			}
	}
	
	private void AddMarker()
	{
		// Markers are drawn only when one flight is selected, because they describe that flight.
		if( JFlightlist.flightlist.numberofselectedflights == 1 ) {
			// Mark start&landtime
			Range skali = t_chart.getXYPlot().getDomainAxis().getRange();
				// The marker values use the same start and landing formula as SetXAxisRange.
				ValueMarker vm_start = new ValueMarker( JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get()).GetMillisecond(Main.refdatum) );
				// Expanding the range keeps markers visible. A range of 10:05–11:00 with start
				// 10:00 becomes 10:00–11:00.
				skali = Range.expandToInclude(skali, vm_start.getValue());
				ValueMarker vm_landing = new ValueMarker( JFlightlist.flightlist.GetSelected().startTime.Get().add( (JFlightlist.flightlist.GetSelected().UTCCorrection.Get().add(JFlightlist.flightlist.GetSelected().duration.Get())) ).GetMillisecond(Main.refdatum) );
				skali = Range.expandToInclude(skali, vm_landing.getValue());

				// The band between start and landing is a semi-transparent blue (alpha 180), drawn
				// in the background layer below the series.
				IntervalMarker target = new IntervalMarker( vm_start.getValue(), vm_landing.getValue());
				target.setPaint(new Color(103, 157, 235, 180));				

				t_chart.getXYPlot().addDomainMarker(target, Layer.BACKGROUND);
			// Mark OLC waypoints of the flight's category
			if( JFlightlist.flightlist.GetSelected().igcinfo >= 0 && JFlightlist.flightlist.GetSelected().olc.category >= 0 ) {
				// Up to five waypoint indices of the flight's category. Indices below 0 or past
				// the log point list are skipped.
				for( int i=0; i < 5;i++ ){
						float dash2[] = {2.0f};
						int index = JFlightlist.flightlist.GetSelected().olc.FlightWp[JFlightlist.flightlist.GetSelected().olc.category][i];
						if( index >= 0 && index < (JFlightlist.flightlist.GetSelected().logpointlist.size()) ){
							ValueMarker vm = new ValueMarker( JFlightlist.flightlist.GetSelected().logpointlist.get(index).time.add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get()).GetMillisecond(Main.refdatum) );
							vm.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f,
									dash2, 0.0f));					    																	
							vm.setPaint(Color.GRAY);
							// Labels the markers 1 to 5 in waypoint order.
							vm.setLabel(""+(i+1));
							vm.setLabelOffset( new RectangleInsets(10,-5,0,0) );
							t_chart.getXYPlot().addDomainMarker(vm);
						}
				}
			}	
			// The expanded range is applied last and replaces the range SetXAxisRange set.
			t_chart.getXYPlot().getDomainAxis().setRange( skali );
		}
	}
	
	/**
	 * Builds the height chart: baro and/or GPS height per selected flight. For a single flight it
	 * adds an SRTM ground area and airspace boxes, then sets axes, markers, legend and title-bar
	 * actions.
	 */
	public void JView_Height()
	{
		viewmode=2; // Height view
		setTitleText(JLocale.International.getString("Height"));
		setTitleIcon( JCommon.GetImageIcon("/resource/height.gif") );

		// Über Max. Flugfarbmenge?
		if( JFlightlist.flightlist.numberofselectedflights>Main.MAXVIEWFLIGHT && !DrawManyFlightSelected ) {
			// Too many flights and no confirmation: the chart panel is dropped, the confirmation
			// button is shown instead, and the method returns before any data is read.
			if( panel != null ) { 
				remove(panel);
				panel = null;
			}
			if( panel == null ) {
				add(DrawManyFlightSelectedButton);
				// Show Button
				SwingUtilities.invokeLater(new Runnable() {
				      public void run() {
				            DrawManyFlightSelectedButton.setVisible(true);
				      }
				});
				return;
			}
		} else {
			// Otherwise the confirmation button is taken out, in case the previous redraw had
			// shown it.
			remove(DrawManyFlightSelectedButton);
			SwingUtilities.invokeLater(new Runnable() {
			      public void run() {
			    	  DrawManyFlightSelectedButton.setVisible(false);
			          getContentPane().repaint(); // Force redraw
			      }
			});
		}
		try {
			// Three collections: plotted heights at plot index 0, ground at index 1 for the area
			// renderer, and airspace series.
			TimeSeriesCollection t_dataset = new TimeSeriesCollection();
			TimeSeriesCollection t_dataset_ground = new TimeSeriesCollection();
			TimeSeriesCollection t_dataset_airspace = new TimeSeriesCollection();
			// Starting values let the first real height replace them. If no point qualifies,
			// minheight stays 999999 and the y range below is skipped.
			int minheight = 999999, maxheight = 0;
			// Filled only in the single-flight case. They hold the airspace blocks and the UTC
			// correction used to place their boxes.
			ArrayList<JAirspaceBlock> blocks = null;
			JFlightTime utcCorrection = null;
			// Series are added in flight-list order, up to Main.MAXVIEWFLIGHT series. The
			// colouring loop below must follow the same order.
			for( int nr=0; nr<JFlightlist.flightlist.list.size(); nr++ ) {
					// Looking which flights!
				if( JFlightlist.flightlist.list.get(nr).IsSelected() && JFlightlist.flightlist.list.get(nr).igcinfo!=-1 && t_dataset.getSeriesCount()<Main.MAXVIEWFLIGHT ) {
					
					// Create SeriesList
					TimeSeries t_baroHeight = new TimeSeries( JLocale.International.getString("BaroHeight")+" "+JFlightlist.flightlist.list.get(nr).flightnumber);
					TimeSeries t_gpsHeight = new TimeSeries( JLocale.International.getString("GPSHeight")+" "+JFlightlist.flightlist.list.get(nr).flightnumber );
					TimeSeries t_ground = new TimeSeries( JLocale.International.getString("Ground") );
					TimeSeries t_airspace1 = new TimeSeries("airspace");
					TimeSeries t_airspace2 = new TimeSeries("airspace");
					
					// Calc offset!
					long ref = ( JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum) - (new JFlightTime(0,0,0)).GetMillisecond(Main.refdatum));
					// ref is the start's distance from 00:00:00 on Main.refdatum, so subtracting
					// it moves each flight's start to midnight. A 13:20 start gives ref 48,000,000
					// ms. It is 0 for a single flight or when relative time is off.
					if( JFlightlist.flightlist.numberofselectedflights==1 || !JFlightDataContainer.view_relativetime ) ref=0;
					
					for( int i=0; i< JFlightlist.flightlist.list.get(nr).logpointlist.size();i++) {	
						// addOrUpdate overwrites an earlier value at the same millisecond, so
						// duplicate log times keep the last point.
						t_baroHeight.addOrUpdate( new FixedMillisecond( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum) - ref ), JFlightlist.flightlist.list.get(nr).logpointlist.get(i).baroHeight );						
						t_gpsHeight.addOrUpdate( new FixedMillisecond( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum) - ref), JFlightlist.flightlist.list.get(nr).logpointlist.get(i).height);
						
						// Ground height from SRTM (only if one flight selected)
						if( JFlightlist.flightlist.numberofselectedflights==1 ) {
							// SRTM ground height at the point's longitude and latitude. It is
							// looked up only for a single flight, since only then is the ground
							// area shown.
							double ghoehe = JSRTM.getHeight( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).longitude, JFlightlist.flightlist.list.get(nr).logpointlist.get(i).lattitude );
							t_ground.addOrUpdate( new FixedMillisecond( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum) - ref), ghoehe );
							// Only ground heights above 0 may lower minheight, so a cell without
							// data cannot pull the axis to sea level.
							if( ghoehe < minheight && ghoehe>0 ) minheight = (int)ghoehe;
						}
						// Zero GPS or baro heights are excluded from the minimum, but any value
						// may raise the maximum.
						if( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).height<minheight && JFlightlist.flightlist.list.get(nr).logpointlist.get(i).height!=0 ) minheight = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).height;
						if( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).baroHeight<minheight && JFlightlist.flightlist.list.get(nr).logpointlist.get(i).baroHeight !=0 ) minheight = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).baroHeight;
						if( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).height>maxheight ) maxheight = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).height;
						if( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).baroHeight>maxheight ) maxheight = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).baroHeight;
					}
					// igcinfo 0 plots both heights, 2 only baro and 1 only GPS. Both series pass
					// through Filter before being added.
					if( JFlightlist.flightlist.list.get(nr).igcinfo == 0 || JFlightlist.flightlist.list.get(nr).igcinfo == 2 ) t_dataset.addSeries( Filter(t_baroHeight) );	
					if( JFlightlist.flightlist.list.get(nr).igcinfo == 0 || JFlightlist.flightlist.list.get(nr).igcinfo == 1 ) t_dataset.addSeries( Filter(t_gpsHeight) );
											
					if( JFlightlist.flightlist.numberofselectedflights==1 ) {
						// Add Ground to SeriesList Collection (ONLY! IF one flight selected)
						t_dataset_ground.addSeries(t_ground);
						// Airspace series are added empty. The boxes below are annotations drawn
						// from the blocks, not from these series.
						t_dataset_airspace.addSeries(t_airspace1);
						t_dataset_airspace.addSeries(t_airspace2);
						blocks = JFlightlist.flightlist.list.get(nr).getAirspaceBlocks();
						utcCorrection = JFlightlist.flightlist.list.get(nr).UTCCorrection.Get();
					}
				} // Endif - Looking which flights
			}
			
			// A 6200 m peak gives a y-axis top of 5010 m; the minimum is unaffected.
			if( maxheight > 5000 ) maxheight = 5000; // Cap the height scale
			
			// Create Chart mit Labels
			t_chart = ChartFactory.createTimeSeriesChart(null,null,JLocale.International.getString("Height") +" [MSL]",t_dataset,true,true,true);

			//Customize the tool tip
			StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator("{0}: {2}", new SimpleDateFormat(""), NumberFormat.getInstance());
			// The tooltip shows series name and y value. The empty date pattern affects only the x
			// value, which the pattern does not use.
			t_chart.getXYPlot().getRenderer().setDefaultToolTipGenerator(ttg);
					
			// Add colors to the height series
			int seriesnumber = 0;
			// Colour number counts flights, series number counts series. A flight's baro line gets
			// the dimmed (0.6) version of the colour its GPS line gets at 1.0, and the loop's
			// filter matches the adding loop so indices line up.
			int colornumber = 0;
			for( int nr=0; nr<JFlightlist.flightlist.list.size(); nr++ ) {
				// Teste ob´s passt...
				if( JFlightlist.flightlist.list.get(nr).IsSelected() && JFlightlist.flightlist.list.get(nr).igcinfo != -1 && seriesnumber<Main.MAXVIEWFLIGHT ) {
					// Add Color of line
					if( JFlightlist.flightlist.list.get(nr).igcinfo == 0 || JFlightlist.flightlist.list.get(nr).igcinfo == 2 ) { // Baro 
						t_chart.getXYPlot().getRenderer().setSeriesPaint(seriesnumber,JCommon.GetDiffColor(colornumber,0.6f) );	
						seriesnumber++;
					}
					if( JFlightlist.flightlist.list.get(nr).igcinfo == 0 || JFlightlist.flightlist.list.get(nr).igcinfo == 1 ) { // GPS
						t_chart.getXYPlot().getRenderer().setSeriesPaint(seriesnumber,JCommon.GetDiffColor(colornumber,1.0f) );
						seriesnumber++;
					}
					colornumber++; // same color
				} // EndIf filter only specific flights!
			} // EndFor - go through all selected flights!	
			
			// Add Ground to SeriesList Collection (ONLY! IF one flight selected)
			if( JFlightlist.flightlist.numberofselectedflights==1 ) {
				// Configure render to fill area
				final XYAreaRenderer area = new XYAreaRenderer();
		        // The ground series at index 0 of the area renderer is filled brown.
		        area.setSeriesPaint(0, new Color(111, 94, 77) );
		       
				XYPlot p = t_chart.getXYPlot();	
				// Secondary renderer and dataset at index 1 put the ground beside the height lines
				// on the same axes.
				p.setRenderer(1,area); 		// sets the area renderer for index 1
		        p.setDataset(1, t_dataset_ground ); // sets the dataset for index 1
		        
		        if( blocks != null ) {
		        	// A width-0 stroke keeps the box outline out of sight, leaving only the fill.
		        	Stroke invisible = new BasicStroke(0, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f , new float[] { 3.0f, 6.0f }, 0.0f);
		        	
		        	// Fills are green for allowed classes, red for restricted ones, and yellow
		        	// when the class is unknown, each semi-transparent.
		        	Color allowedAirspaceColor = new Color(0, 255, 0, 70);
		        	Color restrictedAirspaceColor = new Color(255, 0, 0, 42);
		        	Color unknownAirspaceColor = new Color(255, 255, 0, 50);
		        	
		        	for (final JAirspaceBlock block : blocks) {
		        		// Classes in Main's ignore list get no box.
		        		if (Main.getIgnoredAirspaces().contains(block.getAirspace().getAirspaceClass())) continue;
		        		
		        		// feet to meters
		        		double airspace_floor = block.getAirspace().getFloorFt()*0.3048;
		        		// Floor and ceiling in feet are turned into metres to match the height
		        		// axis; 10000 ft gives 3048 m.
		        		double airspace_ceil = block.getAirspace().getCeilingFt()*0.3048;
		        		
		        		// Entry and exit are shifted by the same UTC correction as the log points,
		        		// which keeps boxes aligned with the single flight's line.
		        		double starttime = block.getEntryTime().add(utcCorrection).GetMillisecond(Main.refdatum);
		        		double endtime = block.getExitTime().add(utcCorrection).GetMillisecond(Main.refdatum);
		        		
		        		EAirspaceClass airspaceClass = block.getAirspace().getAirspaceClass();
		        		Color fillColor;
		        		
		        		// A null class is drawn yellow. Any other class is red unless it appears
		        		// in Main's allowed list.
		        		if (airspaceClass == null) {
		        			fillColor = unknownAirspaceColor;
		        		} else {
		        			fillColor = restrictedAirspaceColor;
		        			for (EAirspaceClass allowed : Main.getAllowedAirspaces()) {
		        				if (airspaceClass.equals(allowed)) fillColor = allowedAirspaceColor;
		        			}		        			
		        		}
		        		
		        		// Box from entry to exit in time and from floor to ceiling in height.
		        		XYBoxAnnotation sampleAirspace = new XYBoxAnnotation(starttime, airspace_floor, endtime, airspace_ceil, invisible, Color.BLACK, fillColor);
		        		p.addAnnotation(sampleAirspace);
		        	}
		        }
			}
			
			// Scale XAxis
			SetXAxisRange(t_dataset); // Done only if more than one point in dataset!
			
			// Add Marker
			AddMarker();
			
			// Legend settings
			if( t_dataset.getSeriesCount()>1 && t_dataset.getSeriesCount()<MAXFLIGHTANZ_WITHLEGENDS ) {
				LegendTitle legend = t_chart.getLegend();
				legend.setHorizontalAlignment(HorizontalAlignment.RIGHT);
				legend.setMargin(10,10,5,10);
				legend.setPosition(RectangleEdge.BOTTOM);
				legend.setVisible(true);
			}
			else t_chart.getLegend().setVisible(false);
			// The hide flag wins over the count rule. The y range then becomes minheight-10 to
			// maxheight+10 when that is a valid interval, e.g. 800 and 2400 give 790 to 2410.
			if( view_hidelegend ) t_chart.getLegend().setVisible(false);
			
			// Scale Y Axis...
			if( JFlightlist.flightlist.NumberOfFlightSelected()>0 	&& minheight-10<maxheight+10 ) t_chart.getXYPlot().getRangeAxis().setRange(minheight-10, maxheight+10);
			
			t_chart.setTextAntiAlias(true);
			t_chart.setAntiAlias(true);
			
			
			// The panel is created on first use, or replaced when it is a photo, map or plain
			// logger/waypoint panel. Otherwise the existing ChartPanel is reused and only gets the
			// new chart.
			if( panel == null ) {
				panel = new ChartPanel( t_chart );
				add(panel);
			}
			
			if( panel.getClass() != ChartPanel.class ) {
				remove(panel);
				panel = new ChartPanel( t_chart );
				add(panel);
			}			
						
			// Minimum draw size 20 and maximum screen size bound the size at which ChartPanel
			// renders before scaling to the component.
			Dimension screensize=Toolkit.getDefaultToolkit().getScreenSize();
			
			((ChartPanel) panel).setMinimumDrawHeight(20);
			((ChartPanel) panel).setMinimumDrawWidth(20);
			((ChartPanel) panel).setMaximumDrawWidth(screensize.width);
			((ChartPanel) panel).setMaximumDrawHeight(screensize.height);
			

			((ChartPanel) panel).setChart(t_chart);
			
			new JCustomMouseWheelHandler( (ChartPanel) panel );
			((ChartPanel) panel).setMouseWheelEnabled(true);
			// Lets the user drag the chart along both axes.
			t_chart.getXYPlot().setDomainPannable(true);
			t_chart.getXYPlot().setRangePannable(true);
			
			// Add CROSSHAIR!
			AddCrossHair();
			
			//Add Popup Menu		
			insertAction(0,mittelungmenu);
			// Inserted at position 0 in turn, so the bar reads save, cut, preferences, filter. The
			// cut and save buttons appear only for a single flight, because both act on
			// GetSelected().
			insertAction(0,diagrammeinstellungmenu);
			if( JFlightlist.flightlist.numberofselectedflights==1 ) {
				insertAction(0,action_cutflight);
				insertAction(0,action_save);
			}
			
			// panel.visible(<true or false>)		
			if( t_dataset.getSeriesCount() > 0 ) {
				// A chart with no series is hidden rather than shown empty.
				panel.setVisible(true);
			}
			else {
				panel.setVisible(false);
			}
			
		} catch (Exception e) {
			 // Any failure is only logged, and the view keeps whatever panel and actions were set
			 // before the failure.
			 JLogger.log.error( "### Exception in JView_Height: "+e );
		}
	}


	/**
	 * Charts, per selected flight, the distance from the first log point to every later point,
	 * with the shared axis, marker, legend and panel steps of the height chart.
	 */
	public void JView_Distance()
	{

		//evtl. panel löschen, wenn zu viele Flüge ausgewählt		
		viewmode=3;
		setTitleText(JLocale.International.getString("Distance"));	
		setTitleIcon(JCommon.GetImageIcon("/resource/distance.gif"));

		// Same too-many-flights gate as the height view.
		if ((JFlightlist.flightlist.numberofselectedflights>Main.MAXVIEWFLIGHT)&& (DrawManyFlightSelected==false))
		{
			if(panel!=null){remove(panel);panel=null;}
			if(panel==null)
			{			
				add(DrawManyFlightSelectedButton);
				SwingUtilities.invokeLater(new Runnable() {public  void run()
				{
					DrawManyFlightSelectedButton.setVisible(true);
				}});				
				return;
			}
		}else
		{
			remove( DrawManyFlightSelectedButton);
			SwingUtilities.invokeLater(new Runnable() {public  void run()
			{
				DrawManyFlightSelectedButton.setVisible(false);
				getContentPane().repaint();
			}});				
		}		
				
		try{
			TimeSeriesCollection t_dataset  = new TimeSeriesCollection();
								
			//Serien einspielen			
			for(int nr=0;nr<JFlightlist.flightlist.list.size();nr++)
			if((JFlightlist.flightlist.list.get(nr).IsSelected())&&(JFlightlist.flightlist.list.get(nr).igcinfo!=-1)&&(t_dataset.getSeriesCount()<Main.MAXVIEWFLIGHT))
			{
				// One series per flight, named after its flight number.
				TimeSeries t_distance = new TimeSeries(JLocale.International.getString("Flight")+" "+JFlightlist.flightlist.list.get(nr).flightnumber);
				//bei nur einem ausgewählten Flug orientieren sich die ausgewählten Zeiten am UTC sonst an der relativen Zeit
				long ref=JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-new JFlightTime(0,0,0).GetMillisecond(Main.refdatum);
				// Same relative-time offset as in the height view, 0 for one flight or absolute
				// time.
				if((JFlightlist.flightlist.numberofselectedflights==1)||(JFlightDataContainer.view_relativetime==false))ref=0;
				
				// Starts at 1 because point 0 is the reference. A flight with fewer than two
				// points gives an empty series.
				for(int i=1;i<JFlightlist.flightlist.list.get(nr).logpointlist.size();i++)
					t_distance.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref),
								   JFlightlist.flightlist.list.get(nr).logpointlist.get(0).CalcDistance(JFlightlist.flightlist.list.get(nr).logpointlist.get(i)));																						
				// The raw series passes through Filter, so filter mode 1 or 2 shortens it to block
				// averages.
				t_dataset.addSeries(Filter(t_distance));
			}																												
			
			t_chart=ChartFactory.createTimeSeriesChart(null,null,JLocale.International.getString("Distance")+" [km]",t_dataset,true,false,true);			
			StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator("{0}: {2}", new SimpleDateFormat(""), java.text.NumberFormat.getInstance());
            t_chart.getXYPlot().getRenderer().setDefaultToolTipGenerator(ttg);
						
			// Colours by series index, since each flight has one series here.
			SetChartColor(t_dataset);					
			SetXAxisRange(t_dataset);			
			AddMarker();			

			if((t_dataset.getSeriesCount()>1)&&(t_dataset.getSeriesCount()<MAXFLIGHTANZ_WITHLEGENDS))
			{
				LegendTitle legend=t_chart.getLegend();
				legend.setHorizontalAlignment(HorizontalAlignment.RIGHT);
				legend.setMargin(10,10, 5, 10);
				legend.setPosition(RectangleEdge.BOTTOM);
				legend.setVisible(true);
			} else t_chart.getLegend().setVisible(false);
			if(view_hidelegend)
			{
				t_chart.getLegend().setVisible(false);
			}
			
			t_chart.setTextAntiAlias(true);
			t_chart.setAntiAlias(true);
			// Reuses a ChartPanel, or replaces any other panel kind, as in the height view.
			if(panel==null)	{panel=new ChartPanel(t_chart);add(panel);}
			if(panel.getClass()!=ChartPanel.class)
			{
				remove(panel);panel=new ChartPanel(t_chart);
				add(panel);
			}
			
			Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();			
			((ChartPanel)panel).setMinimumDrawHeight(20);
			((ChartPanel)panel).setMinimumDrawWidth(20);
			((ChartPanel)panel).setMaximumDrawWidth(screensize.width);
			((ChartPanel)panel).setMaximumDrawHeight(screensize.height);
			((ChartPanel)panel).setChart(t_chart);
			((ChartPanel)panel).setChart(t_chart);
			new JCustomMouseWheelHandler((ChartPanel)panel);		
			((ChartPanel)panel).setMouseWheelEnabled(true);
			t_chart.getXYPlot().setDomainPannable(true);
			t_chart.getXYPlot().setRangePannable(true);
						
						
			AddCrossHair();	
			
			insertAction(0, mittelungmenu);
			insertAction(0, diagrammeinstellungmenu);
			//falls nur ein Flug ausgewählt, kann dieser gespeichert werden
			if(JFlightlist.flightlist.numberofselectedflights==1)insertAction(0, action_save);
			
			// No cut action here; only save is offered for a single flight.
			if(t_dataset.getSeriesCount()>0)panel.setVisible(true);else panel.setVisible(false);
			
		}catch (Exception e){JLogger.log.error("### Exception in JView_Distance: "+e);}
	}

	/**
	 * Charts GPS speed per selected flight, plus true, indicated and wind speed series when the
	 * flight carries them. The y axis is capped to keep spikes from flattening the curves.
	 */
	public void JView_Speed()
	{
		viewmode=6;
		setTitleText(JLocale.International.getString("Speed"));	
		setTitleIcon(JCommon.GetImageIcon("/resource/speed.gif"));

		if ((JFlightlist.flightlist.numberofselectedflights>Main.MAXVIEWFLIGHT)&& (DrawManyFlightSelected==false))
		{
			if(panel!=null){remove(panel);panel=null;}
			if(panel==null)
			{			
				add(DrawManyFlightSelectedButton);
				SwingUtilities.invokeLater(new Runnable() {public  void run()
				{
					DrawManyFlightSelectedButton.setVisible(true);
				}});				
				return;
			}
		}else
		{
			remove( DrawManyFlightSelectedButton);
			SwingUtilities.invokeLater(new Runnable() {public  void run()
			{
				DrawManyFlightSelectedButton.setVisible(false);
				getContentPane().repaint();
			}});				
		}		
		
		try{
			TimeSeriesCollection t_dataset  = new TimeSeriesCollection();
			/**Maximalgeschwindigkeit um das Diagramm nicht gleich sprengen zu lassen*/
			double maxspeed=0;								
			for(int nr=0;nr<JFlightlist.flightlist.list.size();nr++)			
			if((JFlightlist.flightlist.list.get(nr).IsSelected())&&(JFlightlist.flightlist.list.get(nr).igcinfo!=-1)&&(t_dataset.getSeriesCount()<Main.MAXVIEWFLIGHT))
			{
				// The GPS series is always added for a qualifying flight. The optional series
				// follow it, so one flight can contribute up to four series.
				TimeSeries t_speed = new TimeSeries("GPS "+JFlightlist.flightlist.list.get(nr).flightnumber);
				long ref=JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-new JFlightTime(0,0,0).GetMillisecond(Main.refdatum);
				if((JFlightlist.flightlist.numberofselectedflights==1)||(JFlightDataContainer.view_relativetime==false))ref=0;
				
				// The maximum runs over every series of this flight, not only GPS.
				double maxspeed_track=0;
				for(int i=1;i<JFlightlist.flightlist.list.get(nr).logpointlist.size();i++)
				{
					double speed=JFlightlist.flightlist.list.get(nr).logpointlist.get(i).gpsspeed;
					if(speed>maxspeed_track)maxspeed_track=speed;
					t_speed.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref),speed);				
				}
				t_dataset.addSeries(Filter(t_speed));
				
				// The optional series start at point 1, like the GPS loop.
				if(JFlightlist.flightlist.list.get(nr).IsIRecordTAS())
				{
					TimeSeries t_irecord = new TimeSeries("TAS "+JFlightlist.flightlist.list.get(nr).flightnumber);
					for(int i=1;i<JFlightlist.flightlist.list.get(nr).logpointlist.size();i++)
					{
						double speed=JFlightlist.flightlist.list.get(nr).logpointlist.get(i).trueairspeed;
						if(speed>maxspeed_track)maxspeed_track=speed;
						t_irecord.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref),speed);				
					}
					t_dataset.addSeries(Filter(t_irecord));
				}		
				
				// Indicated airspeed, same pattern.
				if(JFlightlist.flightlist.list.get(nr).IsIRecordIAS())
				{
					TimeSeries t_irecord = new TimeSeries("IAS "+JFlightlist.flightlist.list.get(nr).flightnumber);
					for(int i=1;i<JFlightlist.flightlist.list.get(nr).logpointlist.size();i++)
					{
						double speed=JFlightlist.flightlist.list.get(nr).logpointlist.get(i).indicatedairspeed;
						if(speed>maxspeed_track)maxspeed_track=speed;
						t_irecord.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref),speed);				
					}
					t_dataset.addSeries(Filter(t_irecord));
				}		 				

				// Wind speed, same pattern.
				if(JFlightlist.flightlist.list.get(nr).IsIRecordWSP())
				{
					TimeSeries t_irecord = new TimeSeries("WSP "+JFlightlist.flightlist.list.get(nr).flightnumber);
					for(int i=1;i<JFlightlist.flightlist.list.get(nr).logpointlist.size();i++)
					{
						double speed=JFlightlist.flightlist.list.get(nr).logpointlist.get(i).windspeed;
						if(speed>maxspeed_track)maxspeed_track=speed;
						t_irecord.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref),speed);				
					}
					t_dataset.addSeries(Filter(t_irecord));
				}		 
				
				// Cap per flight: its maximum plus 2, or mean + 3.5 × standard deviation if the
				// maximum exceeds that. With mean 30 and deviation 8 the limit is 58, so a 95 peak
				// gives 58 and a 50 peak gives 52.
				double rel_max_speed=maxspeed_track+2;
				if(maxspeed_track>JFlightlist.flightlist.list.get(nr).meanSpeed+3.5*JFlightlist.flightlist.list.get(nr).meanSpeed_std)rel_max_speed=JFlightlist.flightlist.list.get(nr).meanSpeed+3.5*JFlightlist.flightlist.list.get(nr).meanSpeed_std;
				// The axis top is the largest cap over all flights.
				if(rel_max_speed>maxspeed)maxspeed=rel_max_speed;
			}
										
			t_chart=ChartFactory.createTimeSeriesChart(null,null,JLocale.International.getString("Speed")+" [km/h]",t_dataset,true,false,true);			
			StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator("{0}: {2}", new SimpleDateFormat(""), java.text.NumberFormat.getInstance());
            t_chart.getXYPlot().getRenderer().setDefaultToolTipGenerator(ttg);            
			
			SetChartColor(t_dataset);					
			SetXAxisRange(t_dataset);
			
			AddMarker();
									
			// With no data the cap stays 0 and the range is left automatic.
			if(maxspeed>0)t_chart.getXYPlot().getRangeAxis().setRange(0,maxspeed);
						
			if((t_dataset.getSeriesCount()>1)&&(t_dataset.getSeriesCount()<MAXFLIGHTANZ_WITHLEGENDS))
			{
				LegendTitle legend=t_chart.getLegend();
				legend.setHorizontalAlignment(HorizontalAlignment.RIGHT);
				legend.setMargin(10,10, 5, 10);
				legend.setPosition(RectangleEdge.BOTTOM);
				legend.setVisible(true);
			} else t_chart.getLegend().setVisible(false);
			if(view_hidelegend)
			{
				t_chart.getLegend().setVisible(false);
			}
			
			t_chart.setTextAntiAlias(true);
			t_chart.setAntiAlias(true);
			if(panel==null)	{panel=new ChartPanel(t_chart);add(panel);}
			if(panel.getClass()!=ChartPanel.class)
			{
				remove(panel);panel=new ChartPanel(t_chart);
				add(panel);
			}
			
			Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();			
			((ChartPanel)panel).setMinimumDrawHeight(20);
			((ChartPanel)panel).setMinimumDrawWidth(20);
			((ChartPanel)panel).setMaximumDrawWidth(screensize.width);
			((ChartPanel)panel).setMaximumDrawHeight(screensize.height);
			((ChartPanel)panel).setChart(t_chart);			
			new JCustomMouseWheelHandler((ChartPanel)panel);		
			((ChartPanel)panel).setMouseWheelEnabled(true);
			t_chart.getXYPlot().setDomainPannable(true);
			t_chart.getXYPlot().setRangePannable(true);
						
			AddCrossHair();	
			
			insertAction(0, mittelungmenu);
			insertAction(0, diagrammeinstellungmenu);			
			//falls nur ein Flug ausgewählt, kann dieser gespeichert werden
			if(JFlightlist.flightlist.numberofselectedflights==1)insertAction(0, action_save);					
			if(t_dataset.getSeriesCount()>0)panel.setVisible(true);else panel.setVisible(false);			
			
		}catch (Exception e){JLogger.log.error("### Exception in JView_Speed: "+e);}
	}


    /**
     * Charts GPS heading per selected flight, plus heading and wind direction series when present,
     * on a fixed 0 to 360 axis.
     */
    public void JView_Heading() {
      viewmode = 8;
      this.setTitleText(JLocale.International.getString("Heading"));
      this.setTitleIcon(JCommon.GetImageIcon("/resource/heading.gif"));
  
      if ((JFlightlist.flightlist.numberofselectedflights > Main.MAXVIEWFLIGHT) && (!DrawManyFlightSelected)) {
        if (panel != null) {
          this.remove(panel);
          panel = null;
        }
        if (panel == null) {
          this.add(DrawManyFlightSelectedButton);
          javax.swing.SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                  DrawManyFlightSelectedButton.setVisible(true);
              }
          });  
          return;
        }
      } else {
        this.remove(DrawManyFlightSelectedButton);
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DrawManyFlightSelectedButton.setVisible(false);
                getContentPane().repaint();
            }
        });  
      }
      try {
        TimeSeriesCollection t_dataset = new TimeSeriesCollection();
        for (int nr=0; nr<JFlightlist.flightlist.list.size(); nr++) {
           if ((JFlightlist.flightlist.list.get(nr).IsSelected()) && (JFlightlist.flightlist.list.get(nr).igcinfo!=-1) && (t_dataset.getSeriesCount() < Main.MAXVIEWFLIGHT)) {
              // Offset to midnight under relative time, as in the other chart views.
              long ref = JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-(new JFlightTime(0,0,0)).GetMillisecond(Main.refdatum);
              if ((JFlightlist.flightlist.numberofselectedflights == 1) || (!JFlightDataContainer.view_relativetime)) 
                 ref = 0;
              // Series are named by source and flight number, e.g. GPS followed by the number.
              TimeSeries t_heading = new TimeSeries("GPS "+JFlightlist.flightlist.list.get(nr).flightnumber);
              for (int i=1; i<JFlightlist.flightlist.list.get(nr).logpointlist.size(); i++) {
                double direction = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).gpsheading;
                t_heading.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref), direction);
              }
              t_dataset.addSeries(Filter(t_heading));
  
              // The extra series exist only for flights whose records report them.
              if (JFlightlist.flightlist.list.get(nr).IsIRecordHDM()) {
                TimeSeries t_irecord = new TimeSeries("HDM "+JFlightlist.flightlist.list.get(nr).flightnumber);
                for (int i=1; i<JFlightlist.flightlist.list.get(nr).logpointlist.size(); i++) {
                  double direction = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).heading;
                  t_irecord.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref), direction);
                }
                t_dataset.addSeries(Filter(t_irecord));
              }
              if (JFlightlist.flightlist.list.get(nr).IsIRecordWDI()) {
                TimeSeries t_irecord = new TimeSeries("WDI "+JFlightlist.flightlist.list.get(nr).flightnumber);
                for (int i=1; i<JFlightlist.flightlist.list.get(nr).logpointlist.size(); i++) {
                  double direction = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).winddirection;
                  t_irecord.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref), direction);
                }
                t_dataset.addSeries(Filter(t_irecord));
              }
           }
        }
        // The degree sign is written as a Unicode escape.
        t_chart = ChartFactory.createTimeSeriesChart(null, null, JLocale.International.getString("Heading")+" [\u00b0]", t_dataset, true, false, true);
        StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator(  
            "{0}: {2}", new SimpleDateFormat(""), NumberFormat.getInstance());              
        t_chart.getXYPlot().getRenderer().setDefaultToolTipGenerator(ttg);      
              
        
        SetChartColor(t_dataset);
        SetXAxisRange(t_dataset);
        AddMarker();
        
        // Fixed range so a full circle is always visible, whatever the data contain.
        t_chart.getXYPlot().getRangeAxis().setRange(0, 360);
        if ((t_dataset.getSeriesCount()>1) && (t_dataset.getSeriesCount()<MAXFLIGHTANZ_WITHLEGENDS)) { 
            LegendTitle legend = t_chart.getLegend();
            legend.setHorizontalAlignment(HorizontalAlignment.RIGHT);
            legend.setMargin(10, 10, 5, 10);
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setVisible(true);
        } else {
           t_chart.getLegend().setVisible(false);           
        }
        
        if (view_hidelegend) {
           t_chart.getLegend().setVisible(false);           
        }        
        
        t_chart.setTextAntiAlias(true);
        t_chart.setAntiAlias(true);          
  
        if (panel == null) {
          panel = new ChartPanel(t_chart);
          this.add(panel);
        }
       
        if (panel.getClass() != ChartPanel.class) {      
          this.remove(panel);
          panel = new ChartPanel(t_chart);
          this.add(panel);
        }      
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        ((ChartPanel)panel).setMinimumDrawHeight(20); 
        ((ChartPanel)panel).setMinimumDrawWidth(20);  
        ((ChartPanel)panel).setMaximumDrawWidth(screensize.width);
        ((ChartPanel)panel).setMaximumDrawHeight(screensize.height);         
        ((ChartPanel)panel).setChart(t_chart);
        new JCustomMouseWheelHandler((ChartPanel)panel);
        ((ChartPanel)panel).setMouseWheelEnabled(true);
        t_chart.getXYPlot().setDomainPannable(true);                 
        t_chart.getXYPlot().setRangePannable(true);            
                
        AddCrossHair();


        this.insertAction(0, mittelungmenu);
        this.insertAction(0, diagrammeinstellungmenu);

        if (JFlightlist.flightlist.numberofselectedflights == 1) {
            this.insertAction(0, action_save);
        }
  
        if (t_dataset.getSeriesCount()>0)  {
          panel.setVisible(true);
        } else {
           panel.setVisible(false);    
        }   
      } catch (Exception e) {
              JLogger.log.error("### Exception in JView_Heading: "+e);
      }

    }

    /**
     * Charts a vario value per log point for each selected flight. The y range comes from the
     * flights' stored minimum and maximum vario values.
     */
    public void JView_Vario() {
      try {
        viewmode = 4;
        this.setTitleText(JLocale.International.getString("Vario"));
        this.setTitleIcon(JCommon.GetImageIcon("/resource/vario.gif"));
  
        if ((JFlightlist.flightlist.numberofselectedflights > Main.MAXVIEWFLIGHT) && (!DrawManyFlightSelected)) {
          if (panel != null) {
            this.remove(panel);
            panel = null;
          }
          if (panel == null) {
            this.add(DrawManyFlightSelectedButton);
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                  DrawManyFlightSelectedButton.setVisible(true);
              }
            });  
            return;
          }
        } else {
          this.remove(DrawManyFlightSelectedButton);
          javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              DrawManyFlightSelectedButton.setVisible(false);
              getContentPane().repaint();
            }
          });      
        }
  
        TimeSeriesCollection t_dataset = new TimeSeriesCollection();
        // Starting at 0 means the axis always includes 0, even when every flight only climbs or
        // only sinks.
        double maxvario_std = 0.0;
        double minvario = 0.0;
        double maxvario = 0.0;
        for (int nr=0; nr<JFlightlist.flightlist.list.size(); nr++) {
           if ((JFlightlist.flightlist.list.get(nr).IsSelected()) && (JFlightlist.flightlist.list.get(nr).igcinfo!=-1) && (t_dataset.getSeriesCount() < Main.MAXVIEWFLIGHT)) {
              TimeSeries t_vario = new TimeSeries(JLocale.International.getString("Flight")+" "+JFlightlist.flightlist.list.get(nr).flightnumber);
              // With interval 1 the loop stops one point before the end.
              int interval = 1;
              long ref = JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-(new JFlightTime(0,0,0)).GetMillisecond(Main.refdatum);
              if ((JFlightlist.flightlist.numberofselectedflights == 1) || (!JFlightDataContainer.view_relativetime)) 
                 ref = 0;
              for (int i=0; i<JFlightlist.flightlist.list.get(nr).logpointlist.size()-interval; i++) {
                // GetVario is called with 5 for every point, and the result is placed at that
                // point's time.
                t_vario.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref), JFlightlist.flightlist.list.get(nr).GetVario(i,5));
              }
              t_dataset.addSeries(Filter(t_vario));
             
              // A positive deviation on any flight enables the explicit range below.
              if (JFlightlist.flightlist.list.get(nr).meanVario_std > maxvario_std) {
                  maxvario_std = JFlightlist.flightlist.list.get(nr).meanVario_std;
              }
              if (JFlightlist.flightlist.list.get(nr).minvario.Get() < minvario) {
                  minvario = JFlightlist.flightlist.list.get(nr).minvario.Get();
              }
              if (JFlightlist.flightlist.list.get(nr).maxvario.Get() > maxvario) {
                  maxvario = JFlightlist.flightlist.list.get(nr).maxvario.Get();
              }
           }
        }
        
        t_chart = ChartFactory.createTimeSeriesChart(null, null, JLocale.International.getString("Vario")+" [m/s]", t_dataset, true, false, true);
        
        StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator(  
           "{0}: {2}", new SimpleDateFormat(""), NumberFormat.getInstance());              
        t_chart.getXYPlot().getRenderer().setDefaultToolTipGenerator(ttg);      
        
        SetChartColor(t_dataset);
        SetXAxisRange(t_dataset);
        AddMarker();
  
        // Stored extremes are divided by 10 and padded by 0.1. For example, -45 and 62 give an
        // axis from -4.6 to 6.3.
        if (maxvario_std > 0.0)
            t_chart.getXYPlot().getRangeAxis().setRange(minvario/10-0.1, maxvario/10+0.1);      
        
        if ((t_dataset.getSeriesCount()>1) && (t_dataset.getSeriesCount()<MAXFLIGHTANZ_WITHLEGENDS)) { 
           LegendTitle legend = t_chart.getLegend();
           legend.setHorizontalAlignment(HorizontalAlignment.RIGHT);
           legend.setMargin(10, 10, 5, 10);
           legend.setPosition(RectangleEdge.BOTTOM);
           legend.setVisible(true);
        } else {
           t_chart.getLegend().setVisible(false);           
        }

        if (view_hidelegend) {
           t_chart.getLegend().setVisible(false);           
        }
        
        t_chart.setTextAntiAlias(true);
        t_chart.setAntiAlias(true);          
  
        if (panel == null) {
          panel = new ChartPanel(t_chart);
          this.add(panel);
        }
       
        if (panel.getClass() != ChartPanel.class) {      
          this.remove(panel);
          panel = new ChartPanel(t_chart);
          this.add(panel);
        }
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        ((ChartPanel)panel).setMinimumDrawHeight(20); 
        ((ChartPanel)panel).setMinimumDrawWidth(20);  
        ((ChartPanel)panel).setMaximumDrawWidth(screensize.width);
        ((ChartPanel)panel).setMaximumDrawHeight(screensize.height);         
        ((ChartPanel)panel).setChart(t_chart);        
        ((ChartPanel)panel).setChart(t_chart);
        new JCustomMouseWheelHandler((ChartPanel)panel);
        ((ChartPanel)panel).setMouseWheelEnabled(true);
        t_chart.getXYPlot().setDomainPannable(true);                 
        t_chart.getXYPlot().setRangePannable(true);
        
        AddCrossHair();
        
        this.insertAction(0, mittelungmenu);
        this.insertAction(0, diagrammeinstellungmenu);  
        if (JFlightlist.flightlist.numberofselectedflights == 1) {
          this.insertAction(0, action_save);
        }
  
        if (t_dataset.getSeriesCount()>0) 
          panel.setVisible(true);
        else
           panel.setVisible(false);    
      } catch (Exception e) {
              JLogger.log.error("### Exception in JView_Vario: "+e);
      }      
    }

    /**
     * Charts the stored g-load per log point for each selected flight. The y axis is left to
     * automatic ranging.
     */
    public void JView_Acceleration() {
      try {
        viewmode = 11;
        this.setTitleText(JLocale.International.getString("Acceleration"));
        this.setTitleIcon(JCommon.GetImageIcon("/resource/g.gif"));

        if ((JFlightlist.flightlist.numberofselectedflights > Main.MAXVIEWFLIGHT) && (!DrawManyFlightSelected)) {
          if (panel != null) {
             this.remove(panel);
             panel = null;
          }
          if (panel == null) {
              this.add(DrawManyFlightSelectedButton);
              javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  DrawManyFlightSelectedButton.setVisible(true);
                }
              });  
              return;
          }
        } else {
            this.remove(DrawManyFlightSelectedButton);
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                DrawManyFlightSelectedButton.setVisible(false);
                getContentPane().repaint();
              }
            });          
        }
  
        TimeSeriesCollection t_dataset = new TimeSeriesCollection();
        // These three values are declared for a range like the vario view's but are never set, so
        // no y range is applied.
        double maxg_std = 0.0;
        double ming = 0.0;
        double maxg = 0.0;    
        for (int nr=0; nr<JFlightlist.flightlist.list.size(); nr++) {
           if ((JFlightlist.flightlist.list.get(nr).IsSelected()) && (JFlightlist.flightlist.list.get(nr).igcinfo!=-1) && (t_dataset.getSeriesCount() < Main.MAXVIEWFLIGHT)) {
              TimeSeries t_acceleration = new TimeSeries(JLocale.International.getString("Flight")+" "+JFlightlist.flightlist.list.get(nr).flightnumber);
              int interval = 1;
              long ref = JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-(new JFlightTime(0,0,0)).GetMillisecond(Main.refdatum);
              if ((JFlightlist.flightlist.numberofselectedflights == 1) || (!JFlightDataContainer.view_relativetime)) 
                   ref = 0;             
              // Like the vario loop, the last point is left out.
              for (int i=0; i<JFlightlist.flightlist.list.get(nr).logpointlist.size()-interval; i++) {
                   
                   double g = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).g_acceleration;
                   
                   t_acceleration.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref), g);
                   
              }        
              
              t_dataset.addSeries(Filter(t_acceleration));
           }
        }
        
        t_chart = ChartFactory.createTimeSeriesChart(null, null, JLocale.International.getString("Acceleration")+" [g]", t_dataset, true, false, true);
        
        StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator(  
            "{0}: {2}", new SimpleDateFormat(""), NumberFormat.getInstance());              
         t_chart.getXYPlot().getRenderer().setDefaultToolTipGenerator(ttg);      
        
        SetChartColor(t_dataset);
        SetXAxisRange(t_dataset);
        AddMarker();  
        
        if ((t_dataset.getSeriesCount()>1) && (t_dataset.getSeriesCount()<MAXFLIGHTANZ_WITHLEGENDS)) { 
           LegendTitle legend = t_chart.getLegend();
           legend.setHorizontalAlignment(HorizontalAlignment.RIGHT);
           legend.setMargin(10, 10, 5, 10);
           legend.setPosition(RectangleEdge.BOTTOM);
           legend.setVisible(true);
        } else {
           t_chart.getLegend().setVisible(false);           
        }
        
        if (view_hidelegend) {
           t_chart.getLegend().setVisible(false);           
        }
        
        t_chart.setTextAntiAlias(true);
        t_chart.setAntiAlias(true);          
        
        if (panel == null) {
          panel = new ChartPanel(t_chart);
          this.add(panel);
        }
       
        if (panel.getClass() != ChartPanel.class) {      
          this.remove(panel);
          panel = new ChartPanel(t_chart);
          this.add(panel);
        }      
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        ((ChartPanel)panel).setMinimumDrawHeight(20); 
        ((ChartPanel)panel).setMinimumDrawWidth(20);  
        ((ChartPanel)panel).setMaximumDrawWidth(screensize.width);
        ((ChartPanel)panel).setMaximumDrawHeight(screensize.height);         
        ((ChartPanel)panel).setChart(t_chart);        
        ((ChartPanel)panel).setChart(t_chart);
        new JCustomMouseWheelHandler((ChartPanel)panel);
        ((ChartPanel)panel).setMouseWheelEnabled(true);
        t_chart.getXYPlot().setDomainPannable(true);                 
        t_chart.getXYPlot().setRangePannable(true);
        
        AddCrossHair();
        
        this.insertAction(0, mittelungmenu);
        this.insertAction(0, diagrammeinstellungmenu);   
        if (JFlightlist.flightlist.numberofselectedflights == 1) {
          this.insertAction(0, action_save);
        }
        
        if (t_dataset.getSeriesCount()>0) 
          panel.setVisible(true);
        else
          panel.setVisible(false);    
      } catch (Exception e) {
              JLogger.log.error("### Exception in JView_Acceleration: "+e);
      }      
    }

			
	/**
	 * Groups the flights by the x-axis mode and aggregates the y-axis mode per group into one bar
	 * series. The first pass collects text labels, the second accumulates values, and the x axis
	 * is then chosen to label the groups.
	 */
	public void JView_Statistics()
	{
		try
		{
			this.viewmode = 7;
			
			setTitleText(JLocale.International.getString("Statistics"));
			setTitleIcon(JCommon.GetImageIcon("/resource/statistics.gif"));
			
			// Statistics has no time cursor, so the crosshair is hidden and AddCrossHair is not
			// called.
			chart_crosshair.setVisible(false);
			
			TimeSeriesCollection t_dataset = new TimeSeriesCollection();
			
            List<String> labellist = new ArrayList<String>();
            
            // In tag mode the labels are every tag in Main's list, in that order and localized, so
            // the index matches the lookup below.
            if(xaxismode == 20)
            {
            	for(int i = 0;i< Main.taglist.length;i++)
			 	{
			 		labellist.add(JLocale.International.getString(Main.taglist[i]));
			 	}
            }

  			// t_set holds the value per group, and t_number counts the flights averaged into each
  			// group. Both are keyed by the same period.
  			TimeSeries t_set = new TimeSeries(JLocale.International.getString("Flight"));
  			TimeSeries t_number = new TimeSeries(JLocale.International.getString("Flight"));
        	
  			//Erste Schleife
  			//Um eine X-Achsen-Tabelle zu erstellen
  			for (int nr = 0;nr < JFlightlist.flightlist.list.size(); nr++)
      		{
      			// Counts the selected flights, or every flight in the list when at most one is
      			// selected.
      			if(JFlightlist.flightlist.list.get(nr).IsSelected() || JFlightlist.flightlist.NumberOfFlightSelected() <= 1)
				{	
      				switch(xaxismode)
	    			{
						// Each new label is added and the list is re-sorted case-insensitively.
						// Indices are final only after this pass, which is why a second pass does
						// the lookup.
						case 9: {int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).site.Get()); if(labelindex==-1){labellist.add(JFlightlist.flightlist.list.get(nr).site.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 10: {int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).pilot.Get()); if(labelindex==-1){labellist.add(JFlightlist.flightlist.list.get(nr).pilot.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 11: {int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).gliderID.Get()); if(labelindex==-1){labellist.add(JFlightlist.flightlist.list.get(nr).gliderID.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 12: {int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).gliderTyp.Get()); if(labelindex==-1){labellist.add(JFlightlist.flightlist.list.get(nr).gliderTyp.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 13: {int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).competitionID.Get()); if(labelindex==-1){labellist.add(JFlightlist.flightlist.list.get(nr).competitionID.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 14: {int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).competitionClass.Get()); if(labelindex==-1){labellist.add(JFlightlist.flightlist.list.get(nr).competitionClass.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 15: {int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).manufacturerGps.Get()); if(labelindex==-1){labellist.add(JFlightlist.flightlist.list.get(nr).manufacturerGps.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						// The start type label is the description of Main's start icon at the
						// flight's start type index.
						case 16: {int labelindex = labellist.indexOf(Main.icon_start[JFlightlist.flightlist.list.get(nr).starttype].getDescription()); if(labelindex==-1){labellist.add(Main.icon_start[JFlightlist.flightlist.list.get(nr).starttype].getDescription());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 17: {int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).site.Get()+": "+JFlightlist.flightlist.list.get(nr).startplatz); if(labelindex==-1){labellist.add(JFlightlist.flightlist.list.get(nr).site.Get()+": "+JFlightlist.flightlist.list.get(nr).startplatz);Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 18: {int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).country); if(labelindex==-1){labellist.add(JFlightlist.flightlist.list.get(nr).country);Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 19: {int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).landingsite); if(labelindex==-1){labellist.add(JFlightlist.flightlist.list.get(nr).landingsite);Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						default: {};break;
	    			}
				}
      		}
  			   		
        	for (int nr = 0;nr < JFlightlist.flightlist.list.size(); nr++)
      		{
      			if(JFlightlist.flightlist.list.get(nr).IsSelected() || JFlightlist.flightlist.NumberOfFlightSelected() <= 1)
				{
      				JFlightDate date = JFlightlist.flightlist.list.get(nr).GetDateUTCCorrected();
          		
      				// Years are clamped to 1980 through the current year, so a bad date cannot
      				// stretch the time axis. 1975 becomes 1980 with a warning.
      				if(date.year<1980)
      				{
      					date.year=1980;
      					JLogger.log.warn("### Warning: Year < 1980 for flight number: "+nr);
      				}
      				
      				java.util.Calendar today   = java.util.Calendar.getInstance();
      				int akt_jahr = today.get(java.util.Calendar.YEAR);
      				if(date.year > akt_jahr)
      				{
      					date.year=akt_jahr;
      					JLogger.log.warn("### Warning: Year > "+akt_jahr+" for flight number: "+nr);
      				}
      				
      				// One pass per flight, except in tag mode where there is one per tag. A flight
      				// without tags then adds nothing.
      				int maxtagnr = 1;
      				if(xaxismode == 20)
      				{
      					maxtagnr = JFlightlist.flightlist.list.get(nr).taglist.size();
      				}
      				
      				for(int tagnr = 0;tagnr < maxtagnr;tagnr++)
      				{
      				
      					RegularTimePeriod o;
      					double storedvalue=0.0;

            		
      					switch(xaxismode)
      					{
      						// Every flight goes into July 2000, so only the day of the month
      						// remains. July has 31 days, so every day fits.
      						case 1:	{o = new Day(date.day,7,2000);	break;}				//Month xian
                            case 2:
                            {
                            	// Calendar gives Sunday 1 through Saturday 7. Subtracting 1 and
                            	// mapping 0 to 7 yields Monday 1 through Sunday 7, stored as a
                            	// year, so Monday is 1971.
                            	java.util.Calendar cal = new GregorianCalendar(date.year,date.month-1,date.day);
                            	int dayOfWeek = cal.get(java.util.Calendar.DAY_OF_WEEK) - 1;
                            	if (dayOfWeek == 0)
                            		dayOfWeek = 7;
                            	o = new Year(dayOfWeek+1970);
                            	break;
                            }																			//WeekDay
      						// Calendar week from the default calendar, paired with its week-year.
      						// Days at the turn of the year then land in the week they belong to.
      						case 3:	{Calendar now = Calendar.getInstance();now.set(date.year,date.month-1,date.day);o = new Week(now.get(Calendar.WEEK_OF_YEAR),now.getWeekYear());		break;}										//Kalender Week
      						// The week number is kept and the year is fixed at 2000, folding all
      						// years together.
      						case 4:	
      						{Calendar now = Calendar.getInstance();now.set(date.year,date.month-1,date.day);o = new Week(now.get(Calendar.WEEK_OF_YEAR),2000);	break;}									//Kalender Week xian
      						// Month of the actual year.
      						case 5:	{o = new Month(date.month,date.year);		break;}				//Month
      						// Month folded into 2000.
      						case 6:	{o = new Month(date.month,2000);		break;}											//Month xian
      						// Year only.
      						case 7:	{o = new Year(date.year);			break;}													//Year
      						// Hour of the local start time on 1 January 2000.
      						case 8:	{o = new Hour(JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).hour,1,1,2000);break;} //Hour
      						// The label's sorted index becomes a year offset from 1970, so the
      						// third site alphabetically goes to 1972. A missing label gives -1,
      						// which lands in 1969 and is logged.
      						case 9:	{int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).site.Get());if(labelindex==-1){JLogger.log.warn("Missing label");};o = new Year(labelindex+1970);break;}  //Site
      						case 10:{int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).pilot.Get());if(labelindex==-1){JLogger.log.warn("Missing label");};o = new Year(labelindex+1970);break;}	//Pilot
      						case 11:{int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).gliderID.Get());if(labelindex==-1){JLogger.log.warn("Missing label");};o = new Year(labelindex+1970);break;}	//GliderID
      						case 12:{int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).gliderTyp.Get());if(labelindex==-1){JLogger.log.warn("Missing label");};o = new Year(labelindex+1970);break;}	//Typ
      						case 13:{int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).competitionID.Get());if(labelindex==-1){JLogger.log.warn("Missing label");};o = new Year(labelindex+1970);break;}	//ComID
      						case 14:{int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).competitionClass.Get());if(labelindex==-1){JLogger.log.warn("Missing label");};o = new Year(labelindex+1970);break;}	//ComClass
      						case 15:{int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).manufacturerGps.Get());if(labelindex==-1){JLogger.log.warn("Missing label");};o = new Year(labelindex+1970);break;}	//GPS
      						case 16:{int labelindex = labellist.indexOf(Main.icon_start[JFlightlist.flightlist.list.get(nr).starttype].getDescription());if(labelindex==-1){JLogger.log.warn("Missing label");};o = new Year(labelindex+1970);break;}	//Start
      						case 17:{int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).site.Get()+": "+JFlightlist.flightlist.list.get(nr).startplatz); if(labelindex==-1){JLogger.log.warn("Missing label");};o = new Year(labelindex+1970);break;}	//Startplatz
      						case 18:{int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).country);if(labelindex==-1){JLogger.log.warn("Missing label");};o = new Year(labelindex+1970);break;}						//Country
      						case 19:{int labelindex = labellist.indexOf(JFlightlist.flightlist.list.get(nr).landingsite);if(labelindex==-1){JLogger.log.warn("Missing label");};o = new Year(labelindex+1970);break;}								//Landingssite
      						// Tag labels are looked up localized, matching how the label list was
      						// built.
      						case 20:{int labelindex = labellist.indexOf(JLocale.International.getString(JFlightlist.flightlist.list.get(nr).taglist.get(tagnr)));if(labelindex==-1){JLogger.log.warn("Missing label");};o = new Year(labelindex+1970);break;}	//Tags
      						// Total puts every flight into one group, 1970.
      						case 21:{o = new Year(1970);					break;}					//Total
                            // Mode 0 and any unknown mode group by the actual date.
                            default:{o = new Day(date.day,date.month,date.year);	break;}
      					}
            		
      				
              			// storedvalue holds the value already stored for this period and stays 0.0 for a
              			// new period. Sums add to it, the maximum modes compare against it, and
              			// the average modes weight it by the count.
              			if( (t_set.getValue(o) != null) )//wenn bereits etwas in der Liste steht 
              			{
              				// The stored value of an existing group is the base that the cases
              				// below add to, compare with or average with.
              				storedvalue = t_set.getValue(o).doubleValue();
              			}
              			
              			// Sum modes add to the stored value, maximum modes replace it when larger,
              			// and average modes keep a running mean weighted by t_number.
              			switch(yaxismode)
              			{
              				// Sum of durations in hours. A 5400 s flight adds 1.5.
              				case 1: {t_set.addOrUpdate(o, storedvalue+JFlightlist.flightlist.list.get(nr).duration.Get().GetSeconds()/3600.0);break;}	//Duration
              				// Running mean: (count × old + new) / (count + 1). A group averaging
              				// 2.0 over 3 flights that gets 1.0 becomes 1.75. Zero durations are
              				// skipped so they do not pull the mean down.
              				case 2: if(JFlightlist.flightlist.list.get(nr).duration.Get().GetSeconds() != 0)
              						{
              							int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o, ((anz)*storedvalue+JFlightlist.flightlist.list.get(nr).duration.Get().GetSeconds()/3600.0)/(anz+1.0));
              						} 
              						break;	//Average duration
              				case 3: 
              						// Average speed divided by 100, e.g. 3500 becomes 35.0. Zero
              						// speeds are skipped.
              						if(JFlightlist.flightlist.list.get(nr).avgspeed.Get() != 0)
              						{
              							int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o,((anz)*storedvalue+ (JFlightlist.flightlist.list.get(nr).avgspeed.Get()/100.0))/(anz+1.0));break;	//Average speed
              						}
              						break;
              				// Points of the flight's category, divided by 1000, are summed.
              				// Flights with category below 0 add nothing.
              				case 4: if((JFlightlist.flightlist.list.get(nr).olc.category >= 0)) {t_set.addOrUpdate(o,storedvalue+(JFlightlist.flightlist.list.get(nr).olc.FlightPoints[JFlightlist.flightlist.list.get(nr).olc.category]/1000.0));}break;	//Flightpoints
              				// Average of points, skipping flights without a category or with 0
              				// points.
              				case 5: if((JFlightlist.flightlist.list.get(nr).olc.category >= 0) && JFlightlist.flightlist.list.get(nr).olc.FlightPoints[JFlightlist.flightlist.list.get(nr).olc.category]!=0)	//Average flightpoints
              						{
										int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o, ((anz)*storedvalue+(JFlightlist.flightlist.list.get(nr).olc.FlightPoints[JFlightlist.flightlist.list.get(nr).olc.category]/1000.0))/(anz+1.0));break;
              						}
              						break;
              				// Distance divided by 1000 is summed. Category -1 uses entry 0 of the
              				// distance array instead of being skipped.
              				case 6: if((JFlightlist.flightlist.list.get(nr).olc.category >= 0)) t_set.addOrUpdate(o,storedvalue+(JFlightlist.flightlist.list.get(nr).olc.FlightDistance[JFlightlist.flightlist.list.get(nr).olc.category]/1000.0));
                                    if((JFlightlist.flightlist.list.get(nr).olc.category == -1)) t_set.addOrUpdate(o,storedvalue+(JFlightlist.flightlist.list.get(nr).olc.FlightDistance[0]/1000.0));
                                    break;	//Flightdistance
              				// Average distance, with the same category -1 fallback to entry 0.
              				// Zero distances are skipped only when a category is set.
              				case 7: if((JFlightlist.flightlist.list.get(nr).olc.category >= 0)) 
              						{
              							if(JFlightlist.flightlist.list.get(nr).olc.FlightDistance[JFlightlist.flightlist.list.get(nr).olc.category] != 0)
              							{
              								int anz=0;
              								if(t_number.getValue(o) != null)
              								{
              									anz = t_number.getValue(o).intValue();
              								}
              								t_number.addOrUpdate(o,anz+1);
              								t_set.addOrUpdate(o, ((anz)*storedvalue+(JFlightlist.flightlist.list.get(nr).olc.FlightDistance[JFlightlist.flightlist.list.get(nr).olc.category]/1000.0))/(anz+1.0));
              							}
              						}
              						if((JFlightlist.flightlist.list.get(nr).olc.category == -1))
              							{
              								int anz=0;
              								if(t_number.getValue(o) != null)
              								{
              									anz = t_number.getValue(o).intValue();
              								}
              								t_number.addOrUpdate(o,anz+1);
              								t_set.addOrUpdate(o, ((anz)*storedvalue+(JFlightlist.flightlist.list.get(nr).olc.FlightDistance[0]/1000.0))/(anz+1.0));
              							}
              						break;	//Average flightdistance
              				// A new group starts at 0, so its first flight with a positive maximum
              				// height sets it, and later flights replace it only with a higher
              				// value.
              				case 8: if(JFlightlist.flightlist.list.get(nr).maxHeight.Get() > storedvalue)		{t_set.addOrUpdate(o,JFlightlist.flightlist.list.get(nr).maxHeight.Get());}break;	//Maxheight
              				// Average of maximum heights, skipping zeros.
              				case 9: if(JFlightlist.flightlist.list.get(nr).maxHeight.Get() != 0)
              						{
              							int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o,((anz)*storedvalue+JFlightlist.flightlist.list.get(nr).maxHeight.Get())/(anz+1.0));break;	//Average max-height
              						}
              						break;
                            // Height gain is summed with no skipping, so zero adds nothing and
                            // negative values subtract.
                            case 10: t_set.addOrUpdate(o,storedvalue+JFlightlist.flightlist.list.get(nr).heightgain.Get()); break;	//Heightgain
              				// Average height gain, skipping zeros.
              				case 11: if(JFlightlist.flightlist.list.get(nr).heightgain.Get() != 0)
              						{
              							int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o,((anz)*storedvalue+ JFlightlist.flightlist.list.get(nr).heightgain.Get() )/(anz+1.0));break;	//Average heightgain
              						}
              						break;
              				// Maximum of maximum height minus start height, kept like the maximum
              				// height mode.
              				case 12: if(JFlightlist.flightlist.list.get(nr).maxHeight.Get()-JFlightlist.flightlist.list.get(nr).startHeight.Get() > storedvalue)	{t_set.addOrUpdate(o,JFlightlist.flightlist.list.get(nr).maxHeight.Get()-JFlightlist.flightlist.list.get(nr).startHeight.Get() );}break;	//Maxheight over start
              				// Average height over start, skipping flights where either height is
              				// 0.
              				case 13: if((JFlightlist.flightlist.list.get(nr).maxHeight.Get() != 0) && (JFlightlist.flightlist.list.get(nr).startHeight.Get() != 0))
              						{
              				 			int anz=0;
              				 			if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o,((anz)*storedvalue+(JFlightlist.flightlist.list.get(nr).maxHeight.Get()-JFlightlist.flightlist.list.get(nr).startHeight.Get()))/(anz+1.0));break;	//Average Maxheight over start
              						}
              						break;
              				// Minimum vario divided by 10, averaged and skipping zeros.
              				case 14: if(JFlightlist.flightlist.list.get(nr).minvario.Get()!=0)
              						{
              							int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o,((anz)*storedvalue+(JFlightlist.flightlist.list.get(nr).minvario.Get()/10.0))/(anz+1.0));break;	//Min Vario
              						}
              						break;
              				// Maximum vario divided by 10, averaged like the minimum.
              				case 15: if(JFlightlist.flightlist.list.get(nr).maxvario.Get()!=0)
              						{
              							int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o,((anz)*storedvalue+(JFlightlist.flightlist.list.get(nr).maxvario.Get()/10.0))/(anz+1.0));break;	//Max Vario
              						}
              						break;
              				// Counts the flights whose flight number is negative.
              				case 16: if(JFlightlist.flightlist.list.get(nr).flightnumber<0) {t_set.addOrUpdate(o,storedvalue+1.0);} break;
              				// Flight count mode 0, and any unknown mode, counts flights whose
              				// number is 0 or more.
              				default: if(JFlightlist.flightlist.list.get(nr).flightnumber>=0) {t_set.addOrUpdate(o,storedvalue+1.0);}
              			} 
      				}
				}
      		}
        	
      		// There is one series only, so the chart has one bar per group.
      		t_dataset.addSeries(t_set);

      		// The chart title is the x-mode name, and the range label is set per y mode below.
      		t_chart = ChartFactory.createXYBarChart(action_statistics_x_buttoname[xaxismode], null, true, "", t_dataset, PlotOrientation.VERTICAL, true, true, false);  
      		// The title uses the range axis label font, so it does not dominate the bars.
      		t_chart.getTitle().setFont(t_chart.getXYPlot().getRangeAxis().getLabelFont());
            switch(yaxismode)
            {
				case 1: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("Duration") + " (" + JLocale.International.getString("Sum") + ") [h]");break;
				case 2: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("Duration") + " (" + JLocale.International.getString("Average") + ") [h]");break;
				case 3: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("AverageSpeed") + "(" + JLocale.International.getString("Average") + ") [km/h]");break;
				case 4: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("OLCPoints") + " (" + JLocale.International.getString("Sum") + ")");break;
				case 5: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("OLCPoints") + " (" + JLocale.International.getString("Average") + ")");break;
				case 6: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("OLCKM") + " (" + JLocale.International.getString("Sum") + ") [km]");break;
				case 7: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("OLCKM") + " (" + JLocale.International.getString("Average") + ") [km]");break;
				case 8: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("MaxHeight") + " [m]");break;
				case 9: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("MaxHeight") + " (" + JLocale.International.getString("Average") + ") [m]");break;
                case 10: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("HeightGain") + " (" + JLocale.International.getString("Sum") + ") [m]");break;
                case 11: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("HeightGain") + " (" + JLocale.International.getString("Average") + ") [m]");break;
				case 12: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("HeightOverStart") + " [m]");break;
				case 13: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("HeightOverStart") + " (" + JLocale.International.getString("Average") + ") [m]");break;
				case 14: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("MinVario") + " (" + JLocale.International.getString("Average") + ") [m/s]");break;
				case 15: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("MaxVario") + " (" + JLocale.International.getString("Average") + ") [m/s]");break;
				// Count-type modes get whole-number ticks.
				case 16: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("GroundhandlingStatistics"));NumberAxis rangeAxis1 = (NumberAxis) t_chart.getXYPlot().getRangeAxis();rangeAxis1.setStandardTickUnits(NumberAxis.createIntegerTickUnits());break;
				default: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("Flights"));NumberAxis rangeAxis = (NumberAxis) t_chart.getXYPlot().getRangeAxis();rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());break;
            }
            XYBarRenderer xybarrenderer = (XYBarRenderer) t_chart.getXYPlot().getRenderer();
            // Bars without outline, with a 5 percent gap.
            xybarrenderer.setDrawBarOutline(false);
            xybarrenderer.setMargin(0.05);

            // Default time axis that auto-ranges by day. Label modes replace it with
            // JCustomDateAxis, and the period modes configure it.
            PeriodAxis periodaxis = new PeriodAxis(null);
            periodaxis.setAutoRange(true);
            periodaxis.setAutoRangeTimePeriodClass(Day.class);
            
            switch(xaxismode)
            {
				// Day-of-month mode labels only the day number, since month and year are fixed.
				case 1: {PeriodAxisLabelInfo labelinfo[] = new PeriodAxisLabelInfo[1];labelinfo[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Day.class, new SimpleDateFormat("d"));periodaxis.setLabelInfo(labelinfo);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}
            	case 2:	{
							//hier wird ein Text angezeigt keine Datum
							DateFormatSymbols dfs = new DateFormatSymbols(JLocale.currentLocale);
							// getWeekdays uses index 1 for Sunday through 7 for Saturday, with 0
							// empty. The list built is empty, Monday through Saturday, then
							// Sunday, so index n matches Year(1970 + n).
							String[] weekdays = dfs.getWeekdays();
				            labellist.add("");
				            for(int i=2;i<8;i++)
				            {
				            	labellist.add(weekdays[i]);
				            }
				            labellist.add(weekdays[1]);
				            
				            JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist);
				            labelaxis.setVerticalTickLabels(true); // draw on the side
				            t_chart.getXYPlot().setDomainAxis(labelaxis);
				            
							break;	
						}
            	
            	
				// Calendar week with week-number labels on one row and year labels on the next.
				case 3: {PeriodAxisLabelInfo labelinfo[] = new PeriodAxisLabelInfo[2];labelinfo[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Week.class, new SimpleDateFormat("w",JLocale.currentLocale));labelinfo[1] = new PeriodAxisLabelInfo(org.jfree.data.time.Year.class, new SimpleDateFormat("yyyy",JLocale.currentLocale));periodaxis.setMinorTickTimePeriodClass(org.jfree.data.time.Week.class);periodaxis.setMajorTickTimePeriodClass(org.jfree.data.time.Year.class);periodaxis.setLabelInfo(labelinfo);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}	//KW
				// Folded weeks need only the week number.
				case 4: {PeriodAxisLabelInfo labelinfo[] = new PeriodAxisLabelInfo[1];labelinfo[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Week.class, new SimpleDateFormat("w",JLocale.currentLocale));periodaxis.setLabelInfo(labelinfo);periodaxis.setMinorTickTimePeriodClass(org.jfree.data.time.Week.class);periodaxis.setMajorTickTimePeriodClass(org.jfree.data.time.Week.class);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}					//KW xian
				// Month with abbreviated names and a year row.
				case 5: {PeriodAxisLabelInfo labelinfo[] = new PeriodAxisLabelInfo[2];labelinfo[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Month.class, new SimpleDateFormat("MMM",JLocale.currentLocale));labelinfo[1] = new PeriodAxisLabelInfo(org.jfree.data.time.Year.class, new SimpleDateFormat("yyyy",JLocale.currentLocale));periodaxis.setMinorTickTimePeriodClass(org.jfree.data.time.Month.class);periodaxis.setMajorTickTimePeriodClass(org.jfree.data.time.Year.class);periodaxis.setLabelInfo(labelinfo);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}		//Monat
				case 6: {PeriodAxisLabelInfo labelinfo[] = new PeriodAxisLabelInfo[1];labelinfo[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Month.class, new SimpleDateFormat("MMM",JLocale.currentLocale));periodaxis.setLabelInfo(labelinfo);periodaxis.setMinorTickTimePeriodClass(org.jfree.data.time.Month.class);periodaxis.setMajorTickTimePeriodClass(org.jfree.data.time.Month.class);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}					//Monat xian
                // One label row of four-digit years.
                case 7: {PeriodAxisLabelInfo labelinfo[] = new PeriodAxisLabelInfo[1];labelinfo[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Year.class, new SimpleDateFormat("yyyy",JLocale.currentLocale));periodaxis.setLabelInfo(labelinfo);periodaxis.setMinorTickTimePeriodClass(org.jfree.data.time.Year.class);periodaxis.setMajorTickTimePeriodClass(org.jfree.data.time.Year.class);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}						//Jahr
            	// Start hour labelled 0 to 23.
            	case 8: {PeriodAxisLabelInfo labelinfo[] = new PeriodAxisLabelInfo[1];labelinfo[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Hour.class, new SimpleDateFormat("H",JLocale.currentLocale));periodaxis.setMinorTickTimePeriodClass(org.jfree.data.time.Hour.class);periodaxis.setMajorTickTimePeriodClass(org.jfree.data.time.Hour.class);periodaxis.setLabelInfo(labelinfo);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}						//Stunde
				// Label modes pass the sorted list, whose index i names Year(1970 + i).
				case 9:	{JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(labelaxis);break;}			//Site
				case 10: {JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(labelaxis);break;}			//Pilot
				case 11: {JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(labelaxis);break;}			//GliderID
				case 12: {JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(labelaxis);break;}			//Typ
				case 13: {JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(labelaxis);break;}			//ComID
				case 14: {JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(labelaxis);break;}			//ComClass
				case 15: {JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(labelaxis);break;}			//GPS
				case 16: {JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(labelaxis);break;}			//Start
				case 17: {JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(labelaxis);break;}			//Startplatz
				case 18: {JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(labelaxis);break;}			//Country
				case 19: {JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(labelaxis);break;}			//Landingssite
				// The range runs from the epoch to day 0 of January of year 1970 + tag count,
				// which the calendar resolves to 31 December of the year before. With 4 tags the
				// end is 31 December 1973, covering buckets 1970 to 1973.
				case 20: {JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);java.util.Calendar cal = new GregorianCalendar(); cal.set(1970+Main.taglist.length,0,0,0,0,0);labelaxis.setRange(new java.util.Date(0),new java.util.Date(cal.getTimeInMillis()-0));t_chart.getXYPlot().setDomainAxis(labelaxis);break;}			//Tags
				// Total adds its one label for the single 1970 group.
				case 21: {labellist.add(JLocale.International.getString("Total"));;JCustomDateAxis labelaxis = new JCustomDateAxis("",labellist); labelaxis.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(labelaxis);break;}											//Total
				default:
            	{PeriodAxisLabelInfo labelinfo[] = new PeriodAxisLabelInfo[3];labelinfo[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Day.class, new SimpleDateFormat("d",JLocale.currentLocale));labelinfo[1] = new PeriodAxisLabelInfo(org.jfree.data.time.Month.class, new SimpleDateFormat("MMM",JLocale.currentLocale));labelinfo[2] = new PeriodAxisLabelInfo(org.jfree.data.time.Year.class, new SimpleDateFormat("yyyy",JLocale.currentLocale));periodaxis.setLabelInfo(labelinfo);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}
            }

            // Mouse Over für die Punkte
            StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator("{2}", new SimpleDateFormat(""), NumberFormat.getInstance());
            // Tooltips show only the bar value.
            t_chart.getXYPlot().getRenderer().setDefaultToolTipGenerator(ttg);
              
              // And finally chart it.                              
            t_chart.getLegend().setVisible(false);
            // There is a single series, so the legend is always hidden.
            t_chart.setTextAntiAlias(true);
            t_chart.setAntiAlias(true);
      		
      		// Same panel reuse or replacement as the time charts.
      		if(panel == null)
      		{
      			panel = new ChartPanel(t_chart); 
      			add(panel);
      		}
      		
      		if(panel.getClass() != ChartPanel.class)
      		{
      			this.remove(panel);
      			panel = new ChartPanel(t_chart); 
      			add(panel);
      		}
      		
      		Dimension screensize = Toolkit.getDefaultToolkit ().getScreenSize();
      		((ChartPanel) panel).setMinimumDrawHeight(20);
      		((ChartPanel) panel).setMinimumDrawWidth(20);
      		((ChartPanel) panel).setMaximumDrawWidth(screensize.width);
      		((ChartPanel) panel).setMaximumDrawHeight(screensize.height);
      		((ChartPanel) panel).setChart(t_chart);
      		
      		new JCustomMouseWheelHandler((ChartPanel) panel);
      		((ChartPanel) panel).setMouseWheelEnabled(true);
            
            // Panning stays on, although the x axis holds groups.
            t_chart.getXYPlot().setDomainPannable(true);
            t_chart.getXYPlot().setRangePannable(true);
            
            // Inserted at 0 in turn, so the bar reads save when one flight is selected, then the y
            // menu, then the x menu.
            insertAction(0,statistics_x);
            insertAction(0,statistics_y);
            
            if(JFlightlist.flightlist.numberofselectedflights == 1)
            {
            	insertAction(0,action_save);
            }
            
            // A chart with no series is hidden.
            if(t_dataset.getSeriesCount() > 0) panel.setVisible(true); else panel.setVisible(false);
            
		}
		catch(Exception e)
		{
			JLogger.log.error("### Exception in JView_Statistics: "+e);
		}
	}


    // @@@@@@@@@@@@@@@@@@@@@@@@@@@ Logger @@@@@@@@@@@@@@@@@@@@@@@@@@@@
    public void JView_Logger() {
        // Rebuilds the panel on every call and wraps the shared log area in a scroll pane that is
        // reused across calls.
        try {
            viewmode = 9;
            this.setTitleText(JLocale.International.getString("Logger"));
            this.setTitleIcon(JCommon.GetImageIcon("/resource/logger.gif"));
            chart_crosshair.setVisible(false);

            if (panel != null) {
                remove(panel);
                panel = null;
            }
            if (panel == null) {
                panel = new JPanel();
                panel.setLayout(new BorderLayout());

                add(panel);

                if (log_scrollpane == null) {
                    log_scrollpane = new JScrollPane();
                }
                // The text area belongs to Main, so every logger view shows the same log. The
                // viewport setting is what displays it.
                log_scrollpane.add(Main.logarea.log_area);
                log_scrollpane.setViewportView(Main.logarea.log_area);
                panel.add(log_scrollpane);

                // validate lays out the new panel at once.
                panel.validate();
            }
        } catch (Exception e) {
            JLogger.log.error("### Exception in JView_Logger: " + e);
        }
    }

    /**
     * Rebuilds the panel on every call around Main's waypoint table and inserts the waypoint
     * toolbar.
     */
    public void JView_Waypoints() {
        try {
            viewmode = 10;
            // The title uses the Database label, while the menu button uses Waypoints.
            this.setTitleText(JLocale.International.getString("Database"));
            this.setTitleIcon(JCommon.GetImageIcon("/resource/waypoint.gif"));
            // The crosshair is hidden like in the statistics view; it is shown again by
            // AddCrossHair.
            chart_crosshair.setVisible(false);

            if (panel != null) {
                remove(panel);
                panel = null;
            }
            if (panel == null) {
                panel = new JPanel();
                panel.setLayout(new BorderLayout());

                // The table is Main's, so all waypoint views share its rows and filter.
                JScrollPane scrollPane = new JScrollPane(Main.WayPointTable);
                panel.add(scrollPane);

                add(panel);
                panel.validate();
            }

            // Each action is inserted at position 0, so the toolbar shows them in reverse order:
            // filter field, add, import, import from device, export, export to device, trash.
            insertAction(0, action_waypoint_trash);
            insertAction(0, action_waypoint_export_device);
            insertAction(0, action_waypoint_export);
            insertAction(0, action_waypoint_import_device);
            insertAction(0, action_waypoint_import);
            insertAction(0, action_waypoint_add);
            insertAction(0, waypoint_filterfield.customaction);
        } catch (Exception e) {
            JLogger.log.error("### Exception in JView_Waypoints: " + e);
        }
    }

    // @@@@@@@@@@@@@@@@@@@@@@@@@@ Landkarte @@@@@@@@@@@@@@@@@@
    public void JView_Map() {
        // Shows or updates the map: creates JMapPanel when needed, copies every display flag into
        // it, applies tile servers, repositions once after creation, and inserts the map menu.
        viewmode = 5;
        this.setTitleText(JLocale.International.getString("Map"));
        this.setTitleIcon(JCommon.GetImageIcon("/resource/map.gif"));
        
        // Same too-many-flights gate as the chart views.
        if ((JFlightlist.flightlist.numberofselectedflights > Main.MAXVIEWFLIGHT)&&(DrawManyFlightSelected == false)) {
            if (panel != null) {
                remove(panel);
                panel = null;
            }
            if (panel == null) {
                add(DrawManyFlightSelectedButton);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        DrawManyFlightSelectedButton.setVisible(true);
                    }
                });
                return;
            }
        } else {
            remove(DrawManyFlightSelectedButton);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    DrawManyFlightSelectedButton.setVisible(false);
                    getContentPane().repaint();
                }
            });
        }
        // A new map panel repositions its viewport once; see map_reposition_viewport.
        if (panel == null) {
            panel = new JMapPanel();
            add(panel);
            map_reposition_viewport = true;
        }

        if (panel.getClass() != JMapPanel.class) {
            remove(panel);
            panel = new JMapPanel();
            add(panel);
            map_reposition_viewport = true;

        }

        // All flags are copied on every call, so the map always reflects this view's current
        // settings.
        JLogger.log.debug("JView_Map");
        ((JMapPanel) panel).view_airspace_ctr = view_airspace_ctr;
        ((JMapPanel) panel).view_airspace_c = view_airspace_c;
        ((JMapPanel) panel).view_airspace_d = view_airspace_d;
        ((JMapPanel) panel).view_airspace_danger = view_airspace_danger;
        ((JMapPanel) panel).view_airspace_wave = view_airspace_wave;
        ((JMapPanel) panel).view_airspace_restricted = view_airspace_restricted;
        ((JMapPanel) panel).view_airspace_tmz = view_airspace_tmz;
        ((JMapPanel) panel).view_airspace_other = view_airspace_other;
        ((JMapPanel) panel).view_airspace_label = view_airspace_label;
        ((JMapPanel) panel).ShowAirspace = ShowAirspace;

        ((JMapPanel) panel).view_antialias = view_antialias;
        ((JMapPanel) panel).view_flightlevel = view_flightlevel;
        ((JMapPanel) panel).view_reducelogpoints = view_reducelogpoints;
        ((JMapPanel) panel).view_wpother = view_wpother;
        ((JMapPanel) panel).view_wpthermal = view_wpthermal;
        ((JMapPanel) panel).view_wplaunch = view_wplaunch;
        ((JMapPanel) panel).view_wplanding = view_wplanding;
        ((JMapPanel) panel).view_wpwaypoint = view_wpwaypoint;

        ((JMapPanel) panel).view_showruler = view_showruler;
        ((JMapPanel) panel).view_showolc = view_showolc;
        ((JMapPanel) panel).view_showtask = view_showtask;

        ((JMapPanel) panel).view_trackcolortype = view_trackcolortype;
        ((JMapPanel) panel).view_trackcolor = view_trackcolor;


        // Selects the stored tile server's radio button only for a valid index; the buttons belong
        // to Main.
        if ((Main.tileServerList.size() > 0) && (view_tileserver >= 0) && (view_tileserver < Main.tileServerList.size())) {
            Main.tileServerList.get(view_tileserver).rbutton.setSelected(true);
        }
        for (int i = 0; i < Main.OverlayTileServerList.size(); i++) {
            // bit (i + 1) of the mask enables overlay i
            if ((view_overlaytileserver & (1 << (i + 1))) != 0) {
                Main.OverlayTileServerList.get(i).cbutton.setSelected(true);
            }
        }
        // Applies the tile factory for a valid index. An invalid index keeps the panel's current
        // factory.
        if ((view_tileserver >= 0) && (view_tileserver < Main.tileServerList.size())) ((JMapPanel) panel).SetTileFactory(Main.tileServerList.get(view_tileserver));
        // SetNew runs only for a new panel, using auto_map. Later redraws leave the viewport
        // alone.
        if (map_reposition_viewport) {
            ((JMapPanel) panel).SetNew(auto_map);
            map_reposition_viewport = false;
        }
        ((JMapPanel) panel).ShowZoomControl(view_zoom);
        ((JMapPanel) panel).ShowMiniMap(view_minimap);
        // Removes before inserting, so the menu and save button are not doubled when JView_Map is
        // called without ReDraw's removals.
        removeAction(mapeinstellungmenu);
        removeAction(action_save);
        insertAction(0, mapeinstellungmenu);
        // Save appears only when one flight is selected.
        if (JFlightlist.flightlist.numberofselectedflights == 1) {
            insertAction(0, action_save);
        }

        JLogger.log.debug("JView_Map finished");

    }

    /**
     * Repaints only in map mode with a map panel. The repaint is queued on the Swing event thread.
     */
    public void repaintMap() {
        if ((viewmode == 5) && (panel != null) && (panel.getClass() == JMapPanel.class)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ((JMapPanel) panel).repaint();
                }
            });
        }

    }

    /**
     * Sliding median over windows of len items, one output per window at the window's centre.
     * Values 3, 9, 4, 1, 7 with len 5 give 4, at the third item's time.
     */
    public TimeSeries Medianfilter(TimeSeries in, int len) {

        TimeSeries out = new TimeSeries(in.getRangeDescription() + "med");

        double med[] = new double[len];
        // Centre position, one-based. len 5 gives 3 (index 2), len 4 gives 3 (the upper middle).
        int mitte = (len / 2) + 1;

        // A series with n items gives n - len + 1 medians, and none when n < len.
        for (int i = 0; i <= in.getItemCount() - len; i++) {

            for (int j = 0; j < len; j++) {
                med[j] = in.getValue(i + j).doubleValue();
            }
            // Sorting the window copy puts the median at index mitte - 1.
            Arrays.sort(med);
            out.addOrUpdate(in.getTimePeriod(i + mitte - 1), med[mitte - 1]);
        }


        return out;

    }

    /**
     * Averages non-overlapping blocks of len items, placing each mean at the block's centre item.
     * Trailing items that do not fill a block are dropped.
     */
    public TimeSeries Mediumfilter(TimeSeries in, int len) {

        // The result's key gets (f) appended, so the legend shows the filtered name.
        TimeSeries out = new TimeSeries(in.getKey() + "(f)");

        int mitte = (len / 2) + 1;
        // Steps by len. With len 3 and values 2, 4, 6, 8 there is one block, mean 4 at the second
        // item's time, and the 8 is dropped.
        for (int i = 0; i <= in.getItemCount() - len; i += len) {

            double med = 0;
            for (int j = 0; j < len; j++) {
                med += in.getValue(i + j).doubleValue();
            }
            out.addOrUpdate(in.getTimePeriod(i + mitte - 1), med / len);
        }

        return out;
    }

    /**
     * Picks the block length from the time between the first two items, then averages with
     * Mediumfilter in mode 1 (10 s) or mode 2 (30 s). Mode 0, single-item series and unusable
     * intervals return the input unchanged.
     */
    public TimeSeries Filter(TimeSeries in) {
        if (in.getItemCount() > 1) {
            if (in.isEmpty()) {
                return in;
            }
            // delta_t bestimmen
            int delta_t = (int) (in.getTimePeriod(1).getFirstMillisecond() - in.getTimePeriod(0).getFirstMillisecond()) / 1000;
            // An interval under one second returns early, which also avoids dividing by zero
            // below.
            if (delta_t == 0) {
                return in;
            }
            // Number of samples in 10 seconds, e.g. 1 s spacing gives 10 and 4 s gives 2. Spacing
            // over 10 s gives 0 and returns the input, even in mode 2.
            int len = (10 / delta_t);
            if (len == 0) {
                return in;
            }
            if (filtermode == 1) {
                return Mediumfilter(in, len);
            }

            // Number of samples in 30 seconds, e.g. 1 s spacing gives 30 and 4 s gives 7.
            len = (30 / delta_t);
            if (len == 0) {
                return in;
            }

            if (filtermode == 2) {
                return Mediumfilter(in, len);
            }
        }

        // Mode 0, or any other mode value, leaves the series as it came in.
        return in;
    }
}
