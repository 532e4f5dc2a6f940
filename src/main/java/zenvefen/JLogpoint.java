/*
 * Holds one recorded track fix: time, position, GPS and barometric heights, and optional speed,
 * wind, heading and G-load values. Each height falls back to the other when it is zero. Distance,
 * speed and heading to another fix use spherical trigonometry. The fix also collects the airspaces
 * that overlap it, for the violation test.
 */
package zenvefen;

import zenvefen.airspace.JAirspace;

import java.util.HashSet;

public class JLogpoint 
{
public JFlightTime time=new JFlightTime();
public double lattitude;
public double longitude;
public double gpsspeed=0;//Kilometers/h
public int height;
public int baroHeight;
public char fixtype=' ';
public double gpsheading=0;
public int trueairspeed=0;//km/h
public int indicatedairspeed=0;//km/h
public int windspeed=0; //km/h
public int winddirection=0;
public int heading=0; // 0-359
public double g_acceleration=1.0;

//Store the overlapping airspaces for this logpoint
private HashSet<JAirspace> _overlappingAirspaces = new HashSet<JAirspace>();

public void addOverlappingAirspace(JAirspace toAdd)
{
	_overlappingAirspaces.add(toAdd);
}

/**
 * Returns the set itself, so changes made by a caller alter this fix's airspaces.
 */
public HashSet<JAirspace> getOverlappingAirspaces()
{
	return _overlappingAirspaces;
}

public int getNrOfOverlappingAirspaces()
{
	return _overlappingAirspaces.size();
}

public String getOverlappingAirspaceString()
{
	// Builds e.g. "{A,B,}" with a trailing comma, or "{}" when empty; the order follows the
	// HashSet.
	String toReturn = "{";
	for(JAirspace asp: _overlappingAirspaces)
		toReturn += asp.toString() + ",";
	toReturn += "}";
	return toReturn;
}

public boolean isViolatingAirspace()
{
	//Violation if the point lies in at least one restricted airspace
	//and in none that allows flying.
	boolean isInAtLeastOneRestrictedAirspace = false;
	boolean isInAtLeastOneAllowedAirspace = false;
	for(JAirspace asp: _overlappingAirspaces)
	{
		// Only airspaces that contain the fix in three dimensions count.
		if(asp.containsPoint3D(this))
		{
			isInAtLeastOneAllowedAirspace |= asp.isAllowedToFlyIn();
			isInAtLeastOneRestrictedAirspace |= !asp.isAllowedToFlyIn();
		}
	}
	if(isInAtLeastOneRestrictedAirspace)
		return !isInAtLeastOneAllowedAirspace;
	// Reached only when no restricted airspace contains the fix, so it yields false.
	return isInAtLeastOneRestrictedAirspace;
}

public JLogpoint(String time,double lattitude,double longitude,int height,int baroHeight)
	{
	this.time.SetTime(time);
	this.lattitude=lattitude;
	this.longitude=longitude;
	this.height=height;
	this.baroHeight=baroHeight;
	gpsspeed=0;
	trueairspeed=0;
	indicatedairspeed=0;
	windspeed=0;
	winddirection=0;
	heading=0;
	g_acceleration=1.0;
	}

/**
 * Same as the first constructor but also stores the fix type, which otherwise stays a blank.
 */
public JLogpoint(String time,double lattitude,double longitude,int height,int baroHeight,char FixType)
{
this.time.SetTime(time);
this.lattitude=lattitude;
this.longitude=longitude;
this.height=height;
this.baroHeight=baroHeight;
gpsspeed=0;
trueairspeed=0;
indicatedairspeed=0;
windspeed=0;
winddirection=0;
heading=0;
fixtype=FixType;
g_acceleration=1.0;
}

/**
 * A height of 0 is taken as missing and replaced by the barometric height.
 */
public int GetHeight()
{
	if(height==0)
	return baroHeight;
	else
	return height;
}

public int GetHeightFt()
{
	// Treats the height as metres; the cast truncates, e.g. 1000 gives 3280.
	return (int)((float)this.GetHeight()/0.3048);
}

public int GetBaroHeight()
{
	if(baroHeight==0)
	return height;
	else
	return baroHeight;
}

public double CalcDistance(JLogpoint punkt)
	{

	double dDistance = Double.MIN_VALUE;
	  
	  // Haversine formula on a sphere of radius 6376.5 km, giving kilometres.
	  double dLat1InRad = lattitude * (Math.PI / 180.0);
	  double dLong1InRad = longitude * (Math.PI / 180.0);
	  double dLat2InRad = punkt.lattitude * (Math.PI / 180.0);
	  double dLong2InRad = punkt.longitude * (Math.PI / 180.0);
	 
	  double dLongitude = dLong2InRad - dLong1InRad;
	  double dLatitude = dLat2InRad - dLat1InRad;

	  // Intermediate result a.
	  double a = Math.pow(Math.sin(dLatitude / 2.0), 2.0)
	      + Math.cos(dLat1InRad) * Math.cos(dLat2InRad)
	      * Math.pow(Math.sin(dLongitude / 2.0), 2.0);
	 
	  // Intermediate result c (great circle distance in Radians).
	  double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
	   
	 
	  // Distance.
	  final double kEarthRadiusKms = 6376.5;
	  dDistance = kEarthRadiusKms * c;
	 
	  return(dDistance);
	}

public double CalcSpeed(JLogpoint punkt)
	{
	double dist=this.CalcDistance(punkt);
	// Milliseconds become hours, so 1 km over 60000 ms gives 60 km/h; equal times return -1.
	double delta_t=time.GetMillisecondDelta(punkt.time)/1000.0/60.0/60.0;
	if(delta_t==0.0) return -1.0; else  return (dist/delta_t);
	}

public double CalcHeading(JLogpoint punkt)
{
	double dLat1InRad = lattitude * (Math.PI / 180.0);
	  double dLong1InRad = longitude * (Math.PI / 180.0);
	  double dLat2InRad = punkt.lattitude * (Math.PI / 180.0);
	  double dLong2InRad = punkt.longitude * (Math.PI / 180.0);
	 
	  double dLongitude = dLong2InRad - dLong1InRad;
	  double dLatitude = dLat2InRad - dLat1InRad;
	
	 
	double x = Math.cos(dLat1InRad) * Math.sin(dLat2InRad) - Math.sin(dLat1InRad) * Math.cos(dLat2InRad)*Math.cos(dLongitude);
	double y = Math.sin(dLongitude) * Math.cos(dLat2InRad);
	// atan2 yields -π to π; adding π shifts this into 0 to 2π before conversion to degrees, so a
	// point due north returns 180.
	return(((Math.atan2(y, x) + Math.PI) * 180) / Math.PI);
}


}
