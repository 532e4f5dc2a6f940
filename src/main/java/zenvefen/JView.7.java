package zenvefen;
import bibliothek.gui.dock.common.action.CDropDownButton;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Week;
import org.jfree.data.time.Year;

public class JView extends JCustomMultipleDockableWithAddButton {
	
	public JPanel panel = null;
	public int viewmode = 2;
	
	/**
	 * xaxismode and yaxismode select the cases of the switch statements in JView_Statistics; a
	 * value with no case falls back to the default day grouping or flight count.
	 */
	int xaxismode = 0;
	int yaxismode = 0;

	//Chart
	Crosshair chart_crosshair = new Crosshair();
	
	JFreeChart t_chart = null;
	
	CDropDownButton statistics_x = new CDropDownButton(JLocale.International.getString("XAxis"),JCommon.GetImageIcon("/resource/stat_x.gif"));
	CDropDownButton statistics_y = new CDropDownButton(JLocale.International.getString("YAxis"),JCommon.GetImageIcon("/resource/stat_y.gif"));
			
	/**
	 * Rebuilds the statistics bar chart from the flight list. xaxismode picks the grouping (date
	 * periods, folded periods, categorical labels, tags or total) and yaxismode picks the measure
	 * (sum, average, maximum or count).
	 */
	public void JView_Statistics()
	{
		try
		{
			// viewmode 7 marks this dock as showing statistics.
			this.viewmode = 7;
			
			setTitleText(JLocale.International.getString("Statistics"));
			setTitleIcon(JCommon.GetImageIcon("/resource/statistics.gif"));
			
			chart_crosshair.setVisible(false);
			
			TimeSeriesCollection t_dataset = new TimeSeriesCollection();
			
            List<String> labellist = new ArrayList<String>();
            
            // For tag mode the labels are the translated tags in the order of Main.taglist and are
            // not sorted. The lookup in the second pass must translate each tag the same way, or
            // indexOf returns -1.
            if(xaxismode == 20)
            {
            	for(int i = 0;i< Main.taglist.length;i++)
			 	{
			 		labellist.add(JLocale.International.getString(Main.taglist[i]));
			 	}
            }

  			TimeSeries t_set = new TimeSeries(JLocale.International.getString("Flight"));
  			TimeSeries t_number = new TimeSeries(JLocale.International.getString("Flight"));
        	
  			//Erste Schleife
  			//Um eine X-Achsen-Tabelle zu erstellen
  			for (int nr = 0;nr < JFlightlist.flightlist.list.size(); nr++)
      		{
      			// A flight is counted when it is selected, or when at most one flight is selected;
      			// in that case every flight in the list feeds the statistics.
      			if(JFlightlist.flightlist.list.get(nr).IsSelected() || JFlightlist.flightlist.NumberOfFlightSelected() <= 1)
				{	
      				switch(xaxismode)
	    			{
						// The first pass collects the distinct labels for the categorical X axes
						// (9 to 19) and re-sorts them case-insensitively after each insert. The
						// index of a label is only stable once this pass is complete, which is why
						// the values are accumulated in a second pass.
						case 9: {int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).site.Get()); if(sec==-1){labellist.add(JFlightlist.flightlist.list.get(nr).site.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 10: {int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).pilot.Get()); if(sec==-1){labellist.add(JFlightlist.flightlist.list.get(nr).pilot.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 11: {int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).gliderID.Get()); if(sec==-1){labellist.add(JFlightlist.flightlist.list.get(nr).gliderID.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 12: {int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).gliderTyp.Get()); if(sec==-1){labellist.add(JFlightlist.flightlist.list.get(nr).gliderTyp.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 13: {int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).competitionID.Get()); if(sec==-1){labellist.add(JFlightlist.flightlist.list.get(nr).competitionID.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 14: {int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).competitionClass.Get()); if(sec==-1){labellist.add(JFlightlist.flightlist.list.get(nr).competitionClass.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 15: {int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).manufacturerGps.Get()); if(sec==-1){labellist.add(JFlightlist.flightlist.list.get(nr).manufacturerGps.Get());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 16: {int sec = labellist.indexOf(Main.icon_start[JFlightlist.flightlist.list.get(nr).starttype].getDescription()); if(sec==-1){labellist.add(Main.icon_start[JFlightlist.flightlist.list.get(nr).starttype].getDescription());Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 17: {int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).site.Get()+": "+JFlightlist.flightlist.list.get(nr).startplatz); if(sec==-1){labellist.add(JFlightlist.flightlist.list.get(nr).site.Get()+": "+JFlightlist.flightlist.list.get(nr).startplatz);Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 18: {int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).country); if(sec==-1){labellist.add(JFlightlist.flightlist.list.get(nr).country);Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						case 19: {int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).landingsite); if(sec==-1){labellist.add(JFlightlist.flightlist.list.get(nr).landingsite);Collections.sort(labellist, String.CASE_INSENSITIVE_ORDER);};break;}
						default: {};break;
	    			}
				}
      		}
  			   		
        	for (int nr = 0;nr < JFlightlist.flightlist.list.size(); nr++)
      		{
      			if(JFlightlist.flightlist.list.get(nr).IsSelected() || JFlightlist.flightlist.NumberOfFlightSelected() <= 1)
				{
      				JFlightDate test = JFlightlist.flightlist.list.get(nr).GetDateUTCCorrected();
          		
      				// Years are clamped to the range 1980 to the current year and a warning is
      				// logged, so a bad date still produces a plottable period instead of an
      				// outlier bar.
      				if(test.year<1980)
      				{
      					test.year=1980;
      					JLogger.log.warn("### Warning: Year < 1980 for flight number: "+nr);
      				}
      				
      				java.util.Calendar cal1   = java.util.Calendar.getInstance();
      				int akt_jahr = cal1.get(java.util.Calendar.YEAR);
      				if(test.year > akt_jahr)
      				{
      					test.year=akt_jahr;
      					JLogger.log.warn("### Warning: Year > "+akt_jahr+" for flight number: "+nr);
      				}
      				
      				// Only tag mode iterates more than once per flight; every other mode uses a
      				// single pass.
      				int maxtagnr = 1;
      				if(xaxismode == 20)
      				{
      					maxtagnr = JFlightlist.flightlist.list.get(nr).taglist.size();
      				}
      				
      				for(int tagnr = 0;tagnr < maxtagnr;tagnr++)
      				{
      				
      					RegularTimePeriod o;
      					double dummy=0.0;

            		
      					switch(xaxismode)
      					{
      						// Modes that fix the year at 2000 fold all years together, so only the
      						// day of month, week, month or hour decides the bar. Day-of-month uses
      						// July because it has 31 days, so every day 1 to 31 is valid.
      						case 1:	{o = (RegularTimePeriod) new Day(test.day,7,2000);	break;}				//Month xian
                            case 2:
                            {
                            	java.util.Calendar cal = new GregorianCalendar(test.year,test.month-1,test.day);
                            	// This converts Calendar's Sunday=1 … Saturday=7 into Monday=1 …
                            	// Sunday=7. Monday therefore becomes Year(1971) and Sunday
                            	// Year(1977), which matches the weekday label list built for mode
                            	// 2 below.
                            	int dayOfWeek = cal.get(java.util.Calendar.DAY_OF_WEEK) - 1;
                            	if (dayOfWeek == 0)
                            		dayOfWeek = 7;
                            	o = (RegularTimePeriod) new Year(dayOfWeek+1970);
                            	break;
                            }																			//WeekDay
      						case 3:	{Calendar now = Calendar.getInstance();now.set(test.year,test.month-1,test.day);o = (RegularTimePeriod) new Week(now.get(Calendar.WEEK_OF_YEAR),test.year);		break;}										//Kalender Week
      						case 4:	
      						{Calendar now = Calendar.getInstance();now.set(test.year,test.month-1,test.day);o = (RegularTimePeriod)  new Week(now.get(Calendar.WEEK_OF_YEAR),2000);	break;}									//Kalender Week xian
      						case 5:	{o = (RegularTimePeriod) new Month(test.month,test.year);		break;}				//Month
      						case 6:	{o = (RegularTimePeriod) new  Month(test.month,2000);		break;}											//Month xian
      						case 7:	{o = (RegularTimePeriod) new Year(test.year);			break;}													//Year
      						// Only the start hour, shifted by the flight's UTC correction, is
      						// used; the date is fixed at 1 January 2000.
      						case 8:	{o = (RegularTimePeriod) new Hour(JFlightlist.flightlist.list.get(nr).startTime.Get().add(JFlightlist.flightlist.list.get(nr).UTCCorrection.Get()).hour,1,1,2000);break;} //Hour
      						// Categorical X axes encode the label position as a year: label index
      						// i becomes Year(1970+i), so the first label sits at 1970, the second
      						// at 1971 and so on. The JCustomDateAxis built from the same labellist
      						// draws these years as label text. A label that is not found gives
      						// index -1, so the value lands in Year(1969).
      						case 9:	{int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).site.Get());if(sec==-1){JLogger.log.warn("Missing label");};o = (RegularTimePeriod) new Year(sec+1970);break;}  //Site
      						case 10:{int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).pilot.Get());if(sec==-1){JLogger.log.warn("Missing label");};o = (RegularTimePeriod) new Year(sec+1970);break;}	//Pilot
      						case 11:{int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).gliderID.Get());if(sec==-1){JLogger.log.warn("Missing label");};o = (RegularTimePeriod) new Year(sec+1970);break;}	//GliderID
      						case 12:{int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).gliderTyp.Get());if(sec==-1){JLogger.log.warn("Missing label");};o = (RegularTimePeriod) new Year(sec+1970);break;}	//Typ
      						case 13:{int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).competitionID.Get());if(sec==-1){JLogger.log.warn("Missing label");};o = (RegularTimePeriod) new Year(sec+1970);break;}	//ComID
      						case 14:{int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).competitionClass.Get());if(sec==-1){JLogger.log.warn("Missing label");};o = (RegularTimePeriod) new Year(sec+1970);break;}	//ComClass
      						case 15:{int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).manufacturerGps.Get());if(sec==-1){JLogger.log.warn("Missing label");};o = (RegularTimePeriod) new Year(sec+1970);break;}	//GPS
      						case 16:{int sec = labellist.indexOf(Main.icon_start[JFlightlist.flightlist.list.get(nr).starttype].getDescription());if(sec==-1){JLogger.log.warn("Missing label");};o = (RegularTimePeriod) new Year(sec+1970);break;}	//Start
      						case 17:{int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).site.Get()+": "+JFlightlist.flightlist.list.get(nr).startplatz); if(sec==-1){JLogger.log.warn("Missing label");};o = (RegularTimePeriod) new Year(sec+1970);break;}	//Startplatz
      						case 18:{int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).country);if(sec==-1){JLogger.log.warn("Missing label");};o = (RegularTimePeriod) new Year(sec+1970);break;}						//Country
      						case 19:{int sec = labellist.indexOf(JFlightlist.flightlist.list.get(nr).landingsite);if(sec==-1){JLogger.log.warn("Missing label");};o = (RegularTimePeriod) new Year(sec+1970);break;}								//Landingssite
      						// A flight adds one value per tag, so a flight with three tags
      						// contributes to three bars.
      						case 20:{int sec = labellist.indexOf(JLocale.International.getString(JFlightlist.flightlist.list.get(nr).taglist.get(tagnr)));if(sec==-1){JLogger.log.warn("Missing label");};o = (RegularTimePeriod) new Year(sec+1970);break;}	//Tags
      						// Total puts every flight into the single period Year(1970). That is
      						// index 0 of the list holding only the "Total" label added further
      						// down.
      						case 21:{o = (RegularTimePeriod) new Year(1970);					break;}					//Total
                            default:{o = (RegularTimePeriod) new Day(test.day,test.month,test.year);	break;}
      					}
            		
      				
              			// dummy holds the value already stored for this period and stays 0.0 for a
              			// new period. Sums add to it, the maximum modes compare against it, and
              			// the average modes weight it by the count.
              			if( (t_set.getValue(o) != null) )//wenn bereits etwas in der Liste steht 
              			{
              				dummy = t_set.getValue(o).doubleValue();
              			}
              			
              			switch(yaxismode)
              			{
              				// Duration seconds are converted to hours; 5400 s adds 1.5.
              				case 1: {t_set.addOrUpdate(o, dummy+JFlightlist.flightlist.list.get(nr).duration.Get().GetSeconds()/3600.0);break;}	//Duration
              				// The average modes keep a per-period count in t_number and update a
              				// running mean as (count*oldMean + x)/(count+1). For example, an old
              				// mean of 2.0 over 3 flights plus a new value of 4.0 gives
              				// (3*2.0+4.0)/4 = 2.5. Zero values are skipped so they do not pull the
              				// mean down.
              				case 2: if(JFlightlist.flightlist.list.get(nr).duration.Get().GetSeconds() != 0)
              						{
              							int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o, ((anz)*dummy+JFlightlist.flightlist.list.get(nr).duration.Get().GetSeconds()/3600.0)/(anz+1.0));
              						} 
              						break;	//Average duration
              				case 3: 
              						// avgspeed is stored in hundredths; 4550 gives 45.5.
              						if(JFlightlist.flightlist.list.get(nr).avgspeed.Get() != 0)
              						{
              							int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o,((anz)*dummy+ (double) (JFlightlist.flightlist.list.get(nr).avgspeed.Get()/100.0))/(anz+1.0));break;	//Average speed
              						}
              						break;
              				// Points are taken from the flight's current OLC category and divided
              				// by 1000; a negative category adds nothing.
              				case 4: if((JFlightlist.flightlist.list.get(nr).olc.category >= 0)) {t_set.addOrUpdate(o,dummy+(JFlightlist.flightlist.list.get(nr).olc.FlightPoints[JFlightlist.flightlist.list.get(nr).olc.category]/1000.0));}break;	//Flightpoints
              				case 5: if((JFlightlist.flightlist.list.get(nr).olc.category >= 0) && JFlightlist.flightlist.list.get(nr).olc.FlightPoints[JFlightlist.flightlist.list.get(nr).olc.category]!=0)	//Average flightpoints
              						{
										int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o, ((anz)*dummy+(JFlightlist.flightlist.list.get(nr).olc.FlightPoints[JFlightlist.flightlist.list.get(nr).olc.category]/1000.0))/(anz+1.0));break;
              						}
              						break;
              				case 6: if((JFlightlist.flightlist.list.get(nr).olc.category >= 0)) t_set.addOrUpdate(o,dummy+(JFlightlist.flightlist.list.get(nr).olc.FlightDistance[JFlightlist.flightlist.list.get(nr).olc.category]/1000.0));
                                    // With category -1 the distance falls back to entry 0 of
                                    // FlightDistance. Values are divided by 1000 to give km.
                                    if((JFlightlist.flightlist.list.get(nr).olc.category == -1)) t_set.addOrUpdate(o,dummy+(JFlightlist.flightlist.list.get(nr).olc.FlightDistance[0]/1000.0));
                                    break;	//Flightdistance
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
              								t_set.addOrUpdate(o, ((anz)*dummy+(JFlightlist.flightlist.list.get(nr).olc.FlightDistance[JFlightlist.flightlist.list.get(nr).olc.category]/1000.0))/(anz+1.0));
              							}
              							if((JFlightlist.flightlist.list.get(nr).olc.category == -1))
              							{
              								int anz=0;
              								if(t_number.getValue(o) != null)
              								{
              									anz = t_number.getValue(o).intValue();
              								}
              								t_number.addOrUpdate(o,anz+1);
              								t_set.addOrUpdate(o, ((anz)*dummy+(JFlightlist.flightlist.list.get(nr).olc.FlightDistance[0]/1000.0))/(anz+1.0));
              							}
              						}
              						break;	//Average flightdistance
              				// Max-height modes keep the largest value per period instead of
              				// summing.
              				case 8: if(JFlightlist.flightlist.list.get(nr).maxHeight.Get() > dummy)		{t_set.addOrUpdate(o,JFlightlist.flightlist.list.get(nr).maxHeight.Get());}break;	//Maxheight
              				case 9: if(JFlightlist.flightlist.list.get(nr).maxHeight.Get() != 0)
              						{
              							int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o,((anz)*dummy+JFlightlist.flightlist.list.get(nr).maxHeight.Get())/(anz+1.0));break;	//Average max-height
              						}
              						break;
                            case 10: t_set.addOrUpdate(o,dummy+JFlightlist.flightlist.list.get(nr).heightgain.Get()); break;	//Heightgain
              				case 11: if(JFlightlist.flightlist.list.get(nr).heightgain.Get() != 0)
              						{
              							int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o,((anz)*dummy+ JFlightlist.flightlist.list.get(nr).heightgain.Get() )/(anz+1.0));break;	//Average heightgain
              						}
              						break;
              				case 12: if(JFlightlist.flightlist.list.get(nr).maxHeight.Get()-JFlightlist.flightlist.list.get(nr).startHeight.Get() > dummy)	{t_set.addOrUpdate(o,JFlightlist.flightlist.list.get(nr).maxHeight.Get()-JFlightlist.flightlist.list.get(nr).startHeight.Get() );}break;	//Maxheight over start
              				case 13: if((JFlightlist.flightlist.list.get(nr).maxHeight.Get() != 0) && (JFlightlist.flightlist.list.get(nr).startHeight.Get() != 0))
              						{
              				 			int anz=0;
              				 			if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o,((anz)*dummy+(JFlightlist.flightlist.list.get(nr).maxHeight.Get()-JFlightlist.flightlist.list.get(nr).startHeight.Get()))/(anz+1.0));break;	//Average Maxheight over start
              						}
              						break;
              				// Vario values are stored in tenths; 25 gives 2.5 m/s.
              				case 14: if(JFlightlist.flightlist.list.get(nr).minvario.Get()!=0)
              						{
              							int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o,((anz)*dummy+(JFlightlist.flightlist.list.get(nr).minvario.Get()/10.0))/(anz+1.0));break;	//Min Vario
              						}
              						break;
              				case 15: if(JFlightlist.flightlist.list.get(nr).maxvario.Get()!=0)
              						{
              							int anz=0;
              							if(t_number.getValue(o) != null)
              							{
              								anz = t_number.getValue(o).intValue();
              							}
              							t_number.addOrUpdate(o,anz+1);
              							t_set.addOrUpdate(o,((anz)*dummy+(JFlightlist.flightlist.list.get(nr).maxvario.Get()/10.0))/(anz+1.0));break;	//Max Vario
              						}
              						break;
              				// Mode 16 counts only entries with a negative flightnumber, while the
              				// default counts only those with flightnumber >= 0. The two counts
              				// therefore never overlap.
              				case 16: if(JFlightlist.flightlist.list.get(nr).flightnumber<0) {t_set.addOrUpdate(o,dummy+1.0);} break;
              				default: if(JFlightlist.flightlist.list.get(nr).flightnumber>=0) {t_set.addOrUpdate(o,dummy+1.0);}
              			} 
      				}
				}
      		}
        	
      		t_dataset.addSeries(t_set);

      		// The chart title is looked up by xaxismode, so action_statistics_x_buttoname needs an
      		// entry for every mode in use.
      		t_chart = ChartFactory.createXYBarChart(action_statistics_x_buttoname[xaxismode], null, true, "", t_dataset, PlotOrientation.VERTICAL, true, true, false);  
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
				case 16: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("GroundhandlingStatistics"));NumberAxis rangeAxis1 = (NumberAxis) t_chart.getXYPlot().getRangeAxis();rangeAxis1.setStandardTickUnits(NumberAxis.createIntegerTickUnits());break;
				// Count modes (16 and the default) force integer tick units so the axis never
				// shows fractional flight counts.
				default: t_chart.getXYPlot().getRangeAxis().setLabel(JLocale.International.getString("Flights"));NumberAxis rangeAxis = (NumberAxis) t_chart.getXYPlot().getRangeAxis();rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());break;
            }
            XYBarRenderer xybarrenderer = (XYBarRenderer) t_chart.getXYPlot().getRenderer();
            xybarrenderer.setDrawBarOutline(false);
            xybarrenderer.setMargin(0.05);

            PeriodAxis periodaxis = new PeriodAxis(null);
            periodaxis.setAutoRange(true);
            // The PeriodAxis is shared by the date modes; the categorical modes replace it with a
            // JCustomDateAxis.
            periodaxis.setAutoRangeTimePeriodClass(Day.class);
            
            switch(xaxismode)
            {
				case 1: {PeriodAxisLabelInfo aperiodaxislabelinfo1[] = new PeriodAxisLabelInfo[1];aperiodaxislabelinfo1[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Day.class, new SimpleDateFormat("d"));periodaxis.setLabelInfo(aperiodaxislabelinfo1);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}
            	case 2:	{
							//hier wird ein Text angezeigt keine Datum
							DateFormatSymbols dfs = new DateFormatSymbols(JLocale.currentLocale);
							String[] weekdays = dfs.getWeekdays();
				            // Index 0 stays empty because weekday values start at 1 (1970+1).
				            // Monday to Saturday (weekdays[2..7]) fill indexes 1 to 6, and Sunday
				            // (weekdays[1]) goes last at index 7.
				            labellist.add("");
				            for(int i=2;i<8;i++)
				            {
				            	labellist.add(weekdays[i]);
				            }
				            labellist.add(weekdays[1]);
				            
				            JCustomDateAxis test = new JCustomDateAxis("",labellist);
				            test.setVerticalTickLabels(true); // draw on the side
				            t_chart.getXYPlot().setDomainAxis(test);
				            
							break;	
						}
            	
            	
				case 3: {PeriodAxisLabelInfo aperiodaxislabelinfo1[] = new PeriodAxisLabelInfo[2];aperiodaxislabelinfo1[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Week.class, new SimpleDateFormat("w",JLocale.currentLocale));aperiodaxislabelinfo1[1] = new PeriodAxisLabelInfo(org.jfree.data.time.Year.class, new SimpleDateFormat("yyyy",JLocale.currentLocale));periodaxis.setMinorTickTimePeriodClass(org.jfree.data.time.Week.class);periodaxis.setMajorTickTimePeriodClass(org.jfree.data.time.Year.class);periodaxis.setLabelInfo(aperiodaxislabelinfo1);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}	//KW
				case 4: {PeriodAxisLabelInfo aperiodaxislabelinfo1[] = new PeriodAxisLabelInfo[1];aperiodaxislabelinfo1[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Week.class, new SimpleDateFormat("w",JLocale.currentLocale));periodaxis.setLabelInfo(aperiodaxislabelinfo1);periodaxis.setMinorTickTimePeriodClass(org.jfree.data.time.Week.class);periodaxis.setMajorTickTimePeriodClass(org.jfree.data.time.Week.class);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}					//KW xian
				case 5: {PeriodAxisLabelInfo aperiodaxislabelinfo1[] = new PeriodAxisLabelInfo[2];aperiodaxislabelinfo1[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Month.class, new SimpleDateFormat("MMM",JLocale.currentLocale));aperiodaxislabelinfo1[1] = new PeriodAxisLabelInfo(org.jfree.data.time.Year.class, new SimpleDateFormat("yyyy",JLocale.currentLocale));periodaxis.setMinorTickTimePeriodClass(org.jfree.data.time.Month.class);periodaxis.setMajorTickTimePeriodClass(org.jfree.data.time.Year.class);periodaxis.setLabelInfo(aperiodaxislabelinfo1);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}		//Monat
				case 6: {PeriodAxisLabelInfo aperiodaxislabelinfo1[] = new PeriodAxisLabelInfo[1];aperiodaxislabelinfo1[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Month.class, new SimpleDateFormat("MMM",JLocale.currentLocale));periodaxis.setLabelInfo(aperiodaxislabelinfo1);periodaxis.setMinorTickTimePeriodClass(org.jfree.data.time.Month.class);periodaxis.setMajorTickTimePeriodClass(org.jfree.data.time.Month.class);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}					//Monat xian
                case 7: {PeriodAxisLabelInfo aperiodaxislabelinfo1[] = new PeriodAxisLabelInfo[1];aperiodaxislabelinfo1[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Year.class, new SimpleDateFormat("yyyy",JLocale.currentLocale));periodaxis.setLabelInfo(aperiodaxislabelinfo1);periodaxis.setMinorTickTimePeriodClass(org.jfree.data.time.Year.class);periodaxis.setMajorTickTimePeriodClass(org.jfree.data.time.Year.class);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}						//Jahr
            	case 8: {PeriodAxisLabelInfo aperiodaxislabelinfo1[] = new PeriodAxisLabelInfo[1];aperiodaxislabelinfo1[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Hour.class, new SimpleDateFormat("H",JLocale.currentLocale));periodaxis.setMinorTickTimePeriodClass(org.jfree.data.time.Hour.class);periodaxis.setMajorTickTimePeriodClass(org.jfree.data.time.Hour.class);periodaxis.setLabelInfo(aperiodaxislabelinfo1);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}						//Stunde
				case 9:	{JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(test);break;}			//Site
				case 10: {JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(test);break;}			//Pilot
				case 11: {JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(test);break;}			//GliderID
				case 12: {JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(test);break;}			//Typ
				case 13: {JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(test);break;}			//ComID
				case 14: {JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(test);break;}			//ComClass
				case 15: {JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(test);break;}			//GPS
				case 16: {JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(test);break;}			//Start
				case 17: {JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(test);break;}			//Startplatz
				case 18: {JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(test);break;}			//Country
				case 19: {JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(test);break;}			//Landingssite
				// Day 0 of January rolls back to 31 December of the previous year. With n tags the
				// range therefore covers the years 1970 through 1969+n, one year per tag, so every
				// tag is shown even if some tags have no flights.
				case 20: {JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);java.util.Calendar cal = new GregorianCalendar(); cal.set(1970+Main.taglist.length,0,0,0,0,0);test.setRange(new java.util.Date(0),new java.util.Date(cal.getTimeInMillis()-0));t_chart.getXYPlot().setDomainAxis(test);break;}			//Tags
				// Total has no first-pass labels, so "Total" becomes index 0 and matches
				// Year(1970) set above.
				case 21: {labellist.add(JLocale.International.getString("Total"));;JCustomDateAxis test = new JCustomDateAxis("",labellist); test.setVerticalTickLabels(true);t_chart.getXYPlot().setDomainAxis(test);break;}											//Total
				default:
            	{PeriodAxisLabelInfo aperiodaxislabelinfo1[] = new PeriodAxisLabelInfo[3];aperiodaxislabelinfo1[0] = new PeriodAxisLabelInfo(org.jfree.data.time.Day.class, new SimpleDateFormat("d",JLocale.currentLocale));aperiodaxislabelinfo1[1] = new PeriodAxisLabelInfo(org.jfree.data.time.Month.class, new SimpleDateFormat("MMM",JLocale.currentLocale));aperiodaxislabelinfo1[2] = new PeriodAxisLabelInfo(org.jfree.data.time.Year.class, new SimpleDateFormat("yyyy",JLocale.currentLocale));periodaxis.setLabelInfo(aperiodaxislabelinfo1);t_chart.getXYPlot().setDomainAxis(periodaxis);break;}
            }

            // Mouse Over für die Punkte
            StandardXYToolTipGenerator ttg = new StandardXYToolTipGenerator("{2}", new SimpleDateFormat(""), NumberFormat.getInstance());
            // Tooltips show only the Y value ({2}); the date part is formatted empty because the X
            // value is often an encoded label rather than a real date.
            t_chart.getXYPlot().getRenderer().setDefaultToolTipGenerator(ttg);
              
              // And finally chart it.                              
            t_chart.getLegend().setVisible(false);
            t_chart.setTextAntiAlias(true);
            t_chart.setAntiAlias(true);
      		
      		// The chart panel is created once and reused; later calls only swap the chart via
      		// setChart.
      		if(panel == null)
      		{
      			panel = new ChartPanel(t_chart); 
      			add(panel);
      		}
      		
      		// The panel may hold a different component from another view mode. The exact class
      		// check replaces anything that is not a plain ChartPanel, so the casts below hold.
      		if(panel.getClass() != ChartPanel.class)
      		{
      			this.remove(panel);
      			panel = new ChartPanel(t_chart); 
      			add(panel);
      		}
      		
      		// Setting the maximum draw size to the screen and the minimum to 20 makes ChartPanel
      		// render at the real panel size instead of scaling a bitmap for large or small docks.
      		Dimension s = Toolkit.getDefaultToolkit ().getScreenSize();
      		((ChartPanel) panel).setMinimumDrawHeight(20);
      		((ChartPanel) panel).setMinimumDrawWidth(20);
      		((ChartPanel) panel).setMaximumDrawWidth((int) s.width);
      		((ChartPanel) panel).setMaximumDrawHeight((int) s.height);
      		((ChartPanel) panel).setChart(t_chart);
      		
      		new JCustomMouseWheelHandler((ChartPanel) panel);
      		((ChartPanel) panel).setMouseWheelEnabled(true);
            
            ((XYPlot) t_chart.getPlot()).setDomainPannable(true);
            ((XYPlot) t_chart.getPlot()).setRangePannable(true);
            
            insertAction(0,statistics_x);
            insertAction(0,statistics_y);
            
            // The save action is offered only when exactly one flight is selected.
            if(JFlightlist.flightlist.numberofselectedflights == 1)
            {
            	insertAction(0,action_save);
            }
            
            if(t_dataset.getSeriesCount() > 0) panel.setVisible(true); else panel.setVisible(false);
            
		}
		catch(Exception e)
		{
			// Any failure while building the chart is logged and swallowed, so the view keeps
			// whatever it showed before.
			JLogger.log.error("### Exception in JView_Statistics: "+e);
		}
	}
}
