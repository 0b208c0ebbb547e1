package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.Longitude;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeOfDay;

import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Named elevation curves that share one observer and one list of LSTs. A curve marked stale is
 * recomputed the next time its elevations are read.
 */
public class ElevationCurves
{
	/**
	 * No elevation is below -90 degrees, so getPoints never replaces a value with NaN.
	 */
	private static Double LOWEST_ELEVATION = new Double(-90.0);

	public interface LstFunction
	{
		public Double calculate(LocalSiderealTime lst);
	}

	private EarthPosition observer;
	private List<LocalSiderealTime> lsts;
	private Map<String, ElevationCurve> curves;
	private Set<String> staleCurves;

	public ElevationCurves()
	{
		curves = new HashMap<String, ElevationCurve>();
		staleCurves = new HashSet<String>();
		lsts = new ArrayList<LocalSiderealTime>();
		observer = EarthPosition.VLA();
	}

	public int size()
	{
		return curves.size();
	}

	public int pointsPerCurve()
	{
		return lsts.size();
	}

	public boolean containsCurve(String curveName)
	{
		return curves.containsKey(curveName);
	}

	public Set<String> getCurveNames()
	{
		// The live key set of the map, not a copy.
		return curves.keySet();
	}

	public void addCurve(String curveName, SkyPosition skyPosition)
	{
		if (curveName == null || curveName.isEmpty())
		{
			throw new IllegalArgumentException(
					"curveName may not be null or empty.");
		}
		if (skyPosition == null)
		{
			throw new IllegalArgumentException("skyPosition may not be null.");
		}
		ElevationCurve newCurve = new ElevationCurve(skyPosition);
		curves.put(curveName, newCurve);
		// A new or replaced curve is computed on its first read, using the LSTs held at that time.
		// Before any updateElevations call that list is empty, so the curve yields no points.
		staleCurves.add(curveName);
	}

	public boolean removeCurve(String curveName)
	{
		staleCurves.remove(curveName);
		return curves.remove(curveName) != null;
	}

	public void changeObserver(EarthPosition newObserver)
	{
		if (newObserver == null)
		{
			throw new IllegalArgumentException("newObserver may not be null.");
		}
		// An equal observer leaves the cached elevations valid.
		if (!observer.equals(newObserver))
		{
			observer = newObserver;
			// Every curve is now stale.
			staleCurves.clear();
			staleCurves.addAll(curves.keySet());
		}
	}

	/**
	 * Get the Local Sidereal Times used to calculate the elevations currently
	 * being used.
	 * 
	 * @return a list of the LocalSiderealTimes
	 */
	public List<LocalSiderealTime> getLocalSiderealTimes()
	{
		List<LocalSiderealTime> copies = new ArrayList<LocalSiderealTime>();
		for (LocalSiderealTime lst : lsts)
		{
			copies.add(lst.clone());
		}
		return copies;
	}

	/**
	 * Get the current elevations for all curves.
	 * 
	 * @return a map of the curve names to their elevations
	 */
	public Map<String, List<Latitude>> getElevations()
	{
		Map<String, List<Latitude>> copies = new HashMap<String, List<Latitude>>();
		for (String curveName : curves.keySet())
		{
			copies.put(curveName, getElevations(curveName));
		}
		return copies;
	}

	public List<Latitude> getElevations(String curveName)
	{
		List<Latitude> copies = null;
		if (curves.keySet().contains(curveName))
		{
			ElevationCurve theCurve = curves.get(curveName);
			// A stale curve is recomputed here with the current LSTs and observer, then marked
			// fresh.
			if (staleCurves.contains(curveName))
			{
				// Do the calculations with the current times.
				copies = theCurve.updateElevations(lsts, observer);
				// fresh now
				staleCurves.remove(curveName);
			}
			else
			{
				copies = theCurve.getElevations();
			}
		}
		else
		{
			copies = new ArrayList<Latitude>();
		}
		return copies;
	}

