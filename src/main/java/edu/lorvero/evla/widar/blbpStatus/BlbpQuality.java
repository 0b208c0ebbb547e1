/*
 * Three quality levels for a baseline board pair, each tied to its lowercase XML text; the
 * declaration order GOOD, SUSPECT, BAD is the order compareTo uses when the comparator breaks
 * ties.
 */
package edu.lorvero.evla.widar.blbpStatus;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "blbpQuality")
@XmlEnum
public enum BlbpQuality {

    @XmlEnumValue("good")
    GOOD("good"),
    @XmlEnumValue("suspect")
    SUSPECT("suspect"),
    @XmlEnumValue("bad")
    BAD("bad");
    
    private final String value;

    BlbpQuality(String v) {
         value = v;
    }
    
    public String value() {
        return value;
    }
    
    /**
     * Exact, case-sensitive match on the XML text; an unknown or null value throws
     * IllegalArgumentException.
     */
    public static BlbpQuality fromValue(String v) {
        for (BlbpQuality c: BlbpQuality.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
    
}
