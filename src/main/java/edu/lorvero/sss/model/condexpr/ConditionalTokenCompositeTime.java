/*
 * Models a sum-of expression whose scheduling-block children share one hour budget, hrLimit, and
 * answers the scheduler's questions about it: whether it is well formed, how many executions it
 * authorizes, which blocks may run next and which must be held. Most answers come from
 * getMaximizedCounts, which builds a chain of CountTimePair nodes (remaining count and execution
 * time per child) and asks it for the count vectors that fit a time budget; each vector holds one
 * count per child, in child order. getTotalTimeUsed supplies the hours already spent, so
 * eligibility and completion shrink as executions build up. hrLimit starts at zero and must be set
 * through setHrLimit before the token is specified or well formed.
 */
package edu.lorvero.sss.model.condexpr;

import edu.lorvero.sss.measure.LocalSiderealTime;
import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeUnits;
import edu.lorvero.sss.model.project.ObservationPriority;
import edu.lorvero.sss.model.project.ObservationPriorityType;
import edu.lorvero.sss.model.project.ProgramBlock;
import edu.lorvero.sss.model.project.SchedulingBlock;
import edu.lorvero.sss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * The conditional subtree to limit by time.
 * 
 * Rules:
 *    - Time constraints can only involve individual scheduling blocks.
 *    - The time limit must be at least the shortest execution time of the scheduling blocks.
 *    - The time limit should not exceed the total time allocated.
 */