	public List<Point2D> getPoints(String curveName,
			LstFunction xCoordCalculator)
	{
		List<Double> xCoords = lstToX(xCoordCalculator);
		// For a known curve, xCoords and yCoords both have one entry per LST, so the indices line
		// up.
		double[] yCoords = getElevations(curveName, LOWEST_ELEVATION);
		List<Point2D> points = new ArrayList<Point2D>();
		for (int p = 0, pointCount = Math.min(xCoords.size(), yCoords.length); p < pointCount; p++)
		{
			points.add(new Point2D.Double(xCoords.get(p), yCoords[p]));
		}
		return points;
	}

	public Map<String, List<Point2D>> getPoints(LstFunction xCoordCalculator)
	{
		List<Double> xCoords = lstToX(xCoordCalculator);
		Map<String, double[]> elevations = getElevations(LOWEST_ELEVATION);
		Map<String, List<Point2D>> results = new HashMap<String, List<Point2D>>();
		int pointCount = xCoords.size();
		for (Map.Entry<String, double[]> elevEntry : elevations.entrySet())
		{
			List<Point2D> points = new ArrayList<Point2D>();
			for (int p = 0; p < pointCount; p++)
			{
				points.add(new Point2D.Double(xCoords.get(p), elevEntry
						.getValue()[p]));
			}
			results.put(elevEntry.getKey(), points);
		}
		return results;
	}

	private List<Double> lstToX(LstFunction f)
	{
		List<Double> results = new ArrayList<Double>();
		for (LocalSiderealTime lst : lsts)
		{
			results.add(f.calculate(lst));
		}
		return results;
	}

	public double[] getElevations(String curveName, double minValue)
	{
		List<Latitude> elevations = getElevations(curveName);
		double[] results = new double[elevations.size()];
		for (int e = 0; e < results.length; ++e)
		{
			double degrees = elevations.get(e).toUnits(ArcUnits.DEGREE)
					.doubleValue();
			// Values below minValue become NaN. For example, with minValue 10, an elevation of 5.0
			// becomes NaN while 12.0 is kept.
			results[e] = (degrees >= minValue) ? degrees : Double.NaN;
		}
		return results;
	}

	public Map<String, double[]> getElevations(double minValue)
	{
		Map<String, double[]> points = new HashMap<String, double[]>();
		for (String curveName : curves.keySet())
		{
			points.put(curveName, getElevations(curveName, minValue));
		}
		return points;
	}

	/**
	 * Recalculate elevations for all curves with the current observer using the
	 * specified LSTs
	 * 
	 * This makes clones of the localSiderealTimes so that changes to them are
	 * not picked up on the classes elevations. To update the elevations with
	 * the changed localSiderealTimes you will have to call updateElevations
	 * with the LocalSiderealTimes again.
	 * 
	 * @param localSiderealTimes
	 *            the LocalSiderealTimes for which to get elevations
	 * @return a map of the curve names to their new elevations
	 * @throws IllegalArgumentException
	 *             if localSiderealTimes is null or empty
	 */
	public Map<String, List<Latitude>> updateElevations(
			List<LocalSiderealTime> localSiderealTimes)
	{
		if (localSiderealTimes == null || localSiderealTimes.isEmpty())
		{
			throw new IllegalArgumentException(
					"You must specify at least one LST.");
		}
		Map<String, List<Latitude>> copies = new HashMap<String, List<Latitude>>();
		// Every curve is recomputed before the LSTs are replaced, so staleCurves can be cleared
		// below.
		for (Map.Entry<String, ElevationCurve> mapEntry : curves.entrySet())
		{
			copies.put(mapEntry.getKey(),
					mapEntry.getValue()
							.updateElevations(localSiderealTimes, observer));
		}
		staleCurves.clear();
		lsts.clear();
		for (LocalSiderealTime lst : localSiderealTimes)
		{
			// Clones are stored, so later changes to the caller's LSTs do not reach the cached
			// elevations.
			lsts.add(lst.clone());
		}
		return copies;
	}

