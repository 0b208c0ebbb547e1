package edu.lorvero.sss.util;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that loads the enumerated types' values and default values from a file, provides help with
 * persistence when Strings must be used, and ensures any application changes occur to all enumeration types
 * in a single location.
 */

public class EnumerationUtility
{
	private static Logger log = LoggerFactory.getLogger(EnumerationUtility.class);

	private static EnumerationUtility sharedInst;
	
	/**
	 * Created on first call; every enum class shares this one cache.
	 */
	public static EnumerationUtility getSharedInstance()
	{
		if ( null == sharedInst )
			sharedInst = new EnumerationUtility();
			
		return sharedInst;
	}
	
	/**
	 * Keys are the enum classes returned by getEnumClass, so a constant with its own body shares
	 * its enum's entry.
	 */
	private Map<Class,Value> enums = new HashMap<Class,Value>();

	/**
	 * A constant with a body has an anonymous class that is not isEnum, but its superclass is.
	 * Non-enum classes give null.
	 */
	@SuppressWarnings("unchecked")
	public <E extends Enum<E>> Class<E> getEnumClass(Class<?> enumTypeOrSubType)
    {
		Class<?> c = enumTypeOrSubType;
		
		while ( (c != null) && !(c.isEnum()) )
		{
			c = c.getSuperclass();
		}
		
		return (c != null && c.isEnum()) ? (Class<E>)c : null; 
    }
	
    public <E extends Enum<E>> EnumSet<E> getCompleteSetFor(Class<E> enumType)
    {
        // Returns clones, so callers cannot change the cached sets.
        return getOrMakeMapValueFor(enumType).complete.clone();
    }

    public <E extends Enum<E>> EnumSet<E> getSelectableSetFor(Class<E> enumType)
    {
    	return getOrMakeMapValueFor(enumType).selectable.clone();
    }

    public <E extends Enum<E>> E getDefaultValueFor(Class<E> enumType)
    {
        return getOrMakeMapValueFor(enumType).dfault;
    }

    public <E extends Enum<E>> E getRandomValueFor(Class<E> enumType)
    {
        enumType = getEnumClass(enumType);
        
        List<E> values = new ArrayList<E>(EnumSet.allOf(enumType));
        // Math.random() is below 1, so the index always falls in 0..size-1. An enum with no
        // constants throws instead.
        return values.get((int)(values.size() * Math.random()));
    }

    public <E extends Enum<E>> E getRandomValueFor(Class<E> enumType, Random random)
    {
        enumType = getEnumClass(enumType);

        List<E> values = new ArrayList<E>(EnumSet.allOf(enumType));
        return values.get(random.nextInt(values.size()));
    }

    public <E extends Enum<E>> void setSelectableSet(Class<E> enumType, EnumSet<E> selectableSet)
    {
        // Stores a clone, so later changes to the caller's set do not reach the cache.
        getOrMakeMapValueFor(enumType).selectable = selectableSet.clone();
    }

    public <E extends Enum<E>> void addToSelectableSet(Class<E> enumType, E enumValue)
    {
        // A null value is ignored here, as it is in the remove and default setters.
        if ( null != enumValue )
        	getOrMakeMapValueFor(enumType).selectable.add(enumValue);
    }

    public <E extends Enum<E>> void removeFromSelectableSet(Class<E> enumType, E enumValue)
    {
        if ( null != enumValue )
        	getOrMakeMapValueFor(enumType).selectable.remove(enumValue);
    }

    public <E extends Enum<E>> void setDefaultValue(Class<E> enumType, E enumValue)
    {
        if ( null != enumValue )
        	getOrMakeMapValueFor(enumType).dfault = enumValue;
    }

    /**
     * Discards any changes made through the setters and re-reads the properties file.
     */
    public <E extends Enum<E>> void reload(Class<E> enumType)
    {
        enumType = getEnumClass(enumType);
        
        enums.put(enumType, new Value<E>(enumType));
    }

    public <E extends Enum<E>> void reload()
    {
    	// put on an existing key is not a structural change, so reloading while iterating keySet
    	// does not throw.
    	for(Class enumType: enums.keySet())
    		reload(enumType);
    }

    private <E extends Enum<E>> Value<E> getOrMakeMapValueFor(Class<E> enumType)
    {
        // The first access for a class reads its properties file.
        enumType = getEnumClass(enumType);

        Value<E> mapValue = (Value<E>) enums.get(enumType);

        if (mapValue == null)
        {
            mapValue = new Value<E>(enumType);
            enums.put(enumType, mapValue);
        }

        return mapValue;
    }

    /**
     * Converts the an enum value's name to a displayable string (e.g. "DSS_LIB" changes to "Dss Lib")
     *
     * @param   element   The enum whose name is being converted to a string.
     * @return  String    A new, non-<code>null</code> String for the given enum.
     */
    public <E extends Enum<E>> String enumToString(E element)
    {
        if (element == null)
        {
            return "";
        }
        else
        {
            String name = element.name().replaceAll("_", " ");

            return StringUtil.getInstance().lowerAndCapitalizeFirstLetterOfEachWord(name);
        }
    }

    /**
     * Converts the enum value's name to the same case seen in the source code,
     * all upper case, with spaces in place of underscores between "words"
     *
     * @param   element The enum whose name is being converted to a string.
     * @return  String  A new, non-<code>null</code> String for the given enum.
     */
    public <E extends Enum<E>> String enumToUpperString(E element)
    {
        if (element == null)
        {
            return "";
        }
        else
        {
            String name = element.name().replaceAll("_", " ");

            return name;
        }
    }