public class ConditionalTokenCompositeTime
    extends ConditionalTokenComposite {
    
    /**
     * Hour budget shared by all children; zero means unset, which makes isSpecified false and
     * makes checkWellFormed reject the token.
     */
    private double hrLimit = 0.0;
    public static final String HOUR_ABBREV = "hr";
    public static final String HOUR = "hour";
    
    private static final Logger LOG = LoggerFactory.getLogger(ConditionalParser.class);                
    
    /**
     * Takes the sum-of operator symbol; hrLimit stays zero until setHrLimit is called.
     */
    public ConditionalTokenCompositeTime() {
        super(ConditionalOperator.SUM_OF.getSymbol());
    }
    
    /**
     * Adopts comp's children by reference, so both tokens hold the same list object and children
     * added or removed through either are seen by the other. Only the children are taken; hrLimit
     * still starts at zero.
     */
    public ConditionalTokenCompositeTime(ConditionalTokenComposite comp) {
        this();
        this.children = comp.children;
    }
    
    /**
     * Writes the limit suffix used by both toString forms; for example, a limit of 2.5 becomes
     * "<=2.5 hr".
     */
    private void appendEquals(StringBuilder builder) { 
        builder.append("<");
        builder.append("=");
        builder.append(this.hrLimit);
        builder.append(" ");
        builder.append(HOUR_ABBREV); 
    }
    
    /*
     * Override
     */
    @Override
    public Optional<ConditionalMessage> checkWellFormed(ProgramBlock progBlock) {
        // The checks run in a fixed order and each runs only if all earlier ones passed, so at
        // most one message comes back: the parent's own check, a positive limit, no composite
        // children, a limit no smaller than the shortest child execution time, and last a warning
        // when the limit exceeds the allocation.
        Optional<ConditionalMessage> errorMsg = super.checkWellFormed(progBlock);
        if (!errorMsg.isPresent() && hrLimit <= 0.0) {
            ConditionalMessage msg = new ConditionalMessage("The hour limit must be positive:  " + hrLimit);
            errorMsg = Optional.of(msg);
        }
        if (!errorMsg.isPresent()) {
            List<ConditionalTokenComposite> compChilds = new ArrayList<>();
            // Collects the composite children; only the last one found is named in the message.
            children.stream().filter(child -> child.isComposite()).forEach(child -> compChilds.add((ConditionalTokenComposite)child));
            if (!compChilds.isEmpty()) {
                ConditionalMessage msg = 
                    new ConditionalMessage("Time constraints can only involve individual scheduling blocks, not:" + 
                                           compChilds.get(compChilds.size()-1).toString());
                errorMsg = Optional.of(msg);
            }
        }
        if (!errorMsg.isPresent()) {
            // The cast relies on the previous check having ruled out composite children. With no
            // children min() is empty and this check is skipped. Example: children taking 1.5 and
            // 2.0 hours need a limit of at least 1.5.
            OptionalDouble minExeTime = 
                children.stream().
                    mapToDouble(child -> ((ConditionalTokenSchedBlockId)child).getExecutionTime(progBlock)).min();
            if (minExeTime.isPresent() && (this.hrLimit < minExeTime.getAsDouble())) {
                ConditionalMessage msg = 
                    new ConditionalMessage("The time limit must be at least: " + minExeTime.getAsDouble() + " hrs.");
                errorMsg = Optional.of(msg);
            }
        }
        if (!errorMsg.isPresent()) {
            // The comparison uses the allocation after it is converted from solar to sidereal
            // time.
            TimeDuration alloc = 
                LocalSiderealTime.solarToSidereal(progBlock.getTimeAllocated());                
            double hoursTot = 
                alloc.toUnits(TimeUnits.HOUR).doubleValue();
            if (hoursTot > 0.0) {
                // One minute of slack: with 10 allocated hours the limit may reach about 10.0167
                // before the message appears. With a zero allocation no upper bound is checked,
                // and this result is a WARN-level message rather than an error.
                double buffer = 1./60.;
                double limit = hoursTot + buffer;
                if ((this.hrLimit > limit) && (hoursTot > 0.0)) {
                    StringUtil sUtil = StringUtil.getInstance();
                    String valStr = sUtil.formatNoScientificNotation(alloc.toUnits(TimeUnits.HOUR), 2, 2);
                    ConditionalMessage msg = 
                        new ConditionalMessage(ConditionalMessageLevel.WARN, "The time limit cannot exceed: " + valStr + " hrs.");
                    errorMsg = Optional.of(msg);
                }
            }
        }
        return errorMsg;
    }    
    
    @Override
    public int getAuthorizedCount(ProgramBlock progBlock) {
        // Each maximized vector holds one count per child, and the authorized count is the largest
        // total over all vectors, counting only runs still remaining because countExecutions is
        // true. Example: vectors [2,1] and [0,3] give 3. With no vectors the result is 0.
        List<List<Integer>> maxCounts = getMaximizedCounts(progBlock, true);
        int authCount = 0;
        OptionalInt authCountOpt = maxCounts.stream().
                                             mapToInt(l ->
                                                      l.stream().
                                                        mapToInt(intObj -> intObj).
                                                          sum()).
                                                            max();
        if (authCountOpt.isPresent()) {
            authCount = authCountOpt.getAsInt();
        }
        return authCount;
    }
    
    @Override
    public List<Long> getEligibleBlocks(Map<Long, Integer> pendings, 
                                        ProgramBlock progBlock, 
                                        Map<ObservationPriorityType, Double> weights) {
        List<Long> remainingBlocks = new ArrayList<>();
        // Only the hours left after recorded and pending executions go to the maximizer, so a
        // limit of 5 with 3.5 hours used searches within 1.5 hours.
        double timeUsed = getTotalTimeUsed(pendings, progBlock);
        double timeAvailable = (hrLimit - timeUsed);
        if (timeAvailable > 0.0) {
            // For every vector that gives child j a positive count, that child's first eligible
            // block is taken once, and only if one more execution of it still fits the remaining
            // hours.
            List<List<Integer>> maxCounts = getMaximizedCounts(progBlock, timeAvailable, true);
            for (int i = 0; i < maxCounts.size(); ++i) {
                List<Integer> maxCount = maxCounts.get(i);
                for (int j = 0; j < maxCount.size(); ++j) {
                    int mCount = maxCount.get(j);
                    if (mCount > 0) {
                        // Index j of a count vector corresponds to children.get(j).
                        List<Long> childBlocks = children.get(j).getEligibleBlocks(pendings, progBlock, weights);
                        if ((childBlocks != null) && (!childBlocks.isEmpty())) {
                            Long blockId = childBlocks.get(0);
                            if (!remainingBlocks.contains(blockId)) {
                                double childTime = ((ConditionalTokenSchedBlockId)children.get(j)).getExecutionTime(progBlock);
                                if (timeAvailable >= childTime) {
                                    remainingBlocks.add(blockId);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The collected ids are then put in the order of the program block's scheduling blocks as
        // sorted by SbSorter; any id not among those blocks is dropped.
        List<SchedulingBlock> sbs = progBlock.getSchedulingBlocks();
        
        // Orders blocks by ascending weighted priority from the given weights. With null or empty
        // weights every pair compares equal, and because Collections.sort is stable the blocks
        // keep their existing order.
        class SbSorter implements Comparator<SchedulingBlock> {
            private final Map<ObservationPriorityType, Double> weights;

            public SbSorter(Map<ObservationPriorityType, Double> weights) {
                this.weights = weights;
            }

            @Override
            public int compare(SchedulingBlock sb1, SchedulingBlock sb2) {
                int result = 0;
                
                if (this.weights == null || this.weights.isEmpty()) {
                    return result;
                }
                
                // nulls sort first; otherwise ascending by weighted priority.
                if (sb1 == null && sb2 != null) {
                    result = -1;
                } else if (sb1 != null && sb2 == null) {
                    result = 1;
                } else if (sb1 != null && sb2 != null) {
                    List<ObservationPriority> priorities1 = sb1.getObservationPriorities(this.weights);
                    List<ObservationPriority> priorities2 = sb2.getObservationPriorities(this.weights);

                    Double priority1 = ObservationPriority.getWeightedValue(priorities1);
                    Double priority2 = ObservationPriority.getWeightedValue(priorities2);
                    result = priority1.compareTo(priority2);
                }
                return result;
            }
        }
        
        // Sorts the list returned by getSchedulingBlocks in place.
        Collections.sort(sbs, new SbSorter(weights));

        List<Long> sortedBlocks = new ArrayList<>();
        for ( SchedulingBlock sb : sbs ) {
            long sbId = sb.getId();
            if (remainingBlocks.contains(sbId))
                sortedBlocks.add(sbId);
        }        
        
        return sortedBlocks;
    }
    
    @Override 
    public List<Long> getHoldList(Map<Long, Integer> pendings,
                                  ProgramBlock progBlock) {
        List<Long> holdList = new ArrayList<>();
        // Once no child fits in the remaining hours, every child's eligible blocks are held.
        if (isCompleted(pendings, progBlock)) {
            children.stream().forEach(c -> holdList.addAll(c.getEligibleBlocks(pendings, progBlock, null)));
        } else {
            // Maximizes over the full authorized counts (countExecutions false), then keeps only
            // vectors that still cover each child's pending count, looked up under the child's
            // first linked scheduling-block id. Example: with pendings {A:2}, a vector giving A
            // one run is discarded.
            List<List<Integer>> maxCounts = getMaximizedCounts(progBlock, false);
            List<List<Integer>> possMaxCounts = new ArrayList<>();
            for (int i = 0; i < maxCounts.size(); ++i) {
                List<Integer> maxCount = maxCounts.get(i);
                boolean possCount = true;
                for (int j = 0; j < maxCount.size(); ++j) {
                    ConditionalTokenSchedBlockId child = (ConditionalTokenSchedBlockId)children.get(j);
                    long childId = child.getLinkedSbIds(progBlock).get(0);
                    int pendingCount = 0;
                    if (pendings.containsKey(childId)) {
                        pendingCount = pendings.get(childId);
                    }
                    if (pendingCount > maxCount.get(j)) {
                        possCount = false;
                        break;
                    }
                }
                if (possCount) {
                    possMaxCounts.add(maxCount);
                }
            }
            // An unfinished child is held when no remaining vector gives it a positive count,
            // meaning no way of spending the hour budget leaves room for it; finished children are
            // never added here.
            for (int j = 0; j < children.size(); ++j) {
                boolean possibleSolution = false;
                ConditionalTokenSchedBlockId childSB = (ConditionalTokenSchedBlockId)children.get(j);
                if (!childSB.isCompleted(pendings, progBlock)) {
                    for (int i = 0; i < possMaxCounts.size(); ++i) {
                        if (possMaxCounts.get(i).get(j) > 0) {
                            possibleSolution = true;
                            break;
                        }
                    }
                } else {
                    possibleSolution = true;
                }
                if (!possibleSolution) {
                    holdList.addAll(childSB.getEligibleBlocks(pendings, progBlock, null));
                }
            }
        }
        return holdList;
    }
    
    public double getHourLimit() {
        return this.hrLimit;
    }
    
    /**
     * Uses the whole hour budget rather than only what remains.
     */
    private List<List<Integer>> getMaximizedCounts(ProgramBlock progBlock, boolean countExecutions) {
        return getMaximizedCounts(progBlock, this.hrLimit, countExecutions);
    }    
    
    /**
     * Returns the count vectors that CountTimePair reports as maximal for timeLimit. The map's
     * Double values are discarded, and the list order follows the map's key set. With no children
     * the list is empty.
     */
    private List<List<Integer>> getMaximizedCounts(ProgramBlock progBlock, 
                                                   double timeLimit, 
                                                   boolean countExecutions) {
        List<List<Integer>> maxIndices = new ArrayList<>();
        CountTimePair root = getRootChildPair(progBlock, countExecutions);
        
        if (root != null) {
            root.findAll(timeLimit);
            Map<List<Integer>,Double> maxIndicesMap = root.getMaxExecutionCounts();
            maxIndices = maxIndicesMap.keySet().stream().collect(Collectors.toList());   
        }
        
        return maxIndices;
    }
    
    /**
     * Builds one CountTimePair per child in child order, passing each later pair to the root
     * through setNextPair; returns null when there are no children.
     */
    private CountTimePair getRootChildPair(ProgramBlock progBlock, boolean countExecutions) {
        CountTimePair root = null;
        
        for (int i = 0; i < children.size(); ++i) {
            ConditionalTokenSchedBlockId singleChild = (ConditionalTokenSchedBlockId)children.get(i);
            int authCount = singleChild.getAuthorizedCount(progBlock);
            // A fresh empty map is used, so only recorded executions reduce the remaining count
            // and pending runs are not subtracted. Example: 5 authorized with 2 executed gives 3
            // when countExecutions is true, and 5 otherwise.
            Map<Long, Integer> pendings = new HashMap<>();
            int remainingCount = authCount;
            if (countExecutions) {
                int exeCount = singleChild.getExecutionCount(pendings, progBlock);
                remainingCount = authCount - exeCount;
            }
            double exeTime = singleChild.getExecutionTime(progBlock);
            CountTimePair childPair = new CountTimePair(remainingCount, exeTime);
            if (root == null) {
                root = childPair;
            } else {
                root.setNextPair(childPair);
            }
        }
        
        return root;
    }    
    
    /**
     * Hours consumed are each child's execution count under pendings times its execution time; for
     * example, 2 runs of 1.5 h plus 1 run of 2 h gives 5 h.
     */
    private double getTotalTimeUsed(Map<Long, Integer> pendings, ProgramBlock progBlock) {
        double currentTotalTime = 0.0;
        
        for (int i = 0; i < this.children.size(); ++i) {
            ConditionalTokenSchedBlockId child = (ConditionalTokenSchedBlockId)this.children.get(i);
            int childCount = child.getExecutionCount(pendings, progBlock);
            double childTime = child.getExecutionTime(progBlock);
            currentTotalTime += (childCount * childTime);
        }
        return currentTotalTime;
    }
    
    @Override
    public boolean isCompleted(Map<Long, Integer> pendings, ProgramBlock progBlock) {
        double currentTotalTime = getTotalTimeUsed(pendings, progBlock);
        boolean completed = true;
        
        for (int i = 0; i < this.children.size(); ++i) {
            ConditionalTokenSchedBlockId child = (ConditionalTokenSchedBlockId)this.children.get(i);
            double exeTime = child.getExecutionTime(progBlock);
            if ((exeTime + currentTotalTime) <= this.hrLimit) {
                completed = false;
                break;
            }
        }
        
        return completed;
    }
    
    @Override
    public boolean isSameKind(String sym) {
        // A matching operator symbol counts as the same kind only while this token is still
        // unspecified, so once specified it no longer matches.
        boolean sameKind = super.isSameKind(sym);
        if (sameKind) {
            sameKind = !isSpecified();
        }
        return sameKind;
    }
    
    @Override
    public boolean isSpecified() {
        // Being specified needs a non-blank symbol, at least two children and a non-zero limit.
        boolean specified = true;
        if (this.symbol == null || this.symbol.trim().isEmpty()) {
            specified = false;
        } else if (children.size() < 2) {
            specified = false;
        } else if (this.hrLimit == 0.0) {
            specified = false;
        }
        
        return specified;
    }    
    
    public void setHrLimit(double limit) {
        this.hrLimit = limit;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        appendEquals(builder);
        return builder.toString();
    }
    
    @Override
    public String toString(ProgramBlock pb, ConditionalSymbolMode resultMode) throws ConditionalParseException {
        StringBuilder builder = new StringBuilder();
        
        String content = super.toString(pb, resultMode);
        
        builder.append(content);
        appendEquals(builder);
        return builder.toString();
    }
    
    /*
     * Standard overrides...
     */
    @Override
    public boolean equals(Object other) {
        // Requires the parent's equality and also that other is a time composite.
        boolean equalComp = super.equals(other);
        if (equalComp) {
            if (!(other instanceof ConditionalTokenCompositeTime)) {
                equalComp = false;
            }
        }
        return equalComp;
    }
    
    @Override
    public int hashCode() {
        // Adds the same constant for every instance, so the hash follows the parent's hash and
        // equal tokens still hash alike.
        int hash = super.hashCode();
        hash += 37 * "<".hashCode();
        hash += 37 * "=".hashCode();
        return hash;
    }       
    
}
