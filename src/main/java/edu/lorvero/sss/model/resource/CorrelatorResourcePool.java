package edu.lorvero.sss.model.resource;

/**
 * size() counts every resource, assigned or not; getRemainingResourceCount() counts only the
 * unassigned ones.
 */
public interface CorrelatorResourcePool {
  // Returns the number of resources in the pool
  int size();
  
  // Returns the number of resources which haven't been assigned
  int getRemainingResourceCount();
  
  // Returns a resource to the pool
  void returnResource(CorrelatorResource resource);
}
