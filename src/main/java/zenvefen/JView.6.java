package zenvefen;
import bibliothek.gui.dock.common.action.CDropDownButton;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.HorizontalAlignment;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Dockable view that charts the selected flights over time. Each JView_* method rebuilds the chart
 * from scratch and sets viewmode to 8 (heading), 4 (vario) or 11 (acceleration).
 */
public class JView extends JCustomMultipleDockableWithAddButton {
    public JPanel panel = null;
    public int viewmode = 2;
    public boolean view_hidelegend = false;
    JButton DrawManyFlightSelectedButton = new JButton(JLocale.International.getString("DrawManyFlightSelected"));
    boolean DrawManyFlightSelected = false;
    JFreeChart t_chart = null;
    /**
     * A single series also gets no legend, so legends appear only for 2 to 19 series.
     */
    int MAXFLIGHTANZ_WITHLEGENDS = 20; //no legend, if this many or more series are shown
    CDropDownButton mittelungmenu = new CDropDownButton(JLocale.International.getString("Filter"), JCommon.GetImageIcon("/resource/filter.gif"));
    CDropDownButton diagrammeinstellungmenu = new CDropDownButton(JLocale.International.getString("Preferences"), JCommon.GetImageIcon("/resource/preferences.gif"));    

    public void JView_Heading() {
      viewmode = 8;
      this.setTitleText(JLocale.International.getString("Heading"));
      this.setTitleIcon(JCommon.GetImageIcon("/resource/heading.gif"));
  
      // With more selected flights than Main.MAXVIEWFLIGHT, the chart is removed and a button is
      // shown instead until DrawManyFlightSelected is set. The method then returns without
      // building anything.
      if ((JFlightlist.flightlist.numberofselectedflights > Main.MAXVIEWFLIGHT) && (!DrawManyFlightSelected)) {
        if (panel != null) {
          this.remove(panel);
          panel = null;
        }
        if (panel == null) {
          this.add(DrawManyFlightSelectedButton);
          // Visibility is changed on the event dispatch thread, after the add above.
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
           // The cap counts series, not flights. The check runs before a flight is added, and one
           // flight can add up to three series, so the total can exceed Main.MAXVIEWFLIGHT by two.
           // Flights with igcinfo == -1 are skipped.
           if ((JFlightlist.flightlist.list.get(nr).IsSelected()) && (JFlightlist.flightlist.list.get(nr).igcinfo!=-1) && (t_dataset.getSeriesCount() < Main.MAXVIEWFLIGHT)) {
              // ref is the corrected start time as an offset from 0:00:00 on Main.refdatum.
              // Subtracting it makes every flight begin at 00:00. For a 10:30:00 start, ref =
              // 37,800,000 ms, so a point at 10:31:00 plots at 00:01:00.
              long ref = JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-(new JFlightTime(0,0,0)).GetMillisecond(Main.refdatum);
              // With only one flight, or when relative time is off, points keep their clock time.
              if ((JFlightlist.flightlist.numberofselectedflights == 1) || (!JFlightDataContainer.view_relativetime)) 
                 ref = 0;
              TimeSeries t_distance = new TimeSeries("GPS "+JFlightlist.flightlist.list.get(nr).flightnumber);
              // Starts at index 1, so the first logpoint is never plotted. addOrUpdate keeps only
              // the last value for a repeated millisecond.
              for (int i=1; i<JFlightlist.flightlist.list.get(nr).logpointlist.size(); i++) {
                double speed = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).gpsheading;
                t_distance.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref), speed);
              }
              // The filter chosen in the Filter menu is applied before the series enters the
              // dataset.
              t_dataset.addSeries(Filter(t_distance));
  
              // The HDM and WDI series use the same time shift as the GPS series, so all three
              // line up.
              if (JFlightlist.flightlist.list.get(nr).IsIRecordHDM()) {
                TimeSeries t_distance1 = new TimeSeries("HDM "+JFlightlist.flightlist.list.get(nr).flightnumber);
                for (int i=1; i<JFlightlist.flightlist.list.get(nr).logpointlist.size(); i++) {
                  double speed = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).heading;
                  t_distance1.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref), speed);
                }
                t_dataset.addSeries(Filter(t_distance1));
              }
              if (JFlightlist.flightlist.list.get(nr).IsIRecordWDI()) {
                TimeSeries t_distance1 = new TimeSeries("WDI "+JFlightlist.flightlist.list.get(nr).flightnumber);
                for (int i=1; i<JFlightlist.flightlist.list.get(nr).logpointlist.size(); i++) {
                  double speed = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).winddirection;
                  t_distance1.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref), speed);
                }
                t_dataset.addSeries(Filter(t_distance1));
              }
           }
        }
        // legend must be true: later code calls getLegend() on this chart and would throw if no
        // legend were created.
        t_chart = ChartFactory.createTimeSeriesChart(null, null, JLocale.International.getString("Heading")+" [\u00b0]", t_dataset, true, false, true);
        // The tooltip shows only the series name and the y value. The empty date pattern keeps the
        // time out of it.
        StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator(  
            "{0}: {2}", new SimpleDateFormat(""), NumberFormat.getInstance());              
        t_chart.getXYPlot().getRenderer().setDefaultToolTipGenerator(ttg);      
              
        
        SetChartColor(t_dataset);
        SetXAxisRange(t_dataset);
        AddMarker();
        
        // The axis is fixed to 0–360 degrees whatever the data range.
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
        
        // Runs after the series-count rule so that the user setting always wins.
        if (view_hidelegend) {
           t_chart.getLegend().setVisible(false);           
        }        
        
        t_chart.setTextAntiAlias(true);
        t_chart.setAntiAlias(true);          
  
        // panel may be null, or a JPanel of another type left from an earlier state. Either way it
        // becomes a ChartPanel, so the casts below hold. The exact class check also replaces
        // ChartPanel subclasses.
        if (panel == null) {
          panel = new ChartPanel(t_chart);
          this.add(panel);
        }
       
        if (panel.getClass() != ChartPanel.class) {      
          this.remove(panel);
          panel = new ChartPanel(t_chart);
          this.add(panel);
        }      
        // ChartPanel scales a bitmap above its maximum draw size. Raising the maximum to the
        // screen size keeps the chart drawn at full resolution.
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        ((ChartPanel)panel).setMinimumDrawHeight(20); 
        ((ChartPanel)panel).setMinimumDrawWidth(20);  
        ((ChartPanel)panel).setMaximumDrawWidth(screensize.width);
        ((ChartPanel)panel).setMaximumDrawHeight(screensize.height);         
        ((ChartPanel)panel).setChart(t_chart);
        new JCustomMouseWheelHandler((ChartPanel)panel);
        ((ChartPanel)panel).setMouseWheelEnabled(true);
        ((XYPlot)t_chart.getPlot()).setDomainPannable(true);                 
        ((XYPlot)t_chart.getPlot()).setRangePannable(true);            
                
        AddCrossHair();


        // insertAction(0, …) puts each action in front of the previous one. Final order: save (if
        // present), preferences, filter.
        this.insertAction(0, mittelungmenu);
        this.insertAction(0, diagrammeinstellungmenu);

        // Saving is offered only when exactly one flight is selected.
        if (JFlightlist.flightlist.numberofselectedflights == 1) {
            this.insertAction(0, action_save);
        }
  
        // An empty dataset hides the panel instead of showing an empty chart.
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
     * Builds the vertical speed chart from GetVario for each selected flight. The y range comes
     * from the flights' stored min and max values.
     */
    public void JView_Vario() {
      try {
        viewmode = 4;
        this.setTitleText(JLocale.International.getString("Vario"));
        this.setTitleIcon(JCommon.GetImageIcon("/resource/vario.gif"));
  
        // Same too-many-flights guard as in JView_Heading.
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
        double maxvario_std = 0.0;
        // Both bounds start at 0.0, so the range built from them always includes zero.
        double minvario = 0.0;
        double maxvario = 0.0;
        for (int nr=0; nr<JFlightlist.flightlist.list.size(); nr++) {
           if ((JFlightlist.flightlist.list.get(nr).IsSelected()) && (JFlightlist.flightlist.list.get(nr).igcinfo!=-1) && (t_dataset.getSeriesCount() < Main.MAXVIEWFLIGHT)) {
              TimeSeries t_distance = new TimeSeries(JLocale.International.getString("Flight")+" "+JFlightlist.flightlist.list.get(nr).flightnumber);
              // With interval 1 the last logpoint is never plotted. A flight with fewer than two
              // logpoints gives an empty series.
              int interval = 1;
              long ref = JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-(new JFlightTime(0,0,0)).GetMillisecond(Main.refdatum);
              // Relative time applies only when several flights are selected, as in JView_Heading.
              if ((JFlightlist.flightlist.numberofselectedflights == 1) || (!JFlightDataContainer.view_relativetime)) 
                 ref = 0;
              for (int i=0; i<JFlightlist.flightlist.list.get(nr).logpointlist.size()-interval; i++) {
                t_distance.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref), JFlightlist.flightlist.list.get(nr).GetVario(i,5));
              }
              t_dataset.addSeries(Filter(t_distance));
             
              // The extremes are taken only over flights that were actually plotted.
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
  
        // If no plotted flight has meanVario_std above zero, the axis stays on auto range.
        // Otherwise the stored extremes are divided by 10 and padded by 0.1. Example: minvario -35
        // and maxvario 52 give -3.6 to 5.3.
        if (maxvario_std > 0.0)
            t_chart.getXYPlot().getRangeAxis().setRange(minvario/10-0.1, maxvario/10+0.1);      
        
        // Legend rule as in JView_Heading: shown only for 2 to 19 series, then overridden by
        // view_hidelegend.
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
       
        // The panel is swapped for a ChartPanel before the casts, as in JView_Heading.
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
        ((XYPlot)t_chart.getPlot()).setDomainPannable(true);                 
        ((XYPlot)t_chart.getPlot()).setRangePannable(true);
        
        AddCrossHair();
        
        // The action order ends up save, preferences, filter, as in JView_Heading.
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
     * Builds the acceleration chart from each logpoint's g_acceleration. The y axis is left on
     * auto range.
     */
    public void JView_Acceleration() {
      try {
        viewmode = 11;
        this.setTitleText(JLocale.International.getString("Acceleration"));
        this.setTitleIcon(JCommon.GetImageIcon("/resource/g.gif"));

        // Same too-many-flights guard as in JView_Heading.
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
        double maxg_std = 0.0;
        double ming = 0.0;
        double maxg = 0.0;    
        for (int nr=0; nr<JFlightlist.flightlist.list.size(); nr++) {
           if ((JFlightlist.flightlist.list.get(nr).IsSelected()) && (JFlightlist.flightlist.list.get(nr).igcinfo!=-1) && (t_dataset.getSeriesCount() < Main.MAXVIEWFLIGHT)) {
              TimeSeries t_distance = new TimeSeries(JLocale.International.getString("Flight")+" "+JFlightlist.flightlist.list.get(nr).flightnumber);
              // As in JView_Vario, the last logpoint is never plotted.
              int interval = 1;
              long ref = JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-(new JFlightTime(0,0,0)).GetMillisecond(Main.refdatum);
              if ((JFlightlist.flightlist.numberofselectedflights == 1) || (!JFlightDataContainer.view_relativetime)) 
                   ref = 0;             
              for (int i=0; i<JFlightlist.flightlist.list.get(nr).logpointlist.size()-interval; i++) {
                   
                   double g = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).g_acceleration;
                   
                   t_distance.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref), g);
                   
              }        
              
              // The series count checked in the loop condition grows by exactly one per flight
              // here, so this chart never exceeds Main.MAXVIEWFLIGHT series.
              t_dataset.addSeries(Filter(t_distance));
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
       
        // The panel is swapped for a ChartPanel before the casts, as in JView_Heading.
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
        ((XYPlot)t_chart.getPlot()).setDomainPannable(true);                 
        ((XYPlot)t_chart.getPlot()).setRangePannable(true);
        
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

}
