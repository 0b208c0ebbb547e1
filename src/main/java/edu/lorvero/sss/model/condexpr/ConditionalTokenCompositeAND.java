/*
 * Implements the ALL_OF operator: it is completed only when every child is completed, and it takes
 * the maximum of its children's counts rather than their sum. It is specified only once its
 * parentheses are closed and it has at least two children.
 */
package edu.lorvero.sss.model.condexpr;

import edu.lorvero.sss.model.project.ObservationPriorityType;
import edu.lorvero.sss.model.project.ProgramBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

public class ConditionalTokenCompositeAND extends ConditionalTokenComposite
{
    public ConditionalTokenCompositeAND()
    {
        super(ConditionalOperator.ALL_OF.getSymbol());
    }

    /**
     * Maximum over the children, e.g. 1 and 4 give 4; 0 when there are no children.
     */
    public int getAuthorizedCount(final ProgramBlock progBlock)
    {
        OptionalInt maxOpt = children
            .stream()
            .mapToInt(c -> c.getAuthorizedCount(progBlock))
            .max();
        int max = maxOpt.orElse(0);
        return max;
    }

    /**
     * Takes the largest child count instead of the inherited sum, e.g. children at 2 and 3 give 3.
     */
    public int getExecutionCount(final Map<Long, Integer> pendings,
                                 final ProgramBlock progBlock)
    {
        int max = children
            .stream()
            .mapToInt(c -> c.getExecutionCount(pendings, progBlock))
            .max()
            .orElse(0);
        return max;
    }

    public List<Long> getEligibleBlocks(
            final Map<Long, Integer> pendings,
            final ProgramBlock progBlock,
            final Map<ObservationPriorityType, Double> weights)
    {
        List<Long> andList = new ArrayList<>();
        children.stream().forEach(c -> andList.addAll(c.getEligibleBlocks(pendings, progBlock, weights)));
        return andList;
    }

    /**
     * Unlike the base method, checks each child separately, so a completed child's holds are
     * returned even while other children are still pending.
     */
    public List<Long> getHoldList(final Map<Long, Integer> pendings,
                                  final ProgramBlock progBlock)
    {
        List<Long> holdList = new ArrayList<>();
        children
            .stream()
            .filter(c -> c.isCompleted(pendings, progBlock))
            .forEach(c -> holdList.addAll(c.getHoldList(pendings, progBlock)));
        return holdList;
    }

    /**
     * allMatch is true for an empty child list.
     */
    @Override
    public boolean isCompleted(final Map<Long, Integer> pending, final ProgramBlock progBlock)
    {
        // true if all of the children are completed
        boolean completed = children
                .stream()
                .allMatch(c -> c.isCompleted(pending, progBlock));
        return completed;
    }

    /**
     * Unlike the count subclass, this also requires the closing parenthesis, through closed.
     */
    public boolean isSpecified()
    {
        // basic syntax check -- the 'and' must be closed and have at least 2 children
        boolean specified = closed;
        if (symbol != null && ! symbol.trim().isEmpty())
        {
            if (children.size() < 2)
            {
                specified = false;
            }
        }
        else
        {
            specified = false;
        }
        return specified;
    }
}
