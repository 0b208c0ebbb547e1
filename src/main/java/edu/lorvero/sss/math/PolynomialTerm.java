package edu.lorvero.sss.math;

import edu.lorvero.sss.util.StringSettable;
import edu.lorvero.sss.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * This class represents a single term in a one-dimensional polynomial. 
 **/
public class PolynomialTerm
implements Cloneable, Comparable<PolynomialTerm>, StringSettable<PolynomialTerm>,
           Serializable
{
   /** For use in serializations. */
   private static final long serialVersionUID = 1L;

   /** The coefficient of the term. */
   private BigDecimal coefficient;
   
   /** The exponent of the term. */
   private int exponent;
   
   /**
    * Default constructor.  Creates a term with a coefficient of zero and
    * an exponent of zero.
    **/
   public PolynomialTerm()
   {
      this(BigDecimal.ZERO, 0);
   }
   
   /**
    * Convenience constructor.
    * @param coefficient The coefficient of this term.
    * @param exponent The exponent of this term.
    */
   public PolynomialTerm( double coefficient, int exponent )
   {
      // BigDecimal.valueOf goes through the double's shortest decimal string, so 0.1 becomes
      // exactly 0.1 rather than its binary expansion.
      this(BigDecimal.valueOf(coefficient), exponent);
   }
   
   public PolynomialTerm( String coefficient, int exponent )
   {
      this(new BigDecimal(coefficient), exponent);
   }
   
   /**
    * Every other constructor ends here, so these checks keep the coefficient non-null and the
    * exponent at zero or above for all instances.
    */
   public PolynomialTerm( BigDecimal coefficient, int exponent )
   {
      if (coefficient == null)
         throw new IllegalArgumentException("coefficient may not be null");
      if (exponent < 0)
         throw new IllegalArgumentException(
               "exponent '" + exponent + "' is below minimum value of zero");
      
      this.coefficient = coefficient;
      this.exponent    = exponent;
   }
   
   public void setCoefficient( double newCoefficient )
   {
      setCoefficient(BigDecimal.valueOf(newCoefficient));
   }
   
   public void setCoefficient( String newCoefficient )
   {
      if ( (newCoefficient == null) || (newCoefficient.isEmpty()) )
         throw new IllegalArgumentException(
               "newCoefficient may not be null or empty");
      
      setCoefficient(new BigDecimal(newCoefficient));
   }
   
   public void setCoefficient( BigDecimal newCoefficient )
   {
      if (newCoefficient == null)
         throw new IllegalArgumentException(
               "newCoefficient may not be null");
      
      coefficient = newCoefficient;
   }
   
   public BigDecimal getCoefficient()
   {
      return coefficient;
   }
   
   public void setExponent( int newExponent )
   {
      if (exponent < 0)
         throw new IllegalArgumentException(
               "exponent '" + exponent + "' is below minimum value of zero");
      
      exponent = newExponent;
   }
   
   public int getExponent()
   {
      return exponent;
   }

   /**
    * Sets values in a mutable object, and returns reference to same object. 
    **/
   @Override
   public PolynomialTerm set( String termString )
   {
      return parse(termString, this);
   }
   
   /** @return This object with newly set values. */
   public PolynomialTerm set( double newCoefficient, int newExponent )
   {
      return set(BigDecimal.valueOf(newCoefficient), newExponent);
   }
   
   /** @return This object with newly set values. */
   public PolynomialTerm set( String newCoefficient, int newExponent )
   {
      return set(new BigDecimal(newCoefficient), newExponent);
   }
   
   /** @return This object with newly set values. */
   public PolynomialTerm set( String newCoefficient, String newExponent )
   {
      // Builds the "coefficient x^exponent" form so the text parser does the conversion and
      // validation, e.g. ("3", "2") becomes "3x^2".
      return parse(
            newCoefficient + "x^" + newExponent,
            this);
   }
   
   /** @return This object with newly set values. */
   public PolynomialTerm set( BigDecimal newCoefficient, int newExponent )
   {
      setCoefficient(newCoefficient);
      setExponent(newExponent);
      
      return this;
   }
   
   /** Note: This won't mutate this object. */
   public PolynomialTerm createDerivativeTerm()
   {
      // The derivative of a constant is zero.
      //
      if (exponent == 0)
         return new PolynomialTerm(0., 0);
      
      // Power rule, e.g. 3t^2 gives 6t^1.
      return new PolynomialTerm(
            coefficient.multiply(new BigDecimal(exponent)), exponent - 1);
   }
   
   /** @return double value of result from setting variable to given number. */
   public double calculateFor( double number )
   {
      return calculateFor(BigDecimal.valueOf(number)).doubleValue();
   }
   
   /** @return BigDecimal for result from setting variable to given number. */
   public BigDecimal calculateFor( String number )
   {
      return calculateFor(new BigDecimal(number));
   }
   
   /** @return BigDecimal result from setting variable to given number. */
   public BigDecimal calculateFor( BigDecimal number )
   {
      BigDecimal answer;
      // An exponent of zero skips the power, so the result is the coefficient alone even when the
      // number is zero.
      if (exponent == 0) {
         answer = coefficient;
      }
      else {
         answer = coefficient.multiply(number.pow(exponent, MathUtil.MC_INTERM_CALCS));
      }
      
      return answer;
   }
   
   /**
    * Add given term to this term, if values are compatible, modifying
    * this object's coefficient and returning result.
    * @return This object's coefficient -- might be unchanged.
    */
   public BigDecimal add( PolynomialTerm otherTerm )
   {
      // Terms with different exponents cannot be combined, so this term is left unchanged and only
      // its coefficient is returned.
      if (otherTerm.getExponent() == getExponent())
         setCoefficient(getCoefficient().add(otherTerm.getCoefficient()));
      
      return getCoefficient();
   }
   
   /**
    * Subtract given term from this term, if values are compatible, and
    * updating this object's coefficient and returning result.
    * @return This object's coefficient -- might be unchanged.
    */
   public BigDecimal subtract( PolynomialTerm otherTerm )
   {
      if (otherTerm.getExponent() == getExponent())
         setCoefficient(getCoefficient().subtract(otherTerm.getCoefficient()));
      
      return getCoefficient();
   }
   
   /**
    * Essentially just negate this object's coefficient, if coefficient isn't
    * zero.  (Zero doesn't get made negative.)
    * @return This object's coefficient -- might be unchanged.
    */
   public BigDecimal negate()
   {
      // compareTo ignores scale, so 0.00 also counts as zero and is left as it is.
      if (getCoefficient().compareTo(BigDecimal.ZERO) != 0)
         setCoefficient(getCoefficient().negate());
      
      return getCoefficient();
   }
   
   public double multiplyCoefficient( double multiplier )
   {
      return multiplyCoefficient(BigDecimal.valueOf(multiplier)).doubleValue();
   }
   
   public BigDecimal multiplyCoefficient( String multiplier )
   {
      return multiplyCoefficient(new BigDecimal(multiplier));
   }
   
   public BigDecimal multiplyCoefficient( BigDecimal multiplier )
   {
      setCoefficient(getCoefficient().multiply(multiplier));
      return getCoefficient();
   }
   
   /** Set variable to double and multiply by coefficient. */
   public double multiplyVariable( double multiplier )
   {
      return multiplyVariable(BigDecimal.valueOf(multiplier)).doubleValue();
   }
   
   public BigDecimal multiplyVariable( String multiplier )
   {
      return multiplyVariable(new BigDecimal(multiplier));
   }
   
   public BigDecimal multiplyVariable( BigDecimal multiplier )
   {
      BigDecimal newCoefficient;
      
      if (exponent == 0) {
         // The variable raised to zero is one; coefficient is unchanged.
         newCoefficient = coefficient;
      } else {
         // Folding the variable's value into the coefficient keeps the exponent, e.g. 2t^3 with 10
         // gives 2000t^3.
         newCoefficient = coefficient.multiply(multiplier.pow(exponent));
      }
      
      setCoefficient(newCoefficient);
      return newCoefficient;
      
   }

   public static PolynomialTerm parse( String termString )
   {
      PolynomialTerm newTerm = new PolynomialTerm();
      
      // A null or empty string yields the default term, 0 with exponent 0, instead of an error.
      if ( (termString != null) && (! termString.equals("")) ) {
         PolynomialTerm.parse(termString, newTerm);
      }
      
      return newTerm;
   }
   
   private static PolynomialTerm parse(
         String        termString,
         PolynomialTerm term)
   {
      String errMsg = null;
      
      // Any run of letters is taken as the variable name. The -1 limit keeps a trailing empty
      // piece, so "3x" splits into ["3", ""] and not just ["3"].
      String[] pieces = termString.split("[a-zA-Z]+", -1);
         
      if (pieces.length == 2) {
         // Probably a variable with a coefficient and exponent, but maybe
         // an exponent-free term.
         //
         try {
            // A missing coefficient, as in "x^2", means one.
            BigDecimal coef =
                  pieces[0].equals("") ? BigDecimal.ONE : new BigDecimal(pieces[0]);
            
            // No text after the variable, as in "4x", means exponent one.
            if (pieces[1].length() == 0) {
               term.set(coef, 1);
            }
            else if (pieces[1].charAt(0) == '^') {
               // Allows an explicit plus sign after the caret, e.g. "3x^+2".
               if (pieces[1].length() > 1 && pieces[1].charAt(1) == '+') {
                  term.set(coef, Integer.parseInt(pieces[1].substring(2)));
               }
               else {
                  term.set(coef, Integer.parseInt(pieces[1].substring(1)));
               }
            }
            else {
               errMsg = "Did not find caret ('^') in proper location.";
            }
         }
         catch (NumberFormatException ex) {
            errMsg = ex.getMessage();
         }
      }
      else {
         // We expect to see either
         //
         //     co-ef-fi-cient x ^ exponent
         // OR
         //     naked constant
         //
         try {
            // Text with no letters is read as a constant term with exponent zero.
            term.set(Double.parseDouble(termString), 0);
         }
         catch (NumberFormatException ex) {
            errMsg = "Expected coefficient-variable-^-exponent or naked constant.";
         }
      }
      
      if (errMsg != null) {
         throw new IllegalArgumentException(
               "Problem parsing " + termString + ": " + errMsg);
      }
      
      return term;
   }
   
   @Override
   public String toString()
   {
      return toString('t');
   }
   
   public String toString( char variableName )
   {
      StringBuilder buff = new StringBuilder();
      
      // Output always includes the variable and exponent, e.g. "5t^0", which parse reads back as
      // the same term.
      buff.append(StringUtil.getInstance().formatNoScientificNotation(coefficient));
      buff.append(variableName)
          .append('^')
          .append(exponent);
      
      return buff.toString();
   }
   
   @Override
   public PolynomialTerm clone()
   {
      try {
         // A shallow copy is enough because the fields are an int and an immutable BigDecimal.
         return (PolynomialTerm)super.clone();
      }
      catch (CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }
   
   @Override
   public boolean equals( Object o )
   {
      if (o == this)
         return true;
      
      if (o == null)
         return false;
      
      if (! o.getClass().equals(getClass()))
         return false;
      
      PolynomialTerm otherTerm = (PolynomialTerm)o;
      
      // compareTo ignores scale, so 1.0 and 1.00 are equal coefficients.
      return ( (otherTerm.exponent == exponent) &&
               (otherTerm.coefficient.compareTo(coefficient) == 0) );
   }
   
   /**
    * This agrees with equals because terms that differ only in coefficient scale evaluate to the
    * same value. For example, 3t^2 hashes to 300.
    */
   @Override
   public int hashCode()
   {
      // The value of this term with the variable set to ten.
      //
      return (int) this.calculateFor(10.);
   }
   
   @Override
   public int compareTo( PolynomialTerm otherTerm )
   {
      // Exponents are never negative, so this subtraction cannot overflow.
      int answer = this.exponent - otherTerm.exponent;
      if (answer != 0)
         return answer;
      else
         return this.coefficient.compareTo(otherTerm.coefficient);
   }
}
