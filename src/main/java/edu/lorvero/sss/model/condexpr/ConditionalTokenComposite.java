/*
 * Represents an operator node in a parsed conditional expression tree and combines the results of
 * its child tokens. By default it sums execution counts and concatenates the block ids its
 * children return. Subclasses override the counting and completion rules. While parsing, openCount
 * and closed track parentheses: incrementOpenCount passes each opening down to a composite child
 * or counts it here, decrementOpenCount closes the node, and addChild refuses children once the
 * node is closed. checkWellFormed validates a finished tree, and prune/pruneExcess rebuild it
 * bottom-up through doPrune.
 */
package edu.lorvero.sss.model.condexpr;

import edu.lorvero.sss.model.project.ObservationPriorityType;
import edu.lorvero.sss.model.project.ProgramBlock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;

public class ConditionalTokenComposite extends ConditionalToken
{
    /**
     * Child tokens in insertion order; the count subclass's copy constructor shares this same list
     * object.
     */
    protected List<ConditionalToken> children;
    /**
     * Only read by doPrune, where a root node is collapsed instead of dropped.
     */
    private boolean rootNode;
    /**
     * Set when openCount falls back to zero and cleared when a new parenthesis is opened on this
     * node.
     */
    protected boolean closed;

    public static final String COMMA = ",";
    public static final String EQUALS = "=";
    public static final String LESS = "<";

    /**
     * Counts only parentheses opened on this node itself; a nested opening is counted on whichever
     * composite child incrementOpenCount picked.
     */
    int openCount = 0;   // used to match up opening and closing parenthesis

    /**
     * A new node starts with no children, is not closed and is not the root.
     */
    protected ConditionalTokenComposite(String symbol)
    {
        super(symbol);
        this.rootNode = false;
        this.closed = false;
        children = new ArrayList<ConditionalToken>();
    }

    /**
     * Duplicates are accepted here; checkWellFormed reports them later.
     */
    public void addChild(ConditionalToken child) throws ConditionalParseException 
    {
        if (child == null || child.isEmpty())
        {
            throw new ConditionalParseException("Cannot add an empty token to a composite."); 
        }
        if (isClosed())
        {
            throw new ConditionalParseException("Cannot add a child to a closed expression."); 
        }
        children.add(child);
    }

    /**
     * Runs its checks in order and returns only the first failure: fewer than two children, an
     * error from any child (if several children fail, findAny returns one of them), an
     * unrecognized symbol, unbalanced parentheses, incompleteness, then duplicate children. The
     * base isSpecified always returns false. So a plain instance of this class that passes the
     * earlier checks always ends with the "not complete" message.
     */
    public Optional<ConditionalMessage> checkWellFormed(final ProgramBlock progBlock)
    {
        Optional<ConditionalMessage> errorMsg = Optional.empty();

        if (children.size() < 2)
        {
            ConditionalMessage condMsg = new ConditionalMessage("A " + symbol + " expression must reference at least two scheduling blocks.");
            errorMsg = Optional.of(condMsg);
        }
        else
        {
            errorMsg = children
                    .stream()
                    .map(child -> child.checkWellFormed(progBlock))
                    .filter(opt -> opt.isPresent())
                    .map(opt -> opt.get())
                    .findAny();
            if (! errorMsg.isPresent() && !ConditionalTokenCompositeFactory.isRecognizedSymbol(symbol))
            {
                ConditionalMessage condMsg = new ConditionalMessage(symbol + "is not a recognized operator");
                errorMsg = Optional.of(condMsg);
            }
        }

        if (! errorMsg.isPresent() && openCount != 0)
        {
            ConditionalMessage condMsg = new ConditionalMessage("Opening parenthesis without matching closing parenthesis");
            errorMsg = Optional.of(condMsg);
        }

        if (! errorMsg.isPresent() && ! isSpecified())
        {
            ConditionalMessage condMsg = new ConditionalMessage("The conditional expression is not complete.");
            errorMsg = Optional.of(condMsg);
        }

        if (! errorMsg.isPresent())
        {
            // HashSet.add returns false on a repeat, so every occurrence after the first lands in
            // dupChildren. For example, children [A, B, A] give "Duplicate links: A". Equality
            // uses the tokens' equals/hashCode.
            Set<ConditionalToken> uniqueChildren = new HashSet<>();
            Set<ConditionalToken> dupChildren = new HashSet<>();
            children
                .stream()
                .filter(tok1 -> ! uniqueChildren.add(tok1))
                .forEachOrdered(tok1 -> dupChildren.add(tok1));
            if (! dupChildren.isEmpty())
            {
                StringBuilder dupBuild = new StringBuilder();
                // i counts the entries written so far, so ", " goes only between names and never
                // after the last.
                int i = 0;
                Iterator<ConditionalToken> it = dupChildren.iterator();
                while (it.hasNext())
                {
                    ConditionalToken tok = it.next();
                    dupBuild.append(tok.toString());
                    if (i < (dupChildren.size() -1))
                    {
                        dupBuild.append(", ");
                    }
                    i++;
                }
                ConditionalMessage condMsg = new ConditionalMessage("Duplicate links: " + dupBuild.toString());
                errorMsg = Optional.of(condMsg);
            }
        }

        return errorMsg;
    }

