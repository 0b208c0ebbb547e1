package edu.lorvero.sss.model.condexpr;

import java.util.ArrayDeque;
import java.util.Deque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConditionalParser {
    public static final String PARSE_ERROR_START = "Scheduling Block Constraint Parse Error: ";

    private static final Logger LOG = LoggerFactory.getLogger(ConditionalParser.class);

    private static ConditionalParser parser;
    /**
     * Stack of composites that are still open; the parser works by side effect on this one shared
     * deque.
     */
    private Deque<ConditionalTokenComposite> nested;

    private ConditionalParser() {
        nested = new ArrayDeque<ConditionalTokenComposite >();
    }

    /**
     * Singleton pattern.
     * @return the only instance of the parser for this application
     */
    public static ConditionalParser getInstance() {
        if (parser == null) {
            parser = new ConditionalParser();
        }
        
        return parser;
    }

    /**
     * Parses the specified expression into a token tree.
     * The input expression must not be null.
     * 
     * @param s - a non-null expression for links between blocks in a conditional
     * @param symbolMode - how block symbols in the expression are interpreted
     * @return the root token of the token tree equivalent to the parsed expression
     */
    public ConditionalToken parse(String s, ConditionalSymbolMode symbolMode) throws ConditionalParseException {
        return parse(s, symbolMode, true);
    }

    /**
     * Parses the specified expression into a token tree.
     * The input expression must not be null.
     * 
     * @param s - a non-null expression for links between blocks in a conditional
     * @param symbolMode - how block symbols in the expression are interpreted
     * @param rootExpr - true if the parsed expression should be set to the root (or active) expression
     * @return the root token of the token tree equivalent to the parsed expression
     */
    private ConditionalToken parse(String s, ConditionalSymbolMode symbolMode, boolean rootExpr) throws ConditionalParseException {
        // Clears leftovers from a previous parse, which matters because the instance is shared.
        nested.clear();
        
        if (s == null) {
            throw new ConditionalParseException("Cannot parse a null string");
        }
            
        /*
         comma is just noise
         */
        String noCommas = s.replaceAll(",", " ");

        /*
        insert a space between a digit and any other special character (unless it is a decimal point)
         */
        String spaceAfterNumbers = noCommas.replaceAll("(-?\\d\\.?\\d*)([^\\d\\s])", "$1 $2");

        /*
        insert a space between any other special character and a following number
         */
        String spacedStr = spaceAfterNumbers.replaceAll("([^0-9\\-\\s])(-?\\d\\.?\\d*)", "$1 $2");

        // "1 . 2" to "1.2"
        spacedStr = spacedStr.replaceAll("\\s\\.\\s", ".");

        // Combine "Of", "of", etc. to "Of"
        spacedStr = spacedStr.replaceAll("\\s(Of|of|oF|OF)", "Of");

        // Surround parentheses with spaces, then ensure one space between tokens
        spacedStr = spacedStr.replaceAll("[()]", " $0 ").replaceAll("\\s+", " ");

        ConditionalToken tok = doParse(spacedStr, symbolMode);
        if (tok != null && rootExpr == true) {
            tok.setRoot(true);
        }
        
        return tok;
    }

    /**
     * Internal method that arranges the parsed expression into a composite
     * of conditionals.
     * 
     * @param spacedStr - the scrubbed expression
     * @return a token based on the input expression
     */
    private ConditionalToken doParse(String spacedStr, ConditionalSymbolMode symbolMode) throws ConditionalParseException {
        // After normalisation tokens are single-space separated; the blank-token checks below
        // still guard the leading space.
        String tokens[] = spacedStr.split(" ");
        ConditionalTokenComposite compToken = null;
        ConditionalToken rootToken = null;

        if (spacedStr.trim().length() == 0) {
            rootToken = new ConditionalTokenEmpty();
        } else {
            for (int i = 0; i < tokens.length; ++i) {
                if (tokens[i].trim().length() != 0) {
                    // A bare integer is a block symbol and must belong to an operator already
                    // seen, otherwise the expression is rejected.
                    if (tokens[i].trim().matches("\\d+")) {
                        ConditionalToken token = new ConditionalTokenSchedBlockId(tokens[i].trim(), symbolMode);

                        if (compToken == null) {
                            LOG.warn("Child without an operator =" + token.toString());
                            throw new ConditionalParseException(PARSE_ERROR_START + " expecting an operator at: " + tokens[i]);
                        }
                        else {
                            compToken.addChild(token);
                        }
                    } else if (tokens[i].trim().equals("=")) {
                        // "= n" is allowed only after the current group's parentheses are
                        // balanced.
                        if (compToken == null || compToken.isClosed() == false) {
                            throw new ConditionalParseException("Missing closing parenthesis for Sum.");
                        } else {
                            while(i < tokens.length-1 && tokens[i+1].trim().length() == 0) {
                                ++i;
                            }
                            // A parse error is raised if "=" is the last token, because no count
                            // follows it.
                            if (i >= tokens.length-1) {
                                throw new ConditionalParseException(PARSE_ERROR_START + "missing total execution count after =");
                            }
                            compToken = setExecutionCount(compToken, tokens[i+1]);
                            ++i; // skip the next token, since we already used it above
                        }
                    } else if (tokens[i].trim().startsWith("<")) {
                        if (compToken == null || compToken.isClosed() == false) {
                            throw new ConditionalParseException("Missing closing parenthesis for Sum.");
                        } else {
                            String tok = tokens[i].trim();
                            boolean foundEquals = false;
                            // Accepts "<=" or "<" followed by a separate "=", since the spacing
                            // step may split them apart.
                            while(i < tokens.length-1 && (tokens[i+1].trim().length() == 0 || tokens[i+1].trim().equals("="))) {
                                if (tokens[i+1].trim().equals("=")) {
                                    foundEquals = true;
                                }
                                ++i;
                            }
                            if (!tok.equals("<=") && !(tok.equals("<") && foundEquals)) {
                                throw new ConditionalParseException("Only <= is supported for a time expression.");
                            }
                            // A parse error is raised when nothing follows the comparison.
                            if (i >= tokens.length-1) {
                                throw new ConditionalParseException(PARSE_ERROR_START + "missing time limit after <=");
                            }
                            compToken = setTimeLimit(compToken, tokens[i+1]);
                            ++i; // skip the next token, since we already used it above
                        }
                    } else if (tokens[i].trim().equals("(")) {
                        if (compToken == null) {
                            throw new ConditionalParseException("Invalid use of parenthesis, " + spacedStr);
                        }
                        compToken.incrementOpenCount();
                    } else if (tokens[i].trim().equals(")")) {
                        if (compToken == null || compToken.getOpenCount() <= 0) {
                            throw new ConditionalParseException("Invalid use of parenthesis: " + spacedStr);
                        }
                        compToken.decrementOpenCount();
                    } else if (tokens[i].trim().toLowerCase().equals("hour") || tokens[i].trim().toLowerCase().equals("hr")) {
                        // do not create a composite token for this text
                    } else {
                        // Any other word must name an operator; an unfinished outer operator is
                        // pushed to nested to become the parent.
                        ConditionalTokenComposite compTokenNew = ConditionalTokenCompositeFactory.getInstance().getTokenFor(tokens[i].trim());
                        if (compTokenNew == null) {
                            throw new ConditionalParseException(PARSE_ERROR_START + "unrecognized symbol: " + tokens[i].trim());
                        } else {
                            // Only unspecified composites are pushed; specified ones have already
                            // been attached to their parent.
                            if (compToken != null && compToken.isSpecified() == false) {
                                nested.add(compToken);
                            }
                            compToken = compTokenNew;
                        }
                    }
                    
                    // A finished composite becomes a child of the innermost open one, which then
                    // becomes current again.
                    if (compToken != null && compToken.isSpecified()) {
                        addChildOfNested(compToken);
                        if (!nested.isEmpty()) {
                            compToken = nested.pollLast();
                        }
                    }
                }
            }

            if (compToken != null && compToken.isSpecified()) {
                addChildOfNested(compToken);
            }
            
            // The first pushed composite is the outermost, so it becomes the root when nesting
            // happened.
            if (!nested.isEmpty()) {
                rootToken = nested.pollFirst();
            } else {
                rootToken = compToken;
            }
        }

        return rootToken;
    }

    private void addChildOfNested(ConditionalTokenComposite compToken) throws ConditionalParseException {
        ConditionalTokenComposite parent = nested.peekLast();
        if (parent != null) {
            parent.addChild(compToken);
        }
    }
    
    /**
     * Redefines the input composite token as an Sum token and sets the total execution count.
     * 
     * @param compToken - the token to add the the Sum token
     * @param countStr - the count value as a string
     * @return the token for the arguments
     * @throws ConditionalParseException if the count is not a valid integer or a time link is nested
     */
    private ConditionalTokenComposite setExecutionCount(ConditionalTokenComposite compToken, String countStr) throws ConditionalParseException {
        // A time constraint cannot be wrapped by a count; the check runs before any wrapping.
        if (compToken instanceof ConditionalTokenCompositeTime) {
            throw new ConditionalParseException("A time link cannot be nested inside a count link: " + compToken.toString());
        }
        
        ConditionalTokenCompositeCount compTokenPlus = new ConditionalTokenCompositeCount(compToken);
        
        try {
            // Integer.parseInt rejects decimals, so "= 2.5" gives a parse error.
            int count = Integer.parseInt(countStr.trim());
            compTokenPlus.setTotalCount(count);
            return compTokenPlus;
        } catch (NumberFormatException nfe) {
            throw new ConditionalParseException(PARSE_ERROR_START + "invalid total execution count=" + countStr.trim());
        }
    }    

    /**
     * Redefines the provided composite token as a time token and sets the hour boundary.
     * 
     * @param compToken - the token to compare against the time boundary
     * @param timeStr - the upper hour count
     * @return the token for the arguments
     * @throws ConditionalParseException if the time limit is not a valid number or the links are nested
     */
    private ConditionalTokenComposite setTimeLimit(ConditionalTokenComposite compToken, String timeStr) throws ConditionalParseException {
        // A composite that already has a symbol has been wrapped, so a time limit on it is nested
        // and refused.
        if (compToken.isSpecified()) {
            throw new ConditionalParseException("Links in a time constraint can't be nested: " + compToken.toString());
        }
        
        ConditionalTokenCompositeTime compTokenTime = new ConditionalTokenCompositeTime(compToken);
        
        try {
            // Hours may be fractional, e.g. "<= 1.5".
            double timeLimit = Double.parseDouble(timeStr.trim());
            compTokenTime.setHrLimit(timeLimit);
            return compTokenTime;
        } catch (NumberFormatException nfe) {
            String errMsg = PARSE_ERROR_START + "invalid time limit=" + timeStr.trim();
            throw new ConditionalParseException(errMsg);
        }
    }
}
