package edu.lorvero.sss.math;

import edu.lorvero.sss.util.StringSettable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This class implements a model of a polynomial using BigDecimal operations in order
 * to avoid precision problems associated with the use of float or double primitives.
 */
@XmlJavaTypeAdapter(Polynomial.JaxbAdapter.class)
public class Polynomial implements Cloneable, Serializable, Comparable<Polynomial>, StringSettable<Polynomial> {
    private static final long serialVersionUID = 1L;

    /**
     * Keyed by exponent, at most one term per exponent, iterated in ascending order.
     */
    private SortedMap<Integer, PolynomialTerm> terms = new TreeMap<Integer, PolynomialTerm>();
    
    /**
     * Sets this polynomial to represent the provided polynomial string
     * 
     * @param polynomialString
     * @return
     */
    public Polynomial set(String polynomialString) {
    	// The existing terms are cleared because the parse step adds to, rather than replaces, the
    	// current terms.
    	clear();
    	parse(polynomialString, this);
    	return this;
    }
    
    /**
     * Adds the given term to this Polynomial.  If a term with the same exponent
     * is already present, the given term is added to it; otherwise a clone of
     * the given term is stored.  A null term is ignored.
     * 
     * @param term
     */
    public void add(PolynomialTerm term) {
        if (term == null) return;
        PolynomialTerm mappedTerm = terms.get(term.getExponent());
        if (mappedTerm != null) {
            // Merges coefficients into the stored term in place; a sum of zero leaves a zero term
            // rather than removing it.
            mappedTerm.add(term);
        } else {
            replace(term);
        }
    }
    
    /**
     * Replaces the term with matching exponent with this term, if the exponent
     * is present, and adds this term if the exponent is not present.
     * 
     * @param newTerm
     */
    public void replace(PolynomialTerm newTerm) {
        // A clone is stored so the caller's term cannot later change this polynomial.
        PolynomialTerm clone = newTerm.clone();
        terms.put(clone.getExponent(), clone);
    }
    
    /**
     * Returns true if this polynomial has a term with the provided
     * exponent.
     * 
     * @param exponent
     * @return
     */
    public boolean hasTerm(int exponent) {
        return terms.containsKey(exponent);
    }
    
    /**
     * Returns a map of clones of this polynomial's terms, ordered
     * by ascending term exponent.
     * 
     * <p>This method returns a new map instance and its contents
     * on every call.
     * 
     * @return
     */
    public SortedMap<Integer, PolynomialTerm> getTerms() {
    	SortedMap<Integer, PolynomialTerm> termClones = new TreeMap<Integer, PolynomialTerm>();
    	for (int key : terms.keySet()) {
    		termClones.put(key, getNonNullTerm(key));
    	}
    	return termClones;
    }
    
    /**
     * Returns a clone of the term having the nominated power; if none found, then null
     * is returned.  The clone is returned in order to avoid problems with the
     * map's data integrity.
     * 
     * <p>To avoid clients having to check for null, please invoke
     * {@link #getNonNullTerm(int)}.
     * 
     * @param exponent
     * @return
     */
    public PolynomialTerm getTerm(int exponent) {
    	return (hasTerm(exponent))? getNonNullTerm(exponent): null;
    }
    
    /**
     * Gets a clone of a term having the provided exponent.  If no term with that
     * exponent is present, then an instance having a zero coefficient is
     * returned, rather than a null value.  Therefore, a null object will not result
     * from calling this method.
     * 
     * @param exponent
     * @return
     */
    public PolynomialTerm getNonNullTerm(int exponent) {
    	PolynomialTerm term = terms.get(exponent);
    	if (term == null) {
    		term = new PolynomialTerm(0.0, exponent);
    	} else {
    		term = term.clone();
    	}
    	return term;
    }
    
    /**
     * Return the order of this Polynomial
     * 
     * @return
     */
    public int order() {
    	try {
    		return terms.lastKey();
    	} catch (NoSuchElementException ex) {
    		// An empty polynomial reports order 0, the same as a constant.
    		return 0;
    	}
    }
    
    /**
     * Return the lowest exponent in this Polynomial
     * 
     * @return
     */
    public int smallestExponent() {
    	try {
    		return terms.firstKey();
    	} catch (NoSuchElementException ex) {
    		return 0;
    	}
    }
    
    /**
     * Return the number of terms in this Polynomial 
     * 
     * @return
     */
    public int getNumberOfTerms() {
        return terms.size();
    }
    
    /**
     * Returns the polynomial's value for the given number
     * 
     * @param number
     * @return
     */
    public double calculateFor(double number) {
    	return calculateFor(BigDecimal.valueOf(number)).doubleValue();
    }
    