	/**
	 * Recalculate elevations for all curves with the current observer at
	 * LocalSiderealTimes given by a starting time, a step size and a number of
	 * points.
	 * 
	 * @param startLst
	 *            the first LocalSiderealTime
	 * @param lstStepSize
	 *            the duration of time between LocalSiderealTimes
	 * @param numberOfPoints
	 *            the number of LocalSiderealTimes to calculate elevations for
	 * @return a map of the curve names to their new elevations
	 * @throws IllegalArgumentException
	 *             if startLst or lstStepSize is null, lstStepSize is zero, or
	 *             numberOfPoints is less than one.
	 */
	public Map<String, List<Latitude>> updateElevations(
			LocalSiderealTime startLst, TimeDuration lstStepSize,
			int numberOfPoints)
	{
		if (startLst == null)
		{
			throw new IllegalArgumentException("startLst may not be null.");
		}
		// Only zero is rejected; a negative step passes this check.
		if (lstStepSize == null
				|| lstStepSize.getValue().compareTo(BigDecimal.ZERO) == 0)
		{
			throw new IllegalArgumentException(
					"lstStepSize may not be null or zero.");
		}
		if (numberOfPoints < 1)
		{
			throw new IllegalArgumentException(
					"numberOfPoints may not be less than one.");
		}
		List<LocalSiderealTime> lstList = new ArrayList<LocalSiderealTime>();
		LocalSiderealTime lst = startLst.clone();
		// The loop adds numberOfPoints - 1 entries and the last one is added after it. For
		// example, 3 points from 0h with a 1h step give 0h, 1h and 2h. Each entry is a separate
		// clone, so stepping does not move the earlier ones.
		for (int t = 1; t < numberOfPoints; ++t)
		{
			lstList.add(lst);
			lst = lst.clone();
			lst.addSidereal(lstStepSize);
		}
		// Add the last LocalSiderealTime
		lstList.add(lst);
		return updateElevations(lstList);
	}

	/**
	 * Recalculate elevations for all curves with the current observer from a
	 * starting date and based on a list of TimeOfDays in a day.
	 * 
	 * @param startDate
	 *            the date to start from
	 * @param localSiderealTimes
	 *            a list of TimeOfDays
	 * @return a map of the curve names to their new elevations
	 * @throws IllegalArgumentException
	 *             if startDate is null or localSiderealTimes is null or empty
	 */
	public Map<String, List<Latitude>> updateElevations(Date startDate,
			List<TimeOfDay> localSiderealTimes)
	{
		if (startDate == null)
		{
			throw new IllegalArgumentException("startDate may not be null.");
		}
		if (localSiderealTimes == null || localSiderealTimes.isEmpty())
		{
			throw new IllegalArgumentException(
					"You must specify at least one LST.");
		}
		List<LocalSiderealTime> lstList = new ArrayList<LocalSiderealTime>();
		Longitude longitude = observer.getLongitude();
		TimeZone timeZone = observer.getTimeZone();
		LocalSiderealTime lst = new LocalSiderealTime(startDate, longitude, timeZone);
		// Starts at sidereal time zero on startDate. lst is advanced in place, so a clone is
		// stored for each entry.
		lst.setSiderealTime(new TimeOfDay());
		for (TimeOfDay tod : localSiderealTimes)
		{
			lst.advanceTo(tod);
			lstList.add(lst.clone());
		}
		return updateElevations(lstList);
	}

	/**
	 * Recalculate elevations inputing dates directly with automatic conversion
	 * to LocalSiderealTime.
	 * 
	 * @param times
	 *            the dates to convert to LocalSiderealTimes
	 * @return a map of the curve names to their new elevations
	 * @throws IllegalArgumentException
	 *             if times is null or empty.
	 */
	public Map<String, List<Latitude>> updateElevations(Date[] times)
	{
		if (times == null || times.length == 0)
		{
			throw new IllegalArgumentException(
					"You must specify at least one date.");
		}
		// This local list hides the field of the same name; the field is set only by the delegated
		// call.
		List<LocalSiderealTime> lsts = new ArrayList<LocalSiderealTime>();
		Longitude longitude = observer.getLongitude();
		TimeZone timeZone = observer.getTimeZone();
		for (Date d : times)
		{
			// Each date is converted with the current observer's longitude and time zone.
			lsts.add(new LocalSiderealTime(d, longitude, timeZone));
		}
		return updateElevations(lsts);
	}
}
