/*
 * Computes the elevation of one sky position at each of a list of local sidereal times for an
 * observer, and keeps the last results. The constructor picks a strategy from whether the position
 * moves and whether it is equatorial. updateElevations then runs one of four loops. A moving
 * position is fixed at each time through makeStationary, and a non-equatorial one is converted to
 * J2000 equatorial before the horizontal conversion. A failed conversion yields a default
 * Latitude, so the list keeps one entry per time. Results leave this class only as lists of
 * clones.
 */
package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Latitude;
import edu.lorvero.sss.measure.LocalSiderealTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ElevationCurve
{
	private SkyPosition skyPosition;
	private boolean isMoving;
	private boolean needsConversion;

	private List<Latitude> elevations;

	ElevationCurve(SkyPosition skyPosition)
	{
		this.isMoving = skyPosition.isMoving();
		this.needsConversion = !skyPosition.getCoordinateSystem().equals(
				CelestialCoordinateSystem.EQUATORIAL);
		// The position is copied, so later changes to the caller's object do not affect this
		// curve.
		this.skyPosition = skyPosition.cloneSkyPosition();
		elevations = new ArrayList<Latitude>();
	}

	List<Latitude> getElevations()
	{
		// Each element is cloned, so callers cannot change the stored elevations.
		List<Latitude> copies = new ArrayList<Latitude>();
		for (Latitude elevation : elevations)
		{
			copies.add(elevation.clone());
		}
		return copies;
	}

	List<Latitude> updateElevations(List<LocalSiderealTime> lsts,
			EarthPosition observer)
	{
		// Clearing first stops old results from mixing with results for the new times.
		elevations.clear();
		if (isMoving)
		{
			if (needsConversion)
			{
				updateElevationsForMovingNonEq(lsts, observer);
			}
			else
			{
				updateElevationsForMovingEq(lsts, observer);
			}
		}
		else
		{
			if (needsConversion)
			{
				updateElevationsForStationaryNonEq(lsts, observer);
			}
			else
			{
				updateElevationsForStationaryEq(lsts, observer);
			}
		}
		return getElevations();
	}

	private void updateElevationsForStationaryEq(List<LocalSiderealTime> lsts,
			EarthPosition observer)
	{
		for (LocalSiderealTime lst : lsts)
		{
			// This loop has no catch, so any exception from the converter reaches the caller.
			elevations.add(EquatorialHorizontalConverter
					.equatorialToHorizontal(skyPosition, observer, lst)
					.getLatitude());
		}
	}

	private void updateElevationsForMovingEq(List<LocalSiderealTime> lsts,
			EarthPosition observer)
	{
		for (LocalSiderealTime lst : lsts)
		{
			try
			{
				// The position is fixed at this time and then converted; an
				// IllegalArgumentException leaves a placeholder for this time.
				elevations.add(EquatorialHorizontalConverter
						.equatorialToHorizontal(makeStationary(lst), observer,
								lst).getLatitude());
			}
			catch (IllegalArgumentException iae)
			{
				// Something went wrong get some valid position.
				elevations.add(new Latitude());
			}
		}
	}

	private void updateElevationsForStationaryNonEq(
			List<LocalSiderealTime> lsts, EarthPosition observer)
	{
		for (LocalSiderealTime lst : lsts)
		{
			try
			{
				// The conversion takes the observer and the time, so it is repeated for each LST.
				SkyPosition raDecPos = skyPosition.toPosition(
						CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000,
						observer, lst);
				elevations.add(EquatorialHorizontalConverter
						.equatorialToHorizontal(raDecPos, observer, lst)
						.getLatitude());
			}
			catch (CoordinateConversionException cce)
			{
				// Something went wrong get some valid position.
				elevations.add(new Latitude());
			}
		}
	}

	private void updateElevationsForMovingNonEq(List<LocalSiderealTime> lsts,
			EarthPosition observer)
	{
		for (LocalSiderealTime lst : lsts)
		{
			try
			{
				SkyPosition raDecPos = makeStationary(lst).toPosition(
						CelestialCoordinateSystem.EQUATORIAL, Epoch.J2000,
						observer, lst);
				elevations.add(EquatorialHorizontalConverter
						.equatorialToHorizontal(raDecPos, observer, lst)
						.getLatitude());
			}
			catch (CoordinateConversionException cce)
			{
				// Something went wrong get some valid position.
				elevations.add(new Latitude());
			}
			catch (IllegalArgumentException iae)
			{
				// Something went wrong get some valid position.
				elevations.add(new Latitude());
			}
		}
	}

	private SimpleSkyPosition makeStationary(LocalSiderealTime lst)
	{
		// Keeps the coordinate system and epoch, and takes the latitude and longitude at the LST's
		// date, giving a fixed snapshot of the moving position.
		SimpleSkyPosition ssp = new SimpleSkyPosition(
				skyPosition.getCoordinateSystem(), skyPosition.getEpoch());
		Date d = lst.toDate();
		ssp.setLatitude(skyPosition.getLatitude(d));
		ssp.setLongitude(skyPosition.getLongitude(d));
		return ssp;
	}
}
