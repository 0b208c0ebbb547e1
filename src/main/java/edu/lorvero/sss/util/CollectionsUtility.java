package edu.lorvero.sss.util;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General utilities to simplify methods in the {@link java.util.Collection} classes.
 */
public class CollectionsUtility
{
    private static final Logger LOG =
        LoggerFactory.getLogger(CollectionsUtility.class);

	private CollectionsUtility()
	{
	}

    /**
     * General toString method for collections, providing
     * a simple way to generate and format the elements' String representations.
     * <p>
     * Each element is written as prefix, representation, suffix and separator;
     * the trailing separator is dropped. Null elements are written as "NULL".
     *
     * @param c Collection whose elements to print.
     * @param elementPrefix Text that should precede each element's string representation.
     * @param elementSuffix Text that should follow each element's string representation.
     * @param elementSeparator Text that should separate each element.
     * @param methodName Name of a no-argument method whose result is used as each
     *        element's string representation, instead of the real toString.
     * @return String represenation of the collection.
     */
    public static <E> String toString(Collection<E> c,
                                      String elementPrefix,
                                      String elementSuffix,
                                      String elementSeparator,
                                      String methodName)
    {
        if (elementPrefix == null)
        {
            elementPrefix = "";
        }

        if (elementSuffix == null)
        {
            elementSuffix = "";
        }

        if (elementSeparator == null)
        {
            elementSeparator = "";
        }

        StringBuilder buff = new StringBuilder();

        // A null collection throws NullPointerException; only the element-level arguments accept
        // null.
        for (E element : c)
        {
            buff.append(elementPrefix);

            Object value;

            if (element != null)
            {
                value = element;

                if ((methodName != null) &&
                    !methodName.isEmpty() &&
                    !("toString".equals(methodName)))
                {
                    try
                    {
                        // The method must be public and take no arguments; it is looked up on each
                        // element's runtime class.
                        Method m = element.getClass().getMethod(methodName, (Class[]) null);
                        Object o = m.invoke(element, (Object[]) null);

                        // A null result falls back to the element's own toString.
                        if (o != null)
                        {
                            value = o;
                        }
                    }
                    catch (Exception ex)
                    {
                        LOG.debug
                        (
                                "Problem with reflection for method '" + methodName +
                                "' on class '" + element.getClass().getCanonicalName() + "'.",
                                ex
                        );
                        // then we'll do the default toString on the object instead
                    }
                }
            }
            else
            {
                value = "NULL";
            }

            buff.append(value.toString())
                .append(elementSuffix)
                .append(elementSeparator);
        }

        int buffSize = buff.length();
        int sepSize = elementSeparator.length();

        // The guard keeps a buffer holding only a separator, such as a single empty element,
        // untouched. With one element "x" and separator ", " the buffer "x, " becomes "x"; an
        // empty collection yields "".
        if (sepSize > 0 && buffSize > sepSize)
        {
            // drop the trailing separator
            buff.delete(buffSize - sepSize, buffSize+ 1);
        }

        return buff.toString();
    }
    
    /**
     * Every iterator() wraps the same Enumeration, so a second for-each sees only what the first
     * left unread.
     */
    public static <T> Iterable<T> iterator(final Enumeration<T> e)
    {
    	Iterable<T> ibl = new Iterable<T>() {
    		public Iterator<T> iterator() {
    			return new EnumerationIterator<T>(e);
    		}
    	};
    	
    	return ibl;
    }
    
    private static class EnumerationIterator<T> implements Iterator<T>
    {
    	private Enumeration<T> enumerator;
    	
    	public EnumerationIterator(Enumeration<T> enumerator)
    	{
    		this.enumerator = enumerator;
    	}
    	
		public boolean hasNext() 
		{
			return enumerator.hasMoreElements();
		}

		public T next() 
		{
			return enumerator.nextElement();
		}

		public void remove() 
		{
			String msg = "EnumerationIterator doesn't support Iterator#remove()";
			throw new UnsupportedOperationException(msg);
		}
    }    

    /**
     * Scans the smaller collection and calls contains on the larger one, so a hashed larger side
     * keeps the cost near the smaller size. If either collection is empty, the result is false.
     */
    public static <E> boolean hasCommonElement(Collection<E> c1, Collection<E> c2)
    {
    	boolean commonElement = false;
    	
    	Collection<E> larger = c1;
    	Collection<E> smaller = c2;
    	
    	if ( c1.size() < c2.size() )
    	{
    		larger = c2;
    		smaller = c1;
    	}
    	
        for (E e : smaller)
        {
        	if ( larger.contains(e) )
        	{
        		commonElement = true;
        		break;
        	}
        }
        
        return commonElement;
    }
}
