/*
 * Proposes receivers for a requested frequency range or spectrum, using the receivers and allowed
 * receiver combinations of a ReceiverProvider. Each selectReceivers overload first looks for one
 * receiver, or one allowed combination, that fully covers the target, and returns it alone with
 * the specifications unchanged. Otherwise it offers every overlapping receiver and the overlapping
 * part of each combination. These options are sorted by how much bandwidth they cover, with a
 * nearest single receiver as fallback. The inherited originalSpecs field holds the specifications
 * every option is fitted to; it is filled from the target when null and reset before returning.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.measure.Frequency;
import edu.lorvero.sss.measure.FrequencyRange;
import edu.lorvero.sss.measure.FrequencySpectrum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class SimpleReceiverSelector extends ReceiverSelectorAbs
  {
    /**
     * Tolerance for rounding in coverage fractions: a range counts as covered when at least 1 -
     * 1e-8 of it is covered.
     */
    private static final double EPSILON = 1.0e-8;
    /**
     * A single stateless comparator is shared by all instances for sorting selections.
     */
    private static ReceiverSelectionComparator SELECTION_COMPARATOR = new ReceiverSelectionComparator();
    
    public SimpleReceiverSelector(ReceiverProvider provider)
      {
        super(provider);
      }
    
    public SimpleReceiverSelector()
      {
        // With no provider, both selectReceivers overloads return an empty list.
        this(null);
      }
    
    @Override
    public List<ReceiverSelection> selectReceivers(FrequencyRange targetRange)
      {
        List<ReceiverSelection> result = new ArrayList<ReceiverSelection>();
        
        // Remembers whether the specs were built here, so they can be reset to null and not carry
        // over into the next call.
        boolean haveNullSpecs = (originalSpecs == null);
        if (haveNullSpecs)
          originalSpecs = makeResrcSpecFrom(targetRange);
        
        // A null provider marks the work done before any provider call can be made.
        boolean done = (receiverProvider == null);
        
        if (! done)
          {
            List<ReceiverBand> perfectReceivers = completelyCover(targetRange);
            
            if (perfectReceivers.size() > 0)
              {
                // A full cover needs no change, so the original specs serve as both the original
                // and the modified specs.
                result.add(new ReceiverSelection(perfectReceivers, originalSpecs, originalSpecs));
                done = true;
              }
          }
        
        if (! done)
          {
            // Each receiver whose widest range overlaps the target becomes a single-receiver
            // option fitted to that receiver.
            for (ReceiverBand r : receiverProvider.getReceivers())
              if (r.getWidestRange().overlaps(targetRange))
                result.add(buildSelection(r));
            
            for (Set<ReceiverBand> combo : receiverProvider.getValidReceiverCombinations())
              {
                List<ReceiverBand> overlappingReceivers = new ArrayList<ReceiverBand>();
                
                for (ReceiverBand r : combo)
                  if (r.getWidestRange().overlaps(targetRange))
                    overlappingReceivers.add(r);
                
                // Only a combination with two or more overlapping members adds an option, since
                // one overlapping member already appears as a single-receiver option.
                if (overlappingReceivers.size() > 1)
                  result.add(buildSelection(overlappingReceivers));
              }
            
            // Sorts options by fractional bandwidth coverage, highest first.
            if (result.size() > 1)
              Collections.sort(result, SELECTION_COMPARATOR);
          }
        
        // Here done is not set after the options are built, so whenever no full cover was found
        // the nearest receiver is always appended after the sorted options, even if it is already
        // listed.
        if (! done)
          result.add(buildSelection(findBestReceiverFor(targetRange)));
        
        if (haveNullSpecs)
          originalSpecs = null;
        
        return result;
      }
    
    /**
     * Returns the first receiver whose widest range contains the whole target, else every member
     * of the first allowed combination whose joined ranges cover the target's full width; an empty
     * list means neither was found.
     */
    private List<ReceiverBand> completelyCover(FrequencyRange targetRange)
      {
        List<ReceiverBand> selection = new ArrayList<ReceiverBand>();
        
        boolean keepLooking = (receiverProvider != null);

        if (keepLooking)
          {
            for (ReceiverBand r : receiverProvider.getReceivers())
              if (r.getWidestRange().contains(targetRange))
                {
                  selection.add(r);
                  keepLooking = false;
                  break;
                }
          }
        
        if (keepLooking)
          {
            Frequency targetBandwidth = targetRange.getWidth();
            
            for (Set<ReceiverBand> combo : receiverProvider.getValidReceiverCombinations())
              {
                FrequencySpectrum receiverSpectrum = new FrequencySpectrum();
                for (ReceiverBand r : combo)
                  receiverSpectrum.addCoveredRange(r.getWidestRange());
                
                // The overlap is measured against the union of the combination's ranges: for a
                // target of 4 to 6, ranges 3 to 5 and 5.5 to 8 cover 1 + 0.5 = 1.5, less than the
                // width 2, so that combination is rejected.
                Frequency coveredBandwidth = targetRange.getOverlapWith(receiverSpectrum).getAmountCovered();
                
                if (coveredBandwidth.compareTo(targetBandwidth) >= 0)
                  {
                    for (ReceiverBand r : combo)
                      selection.add(r);
                    break;
                  }
              }
          }
        
        return selection;
      }

    @Override
    public ReceiverBand selectBestReceiverFor(FrequencyRange targetRange)
      {
        return findBestReceiverFor(targetRange);
      }
    
    /**
     * Among receivers that overlap the target, picks the one with the widest overlap; if none
     * overlap, picks the one with the narrowest gap. Ties keep the receiver met first in the set's
     * iteration order.
     */
    private ReceiverBand findBestReceiverFor(FrequencyRange targetRange)
      {
        Set<ReceiverBand> receivers = ((receiverProvider == null) ? null : receiverProvider.getReceivers());
        if ((receivers == null) || (receivers.size() == 0))
          return null;

        // Starts with the first receiver so there is always something to compare gaps with before
        // any overlap is found.
        ReceiverBand result = receivers.iterator().next();
        boolean foundOverlappingReceiver = false;
            
        for (ReceiverBand r : receivers)
          {
            FrequencyRange receiverRange = r.getWidestRange();
            
            boolean currReceiverHasOverlap = receiverRange.overlaps(targetRange);
            
            // Once an overlapping receiver is held, a receiver without overlap can never replace
            // it.
            if (foundOverlappingReceiver && (!currReceiverHasOverlap))
              continue;
            
            if (currReceiverHasOverlap)
              {
                if (! foundOverlappingReceiver)
                  {
                    foundOverlappingReceiver = true;
                    result = r;
                    continue;
                  }
                
                Frequency newOverlap = receiverRange.getOverlapWith(targetRange).getWidth();
                Frequency oldOverlap = result.getWidestRange().getOverlapWith(targetRange).getWidth();
                if (newOverlap.compareTo(oldOverlap) > 0)
                  result = r;
              }
            else
              {
                // Example with target 10 to 12: A at 1 to 2 has gap 8; B at 8 to 9 has gap 1 and
                // replaces A; C at 11 to 15 overlaps, so it replaces B without any gap comparison.
                Frequency newGap = receiverRange.getGapBetween(targetRange).getWidth();
                Frequency oldGap = result.getWidestRange().getGapBetween(targetRange).getWidth();
                if (newGap.compareTo(oldGap) < 0)
                  result = r;
              }
          }
        
        return result;
      }
    
    /**
     * Works like the range overload, but coverage is checked against each covered range of the
     * spectrum, and the nearest-receiver fallback is used only when no option overlaps at all.
     */
    @Override
    public List<ReceiverSelection> selectReceivers(FrequencySpectrum targetSpectrum)
      {
        List<ReceiverSelection> result = new ArrayList<ReceiverSelection>();
        
        boolean haveNullSpecs = (originalSpecs == null);
        if (haveNullSpecs)
          originalSpecs = makeResrcSpecFrom(targetSpectrum);
        
        boolean done = (receiverProvider == null);
        
        if (! done)
          {
            List<ReceiverBand> perfectReceivers = completelyCover(targetSpectrum);
            
            if (perfectReceivers.size() > 0)
              {
                result.add(new ReceiverSelection(perfectReceivers, originalSpecs, originalSpecs));
                done = true;
              }
          }
        
        if (! done)
          {
            for (ReceiverBand r : receiverProvider.getReceivers())
              if (r.getWidestRange().overlaps(targetSpectrum))
                result.add(buildSelection(r));

            for (Set<ReceiverBand> combo : receiverProvider.getValidReceiverCombinations())
              {
                List<ReceiverBand> overlappingReceivers = new ArrayList<ReceiverBand>();
                
                for (ReceiverBand r : combo)
                  if (r.getWidestRange().overlaps(targetSpectrum))
                    overlappingReceivers.add(r);
                
                if (overlappingReceivers.size() > 1)
                  result.add(buildSelection(overlappingReceivers));
              }
            
            if (result.size() > 1)
              Collections.sort(result, SELECTION_COMPARATOR);

            // Any overlapping option makes the fallback unnecessary in this overload.
            done = (result.size() > 0);
          }
        
        if (! done)
          result.add(buildSelection(findBestReceiverFor(targetSpectrum)));
        
        if (haveNullSpecs)
          originalSpecs = null;
        
        return result;
      }
    
    /**
     * A single receiver must contain the whole span of the spectrum, gaps included; a combination
     * needs only to cover every covered range within EPSILON.
     */
    private List<ReceiverBand> completelyCover(FrequencySpectrum targetSpectrum)
      {
        List<ReceiverBand> selection = new ArrayList<ReceiverBand>();
        
        boolean keepLooking = (receiverProvider != null);

        if (keepLooking)
          {
            for (ReceiverBand r : receiverProvider.getReceivers())
              if (r.getWidestRange().contains(targetSpectrum.getSpan()))
                {
                  selection.add(r);
                  keepLooking = false;
                  break;
                }
          }
        
        if (keepLooking)
          {
            for (Set<ReceiverBand> combo : receiverProvider.getValidReceiverCombinations())
              {
                FrequencySpectrum receiverSpectrum = new FrequencySpectrum();
                
                for (ReceiverBand r : combo)
                  receiverSpectrum.addCoveredRange(r.getWidestRange());
              
                // One covered range below 1 - EPSILON rejects the combination; the first
                // combination that covers them all is taken.
                boolean coversAll = true;
                for (FrequencyRange targetRange : targetSpectrum.getCoveredRanges())
                  if (receiverSpectrum.getAmountCoveredAsFractionOf(targetRange) < 1.0 - EPSILON)
                    {
                      coversAll = false;
                      break;
                    }
                
                if (coversAll)
                  {
                    for (ReceiverBand r : combo)
                      selection.add(r);
                    keepLooking = false;
                  }
            
                if (! keepLooking) break;
              }
          }
        
        return selection;
      }

    /**
     * Picks the receiver with the largest covered overlap with the spectrum; if none overlaps, the
     * one with the narrowest smallest gap. Strict comparisons keep the earliest receiver on ties.
     */
    private ReceiverBand findBestReceiverFor(FrequencySpectrum targetSpectrum)
    {
      Set<ReceiverBand> receivers = ((receiverProvider == null) ? null : receiverProvider.getReceivers());
      if (receivers == null || receivers.size() == 0)
        return null;

      ReceiverBand bestReceiver = null;
      
      Frequency biggestOverlap = new Frequency("0.0");
      for (ReceiverBand r : receivers)
        {
          Frequency overlap = r.getWidestRange().getOverlapWith(targetSpectrum).getAmountCovered();
          // Starting from zero and requiring more than it means a receiver with no overlap is
          // never chosen here.
          if (overlap.compareTo(biggestOverlap) > 0)
            {
              bestReceiver = r;
              biggestOverlap = overlap;
            }
        }
                
      // bestReceiver stays null here only when no receiver overlaps the spectrum.
      if (bestReceiver == null) // No overlap
        {
          FrequencyRange smallestGap = new FrequencyRange();
          for (ReceiverBand r : receivers)
            {
              FrequencyRange gap = targetSpectrum.getSmallestGapTo(r.getWidestRange());
              if (gap.getWidth().compareTo(smallestGap.getWidth()) < 0)
                {
                  bestReceiver = r;
                  smallestGap = gap;
                }
            }
        }
      
      return bestReceiver;
    }
    
    private ResourceSpecification makeResrcSpecFrom(FrequencyRange skyRange)
      {
        SkyFrequencySpecification skyFreqSpec = new SkyFrequencySpecification(skyRange);
        return ResourceSpecification.makeFrom(skyFreqSpec);
      }
    
    private ResourceSpecification makeResrcSpecFrom(FrequencySpectrum skySpectrum)
      {
        // One sky frequency spec is added for each covered range of the spectrum, in the
        // spectrum's order.
        ResourceSpecification specs = new ResourceSpecification();
        List<SkyFrequencySpecification> skyFreqSpecs = specs.getSkyFrequencySpecs();
        for (FrequencyRange skyRange : skySpectrum.getCoveredRanges())
          skyFreqSpecs.add(new SkyFrequencySpecification(skyRange));
        return specs;
      }
    
    /**
     * A null receiver, such as a failed best-receiver search, still gives a selection, with no
     * receivers and empty specs.
     */
    private ReceiverSelection buildSelection(ReceiverBand receiver)
      {
        ResourceSpecification modifiedSpecs = null;
        
        ArrayList<ReceiverBand> receivers = new ArrayList<ReceiverBand>();
        if (receiver != null)
          {
            // Works on a clone, so the shared originalSpecs keeps its values for the other
            // options; it must be non-null, which selectReceivers ensures.
            modifiedSpecs = originalSpecs.clone();
            modifiedSpecs.modifyToFit(receiver.getWidestRange());
            receivers.add(receiver);
          }
        else
          modifiedSpecs = new ResourceSpecification();
        
        return new ReceiverSelection(receivers, originalSpecs, modifiedSpecs);
      }
    
    private ReceiverSelection buildSelection(List<ReceiverBand> receivers)
      {
        // The specs are fitted to the union of the receivers' widest ranges, not to each receiver
        // separately.
        FrequencySpectrum receiverSpectrum = new FrequencySpectrum();
        for (ReceiverBand r : receivers)
          receiverSpectrum.addCoveredRange(r.getWidestRange());
        
        ResourceSpecification modifiedSpecs = originalSpecs.clone();
        modifiedSpecs.modifyToFit(receiverSpectrum);
        
        return new ReceiverSelection(receivers, originalSpecs, modifiedSpecs);
      }
    
    private static class ReceiverSelectionComparator implements Comparator<ReceiverSelection>
    {
      @Override
      public int compare(ReceiverSelection rs1, ReceiverSelection rs2)
        {
          // The signum of rs2 minus rs1 sorts highest coverage first: coverages 0.5 and 0.8 give
          // signum(0.3) = 1, so the 0.8 option comes first.
          return (int)Math.signum(rs2.getFractionalBandwidthCoverage() - rs1.getFractionalBandwidthCoverage());
        }
    }
  }
