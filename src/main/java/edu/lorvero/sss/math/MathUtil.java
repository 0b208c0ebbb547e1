package edu.lorvero.sss.math;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * This class consists solely of static methods that perform various
 * mathematical operations.
 */
public class MathUtil {
    /**
     * 50 significant digits of precision, rounding HALF_UP, for final results.
     */
    public static final MathContext MC_FINAL_CALC = new MathContext(50, RoundingMode.HALF_UP);
    /**
     * Five more digits of precision than {@link #MC_FINAL_CALC}, for intermediate results.
     */
    public static final MathContext MC_INTERM_CALCS = new MathContext(MathUtil.MC_FINAL_CALC.getPrecision() + 5, RoundingMode.HALF_UP);
    /**
     * Represents positive infinity as ten times Double.MAX_VALUE.
     */
    public static final BigDecimal POSITIVE_INFINITY = new BigDecimal(Double.MAX_VALUE).movePointRight(1).stripTrailingZeros();
    /**
     * Represents negative infinity as ten times the negative of Double.MAX_VALUE.
     */
    public static final BigDecimal NEGATIVE_INFINITY = new BigDecimal(-1.0 * Double.MAX_VALUE).movePointRight(1).stripTrailingZeros();
    private static final BigDecimal ONE_HALF = new BigDecimal("0.5");
    
    /**
     * This method returns true if and only if the given number is too large in
     * magnitude to be represented as a finite double, i.e. if
     * {@link BigDecimal#doubleValue()} yields an infinite value.
     *
     * @param number
     * @return
     */
    public static boolean doubleValueIsInfinite(BigDecimal number) {
        // The doubleValue conversion overflows to infinity once the magnitude exceeds
        // Double.MAX_VALUE.
        return Double.isInfinite(number.doubleValue());
    }
    
    /**
     * This method returns an infinite value with the nominated sign bit.
     *  
     * @param signum
     * @return
     */
    public static BigDecimal getInfiniteValue(int signum) {
        BigDecimal infinity;
        if (signum > 0) {
            infinity = POSITIVE_INFINITY;
        } else if (signum < 0) {
            infinity = NEGATIVE_INFINITY;
        } else {
            // Zero has no infinite counterpart, so it is rejected.
            throw new IllegalArgumentException("PROGRAMMER ERROR: signum param must be either positive or negative, not zero.");
        }
        return infinity;
    }
    
    /**
     * Convenience method for {@link #setSignificantDigits(java.math.BigDecimal, int, java.math.RoundingMode) }
     * given the default RoundingMode.HALF_UP.
     */
    public static BigDecimal setSignificantDigits(BigDecimal value, int digits) {
        return setSignificantDigits(value, digits, RoundingMode.HALF_UP);
    }
    
    /**
     * Sets the given value number of significant digits to the given value
     * using the provided rounding mode.
     * 
     * @param value must be >= 0
     * @param digits must be >= 1
     * @param roundingMode
     * @return
     */
    public static BigDecimal setSignificantDigits(BigDecimal value, int digits, RoundingMode roundingMode) {
        if (digits < 1) {
            throw new IllegalArgumentException("Significant digits must be >= 1.");
        }
        
        // Special handling for value == 0, which BigDecimal considers
        // to have only one significant digit no matter how many trailing zeroes
        // are present
        if (value.compareTo(BigDecimal.ZERO) == 0) {
            // Zero is padded with decimal places instead: 3 significant digits turns 0 into 0.00.
            return setDecimalPlaces(value, digits - 1, roundingMode);
        }
        
        int precision = value.precision();
        BigDecimal result;
        if (precision < digits) {
            // Trailing zeros are added by widening the scale; e.g. 1.5 at 4 digits becomes 1.500,
            // which needs no rounding.
            result = value.setScale(value.scale() + (digits - value.precision()));
        } else if (precision > digits) {
            MathContext mc = new MathContext(digits, roundingMode);
            // The rounding happens in significant digits, not decimal places: 12345 at 2 digits
            // becomes 1.2E+4.
            result = value.round(mc);
        } else {
            result = value;
        }
        return result;
    }
    
    /**
     * Convenience method for {@link #setDecimalPlaces(java.math.BigDecimal, int, java.math.RoundingMode) }
     * given the default RoundingMode.HALF_UP.
     */
    public static BigDecimal setDecimalPlaces(BigDecimal value, int dp) {
        return setDecimalPlaces(value, dp, RoundingMode.HALF_UP);
    }
    