    /**
     * Gets an enum given the enum's name, its symbol, or its toString method result.
     *
     * Compares the name and the toString result case-independently; then, if the enum
     * implements Symbolic, checks its symbol, case-independently unless the symbols
     * are case sensitive.
     *
     * @param   enumType    An enum class, e.g. AlterationStatus.class.
     * @param   text        A String naming the enum.
     * @return  E           The enum associated with a string of text, or <code>null</code> if
     *                      no such enum exists.
     */

    public <E extends Enum<E>> E enumFromString(Class<E> enumType, String text)
    {
        // A null class gives null, not the default.
        if (enumType == null)
            return null;

        enumType = getEnumClass(enumType);

        E result = null;

        boolean hasSymbol = Symbolic.class.isAssignableFrom(enumType);

        text = StringUtil.getInstance().normalizeString(text);

        E[] elements = enumType.getEnumConstants();

        for (E element : elements)
        {
            // Constants are tried in declaration order, and within each constant the name and
            // toString come before the symbol, so the first match wins.
            if (text.equalsIgnoreCase(element.name()) || text.equalsIgnoreCase(element.toString()))
            {
                result = element;

                break;
            }
            else if (hasSymbol)
            {
                Symbolic symbolHolder = (Symbolic)element;

                // An exact symbol match is always accepted; a case-insensitive match is accepted
                // only when symbols are not case sensitive.
                if ((!symbolHolder.symbolsAreCaseSensitive() && text.equalsIgnoreCase(symbolHolder.getSymbol())) ||
                    text.equals(symbolHolder.getSymbol()))
                {
                    result = element;

                    break;
                }
            }
        }

        return result;
    }

    /**
     * Gets an enum given the enum's name, its symbol, or its toString() method result,
     * or if none of those succeed, returns the enum's current default.
     *
     * @param   enumType    An <code>enum</code> class.
     * @param   text        A String naming the enum.
     * @return  E           The enum associated with <code>text</code>, or its default value,
     *                      iff the enum name cannot be found.
     * @see     #enumFromString
     */

    public <E extends Enum<E>> E enumFromStringOrDefault(Class<E> enumType, String text)
    {
        enumType = getEnumClass(enumType);

        E result = enumFromString(enumType, text);
        
        if (result == null)
        {
        	// The default comes from the properties file, then from getDefault, then from the
        	// first constant; an enum with no constants gives null.
        	result = getDefaultValueFor(enumType);
        }

        return result;
    }

    /**
     * Per-enum cache entry built from "<SimpleName>.properties", found next to the enum class.
     */
    class Value<E extends Enum<E>>
    {
        E dfault;
        EnumSet<E> selectable;
        EnumSet<E> complete;

        Value(Class<E> enumType)
        {
            try
            {
                // A missing resource gives null, and Properties.load(null) throws
                // NullPointerException, which lands in the catch below.
                InputStream propFile = makePropFileFor(enumType);
                Properties enumProps = new Properties();

                enumProps.load(propFile);

                setValuesFrom(enumProps, enumType);
            }
            catch (Exception ex)
            {
            	// Any failure resets both the default and the selectable set, even when "default"
            	// was read successfully.
            	setDefaultEnumFor(enumType);
            	setDefaultSelectableFor(enumType);
            }
            
            // complete always holds every constant, whatever the file says.
            complete = EnumSet.allOf(enumType);
        }

        private void setValuesFrom(Properties properties, Class<E> enumType)
        {
        	try
        	{
        		// Enum.valueOf is case-sensitive; a missing "default" key passes null and falls
        		// back as well.
        		dfault = Enum.valueOf(enumType, properties.getProperty("default"));
        	} catch (Exception ex)
        	{
            	setDefaultEnumFor(enumType);
        	}
        	
        	// Starts from every constant, then removes the listed nonselectables.
        	setDefaultSelectableFor(enumType);
			
            // Whitespace is stripped, so "A, B" becomes "A,B". A missing key leaves every
            // constant selectable, and an empty value logs one error for "".
            String nonselectables = properties.getProperty("nonselectable");
            if (nonselectables == null)
                return;
            nonselectables = nonselectables.replaceAll("\\s", "");
            String[] list = nonselectables.split(",");
			for (String nonselectable : list)
			{
				try
				{
					selectable.remove(Enum.valueOf(enumType, nonselectable));
				} catch (Exception ex) 
				{
					log.error("EnumerationUtility unable to match value. Possibly due to a typo in the properties file.", ex);
				}
			}
        }

        private void setDefaultEnumFor(Class<E> enumType)
        {
        	dfault = null;
        	
        	if ( enumType != null )
        	{
	        	try
	        	{
	            	// A null parameter list means no-argument. The method is static, so the
	            	// receiver passed to invoke is ignored.
	            	Method getDefault = enumType.getDeclaredMethod("getDefault", (Class<?>[])null);
	                dfault = (E) getDefault.invoke(enumType, (Object[])null);
	            } catch (Exception ex)
	            {
	                // we'll use the first as a default
	            	E[] elements = enumType.getEnumConstants();
	                // An enum with no constants leaves the default null.
	                if (elements.length > 0)
	                    dfault = elements[0];
	            }
        	}
        }

        private void setDefaultSelectableFor(Class<E> enumType)
        {
        	selectable = EnumSet.allOf(enumType);
        }

        private InputStream makePropFileFor(Class<E> enumType)
        {
            // A relative name resolves against the enum's package, for example
            // edu/lorvero/sss/util/AlterationStatus.properties.
            return enumType.getResourceAsStream(makePropFileNameFor(enumType));
        }

        private String makePropFileNameFor(Class<E> enumType)
        {
            return new StringBuilder()
                            .append(enumType.getSimpleName())
                            .append('.')
                            .append("properties")
                            .toString();
        }
    }
}
