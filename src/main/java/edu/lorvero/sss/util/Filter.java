package edu.lorvero.sss.util;

/**
 * For dynamically filtering domain objects.
 */
public interface Filter<T>
{
   /**
    * Whether the element passes the filter.
    */
   boolean allows( T element );

   /**
    * Whether the element is stopped by the filter.
    */
   boolean blocks( T element );
}
