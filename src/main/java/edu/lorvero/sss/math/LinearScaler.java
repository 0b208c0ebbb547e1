package edu.lorvero.sss.math;

import java.math.BigDecimal;

/**
 * A utility for scaling a linear function given known points (x, y).
 *
 */
public class LinearScaler {
    private BigDecimal slope, yIntercept;
    private BigDecimal xIntercept;
    private boolean isHorizontal, isVertical, slopeIsPositive;
    
    /**
     * Constructor
     * 
     * @param input1
     * @param output1
     * @param input2
     * @param output2
     */
    public LinearScaler(BigDecimal input1, BigDecimal output1, BigDecimal input2, BigDecimal output2) {
        configure(input1, output1, input2, output2);
    }
    
    /**
     * The two points (x1, y1) and (x2, y2) determine the scaling line's
     * intercepts and slope, which are used in subsequent calculations.
     * 
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     */
    private void configure(BigDecimal x1, BigDecimal y1, BigDecimal x2, BigDecimal y2) {
        // Two points with the same y form a horizontal line and two with the same x a vertical
        // one; identical points determine no line.
        isHorizontal = (y1.compareTo(y2) == 0);
        isVertical = (x1.compareTo(x2) == 0);
        if (isHorizontal && isVertical) {
            throw new IllegalArgumentException("x1,y1 and x2,y2 must be different points.");
        }
        xIntercept = null;
        slopeIsPositive = false;
        if (isHorizontal) {
            slope = BigDecimal.ZERO;
            yIntercept = y1;
        } else if (isVertical) {
            // A vertical line has no finite slope and no y intercept; only xIntercept is
            // meaningful.
            slope = null;  // infinite
            yIntercept = null;
            xIntercept = x1;
        } else {
            BigDecimal deltaY = y2.subtract(y1);
            BigDecimal deltaX = x2.subtract(x1);
            slope = deltaY.divide(deltaX, MathUtil.MC_FINAL_CALC);
            slopeIsPositive = (slope.compareTo(BigDecimal.ZERO) > 0);
            // b = y2 - m*x2; e.g. (0, 10) and (2, 20) give m = 5 and b = 10.
            yIntercept = y2.subtract(slope.multiply(x2));
        }
    }
    
    /**
     * Calculate the scaled greater value for the given lesser value, per
     * the formula y=mx+b.
     * 
     * @param input
     * @return output
     */
    public BigDecimal calculateOutput(BigDecimal input) {
        BigDecimal output;
        if (isVertical) {
            // A vertical line has no single output for an input, so null is returned.
            output = null;
        } else if (isHorizontal) {
            output = yIntercept;
        } else {
            output = (input.multiply(slope)).add(yIntercept);
        }
        return output;
    }
    
    /**
     * Derive an input value for the given scaled greater value
     * 
     * @param output
     * @return
     */
    public BigDecimal deriveInput(BigDecimal output) {
        BigDecimal input;
        if (isHorizontal) {
            // A horizontal line maps every input to the same output, so no unique input exists and
            // null is returned.
            input = null;  // infinite
        } else if (isVertical) {
            input = xIntercept;
        } else {
            BigDecimal numerator = output.subtract(yIntercept);
            input = numerator.divide(slope, MathUtil.MC_FINAL_CALC);
        }
        return input;
    }
    
    /**
     * Returns this scaler's slope.
     * 
     * @return
     */
    public BigDecimal getSlope() {
        return slope;
    }
    
    /**
     * Sets this scaler's Y intercept value. If the passed argument is null, then
     * this call has no effect.
     * 
     * @param newIntercept
     */
    public void setYIntercept(BigDecimal newIntercept) {
        if (newIntercept != null) {
            yIntercept = newIntercept;
        }
    }
    
    /**
     * Returns this scaler's Y intercept value. May be null.
     * 
     * @return
     */
    public BigDecimal getYIntercept() {
        return yIntercept;
    }
    
    /**
     * Zoom this scaler's value so that steps in y units are larger
     * (zoom factor > 1) or smaller (zoom factor < 1 and > 0)
     * 
     * @param factor
     */
    public void zoom(BigDecimal factor) {
        if (factor.compareTo(BigDecimal.ZERO) <= 0) {
            throw new IllegalArgumentException("Zoom factor must be positive real number.");
        }
        if (!isVertical && !isHorizontal) {
            // Dividing the slope by 2 halves the output change per input unit; the y intercept is
            // unchanged.
            slope = slope.divide(factor, MathUtil.MC_FINAL_CALC);
        }
    }
    
    /**
     * Pan the linear time scale by the given number of units, moving
     * the y intercept by the appropriate number of y units based
     * on the slope's direction, while maintaining the time scale's
     * duration along the x (input) axis.
     * 
     * <p>Panning into negative x values is allowed for this purpose.
     * 
     * @param inputUnits
     */
    public void pan(BigDecimal inputUnits) {
        // Panning shifts the line along the input axis; a horizontal line does not change, and a
        // zero offset is a no-op.
        if (!isHorizontal && (inputUnits.compareTo(BigDecimal.ZERO) != 0)) {
            if (isVertical) {
                xIntercept = xIntercept.subtract(inputUnits);
            } else {
                BigDecimal outputUnits = inputUnits.multiply(slope);
                // Both branches use the product with the signed slope; when the slope is negative
                // that product is already negative and is subtracted.
                if (slopeIsPositive) {
                    yIntercept = yIntercept.add(outputUnits);
                } else {
                    yIntercept = yIntercept.subtract(outputUnits);
                }
           }
        }
    }

}