    /**
     * Returns the polynomial's value for the given number
     * 
     * @param number
     * @return
     */
    public BigDecimal calculateFor(String number) {
    	return calculateFor(new BigDecimal(number));
    }
    
    /**
     * Calculates the result of this Polynomial for a given value.
     * 
     * @param number
     * @return
     */
    public BigDecimal calculateFor(BigDecimal number) {
        BigDecimal answer = BigDecimal.ZERO;
        for (int key : terms.keySet()) {
        	answer = answer.add(getNonNullTerm(key).calculateFor(number));
        }
        return answer;
    }
    
    /**
     * Returns the derivative of this Polynomial
     * 
     * @return
     */
    public Polynomial createDerivative() {
        Polynomial derivative = new Polynomial();
        for (PolynomialTerm term : terms.values()) {
            // Constant terms are skipped because their derivative is zero.
            if ( term.getExponent() != 0) {
                derivative.add( term.createDerivativeTerm() );
            }
        }
        return derivative;
    }
    
    /**
     * Adds the terms of the given Polynomial to this Polynomial.
     * 
     * @param other
     */
    public void add(Polynomial other) {
        for (int key : other.terms.keySet()) {
            // Clones are taken via getNonNullTerm, so adding a polynomial to itself does not
            // mutate terms while reading them.
            add(other.getNonNullTerm(key));
        }
    }
    
    /**
     * Multiplies the coefficients of all of this polynomial's terms by -1
     * and returns this polynomial.
     * 
     * @return
     */
    public Polynomial negate() {
    	for (PolynomialTerm term : terms.values()) {
    		term.negate();
    	}
    	return this;
    }
    
    /**
     * Multiplies this polynomial's coefficients by a constant multiplier
     * 
     * @param multiplier
     * @return
     */
    public Polynomial multiplyCoefficients(double multiplier) {
    	return multiplyCoefficients(BigDecimal.valueOf(multiplier));
    }
    
    /**
     * Multiplies this polynomial's coefficients by a constant multiplier
     * 
     * @param multiplier
     * @return
     */
    public Polynomial multiplyCoefficients(String multiplier) {
    	return multiplyCoefficients(new BigDecimal(multiplier));
    }
    
    /**
     * Multiplies this polynomial's coefficients by a constant multiplier
     * 
     * @param multiplier
     * @return
     */
    public Polynomial multiplyCoefficients(BigDecimal multiplier) {
    	for (PolynomialTerm term : terms.values()) {
    		term.multiplyCoefficient(multiplier);
    	}
    	return this;
    }
    
    /**
     * Multiplies this polynomial's independent variables by a constant multiplier
     * 
     * @param multiplier
     * @return
     */
    public Polynomial multiplyVariables(double multiplier) {
    	return multiplyVariables(BigDecimal.valueOf(multiplier));
    }
    
    /**
     * Multiplies this polynomial's independent variables by a constant multiplier
     * 
     * @param multiplier
     * @return
     */
    public Polynomial multiplyVariables(String multiplier) {
    	return multiplyVariables(new BigDecimal(multiplier));
    }
    
    /**
     * Multiplies this polynomial's independent variables by a constant multiplier
     * 
     * @param multiplier
     * @return
     */
    public Polynomial multiplyVariables(BigDecimal multiplier) {
    	for (PolynomialTerm term : terms.values()) {
    		term.multiplyVariable(multiplier);
    	}
    	return this;
    }
    
    /**
     * Removes all of the terms from this Polynomial
     */
    public void clear() {
        terms.clear();
    }
    
    /**
     * Parses the given polynomialString into a new Polynomial instance.
     * 
     * @param polynomialString
     * @return
     * @throws IllegalArgumentException
     */
    public static Polynomial parse(String polynomialString) {
        Polynomial newPolynomial = new Polynomial();
        // Null or empty input yields an empty polynomial instead of an exception.
        if (polynomialString != null && !polynomialString.equals("")) {
        	parse(polynomialString, newPolynomial);
        }
        return newPolynomial;
    }
    
