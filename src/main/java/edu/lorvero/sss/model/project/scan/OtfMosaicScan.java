package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.measure.ArcUnits;
import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.model.project.NormalSchedBlock;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.util.ObjectUtility;
import edu.lorvero.sss.validation.Validator;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An on-the-fly mosaic scan that moves from a start source to an end source in a number of steps,
 * with a fixed number of integrations in each step. The start source is the base Scan's source;
 * the end source is held here.
 */
@XmlRootElement
@XmlType(propOrder = {"scanSourceEnd"})
public class OtfMosaicScan extends Scan {
	private static final Logger log = LoggerFactory.getLogger(OtfMosaicScan.class);
    
	private Source sourceEnd;
	
	private int numberOfSteps;
	private int integrationsPerStep;
	private String raDirection;
	// This is true only for a scan built through the no-argument constructor or reset, and it
	// stays true until checkRaConverted sees an end source. While it is true, a "0" direction is
	// returned unresolved.
	private boolean isNewOtfm = false;
	
	public OtfMosaicScan() {
		super();
		initialize();
	}
	
	private void initialize() {
		setNumberOfSteps(1);
		setIntegrationsPerStep(1);
                //default is shortest distance
                raDirection = "0";
		isNewOtfm= true;
	}

	/**
	 * Resets this instance's properties to their default values.
	 */
	@Override
	public void reset() {
		// The base state is reset first and the defaults are applied after it, so values from this
		// class win over anything the base reset sets.
		super.reset();
		initialize();
		setScanSourceEnd(null);
	}
	
	/**
	 * For JAXB only.
	 * 
	 * @param s
	 *            a Source value to which the end scan source is to be set.
	 */
	@XmlIDREF
	@XmlAttribute
	private void setScanSourceEnd(Source s) {
		sourceEnd = s;
	}

	/**
	 * For JAXB only.
	 * 
	 * @return a Source value for the ending scan source. If not set, the value is
	 *         null.
	 */
	private Source getScanSourceEnd() {
		return sourceEnd;
	}

	/**
	 * Sets this Scan's ending source to the given value.
	 * 
	 * @param newSource
	 *            a source value to which the Scan's ending source is to be
	 *            set; if null, the value is removed.
	 */
	@XmlTransient
	public void setSourceEnd(Source newSource) {
		Source acceptedSource = newSource;

		// A null end source skips the block, so clearing the end source never touches the
		// scheduling block's source list.
		if (newSource != null) {
			NormalSchedBlock sb = getSchedulingBlock();

			if (sb != null) {
				// The scheduling block may hand back a different instance than the one given, and
				// that returned instance is the one stored. This keeps the end source shared with
				// the block's own list.
				acceptedSource = sb.addSource(newSource);
			}
		}

		setScanSourceEnd(acceptedSource);
	}

	/**
	 * Gets this Scan's ending source.
	 * 
	 * @return a Source value representing the Scan's ending source. If not set,
	 *         the value is null.
	 */
	public Source getSourceEnd() {
		// Passing the current time resolves the stored source to its form at the moment of the
		// call.
		return getSourceEnd(new Date());
	}

	/**
	 * Gets this Scan's ending source.
	 * 
	 * @param dateTime
	 *            a Date value for which the source is to be obtained.
	 * @return a Source value representing the Scan's ending source. If not set,
	 *         the value is null.
	 */
	public Source getSourceEnd(Date dateTime) {
		Source src = getScanSourceEnd();

		return src == null ? null : src.get(dateTime);
	}

	/**
	 * Sets this Scan's starting source to be the given source.
	 * 
	 * @param newSource
	 *            the new starting source.
	 */
	@XmlTransient
	public void setSourceStart(Source newSource) {
		setSource(newSource);
	}

	/**
	 * Gets this Scan's starting source.
	 * 
	 * @return a Source value represnting the starting scan position. If no set,
	 *         the value is null.
	 */
	public Source getSourceStart() {
		return getSource();
	}

	/**
	 * Gets this Scan's starting source.
	 * 
	 * @param dateTime
	 *            a Date setting date for the source position.
	 * @return a Source value represnting the starting scan position. If no set,
	 *         the value is null.
	 */
	public Source getSourceStart(Date dateTime) {
		return getSource(dateTime);
	}

