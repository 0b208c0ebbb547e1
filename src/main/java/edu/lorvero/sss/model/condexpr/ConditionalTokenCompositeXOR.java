/*
 * Models a one-of expression in which only one child is meant to be pursued: its counts are the
 * largest over the children rather than their sum, and once any child has executions, that child
 * alone supplies eligible blocks. Completion is reached as soon as any single child completes.
 * From then on, getHoldList holds the eligible blocks of the unfinished children and passes on the
 * completed children's own hold lists.
 */
package edu.lorvero.sss.model.condexpr;

import edu.lorvero.sss.model.project.ObservationPriorityType;
import edu.lorvero.sss.model.project.ProgramBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

/*
 * The conditional subtree to determine if the child, sub-block, or leaf satisfies an exclusive or condition.
 * 
 * Rules:
 *    - Only one child, sub-block, or leaf can be non-zero.
 */
public class ConditionalTokenCompositeXOR
    extends ConditionalTokenComposite {
    
    public ConditionalTokenCompositeXOR() {
        super(ConditionalOperator.ONE_OF.getSymbol());
    }
    
    /*
     * Override
     */
    
    @Override
    public int getAuthorizedCount(ProgramBlock progBlock) {
        // Largest authorized count among the children; 0 when there are no children.
        OptionalInt maxOpt = children.stream().mapToInt(c -> c.getAuthorizedCount(progBlock)).max();
        
        int count = maxOpt.orElse(0);
        return count;
    }
    
    @Override
    public int getExecutionCount(Map<Long, Integer> pendings, ProgramBlock progBlock) {
        // Largest child execution count, so the expression counts as started once any child has
        // run; 0 when there are no children.
        OptionalInt maxOpt = children.stream().mapToInt(c -> c.getExecutionCount(pendings, progBlock)).max();
        
        int max = maxOpt.orElse(0);
        return max;
    }
    
    @Override
    public List<Long> getEligibleBlocks(Map<Long, Integer> pendings, 
                                        ProgramBlock progBlock, 
                                        Map<ObservationPriorityType, Double> weights) {
        List<Long> xorList = new ArrayList<>();
        // While no child has executed, every child's blocks are offered. After that, only the
        // first child in order that has executions and is not completed contributes; for example,
        // children A (no runs) and B (2 runs) yield only B's blocks. If every child with runs is
        // completed, the list is empty.
        int exeCount = getExecutionCount(pendings, progBlock);
        
        // filter the children to see if any are non-zero and have not been filtered out.
        if (exeCount == 0)      
            children.stream().forEach(c -> xorList.addAll(c.getEligibleBlocks(pendings, progBlock, weights)));
        else {
            children.stream().filter(c -> !(c.isCompleted(pendings, progBlock)) 
                                          && (c.getExecutionCount(pendings, progBlock) > 0)).limit(1)
                                                    .forEach(c -> xorList.addAll(c.getEligibleBlocks(pendings, progBlock, weights)));        
        }
        return xorList;
    }
    
    @Override
    public List<Long> getHoldList(Map<Long, Integer> pendings,
                                  ProgramBlock progBlock) {
        List<Long> holdList = new ArrayList<>();
        // Holds are produced only after completion; before that the list is empty.
        if (isCompleted(pendings, progBlock)) {
            children.stream().forEach(c -> {
                boolean childComplete = c.isCompleted(pendings, progBlock);
                if (!childComplete) {
                    holdList.addAll(c.getEligibleBlocks(pendings, progBlock, null));
                } else {
                    holdList.addAll(c.getHoldList(pendings, progBlock));
                }
            });
        }
        return holdList;
    }    
    
    @Override
    public boolean isCompleted(Map<Long, Integer> pendings, ProgramBlock progBlock) {
        // Any one completed child completes the whole expression; with no children this is false.
        boolean completed = children.stream().anyMatch(c -> c.isCompleted(pendings, progBlock));
        return completed;
    }
    
    @Override
    public boolean isSpecified() {
        // Needs the token to be closed, a non-blank symbol and at least two children.
        boolean specified = this.closed;
        if (this.symbol == null || this.symbol.trim().isEmpty()) {
            specified = false;
        } else if (children.size() < 2) {
            specified = false;
        }
        
        return specified;
    }    
    
}
