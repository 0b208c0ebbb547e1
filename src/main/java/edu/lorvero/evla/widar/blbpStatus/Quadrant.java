package edu.lorvero.evla.widar.blbpStatus;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "quadrant", propOrder = {
    "blbp"
})
public class Quadrant
{
    protected List<BaselineBoardPair> blbp;
    // Required in the schema; an int defaults to 0 when never set.
    @XmlAttribute(name = "number", required = true)
    protected int number;

    /**
     * Gets the value of the blbp property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the blbp property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBlbp().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BaselineBoardPair }
     *
     *
     */
    public List<BaselineBoardPair> getBlbp()
    {
        // JAXB may leave the field null when no blbp element was read, so the list is created on
        // first access and returned live.
        if ( blbp == null ) {
            blbp = new ArrayList<>();
        }

        return this.blbp;
    }

    /**
     * Gets the value of the number property.
     *
     */
    public int getNumber() {

        return number;
    }

    /**
     * Sets the value of the number property.
     *
     */
    public void setNumber(int value) {
        number = value;
    }

}