	/**
	 * Sets the number of integration steps this instances scan is to use.
	 * 
	 * @param newNumber
	 *            a positive int value to indicate the number of
	 *            integration steps.
	 * @throws IllegalArgumentException
	 *             thrown if the value is zero or less.
	 */
	@XmlAttribute(required = true)
	public void setNumberOfSteps(int newNumber) throws IllegalArgumentException {
		// Only zero and negative values are rejected, so 1 is allowed even though the message
		// reads "> 1".
		if (newNumber < 1) {
			throw new IllegalArgumentException("Cannot have '" + newNumber
					+ "' number of steps; must be > 1.");
		}

		numberOfSteps = newNumber;
	}

	/**
	 * Gets the number of integration steps this instances scan is to use.
	 * 
	 * @return a positive int value.
	 */
	public int getNumberOfSteps() {
		return numberOfSteps;
	}

	/**
	 * Sets the number of integrations per each step.
	 * 
	 * @param newCount
	 *            a positive int value.
	 * @throws IllegalArgumentException
	 *             thrown if the value is zero or less.
	 */
	@XmlAttribute(required = true)
	public void setIntegrationsPerStep(int newCount) {
		if (newCount < 1) {
			throw new IllegalArgumentException("Cannot have '" + newCount
					+ "' integrations per step; must be > 1.");
		}

		integrationsPerStep = newCount;
	}

	/**
	 * Gets the number of integrations per step.
	 * 
	 * @return a positive int value.
	 */
	public int getIntegrationsPerStep() {
            return integrationsPerStep;
        }

    /**
     * Resolves a shortest-distance direction ("0") into "+" or "-" once an
     * end source is known; other directions are returned unchanged.
     * @param direction A String value, "+", "-", or "0".
     * @return the resolved direction.
     */
    public String checkRaConverted(String direction) {
        // Seeing an end source clears the flag for good. Nothing in this class sets it back to
        // true except initialize.
        if (sourceEnd != null)
            isNewOtfm = false;

        String corrected;
        // The start source must be set by the time this branch runs. A null start source leads
        // to a NullPointerException; a null end source leaves the direction unresolved.
        if (!isNewOtfm && sourceEnd != null && direction.contentEquals("0")) {
            double ra1 = getSourceStart().getPosition().getLongitude().toUnits(
                    ArcUnits.DEGREE).doubleValue();
            double ra2 = getSourceEnd().getPosition().getLongitude().toUnits(
                    ArcUnits.DEGREE).doubleValue();
            double ra3 = 180.0 + ra1 - ra2;
            double ra4 = 180.0 + ra2 - ra1;
            // The result picks the way round that covers less than 180 degrees. For example, start
            // 10 and end 350 gives a difference of 340, so "-" is returned; start 10 and end 100
            // gives "+". An exact 180-degree gap goes the other way from the normal case: "-" when
            // start is below end, and "+" otherwise.
            if (ra1 < ra2) {
                if (ra2 - ra1 < 180.0)
                    corrected = "+";
                else
                    corrected = "-";
            } else {
                if (ra1 - ra2 < 180.0)
                    corrected = "-";
                else
                    corrected = "+";
            }
        } else
            corrected = direction;
        
        return corrected;
    }

    /**
     * Sets the RA direction for navigation.
     * @param direction A String value, "+", "-", or "0".
     */

    @XmlAttribute(required = true)
    public void setRaDirection(String direction) {
        raDirection = direction;
    }

    /**
     * Gets the RA direction of navigation.
     * @return A String, "+", "-", or "0" indicating the direction of navigation.
     */
    public String getRaDirection() {
        return raDirection;
    }

    /**
     * Gets the duration of a stripe of integrations.
     * @return A TimeDuration value.
     */
    public TimeDuration calculateStripeDuration() {
        // One step is added, so the stripe holds steps plus one sets of integrations. For example,
        // 3 steps at 2 integrations each with a 1-second integration time gives 2 × 4 = 8 seconds.
        int multiplier = getIntegrationsPerStep() * (getNumberOfSteps() + 1);

        return getIntegrationTime().multiplyBy(new BigDecimal(multiplier));
    }
    
