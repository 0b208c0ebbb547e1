package edu.lorvero.sss.model.resource.evla;

import edu.lorvero.evla.widar.blbpStatus.BlbpQuality;
import edu.lorvero.evla.widar.blbpStatus.BlbpStatusProvider;
import edu.lorvero.sss.model.resource.CorrelationProductGroup;
import edu.lorvero.sss.model.resource.CorrelatorBaseband;
import edu.lorvero.sss.model.resource.CorrelatorSubband;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class BlbpPool {
	private EvlaWidarConfiguration poolOwner;
	// blbpOwners Map used for allocation purposes:
	private Map<String,Integer> blbpOwners;
	// last computed assignments; reset whenever ownership changes:
	private BlbpAssignments assignments;
	// Status Provider supplies blbpStatus to the pool:
	private boolean[][] blbpStatus;
	private boolean[] blbpIdStatus;
	private BlbpStatusProvider statusProvider;

	BlbpPool(EvlaWidarConfiguration ownerOfThisPool) {
		poolOwner = ownerOfThisPool;
		blbpOwners = new HashMap<String,Integer>();
		// Assignments are only computed on explicit request:
		assignments = null;
		// Begin assuming no bad boards unless the Status Provider is updated:
		statusProvider = null;
		// Status is indexed [quadrant-1][blbp id], covering 4 quadrants of 16 board pairs each (64
		// total).
		blbpStatus = new boolean[4][16];
		// An id counts as operational if it is good in at least one quadrant.
		blbpIdStatus = new boolean[16];
		setAllBlbpStatusToGood();
	}

	private BlbpPool() {
		this(null);
	}
	
	void setPoolOwner(EvlaWidarConfiguration ownerOfThisPool) {
		poolOwner = ownerOfThisPool;
	}
	public EvlaWidarConfiguration getPoolOwner() { return poolOwner; }

	private Map<String,Integer> getBlbpOwnerMap() {
		if (blbpOwners == null)
			blbpOwners = new HashMap<String,Integer>();
		return blbpOwners;
	}

	/**
	 * transfer up to #-of-BLBPs-wanted to this owner from
	 * the pool of unowned BLBPs.
	 * 
	 * @param owner
	 * @param addlPairCount the desired number of added BLBPS
	 * @return the number of BLBPs added to the owner
	 */
	int allocateAdditionalPairsTo(WidarCorrelationProductGroup owner,
			int addlPairCount) {
		int allocated = 0;
		// A negative request is treated as zero, so this can still round the owner's total down to
		// a valid count.
		if (addlPairCount < 0) addlPairCount = 0;
		int currentlyOwned = getBlbpsOwnedBy(owner);
		int newDesiredTotal = currentlyOwned + addlPairCount;
		
		List<Integer> validTotals = getValidBlbpCounts(owner);
		// Valid totals ascend from 0, so scanning from the end finds the largest valid total not
		// above the desired one. The result may be negative if the current holding is itself above
		// every valid total.
		if (validTotals.contains(newDesiredTotal))
			allocated = addlPairCount;
		else {  // not valid to get the desired amount, so round down
			for (int i = validTotals.size()-1; i >= 0; i--) {
				int validTot = validTotals.get(i);
				if (validTot <= newDesiredTotal) {
					allocated = validTot - currentlyOwned;
					break;
				}
			}
		}
	
		// The invalidation below is required: cached assignments become stale on any ownership
		// change.
		getBlbpOwnerMap().put(owner.getUUID(), currentlyOwned + allocated);
		assignments = null;
		return allocated;
	}

	/**
	 * reduce this owner's allocation of blbps by up to pairCount
	 * (it will drop to a valid number).
	 * If this results in a ZERO count, the owner is removed
	 * completely. A NEGATIVE pairCount, results in a zero
	 * reduction (change).
	 * 
	 * @param owner
	 * 
	 * @param pairCount
	 * 
	 * @return the actual number of BLBPS reclaimed
	 */
	int reclaimPairsFrom(
			WidarCorrelationProductGroup owner, int pairCount) {
		int reclaimed = 0;
		if (pairCount <= 0) pairCount = 0;
		int currentlyOwned = getBlbpsOwnedBy(owner);
		int newDesiredTotal = currentlyOwned - pairCount;
		// Dropping to zero or below removes the owner entirely via the single-argument overload.
		if (newDesiredTotal <= 0)
			reclaimed = reclaimPairsFrom(owner);
		else {
			List<Integer> validTotals = getValidBlbpCounts(owner);
			if (validTotals.contains(newDesiredTotal))
				reclaimed = pairCount;
			else {  // not valid to get the desired amount, so round down
				for (int i = validTotals.size()-1; i >= 0; i--) {
					int validTot = validTotals.get(i);
					if (validTot <= newDesiredTotal) {
						// Rounds the remaining total down, so more may be reclaimed than
						// requested.
						reclaimed = currentlyOwned - validTot;
						break;
					}
				}
			}
			int newTotal = currentlyOwned - reclaimed;
			if (newTotal <= 0)
				getBlbpOwnerMap().remove(owner.getUUID());
			else
				getBlbpOwnerMap().put(owner.getUUID(), newTotal);
			assignments = null;
		}
		return reclaimed;
	}

	/**
	 * Reclaim all of this owner's allocated BLBP pairs.
	 * 
	 * @param owner
	 * 
	 * @return the actual number of BLBPS reclaimed
	 */
	int reclaimPairsFrom(WidarCorrelationProductGroup owner) {
		int reclaimed = getBlbpsOwnedBy(owner);
		getBlbpOwnerMap().remove(owner.getUUID());
		assignments = null;
		return reclaimed;
	}

	// Remove all owners whose owning CPG no longer exists.
	public void clean() {
		HashSet<String> validOwners = new HashSet<String>();
		if (poolOwner != null) {
			for (CorrelatorBaseband bb : poolOwner.getBasebands())
				for (CorrelatorSubband sb : bb.getSubbands())
					for (CorrelationProductGroup cpg : sb.getCorrelationProductGroups())
						validOwners.add(cpg.getUUID());
		}

		// Defunct keys are collected first so the map isn't modified while iterating its key set.
		HashSet<String> defunctOwners = new HashSet<String>();
		for (String currOwner : getBlbpOwnerMap().keySet())
			if (!validOwners.contains(currOwner))
				defunctOwners.add(currOwner);
		
		Map<String,Integer> ownerMap = getBlbpOwnerMap();
		for (String defunctOwner : defunctOwners)
			ownerMap.remove(defunctOwner);
		assignments = null;
	}

	private void setAllBlbpStatusToGood() {
		for (boolean[] quad : blbpStatus)
			Arrays.fill(quad, true);
		Arrays.fill(blbpIdStatus, true);
	}
	
	public void refreshBlbpStatus() {
		if (statusProvider != null) {
			statusProvider.refresh();
			refreshBlbpStatusInternal();
		}
	}

	private void refreshBlbpStatusInternal() {
		// The provider uses 1-based quadrant numbers; the arrays are 0-based.
		for (int blbp = 0; blbp < 16; blbp++) {
			boolean indexAvailable = false;
			for (int quad = 1; quad <= 4; quad++) {
				boolean blbpAvailable =
						!statusProvider.getQuality(quad, blbp).equals(BlbpQuality.BAD);
				blbpStatus[quad-1][blbp] = blbpAvailable;
				indexAvailable |= blbpAvailable;
			}
			blbpIdStatus[blbp] = indexAvailable;
		}
	}

	public void setBlbpStatusProvider(BlbpStatusProvider newProvider) {
		setBlbpStatusProvider(newProvider, false);
	}
	
	@XmlTransient
	public BlbpStatusProvider getBlbpStatusProvider() { return statusProvider; }
	
	public void setBlbpStatusProvider(
			BlbpStatusProvider newProvider, boolean refreshProvider) {
		statusProvider = newProvider;
		if (statusProvider != null) {
			// refreshProvider=false reuses the provider's current data without asking it to
			// refresh.
			if (refreshProvider) refreshBlbpStatus();
			else refreshBlbpStatusInternal();
		} else
			setAllBlbpStatusToGood();
	}
	
	boolean blbpIdIsOperational(int blbpIndex) {
		return blbpIdStatus[blbpIndex];
	}
	
	int getOperationalBlbpIdCount() {
		int answer = 0;
		for (int id = 0; id < 16; id++)
			if (blbpIdStatus[id]) answer++;
		return answer;
	}
	
	public int getNonOperationalBlbpIdCount() {
		return 16
				- getOperationalBlbpIdCount();
	}
	
	boolean blbpIsOperational(int quadIndex, int blbpIndex) {
		return blbpStatus[quadIndex][blbpIndex];
	}

	public int getOperationalBlbpCount() {
		int answer = 0;
		for (int q = 0; q < 4; q++)
			for (int b = 0; b < 16; b++)
				if (blbpStatus[q][b]) answer++;
		return answer;
	}

	public int getNonOperationalBlbpCount() {
		return 64
				- getOperationalBlbpCount();
	}
	
	/**
	 * Get a list of the allowable-BLBP-count for the provided CPG,
	 * based upon its Subband's requantization and pool
	 * restrictions.
	 * 
	 * @param owner
	 * @return the list of valid allocations
	 */
	List<Integer> getValidBlbpCounts(
			WidarCorrelationProductGroup owner) {
		return getValidBlbpCounts(owner.getSubband());
	}

	List<Integer> getValidBlbpCounts(WidarSubband sb) {
		List<Integer> valid = new ArrayList<Integer>();
		if (sb != null) {
			int incr = getBlbpIncrement(sb);
			int max = getMaxAllowedBlbps(sb);
			// Produces 0, incr, 2*incr, ... up to max; an empty list when sb is null.
			for (int i = 0; i <= max; i+= incr)
				valid.add(i);
		}
		return valid;
	}

	int getMaxAllowedBlbps(WidarSubband sb) {
		// compute the Maximum BLBPs allowed to this sb in this pool:
		// max for THIS SB =
		//    # block-indices-used by lower-half sb (for lower-half only) or
		//                               upper-half sb (for upper-half only)
		// MINUS
		//   block-indices-required by THIS SB
		int sboidsUsedByOtherSbs = getMinReqdSboids(sb.getBaseband(), sb.getSbId()>=16)
				- getMinReqdSboids(sb);
		// total unused blbp IDs is: (all operational pool blbp indices)
		//    (16 blbp id = 64 blbps)
		// MINUS
		//   block-indices-used by OTHER SBs:
		//    (all blbps used by BL Pool Quads for the Other SBs)
		int availableSboids = getOperationalBlbpIdCount()
				- sboidsUsedByOtherSbs;
		// Each free block index is worth 4 board pairs, one per quadrant.
		int max = availableSboids
				* 4;
		// Unused Baseboard-Pairs is simply:
		//    blbps-Owned-by-this-SB
		// PLUS
		//    blbps-Unowned
		// MINUS blbps that are known to be non-operational:
		int ownedBySb = sb.getBlbpCount();
		int unowned = getBlbpsUnowned();
		int broken = getNonOperationalBlbpCount();
		// Broken boards are subtracted from the free supply, even if some of them are already
		// owned.
		max = Math.min(max, ownedBySb + unowned - broken);
		
		int incr = getBlbpIncrement(sb);
		// E.g. max 10 with increment 4 rounds down to 8.
		if (incr > 1)
			if ((max % incr) != 0)  // round down to nearest multiple of incr
				max -= (max % incr);
		
		return max;
	}

	private int getMinReqdSboids(
			WidarBaseband bb, boolean upper) {
		int min = 0;
		if (bb != null) {
			for (CorrelatorSubband csb : bb.getSubbands()) {
				WidarSubband sb = (WidarSubband)csb;
				int sbId = sb.getSbId();
				if ((upper && (sbId >= 16)) || (!upper && (sbId < 16)))
					min += getMinReqdSboids(sb);
			}
		}
		return min;
	}
	
	private int getMinReqdSboids(WidarSubband sb) {
		int min = 0;
		if (sb != null) {
			int blbpsRequested = sb.getBlbpCount();
			if (blbpsRequested != 0)
				min = ((blbpsRequested-1) / 4) + 1;
		}
		return min;
	}

	private int getBlbpIncr(int rqBits) {
		int incr = 1;
		// Allocation steps of 4 apply only for 7-bit requantization when more than 16 antennas are
		// allowed.
		if ((rqBits == 7) &&
				(poolOwner != null) &&
				(poolOwner.getMaxAntennaCount() > 16))
			incr = 4;
		return incr;
	}

	int getBlbpIncrement(WidarSubband sb) {
		return (sb == null) ? 1 : getBlbpIncr(sb.getRequantization());
	}
	
	/**
	 * How many BLBPS does the specified owner currently own?
	 * 
	 * @param owner
	 * @return the number of BLBPS owned by the specified owner (or 0, if owner
	 * is null)
	 */
	public int getBlbpsOwnedBy(WidarCorrelationProductGroup owner) {
		Integer numberOwned = null;
		if (owner != null) {
			String key = owner.getUUID();
			// A null or empty UUID always reads as owning nothing.
			if ((key != null) && (key.length() > 0)) {
				Map<String,Integer> ownerMap = getBlbpOwnerMap();
				numberOwned = ownerMap.containsKey(key)
					? ownerMap.get(key) : Integer.valueOf(0);
			}
		}
		return (numberOwned == null) ? 0 : numberOwned.intValue();
	}
	
	// Defunct owners are removed before tallying.
	public int getBlbpsOwned() {
		// clean() mutates the map and clears cached assignments as a side effect of this getter.
		clean();
		return tallyBlbpsOwned();
	}

	private int tallyBlbpsOwned() {
		Map<String,Integer> ownerMap = getBlbpOwnerMap();
		int owned = 0;
		for (Integer i : ownerMap.values())
			if (i != null)
				owned += i.intValue();
		return owned;
	}
	
	public int getBlbpsUnowned() {
		return 64
				- getBlbpsOwned();
	}
		
	/**
	 * Attempt to assign available Baseline Boards to SBs' CPGs per
	 * original DESIRED configuration amounts.
	 * 
	 * @return an object containing results of the assignment, which
	 * may be accessed to determine successful assignments, and
	 * unused boards, 
	 */
	public BlbpAssignments assignBlbps() {
		// The caller receives a copy, so the cached result can't be altered through it.
		assignments = new BlbpAssignments(this);
		return assignments.cloneResult();
	}
	
	/**
	 * Attempt to assign available Baseline Boards to SBs' CPGs per
	 * original DESIRED configuration amounts. In addition, reclaim
	 * the unassigned BLBPs from the CPGs of under-satisfied SBs.
	 * 
	 * @return an object containing results of the assignment, which
	 * may be accessed to determine successful assignments, and
	 * unused boards, 
	 */
	public BlbpAssignments assignBlbpsAndUpdateThisPool() {
		BlbpAssignments ba = new BlbpAssignments(this);
		
		// for all under-satisfied SBs, reclaim the shortage
		// from the SB's own CPGs:
		for (WidarSubband sb : ba.getUnsatisfiedSubbands()) {
			int wanted = sb.getBlbpCount();
			int assigned = ba.getBlbpCountAssigned(sb);
			int shortage = wanted - assigned;
			if (shortage > 0) {
				for (CorrelationProductGroup cpg : sb.getCorrelationProductGroups()) {
					int reclaimed = reclaimPairsFrom(
						(WidarCorrelationProductGroup)cpg,
						shortage);
					shortage -= reclaimed;
					if (shortage <= 0) break;
				}
			}
		}
		assignments = ba;
		return ba.cloneResult();
	}
	
	void fillBadBoards(List<Integer> oddBads, List<Integer> evenBads) {
		// Without a provider nothing is reported, even though all status starts good anyway.
		if (statusProvider != null)
			for (int quad = 1; quad <= 4; quad++)
				for (int blbp = 0; blbp < 16; blbp++)
					if (!blbpStatus[quad-1][blbp]) {
						// Bad boards are split by id parity; an id bad in several quadrants is
						// added once per quadrant.
						boolean even = (blbp %2 == 0);
						if (even) evenBads.add(blbp);
						else oddBads.add(blbp);
					}
	}

	@XmlElement(name="owner")
	private PoolMember[] getOwners() {
		clean();
		Map<String,Integer> ownerMap = getBlbpOwnerMap();
		int valueCount = ownerMap.size();
		// Returns null rather than an empty array when there are no owners, so no owner elements
		// are written.
		if (valueCount == 0) return null;
		PoolMember[] result = new PoolMember[valueCount];
		int e = 0;
		// Null counts are skipped, which would leave trailing null slots in the array.
		for (Map.Entry<String,Integer> owner : ownerMap.entrySet())
			if (owner.getValue() != null)
				result[e++] = new PoolMember(
						owner.getKey(), owner.getValue());
		return result;
	}
	
	private void setOwners(
			PoolMember[] replacements) {
		Map<String,Integer> ownerMap = getBlbpOwnerMap();
		ownerMap.clear();
		for (PoolMember pm : replacements)
			ownerMap.put(pm.id, pm.blbpCount);
		assignments = null;
	}

	static class PoolMember {
		@XmlAttribute()
		int blbpCount;
		@XmlAttribute()
		String id;
		
		PoolMember() { this("", 0); }
		PoolMember(String key, int value) {
			id = key; blbpCount = value;
		}
	}
	
	void updateOwnerId(
			String oldId, String newId) {
		// prevent overwriting of an existing (newId)
		Map<String,Integer> ownerMap = getBlbpOwnerMap();
		// If newId already exists nothing changes, and oldId is kept too.
		if (!ownerMap.keySet().contains(newId)) {
			Integer boardCount = ownerMap.get(oldId);
			// A zero or missing count is dropped rather than moved.
			if ((boardCount != null) && (boardCount > 0))
				ownerMap.put(newId, boardCount);
			ownerMap.remove(oldId);
		}
	}
}
