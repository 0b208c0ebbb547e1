/*
 * Creates composite nodes from operator text and tells checkWellFormed which symbols are
 * recognized. It is reached through a single lazily created instance, and it logs a warning and
 * returns null for text that matches no operator.
 */
package edu.lorvero.sss.model.condexpr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConditionalTokenCompositeFactory
{
    private static final Logger LOG = 
        LoggerFactory.getLogger( ConditionalTokenCompositeFactory.class);

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ConditionalTokenCompositeFactory factory;

    // symbols accepted in addition to the ConditionalOperator symbols
    private static final List<String> VALID_SYMBOLS = new ArrayList<String>();
    static
    {
        VALID_SYMBOLS.add("=");
    }

    private ConditionalTokenCompositeFactory() {}

    public static ConditionalTokenCompositeFactory getInstance()
    {
        if (factory == null)
        {
            factory = new ConditionalTokenCompositeFactory();
        }
        return factory;
    }

    /**
     * Tests ONE_OF, SUM_OF, then ALL_OF, and the first match wins. SUM_OF yields a plain composite
     * carrying the SUM_OF symbol, not a count node.
     */
    public ConditionalTokenComposite getTokenFor(String val)
    {
        ConditionalTokenComposite comp = null;
        if (ConditionalOperator.ONE_OF.isMatch(val))
        {
            comp = new ConditionalTokenCompositeXOR();
        }
        else if (ConditionalOperator.SUM_OF.isMatch(val))
        {
            comp = new ConditionalTokenComposite(ConditionalOperator.SUM_OF.getSymbol());
        }
        else if (ConditionalOperator.ALL_OF.isMatch(val))
        {
            comp = new ConditionalTokenCompositeAND();
        }
        else
        {
            String msg = "Unrecognized token for " + val;
            LOG.warn(msg);
        }
        return comp;
    }

    /**
     * Package-private; true for "=" or for any symbol that some ConditionalOperator matches.
     */
    static boolean isRecognizedSymbol(String symbol)
    {
        boolean recognizedSymbol = VALID_SYMBOLS.contains(symbol);
        if (! recognizedSymbol)
        {
            recognizedSymbol = Arrays
                .asList(ConditionalOperator.values())
                .stream()
                .anyMatch(v -> v.isMatch(symbol));
        }
        return recognizedSymbol;
    }
}
