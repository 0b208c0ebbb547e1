package edu.lorvero.sss.util;

/**
 * Thrown when a property is asked to move to a value not allowed from its current value.
 */
public class IllegalTransitionException extends Exception
{
   private static final long serialVersionUID = 1L;
   private String propertyName;
   private String currentValue;
   private String illegalValue;
   private String additionalInformation;
   private String message;

   /**
    * Initial construction...
    * 
    * @param propertyName The property name.
    * @param currentValue The current value.
    * @param illegalValue The illegal new value.
    */
   public IllegalTransitionException( String propertyName, String currentValue, String illegalValue )
   {
      this( propertyName, currentValue, illegalValue, "" );
   }

   /**
    * Full blown construction, using additionalInformation.
    * 
    * @param propertyName The property name.
    * @param currentValue The current value.
    * @param illegalValue The illegal new value.
    * @param additionalInformation Additional information regarding the 'illegality'.
    */
   public IllegalTransitionException( String propertyName, String currentValue, String illegalValue, String additionalInformation )
   {
      // Nulls become empty strings so the getters and the message never show "null".
      this.propertyName = propertyName == null ? "" : propertyName;
      this.currentValue = currentValue == null ? "" : currentValue;
      this.illegalValue = illegalValue == null ? "" : illegalValue;
      this.additionalInformation = additionalInformation == null ? "" : additionalInformation;
   }

   /**
    * Construct a meaningful message out of what we've been given.
    */
   private void constructMessage()
   {
      StringBuilder msg = new StringBuilder();

      // 'Property 'x' may not be changed from 'u' to 'v'.' + ???
      //
      msg.append( "Property '" )
            .append( this.propertyName )
            .append( "' may not be changed from '" )
            .append( this.currentValue )
            .append( "' to '" )
            .append( this.illegalValue )
            .append( "'." );

      // tack on anything that might describe how this transition came to pass
      //
      if( this.additionalInformation.length() > 0 )
      {
         // Two spaces separate the extra detail from the main sentence; empty detail adds nothing.
         msg.append( "  " ).append( this.additionalInformation );
      }

      this.message = msg.toString();
   }
   
   public String getMessage()
   {
      // The message is built lazily on first request and cached, since the fields never change
      // after construction.
      if( this.message == null )
      {
         constructMessage();
      }
      return this.message;
   }
   
   public String getAdditionalInformation()
   {
      return this.additionalInformation;
   }
   
   public String getCurrentValue()
   {
      return this.currentValue;
   }
   
   public String getIllegalValue()
   {
      return this.illegalValue;
   }
   
   public String getPropertyName()
   {
      return this.propertyName;
   }
}