    /**
     * Sets the given value number of decimal places to the given value
     * using the provided rounding mode.
     * 
     * @param value must be >= 0
     * @param dp Decimal places after decimal point; must be >= 0.
     * @param roundingMode
     * @return
     */
    public static BigDecimal setDecimalPlaces(BigDecimal value, int dp, RoundingMode roundingMode) {
        if (dp < 0) {
            throw new IllegalArgumentException("Number of decimal places must be >= 0.");
        }
        int scale = value.scale();
        BigDecimal result;
        if (scale < dp) {
            // Increasing the scale only pads with zeros, so no rounding mode is needed.
            result = value.setScale(dp);
        } else if (scale > dp) {
            result = value.setScale(dp, roundingMode);
        } else {
            result = value;
        }
        return result;
    }
    
    /**
     * Round the given double to dp decimal places of precision
     * using RoundingMode.HALF_UP
     * 
     * @param value
     * @param dp
     * @return
     */
    public static double round(double value, int dp) {
        // valueOf uses the double's shortest decimal string, so round(2.675, 2) gives 2.68 rather
        // than the binary expansion's lower value.
        return setDecimalPlaces(BigDecimal.valueOf(value), dp, RoundingMode.HALF_UP).doubleValue();
    }
    
    /**
     * Round the given double to dp decimal places of precision
     * using the given rounding mode
     * 
     * @param value
     * @param dp
     * @return
     */
    public static double round(double value, int dp, RoundingMode roundingMode) {
        return setDecimalPlaces(BigDecimal.valueOf(value), dp, roundingMode).doubleValue();
    }
    
    /**
     * Compares the two numbers to return true if the numbers are equal to the specified number of
     * significant digits, else false.
     * 
     * <p>If the values are numerically equal, true is returned.  Otherwise, both absolute values
     * are shifted by the same amount so that the most significant digit of the larger lies
     * {@code significantDigits} places to the left of the decimal point, and the shifted values
     * are considered equal if they differ by less than one half.
     * 
     * With respect to the negative sign, this method compares absolute values.
     * 
     * <p>If either number is {@code null}, true is returned only if both are {@code null}.
     * 
     * @param value1
     * @param value2
     * @param significantDigits
     * @return
     */
    public static boolean equalToSignificantDigits(BigDecimal value1, BigDecimal value2, int significantDigits) {
        boolean results;
        // fail fast null checks
        if ((value1 == null) || (value2 == null)) {
            // When either value is null, true results only when both are.
            results = (value1 == value2);
        } else {
            // perform fast compare and return result if equal
            results = (value1.compareTo(value2) == 0);
            if (!results) {
                // deal with negative sign if present   
                BigDecimal v1 = value1.abs();
                BigDecimal v2 = value2.abs();
                // align both values by the most significant digit of the larger
                int integerDigits1 = v1.precision() - v1.scale();
                int integerDigits2 = v2.precision() - v2.scale();
                int shiftRight1 = significantDigits - Math.max(integerDigits1, integerDigits2);
                int shiftRight2 = shiftRight1;
                // Both values are scaled by the same amount, so their magnitudes stay comparable.
                v1 = v1.movePointRight(shiftRight1);
                v2 = v2.movePointRight(shiftRight2);
                BigDecimal absDiff = v1.subtract(v2).abs();
                // E.g. 1234 vs 1236 at 3 digits: 123.4 vs 123.6 differ by 0.2, so they are equal;
                // 1234 vs 1240 differ by 0.6, so they are not.
                results = (absDiff.compareTo(ONE_HALF) < 0);
            }
        }
        return results;
    }
    
    /**
     * Override returning true if and only if the given BigDecimal values
     * are numerically equal to all MathUtil.MC_FINAL_CALC.getPrecision()
     * significant digits.
     * 
     * @param value1
     * @param value2
     * @return
     */
    public static boolean equalToSignificantDigits(BigDecimal value1, BigDecimal value2) {
        return equalToSignificantDigits(value1, value2, MC_FINAL_CALC.getPrecision());
    }
    
    /**
     * Returns log_<base>(number) == X, where {@code base^X = number}
     * 
     * @param base
     * @param number
     * @return
     */
    public static double log(double base, double number) {
        // The change-of-base result can be slightly off, e.g. 2.9999999999999996 for base 10 of
        // 1000.
        double firstGuess = Math.log(number) / Math.log(base);
        long nearestInt = Math.round(firstGuess);
        // if the nearest integer is, in fact, the exact result,
        // then return it; otherwise, return the first guess.
        if (Math.pow(base, nearestInt) == number) {
            return nearestInt;
        } else {
            return firstGuess;
        }
    }
    
    /**
     * Returns the current number if it is a perfect power of base, otherwise
     * returns the next higher perfect power of the base.
     * 
     * @param base
     * @param number
     * @return
     */
    public static long currentOrNextHigherPower(int base, long number) {
        double exponent = log(base, number);
        // E.g. base 2 and number 5 give exponent 2.32, ceiling 3, result 8; for a power of the
        // base, the snapped exponent keeps the number unchanged.
        return (long)Math.pow(base, Math.ceil(exponent));
    }
    
}
