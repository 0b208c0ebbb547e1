/*
 * Implements the SUM_OF operator with a target total, exeCount, set through setTotalCount. The
 * node is completed once its children's execution counts add up to that target, and it offers its
 * children's eligible blocks only while the sum is below the target. Its text forms append "=" and
 * the target, and validation additionally checks the target against what the children authorize.
 */
package edu.lorvero.sss.model.condexpr;

import edu.lorvero.sss.model.project.ObservationPriorityType;
import edu.lorvero.sss.model.project.ProgramBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ConditionalTokenCompositeCount extends ConditionalTokenComposite
{
    /**
     * Target total of executions; stays 0 until setTotalCount is called, and isSpecified treats 0
     * as unset.
     */
    private int exeCount = 0;

    public ConditionalTokenCompositeCount()
    {
        super(ConditionalOperator.SUM_OF.getSymbol());
    }

    /**
     * Assigns the other composite's child list object itself, so both nodes then share one list.
     * The symbol is always SUM_OF, whatever comp's symbol is, and the target starts at 0.
     */
    public ConditionalTokenCompositeCount(ConditionalTokenComposite comp)
    {
        this();  // default constructor
        this.children = comp.children;
    }

    private void appendEquals(StringBuilder builder)
    {
        builder.append(EQUALS); 
        builder.append(exeCount);
    }

    /**
     * Runs only when the base checks pass. The target must be at least 1 and no larger than the
     * sum of the children's authorized counts. For example, children authorizing 2 and 1 with a
     * target of 4 give "can be at most: 3". After that, no direct child may be a time composite.
     */
    @Override
    public Optional<ConditionalMessage> checkWellFormed(final ProgramBlock progBlock)
    {
        Optional<ConditionalMessage> errorMsg = super.checkWellFormed(progBlock);
        if (! errorMsg.isPresent())
        {
            if (exeCount < 1)
            {
                ConditionalMessage msg = new ConditionalMessage("The total execution count must be at least 1: " + " " + exeCount);
                errorMsg = Optional.of(msg);
            }
            else
            {
                int sumCount = children
                        .stream()
                        .mapToInt(child -> child.getAuthorizedCount(progBlock))
                        .sum();
                if (sumCount < exeCount)
                {
                    ConditionalMessage msg = new ConditionalMessage("The sum of the allocated counts can be at most: " + sumCount);
                    errorMsg = Optional.of(msg);
                }
            }
            if (! errorMsg.isPresent())
            {
                boolean timeChild = children
                    .stream()
                    .anyMatch(child -> child instanceof ConditionalTokenCompositeTime);
                if (timeChild)
                {
                    ConditionalMessage msg = new ConditionalMessage("Count constraints cannot have nested time Constraints:" + toString());
                    errorMsg = Optional.of(msg);
                }
            }
            if (! errorMsg.isPresent() && exeCount <= 0)
            {
                ConditionalMessage msg = new ConditionalMessage("The total count must be nonnegative: " + exeCount);
                errorMsg = Optional.of(msg);
            }
        }
        return errorMsg;
    }

    /**
     * Reports the target itself, so an enclosing node counts this whole group as that many
     * executions.
     */
    public int getAuthorizedCount(final ProgramBlock progBlock)
    {
        return exeCount;
    }

    /**
     * Uses the inherited sum of execution counts. With a target of 3, a sum of 2 returns the
     * children's blocks, and a sum of 3 returns an empty list.
     */
    public List<Long> getEligibleBlocks(
            final Map<Long, Integer> pendings, 
            final ProgramBlock progBlock,
            final Map<ObservationPriorityType, Double> weights)
    {
        List<Long> union = new ArrayList<>();
        int pendingExeCount = getExecutionCount(pendings, progBlock);
        if (pendingExeCount < exeCount)
        {
            children
                .stream()
                .forEach(c -> union.addAll(c.getEligibleBlocks(pendings, progBlock, weights)));
        }
        return union;
    }

    /**
     * For example, with a target of 3, child counts 1 and 2 sum to 3 and complete the node.
     */
    @Override
    public boolean isCompleted(final Map<Long, Integer> pendings, final ProgramBlock progBlock)
    {
        boolean completed = false;
        // only considered completed if the sum of all of the children's execution counts
        // is greater than or equal to the number in the exeCount
        int sumCount = children
                .stream()
                .mapToInt(child -> child.getExecutionCount(pendings, progBlock))
                .sum();
        if (sumCount >= exeCount)
        {
            completed = true;
        }
        return completed;
    }

    /**
     * Does not look at the closed flag; it needs a non-blank symbol, at least two children and a
     * non-zero target.
     */
    @Override
    public boolean isSpecified()
    {
        boolean specified = true;
        if (symbol != null && ! symbol.trim().isEmpty())
        {
            if (children.size() < 2)
            {
                specified = false;
            }
            else if (exeCount == 0)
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

    public void setTotalCount(int count)
    {
        this.exeCount = count;
    }

    /**
     * Appends the target after the base text, e.g. a target of 3 ends the text with "=3".
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        appendEquals(builder);
        return builder.toString();
    }

    @Override
    public String toString(ProgramBlock pb, ConditionalSymbolMode resultMode) 
        throws ConditionalParseException
    {
        StringBuilder builder = new StringBuilder();
        String content = super.toString(pb, resultMode);
        builder.append(content);
        appendEquals(builder);
        return builder.toString();
    }

    /**
     * Adds only the requirement that other is also a count node; the targets are not compared.
     */
    @Override
    public boolean equals(Object other)
    {
        boolean equalComp = super.equals(other);
        if (equalComp && ! (other instanceof ConditionalTokenCompositeCount))
        {
            equalComp = false;
        }
        return equalComp;
    }

    @Override
    public int hashCode()
    {
        int hash = super.hashCode();
        // Adds a constant to the base hash, so equal count nodes still hash alike.
        hash += 37 * EQUALS.hashCode();
        return hash;
    }

}
