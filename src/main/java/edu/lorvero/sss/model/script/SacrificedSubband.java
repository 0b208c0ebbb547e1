/*
 * Pairs a count with the result of the iterator state's makeShallowCopy, taken once at
 * construction.
 */
package edu.lorvero.sss.model.script;

import edu.lorvero.sss.model.schedblock.ObservationIteratorState;
import edu.lorvero.sss.model.schedblock.ScheduleIteratorState;

class SacrificedSubband {
  ScheduleIteratorState iterState;
  int count;
  
  SacrificedSubband(ObservationIteratorState state, int count) {
    iterState = state.makeShallowCopy();
    this.count = count;
  }
}
