package zenvefen;
import bibliothek.gui.dock.common.action.CDropDownButton;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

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
 * Dockable view that draws one JFreeChart for the selected flights; each JView_ method rebuilds
 * the chart and reuses the panel across redraws.
 */
public class JView extends JCustomMultipleDockableWithAddButton
{
	public JPanel panel = null;
	
	/**
	 * Records which chart is currently shown: JView_Distance sets 3 and JView_Speed sets 6.
	 */
	public int viewmode=2;
	public boolean view_hidelegend=false;
	JButton DrawManyFlightSelectedButton= new JButton(JLocale.International.getString("DrawManyFlightSelected"));
	boolean DrawManyFlightSelected=false;
	
	JFreeChart t_chart=null;
	/**gibt an ab wieviel Flgien die Legenden nicht mehr dargestellt werden, da die Darstellung
	 * sonst zu chaotisch wird.
	 */
	int MAXFLIGHTANZ_WITHLEGENDS=20;
		
	CDropDownButton mittelungmenu=new CDropDownButton(JLocale.International.getString("Filter"),JCommon.GetImageIcon("/resource/filter.gif"));
	CDropDownButton diagrammeinstellungmenu=new CDropDownButton(JLocale.International.getString("Preferences"),JCommon.GetImageIcon("/resource/preferences.gif"));

	/**
	 * Plots each selected flight's distance from its first logpoint over time, as straight
	 * distance rather than path length.
	 */
	public void JView_Distance()
	{

		//evtl. panel löschen, wenn zu viele Flüge ausgewählt		
		viewmode=3;
		setTitleText(JLocale.International.getString("Distance"));	
		setTitleIcon(JCommon.GetImageIcon("/resource/distance.gif"));

		// With more than MAXVIEWFLIGHT flights selected and DrawManyFlightSelected false, the
		// chart is dropped and only the button is shown; the method returns without building a
		// chart.
		if ((JFlightlist.flightlist.numberofselectedflights>Main.MAXVIEWFLIGHT)&& (DrawManyFlightSelected==false))
		{
			if(panel!=null){remove(panel);panel=null;}
			if(panel==null)
			{			
				add(DrawManyFlightSelectedButton);
				// The visibility change is queued on the Swing event thread.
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
				TimeSeries t_distance = new TimeSeries(JLocale.International.getString("Flight")+" "+JFlightlist.flightlist.list.get(nr).flightnumber);
				//bei nur einem ausgewählten Flug orientieren sich die ausgewählten Zeiten am UTC sonst an der relativen Zeit
				long ref=JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-new JFlightTime(0,0,0).GetMillisecond(Main.refdatum);
				// With several flights and relative time on, ref is the flight's corrected start
				// time of day, so all flights begin at 0:00. Example: a start at 10:00 gives ref =
				// 36,000,000 ms, and a logpoint at 10:05 is plotted at 0:05.
				if((JFlightlist.flightlist.numberofselectedflights==1)||(JFlightDataContainer.view_relativetime==false))ref=0;
				
				// Starts at 1 because logpoint 0 is the reference point, whose distance to itself
				// is zero; addOrUpdate overwrites a value whose timestamp is already present.
				for(int i=1;i<JFlightlist.flightlist.list.get(nr).logpointlist.size();i++)
					t_distance.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref),
								   JFlightlist.flightlist.list.get(nr).logpointlist.get(0).CalcDistance(JFlightlist.flightlist.list.get(nr).logpointlist.get(i)));																						
				t_dataset.addSeries(Filter(t_distance));
			}																												
			
			// The legend flag is true so getLegend() below is never null; tooltips are off here
			// and a generator is attached next.
			t_chart=ChartFactory.createTimeSeriesChart(null,null,JLocale.International.getString("Distance")+" [km]",t_dataset,true,false,true);			
			// Tooltips show the series name and the y value only; the time {1} is not in the
			// pattern.
			StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator("{0}: {2}", new SimpleDateFormat(""), java.text.NumberFormat.getInstance());
            t_chart.getXYPlot().getRenderer().setDefaultToolTipGenerator(ttg);
						
			SetChartColor(t_dataset);					
			SetXAxisRange(t_dataset);			
			AddMarker();			

			// The legend is shown only for 2 to MAXFLIGHTANZ_WITHLEGENDS-1 series; view_hidelegend
			// overrides this.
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
			// The panel is reused; if another view left a component that is not a ChartPanel, it
			// is replaced so the casts below hold.
			if(panel==null)	{panel=new ChartPanel(t_chart);add(panel);}
			if(panel.getClass()!=ChartPanel.class)
			{
				remove(panel);panel=new ChartPanel(t_chart);
				add(panel);
			}
			
			// Limiting the draw size to the screen lets large windows render at full resolution
			// instead of scaling a smaller buffer.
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
			
			// Each insert goes to index 0, so the last one inserted appears first.
			insertAction(0, mittelungmenu);
			insertAction(0, diagrammeinstellungmenu);
			//falls nur ein Flug ausgewählt, kann dieser gespeichert werden
			if(JFlightlist.flightlist.numberofselectedflights==1)insertAction(0, action_save);
			
