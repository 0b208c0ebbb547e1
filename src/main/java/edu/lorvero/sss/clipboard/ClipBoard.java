/*
 * Keeps a list of Cloneable items, storing and handing out clone results rather than the objects
 * callers pass in or the ones held inside. Every store and every read goes through addCloneTo,
 * which calls the item's public clone method by reflection and turns any failure into an
 * IllegalArgumentException. All methods synchronize on the board instance, so a clear followed by
 * adds in the set methods runs as one step for other threads.
 */
package edu.lorvero.sss.clipboard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClipBoard {

  /**
   * Holds only copies made by addCloneTo, never the caller's original objects.
   */
  private List<Cloneable> contents = new ArrayList<Cloneable>();
  
  /////////////////////////////////////////////////////////////////////////////

  public synchronized boolean isEmpty() {
    return contents.isEmpty();
  }
  
  public synchronized void clear() {
    contents.clear();
  }

  public synchronized List<Cloneable> getContents() {
    List<Cloneable> ret = new ArrayList<Cloneable>();
    
    for (Cloneable item : contents) {
      addCloneTo(Cloneable.class, item, ret);
    }
    
    return ret;
  }
  
  public synchronized <T extends Cloneable> List<T> getContents(Class<T> c) {
    List<T> ret = new ArrayList<T>();
    
    for (Cloneable item : contents) {
      // Filters by runtime type before copying; asking for DigitalSignal.class skips plain Signal
      // items, while Signal.class also returns DigitalSignal items because they are subclasses.
      if (c.isInstance(item)) {
        addCloneTo(c, (T) item, ret);
      }
    }
    
    return ret;
  }
  
  public synchronized boolean containsType(Class<?> c) {
    for (Cloneable item : contents) {
      if (c.isInstance(item)) {
        return true;
      }
    }
    
    return false;
  }
  
  public synchronized void setContentItems(Collection<Cloneable> items) throws IllegalArgumentException {
    // The board is emptied first, so if cloning fails partway through the collection it keeps only
    // the items copied before the failure.
    clear();
    addContentItems(items);
  }
  
  public synchronized void setContentItem(Cloneable item) throws IllegalArgumentException {
    clear();
    addCloneTo(Cloneable.class, item, contents);
  }
  
  public synchronized void addContentItems(Collection<Cloneable> items) throws IllegalArgumentException {
    for (Cloneable item : items) {
      addCloneTo(Cloneable.class, item, contents);
    }
  }
  
  public synchronized void addContentItem(Cloneable item) throws IllegalArgumentException {
    addCloneTo(Cloneable.class, item, contents);
  }

  private synchronized <T extends Cloneable> void addCloneTo(
      Class<T> cls, T item, List<T> destination) throws IllegalArgumentException {
    // Null is rejected before any reflection, so the board never stores a null.
    if (item == null || destination == null) {
      throw new IllegalArgumentException("Arguments can not be null!");
    }
    
    // Cool trick to get the generics to chill.
    T copy = null;
    
    try {
      Class<T> c = (Class<T>)(item.getClass());
      // getMethod finds only public methods, so a class that leaves Object's protected clone in
      // place throws NoSuchMethodException, which is reported as IllegalArgumentException.
      Method m = c.getMethod("clone"); 
      copy = (T) m.invoke(item);
    } catch (IllegalAccessException e) {
      throw new IllegalArgumentException("Cannot add item to clipboard", e);
    } catch (NoSuchMethodException e) {
      throw new IllegalArgumentException("Cannot add item to clipboard", e);
    } catch (InvocationTargetException e) {
      throw new IllegalArgumentException("Cannot add item to clipboard", e);
    } catch (NullPointerException e) {
      throw new IllegalArgumentException("Cannot add item to clipboard", e);
    } catch (ExceptionInInitializerError e) {
      throw new IllegalArgumentException("Cannot add item to clipboard", e);
    }
    
    // A clone method that returns null makes the add do nothing, without any exception.
    if (copy != null) {
      destination.add(copy);
    }
  }
  
}
