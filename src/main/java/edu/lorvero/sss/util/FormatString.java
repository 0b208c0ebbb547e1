/*
 * Holds pattern strings for ISO 8601 dates and times, built from smaller pieces, plus separators
 * for intervals and endpoints; the class cannot be instantiated.
 */
package edu.lorvero.sss.util;

public class FormatString
{
    
   /**
    * Unusable constructor.
    */
   private FormatString( )
   {
   }

   public static final String ISO8601_CALENDAR_DATE = "yyyy-MM-dd";

   public static final String ISO8601_HOUR_MIN_SEC = "HH:mm:ss";

   public static final String ISO8601_HOUR_MIN_SEC_MILLI = "HH:mm:ss.SSS";

   /**
    * The single quotes make the T appear literally in formatted output.
    */
   public static final String ISO8601_DATE_TIME_SEPARATOR = "'T'";

   /**
    * Expands to yyyy-MM-dd'T'HH:mm:ss.SSS.
    */
   public static final String ISO8601_DATE_TIME = ISO8601_CALENDAR_DATE +
      ISO8601_DATE_TIME_SEPARATOR +
      ISO8601_HOUR_MIN_SEC_MILLI;

   public static final String ISO8601_DATE_TIME_TIMEZONE = ISO8601_DATE_TIME + "Z";

   public static final String ISO8601_TIME_INTERVAL_SEPARATOR = "/";

   public static final String ENDPOINT_SEPARATOR = " - ";

}
