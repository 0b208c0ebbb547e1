/*
 * Stands for an expression with no operators. It reports zero authorized and execution counts, no
 * holds and no well-formedness messages, and treats symbol renumbering and pruning as no-ops.
 * Eligibility falls back to the program block itself: each schedulable block whose authorized
 * count still exceeds its completed plus pending runs is offered. Completion is read straight from
 * the program block.
 */
package edu.lorvero.sss.model.condexpr;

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

// Placeholder token standing for an empty conditional expression.
public class ConditionalTokenEmpty 
    extends ConditionalTokenComposite {
        
    private static final Logger LOG = LoggerFactory.getLogger(ConditionalTokenEmpty.class);        
    
    public ConditionalTokenEmpty() {
        super("");
    }
    
    @Override
    public Optional<ConditionalMessage> checkWellFormed(ProgramBlock progBlock) {
        // There is no structure to validate, so no message is ever returned.
        Optional<ConditionalMessage> errorMsg = Optional.empty();
        return errorMsg;
    }
    
    @Override
    public void decrementSymbol(int baseIndex) {
        // Nothing to decrement.
    }
    
    @Override
    public int getAuthorizedCount(ProgramBlock progBlock) {
        int count = 0;
        return count;
    }
    
    @Override
    public List<Long> getEligibleBlocks(Map<Long, Integer> pendings, 
                                        ProgramBlock progBlock,
                                        Map<ObservationPriorityType, Double> weights) {        
        // Walks the program block's scheduling blocks in list order and skips any whose status is
        // not SCHEDULABLE.
        List<Long> eligibleBlocks = new ArrayList<Long>();
        List<SchedulingBlock> eligibles = progBlock.getSchedulingBlocks();
        
        for (int i = 0; i < eligibles.size(); ++i) {
            SchedulingBlock sb = eligibles.get(i);
            if (sb.getSchedulingStatus() == SchedulingStatus.SCHEDULABLE) {
                Long schedId = sb.getId();                
                // A block with no pending entry is added while its completed count is below its
                // authorized count.
                if (pendings.containsKey(schedId)) {
                    // A block stays eligible only while pending and completed runs together leave
                    // authorized runs unused: authorized 3 with 1 completed and 2 pending gives 3
                    // > 3, so it is left out, while with 1 pending it is added.
                    int pendingCount = pendings.get(schedId);
                    int completeCount = sb.getCompletedCount();
                    int authCount = sb.getAuthorizedCount();
                    if (authCount > (pendingCount + completeCount)) {
                        eligibleBlocks.add(schedId);
                    }
                } else {
                    if (sb.getAuthorizedCount() > sb.getCompletedCount()) {
                        eligibleBlocks.add(schedId);
                    }
                }
            }
        }
        return eligibleBlocks;
    }
    
    @Override
    public int getExecutionCount(Map<Long, Integer> pendings, ProgramBlock progBlock) {
        int exeCount = 0;
        return exeCount;
    }
    
    @Override
    public List<Long> getHoldList(Map<Long, Integer> pendings,
                                  ProgramBlock progBlock) {
        List<Long> holdList = new ArrayList<>();
        return holdList;
    }    
    
    @Override
    public boolean isCompleted(Map<Long, Integer> pendings, ProgramBlock progBlock) {
        // Completion is the program block's own flag; pendings are not consulted.
        boolean completed = progBlock.isCompleted();
        return completed;
    }
    
    @Override
    public boolean isComposite() {
        // Reports itself as a leaf even though it extends the composite class, so callers that
        // filter on isComposite, such as the time composite's well-formedness check, do not count
        // it as a composite.
        return false;
    }
    
    @Override
    public boolean isEmpty() {
        return true;
    }
    
    @Override
    public boolean isRoot() {
        return true;
    }
    
    @Override
    public ConditionalToken prune(int index) {
        // Pruning by index leaves nothing to remove, so the same instance is returned, as
        // pruneExcess also does.
        ConditionalToken result = this;
        return result;
    }
    
    @Override
    public ConditionalToken pruneExcess(int maxId) {
        ConditionalToken result = this;
        return result;
    }
    
    @Override
    public void incrementSymbol(int baseIndex) {
        // Nothing to increment.
    }
    
    @Override
    public String toString(ProgramBlock pb, ConditionalSymbolMode resultMode) 
        throws ConditionalParseException {
        // Returns the stored symbol whatever the program block or result mode, and never throws
        // despite the declared exception.
        String result = this.symbol;
        return result;
    }        
    
}
