package edu.lorvero.sss.math;

import java.math.BigDecimal;

/**
 * A mutable interval of real numbers, whose end points may or may not
 * be included in the interval.
 */
public class RealInterval
{
   /** Determines whether the interval contains each of its end points. */
   public enum IntervalType
   {
      /** A classic, open interval. */
      OPEN(false, false),
      
      /** This contains each of its end points. */
      CLOSED(true, true),
      
      /** In other words, x >= low && x < high */
      LOW_CLOSED_HIGH_OPEN(true, false),
      
      /** In other words, x > low && x <= high */
      LOW_OPEN_HIGH_CLOSED(false, true);
      
      private boolean inclLowEndPt;
      private boolean inclHighEndPt;
      
      /**
       * Each constant fixes whether the low and high end points belong to the interval.
       */
      private IntervalType( boolean includesLowEndPoint, boolean includesHighEndPoint )
      {
         inclLowEndPt = includesLowEndPoint;
         inclHighEndPt = includesHighEndPoint;
      }
      
      public boolean containsLowEndPoint()
      {
         return inclLowEndPt;
      }
      
      public boolean containsHighEndPoint()
      {
         return inclHighEndPt;
      }
   }

   private IntervalType intervalType;
   private BigDecimal   low;
   private BigDecimal   high;
   
   /**
    * The two values may be given in either order. A null type means LOW_CLOSED_HIGH_OPEN.
    */
   public RealInterval( IntervalType type, Number first, Number second )
   {
      set(first, second);
      set(type);
   }
   
   private void set( Number first, Number second )
   {
      BigDecimal bdA = numberToBigDecimal(first);
      BigDecimal bdB = numberToBigDecimal(second);
      
      // Swaps the values when needed so that low is never greater than high, e.g. (5, 2) is stored
      // as low 2, high 5.
      if (bdA.compareTo(bdB) <= 0) {
         low = bdA;
         high = bdB;
      } else {
         low = bdB;
         high = bdA;
      }
   }
   
   private void set( IntervalType type )
   {
      this.intervalType = type == null ? IntervalType.LOW_CLOSED_HIGH_OPEN : type;
   }
   
   private BigDecimal numberToBigDecimal( Number n )
   {
      BigDecimal bd = null;
      try {
         // Going through the string keeps a BigDecimal or integer value exact. Number types whose
         // text is not a plain decimal fall back to their double value.
         bd = new BigDecimal(n.toString()); 
      }
      catch (NumberFormatException ex) {
         // Fall back on the number's double value.
         bd = new BigDecimal(Double.toString(n.doubleValue()));
      }
      
      return bd;
   }
   
   public void setInterval( Number first, Number second )
   {
      set(first, second);
   }
   
   public void setType( IntervalType newType )
   {
      set(newType);
   }
   
   public boolean contains( Number candidate )
   {
      BigDecimal param = numberToBigDecimal(candidate);
      int paramCompareToLow = param.compareTo(this.low);
      int paramCompareToHigh = param.compareTo(this.high);
      
      // Simple inclusion test:
      //
      if ( (paramCompareToLow > 0) && (paramCompareToHigh < 0) )
         return true;
      
      // Inclusion of low end point:
      //
      if ( (paramCompareToLow == 0) && (this.intervalType.containsLowEndPoint()) )
         return true;
      
      // Inclusion of high end point:
      //
      if ( (paramCompareToHigh == 0) && (this.intervalType.containsHighEndPoint()) )
         return true;
      
      return false;
   }
   
   @Override
   public String toString()
   {
      // Brackets mark included end points, e.g. "[2..5)" for LOW_CLOSED_HIGH_OPEN.
      char startChar =
            ( (intervalType.equals(IntervalType.CLOSED)) ||
                  (intervalType.equals(IntervalType.LOW_CLOSED_HIGH_OPEN) ) ) ? '[' : '(';
      
      char endChar =
            ( (intervalType.equals(IntervalType.CLOSED)) ||
                  (intervalType.equals(IntervalType.LOW_OPEN_HIGH_CLOSED) ) ) ? ']' : ')'; 
      
      StringBuilder buff = new StringBuilder();
      
      buff.append(startChar).append(low.toString());
      buff.append("..");
      buff.append(high.toString()).append(endChar);
      
      return buff.toString();
   }
}
