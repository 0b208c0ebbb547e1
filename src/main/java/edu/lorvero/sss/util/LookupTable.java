package edu.lorvero.sss.util;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class represents a lookup table in a map with data types of Comparable 
 * and Object. It is a special SortedMap which is constructed specifically as a table. 
 * There is an initial search to find the greatest key equal to or less than
 * some value, and then the value for that key is returned.
 * 
 * @param <K> some specialization of {@link Comparable}; may be a Java class (e.g.
 *            {@link Long}, {@link Double}, etc.), a user-defined class which
 *            has a natural ordering, or a comparable Java interface
 * @param <V> any Java class; note that {@link Object#equals(Object)}
 *            is used internally
 */
public class LookupTable <K extends Comparable<K>,V> implements Cloneable
{
    /*================================= instance data ================================*/
    
    /**
     * A lookup table
     */
    private SortedMap<K,V> table;
    
    
    /*================================== constructor =================================*/
    
    /**
     * This is the default class constructor.
     */
    public LookupTable()
    {
        // Natural key ordering; the constructor below is for keys that need a Comparator.
        table = new TreeMap<K,V>();
    }
    
    /**
     * Creates a table whose keys are ordered by the given comparator.
     * 
     * @param c a {@link Comparator} object to be used for imposing (non-natural)
     *          ordering; this is likely only needed in the case of Comparable
     *          Java interfaces
     */
    public LookupTable(Comparator<? super K> c)
    {
        table = new TreeMap<K,V>(c);
    }
    
    
    /*================================= Getters/Setters ==============================*/
    
    private SortedMap<K,V> getTable()
    {
        return table;
    }
    
    private void setTable(SortedMap<K,V> newTable)
    {
        // A null table is replaced by an empty natural-order map, so table is never null.
        this.table = (newTable == null) ?
                     new TreeMap<K,V>() :
                     newTable;
    }
    
    
    /*============================= public interface =================================*/
    
    /**
     * This method clears all elements out of the look-up table.
     */
    public void clear()
    {
        getTable().clear();
    }
    
    /**
     * This method puts an entry of Key and Value into the look-up table.
     * 
     * @param key the lower end of the range of lookups for which {@code value} is returned
     * @param value the value returned for lookups greater than or equal to {@code key}
     *        and less than the next larger key in the table
     * @return the value previously held for {@code key}, if any (null otherwise)
     */
    public V put(K key, V value)
    {
        return getTable().put(key, value);
    }
    
    /**
     * This method puts a map into the existing look-up table.
     * 
     * @param map a map of keys and values for the look-up table
     */
    public void putAll(Map<K,V> map)
    {
        getTable().putAll(map);
    }
    
    /**
     * This method removes a value along with its key from the look-up table.
     * 
     * @param key the key associated to the value to be removed.
     * 
     * @return the value prior to removal, if any (null otherwise)
     */
    public V remove(K key)
    {
        return getTable().remove(key);
    }
    
    /**
     * Removes a value from the look-up table.
     * 
     * @param value the value to be removed from the lookup table.
     * 
     * @return the number of keys associated with {@code value}
     */
    public int removeValue(V value)
    {
        int removals = 0;
        
        // Every key returned maps to value, so each removal counts and the result equals the
        // number of such keys.
        for (K key : getKeySetFor(value))
        {
            if (remove(key).equals(value)) { removals++; }
        }
        
        return removals;
    }
    
    /**
     * This method checks if a value exists for the given parameter, i.e., key.
     * 
     * @param key the key to check for a value associated to
     * 
     * @return true if a value exists for the specified key and false if not
     */
    public boolean containsKey(K key)
    {
        return getTable().containsKey(key);
    }
    
    /**
     * This method checks if the supplied parameter, i.e., value, exists in the
     * look-up table.
     * 
     * @param value the value to check for existence in the look-up table
     * 
     * @return true if the input parameter value exists in the look-up table
     *         and false if it does not
     */
    public boolean containsValue(V value)
    {
        return getTable().containsValue(value);
    }
    
    /**
     * This method returns the value associated with the largest key in the
     * table that is less than or equal to the specified key.
     * 
     * @param key the key associated to the value to be chosen.
     * 
     * @return the value for the largest key less than or equal to {@code key};
     *         if {@code key} is smaller than the smallest key in the table,
     *         then {@code null} is returned
     */
    public V get(K key)
    {
        // Range lookup: with keys 10, 20 and 30, get(25) returns the value for 20 and get(5)
        // returns null.
        K mapKey = getLargestKeyLessThanOrEqualTo(key);
        return (mapKey == null) ? null : getTable().get(mapKey);
    }
    
    /**
     * @param otherKey a key Object for which to find the largest key less than
     *                 or equal to this parameter
     * @return the largest key in this look-up table that is less than or equal
     *         to {@code otherKey}; returns {@code null} if {@code otherKey} is
     *         smaller than all the keys in the look-up table
     */
    public K getLargestKeyLessThanOrEqualTo(K otherKey)
    {
        // Return null if the key is smaller than the smallest in the table
        if (otherKey.compareTo(getTable().firstKey()) < 0) return null;
 
        // Kept when no table key is >= otherKey: with keys 10, 20 and 30, an input of 35 yields
        // 30.
        K correctKey = getTable().lastKey();
        K prevKey    = null;
        for (K tableKey : getTable().keySet())
        {
            int keyCompare = otherKey.compareTo(tableKey);
            // keyCompare < 1 means otherKey <= tableKey: an exact match gives that key, otherwise
            // the previous one; for 25 the loop stops at 30 and returns 20.
            if (keyCompare < 1)
            {
                // prevKey cannot be null here, since the earlier check ensures otherKey >= the
                // first key.
                correctKey = (keyCompare == 0) ? tableKey : prevKey;
                break;
            }

            prevKey = tableKey;
        }
        
        return correctKey;
    }

    /**
     * @param otherKey a key Object for which to find the smallest key larger than
     *                 this parameter
     * @return the smallest key in this look-up table that is greater than {@code otherKey},
     *         or {@code null} if {@code otherKey} is greater than or equal to
     *         all the keys in the look-up table
     */
    public K getSmallestKeyGreaterThan(K otherKey)
    {
        // Return null if the key is greater than or equal to the largest in the table
        if (otherKey.compareTo(getTable().lastKey()) >= 0) return null;
 
        for (K tableKey : getTable().keySet())
        {
            if (tableKey.compareTo(otherKey) > 0) return tableKey;
        }
        
        // Reachable only if compareTo is inconsistent, since the check above guarantees some key
        // is larger.
        throw new RuntimeException("PROGRAMMER ERROR: failure to find key greater than " + otherKey);
    }

    
    /**
     * Returns the smallest key in the look-up table.
     * 
     * @return the smallest key
     */
    public K getFirstKey()
    {
        return getTable().firstKey();
    }
    
    /**
     * Returns the largest key in the look-up table.
     * 
     * @return the largest key in the look-up table.
     */
    public K getLastKey()
    {
        return getTable().lastKey();
    }
    
    /**
     * This method returns the set of keys for the look-up table in sorted order.
     * 
     * @return the set of keys for the look-up table in sorted order
     */
    public SortedSet<K> getKeySet()
    {
        TreeSet<K> result = new TreeSet<K>();
        result.addAll(getTable().keySet());
        
        return result;
    }
    
    /**
     * Returns the set of keys whose values match the one supplied, in sorted order.
     * 
     * @param value the value to match against the value corresponding to every
     *              key in the table
     * @return the set of keys for the look-up table that map to {@code value},
     *         in sorted order
     */
    public SortedSet<K> getKeySetFor(V value)
    {
        TreeSet<K> result = new TreeSet<K>();
        
        for (Map.Entry<K, V> tableEntry : getTable().entrySet())
        {
            // Values in the table must be non-null, or this comparison throws.
            if (tableEntry.getValue().equals(value))
            {
                result.add(tableEntry.getKey());
            }
        }
        
        return result;
    }

    /**
     * This method returns the size of the look-up table.
     * 
     * @return the number of key-value pairs in the look-up table (which
     *         is also the size of the key set)
     */
    public int size()
    {
        return getTable().size();
    }
    
    /**
     * @return a {@link SortedMap} copy of the look-up table;
     *         the returned {@link Map} saves its ordering
     */
    public SortedMap<K,V> toMap()
    {
        return new TreeMap<K, V>(getTable());
    }
    
    /**
     * This method returns a LookupTable as a formatted string.
     */
    public String toString()
    {
        final String EOL = System.getProperty("line.separator");
        StringBuilder buff = new StringBuilder(EOL);

        for (K key : getKeySet())
        {
            buff.append('(')
                .append(key.toString())
                .append(", ")
                .append(get(key).toString())
                .append(')')
                .append(EOL);
        }
        
        return buff.toString();
    }
    
    /**
     * @see java.lang.Object#clone()
     */
    @SuppressWarnings("unchecked")
    public LookupTable<K,V> clone()
    {
        try
        {
            // super.clone shares the table reference; the next line swaps in a copy so changes to
            // the clone do not reach the original.
            LookupTable<K,V> clone = (LookupTable<K,V>) super.clone();
            // toMap builds a TreeMap from the SortedMap, which keeps any custom comparator.
            clone.setTable(toMap());
            return clone;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
        if (o == null) { return false; }
        if (o == this) { return true;  }
        // Requires the exact same class, so a subclass instance never equals a plain LookupTable.
        if (!o.getClass().equals(getClass())) { return false; }

        @SuppressWarnings("unchecked")
        LookupTable<K,V> other = (LookupTable<K,V>) o;
        return getTable().equals(other.getTable());
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Derived from the table, like equals, so equal tables hash alike.
        return getTable().hashCode();
    }
}
