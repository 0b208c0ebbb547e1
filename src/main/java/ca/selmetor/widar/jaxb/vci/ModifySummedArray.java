/*
 * Binds the modifySummedArray element: a list of excluded station numbers and two optional VDIF
 * enable flags, all carried as attributes. The list is created lazily and edited in place, while
 * the flags use Boolean wrappers that can be null.
 */
package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "modifySummedArray")
public class ModifySummedArray {

// ---------------------------------- fields ----------------------------------

    @XmlAttribute
    protected List<Integer> excludeStations;
    @XmlAttribute
    protected Boolean vdifEnableA;
    @XmlAttribute
    protected Boolean vdifEnableB;

// ---------------------------------- Accessors -------------------------------

    public List<Integer> getExcludeStations() {
        // A List on an @XmlAttribute is written as one whitespace-separated attribute value, for
        // example [3, 7] becomes "3 7". The list is created on first access and there is no
        // setter, so callers add to the returned list. That list is live, not a copy.
        if (excludeStations == null) {
            excludeStations = new ArrayList<>();
        }
        return this.excludeStations;
    }

    /**
     * Returns a Boolean wrapper, so an absent attribute yields null. Using the result directly in
     * an if or assigning it to boolean throws NullPointerException.
     */
    public Boolean isVdifEnableA() {
        return vdifEnableA;
    }

    public void setVdifEnableA(Boolean value) {
        this.vdifEnableA = value;
    }

    /**
     * Returns null when vdifEnableB is absent, following the same null rule as vdifEnableA.
     */
    public Boolean isVdifEnableB() {
        return vdifEnableB;
    }

    public void setVdifEnableB(Boolean value) {
        this.vdifEnableB = value;
    }

} // END public class ModifySummedArray
