package edu.lorvero.sss.util;

import edu.lorvero.sss.measure.TimeOfDay;
import edu.lorvero.sss.measure.TimeOfDayInterval;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * A class that has various static helper methods for working with objects.
 */
public class ObjectUtility
{
    /*========================== constructor ==========================*/

    private ObjectUtility() {}  // no instances

    
    /*========================= public interface ==========================*/
    
    /**
     * Finds the first element {@code i} in a {@link List} such that
     * {@code list.get(i) == item}.  Equality between two objects must
     * be by reference, <em>not</em> by calling {@link Object#equals(Object)}
     * have the result be {@code true}.
     * 
     * @param list will be searched (linearly) for {@code item}
     * @param item there is no search for {@code null}
     * @return the index of the first element that is {@code item},
     *         if found, otherwise {@code -1}
     */
    public static <T> int firstReferenceTo(List<T> list, T item)
    {
        // A null item returns -1 even when the list contains null elements.
        if ((list != null) && (item != null))
        {
            int size = list.size();
            for (int idx = 0; idx < size; idx++)
            {
                Object other = list.get(idx);
                // Reference comparison: an element that is equal but distinct is skipped.
                if (other == item) { return idx; }
            }
        }
        return -1;
    }
    
    /**
     * Finds the last element {@code i} in a {@link List} such that
     * {@code list.get(i) == item}.  Equality between two objects must
     * be by reference, <em>not</em> by calling {@link Object#equals(Object)}
     * have the result be {@code true}.
     * 
     * @param list will be searched (linearly) for {@code item}
     * @param item there is no search for {@code null}
     * @return the index of the last element that is {@code item},
     *         if found, otherwise {@code -1}
     */
    public static <T> int lastReferenceTo(List<T> list, T item)
    {
        if ((list != null) && (item != null))
        {
            for (int idx = list.size() - 1; idx >= 0; idx--)
            {
                Object other = list.get(idx);
                if (other == item) { return idx; }
            }
        }
        return -1;
    }
   
    /**
     * Removes the first element {@code i} in a {@link List} such that
     * {@code list.get(i) == unwantedElement}.  Equality between two objects must
     * be by reference, <em>not</em> by calling {@link Object#equals(Object)}
     * have the result be {@code true}.
     * 
     * @param list will be searched (linearly) for {@code unwantedElement}
     * @param unwantedElement there is no search for {@code null}
     * @return {@code null} if {@code unwantedElement} isn't found, or the object
     *         if one is found and removed
     */
    public static <T> T removeByReference(List<T> list, T unwantedElement)
    {
        int idx = firstReferenceTo(list, unwantedElement);
        // idx is an int, so this calls remove(int) by position, not remove(Object), which would
        // match by equals.
        if (idx >= 0) { return list.remove(idx); }
        else          { return null; }
    }
    
    
    public static boolean objectsAreEqual(Object thisOne, Object thatOne)
    {
        // Two nulls are equal; a null and a non-null never are.
        return (thisOne == null) ? (thatOne == null) : thisOne.equals(thatOne);
    }
    
    /**
     * Compares two possibly {@code null} objects; {@code null} sorts first.
     * 
     * @param thisOne the first object to compare; may be {@code null}
     * @param thatOne the second object to compare; may be {@code null}
     * @return {@literal -1} if {@literal thisOne} compares as less than
     *         {@literal thatOne}, {@literal 0} if they are equal,
     *         and {@literal 1} otherwise; this method preserves the signedness
     *         of the result of {@literal thisOne.compareTo(thatOne)} if and
     *         only if {@literal thisOne != null} and {@literal thatOne != null}
     */
    public static <T> int compare(Comparable<T> thisOne, T thatOne)
    {
        // Nulls sort first; for two non-null arguments the compareTo result passes through
        // unclamped, so it may be any int, not just -1 or 1.
        return (thisOne == null) ?
               ((thatOne == null) ? 0 : -1) : 
               ((thatOne == null) ? 1 : thisOne.compareTo(thatOne));
    }
    
    /**
     * Returns a hash code for a possibly {@code null} object.
     * 
     * @param o an {@link Object} for which to create a hash code; can be {@code null}
     * 
     * @return the hash code for o, or 0 if o is null
     */
    public static int hashCode(Object o)
    {
        return (o != null) ? o.hashCode() : 0;
    }
    
    /**
     * Returns a hash code for a possibly {@code null} {@link Double}.
     * 
     * @param d a {@code Double} for which to create a hash code; can be {@code null}
     * 
     * @return the hash code for {@code d}, or 0 if d is null
     */
    public static int hashCode(Double d)
    {
        // Gives the same value as d.hashCode(); the Double parameter type is what selects this
        // overload at compile time.
        return (d != null) ? (new Double(d.doubleValue())).hashCode() : 0;
    }
    
    /**
     * Returns a hash code for a possibly {@code null} {@link Long}.
     * 
     * @param l a {@code Long} for which to create a hash code; can be {@code null}
     * 
     * @return the hash code for {@code l}, or 0 if l is null
     */
    public static int hashCode(Long l)
    {
        return (l != null) ? (new Long(l.longValue())).hashCode() : 0;
    }
    
    /**
     * @param range an immutable value of an interval of time of day
     * @param time an immutable value of time of day
     * @return whether or not {@code time} lies inside closed interval
     *         {@code range}
     */
    public static boolean closedIntervalContains(TimeOfDayInterval range, TimeOfDay time)
    {
        // The end is tested separately so the end point itself counts as inside, whatever
        // range.contains does with it.
        return time.equals(range.getEnd()) || range.contains(time);
    }
    
    /**
     * @param ranges a {@link List} of immutable values of intervals of
     *               time of day
     * @param time an immutable value of time of day
     * @return whether or not {@code time} lies inside any 
     *         closed interval in {@code ranges}
     */
    public static boolean closedIntervalContains(List<TimeOfDayInterval> ranges, TimeOfDay time)
    {
        // ranges must be non-null; an empty list gives false.
        for (TimeOfDayInterval i : ranges)
        {
            if (closedIntervalContains(i, time)) { return true; }
        }
        return false;
    }
    
    /**
     * Converts a {@link Serializable} into a format that can be stored (e.g., in
     * a {@link java.sql.Blob} or a {@code TEXT} column).
     * 
     * @param object the {@link Serializable} object to store in a column
     * @return the byte[] version of the data
     * @throws IOException in various I/O error cases
     */
    public static byte[] serialize(Serializable object) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(buffer);)
        {
            // Closing the stream at the end of the try flushes its buffered data into buffer,
            // which must happen before toByteArray.
            out.writeObject(object);
        }
        return buffer.toByteArray();
    }
    
    /**
     * Deserializes a byte array into a {@link Serializable}.
     * 
     * @param memo a byte array version of a {@link Serializable}
     * @return the deserialized object version of an object; note
     *         that this object's class must be in the CLASSPATH
     * @throws IOException if anything goes wrong during the I/O
     * @throws ClassNotFoundException if the class of the serialized object cannot be found
     */
    public static Object deserialize(byte[] memo) throws IOException, ClassNotFoundException
    {
        // The class of the stored object must be on the classpath; an empty array fails while the
        // stream header is read.
        ByteArrayInputStream buffer = new ByteArrayInputStream(memo);
        ObjectInputStream in = new ObjectInputStream(buffer);
        return in.readObject();
    }
    
}
