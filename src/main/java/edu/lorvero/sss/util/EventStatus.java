package edu.lorvero.sss.util;

import java.util.EnumSet;

/**
 * Status of a single event; each constant lists the statuses it may move to and its matching
 * EventSetStatus.
 */
public enum EventStatus
{   
   NOT_READY_TO_BE_SCHEDULED
   {
      void init()
      {
         // Sets are built in init() rather than in a constructor because the constants refer to
         // constants declared later.
         this.validNextStatuses = EnumSet.of( NOT_YET_SCHEDULED, CANCELED );
         this.parallelStatus = EventSetStatus.NOT_READY_TO_BE_SCHEDULED;
         initialized = true;
      }
   },
   
   NOT_YET_SCHEDULED
   {
      void init()
      {
         this.validNextStatuses = EnumSet.of( SCHEDULED_BUT_NOT_STARTED, ON_HOLD, CANCELED, NOT_READY_TO_BE_SCHEDULED );
         this.parallelStatus = EventSetStatus.NOT_YET_SCHEDULED;
         initialized = true;
      }
   },
   
   SCHEDULED_BUT_NOT_STARTED
   {
      void init()
      {
         // Rescheduling to itself is a valid transition for this state.
         this.validNextStatuses = EnumSet.of( IN_PROGRESS, ON_HOLD, CANCELED, SCHEDULED_BUT_NOT_STARTED, NOT_YET_SCHEDULED );
         this.parallelStatus = EventSetStatus.SCHEDULED_BUT_NOT_STARTED;
         initialized = true;
      }
   },
   
   IN_PROGRESS
   {
      void init()
      {
         this.validNextStatuses = EnumSet.of( COMPLETED, NOT_YET_SCHEDULED, CANCELED );
         this.parallelStatus = EventSetStatus.IN_PROGRESS;
         this.initialized = true;
      }
   },
   
   // there is no transition out of here
   COMPLETED
   {
      void init()
      {
         // No next statuses, which is exactly what makes isFinal() return true.
         this.validNextStatuses = EnumSet.noneOf( EventStatus.class );
         this.parallelStatus = EventSetStatus.COMPLETED;
         this.initialized = true;
      }
   },
   
   ON_HOLD
   {
      void init()
      {
         this.validNextStatuses = EnumSet.of( NOT_YET_SCHEDULED, CANCELED );
         this.parallelStatus = EventSetStatus.ON_HOLD;
         this.initialized = true;
      }
   },
   
   // there is no transition out of here
   CANCELED
   {
      void init()
      {
         this.validNextStatuses = EnumSet.noneOf( EventStatus.class );
         this.parallelStatus = EventSetStatus.CANCELED;
         this.initialized = true;
      }
   },
   
   ;

   // tell whether an EventStatus is final, i.e. has no valid next statuses
   //
   public boolean isFinal()
   {
      // lazily initialize, since the constants refer to each other
      //
      if( ! this.initialized )
      {
         this.init();
      }
      
      // Final means an empty transition set; here only COMPLETED and CANCELED.
      return this.validNextStatuses.size() == 0;
   }
   
   // whether init() has already been run for this constant
   //
   boolean initialized = false;
   
   // intentionally package level
   //
   EnumSet<EventStatus> validNextStatuses;
   
   // this is the equivalent EventSetStatus for an EventStatus
   //
   EventSetStatus parallelStatus;
   
   /**
    * Each constant must fill validNextStatuses and parallelStatus and set initialized, or the
    * accessors return null data.
    */
   abstract void init();
   
   public EnumSet<EventStatus> validNextStatuses()
   {
      if( ! this.initialized )
      {
         init();
      }
      // Returns a copy so callers cannot alter the shared transition table.
      return this.validNextStatuses.clone();
   }
   
   // convert an EventStatus to an EventSetStatus
   EventSetStatus toEventSetStatus()
   {
      if( ! this.initialized )
      {
         init();
      }
      return this.parallelStatus;
   }
   
   public String toString()
   {
      return EnumerationUtility.getSharedInstance().enumToString( this );
   }
      
   public static EventStatus fromString( String text )
   {
      return EnumerationUtility.getSharedInstance().enumFromString( EventStatus.class, text );
   }   
}
