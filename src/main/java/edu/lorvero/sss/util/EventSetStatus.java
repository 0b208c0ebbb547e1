package edu.lorvero.sss.util;

import java.util.EnumSet;

/**
 * Status of a whole set of events, derived from the EventStatus of each member; isFinal marks the
 * states a set cannot leave, here only COMPLETED and CANCELED.
 */
public enum EventSetStatus
{
   // the contract...the set of events for this project
   // is in the process of being built; members may or
   // may not yet be part of the set...only an editor can 
   // make this decision.
   //
   NOT_READY_TO_BE_SCHEDULED( false ),
   
   // the contract has been completed (all required psts
   // are in the EventGenerator that is part of the contract
   // and all of the psts are NOT_YET_SCHEDULED), but
   // no psts have been selected.
   //
   NOT_YET_SCHEDULED( false ),

   // one or more psts have been scheduled, and have 
   // an earliest schedulable time...none are running yet
   //
   SCHEDULED_BUT_NOT_STARTED( false ),
      
   // this is a 'parallel' to EventStatus.IN_PROGRESS
   //
   IN_PROGRESS( false ),
   
   // one or more psts is running, one or more is not
   //
   UNDER_WAY( false ),
   
   // all psts have been completed
   //
   COMPLETED( true ),
      
   // all psts are on hold
   ON_HOLD( false ),
   
   // all psts have been canceled
   CANCELED( true ),
   ;
   
   /**
    * Fixed per constant by the constructor; never changed afterwards.
    */
   private boolean isFinal;
   
   private EventSetStatus(boolean isFinal)
   {
      this.isFinal = isFinal;
   }
   
   public boolean isFinal()
   {
      return this.isFinal;
   }
   