    /**
     * Handles a closing parenthesis: at zero the call does nothing, and reaching zero marks this
     * node closed.
     */
    public void decrementOpenCount()
    {
        if (openCount > 0) // if it's 0 then this is an odd closing parentheses
        {
            openCount--;
            if (openCount == 0)
            {
                closed = true;
            }
        }
    }

    /**
     * Passes the same baseIndex to each child; the node itself holds no index.
     */
    public void decrementSymbol(int baseIndex) 
    {
        children.stream()
                .forEach(c -> c.decrementSymbol(baseIndex));
    }

    /**
     * Decides what replaces this node after its children were pruned. With no survivors, the node
     * is dropped (null). With one survivor, a non-root node is dropped together with that child. A
     * root node is replaced by a lone composite child, or becomes an empty token when the lone
     * child is a leaf. With two or more survivors, the node is kept and its children are replaced
     * by the survivors.
     */
    private ConditionalToken doPrune(List<ConditionalToken> childResults)
    {
        ConditionalToken result = this;
        if (childResults.isEmpty())
        {
            result = null;
        }
        else if (childResults.size() == 1)
        {
            if (!isRoot())
            {
                result = null;
            }
            else if (childResults.get(0).isComposite())
            {
                // there is no point in keeping this composite
                // since it has a single child
                result = childResults.get(0);
            }
            else
            {
                result = new ConditionalTokenEmpty();  // top level with 1 link
            }
        }
        else
        {
            children = childResults;
        }
        return result;
    }

