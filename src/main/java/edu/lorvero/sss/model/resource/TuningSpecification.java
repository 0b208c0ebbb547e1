package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.astronomy.CoordinateConversionException;
import edu.lorvero.sss.astronomy.DopplerSpecification;
import edu.lorvero.sss.astronomy.DopplerTracker;
import edu.lorvero.sss.geom.EarthPosition;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.util.ObjectUtility;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TuningSpecification implements Cloneable {
	private static final BigDecimal TWO = new BigDecimal( "2.0" );
	
	private static final Frequency ZERO_HZ = new Frequency( BigDecimal.ZERO, FrequencyUnits.HERTZ );
	
	private String name;
	
	private Frequency frequency;
	private boolean freqIsRest;
	private Frequency offsetFromCenter;
	private Integer offsetSign;
	private boolean dormant;
	private DopplerSpecification dopplerSpecs;
	private transient DopplerTracker dopplerTracker;
	
	/**
	 * Used when no name is given, for example during XML unmarshalling.
	 */
	private TuningSpecification() {
		this( "unnamed" );
	}
	
	public TuningSpecification( String specName, Frequency skyFreq ) {
		name = specName == null ? "[Unnamed]" : specName;
		frequency = skyFreq.clone();
		freqIsRest = false;
		offsetFromCenter = new Frequency( "0.0" ); // initially NOT offset from center
		offsetSign = null; // no predetermined sign (+ or -) for this offset yet
		dormant = false;
		dopplerSpecs = null;
		// A tracker is always present, so setting the specifications never has to check for null.
		dopplerTracker = new DopplerTracker( TelescopeType.EVLA.getLocation() );
	}

	/**
	 * Creates a placeholder TuningSpecification with a default central sky frequency of "10.0".
	 * 
	 * @param specName the name of this specification
	 */
	public TuningSpecification( String specName ) {
		this( specName, new Frequency( "10.0" ) );
	}

	@XmlAttribute( required=true )
	public String getName() {
		return name;
	}
	
	private void setName( String newName ) {
		this.name = newName;
	}

	@XmlAttribute( required=false )
	public void setDormant( boolean dormant ) {
		this.dormant = dormant;
	}
	
	public boolean isDormant() {
		return dormant;
	}
	
	public boolean isForRestFrequency() {
		return getFreqIsRest();
	}
	
	public void setRestFrequency( Frequency restFrequency ) {
		setFreq( restFrequency.clone() );
		setFreqIsRest( true );
	}
	
	public void setCentralSkyFrequency( Frequency centralSkyFrequency ) {
		setFreq( centralSkyFrequency.clone() );
		setFreqIsRest( false );
	}

	/**
	 * @see #calcDopplerShiftedFrequency(Date)
	 * @return a copy of the frequency field of this tuning.
	 */
	public Frequency getFrequency() {
		return frequency.clone();
	}

	/**
	 * Sets the offset from the center frequency. A null offset resets it to zero;
	 * a negative offset is stored as its magnitude.
	 * @param newOffset the new offset, or null
	 */
	@XmlElement( name="offset" )
	public void setOffsetFromCenter( Frequency newOffset ) {
		if( newOffset == null ) {
			// This resets the current object in place; with no earlier clone, that object may be
			// the caller's own, for example ZERO_HZ.
			offsetFromCenter.set( "0.0 Hz" );
		} else {
			offsetFromCenter = newOffset.clone();
			// if frequency value supplied is negative, store its magnitude instead.
			if( offsetFromCenter.isNegative() ) {
				offsetFromCenter.negate();
				// Once the value has been flipped positive, the offset object refuses negative
				// values from then on.
				offsetFromCenter.setAllowNegativeValues( false );
			}
		}
	}
	
	public Frequency getOffsetFromCenter() {
		return offsetFromCenter.clone();
	}
	
	public Frequency getSignedOffsetFromCenter() {
		Frequency offset = getOffsetFromCenter();
		// The copy from the getter may have negative values disallowed, so they are allowed again
		// before it is negated.
		offset.setAllowNegativeValues( true );
		if( getOffsetSign() != null && getOffsetSign().intValue() < 0 ) {
			offset.negate();
		}
		return offset;
	}

	/**
	 * 
	 * @param newOffset the new offset, or null for zero
	 * @param offsetSign - set to -1, 0 or 1 indicating a negative, zero or positive offset. null is ok too.
	 */
	public void setOffsetFromCenter( Frequency newOffset, Integer offsetSign ) {
		setOffsetFromCenter( newOffset );
		setOffsetSign( offsetSign );
	}

	/**
	 * Sets the sign that is applied to the non-negative offset from center when
	 * the offset sky frequency is calculated. If null or zero, the sign is determined
	 * (and stored) on the next calculation.
	 * 
	 * @param newSign - to indicate a negative, zero or positive offset, or null.
	 */
	public void setOffsetSign( Integer newSign ) {
		this.offsetSign = newSign;
	}
	
	public Integer getOffsetSign() {
		return offsetSign;
	}

	/**
	 * This method will (using observation time and observer location) shift the line's frequency and update
	 * this tuning specification. This assumes that the targetCenterFrequency is a sky frequency.
	 * If no line is given, the target frequency is used as the central sky frequency without offset.
	 * If time is null, the current time is used.
	 * 
	 * @throws CoordinateConversionException
	 */
	public void configureToTuneTo( Frequency targetCenterFrequency, SpectralLineSpecification lineSpecs, EarthPosition observer, Date time ) throws CoordinateConversionException {
		if( lineSpecs != null ) {
			if( time == null ) {
				time = new Date();
			}
			
			Frequency lineRestFreq = lineSpecs.getLine().getFrequency();
			Frequency lineSkyFreq = lineSpecs.getShiftedFrequency( observer, time );
			Frequency signedOffset = targetCenterFrequency.clone();
			signedOffset.setAllowNegativeValues( true );
			signedOffset.subtract( lineSkyFreq );
			// An exact match counts as positive; the magnitude and the sign are stored apart
			// because the offset field never holds a negative value.
			int offsetSign = signedOffset.isNegative() ? -1 : 1;

			// The rest frequency of the line is stored, not the target, so the sky frequency is
			// recomputed by Doppler shift at each calculation time.
			setRestFrequency( lineRestFreq );
			setOffsetFromCenter( signedOffset.makeNonNegative(), Integer.valueOf( offsetSign ) );
			setDopplerSpecifications( lineSpecs.getDopplerSpecs() );
		} else {
			setCentralSkyFrequency( targetCenterFrequency );
			// A fixed zero clears any earlier offset; setOffsetFromCenter clones it, so the shared
			// constant itself is never changed.
			setOffsetFromCenter( ZERO_HZ );
			setDopplerSpecifications( null );
		}
	}
	
	public void setDopplerSpecifications( DopplerSpecification newSpecs ) {
		if( newSpecs != null ) {
			dopplerSpecs = newSpecs.clone();
			// The tracker shares the stored copy. Clearing the specifications leaves the tracker's
			// old ones in place, but calcDopplerShiftedFrequency checks dopplerSpecs first, so
			// they are not used.
			dopplerTracker.setSpecifications( dopplerSpecs );
		} else {
			dopplerSpecs = null;
		}
	}
	
	public DopplerSpecification getDopplerSpecifications() {
		if( dopplerSpecs != null ) {
			return dopplerSpecs.clone();
		} else {
			return null;
		}
	}
	
	/**
	 * This gives a separate tracker built on a copy of the specifications, so the caller cannot
	 * change this tuning's state through it.
	 */
	public DopplerTracker makeDopplerTracker() {
		return new DopplerTracker( TelescopeType.EVLA.getLocation(), getDopplerSpecifications() );
	}
	
	public Frequency calcDopplerShiftedFrequency() throws CoordinateConversionException {
		return calcDopplerShiftedFrequency( new Date() );
	}
	
	/**
	 * This method will (using the given time) Doppler-shift a rest frequency, but not
	 * set anything. A sky frequency, or one without Doppler specifications, is returned unshifted.
	 * 
	 * @param dateTime the time of the observation
	 * @return the shifted frequency
	 * @throws CoordinateConversionException
	 */
	public Frequency calcDopplerShiftedFrequency( Date dateTime ) throws CoordinateConversionException {
		// Only a rest frequency that has Doppler specifications is shifted; every other case
		// returns a copy of the stored frequency.
		if( freqIsRest && ( dopplerSpecs != null ) ) {
			return dopplerTracker.calculateShiftedFrequency( frequency, dateTime );
		} else {
			return getFrequency();
		}
	}

	public Frequency calcOffsetDopplerShiftedFrequency( FrequencyRange bounds ) throws CoordinateConversionException {
		return calcOffsetDopplerShiftedFrequency( bounds, new Date() );
	}
	
	/**
	 * This method will (using the given time) shift the frequency and apply the offset from center.
	 * If the offset has no sign yet, the sign is chosen toward the center of the bounds and stored.
	 * 
	 * @param bounds the frequency range used to choose the offset sign
	 * @param dateTime the time of the observation
	 * @return the shifted frequency with the offset applied
	 * @throws CoordinateConversionException 
	 */
	public Frequency calcOffsetDopplerShiftedFrequency( FrequencyRange bounds, Date dateTime ) throws CoordinateConversionException {
		Frequency skyFreq = calcDopplerShiftedFrequency( dateTime );
		applyOffset( skyFreq, bounds  );
		return skyFreq;
	}

	private void applyOffset( Frequency skyFreq, FrequencyRange bounds ) {
		// A zero offset leaves the frequency unchanged and leaves the stored sign alone.
		boolean hasOffset = offsetFromCenter.compareTo( ZERO_HZ ) > 0;
		if( hasOffset ) {
			Integer sign = getOffsetSign();
			// A null or zero sign is chosen here and then stored, so later calls keep the same
			// side even if the sky frequency drifts across the bounds' center.
			if( sign == null || sign.intValue() == 0 ) {
				// determine sign of offset: offset needs to be + or - so that it is closer to the nominal center (which is the "band center")
				if( skyFreq.compareTo( bounds.getCenterFrequency() ) <= 0 ) {
					// offset is positive
					skyFreq.add( offsetFromCenter );
					setOffsetSign( 1 );
				} else {
					// offset is negative
					skyFreq.subtract( offsetFromCenter );
					setOffsetSign( -1 );
				}
			} else {
				// apply the offset with the sign already stored
				if( sign.intValue() > 0 ) {
					skyFreq.add( offsetFromCenter );
				} else {
					skyFreq.subtract( offsetFromCenter );
				}
			}
		}
	}
	
	/**
	 * Calculates the center tuning frequency: the Doppler-shifted sky frequency with the offset applied,
	 * adjusted so that a band of the given bandwidth fits inside the bounds.
	 * 
	 * @param bounds the allowed frequency range
	 * @param bandwidth the width of the band
	 * @return the center tuning frequency
	 */
	public Frequency calcCenterTuningFrequency( FrequencyRange bounds, Frequency bandwidth ) throws CoordinateConversionException {
		return calcCenterTuningFrequency( bounds, bandwidth, new Date() );
	}

	public Frequency calcCenterTuningFrequency( FrequencyRange bounds, Frequency bandwidth, Date dateTime ) throws CoordinateConversionException {
		Frequency skyCenter = calcOffsetDopplerShiftedFrequency( bounds, dateTime );
		applyBoundaries( skyCenter, bounds, bandwidth );
		return skyCenter;
	}

	private static final BigDecimal REMAINDER_EPSILON = new BigDecimal( "1e-40" );
	
	private void applyBoundaries( Frequency skyCenter, FrequencyRange bounds, Frequency bw ) {
		if( !bounds.contains( skyCenter ) ) {
			// The sky frequency after the offset must already lie inside the bounds; only the
			// band's edges are adjusted here, never an out-of-range center.
			throw new IllegalArgumentException( "The calculated sky frequency of " + skyCenter + " is not contained in the frequency range " + bounds + "." ); 
		}
		
		// Half the bandwidth is the margin the center must keep from each edge; a 2 GHz band needs
		// its center at least 1 GHz in from both ends.
		Frequency halfBw = bw.clone().divideBy( "2.0" );
		// When the band cannot fit, the center is parked at the bounds' center instead of being
		// stepped toward an edge.
		if( bw.compareTo( bounds.getWidth() ) >= 0 ) {
			// bandwidth is as wide as or wider than the bounds: use the bounds' center, but no less than half the bandwidth.
			Frequency boundsCenter = bounds.getCenterFrequency();
			// The center is never put below half the bandwidth, so the band's low edge is never
			// negative.
			if( boundsCenter.compareTo(halfBw) < 0 ) {
				skyCenter.set( halfBw.getValue(), halfBw.getUnits() );
			} else {
				// set it to the bounds' center (aka band center)
				skyCenter.set( boundsCenter.getValue(), boundsCenter.getUnits() );
			}
		} else {
			// with an offset, move in whole steps of twice the offset; otherwise clamp to the edge.
			boolean hasOffset = offsetFromCenter.compareTo( ZERO_HZ ) > 0;
			// Once the low edge has been fixed the high edge is not checked, so only one
			// correction is ever made.
			boolean checkMax = true;
			Frequency minCenter = bounds.getLowFrequency().add( halfBw );
			if( skyCenter.compareTo( minCenter ) < 0 ) {
				if( hasOffset ) {
					Frequency tooLowBy = minCenter.subtract( skyCenter );
					Frequency shift = offsetFromCenter.clone().multiplyBy( TWO );
					// Both terms are in the shift's units so that the BigDecimal division compares
					// like with like.
					BigDecimal numerator = tooLowBy.toUnits( shift.getUnits() ); 
					BigDecimal divisor = shift.getValue();

					BigDecimal[] divAndRem = numerator.divideAndRemainder( divisor );
					int n = divAndRem[ 0 ].intValue();
					// Any remainder above this tiny epsilon counts as a partial step and rounds up
					// to a whole one; a smaller remainder is treated as an exact fit.
					if( divAndRem[1].compareTo( REMAINDER_EPSILON ) > 0 ) {
						// round up
						n += 1;
					}
					
					shift.multiplyBy( new BigDecimal( n ) );
					skyCenter.add( shift );
				} else {
					skyCenter.set( minCenter.getValue(), minCenter.getUnits() );
				}
				checkMax = false;
			}
			
			if( checkMax ) {
				Frequency maxCenter = bounds.getHighFrequency().subtract( halfBw );
				if( skyCenter.compareTo( maxCenter ) > 0 ) {
					if( hasOffset ) {
						// This works on a copy because subtract changes the receiver, and the
						// center itself must stay unchanged until the shift is known.
						Frequency tooHighBy = skyCenter.clone().subtract( maxCenter );
						Frequency shift = offsetFromCenter.clone().multiplyBy( TWO );
						BigDecimal numerator = tooHighBy.toUnits( shift.getUnits() ); 
						BigDecimal divisor = shift.getValue();

						BigDecimal[] divAndRem = numerator.divideAndRemainder( divisor );
						int n = divAndRem[ 0 ].intValue();
						if( divAndRem[1].compareTo( REMAINDER_EPSILON ) > 0 ) {
							// round up
							n += 1;
						}
						
						shift.multiplyBy( new BigDecimal( n ) );
						skyCenter.subtract( shift );
					} else {
						skyCenter.set( maxCenter.getValue(), maxCenter.getUnits() );
					}
				}
			}
		}
	}
	
	@XmlElement( name="frequency" )
	private void setFreq( Frequency newFreq ) {
		this.frequency = newFreq;
	}
	
	private Frequency getFreq() {
		return frequency;
	}
	
	@XmlAttribute( required=true )
	private void setFreqIsRest( boolean isRest ) {
		this.freqIsRest = isRest;
	}
	
	private boolean getFreqIsRest() {
		return freqIsRest;
	}
	
	@Override
	public String toString() {
		final char DELIM = ';';
		StringBuilder buff = new StringBuilder();
        buff.append( "name = " ).append( name).append( DELIM );
		buff.append( " dormant? = " ).append( dormant ).append( DELIM );
		buff.append( " restFreq? = " ).append( freqIsRest ).append( DELIM );
		buff.append( " freq = " ).append( frequency ).append( DELIM );
		buff.append( " offsetSign = " ).append( offsetSign ).append( DELIM );
		buff.append( " offset = " ).append( offsetFromCenter ).append( DELIM );
        return buff.toString();
    }
	
	@Override
	public TuningSpecification clone() {
		TuningSpecification clone = null;
		try {
			 clone = (TuningSpecification) super.clone();
			 clone.frequency = frequency.clone();
			 clone.offsetFromCenter = offsetFromCenter.clone();
			 // The tracker is transient and is not copied, so the clone gets its own tracker bound
			 // to its own copy of the Doppler specifications.
			 clone.dopplerTracker = new DopplerTracker( TelescopeType.EVLA.getLocation() );
			 if( dopplerSpecs != null ) {
				 clone.dopplerSpecs = dopplerSpecs.clone();
				 clone.dopplerTracker.setSpecifications( clone.dopplerSpecs );
			 }
		 } catch( Exception ex ) {
			 throw new RuntimeException( ex );
		 }
		 return clone;
	 }

	@Override
	public boolean equals( Object o ) {
		if( o == this ) {
			return true;
		}
		
		if( o == null ) {
			return false;
		}

		if( !(o.getClass().equals( this.getClass() ) ) ) {
			return false;
		}

		TuningSpecification other = (TuningSpecification) o;
		// The offset sign and the dormant flag are left out of equality, so tunings that differ
		// only in those compare as equal.
		if( other.freqIsRest != this.freqIsRest || !other.name.equals( this.name ) || !other.frequency.equals( this.frequency ) || !other.offsetFromCenter.equals( this.offsetFromCenter ) ) {
			return false;
		}
		
		// Doppler specifications only count for rest frequencies, which matches hashCode below.
		if( freqIsRest ) {
			if( !ObjectUtility.objectsAreEqual( dopplerSpecs, other.dopplerSpecs ) ) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + (new Boolean( freqIsRest ).hashCode());;
		result = 37 * result + name.hashCode();
		result = 37 * result + frequency.hashCode();
		result = 37 * result + offsetFromCenter.hashCode();
		if( freqIsRest ) {
			if( dopplerSpecs != null ) {
				result = 37 * result + dopplerSpecs.hashCode();
			}
		}
		return result;
	}

}