    /**
     * Parse the provided polynomialString into the given polynomial.  The
     * parsed terms are added to any existing terms.
     * 
     * @param polynomialString
     * @param polynomial
     */
    private static void parse(String polynomialString, Polynomial polynomial) {
        // Whitespace is removed, and sign pairs are collapsed: "x + -2" becomes "x-2".
        String terms = polynomialString.replaceAll("\\s", "");
        terms = terms.replaceAll("\\+\\-", "-");
        terms = terms.replaceAll("\\-\\+", "-");
        
        // Exponent signs are masked before "+" and "-" become term separators, so "t^-2" is not
        // split; they are restored afterwards.
        terms = terms.replaceAll("\\^\\+", "^#");
        terms = terms.replaceAll("\\^\\-", "^~");
        terms = terms.replaceAll("\\+", ";");
        // A minus starts a new term and keeps its sign: "3-2t" becomes "3;-2t".
        terms = terms.replaceAll("\\-", ";-");
        terms = terms.replaceAll("\\^\\#", "^+");
        terms = terms.replaceAll("\\^\\~", "^-");
        StringBuilder termErrors = null;
        for (String term : terms.split(";")) {
            // A leading minus or plus leaves an empty first piece, which is skipped.
            if (!term.equals("")) {
                try {
                    polynomial.add(PolynomialTerm.parse(term));
                } catch (IllegalArgumentException ex) {
                    if (termErrors == null) {
                        termErrors = new StringBuilder("Problem parsing " + polynomialString + ":");
                    }
                    termErrors.append("\n  ").append(ex.getMessage());
                }
            }
        }
        if (termErrors != null) {
            throw new IllegalArgumentException(termErrors.toString());
        }

    }
    
    @Override
    public Polynomial clone() {
        Polynomial clone = null;
        try {
            clone = (Polynomial)super.clone();
            // A new map is filled with cloned terms so the clone shares no mutable terms with this
            // polynomial.
            clone.terms = new TreeMap<Integer, PolynomialTerm>();
            clone.add(this);
            return clone;
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null) return false;
        if (!o.getClass().equals(this.getClass())) return false;
        // Equality is by string form, so it depends on the formatting of toString and hashCode
        // matches it.
        return o.toString().equals(this.toString());
    }
    
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
    
    /**
     * Compare the value of this polynomial to that of the other polynomial,
     * by the relative values of x ^ 0 terms, then x ^ 1 terms, then x ^ 2
     * terms, etc., from smallest exponent to biggest exponent.  The first
     * polynomial having a more positive coefficient is considered to be greater
     * than the other, provided that all previous coefficients are the same.
     * If the two instances have all equivalent terms, then this method will
     * return zero.
     * @param other
     * @return 
     */
    @Override
    public int compareTo(Polynomial other) {
        // Equal string forms compare as 0 without walking the exponents.
        if (other.equals(this)) return 0;
        int smallestExponent = Math.min(this.smallestExponent(), other.smallestExponent());
        int largestExponent = Math.max(this.order(), other.order());

        int answer = 0;
        // Exponents missing from a polynomial count as zero coefficients; e.g. 1 + t against 1 +
        // 2t compares 1 vs 1 at t^0, then 1 < 2 at t^1, giving a negative result.
        for (int exp = smallestExponent; exp <= largestExponent; exp++) {
            PolynomialTerm thisTerm = getTerm(exp);
            PolynomialTerm otherTerm = other.getTerm(exp);
            BigDecimal thisCoeff = (thisTerm == null)? BigDecimal.ZERO 
                                                        : thisTerm.getCoefficient();
            BigDecimal otherCoeff = (otherTerm == null)? BigDecimal.ZERO 
                                                        : otherTerm.getCoefficient();
            answer = thisCoeff.compareTo(otherCoeff);
            if (answer != 0) break;
        }
        return answer;
    }

    @Override
    public String toString() {
    	return toString('t');
    }
    
    /**
     * Returns the returned value of {@link PolynomialTerm#toString(char)}
     * with the given independent variable character.
     */
    public String toString(char variableName) {
        StringBuilder buff = new StringBuilder();
        int termCount = getNumberOfTerms();
        if (termCount > 0) {
            int firstExponent = terms.firstKey();
            buff.append( terms.get( firstExponent ).toString(variableName) );
            SortedMap<Integer, PolynomialTerm> remainingTerms = terms.tailMap( firstExponent + 1 );
            for (int key: remainingTerms.keySet()) {
                String termString = terms.get(key).toString(variableName);
                // The term's own minus sign is moved into the separator, giving "a - b" instead of
                // "a + -b".
                if (termString.startsWith("-")) {
                    termString = termString.substring(1);
                    buff.append(" - ").append(termString);
                } else {
                    buff.append(" + ").append( termString );
                }
            }
        }
        return buff.toString();
    }
    
    /**
     * This utility class adapts the Polynomial class to JAXB, representing
     * a polynomial as its string form.
     */
    static class JaxbAdapter extends XmlAdapter<String, Polynomial> {
    	@Override
    	public String marshal(Polynomial polynomial) {
    		// The marshalled form is the default string, using 't' as the variable; unmarshal must
    		// accept that string form.
    		return polynomial.toString();
    	}
    	
    	@Override
    	public Polynomial unmarshal(String polynomialString) {
    		return parse(polynomialString);
    	}
    }
}
