package edu.lorvero.sss.util;

public interface Identifiable
{
   /**
    * Sentinel id for objects not yet given an identifier.
    */
   public static final Long UNIDENTIFIED = new Long( -1 );

   Long getId();
   
   // clears this object's identifier
   void clearId();
}