   /**
    * How to combine several IdentifiedEvents to come up with the EventSetStatus for them.
    * 
    * 1) if the set contains only 1 element, then
    *    the event set will reflect the state of the
    *    single event
    * 2) if the set contains 2 or more elments, then
    *    a) it will depend on the collection of states present in the set, not on their multiplicity
    *    b) if IN_PROGRESS is present in the set, then the event set will reflect this.
    *    c) otherwise, consider the set of states to be segregated into 2 non-intersecting subsets F and NF,
    *       where F is the subset of final states, and NF is the subset of non-final states.
    *       c1) if F is not empty, then
    *          i) if NF is not empty, then
    *             1) if NF has only one element, then the aggregate state is that single state.
    *             2) otherwise, the aggregate state is UNDER_WAY.
    *         ii) otherwise (NF is empty), then
    *             1) if F contains at least one COMPLETED, then the aggregate state is COMPLETED
    *             2) otherwise (contains no COMPLETED), then the aggregate state is CANCELED.
    *    c2) otherwise, F is empty:
    *           1) if one of the states is SCHEDULED_BUT_NOT_STARTED, then that IS the aggregate state for the IdentifiedEvents
    *           2) otherwise, if NOT_YET_SCHEDULED is present in the set, the aggregate
    *              state is NOT_YET_SCHEDULED.
    *           3) otherwise a RuntimeException is thrown.
    * 
    * @param componentStatuses - varargs of one of more EventStatus.
    * 
    * @return The EventSetStatus that corresponds to the aggregate value of the all of the EventStatus in
    *    componentsStatuses.
    */
   public static EventSetStatus createFrom( EventStatus ... componentStatuses )
   {
      // determine what kind of an 'answer' to return.
      //
      EventSetStatus answer = null;
      
      // componentStatuses must not be null and the list must contain at least
      // one element.
      //
      if( componentStatuses != null && componentStatuses.length != 0 )
      {
         // the size of the 'array' is an important criterion..
         //
         if( componentStatuses.length == 1 )
         {
            // A single event maps straight to its parallel set status, so even ON_HOLD or a final
            // state passes through unchanged.
            answer = componentStatuses[0].toEventSetStatus();
         }
         // take note of the distinct set of states present in the statuses
         //
         else
         {
            // EnumSet.of(first, rest) adds the first element twice, but a set keeps each state
            // once, so duplicates do not matter; a null element in the array makes this throw.
            EnumSet<EventStatus> statuses = EnumSet.of( componentStatuses[0], componentStatuses );
    
            // All events share one state, e.g. three COMPLETED events give COMPLETED.
            if( statuses.size() == 1 )
            {
               answer = statuses.iterator().next().toEventSetStatus();
            }
            else if( statuses.contains( EventStatus.IN_PROGRESS ) )
            {
               // IN_PROGRESS wins over every other state, final or not.
               answer = EventSetStatus.IN_PROGRESS;
            }
            else
            {
               // separate the states into the 2 possible subsets
               //
               EnumSet<EventStatus> finalStatuses = EnumSet.noneOf( EventStatus.class );
               EnumSet<EventStatus> nonFinalStatuses = EnumSet.noneOf( EventStatus.class );
               
               // Iterates the distinct states, so the split below ignores how many events share a
               // state.
               for( EventStatus eventStatus : statuses )
               {
                  if( eventStatus.isFinal() )
                  {
                     finalStatuses.add( eventStatus );
                  }
                  else
                  {
                     nonFinalStatuses.add( eventStatus );
                  }
               }
               
               if( finalStatuses.isEmpty() == false )
               {
                  // some are not final
                  if( nonFinalStatuses.isEmpty() == false )
                  {
                     // Example: {COMPLETED, ON_HOLD} gives ON_HOLD, while {COMPLETED, ON_HOLD,
                     // NOT_YET_SCHEDULED} gives UNDER_WAY.
                     answer = nonFinalStatuses.size() == 1? nonFinalStatuses.iterator().next().toEventSetStatus() : EventSetStatus.UNDER_WAY;
                  }
                  // all are final
                  else
                  {
                     // {COMPLETED, CANCELED} gives COMPLETED; CANCELED results only when no event
                     // completed.
                     answer = finalStatuses.contains( EventStatus.COMPLETED )? EventSetStatus.COMPLETED : EventSetStatus.CANCELED;
                  }
               }
               // there are only non-final statuses
               else
               {
                  // non-final subset contains SCHEDULED_BUT_NOT_STARTED
                  if( nonFinalStatuses.contains( EventStatus.SCHEDULED_BUT_NOT_STARTED ) )
                  {
                     // SCHEDULED_BUT_NOT_STARTED outranks NOT_YET_SCHEDULED, e.g.
                     // {NOT_YET_SCHEDULED, SCHEDULED_BUT_NOT_STARTED} gives
                     // SCHEDULED_BUT_NOT_STARTED.
                     answer = EventSetStatus.SCHEDULED_BUT_NOT_STARTED;
                  }
                  // non-final subset contains NOT_YET_SCHEDULED
                  else if( nonFinalStatuses.contains( EventStatus.NOT_YET_SCHEDULED ) )
                  {
                     answer = EventSetStatus.NOT_YET_SCHEDULED;
                  }
                  else
                  {
                     // Reached for mixes such as {NOT_READY_TO_BE_SCHEDULED, ON_HOLD}, which none
                     // of the branches above covers.
                     throw new RuntimeException( "Logic error: not able to handle this set of non-final statuses: " + nonFinalStatuses );
                  }
               }               
            }
         }
      }
      // null or empty list, so default answer
      else
      {
         // Null or empty input is treated as a set still being built.
         answer = EventSetStatus.NOT_READY_TO_BE_SCHEDULED;
      }
      
      return answer;
   }

   
   /**
    * How to combine several EventSetStatus values to come up with the aggregate EventSetStatus for them.
    * 
    * 1) if the set contains only 1 element, then
    *    the result will reflect the state of the
    *    single element
    * 2) if the set contains 2 or more elments, then
    *    a) it will depend on the collection of states present in the set, not on their multiplicity
    *    b) if IN_PROGRESS is present in the set, then the result will reflect this.
    *    c) otherwise, consider the set of states to be segregated into 2 non-intersecting subsets F and NF,
    *       where F is the subset of final states, and NF is the subset of non-final states.
    *       c1) if F is not empty, then
    *          i) if NF is not empty, then
    *             1) if NF has only one element, then the aggregate state is that single state.
    *             2) otherwise, the aggregate state is UNDER_WAY.
    *         ii) otherwise (NF is empty), then
    *             1) if F contains at least one COMPLETED, then the aggregate state is COMPLETED
    *             2) otherwise (contains no COMPLETED), then the aggregate state is CANCELED.
    *    c2) otherwise, F is empty, and the first of UNDER_WAY, SCHEDULED_BUT_NOT_STARTED,
    *        NOT_YET_SCHEDULED and NOT_READY_TO_BE_SCHEDULED present in NF is the aggregate state;
    *        if none is present, a RuntimeException is thrown.
    * 
    * @param componentStatuses - varargs of one of more EventSetStatus.
    * 
    * @return The EventSetStatus that corresponds to the aggregate value of the all of the EventSetStatus in
    *    componentsStatuses.
    */
   public static EventSetStatus createFrom( EventSetStatus ... componentStatuses )
   {
      // determine what kind of an 'answer' to return.
      //
      EventSetStatus answer = null;
      
      // componentStatuses must not be null and the list must contain at least
      // one element.
      //
      if( componentStatuses != null && componentStatuses.length !=0 )
      {
         // the size of the 'array' is an important criterion..
         //
         if( componentStatuses.length == 1 )
         {
            // A single set status is returned as is, with no reduction.
            answer = componentStatuses[0];
         }
         // take note of the distinct set of states present in the statuses
         //
         else
         {
            // Duplicates collapse here; only the distinct states drive the rules below.
            EnumSet<EventSetStatus> statuses = EnumSet.of( componentStatuses[0], componentStatuses );
    
            if( statuses.size() == 1 )
            {
               answer = statuses.iterator().next();
            }
            else if( statuses.contains( EventSetStatus.IN_PROGRESS ) )
            {
               answer = EventSetStatus.IN_PROGRESS;
            }
            else
            {
               // separate the states into the 2 possible subsets
               //
               EnumSet<EventSetStatus> finalStatuses = EnumSet.noneOf( EventSetStatus.class );
               EnumSet<EventSetStatus> nonFinalStatuses = EnumSet.noneOf( EventSetStatus.class );
               
               // Loops over the raw array rather than the distinct set; the subsets come out the
               // same because adding to an EnumSet ignores repeats.
               for( EventSetStatus setStatus : componentStatuses )
               {
                  if( setStatus.isFinal() )
                  {
                     finalStatuses.add( setStatus );
                  }
                  else
                  {
                     nonFinalStatuses.add( setStatus );
                  }
               }
               
               if( finalStatuses.isEmpty() == false )
               {
                  // some are not final
                  if( nonFinalStatuses.isEmpty() == false )
                  {
                     // Example: {CANCELED, ON_HOLD} gives ON_HOLD; two or more distinct non-final
                     // states give UNDER_WAY.
                     answer = nonFinalStatuses.size() == 1? nonFinalStatuses.iterator().next() : EventSetStatus.UNDER_WAY;
                  }
                  // all are final
                  else
                  {
                     // Completion outranks cancellation when both are present.
                     answer = finalStatuses.contains( EventSetStatus.COMPLETED )? EventSetStatus.COMPLETED : EventSetStatus.CANCELED;
                  }
               }
               // there are only non-final statuses
               else
               {
                  // non-final subset contains UNDER_WAY
                  if( nonFinalStatuses.contains( EventSetStatus.UNDER_WAY ) )
                  {
                     // The checks run in priority order, most advanced state first; reordering
                     // them changes the result for mixed sets.
                     answer = EventSetStatus.UNDER_WAY;
                  }
                  // non-final subset contains SCHEDULED_BUT_NOT_STARTED
                  else if( nonFinalStatuses.contains( EventSetStatus.SCHEDULED_BUT_NOT_STARTED ) )
                  {
                     answer = EventSetStatus.SCHEDULED_BUT_NOT_STARTED;
                  }
                  // non-final subset contains NOT_YET_SCHEDULED
                  else if( nonFinalStatuses.contains( EventSetStatus.NOT_YET_SCHEDULED ) )
                  {
                     answer = EventSetStatus.NOT_YET_SCHEDULED;
                  }
                  // non-final subset contains NOT_READY_TO_BE_SCHEDULED
                  else if( nonFinalStatuses.contains( EventSetStatus.NOT_READY_TO_BE_SCHEDULED ) )
                  {
                     answer = EventSetStatus.NOT_READY_TO_BE_SCHEDULED;
                  }
                  else
                  {
                     // Reached when the non-final states are ON_HOLD plus at most states the
                     // branches above miss, e.g. {ON_HOLD, ...} without any listed state.
                     throw new RuntimeException( "Logic error: not able to handle this set of non-final statuses: " + nonFinalStatuses );
                  }
               }               
            }
         }
      }
      // null or empty list, so default answer
      else
      {
         // Same default as the EventStatus version for null or empty input.
         answer = EventSetStatus.NOT_READY_TO_BE_SCHEDULED;
      }
      
      return answer;
   }

   
   /**
    * Text form comes from EnumerationUtility; fromString relies on the same utility to read it
    * back.
    */
   public String toString()
   {
      return EnumerationUtility.getSharedInstance().enumToString( this );
   }
   
   public static EventSetStatus fromString( String text )
   {
      return EnumerationUtility.getSharedInstance().enumFromString( EventSetStatus.class, text );
   }

}
