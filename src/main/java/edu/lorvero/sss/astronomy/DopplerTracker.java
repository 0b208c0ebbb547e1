package edu.lorvero.sss.astronomy;

import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.measure.LinearVelocityUnits;

import java.util.Date;

/**
 * Computes the frequency of a source as shifted by the motion between it and an observer. The
 * setters replace null with defaults, so every field except velocityConvention is never null.
 */
public class DopplerTracker
{
	private EarthPosition observer;
	private SkyPosition skyPosition;
	private LinearVelocity sourceVelocity;
	private VelocityFrame sourceFrame;
	private VelocityConvention velocityConvention;

	private SpectralLine helper;

	public DopplerTracker(
			EarthPosition observer, 
			SkyPosition skyPosition, 
			LinearVelocity sourceVelocity,
			VelocityFrame sourceFrame,
			VelocityConvention velocityConvention)
	{
		setObserver(observer);
		setSkyPosition(skyPosition);
		setSourceVelocity(sourceVelocity);
		setVelocityFrame(sourceFrame);
		setVelocityConvention(velocityConvention);
		// One helper is reused by every calculateShiftedFrequency call, and each call overwrites
		// its frequency.
		helper = new SpectralLine();
	}

	public DopplerTracker(EarthPosition observer, DopplerSpecification specs)
	{
		// Defaults are installed first; a non-null specs then replaces them, and its own null
		// values are mapped back to defaults.
		this(observer, null, null, null, null);
		if (specs != null)
		{
			setSpecifications(specs);
		}
	}
	
	public DopplerTracker()
	{
		this(null, null, null, null, null);
	}
	
	public DopplerTracker(EarthPosition observer)
	{
		this(observer, null, null, null, null);
	}
	
	public DopplerTracker(EarthPosition observer, SkyPosition pos)
	{
		this(observer, pos, null, null, null);
	}
	
	public final void setObserver(EarthPosition newObserver)
	{
		observer = newObserver == null ? new EarthPosition() : newObserver;
	}
	
	public final void setSkyPosition(SkyPosition newPosition)
	{
		skyPosition = newPosition == null ? new SimpleSkyPosition() : newPosition;
	}
	
	public final void setVelocityFrame(VelocityFrame newFrame)
	{
		sourceFrame = newFrame == null ? VelocityFrame.TOPOCENTRIC : newFrame;
	}
	
	public final void setVelocityConvention(VelocityConvention newConvention)
	{
		// Null is kept here and resolved on each read in getVelocityConvention.
		velocityConvention = newConvention;
	}
	
	public final void setSourceVelocity(LinearVelocity newVelocity)
	{
		sourceVelocity = newVelocity == null ? new LinearVelocity() : newVelocity;
	}

	public void setSourceVelocity(LinearVelocity newVelocity, VelocityFrame newFrame, VelocityConvention newConvention)
	{
		setSourceVelocity(newVelocity);
		setVelocityFrame(newFrame);
		setVelocityConvention(newConvention);
	}

	public void setSource(
			SkyPosition newPosition, 
			LinearVelocity newVelocity,
			VelocityFrame newFrame, 
			VelocityConvention newConvention)
	{
		setSkyPosition(newPosition);
		setSourceVelocity(newVelocity);
		setVelocityFrame(newFrame);
		setVelocityConvention(newConvention);
	}
	
	public void setSpecifications(DopplerSpecification specs)
	{
		// A null velocity in specs becomes a default LinearVelocity, a null frame becomes
		// TOPOCENTRIC, and a null position becomes a SimpleSkyPosition.
		setSource(specs.getPosition(), specs.getVelocity(), specs.getRestFrame(),
				specs.getVelocityConvention()); 
	}

	public EarthPosition getObserver()
	{
		return observer;
	}
	
	public SkyPosition getSkyPosition()
	{
		return skyPosition;
	}
	
	public VelocityFrame getVelocityFrame()
	{
		return sourceFrame;
	}

	public VelocityConvention getVelocityConvention()
	{
		VelocityConvention result;
		if (velocityConvention != null)
		{
			result = velocityConvention;
		}
		else
		{
			// Z units imply the redshift convention, and anything else the radio convention.
			result = sourceVelocity.getUnits().equals(LinearVelocityUnits.Z) ?
				VelocityConvention.REDSHIFT : VelocityConvention.RADIO;
		}
		return result;
	}
	
	public LinearVelocity getSourceVelocity()
	{
		return sourceVelocity;
	}

	public DopplerSpecification toDopplerSpecs()
	{
		// Velocity and frame are never null here, and the convention is resolved through
		// getVelocityConvention so it is never null either. Position and velocity
		// are copied, so the result shares neither with this tracker.
		return new DopplerSpecification(
				skyPosition.cloneSkyPosition(), 
				sourceVelocity.clone(), 
				sourceFrame, 
				getVelocityConvention());
	}

	/**
	 * Calculates the velocity of the observer relative to the sky position in
	 * the source's velocity frame at the given time, and adds the source
	 * velocity to it.
	 *
	 * @param dateTime the date and time for which to calculate the velocity
	 * @return the relative velocity between observer and source
	 * @throws CoordinateConversionException
	 */
	public LinearVelocity calculateRelativeVelocity(Date dateTime)
		throws CoordinateConversionException
	{
		LinearVelocity observerAwayFromSkyPos = observer.calcVelocityRelativeTo(
				skyPosition, dateTime, sourceFrame);
		// The velocity of the observer away from the position, plus the source's own velocity in
		// the same frame.
		return observerAwayFromSkyPos.add(sourceVelocity);
	}

	/**
	 * Calculates the given rest frequency shifted by the relative velocity
	 * between source and observer at the given time, using this tracker's
	 * velocity convention.
	 * 
	 * @param restFreq the rest frequency
	 * @param dateTime the date and time for which to calculate the shift
	 * @return the shifted frequency
	 * 
	 * @throws CoordinateConversionException 
	 */
	public Frequency calculateShiftedFrequency(Frequency restFreq, Date dateTime)
		throws CoordinateConversionException
	{
		helper.setFrequency(restFreq);
		return helper.getShiftedFrequency(
				calculateRelativeVelocity(dateTime), getVelocityConvention());
	}
}
