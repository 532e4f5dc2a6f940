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

public class JView extends JCustomMultipleDockableWithAddButton {
   
   //--------------------------------------------------------------------------------------------------------------------------------------------------
   // Variables section
   //--------------------------------------------------------------------------------------------------------------------------------------------------
   public JPanel panel=null;
   public JScrollPane log_scrollpane=null; 

   /**
    * View modes: 1 photos, 2 height, 3 distance, 4 vario, 5 map, 6 speed, 7 statistics, 8 heading,
    * 9 logger, 10 waypoints, 11 acceleration. The default 2 opens the height chart.
    */
   public int    viewmode=2;
   /**
    * 1-based photo counter. Every access to pictureheaderlist uses current_photo_nr-1.
    */
   public int    current_photo_nr=1;
   public int    current_load_photo=-1;
   private int   photo_flugnummer=-1;        

   public boolean view_zoom=true;
   public boolean view_minimap=true;
   public boolean view_showruler=true;
   public boolean view_showolc=true;
   public boolean view_showtask=true;
   public boolean view_geomap=false;    
   public boolean ShowAirspace=true;
   boolean        auto_map=true;
   boolean        view_airspace_label=true;   
   boolean        view_airspace_ctr=true;     
   boolean        view_airspace_c=true;
   boolean        view_airspace_d=true;       
   boolean        view_airspace_danger=true;  
   boolean        view_airspace_restricted=true;   
   boolean        view_airspace_tmz=true;     
   boolean        view_airspace_wave=true;    
   boolean        view_airspace_other=true;
   
   boolean        view_antialias=true;            
   boolean        view_reducelogpoints=false;        // reduce the drawn track points
   boolean        view_wplaunch=false;               // launch site  
   boolean        view_wplanding=false;              // landing site 
   boolean        view_wpother=false;                // other
   boolean        view_wpthermal=false;              // thermals
   boolean        view_wpwaypoint=false;             // waypoints   
   public boolean view_zoomtocutflight=false;        // zoom internal to cut flight

   public boolean view_hidelegend=false;             // hide the legend
   
   JButton        DrawManyFlightSelectedButton=new JButton(JLocale.International.getString("DrawManyFlightSelected") );
   boolean        DrawManyFlightSelected=false;      // user has activated drawing
                  
   int            view_tileserver=1;               // tile server
   int            view_overlaytileserver=0;        // overlay tile server
   int            view_trackcolortype=0;           // how tracks are colored
   int            view_trackcolor=0;               // track color filter
   int            xaxismode=0;                     // mode of the x axis

   int            yaxismode=0;                     // mode of the y axis
   boolean        map_reposition_viewport=true;
   /**
    * Lower flight level for the airspaces shown and exported. It is compared as "FL" plus this
    * number.
    */
   int            view_flightlevel=200;            // show airspaces from this flight level   

   Crosshair      chart_crosshair=new Crosshair();
   CrosshairOverlay
                  chart_overlay=new CrosshairOverlay();
   JFreeChart     t_chart=null;       
   
   int            MAXFLIGHTANZ_WITHLEGENDS=20;            
   public int     filtermode=0;

