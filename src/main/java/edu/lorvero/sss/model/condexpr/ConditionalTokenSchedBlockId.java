/*
 * Represents a conditional-expression token that names one scheduling block of a program block by
 * its symbol. The symbol is read in one of three modes: a zero-based index (INDEX), a one-based
 * index (INDEX_1) or a database id (ID). Each query first resolves the symbol through findBlock
 * against the program block it is given. It then reads that block's status and counts, together
 * with a map of pending executions keyed by block id. Index-mode symbols can be shifted up or
 * down, or pruned, so they stay aligned with the block list, and toString rewrites the symbol into
 * another mode.
 */
package edu.lorvero.sss.model.condexpr;

import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.ObservationPriorityType;
import edu.lorvero.sss.model.project.ProgramBlock;
import edu.lorvero.sss.model.project.SchedulingBlock;
import edu.lorvero.sss.model.project.SchedulingStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConditionalTokenSchedBlockId extends ConditionalToken {
    private static final Logger LOG = LoggerFactory.getLogger(ConditionalTokenSchedBlockId.class);
    
    /**
     * Decides how symbol is read; incrementSymbol, decrementSymbol, prune and pruneExcess throw
     * unless this is INDEX.
     */
    protected ConditionalSymbolMode symbolMode;
    
    public ConditionalTokenSchedBlockId(String symbol, ConditionalSymbolMode mode) {
    	super(symbol);
    	this.symbolMode = mode;
    }
    
    @Override
    public Optional<ConditionalMessage> checkWellFormed(ProgramBlock progBlock) {
        Optional<ConditionalMessage> errorMsg = Optional.empty();
        // A non-numeric symbol parses to -1 and resolves to nothing, so it is reported here like
        // an out-of-range index.
        Optional<SchedulingBlock> sb = findBlock(progBlock);
        if (!sb.isPresent()) {
            ConditionalMessage msg = new ConditionalMessage(symbolMode + "=" + symbol + 
                                                   " does not refer to a scheduling block in this program block.");
            errorMsg = Optional.of(msg);
        }
        return errorMsg;
    }

    @Override
    public void decrementSymbol(int baseIndex) {
        // Only INDEX mode may shift, and baseIndex must be at least 1; symbols at or above
        // baseIndex move down by one, e.g. with baseIndex 2, "3" becomes "2" while "1" stays.
        if (symbolMode != ConditionalSymbolMode.INDEX) {
            throw new IllegalArgumentException("Cannot increment the index if the mode is not index mode.");
        } else if (baseIndex <= 0) {
            throw new IllegalArgumentException("Starting index to decrement must be at least 1");
        }

        // A non-numeric symbol parses to -1, which is below any accepted baseIndex, so it is left
        // unchanged.
        long index = parseSymbol();
        if (index >= baseIndex) {
            index--;
            symbol = index + "";
        }
    }

    /**
     * Returns a scheduling block that matches the identifier.
     * @param progBlock - Program block that contains the scheduling block.
     * @return schedulingBlock depending upon the mode.
     */
  Optional<SchedulingBlock> findBlock(ProgramBlock progBlock) {
      long id = parseSymbol();
      Optional<SchedulingBlock> sb = Optional.empty();
      
      // Negative values, including the -1 that parseSymbol returns for non-numeric text, are
      // logged and give an empty result.
      if (id >= 0) {
          // A null program block gives an empty result without any warning.
          if (progBlock != null) {
              List<SchedulingBlock> blocks = progBlock.getSchedulingBlocks();
              if (symbolMode == ConditionalSymbolMode.INDEX) {
                  // Index is zero based.
                  if (id >= 0 && id < blocks.size()) {
                      sb = Optional.of(blocks.get((int)id));
                  }
              } else if (symbolMode == ConditionalSymbolMode.INDEX_1) {
                  // One based index.
                  id = id - 1;
                  // After the shift, symbol "1" selects block 0, and symbol "0" becomes -1 and
                  // selects nothing.
                  if (id >= 0 && id < blocks.size()) {
                      sb = Optional.of(blocks.get((int)id));
                  }
              } else if (symbolMode == ConditionalSymbolMode.ID) {
                  // Database id.
                  for (int i = 0; i < blocks.size(); i++) {
                      // Linear scan of the block list in which the first block whose id equals the
                      // parsed value wins.
                      if (blocks.get(i).getId().longValue() == id) {
                          sb = Optional.of((blocks.get(i)));
                          break;
                      }
                  }
              } else {
                  // Any other mode resolves to no block.
                  LOG.warn("Unsupported symbolMode: " + symbolMode);
              }
          }
      } else {
          LOG.warn("Bad identifier: " + symbol);
      }
      
      return sb;
  }

    
    /**
     * Returns the zero-based position of the block whose id, as text, equals the symbol exactly,
     * or -1 when there is none; unlike findBlock it compares strings, not parsed numbers.
     */
    private int findIndex(ProgramBlock pb) {
        List<SchedulingBlock> blocks = pb.getSchedulingBlocks();
        int index = -1;
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).getId().toString().equals(symbol)) {
                index = i;
                break;
            }
        }
        
        return index;
    }
        
    
    @Override
    public int getAuthorizedCount(ProgramBlock progBlock) {
        int count = 0;
        // Gives 0 when the symbol names no block.
        Optional<SchedulingBlock> sbOpt = findBlock(progBlock);
        if (sbOpt.isPresent()) {
            count = sbOpt.get().getAuthorizedCount();
        }
        
        return count;
    }
    
    @Override
    public List<Long> getEligibleBlocks(Map<Long, Integer> pendings, ProgramBlock progBlock, Map<ObservationPriorityType, Double> weights) {
        List<Long> eligibleBlocks = new ArrayList<Long>();
        Optional<SchedulingBlock> sbOpt = findBlock(progBlock);
        if (sbOpt.isPresent()) {
            SchedulingBlock sb = sbOpt.get();
            // Only SCHEDULABLE blocks can be eligible, so the list holds at most this one block's
            // id.
            if (sb.getSchedulingStatus() == SchedulingStatus.SCHEDULABLE) {
                Long schedId = sb.getId();
                if (pendings == null || !pendings.containsKey(schedId)) {
                    // Don't have any pendings or our block not present,
                    // just return our block because we're eligible.
                    eligibleBlocks.add(schedId);
                } else {
                    // Sum up count of completed + pending, if this is less than authorized
                    // then include this scheduling block.
                    int pendingCount = pendings.get(schedId).intValue();
                    int completeCount = sb.getCompletedCount();
                    int authCount = sb.getAuthorizedCount();
                    
                    // Eligible only while executions remain, e.g. authorized 5, completed 3,
                    // pending 1 gives 5 > 4 and the block is included, but pending 2 gives 5 > 5
                    // and it is left out.
                    if (authCount > (pendingCount + completeCount)) {
                        eligibleBlocks.add(schedId);
                    }
                }
            }
        }
        
        return eligibleBlocks;
    }
    
    @Override
    public int getExecutionCount(Map<Long, Integer> pendings, ProgramBlock progBlock) {
        // Counts completed executions plus any pending ones for this block, e.g. 3 completed and 2
        // pending give 5; the result is 0 when the symbol names no block.
        int exeCount = 0;
        Optional<SchedulingBlock> sbOpt = findBlock(progBlock);
        if (sbOpt.isPresent()) {
            SchedulingBlock sb = sbOpt.get();
            exeCount = sb.getCompletedCount();
            Long schedId = (sb.getId());
            if (pendings != null && pendings.containsKey(schedId)) {
                exeCount += pendings.get(schedId).intValue();
            }
        }
        
        return exeCount;
    }

    /**
     * Returns the time of one execution in hours, or 0 when the block is not found or no duration
     * is available.
     */
    public double getExecutionTime(ProgramBlock progBlock) {
        double exeTime = 0;
        Optional<SchedulingBlock> sbOpt = findBlock(progBlock);
        if (sbOpt.isPresent()) {
            TimeDuration td = sbOpt.get().getCachedTimePerExecution();
            if (td == null || td.isInDefaultState()) {
                // No usable cached value, calculate it here.
                td = sbOpt.get().calculateTimePerExecution();
            }
            
            if (td != null) {
                // Whichever duration was found is converted to hours before its numeric value is
                // taken.
                exeTime = td.convertTo(TimeUnits.HOUR).getValue().doubleValue();
            }
        }

        return exeTime;
    }
    
    @Override
    public List<Long> getHoldList(Map<Long, Integer> pendings, ProgramBlock progBlock) {
        List<Long> holdList = new ArrayList<Long>();
        
        // We need to hold this token if it is not completed and we are not currently on hold.
        if (!isCompleted(pendings, progBlock) && !isHold(progBlock)) {
            // The symbol may be an index, so the block's id is held, as getLinkedSbIds gives it.
            holdList.addAll(getLinkedSbIds(progBlock));
        }
        
        // If the symbol names no block, isCompleted and isHold are both false, so the list
        // receives the -1 placeholder from getLinkedSbIds.
        return holdList;
    }

    @Override
    public List<Long> getLinkedSbIds(ProgramBlock progBlock) {
        List<Long> links = new ArrayList<Long>();
        // The id of the block the symbol names, -1 if none.
        links.add(findBlock(progBlock).map(SchedulingBlock::getId).orElse(-1L));
        // Always holds exactly one element.
        return links;
    }
    
    @Override
    public void incrementSymbol(int baseIndex) {
        // Only INDEX mode may shift, and baseIndex may be 0; symbols at or above baseIndex move
        // up, e.g. with baseIndex 2, "2" becomes "3" while "1" stays.
        if (symbolMode != ConditionalSymbolMode.INDEX) {
            throw new IllegalArgumentException("Cannot increment the index if the mode is not index mode.");
        } else if (baseIndex < 0) {
            throw new IllegalArgumentException("Starting index to increment must be at least 0");
        }

        long index = parseSymbol();
        if (index >= baseIndex) {
            index++;
            symbol = index + "";
        }
    }
    
    @Override
    public boolean isCompleted(Map<Long, Integer> pendings, ProgramBlock progBlock) {
        boolean completed = false;
        // Without a pending entry for the block, only COMPLETED status makes it complete; counts
        // are compared only when pendings mention this block.
        Optional<SchedulingBlock> sbOpt = findBlock(progBlock);
        if (sbOpt.isPresent()) {
            SchedulingBlock sb = sbOpt.get();
            if (sb.getSchedulingStatus().equals(SchedulingStatus.COMPLETED)) {
                // Already completed.
                completed = true;
            } else if (pendings != null && pendings.containsKey(sb.getId())) {
                // Consider what is completed or pending.
                int exeCount = getExecutionCount(pendings, progBlock);
                int authCount = sb.getAuthorizedCount();
                // Example: authorized 4, completed 3, pending 1 gives 4 >= 4, so the block counts
                // as complete.
                if (exeCount >= authCount) {
                    // This scheduling block can not be executed anymore.
                    completed = true;
                }
            }
        }
        
        return completed;
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    /**
     * True only when the resolved block has ON_HOLD status; a missing block is not held.
     */
    private boolean isHold(ProgramBlock progBlock) {
        boolean held = false;
        Optional<SchedulingBlock> sbOpt = findBlock(progBlock);
        if (sbOpt.isPresent()) {
            SchedulingBlock sb = sbOpt.get();
            if (sb.getSchedulingStatus().equals(SchedulingStatus.ON_HOLD)) {
                held = true;
            }
        }
        
        return held;
    }
    
    /**
     * Returns -1 and logs a warning for non-numeric text, so callers see a negative value as no
     * block.
     */
    private long parseSymbol() {
        long id = -1;
        
        try {
            id = Long.parseLong(symbol);
        } catch (NumberFormatException nfe) {
            LOG.warn("conditional id=" + symbol + " not valid");
        }
        
        return id;
    }
    
    @Override
    public ConditionalToken prune(int index) {
        // A null result tells the caller to drop this token; this token is dropped only when its
        // own index equals the given one exactly.
        ConditionalToken result = this;
        
        if (symbolMode != ConditionalSymbolMode.INDEX) {
            throw new IllegalArgumentException("Pruning the excess can only be applied to index mode.");
        }
        
        long ourIndex = parseSymbol();
        if (ourIndex == index) {
            result = null;
        }
        
        return result;
    }
    
    @Override
    public ConditionalToken pruneExcess(int maxId) {
        ConditionalToken result = this;
        
        if (symbolMode != ConditionalSymbolMode.INDEX) {
            throw new IllegalArgumentException("Pruning the excess can only be applied to index mode.");
        }
        
        long id = parseSymbol();
        // Drops tokens whose index lies beyond maxId, e.g. maxId 3 drops "4" and keeps "3".
        if (id > maxId) {
            result = null;
        }
        
        return result;
    }
    
    @Override
    public String toString(ProgramBlock pb, ConditionalSymbolMode resultMode) throws ConditionalParseException {
        // When both modes are the same, the symbol is returned unchanged with no lookup.
        String result = symbol;
        
        if (symbolMode != resultMode) {
            // Index to id needs the block to exist in pb; otherwise a parse exception is thrown.
            if ((symbolMode == ConditionalSymbolMode.INDEX || symbolMode == ConditionalSymbolMode.INDEX_1) && 
                    resultMode == ConditionalSymbolMode.ID) {
                // Find the scheduling block and get its id.
                Optional<SchedulingBlock> sbOpt = findBlock(pb);
                if (sbOpt.isPresent()) {
                    result = sbOpt.get().getId().toString();
                } else {
                    throw new ConditionalParseException("No scheduling block for index =" + symbol);
                }
            } else if (symbolMode == ConditionalSymbolMode.ID && resultMode == ConditionalSymbolMode.INDEX) {
                // Id to zero-based index goes through findIndex, so the id text must match
                // exactly.
                int index = findIndex(pb);
                if (index >= 0) {
                    result = Integer.toString(index);
                } else {
                    throw new ConditionalParseException("Could not find index for block with id=" + symbol);
                }
            } else if (symbolMode == ConditionalSymbolMode.INDEX && resultMode == ConditionalSymbolMode.INDEX_1) {
                // Pure arithmetic with no lookup, e.g. "0" becomes "1".
                long index = parseSymbol();
                index++;
                result = Long.toString(index);
            } else if (symbolMode == ConditionalSymbolMode.ID && resultMode == ConditionalSymbolMode.INDEX_1) {
                // Position from findIndex plus one, e.g. a block at position 2 gives "3".
                int index = findIndex(pb);
                index++;
                result = Integer.toString(index);
            } else  if (symbolMode == ConditionalSymbolMode.INDEX_1 && resultMode == ConditionalSymbolMode.INDEX) {
                // Pure arithmetic with no lookup, e.g. "3" becomes "2".
                long index = parseSymbol();
                index--;
                result = Long.toString(index);
            } else {
                // Every other pairing of modes is rejected.
                LOG.warn("Unsupported Mode: " + resultMode + " symbolMode=" + symbolMode);
                throw new ConditionalParseException("Unsupported Mode: " + resultMode);
            }
        }
        
        return result;
    }
}
