/*
 * Holds a mutable key and value; the generic base marks both getters @XmlTransient, so JAXB writes
 * neither, while the nested String-to-String subclass overrides the getters with @XmlAttribute so
 * the pair is written as two attributes. Its static helpers move a String map into an array of
 * such pairs and back.
 */
package edu.lorvero.sss.util;

import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Pairs a key with a value, e.g. for inclusion in simple XML lists.
 * 
 * @param <K> the Java Class of the key object
 * @param <V> the Java Class of the object to be held as a value in the pair
 */
public class KeyValue<K,V>
{
    private K key;
    private V value;
    
    public KeyValue()
    {
        this(null, null);
    }
    
    public KeyValue(K key, V value)
    {
        this.key   = key;
        this.value = value;
    }
    
    @XmlTransient
    public K getKey()
    {
        return key;
    }

    @XmlTransient
    public V getValue()
    {
        return value;
    }

    public void setKey(K newKey)
    {
        this.key = newKey;
    }

    public void setValue(V newValue)
    {
        this.value = newValue;
    }

    public static class StringString extends KeyValue<String,String>
    {

        public StringString()
        {
            // Unlike the base no-argument constructor, this one starts with empty strings rather
            // than nulls.
            this("", "");
        }
        
        public StringString(String key, String value)
        {
            super(key, value);
        }
        
        @XmlAttribute
        public String getKey()
        {
            return super.getKey();
        }

        @XmlAttribute
        public String getValue()
        {
            return super.getValue();
        }

        public void setKey(String newKey)
        {
            super.setKey(newKey);
        }

        public void setValue(String newValue)
        {
            super.setValue(newValue);
        }
        
        public static KeyValue.StringString[] mapToArray(Map<String,String> map)
        {
            int valueCount = (map != null) ? map.size() : 0;
            // A null or empty map gives null, not an empty array.
            if (valueCount == 0) { return null; }
            KeyValue.StringString[] result = new KeyValue.StringString[valueCount];
            int e = 0;
            // Array order follows the map's own entry iteration order.
            for (Map.Entry<String,String> entry : map.entrySet())
            {
                result[e++] = new KeyValue.StringString(entry.getKey(), entry.getValue());
            }
            return result;
        }
        
        public static void arrayToMap(KeyValue.StringString[] src, Map<String,String> dest)
        {
            // The destination is cleared even when src is null, so a null array empties it; a
            // later duplicate key overwrites an earlier one.
            dest.clear();
            if (src != null)
            {
                for (KeyValue.StringString x : src)
                {
                    dest.put(x.getKey(), x.getValue());
                }
            }
        }
    }
}