   /**
    * Copies display options to another view. auto_map is always set to true instead of being
    * copied. viewmode, zoom, minimap, ruler, geomap and the axis modes are not transferred.
    */
   public void CopySettings(JView neu) {
      neu.view_showolc            = this.view_showolc;
      neu.view_showtask           = this.view_showtask;
      neu.ShowAirspace            = this.ShowAirspace;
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
      protected void action() {
         // Only the counter changes here, with no bounds check. Reaching index current_photo_nr-1
         // depends on what ReDraw does with the value.
         current_photo_nr=current_photo_nr+1;
         ReDraw();
      }
   };
   private CAction action_prev = new CButton(JLocale.International.getString("Previous"),JCommon.GetImageIcon("/resource/pfeil_l.gif")){
      protected void action() {
         current_photo_nr=current_photo_nr-1;
         ReDraw();
      }
   }; 
   private CAction action_timecorrection = new CButton(JLocale.International.getString("TimeCorrection"),JCommon.GetImageIcon("/resource/timedate.gif")){
      protected void action() {
         // Time correction works only when exactly one flight is selected, because GetSelected()
         // is used for all of its data.
         if (JFlightlist.flightlist.NumberOfFlightSelected()==1) {

            // Start time shown to the user is startTime plus UTCCorrection. The landing time below
            // adds the flight duration to that start.
            JFlightTime start = JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get());
            
            String text="";
            text=text+JLocale.International.getString("TimeCorrectionInfo")+"\n";
            text=text+start+                                            " (" + JLocale.International.getString("Start").toString()       +")\n";
            text=text+start.add(JFlightlist.flightlist.GetSelected().duration.Get())+" (" + JLocale.International.getString("Landing").toString()     +")\n";
            text=text+JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).pictureTime+" (" + JLocale.International.getString("PictureTime").toString()  +")";
             
            // The input is prefilled with the current photo's timeshift. A null result (cancel)
            // leaves all photos unchanged.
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
               // JOptionPane returns 1 (NO_OPTION) only for No, which rewrites just the current
               // photo. Yes, and also closing the dialog (-1), fall through to the branch that
               // shifts every photo of the flight.
               if (JOptionPane.showConfirmDialog(Main.frame, JLocale.International.getString("AskForPictureTimeCorrection"),JLocale.International.getString("TimeCorrection"),JOptionPane.YES_NO_OPTION)==1) {
                  // user has pressed no / only one photo
                  JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1).timeshift.SetTime(s);                        
                  // The single-photo branch and the all-photos loop below run the same three steps
                  // in the same order: set timeshift, transfer GPS data, write the header.
                  JFlightlist.flightlist.GetSelected().TransferGPStoPhoto(JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1));
                  JFlightDataContainer.WritePictureHeader(JFlightlist.flightlist.GetSelected(),JFlightlist.flightlist.GetSelected().pictureheaderlist.get(current_photo_nr-1));
               } else {           
                  // user has pressed yes / all photos
                  for (int i=0;i<JFlightlist.flightlist.GetSelected().pictureheaderlist.size();i++) {
                     JFlightlist.flightlist.GetSelected().pictureheaderlist.get(i).timeshift.SetTime(s);
                     JFlightlist.flightlist.GetSelected().TransferGPStoPhoto(JFlightlist.flightlist.GetSelected().pictureheaderlist.get(i));
                     JFlightDataContainer.WritePictureHeader(JFlightlist.flightlist.GetSelected(),JFlightlist.flightlist.GetSelected().pictureheaderlist.get(i));
                  }                                  
               }
               // Reset to its initial -1 after headers change, as is also done after deleting a
               // picture.
               current_load_photo=-1;
               Main.Redraw(true, true, false, false, false);
            }
         }
      }
   };
   private CAction action_trash = new CButton(JLocale.International.getString("DeletePicture"),JCommon.GetImageIcon("/resource/trash.gif")){
      protected void action() {
            // An empty picture list skips the dialog, so DeletePicture is never called without
            // pictures.
            if (JFlightlist.flightlist.GetSelected().pictureheaderlist.size()>0) {
               String[] Optionen = { 
                        JLocale.International.getString("Yes"),
                        JLocale.International.getString("No") 
                };
               int    Auswahl = JOptionPane.showOptionDialog(null, 
                        JLocale.International.getString("AskDeletePicture"), 
                        JLocale.International.getString("Yes")+"/"+JLocale.International.getString("No"), 
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, Optionen, Optionen[0]
                      );     
               // Only option index 0 ("Yes") deletes. "No" (1) and closing the dialog (-1) do
               // nothing.
               if (Auswahl==0) {
                  JFlightDataContainer.DeletePicture(JFlightlist.flightlist.GetSelected(),current_photo_nr-1);
                  current_load_photo=-1;
                  ReDraw();
               } 
            }
      }
   };
   private CAction action_addpicture = new CButton(JLocale.International.getString("AddPicture"),JCommon.GetImageIcon("/resource/imfoto.gif")){
      protected void action() {
         JFlightlist.AddPictureToFlight();
         ReDraw();
      }
   };
   private CAction action_save = new CButton(JLocale.International.getString("SaveAsPicture"),JCommon.GetImageIcon("/resource/save.gif")){
      protected void action() {
         if (JFlightlist.flightlist.NumberOfFlightSelected()==1) {
            if (!(panel==null)) {
               // The photo panel is never exported, so viewmode 1 has no case in the switch below.
               if (!(panel.getClass().equals(JPhotoPanel.class))) {
                  // filename stays "dummy" only if no branch below assigns it. "null.jpg" serves
                  // as the marker for a cancelled save, whether the option dialog was closed (-1)
                  // or the file chooser was not approved.
                  String filename="dummy";
                  String name="";
                  // The default name is empty for modes without a case, such as 6 (speed).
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
                  int    resp = JOptionPane.showOptionDialog( Main.frame, 
                          JLocale.International.getString("WhereToSave"), 
                          JLocale.International.getString("Question"),
                          JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                          null, options, options[0]
                        );
                  if (resp==0) {
                     filename=  JOptionPane.showInputDialog(JLocale.International.getString("AskForName"),name);
                     // An internal save first writes the image to the temp directory. Then it adds
                     // it to the selected flight and reloads the picture headers. Only after that
                     // is the temporary file removed with fos.rm().
                     filename=  Main.tmp_directory+filename+".jpg";
                  }
                  if (resp==1) {
                     String wd=System.getProperty("user.dir");
                     JFileChooser  fc  = new javax.swing.JFileChooser(wd);
                     fc.setFileFilter(new FileFilter() { 
                        public boolean accept(final File f) {
                           // Directories are accepted so the user can navigate. The ".jpg" test is
                           // case sensitive.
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
                           // The extension is appended when missing, e.g. "flight" becomes
                           // "flight.jpg".
                           if (!(filename.endsWith(".jpg"))) filename=filename+".jpg";
                        } catch (IOException ex) {
                           JLogger.log.error("### Exception in SaveAsPicture: "+ex);
                        }                   
                     } else {
                       filename="null.jpg";
                     }
                  }
                  if (resp==-1) filename="null.jpg";
                  
                  if (!(filename.equals("null.jpg"))) {
                     int    w=panel.getWidth();
                     int    h=panel.getHeight();
                     // JPEG has no alpha channel, so an RGB image is used. A panel with zero width
                     // or height makes this constructor throw IllegalArgumentException.
                     BufferedImage bi = new BufferedImage(w,h, BufferedImage.TYPE_INT_RGB);
                     Graphics2D big2d = bi.createGraphics();
                     // The panel is painted at its current on-screen size, so the image matches
                     // what is visible.
                     panel.paint(big2d);
                     big2d.dispose();          
         
                     try {
                        TFile fos = new TFile(filename);
                        ImageIO.write(bi, "JPEG",fos);
                        if (resp==0) {
                           JFlightDataContainer.AddResizePicture(filename,JFlightlist.flightlist.GetSelected(),-1,-1,false,new JFlightTime());
                           JFlightDataContainer.LoadPictureHeader(JFlightlist.flightlist.GetSelected());
                           fos.rm();
                        }
                     } catch(IOException e) {
                        JLogger.log.error("### Exception in JMapPanel.Save: "+e);
                     } 
                     
                     JLogger.log.info("JView.Save");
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

   CAction action_photo =      new CButton(JLocale.International.getString("Photos"),      JCommon.GetImageIcon("/resource/photos.gif")     )   {
      protected void action() {
         viewmode=1;
         ReDraw();
      }
   };
   CAction action_height =     new CButton(JLocale.International.getString("Height"),      JCommon.GetImageIcon("/resource/height.gif")     )   {
      protected void action() {
         viewmode=2;
         ReDraw();
      }
   };
   CAction action_distance =   new CButton(JLocale.International.getString("Distance"),    JCommon.GetImageIcon("/resource/distance.gif")     ) {
      protected void action() {
         viewmode=3;
         ReDraw();
      }
   };        
   CAction action_vario =      new CButton(JLocale.International.getString("Vario"),       JCommon.GetImageIcon("/resource/vario.gif")     )    {
      protected void action() {
         viewmode=4;
         ReDraw();
      }
   };                
   
   CAction action_speed =      new CButton(JLocale.International.getString("Speed"),       JCommon.GetImageIcon("/resource/speed.gif"))    {
      protected void action() {
         viewmode=6;
         ReDraw();
      }
   };    
   
   CAction action_map =        new CButton(JLocale.International.getString("Map"),         JCommon.GetImageIcon("/resource/map.gif")     )  {
      protected void action() {
         viewmode=5;
         ReDraw();
      }
   };         
   CAction action_statistics = new CButton(JLocale.International.getString("Statistics"), JCommon.GetImageIcon("/resource/statistics.gif")    ) {
      protected void action() {
         viewmode=7;
         ReDraw();
      }
   };                     
   CAction action_heading = new CButton(JLocale.International.getString("Heading"), JCommon.GetImageIcon("/resource/heading.gif")    ) {
      protected void action() {
         viewmode=8;
         ReDraw();
      }
   };
   CAction action_logger = new CButton(JLocale.International.getString("Logger"), JCommon.GetImageIcon("/resource/logger.gif")    ) {
      protected void action() {
         viewmode=9;
         ReDraw();
      }
   };
   CAction action_waypoints = new CButton(JLocale.International.getString("Waypoints"), JCommon.GetImageIcon("/resource/waypoint.gif")    ) {
      protected void action() {
         viewmode=10;
         ReDraw();
      }
   };
   
   CAction action_acceleration =      new CButton(JLocale.International.getString("Acceleration"),      JCommon.GetImageIcon("/resource/g.gif")     )   {
      protected void action() {
         viewmode=11;
         ReDraw();
      }
   };    
      
   //======================================
   // Action class Airspace settings
   //======================================   
   CAction action_airspacesettings = new CButton(JLocale.International.getString("AirSpaceSettings")+" ...", null){
      protected void action() {
         // The dialog is filled from this view's fields and read back right after Show(). This
         // relies on Show() returning only once the dialog is closed.
         JAirspaceSettings test1=new JAirspaceSettings(Main.frame);
         test1.jbox_label.setSelected(   JView.this.view_airspace_label);        
         test1.jbox_c.setSelected(        JView.this.view_airspace_c);        
         test1.jbox_d.setSelected(        JView.this.view_airspace_d);        
         test1.jbox_ctr.setSelected(      JView.this.view_airspace_ctr);      
         test1.jbox_danger.setSelected(   JView.this.view_airspace_danger);   
         test1.jbox_restricted.setSelected(JView.this.view_airspace_restricted);
         test1.jbox_tmz.setSelected(      JView.this.view_airspace_tmz);      
         test1.jbox_wave.setSelected(     JView.this.view_airspace_wave);     
         test1.jbox_other.setSelected(    JView.this.view_airspace_other);     
         test1.filter.setValue(           JView.this.view_flightlevel);
         test1.Show();  
         
         JView.this.view_airspace_label     =test1.jbox_label.isSelected();
         JView.this.view_airspace_ctr       =test1.jbox_ctr.isSelected();
         JView.this.view_airspace_c         =test1.jbox_c.isSelected();
         JView.this.view_airspace_d         =test1.jbox_d.isSelected();
         JView.this.view_airspace_danger    =test1.jbox_danger.isSelected();
         JView.this.view_airspace_restricted=test1.jbox_restricted.isSelected();
         JView.this.view_airspace_tmz       =test1.jbox_tmz.isSelected();
         JView.this.view_airspace_wave      =test1.jbox_wave.isSelected();
         JView.this.view_airspace_other     =test1.jbox_other.isSelected();         
         // The flight level chosen here is also the lower bound used by the airspace export.
         JView.this.view_flightlevel        =test1.filter.getValue();
         ReDraw();                  
      }
   }; 
   //======================================
   // Action class Airspace export
   //======================================   
   CAction action_exportairspace = new CButton(JLocale.International.getString("AirSpaceExport")+" ...", null){
      protected void action() {
           ArrayList<JAirspace> exportlist=new ArrayList<JAirspace>();
           for (int anr=0;anr<Main.airspace.list.size();anr++) {
              // The cast to JMapPanel requires that the map view (viewmode 5) is the current
              // panel. An airspace is kept when it compares at or above a pseudo-airspace built
              // from the flight level, e.g. view_flightlevel 200 gives "FL200". It must also pass
              // the class filter and lie in the visible map area.
              if ((Main.airspace.list.get(anr).compareTo(new JAirspace("FL"+JView.this.view_flightlevel))>=0)   
                    && (((JMapPanel)panel).LuftraumCheck(Main.airspace.list.get(anr).AirspaceClassStr))  
                    && (((JMapPanel)panel).AirSpaceinView(anr))) {
                 exportlist.add(Main.airspace.list.get(anr));
                 // exportlist holds the same JAirspace objects as Main.airspace.list, so this
                 // preselection also sets selected on the entries of the global list.
                 exportlist.get(exportlist.size()-1).selected=true;
              }
           }
           JAirspaceSelectionDialog dialog=new JAirspaceSelectionDialog(Main.frame,exportlist);
           dialog.Show();
           // Nothing is written unless dialog.answer is set.
           if (dialog.answer) {
              String wd=System.getProperty("user.dir");
              JFileChooser  fc  = new javax.swing.JFileChooser(wd);
              fc.setFileFilter(new JCustomOPENAIRFilenameFilter());  
              int result=fc.showDialog(Main.frame, JLocale.International.getString("SaveAs"));
              if (result==JFileChooser.APPROVE_OPTION) {
                 String filename="airspace";
                 try {
                    File file = fc.getSelectedFile().getCanonicalFile();
                    filename=file.getAbsolutePath();
                 } catch (IOException ex) {
                    JLogger.log.error("### Exception in AirSpaceExport: "+ex);
                 }
                 // The suffix is added once, e.g. "alps" becomes "alps.openair.txt", while
                 // "alps.openair.txt" stays unchanged.
                 if (!(filename.endsWith(".openair.txt"))) { filename=filename+".openair.txt"; }
                 
                 // first step: clean up / create a new clean / empty file
                 JLogger.log.debug("Export shown airspaces: "+filename);
                 BufferedWriter out;                 
                 try {
                    // Opening with append=false truncates an existing file, so the file then holds
                    // only this header. The writer is closed before the second step, where each
                    // airspace is written through addToFile by file name.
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
                 }

                 
                 // second step: export
                 int counter=0;
                 // Only airspaces still selected after the dialog are written. counter reports
                 // exactly that number to the user.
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
   
}