    /**
     * Calculates the duration needed to complete the source setup.
     * @return A TimeDuration value. If no duration is set it will return zero duration.
     */
    public TimeDuration calculateSetupDuration() {
        // If the time spec is null, this throws a NullPointerException.
        TimeDuration total = getTimeSpec().getDuration();
        
        if (total == null) return new TimeDuration();
        
        if (getTimeSpec().isSiderealTime()) {
            // The stripe duration is always in solar time, so a sidereal total is changed to solar
            // before subtracting. The result can be negative when the total is shorter than the
            // stripe.
            total = LocalSiderealTime.siderealToSolar(total);
        }
        
        return total.subtract(calculateStripeDuration());
    }

    /**
     * @return the time represented by the backend integration time.
     *         If this scan does not have a chosen resource or the resource 
     *         does not specify an EVLA WIDAR backend, then zero time is 
     *         returned.
     */
    public TimeDuration getIntegrationTime() {
        Resource resource = getResource();
        EvlaWidarConfiguration widar = null;

        if (resource != null) {
            // The cast fails if the WIDAR backend is of some other type. A missing backend gives
            // null, which leads to a zero integration time.
            widar = (EvlaWidarConfiguration) resource
                    .getBackend(CorrelatorName.WIDAR);
        }

        return widar != null ? widar.getMaximumIntegrationTime()
                             : new TimeDuration();
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    protected List<Source> appendExtraSources(List<Source> sourceList) {
        // A null end source is still added to the list, so callers may get a null entry.
        sourceList.add(getScanSourceEnd());

        return sourceList;
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void syncSourcesWithSchedBlock() {
        super.syncSourcesWithSchedBlock();

        // Reading the end source and setting it again sends it through setSourceEnd, which ties it
        // back to the scheduling block's source list. This must run after the base sync.
        setSourceEnd(getSourceEnd());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @XmlTransient
    public Validator getValidator() {
        return new OtfMosaicScanValidator();
    }

    /**
     *  {@inheritDoc}
     *  @return A string with the base summary followed by the number of steps and
     *          integrations per step.
     */
    @Override
    public String toSummaryString() {
            StringBuilder buff = new StringBuilder(super.toSummaryString());

            buff.append(", numSteps=").append(getNumberOfSteps());
            buff.append(", intPerStep=").append(getIntegrationsPerStep());

            return buff.toString();
    }

   /**
    *  Creates a copy of this instance, with its own copy of the end source.
    *  @return An OtfMosaicScan clone.
    */
   @Override
   public OtfMosaicScan clone() {
      OtfMosaicScan clone = null;

      try {
         clone = (OtfMosaicScan) super.clone();

         // Now do the end source
         Source thisEndSource = getScanSourceEnd();

         if (thisEndSource != null) {
            // Without this, the clone would share the end source instance with the original.
            clone.setScanSourceEnd(thisEndSource.cloneItem());
         }
      }
      catch (Exception ex) {
        throw new RuntimeException(ex);
      }

      return clone;
   }

   /**
    *  {@inheritDoc}
    * Returns true if o is an OtfMosaicScan and if all its attributes are the same as 
    *          those of this instance.
    * @return A boolean, true if the passed in object's attributes are the same as 
    *          those of this instance.
    */
   @Override
   public boolean equals(Object o) {
      if (o == this) {
    	  return true;
      } else if (!super.equals(o)) {
         return false;
      } else {
         OtfMosaicScan other = (OtfMosaicScan) o;

         // The RA direction is not part of equality or the hash code.
         boolean areEqual = getNumberOfSteps() == other.getNumberOfSteps() &&
                            getIntegrationsPerStep() == other.getIntegrationsPerStep();

         if (areEqual) {
            areEqual = ObjectUtility.objectsAreEqual(getSourceEnd(), other.getSourceEnd());
         }

         return areEqual;
      }
   }

   /**
    *  {@inheritDoc}
    *  @return An int value representing a hash code.
    */
   @Override
   public int hashCode() {
      int result = 37 * super.hashCode();

      result = 37 * result + Integer.valueOf(getNumberOfSteps()).hashCode();
      result = 37 * result + Integer.valueOf(getIntegrationsPerStep()).hashCode();

      // A null end source adds nothing to the hash. This is consistent with equals, which treats
      // two null end sources as equal.
      if (getSourceEnd() != null) {
         result = 37 * result + getSourceEnd().hashCode();
      }

      return result;
   }
}
