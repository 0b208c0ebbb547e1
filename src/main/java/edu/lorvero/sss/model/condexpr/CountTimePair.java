package edu.lorvero.sss.model.condexpr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the set of counts vs time for our trials to observe.
 * Linked list of child CountTimePairs represents a composite.  For a single trial 
 * the linked list only contains 1 CountTimePair object.
 */
public class CountTimePair {
    /**
     * Upper bound on executions of this pair; findAll never tries more.
     */
    private final int totalCount;
    /**
     * Keys are execution counts for this pair followed by those of every pair after it. Values are
     * the total time those counts use.
     */
    private final Map<List<Integer>, Double> maxExecutionCounts;
    private final double exeTime;
    /**
     * The next pair in the composite chain, null at the tail.
     */
    private CountTimePair next;
    
    private static final Logger LOG = LoggerFactory.getLogger(CountTimePair.class);
    
    /**
     * Constructs a count time pair.
     * @param count - Maximum number of executions.
     * @param time - Time of one execution.
     */
    public CountTimePair(int count, double time) {
        totalCount = count;
        exeTime = time;
        maxExecutionCounts = new HashMap<List<Integer>, Double>();
    }
    
    /**
     * Adds our index to the child max execution, the math is straight forward:
     * 
     * For each childSolution of the next composite with time childTime, 
     *    our new solution is just our index + childSolution
     *    our new time is exeTime * ourIndex + childTime;
     *    
     * @param ourIndex - our index
     */
    private void addIndexToChild(int ourIndex) {
        // next.findAll must have run for the current remaining time, since this reads the child's
        // map as it stands. With exeTime 2, ourIndex 3 and child key [1] at 1.5, the entry is [3,
        // 1] with time 7.5.
        Map<List<Integer>, Double> childSols = next.getMaxExecutionCounts();
        for (List<Integer> childSol : childSols.keySet()) {
            List<Integer> sol = new ArrayList<Integer>();
            sol.add(Integer.valueOf(ourIndex));
            sol.addAll(childSol);
            Double childTime = childSols.get(childSol);
            double cumTime = exeTime * ourIndex + childTime;
            maxExecutionCounts.put(sol, cumTime);
        }
    }
    
    /**
     * Clear the execution counts for this pair as well as each pair down the list
     * of composites (chained CountTimePair pairs).
     */
    void clearMaxExecutionCounts() {
        maxExecutionCounts.clear();
        if (next != null) {
            next.clearMaxExecutionCounts();
        }
    }
    
    /**
     * Getter for all the max execution counts. For a composite each key holds
     * the counts of this pair followed by those of all children.
     * @return execution counts mapped to their total time.
     */
    Map<List<Integer>, Double> getMaxExecutionCounts() {
        return maxExecutionCounts;
    }
    
    
    /**
     * Finds all combinations of maximum execution counts over every pair in the
     * chain given the total amount of time.
     * @param totalTime - time available for all executions.
     */
    void findAll(double totalTime) {
        // Rebuilt from scratch on each call, so results from an earlier totalTime never remain.
        maxExecutionCounts.clear();
        
        if (next == null) {
            // Find the largest number of executions that fits in the total time.
            int ourExeCount = 0;
            
            // Keeps the largest i within totalCount whose time fits. With totalCount 5, exeTime
            // 1.5 and totalTime 4 the result is 2, since 3 needs 4.5. A negative totalTime gives
            // 0.
            for (int i = 0; i <= totalCount; i++) {
                double ourTime = i * exeTime;
                if (ourTime <= totalTime) {
                    ourExeCount = i;
                } else {
                    // Can not do i number of trials.
                    break;
                }
            }
            
            // We only have one Max Exe count at a time (corresponding to our
            // number of maximum executions given the total time).
            maxExecutionCounts.clear();
            List<Integer> maxExeCounts = new ArrayList<Integer>();
            maxExeCounts.add(Integer.valueOf(ourExeCount));
            // Stores the time actually used, not the time available.
            double ourTime = ourExeCount * exeTime;
            maxExecutionCounts.put(maxExeCounts, ourTime);
        } else {
            // For each number of executions combine with each solution from the children.
            for (int i = 0; i <= totalCount; i++) {
                double ourTime = i * exeTime;
                if (ourTime <= totalTime) {
                    // We can do i-th number of executions.
                    // Solutions should correspond to the child.
                    double childTotalTime = totalTime - ourTime;
                    // This call clears and refills the child's map, so addIndexToChild must follow
                    // at once, before the next i overwrites it.
                    next.findAll(childTotalTime);
                    // Keys from different i differ in their first element, so entries never
                    // collide. The map size is the product of the choices along the chain.
                    addIndexToChild(i);
                }
            }
        }
    }
      
    /**
     * Add a composite to the end of the link list chain.
     * @param nextPair - pair to append.
     */
    void setNextPair(CountTimePair nextPair) {
        // Recurses to the tail, so appending costs one call per pair already in the chain.
        if (next == null) {
            next = nextPair;
        } else {
            next.setNextPair(nextPair);
        }
    }
    
    private void printMaxExecutions() {
        LOG.info("Number of execution choices=" + maxExecutionCounts.size());
        
        for (List<Integer> exeCounts : maxExecutionCounts.keySet()) {
            StringBuilder countStr = new StringBuilder();
            exeCounts.stream().forEach(exeCount -> {countStr.append(exeCount).append(" ");});
            LOG.info(countStr.toString());
            LOG.info("Time=" + maxExecutionCounts.get(exeCounts));
        }
    }
    
    @Override
    public String toString() {
        return this.toString("");
    }
    
    public String toString(String indent) {
        final String LINE_RETURN = "\n";
        
        StringBuilder builder = new StringBuilder();
        builder.append(indent);
        builder.append("Total Count=");
        builder.append(totalCount);
        builder.append(LINE_RETURN);
        builder.append(indent);
        builder.append("Exe Time=");
        builder.append(exeTime);
        builder.append(LINE_RETURN);
        
        if (next != null) {
            builder.append(indent);
            builder.append("Next: ");
            builder.append("\n");
            // Each nested pair is indented two more spaces than its parent.
            builder.append(next.toString(indent + "  "));
        }
        
        return builder.toString();
    }
}
