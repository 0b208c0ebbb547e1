package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.astronomy.VelocityConvention;
import edu.lorvero.sss.math.MathUtil;
import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencyUnits;
import edu.lorvero.sss.measure.LinearVelocity;
import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.util.Identifiable;
import edu.lorvero.sss.util.ObjectUtility;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * One subband ("chunk") of a correlated baseband.  Correlators typically
 * process frequency baseband data into a number of subbands
 * which each have the same bandwidth and characteristics (like number of bits
 * of quantization) but widely differing center frequencies.
 */
@XmlType( 
		propOrder={
			"nullableName",
			"freqRange",
			"requantizationBits",			
			"priority",
			"nullableComments",
			"frequencyAveraging",
			"summedArrayMode"
		}
)
public abstract class CorrelatorSubbandAbs implements CorrelatorSubband
		{

	// for Hibernate
	private Long id;

	/**
	 * An optional name for a correlated subband.
	 */
	private String name;

	/**
	 * The baseband we're in.
	 */
	private CorrelatorBasebandAbs baseband;

	// for Hibernate -- not used directly in Java.
	private Long rowVersion = null;

	/**
	 * Optional free-text comments.
	 */
	private String comments;

	/**
	 * Priority for the subband.  Defaults to zero.
	 */
	private int priority;
	
	/**
	 * Whether or not we are immune from shifts in neighboring basebands.
	 */
	private boolean resistBbShift;
	
	/**
	 * For Widar, there are special modes for certain subbands/basebands.
	 */
	protected SummedArrayMode summedArrayMode;

	/**
	 * Center and width of the subband.
	 */
	private FrequencyRange freqRange;
	
	/**
	 * Internal, transient field to keep track of whether or not this
	 * subband is one which did not have the baseband in place when its
	 * setCentralProxiedFrequency(...) was called.  The proxied center is
	 * applied again once a baseband is set.
	 */
	private transient boolean setSkyFreqWithNoBb;
	
	/**
	 * The number of bits of re-quantization.  Typically there are tied to
	 * the subbands of a baseband, not allowed to vary between the subbands
	 * of a baseband.
	 */
	private int requantizationBits;
	
	/**
	 * A string which indicates if/how frequency averaging is enabled.
	 */
	private String frequencyAveraging;
	
	// Compared in equals and hashed in hashCode; init sets it false.
	protected boolean fixedChannels;
	
	/**
	 * List of product groups which can be produced from a pair of antennas.
	 */
	private List<CorrelationProductGroupAbs> productGroups;
	// Created in init for this subband; setBandwidth and the allowable-bandwidth queries all go
	// through it.
	private BandwidthHelper bwHelper;

	/**
	 * Position index of this subband.
	 */
	private int idx;

	// The id is set to UNIDENTIFIED before init runs, so a new subband reads as unsaved from the
	// start.
	protected CorrelatorSubbandAbs() {
		super();
		// id is set to Identifiable.UNIDENTIFIED so that Hibernate can
		// properly identify when things are new.
		this.setId( Identifiable.UNIDENTIFIED );	
		init();		
	}
			
	/**
	 * Initializes this new correlated subband with default values.
	 */
	private void init() {
		// This runs while setSkyFreqWithNoBb is still false, so setting a null container here
		// never reapplies a center.
		setContainer( null );
		setNullableName( null );
		setNullableComments( null );
		setPriority( 0 );
		setFreqRange( new FrequencyRange() );
		setProdGrpList( new ArrayList<CorrelationProductGroupAbs>() );
		setResistBasebandShift( false );
		summedArrayMode = SummedArrayMode.NONE;
		bwHelper = new BandwidthHelper( this );	
		
		fixedChannels = false;
	}	

	@Override
	public Long getId() {
		return id;
	}
	private void setId( Long v ) {
		id = v;	
	}
	@Override
	public void clearId() {
		setId( Identifiable.UNIDENTIFIED );
		rowVersion = null;
		
		for( CorrelationProductGroupAbs group : getProdGrpList()) {
			group.clearId();
		}
	}

	@Override
	@XmlTransient	
	public void setName( String newName ) {
		final ModelUtility mu = ModelUtility.getSharedInstance();
		if( mu.isLegalName( newName ) ) {
			setNullableName( newName );
		}
		else {
			throw mu.illegalNameException( newName );
		}
	}
	
	@Override
	public String getName() {
		String n = getNullableName();
		// A null name is shown as "". XML uses getNullableName instead, so an unset name is
		// written as no attribute at all.
		return( n == null ? "" : n );
	}

	@XmlAttribute(required=false, name="name")
	protected String getNullableName() {
		return( name );
	}
	
	private void setNullableName( String newName ) {
		name = newName;		
	}

	@Override
	@XmlAttribute(required=false)	
	public void setPriority( final int newPriority ) {
		this.priority = newPriority;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	/**
	 * A subband can be considered "sacrificable" if its priority is greater
	 * than zero.
	 */
	@Override
	public boolean canBeSacrificed() {
		// The default priority of 0, and any negative priority, mean the subband must be kept.
		return( getPriority() > 0 );
	}

	void setIdx( int idx ) {
		this.idx = idx;
	}
	
	@XmlElement(name="comments")
	protected String getNullableComments() {
		return( comments );
	}
	private void setNullableComments( String replacementComments ) {
		comments = replacementComments;
	}	
	@XmlTransient
	public void setComments( String replacementComments ) {
		setNullableComments( replacementComments );
	}
	public void appendComments( String additionalComments ) {
		// Null or empty text is ignored. A line separator is added only when comments already
		// exist, so "a" plus "b" gives "a", separator, "b".
		if( additionalComments != null && ! additionalComments.isEmpty() ) {
			String c = getComments();
			
			if( ! c.isEmpty() ) {
				c +=  System.getProperty( "line.separator" );
			}
			setNullableComments( c + additionalComments );
		}
	}
	public String getComments() {
		String c = getNullableComments();
		return( c == null ? "" : c );
	}
	public boolean hasComments() {
		return( ! getComments().isEmpty() );
	}

	
	@XmlElement(name="frequencyRange")
	protected FrequencyRange getFreqRange() {
		return freqRange;
	}
	private void setFreqRange( FrequencyRange newRange ) {
		// A null range becomes an empty one, so this setter never stores null. It also clears the
		// flag, which is why clone copies the flag afterwards.
		freqRange = newRange == null ? new FrequencyRange() : newRange;
		
		// A set might have occurred from the central (sky) frequency;  but if
		// the baseband is gone, no work is done.  Reset the flag.
		setSkyFreqWithNoBb = false;
	}
	
	@Override
	public Frequency getAllowableBandwidthFor( Frequency f ) {
		return( bwHelper.getAllowableBandwidthFor( f ) );
	}
	@Override
	public Frequency getAllowableBandwidthClosestTo( Frequency f ) {
		return( bwHelper.getAllowableBandwidthClosestTo( f ) );
	}
	

	/**
	 * Sets the bandwidth of this named subband to the replacement value, using
	 * the bandwidth helper to determine which "allowed" bandwidth is closest to
	 * the replacement value.
	 * @param newWidth new bandwidth
	 */
	@Override
	@XmlTransient	
	public void setBandwidth( Frequency newWidth ) {
		if( newWidth == null ) {
			throw new IllegalArgumentException( 
					"Cannot set bandwidth of subband to NULL." );
		}
		
		// Round using the bandwidth helper
		newWidth = getAllowableBandwidthClosestTo( newWidth );
		
		getFreqRange().setCenterAndWidth( 
				getFreqRange().getCenterFrequency(), newWidth );
		// Reapplying the center clamps it to the new maximum. In a 128 MHz baseband, a subband
		// centered at 124 MHz that widens from 8 to 16 MHz (if 16 MHz is allowed) moves to 120
		// MHz.
		setCentralFrequency( getCentralFrequency() );
	}
	
	@Override
	public Frequency getBandwidth() {
		return( getFreqRange().getWidth() );
	}
		
	@Override
	public LinearVelocity getVelocityWidth() {
		// Uses the sky-mapped range, so any mirroring of the baseband is already applied.
		return VelocityConvention.RADIO.getApproximateVelocityCoverage( 
				getProxiedRange() );
	}
	
	@Override
	@XmlTransient	
	public void setCentralFrequency( Frequency newCenter ) {
		if( newCenter == null ) {
			throw new IllegalArgumentException( 
					"Cannot set center of subband to NULL." );
		}
		
		// Clamp the center so the subband does not extend past the top of
		// the baseband.
		Frequency maxCenter = getMaximumCentralFrequency();

		// Without a baseband the maximum is positive infinity, so no clamping happens.
		if( newCenter.compareTo( maxCenter ) > 0 ) {
			newCenter = maxCenter;
		}
		getFreqRange().setCenterAndWidth(
				newCenter, getFreqRange().getWidth() );
	}
	
	@Override
	public Frequency getCentralFrequency() {
		return( getFreqRange().getCenterFrequency() );
	}
	
	@Override
	public Frequency getMinimumCentralFrequency() {
		// Half the width keeps the low edge at or above zero: a 16 MHz wide subband gives 8 MHz.
		return( getFreqRange().getWidth().divideBy( "2.0" ) );
	}
	
	@Override
	public Frequency getMaximumCentralFrequency() {
		// The baseband bandwidth minus half the width keeps the high edge inside the baseband: 128
		// MHz and 16 MHz give 120 MHz.
		Frequency maxCenter = new Frequency( MathUtil.POSITIVE_INFINITY );
		
		if( getContainer() != null ) {
			final Frequency halfBw = getFreqRange().getWidth().divideBy( "2.0" );
			maxCenter = getContainer().getBandwidth().subtract( halfBw );
		}
		return( maxCenter );
	}
	
	/**
	 * The frequencies which this subband encompasses, without any modifications
	 * for mirrored basebands.
	 * @return the range
	 */
	@Override
	public FrequencyRange getFrequencyRange() {
		// Returned as a clone, so callers cannot alter this subband's range.
		return( getFreqRange().clone() );
	}
	
	/**
	 * The frequencies into which this subband maps, with all modifications
	 * (including mirroring) made to the underlying range.  
	 * @return a new FrequencyRange range encompassing this value
	 */
	@Override
	public FrequencyRange getProxiedRange() {
		final CorrelatorBasebandAbs bb = getContainer();
		FrequencyRange answer;
		
		if( bb != null ) {
			final FrequencyRange bbProxiedRange = bb.getProxiedRange();
			Frequency sbProxyCenter = 
					getFreqRange().getCenterFrequency();
			
			// In a mirrored baseband the offset counts down from the top: a 10 MHz center in a
			// proxied range of 1000–1128 MHz maps to 1118 MHz.
			if( bb.proxiedRangeIsReversed() ) {
				sbProxyCenter = 
						bbProxiedRange.getHighFrequency().subtract( 
								sbProxyCenter );
			}
			else {
				sbProxyCenter.add( bbProxiedRange.getLowFrequency() );
			}

			answer =  
					new FrequencyRange().setCenterAndWidth( sbProxyCenter, 
									getFreqRange().getWidth() );
		}
		else {
			// Without a baseband the baseband-relative range is returned unchanged.
			answer = getFreqRange().clone();
		}
		return( answer );
	}

	/**
	 * Sets the frequency so that when proxied (including mirroring), the
	 * result is the given (sky) frequency.
	 * @param newSkyCenter new center
	 */
	@Override
	public void setCentralProxiedFrequency( Frequency newSkyCenter ) {
		// This is the inverse of getProxiedRange: a reversed range of 1000–1128 MHz and a sky
		// value of 1118 MHz give a center of 10 MHz.
		final CorrelatorBasebandAbs bb = getContainer();
		Frequency center;
		
		if( bb != null ) {
			final FrequencyRange bbProxiedRange = bb.getProxiedRange();
			if( bb.proxiedRangeIsReversed() ) {
				center = bbProxiedRange.getHighFrequency().subtract( 
						newSkyCenter );
			}
			else {
				// The argument is cloned so the subtraction works on a copy.
				center = newSkyCenter.clone();
				center = center.subtract( bbProxiedRange.getLowFrequency() );
			}
		}
		else {
			// With no baseband the sky value is stored as is, and setContainer converts it once a
			// baseband arrives. In that branch setCentralFrequency still rejects null.
			center = newSkyCenter;
			setSkyFreqWithNoBb = true;
		}
		setCentralFrequency( center );		
	}
	
	/**
	 * Asks the container baseband if the proxied range is reversed relative to
	 * area of the {@link CorrelatorBasebandAbs} that this covers.
	 */
	@Override
	public boolean proxiedRangeIsReversed() {
		final CorrelatorBasebandAbs bb = getContainer();
		// With no baseband the range counts as not reversed, so isUpperSideband returns true.
		return( bb == null ? false : bb.proxiedRangeIsReversed() );
	}

	/**
	 * Convenience routine for determining if the subband occupies the lower
	 * sideband of its container baseband.  Returns true when
	 * {@link #proxiedRangeIsReversed()} is true, false otherwise.
	 * @return LSB-ness of the subband
	 */
	@Override
	public boolean isLowerSideband() {
		return( proxiedRangeIsReversed() );
	}
	
	/**
	 * Convenience routine for determining if the subband occupies the upper
	 * sideband of its container baseband.  Returns true when
	 * {@link #proxiedRangeIsReversed()} is false, false otherwise.
	 * @return USB-ness of the subband
	 */
	@Override
	public boolean isUpperSideband() {
		return( ! proxiedRangeIsReversed() );
	}
	

	/**
	 * Determine the distance from the nearest edge of this subband to
	 * the subband grid cell boundary.
	 * @return the distance from the closest edge to the subband grid cell
	 */
	@Override
	public Frequency getDistanceToNearestGridBoundary() {
		// Returns the smaller gap to the lower or upper cell edge; a negative value means the
		// subband crosses that edge. A cell of 32–64 MHz and a subband of 40–48 MHz give 8 MHz.
		final CorrelatorBaseband bb = getBaseband();
		Frequency distance;
		
		if( bb != null ) {
			final FrequencyRange cellRange = getGridCell();
			final Frequency distLeft = 
					getFreqRange().getLowFrequency().subtract( 
							cellRange.getLowFrequency() );
			final Frequency distRight = 
					cellRange.getHighFrequency().subtract( 
							getFreqRange().getHighFrequency() );

			distance = distLeft.compareTo( distRight ) < 0 
					? distLeft : distRight;
		}
		else {
			distance = new Frequency();
		}
		return( distance );
	}
	

	/**
	 * Return the range this subband encloses on the unproxied subband grid.
	 * @return the grid cell, or this subband's range if there is no baseband
	 */
	@Override
	public FrequencyRange getGridCell() {
		final CorrelatorBaseband bb = getBaseband();
		FrequencyRange cell;
		
		if( bb != null ) {
			final Frequency sbCenter = 
					getFreqRange().getCenterFrequency();
			Frequency lowGridLine = null;
			Frequency highGridLine = new Frequency();
			
			// Assume that the grid came back sorted from lowest to highest.
			for( Frequency gridLine : bb.getSubbandGrid() ) {
				lowGridLine = highGridLine;		
				highGridLine = gridLine;
				
				if( highGridLine.compareTo( sbCenter ) >= 0 ) {
					break;
				}
			}

			// lowGridLine is replaced on the first pass of the loop, so it stays null only when
			// the grid has no lines.
			if( lowGridLine == null ) {
				// Empty grid: the cell spans up to the baseband bandwidth.
				lowGridLine = highGridLine;
				highGridLine = bb.getBandwidth();
			}
						
			cell = new FrequencyRange( lowGridLine, highGridLine );
		}
		else {
			cell = getFrequencyRange();
		}

		return( cell );
	}

	@XmlElement
	public String getFrequencyAveraging() {
		return frequencyAveraging;
	}

	public void setFrequencyAveraging( String averaging ) {
		frequencyAveraging = averaging;
	}	
	
	public boolean getFrequencyAveragingEnabled( Frequency bandwidth ) {
		// Returns true only when the parent configuration has a three-bit baseband and the
		// bandwidth equals exactly 128 MHz. The frequencyAveraging string is not consulted.
		boolean freqAvgEnabled = false;
		final CorrelatorBasebandAbs cba = getContainer();
		if( cba != null ) {		
			// The cast assumes the baseband sits in an EvlaWidarConfiguration; any other container
			// type throws ClassCastException. Once a configuration is present, bandwidth must be
			// non-null.
			final EvlaWidarConfiguration basebands = 
					(EvlaWidarConfiguration) cba.getContainer();
			
			if( basebands != null ) {				
				final boolean using3Bit = basebands.hasThreeBitBaseband();
				final boolean usingContinuum = bandwidth.equals( 
						new Frequency( "128", FrequencyUnits.MEGAHERTZ ) );
				
				freqAvgEnabled = using3Bit && usingContinuum;
			}
		}
		
		return( freqAvgEnabled );
	}
	
	@XmlAttribute(required=false)
	public void setFixedChannels( boolean fixed ) {
		fixedChannels = fixed;
	}
	
	public boolean getFixedChannels() {
		return fixedChannels;
	}
	/**
	 * An alias for {@link #getRequantizationBits()}.
	 * @return the number of bits to which the data are requantized
	 */
	@Override
	public int getRequantization() {
		return( this.getRequantizationBits() );
	}
	
	/**
	 * Get the number of bits of requantization.  The default value is zero.
	 * @return the number of bits to which the data are requantized
	 */
	@XmlAttribute( required=true )
	private int getRequantizationBits() {
		return requantizationBits;
	}
	protected void setRequantizationBits( int newBits ) {
		requantizationBits = newBits;
	}


	/**
	 * The specialized correlated subband subclass has to be able to answer
	 * this request.
	 * @return a new, empty correlation product group
	 */
	abstract protected CorrelationProductGroupAbs makeCorrelationProductGroup();
	
	/**
	 * Returns a list of the {@link CorrelationProductGroup} objects necessary to
	 * provide the correlation
	 * products in this subband.
	 */
	@Override
	public List<CorrelationProductGroup> getCorrelationProductGroups() {
		// A new list: adding to it or removing from it leaves this subband unchanged, though the
		// groups themselves are shared.
		return( new ArrayList<CorrelationProductGroup>( 
				getProdGrpList() ) );
	}
	


	/** 
	 * Allocate an empty group.  The caller is required to populate it 
	 * when it is returned.
	 * @return the new group, already added to this subband
	 */
	@Override
	public CorrelationProductGroupAbs addNewCorrelationProductGroup() {
		final CorrelationProductGroupAbs newGroup = makeCorrelationProductGroup();
		getProdGrpList().add( newGroup );

		return( newGroup );
	}

	@Override
	public void removeCorrelationProductGroup( 
			final CorrelationProductGroup unwantedGroup ) {
		// Removes the first group equal to the argument; with no match, the list is unchanged.
		getProdGrpList().remove( unwantedGroup );
	}

	/**
	 * Private setter for the array of correlation product groups.  Used only by
	 * Hibernate;  if this correlated baseband is cloned, the actual elements
	 * have to be built through calls to {@link #addNewCorrelationProductGroup()}.
	 * Immediately after construction, (e.g., via the Hibernate constructor),
	 * Hibernate will set the product group List to a reference value pulled 
	 * directly from the persistent storage.  A null list is replaced by a
	 * new, empty array list.
	 * @param replacementList to loaded from persistent store
	 */
	private void setProdGrpList( List<CorrelationProductGroupAbs> replacementList ) {
		// A non-null list is kept by reference, so Hibernate's persistent collection stays
		// attached.
		productGroups = replacementList == null 
				? new ArrayList<CorrelationProductGroupAbs>() : replacementList;
	}
	
	protected List<CorrelationProductGroupAbs> getProdGrpList() {
		return( productGroups );
	}
	protected void createdProdGrpsFromPersistentStore() {
		// Restores each loaded group's back reference to this subband.
		for( CorrelationProductGroupAbs p : getProdGrpList() ) {
			p.setContainer( this );
		}
	}
	

	/**
	 * Returns the correlated baseband which contains this correlated subband.
	 */
	@Override
	public CorrelatorBaseband getBaseband() {
		return( this.getContainer() );
	}
	protected void setContainer( CorrelatorBasebandAbs newContainer ) {
		this.baseband = newContainer;
		
		// A sky center stored while there was no baseband is converted to a baseband-relative
		// center now. Setting a null container leaves it pending.
		if( setSkyFreqWithNoBb && this.baseband != null ) {
			setSkyFreqWithNoBb = false;
			setCentralProxiedFrequency( this.getCentralFrequency() );
		}
	}
	protected CorrelatorBasebandAbs getContainer() {
		return baseband;
	}
	
	@Override
	@XmlAttribute	
	public void setResistBasebandShift( final boolean resist ) {
		resistBbShift = resist;
	}
	
	@Override
	public boolean getResistBasebandShift() {
		return( resistBbShift );
	}

	public void setSummedArrayMode( SummedArrayMode saMode ) {
		// Null is ignored, and the current mode is kept.
		if( saMode != null ) {
			// Allow to be set more than once -- in case something later
			// overwrites.
			summedArrayMode = saMode;
		}
	}
	
	@XmlElement
	public SummedArrayMode getSummedArrayMode() {
		return summedArrayMode;
	}

	@Override
	public void host( CorrelatorSubbandVisitor visitor ) {
		visitor.visit( this );
	}
	
	@Override
	public void host( CorrelationProductGroupVisitor visitor ) {
		for( CorrelationProductGroup prodGroup : getProdGrpList() ) {
			// Checked before each group, so a visitor that is already done visits none.
			if( visitor.isDone() ) {
				// On quick completion it is desirable to bail.
				break;
			}
			prodGroup.host( visitor );
		}
	}

	@Override
	public CorrelatorSubbandAbs clone() {

		CorrelatorSubbandAbs clone = null;
		try {
			// This is a shallow copy; every field that must not be shared is replaced below.
			clone = (CorrelatorSubbandAbs) super.clone();
			
			clone.setId( Identifiable.UNIDENTIFIED );
			clone.rowVersion = null;
			// A fresh list, so adding groups to the clone cannot change ours.
			clone.setProdGrpList( new ArrayList<CorrelationProductGroupAbs>() );
			
			// Count on the CorrelatedBaseband implementation to call
			// setContainer(...) with a (different) non-null value
			clone.setContainer( null );
			
			// Force a new range object so the clone does not share ours.
			clone.setFreqRange( getFreqRange().clone() );
			
			// Must come after setFreqRange, which clears the flag.
			clone.setSkyFreqWithNoBb = this.setSkyFreqWithNoBb;

			// Make copies of product groups
			for( CorrelationProductGroupAbs thisGroup : getProdGrpList() ) {
				// Each group is built by the clone's own factory and filled by copyInto, so no
				// group object is shared.
				CorrelationProductGroupAbs newGroup = 
						clone.makeCorrelationProductGroup();
				thisGroup.copyInto( newGroup );
				clone.getProdGrpList().add( newGroup );
			}
		}
		catch( Exception ex ) {
			// CloneNotSupportedException and any other failure while copying are rethrown
			// unchecked.
			throw new RuntimeException( ex );
		}

		return( clone );
	}

	@Override
	public boolean equals( final Object o ) {
		if( o == this ) {
			return true;
		}
		if( o == null ) {
			return false;
		}
		// Requires an exact class match: two different subclasses are never equal, even with
		// identical fields.
		if( !o.getClass().equals( this.getClass() ) ) {
			return false;
		}
		final CorrelatorSubbandAbs other = (CorrelatorSubbandAbs) o;

		// Id, row version, baseband, idx and frequencyAveraging take no part in equality.
		if( other.getResistBasebandShift() == getResistBasebandShift()
				&&
			other.getFixedChannels() == getFixedChannels()
				&&
		    other.getRequantizationBits() == getRequantizationBits()
				&&		
			other.getPriority() == getPriority() 
				&&
			ObjectUtility.objectsAreEqual( this.getNullableName(), other.getNullableName() ) 
				&& 
			ObjectUtility.objectsAreEqual( this.getNullableComments(), other.getNullableComments() ) 
				&&
			other.getFreqRange().equals( getFreqRange() )
				&&
			other.summedArrayMode == summedArrayMode
				) {
			// Group order is ignored. Each of our groups need only appear somewhere in the other
			// list, so duplicates are not matched one for one.
			if( other.getProdGrpList().size() != getProdGrpList().size() ) {
				// Counts must match; then each of ours has to be in the other.
				return false;
			}
			for( CorrelationProductGroupAbs thisGroup : getProdGrpList() ) {
				boolean found = false;
				for( CorrelationProductGroupAbs otherGroup : other.getProdGrpList() ) {
					if( otherGroup.equals( thisGroup ) ) {
						found = true;
						break;
					}
				}
				if( !found ) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int result = 17;

		result = 37 * result + Boolean.valueOf( fixedChannels ).hashCode();
		
		// A null name or null comments add nothing, rather than mixing in a zero.
		if( getNullableName() != null ) {
			result = 37 * result + getNullableName().hashCode();
		}
		if( getNullableComments() != null ) {
			result = 37 * result + getNullableComments().hashCode();
		}
		
		result = 37 * result + Boolean.valueOf( getResistBasebandShift() ).hashCode();
		result = 37 * result + getRequantizationBits();
		result = 37 * result 
				+ ( summedArrayMode == null ? 0 : summedArrayMode.hashCode() );
		result = 37 * result + getPriority();
		result = 37 * result + getFreqRange().hashCode();
		result = 37 * result
				+ ( getProdGrpList() == null ? 0 : getProdGrpList().hashCode() );

		return result;
	}

}