    /**
     * The base node authorizes nothing; the AND and count subclasses override this.
     */
    public int getAuthorizedCount(final ProgramBlock progBlock)
    {
        return 0;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this node.
     */
    public List<ConditionalToken> getChildren()
    {
        return this.children;
    }

    /**
     * Concatenates the children's lists with ArrayList.addAll, so an id returned by two children
     * appears twice.
     */
    public List<Long> getEligibleBlocks(
            final Map<Long,Integer> pendings,
            final ProgramBlock progBlock,
            final Map<ObservationPriorityType, Double> weights)
    {
        List<Long> union = new ArrayList<>();
        children
            .stream()
            .forEach(c -> union.addAll(c.getEligibleBlocks(pendings, progBlock, weights)));
        return union;
    }

    /**
     * Sums over the children, e.g. 2 and 3 give 5; the AND subclass uses the maximum instead.
     */
    public int getExecutionCount(final Map<Long, Integer> pendings,
                                 final ProgramBlock progBlock)
    {
        int count = children
                .stream()
                .mapToInt(child -> child.getExecutionCount(pendings, progBlock))
                .sum();
        return count;
    }

    /**
     * Gathers the children's hold lists only when this whole node is completed. The base
     * isCompleted is always false, so here the list is always empty. The count subclass inherits
     * this method and overrides isCompleted.
     */
    public List<Long> getHoldList(
            final Map<Long, Integer> pendings, final ProgramBlock progBlock)
    {
        List<Long> holdList = new ArrayList<>();
        if (isCompleted(pendings, progBlock))
        {
            children
                .stream()
                .forEach(c -> holdList.addAll(c.getHoldList(pendings, progBlock)));
        }
        return holdList;
    }

    public List<Long> getLinkedSbIds(final ProgramBlock progBlock)
    {
            List<Long> links = new ArrayList<>();
            children
                .stream()
                .forEach(child -> links.addAll(child.getLinkedSbIds(progBlock)));
            return links;
    }

    /**
     * One more than the deepest child, e.g. leaf children of depth d give d+1. A node without
     * children keeps the superclass value.
     */
    public Integer getNestingDepth()
    {
        Integer nestingDepth = super.getNestingDepth();
        if (children != null && ! children.isEmpty())
        {
            OptionalInt maxChildDepth = children
                    .stream()
                    .mapToInt(child -> child.getNestingDepth())
                    .max();
            if (maxChildDepth.isPresent())
            {
                nestingDepth = maxChildDepth.getAsInt()+1;
            }
        }
        return nestingDepth;
    }

    public int getOpenCount()
    {
        return openCount;
    }

    /**
     * Passes the opening down to the first composite child whose own openCount is zero,
     * recursively. Any such call returns true, so orElse(false) is reached only when no such child
     * exists. Only then is the parenthesis counted on this node, which is also reopened.
     */
    public boolean incrementOpenCount()
    {
        boolean opened = false;
        if (children != null)
        {
            opened = children
                    .stream()   // children
                    .filter(child -> child.isComposite())  // composite children
                    .map(child -> (ConditionalTokenComposite)child)
                    .filter(child -> child.getOpenCount() == 0)  // one composite child has no open parentheses
                    .findFirst()
                    .map(child -> child.incrementOpenCount())
                    .orElse(false);

        }
        if (! opened)  // the condition above is not met
        {
            openCount++;
            opened = true;
            closed = false;
        }
        return opened;
    }

    @Override
    public void incrementSymbol(int baseIndex) 
    {
        children.stream()
                .forEach(c -> c.incrementSymbol(baseIndex));
    }

    /**
     * The base node never reports completion; subclasses supply the real rule.
     */
    @Override
    public boolean isCompleted(final Map<Long, Integer> pending, final ProgramBlock progBlock)
    {
        return false;
    }

    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public boolean isComposite()
    {
        return true;
    }

    @Override
    public boolean isRoot()
    {
        return rootNode;
    }

    /**
     * Trims only the argument, not the stored symbol.
     */
    public boolean isSameKind(String sym) 
    {
        return symbol.equals(sym.trim());
    }

    /**
     * Always false here, which makes checkWellFormed fail for a plain composite; the subclasses
     * override it.
     */
    @Override
    public boolean isSpecified()
    {
        return false;
    }

    /**
     * Prunes each child with the same index, drops children that return null, and lets doPrune
     * decide whether this node survives.
     */
    public ConditionalToken prune(int index)
    {
        this.toString();
        List<ConditionalToken> childResults = new ArrayList<>();
        for (ConditionalToken child : children)
        {
            ConditionalToken result = child.prune(index);
            if (result != null)
            {
                childResults.add(result);
            }
        }
        return doPrune(childResults);
    }

    /**
     * Same bottom-up walk as prune, using each child's pruneExcess.
     */
    public ConditionalToken pruneExcess(int maxAllowed)
    {
        List<ConditionalToken> childResults = new ArrayList<>();
        for (ConditionalToken child : children)
        {
            ConditionalToken result = child.pruneExcess(maxAllowed);
            if (result != null)
            {
                childResults.add(result);
            }
        }
        return doPrune(childResults);
    }

    public void setRoot(boolean rootNode)
    {
        this.rootNode = rootNode;
    }

    /**
     * Writes the symbol, then the children's texts comma-joined without spaces inside parentheses,
     * e.g. children a and b give "symbol(a,b)".
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(symbol);
        builder.append("(");

        String result = children
                .stream()
                .map(c -> c.toString())
                .collect(Collectors.joining(","));
        builder.append(result);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Same layout as toString(), but each child is rendered in the given mode; a failing child's
     * exception propagates.
     */
    public String toString(ProgramBlock pb, ConditionalSymbolMode resultMode) 
        throws ConditionalParseException
    {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        builder.append(symbol);
        builder.append("(");
        for (ConditionalToken tok : children)
        {
            builder.append(tok.toString(pb, resultMode)); 
            if (index < children.size() - 1)
            {
                builder.append(COMMA);
            }
            index++;
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * One child's text per line, with no trailing newline.
     */
    public String toStringChildren()
    {
        String result = children
                .stream()
                .map(c -> c.toString())
                .collect(Collectors.joining("\n"));
        return result;
    }

    /**
     * Compares the symbol and the set of children, so order and repeats are ignored: with children
     * a and b, the order (b, a) and the list (a, a, b) are equal. Any composite subclass with the
     * same symbol can match. Parenthesis and root state are not compared.
     */
    public boolean equals(Object other)
    {
        boolean equalComps = false;
        if (other instanceof ConditionalTokenComposite)
        {
            ConditionalTokenComposite tok = (ConditionalTokenComposite)other;
            if (tok.symbol != null && tok.symbol.equals(symbol))
            {
                Set<ConditionalToken> tokChilds = new HashSet<ConditionalToken>(tok.children);
                Set<ConditionalToken> myChilds = new HashSet<ConditionalToken>(this.children);
                if (tokChilds.equals(myChilds))
                {
                    equalComps = true;
                }
            }
        }
        return equalComps;
    }

    /**
     * The sum of child hashes does not depend on order, which keeps reordered children equal in
     * hash as they are in equals.
     */
    @Override
    public int hashCode()
    {
        int result = symbol.hashCode();
        final int MULTIPLIER = 37;
        result += children.stream().mapToInt(c -> c.hashCode()).sum() * MULTIPLIER;
        return result;
    }
}
