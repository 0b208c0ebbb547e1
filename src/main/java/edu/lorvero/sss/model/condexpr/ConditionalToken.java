/*
 * Base type for nodes of the tree that conditional expressions are parsed into. Each node carries
 * a symbol string and a flag for whether parentheses enclose it. Subclasses answer questions
 * against a ProgramBlock and a map of completed counts: authorized and executed counts, eligible
 * and held block ids, completion and well-formedness. They also shift symbols, prune and render.
 * The defaults here make a node flat, non-empty and non-root. Equality and hashing look only at
 * the symbol.
 */
package edu.lorvero.sss.model.condexpr;

import edu.lorvero.sss.model.project.ObservationPriorityType;
import edu.lorvero.sss.model.project.ProgramBlock;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class ConditionalToken {
    public static final String PAREN_OPEN = "(";
    public static final String PAREN_CLOSE = ")";
    
    /**
     * A null or blank symbol makes isSpecified return false.
     */
    protected String symbol;
    protected boolean parenEnclosed;

    public ConditionalToken(String symbol) {
        this.symbol = symbol;
        this.parenEnclosed = false;
    }

    public abstract int getAuthorizedCount(ProgramBlock block);

    public abstract int getExecutionCount(Map<Long, Integer> completedCounts, ProgramBlock block);

    public abstract List<Long> getEligibleBlocks(Map<Long, Integer> completedCounts, ProgramBlock block, Map<ObservationPriorityType, Double> buckets);

    public abstract List<Long> getHoldList(Map<Long, Integer> completedCounts, ProgramBlock block);

    public abstract void incrementSymbol(int offset);

    public abstract void decrementSymbol(int offset);

    public abstract List<Long> getLinkedSbIds(ProgramBlock block);

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public Integer getNestingDepth() {
        return 0;
    }

    public abstract boolean isCompleted(Map<Long, Integer> completedCounts, ProgramBlock block);

    public abstract Optional<ConditionalMessage> checkWellFormed(ProgramBlock block);

    public boolean isEmpty() {
        return false;
    }

    public boolean isRoot() {
        return false;
    }

    /**
     * Does nothing here, so a subclass that keeps the default isRoot always reports false whatever
     * is passed.
     */
    public void setRoot(boolean newRootFlag) {
        // ignored by default
    }
    
    public boolean isParenEnclosed() {
        return parenEnclosed;
    }
    
    public void setParenEnclosed(boolean enclosedByParenthesis) {
        parenEnclosed = enclosedByParenthesis;
    }
    
    public boolean isSpecified() {
        // For example, a symbol of "  " gives false, while "12" gives true.
        boolean specified = false;
        if(symbol != null && symbol.trim().length() > 0) {
            specified = true;
        }
        return specified;
    }

    public abstract ConditionalToken prune(int ctThreshold);

    public abstract ConditionalToken pruneExcess(int ctThreshold);

    public abstract boolean isComposite();
    
    public abstract String toString(ProgramBlock blockOfInterest, ConditionalSymbolMode symbolMode) throws ConditionalParseException;

    @Override
    public int hashCode() {
        // Hashes only the symbol, consistent with equals.
        int result = symbol.hashCode();

        return result;
    }

    @Override
    public boolean equals(Object other) {
        boolean equalSymbols = false;

        // Uses instanceof rather than an exact class check, so tokens of different subclasses with
        // the same symbol compare equal.
        if (other instanceof ConditionalToken) {
            ConditionalToken tok = (ConditionalToken) other;
            equalSymbols = tok.symbol.equals(this.symbol);
        }

        return equalSymbols;
    }

    @Override
    public String toString() {
        // Returns the raw symbol; the overload taking a block and symbol mode is the one
        // subclasses use for rendering.
        return symbol;
    }
}
