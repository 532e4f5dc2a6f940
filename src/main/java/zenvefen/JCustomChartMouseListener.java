/*
 * Converts mouse positions on the charts of JView dockables into a time value on the domain axis
 * and stores it in JFlightlist.selected_logpoint. Moving the pointer updates that shared value and
 * moves the crosshair of every JView, so all charts stay in step. A right click does the same
 * conversion. When a single flight is selected and the click lies strictly inside its log, it also
 * offers a popup that cuts the flight so it starts or lands at the clicked time.
 */
package zenvefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.RectangleEdge;

public class JCustomChartMouseListener implements ChartMouseListener {
	public void chartMouseClicked(ChartMouseEvent event) {
		//If 3th mouse button is pressed, cutflight
		if(event.getTrigger().getButton()==MouseEvent.BUTTON3){
			int msx = event.getTrigger().getX();
			int msy = event.getTrigger().getY();
			long timeset = -1;
			// Dockable index 0 is skipped. Only dockables whose class is exactly JView pass the
			// equals test, and only the one owning the clicked chart is used.
			for(int i=1; i<Main.control.getCDockableCount(); i++){
				if(Main.control.getCDockable(i).getClass().equals(JView.class)){
					if(event.getChart()==((JView)Main.control.getCDockable(i)).t_chart){
						Point2D p = new Point2D.Double(msx, msy);
						XYPlot plot = ((JView)Main.control.getCDockable(i)).t_chart.getXYPlot();
				        // The screen data area and the axis edge are what java2DToValue needs to
				        // map the pixel x onto the domain axis.
				        Rectangle2D plotArea = ((ChartPanel)((JView)Main.control.getCDockable(i)).panel).getScreenDataArea();
				        ValueAxis xAxis = plot.getDomainAxis();
				        RectangleEdge xAxisEdge = plot.getDomainAxisEdge();
				        // The domain axis value is truncated to a long and stored as the shared
				        // selected log point; the menu actions keep it as clicked.
				        timeset = (long)xAxis.java2DToValue(p.getX(), plotArea, xAxisEdge);
				        JFlightlist.selected_logpoint = timeset;
				        final long clicked = timeset;
					    // No popup appears for a multi-selection or when igcinfo is negative.
					    if(!JFlightlist.flightlist.IsMoreThanOneFlightSelected() && JFlightlist.flightlist.GetSelected().igcinfo>=0){
					        // Turns the millisecond axis value into whole seconds from new
					        // JFlightTime(0,0,0) at Main.refdatum, using Math.round. A difference
					        // of 45,296,400 ms gives 45296.4, which rounds to 45296.
					        JFlightTime itime = new JFlightTime(Math.round((JFlightlist.selected_logpoint-new JFlightTime(0,0,0).GetMillisecond(Main.refdatum))/1000.0));
							// The first and last log points are shifted by the UTC correction so
							// they compare with itime. logpointlist must not be empty.
							JFlightTime startzeit = JFlightlist.flightlist.GetSelected().logpointlist.get(0).time.add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get());
							JFlightTime endzeit = JFlightlist.flightlist.GetSelected().logpointlist.get(JFlightlist.flightlist.GetSelected().logpointlist.size()-1).time.add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get());
							JLogger.log.debug("Chart: = "+startzeit+" "+endzeit);
							// Both bounds are exclusive, so a click exactly on the first or last
							// log point shows no menu.
							if(itime.compareTo(startzeit)>0 && itime.compareTo(endzeit)<0){
								JPopupMenu popup = new JPopupMenu();
								JMenuItem menuItem;
								menuItem = new JMenuItem(JLocale.International.getString("SetStartTime"));
								menuItem.addActionListener(new ActionListener(){
									public void actionPerformed(ActionEvent e) {
										String s = e.getActionCommand();
										// A JMenuItem's action command defaults to its text, so
										// this matches the item the listener is attached to.
										if(s.equals(JLocale.International.getString("SetStartTime"))){
											// Computed from the clicked time, since moving the
											// pointer over a chart changes selected_logpoint.
											JFlightTime itime = new JFlightTime(Math.round((clicked-new JFlightTime(0,0,0).GetMillisecond(Main.refdatum))/1000.0));
											
											// The current landing is start plus UTC correction
											// plus duration. The landing stays fixed and the
											// duration shrinks: with a landing at 14:00:00 and a
											// click at 12:30:00, the new duration is 1:30:00.
											JFlightTime dauer = JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get()).add(JFlightlist.flightlist.GetSelected().duration.Get());
											dauer = dauer.minus(itime);
											JFlightlist.flightlist.GetSelected().CutFlight(itime,dauer);
										}
									}
								});       
								// A start after the current landing would give a negative duration,
								// so the item is disabled in that case.
								if(itime.compareTo(JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get()).add(JFlightlist.flightlist.GetSelected().duration.Get()))>0) menuItem.setEnabled(false);
								popup.add(menuItem);
								menuItem = new JMenuItem(JLocale.International.getString("SetLandingTime"));
								menuItem.addActionListener(new ActionListener(){
									public void actionPerformed(ActionEvent e) {
										String s = e.getActionCommand();
										if(s.equals(JLocale.International.getString("SetLandingTime"))){
											JFlightTime zeit = JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get());
											
											JFlightTime itime = new JFlightTime(Math.round((clicked-new JFlightTime(0,0,0).GetMillisecond(Main.refdatum))/1000.0));
											// The start stays fixed and the clicked time sets the
											// end: with a corrected start at 10:00:00 and a click
											// at 12:30:00, the new duration is 2:30:00.
											itime = itime.minus(zeit);
											JFlightlist.flightlist.GetSelected().CutFlight(zeit,itime);
										}
									}
								});
								// Disabled when the click precedes the corrected start, since the
								// duration would be negative.
								if(itime.compareTo(JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get()))<0) menuItem.setEnabled(false);
								popup.add(menuItem);
								popup.show(event.getTrigger().getComponent(), msx, msy);
							}
					    }
					}
				}
			}
		}
	}

	/**
	 * Runs on every pointer move, so selected_logpoint follows the pointer over any JView chart.
	 */
	public void chartMouseMoved(ChartMouseEvent event) {
		int msx = event.getTrigger().getX();
		int msy = event.getTrigger().getY();
		long timeset = -1;
		for(int i=1; i<Main.control.getCDockableCount(); i++){
			if(Main.control.getCDockable(i).getClass().equals(JView.class)){
				if(event.getChart()==((JView)Main.control.getCDockable(i)).t_chart){
					Point2D p = new Point2D.Double(msx, msy);
					XYPlot plot = ((JView)Main.control.getCDockable(i)).t_chart.getXYPlot();
			        Rectangle2D plotArea = ((ChartPanel)((JView)Main.control.getCDockable(i)).panel).getScreenDataArea();
			        ValueAxis xAxis = plot.getDomainAxis();
			        RectangleEdge xAxisEdge = plot.getDomainAxisEdge();
			        timeset = (long) xAxis.java2DToValue(p.getX(), plotArea, xAxisEdge);
			        JFlightlist.selected_logpoint = timeset;
				}
			}
		}
		// timeset is still -1 only when no JView owns the chart, and then no crosshair moves.
		if(timeset!=-1){
			for(int i=1; i<Main.control.getCDockableCount(); i++){
				if(Main.control.getCDockable(i).getClass().equals(JView.class)){
					((JView)Main.control.getCDockable(i)).chart_crosshair.setValue(timeset);
					if(((JView)Main.control.getCDockable(i)).viewmode==5) ((JView)Main.control.getCDockable(i)).repaintMap();
				}
			}
		}
	}
}