			// With no plottable flight the panel is hidden instead of showing an empty chart.
			if(t_dataset.getSeriesCount()>0)panel.setVisible(true);else panel.setVisible(false);
			
		}catch (Exception e){JLogger.log.error("### Exception in JView_Distance: "+e);}
	}

	/**
	 * Plots GPS speed per selected flight, plus TAS, IAS and wind speed series when the flight's
	 * I-record has them.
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
			// TAS, IAS and WSP series count toward MAXVIEWFLIGHT as well, so fewer flights fit in
			// this view.
			for(int nr=0;nr<JFlightlist.flightlist.list.size();nr++)			
			if((JFlightlist.flightlist.list.get(nr).IsSelected())&&(JFlightlist.flightlist.list.get(nr).igcinfo!=-1)&&(t_dataset.getSeriesCount()<Main.MAXVIEWFLIGHT))
			{
				TimeSeries t_distance = new TimeSeries("GPS "+JFlightlist.flightlist.list.get(nr).flightnumber);
				long ref=JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-new JFlightTime(0,0,0).GetMillisecond(Main.refdatum);
				if((JFlightlist.flightlist.numberofselectedflights==1)||(JFlightDataContainer.view_relativetime==false))ref=0;
				
				double maxspeed_track=0;
				for(int i=1;i<JFlightlist.flightlist.list.get(nr).logpointlist.size();i++)
				{
					double speed=JFlightlist.flightlist.list.get(nr).logpointlist.get(i).gpsspeed;
					if(speed>maxspeed_track)maxspeed_track=speed;
					t_distance.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref),speed);				
				}
				t_dataset.addSeries(Filter(t_distance));
				
				// The extra series also feed maxspeed_track, so the axis limit covers all speeds
				// of this flight.
				if(JFlightlist.flightlist.list.get(nr).IsIRecordTAS())
				{
					TimeSeries t_distance1 = new TimeSeries("TAS "+JFlightlist.flightlist.list.get(nr).flightnumber);
					for(int i=1;i<JFlightlist.flightlist.list.get(nr).logpointlist.size();i++)
					{
						double speed=JFlightlist.flightlist.list.get(nr).logpointlist.get(i).trueairspeed;
						if(speed>maxspeed_track)maxspeed_track=speed;
						t_distance1.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref),speed);				
					}
					t_dataset.addSeries(Filter(t_distance1));
				}		
				
				if(JFlightlist.flightlist.list.get(nr).IsIRecordIAS())
				{
					TimeSeries t_distance1 = new TimeSeries("IAS "+JFlightlist.flightlist.list.get(nr).flightnumber);
					for(int i=1;i<JFlightlist.flightlist.list.get(nr).logpointlist.size();i++)
					{
						double speed=JFlightlist.flightlist.list.get(nr).logpointlist.get(i).indicatedairspeed;
						if(speed>maxspeed_track)maxspeed_track=speed;
						t_distance1.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref),speed);				
					}
					t_dataset.addSeries(Filter(t_distance1));
				}		 				

				if(JFlightlist.flightlist.list.get(nr).IsIRecordWSP())
				{
					TimeSeries t_distance1 = new TimeSeries("WSP "+JFlightlist.flightlist.list.get(nr).flightnumber);
					for(int i=1;i<JFlightlist.flightlist.list.get(nr).logpointlist.size();i++)
					{
						double speed=JFlightlist.flightlist.list.get(nr).logpointlist.get(i).windspeed;
						if(speed>maxspeed_track)maxspeed_track=speed;
						t_distance1.addOrUpdate(new FixedMillisecond(JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum)-ref),speed);				
					}
					t_dataset.addSeries(Filter(t_distance1));
				}		 
				
				double rel_max_speed=maxspeed_track+2;
				// Outliers are cut off at mean + 3.5 standard deviations. Example: mean 80, std 10
				// gives a limit of 115; a track maximum of 150 yields 115, while a maximum of 100
				// yields 102.
				if(maxspeed_track>JFlightlist.flightlist.list.get(nr).meanSpeed+3.5*JFlightlist.flightlist.list.get(nr).meanSpeed_std)rel_max_speed=JFlightlist.flightlist.list.get(nr).meanSpeed+3.5*JFlightlist.flightlist.list.get(nr).meanSpeed_std;
				// The axis top is the largest limit over all flights.
				if(rel_max_speed>maxspeed)maxspeed=rel_max_speed;
			}
										
			t_chart=ChartFactory.createTimeSeriesChart(null,null,JLocale.International.getString("Speed")+" [km/h]",t_dataset,true,false,true);			
			StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator("{0}: {2}", new SimpleDateFormat(""), java.text.NumberFormat.getInstance());
            t_chart.getXYPlot().getRenderer().setDefaultToolTipGenerator(ttg);            
			
			SetChartColor(t_dataset);					
			SetXAxisRange(t_dataset);
			
			AddMarker();
									
			// With maxspeed 0 (no points or all speeds zero) the axis keeps its automatic range.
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
			((XYPlot)t_chart.getPlot()).setDomainPannable(true);
			((XYPlot)t_chart.getPlot()).setRangePannable(true);
						
			AddCrossHair();	
			
			insertAction(0, mittelungmenu);
			insertAction(0, diagrammeinstellungmenu);			
			//falls nur ein Flug ausgewählt, kann dieser gespeichert werden
			if(JFlightlist.flightlist.numberofselectedflights==1)insertAction(0, action_save);					
			if(t_dataset.getSeriesCount()>0)panel.setVisible(true);else panel.setVisible(false);			
			
		}catch (Exception e){JLogger.log.error("### Exception in JView_Speed: "+e);}
	}

}
