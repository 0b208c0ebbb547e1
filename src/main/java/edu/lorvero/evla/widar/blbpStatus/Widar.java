package edu.lorvero.evla.widar.blbpStatus;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "quadrant"
})
@XmlRootElement(name = "widar")
public class Widar
{
    // The schema requires at least one quadrant element, but an unmarshalled object may still hold
    // null until this getter runs.
    @XmlElement(required = true)
    protected List<Quadrant> quadrant;

    /**
     * Gets the value of the quadrant property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the quadrant property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getQuadrant().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Quadrant }
     *
     *
     */
    public List<Quadrant> getQuadrant()
    {
        // Callers add to the returned list directly, so it must be the field itself rather than a
        // copy.
        if ( quadrant == null ) {
            quadrant = new ArrayList<>();
        }

        return this.quadrant;
    }

}
