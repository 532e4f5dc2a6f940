package zenvefen;

import zenvefen.airspace.EAirspaceClass;
import zenvefen.airspace.JAirspaceBlock;
import zenvefen.srtm.JSRTM;
import bibliothek.gui.dock.common.action.CDropDownButton;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventListener;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYBoxAnnotation;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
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

public class JView extends JCustomMultipleDockableWithAddButton 
{
	public JPanel panel = null;
	public int viewmode = 2; // Defaultview == Height
	public boolean view_zoomtocutflight = false;
	public boolean view_hidelegend = false;
	
	Crosshair chart_crosshair = new Crosshair();
	CrosshairOverlay chart_overlay = new CrosshairOverlay();
	JFreeChart t_chart = null;
	int MAXFLIGHTANZ_WITHLEGENDS = 20;
	CDropDownButton mittelungmenu = new CDropDownButton( JLocale.International.getString("Filter"), JCommon.GetImageIcon("/resource/filter.gif" ) );
	CDropDownButton diagrammeinstellungmenu = new CDropDownButton( JLocale.International.getString("Preferences"), JCommon.GetImageIcon("/resource/preferences.gif" ) );

	/**
	 * Removing before adding keeps exactly one overlay when the view is rebuilt repeatedly.
	 */
	public void AddCrossHair()
	{
		chart_crosshair.setVisible(true);
		((ChartPanel) panel).removeOverlay(chart_overlay);
		((ChartPanel) panel).addOverlay(chart_overlay);
				
		EventListener Listeners[] = ((ChartPanel) panel).getListeners(ChartMouseListener.class);
		// The shared listener is added only once per panel, so redraws do not stack duplicate
		// listeners.
		if (Listeners.length<1) {
			((ChartPanel) panel).addChartMouseListener(Main.MouseListener);
		}		

		// Dash pattern of 3 units on, 6 off.
		Stroke s = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f , new float[] { 3.0f, 6.0f }, 0.0f);
		chart_crosshair.setStroke(s);
		chart_crosshair.setPaint( Color.ORANGE );
	}
	
	private void SetXAxisRange( TimeSeriesCollection t_dataset )
	{
		if( t_dataset.getSeriesCount()>0 ) {
			// With a single point, min would equal max and give an empty axis range, so the
			// automatic range is left alone.
			if( t_dataset.getSeries(0).getItemCount() > 1 ) { // more than one point!
				// With zoom-to-cut, the axis spans exactly from start to start plus duration, in
				// local time.
				if( view_zoomtocutflight && JFlightlist.flightlist.numberofselectedflights == 1 ) {
					long min,max;
					min = JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get()).GetMillisecond(Main.refdatum);
					max = JFlightlist.flightlist.GetSelected().startTime.Get().add((JFlightlist.flightlist.GetSelected().UTCCorrection.Get().add(JFlightlist.flightlist.GetSelected().duration.Get()))).GetMillisecond(Main.refdatum);
					t_chart.getXYPlot().getDomainAxis().setRange( min,max );
				} else {
					if( t_dataset.getSeries(0).getItemCount() > 0 ) {
						// Start on the x-axis:
						long min;
						long max = t_dataset.getSeries(0).getDataItem(t_dataset.getSeries(0).getItemCount()-1).getPeriod().getFirstMillisecond();
						min = t_dataset.getSeries(0).getDataItem(0).getPeriod().getFirstMillisecond();
						// Widens the span to cover the earliest first point and the latest last
						// point over all series.
						for (int i=1;i<t_dataset.getSeriesCount();i++) {
							if( t_dataset.getSeries(i).getDataItem(t_dataset.getSeries(i).getItemCount()-1).getPeriod().getFirstMillisecond()>max ) {
								max = t_dataset.getSeries(i).getDataItem(t_dataset.getSeries(i).getItemCount()-1).getPeriod().getFirstMillisecond();
							}
							if( t_dataset.getSeries(i).getDataItem(0).getPeriod().getFirstMillisecond()<min ) {
								min = t_dataset.getSeries(i).getDataItem(0).getPeriod().getFirstMillisecond();								
							}
						}
						// Relative mode with several flights starts the axis at 00:00:00, matching
						// the ref offset used when the points were built.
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
	
	private void SetChartColor(TimeSeriesCollection t_dataset)
	{
			
			for( int i=0; i<t_dataset.getSeriesCount(); i++ ) {
				t_chart.getXYPlot().getRenderer().setSeriesPaint( i, JCommon.GetDiffColor(i,1.0f) );
			}
	}
	
	/**
	 * Must run after SetXAxisRange. It reads the current domain range, widens it to include
	 * takeoff and landing, and then overrides it.
	 */
	private void AddMarker()
	{
		if( JFlightlist.flightlist.numberofselectedflights == 1 ) {
			// Mark start&landtime
			Range skali = t_chart.getXYPlot().getDomainAxis().getRange();
				ValueMarker vm_start = new ValueMarker( JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get()).GetMillisecond(Main.refdatum) );
				skali = Range.expandToInclude(skali, vm_start.getValue());
				ValueMarker vm_landing = new ValueMarker( JFlightlist.flightlist.GetSelected().startTime.Get().add( (JFlightlist.flightlist.GetSelected().UTCCorrection.Get().add(JFlightlist.flightlist.GetSelected().duration.Get())) ).GetMillisecond(Main.refdatum) );
				skali = Range.expandToInclude(skali, vm_landing.getValue());

				IntervalMarker target = new IntervalMarker( vm_start.getValue(), vm_landing.getValue());
				target.setPaint(new Color(103, 157, 235, 180));				

				t_chart.getXYPlot().addDomainMarker(target, Layer.BACKGROUND);
			// Mark OLC waypoints of the flight's category
			if( JFlightlist.flightlist.GetSelected().igcinfo >= 0 && JFlightlist.flightlist.GetSelected().olc.category >= 0 ) {
				// Each OLC category has five waypoint indices. Negative or out-of-range indices
				// are skipped, and labels run 1 to 5.
				for( int i=0; i < 5;i++ ){
						float dash2[] = {2.0f};
						int index = JFlightlist.flightlist.GetSelected().olc.FlightWp[JFlightlist.flightlist.GetSelected().olc.category][i];
						if( index >= 0 && index < (JFlightlist.flightlist.GetSelected().logpointlist.size()) ){
							ValueMarker vm = new ValueMarker( JFlightlist.flightlist.GetSelected().logpointlist.get(index).time.add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get()).GetMillisecond(Main.refdatum) );
							vm.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f,
									dash2, 0.0f));					    																	
							vm.setPaint(Color.GRAY);
							vm.setLabel(""+(i+1));
							vm.setLabelOffset( new RectangleInsets(10,-5,0,0) );
							t_chart.getXYPlot().addDomainMarker(vm);
						}
				}
			}	
			t_chart.getXYPlot().getDomainAxis().setRange( skali );
		}
	}

	JButton DrawManyFlightSelectedButton = new JButton(JLocale.International.getString("DrawManyFlightSelected"));
	boolean DrawManyFlightSelected = false;	
	
	public void JView_Height()
	{
		viewmode=2; // Height view
		setTitleText(JLocale.International.getString("Height"));
		setTitleIcon( JCommon.GetImageIcon("/resource/height.gif") );

		// Über Max. Flugfarbmenge?
		if( JFlightlist.flightlist.numberofselectedflights>Main.MAXVIEWFLIGHT && !DrawManyFlightSelected ) {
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
			remove(DrawManyFlightSelectedButton);
			SwingUtilities.invokeLater(new Runnable() {
			      public void run() {
			    	  DrawManyFlightSelectedButton.setVisible(false);
			          getContentPane().repaint(); // Force redraw
			      }
			});
		}
		try {
			TimeSeriesCollection t_dataset = new TimeSeriesCollection();
			TimeSeriesCollection t_dataset_ground = new TimeSeriesCollection();
			TimeSeriesCollection t_dataset_airspace = new TimeSeriesCollection();
			// These are sentinels. If no nonzero height is found, minheight stays 999999 and the
			// Y-range check further down skips scaling.
			int minheight = 999999, maxheight = 0;
			ArrayList<JAirspaceBlock> blocks = null;
			JFlightTime flightDate = null;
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
					// A single flight, or relative time switched off, keeps absolute times. The
					// airspace boxes and markers rely on this, because they never subtract ref.
					if( JFlightlist.flightlist.numberofselectedflights==1 || !JFlightDataContainer.view_relativetime ) ref=0;
					
					for( int i=0; i< JFlightlist.flightlist.list.get(nr).logpointlist.size();i++) {	
						t_baroHeight.addOrUpdate( new FixedMillisecond( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum) - ref ), JFlightlist.flightlist.list.get(nr).logpointlist.get(i).baroHeight );						
						t_gpsHeight.addOrUpdate( new FixedMillisecond( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum) - ref), JFlightlist.flightlist.list.get(nr).logpointlist.get(i).height);
						
						// Ground height from SRTM (only if one flight selected)
						if( JFlightlist.flightlist.numberofselectedflights==1 ) {
							double ghoehe = JSRTM.getHeight( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).longitude, JFlightlist.flightlist.list.get(nr).logpointlist.get(i).lattitude );
							t_ground.addOrUpdate( new FixedMillisecond( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).time.add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).GetMillisecond(Main.refdatum) - ref), ghoehe );
							// Ground samples of 0 or below, and logged heights of exactly 0, are
							// treated as missing and never lower minheight.
							if( ghoehe < minheight && ghoehe>0 ) minheight = (int)ghoehe;
						}
						if( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).height<minheight && JFlightlist.flightlist.list.get(nr).logpointlist.get(i).height!=0 ) minheight = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).height;
						if( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).baroHeight<minheight && JFlightlist.flightlist.list.get(nr).logpointlist.get(i).baroHeight !=0 ) minheight = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).baroHeight;
						if( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).height>maxheight ) maxheight = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).height;
						if( JFlightlist.flightlist.list.get(nr).logpointlist.get(i).baroHeight>maxheight ) maxheight = JFlightlist.flightlist.list.get(nr).logpointlist.get(i).baroHeight;
					}
					// igcinfo 0 adds baro then GPS, 2 adds baro only, and 1 adds GPS only. The
					// colour loop below must follow the same order and filter, or colours land on
					// the wrong series.
					if( JFlightlist.flightlist.list.get(nr).igcinfo == 0 || JFlightlist.flightlist.list.get(nr).igcinfo == 2 ) t_dataset.addSeries( Filter(t_baroHeight) );	
					if( JFlightlist.flightlist.list.get(nr).igcinfo == 0 || JFlightlist.flightlist.list.get(nr).igcinfo == 1 ) t_dataset.addSeries( Filter(t_gpsHeight) );
											
					if( JFlightlist.flightlist.numberofselectedflights==1 ) {
						// Add Ground to SeriesList Collection (ONLY! IF one flight selected)
						t_dataset_ground.addSeries(t_ground);
						t_dataset_airspace.addSeries(t_airspace1);
						t_dataset_airspace.addSeries(t_airspace2);
						blocks = JFlightlist.flightlist.list.get(nr).getAirspaceBlocks();
						flightDate = JFlightlist.flightlist.list.get(nr).UTCCorrection.Get();
					}
				} // Endif - Looking which flights
			}
			
			// Only the top is capped. If every point lies above 5000, minheight exceeds the cap
			// and the Y axis keeps its automatic range.
			if( maxheight > 5000 ) maxheight = 5000; // Cap the height scale
			
			// Create Chart mit Labels
			t_chart = ChartFactory.createTimeSeriesChart(null,null,JLocale.International.getString("Height") +" [MSL]",t_dataset,true,true,true);

			//Customize the tool tip
			StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator("{0}: {2}", new SimpleDateFormat(""), NumberFormat.getInstance());
			t_chart.getXYPlot().getRenderer().setDefaultToolTipGenerator(ttg);
					
			// Add colors to the height series
			int seriesnumber = 0;
			int colornumber = 0;
			for( int nr=0; nr<JFlightlist.flightlist.list.size(); nr++ ) {
				// Teste ob´s passt...
				if( JFlightlist.flightlist.list.get(nr).IsSelected() && JFlightlist.flightlist.list.get(nr).igcinfo != -1 && t_dataset.getSeriesCount()<Main.MAXVIEWFLIGHT ) {
					// Add Color of line
					if( JFlightlist.flightlist.list.get(nr).igcinfo == 0 || JFlightlist.flightlist.list.get(nr).igcinfo == 2 ) { // Baro 
						// Both series of one flight share colornumber and differ only in the
						// second argument, so they read as one flight.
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
		        area.setSeriesPaint(0, new Color(111, 94, 77) );
		       
				XYPlot p = (XYPlot) t_chart.getPlot();	
				p.setRenderer(1,area); 		// sets the area renderer for index 1
		        p.setDataset(1, t_dataset_ground ); // sets the dataset for index 1
		        
		        if( blocks != null ) {
		        	Stroke invisible = new BasicStroke(0, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f , new float[] { 3.0f, 6.0f }, 0.0f);
		        	
		        	Color allowedAirspaceColor = new Color(0, 255, 0, 70);
		        	Color restrictedAirspaceColor = new Color(255, 0, 0, 42);
		        	Color unknownAirspaceColor = new Color(255, 255, 0, 50);
		        	
		        	for (final JAirspaceBlock block : blocks) {
		        		// Ignored classes are skipped before the colour is chosen.
		        		if (Main.getIgnoredAirspaces().contains(block.getAirspace().getAirspaceClass())) continue;
		        		
		        		// feet to meters
		        		double airspace_floor = block.getAirspace().getFloorFt()*0.3048;
		        		double airspace_ceil = block.getAirspace().getCeilingFt()*0.3048;
		        		
		        		// UTCCorrection is added the same way as for the height points, so the
		        		// boxes line up with the plotted times.
		        		double starttime = block.getEntryTime().add(flightDate).GetMillisecond(Main.refdatum);
		        		double endtime = block.getExitTime().add(flightDate).GetMillisecond(Main.refdatum);
		        		
		        		EAirspaceClass airspaceClass = block.getAirspace().getAirspaceClass();
		        		Color fillColor;
		        		
		        		// An unknown class is yellow, a class listed as allowed is green, and any
		        		// other class is red.
		        		if (airspaceClass == null) {
		        			fillColor = unknownAirspaceColor;
		        		} else {
		        			fillColor = restrictedAirspaceColor;
		        			for (EAirspaceClass allowed : Main.getAllowedAirspaces()) {
		        				if (airspaceClass.equals(allowed)) fillColor = allowedAirspaceColor;
		        			}		        			
		        		}
		        		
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
			if( view_hidelegend ) t_chart.getLegend().setVisible(false);
			
			// Scale Y Axis...
			if( JFlightlist.flightlist.NumberOfFlightSelected()>0 	&& minheight-10<maxheight+10 ) t_chart.getXYPlot().getRangeAxis().setRange(minheight-10, maxheight+10);
			
			t_chart.setTextAntiAlias(true);
			t_chart.setAntiAlias(true);
			
			
			if( panel == null ) {
				panel = new ChartPanel( t_chart );
				add(panel);
			}
			
			// A panel that is not exactly a ChartPanel, including a subclass, is replaced, so the
			// casts below hold.
			if( panel.getClass() != ChartPanel.class ) {
				remove(panel);
				panel = new ChartPanel( t_chart );
				add(panel);
			}			
						
			// The maximum draw size is set to the screen size so a large panel redraws the chart
			// instead of stretching a smaller rendering.
			Dimension screensize=Toolkit.getDefaultToolkit().getScreenSize();
			
			((ChartPanel) panel).setMinimumDrawHeight(20);
			((ChartPanel) panel).setMinimumDrawWidth(20);
			((ChartPanel) panel).setMaximumDrawWidth(screensize.width);
			((ChartPanel) panel).setMaximumDrawHeight(screensize.height);
			

			((ChartPanel) panel).setChart(t_chart);
			
			new JCustomMouseWheelHandler( (ChartPanel) panel );
			((ChartPanel) panel).setMouseWheelEnabled(true);
			((XYPlot)t_chart.getPlot()).setDomainPannable(true);
			((XYPlot)t_chart.getPlot()).setRangePannable(true);
			
			// Add CROSSHAIR!
			AddCrossHair();
			
			//Add Popup Menu		
			insertAction(0,mittelungmenu);
			insertAction(0,diagrammeinstellungmenu);
			// Cut and save actions are offered only when exactly one flight is selected.
			if( JFlightlist.flightlist.numberofselectedflights==1 ) {
				insertAction(0,action_cutflight);
				insertAction(0,action_save);
			}
			
			// panel.visible(<true or false>)		
			if( t_dataset.getSeriesCount() > 0 ) {
				panel.setVisible(true);
			}
			else {
				panel.setVisible(false);
			}
			
		} catch (Exception e) {
			 JLogger.log.error( "### Exception in JView_Height: "+e );
		}
	}
} // end class
