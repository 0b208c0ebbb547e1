/*
 * Holds one model coefficient, an integer index paired with a double value, as a JAXB root element
 * whose two properties are written as XML attributes. toVci copies both values into a new
 * PhaseBinModel.ModelCff, and the XML methods pass this object to the shared JAXB utility from
 * ModelUtility. Equality and hashing use both fields.
 */
package edu.lorvero.sss.model.resource.evla;

import ca.selmetor.widar.jaxb.vci.PhaseBinModel;

import edu.lorvero.sss.model.ModelUtility;
import edu.lorvero.sss.xml.XmlSerializable;
import edu.lorvero.sss.xml.XmlSerializationException;

import java.io.Writer;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WidarBasebandModelCff implements XmlSerializable {

    /**
     * Position of this coefficient; no range is checked, so any int is stored as given.
     */
    private int index;
    private double cff;

    /**
     * Get the index attribute of this instance.
     *
     * @return index
     */
    @XmlAttribute
    public int getIndex() {
        return index;
    }

    /**
     * Set the index attribute of this instance.
     *
     * @param index
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Get the coefficient.
     *
     * @return cff
     */
    @XmlAttribute
    public double getCff() {
        return cff;
    }

    /**
     * Set the actual coefficients CFFs.
     *
     * @param cff
     */
    public void setCff(double cff) {
        this.cff = cff;
    }

    //-------------------------------------------------------------------------
    // "Cloneable" Interface
    //-------------------------------------------------------------------------
    @Override
    public WidarBasebandModelCff clone() throws CloneNotSupportedException {
        // super.clone makes a field-by-field copy, then copyVciElementsInto sets the same index
        // and coefficient through the setters; both fields are primitives, so the copy shares
        // nothing with this instance.
        WidarBasebandModelCff clone = (WidarBasebandModelCff) super.clone();
        copyVciElementsInto(clone);
        return clone;
    }   
            
    private void copyVciElementsInto(WidarBasebandModelCff other) {
        other.setIndex(getIndex());
        other.setCff(getCff());       
    }       

    //-------------------------------------------------------------------------
    // Translation to VCI objects
    //-------------------------------------------------------------------------
    PhaseBinModel.ModelCff toVci() {
        // A new VCI object is built on each call, so later changes to this instance do not reach a
        // result already returned.
        PhaseBinModel.ModelCff modelCff = new PhaseBinModel.ModelCff();
        modelCff.setIndex(this.index);
        modelCff.setCff(this.cff);
        return modelCff;
    }

    //-------------------------------------------------------------------------
    // "Equals" Interface
    //-------------------------------------------------------------------------
    @Override
    public boolean equals(Object other) {
        boolean equalObs = false;
        if (other instanceof WidarBasebandModelCff) {
            WidarBasebandModelCff model = (WidarBasebandModelCff) other;
            // Both fields are compared with ==, so the coefficients must match exactly; null or
            // any other type fails the instanceof test and gives false.
            if ( (model.index == this.index) &&
                    (model.cff == this.cff)) {
                equalObs = true;
            }
        }
        return equalObs;
    }

    //-------------------------------------------------------------------------
    // "Hashable" Interface
    //-------------------------------------------------------------------------
    @Override
    public int hashCode() {
        // Example: index 3 and cff 0.0 give 17*37 + 0 = 629 (the hash of 0.0 is 0), then 629*37 +
        // 3 = 23276; large values simply wrap on int overflow.
        int result = 17;
        final int MULT = 37;

        result = result * MULT + Double.valueOf(this.cff).hashCode();
        result = result * MULT + this.index;

        return result;
    }

    //-------------------------------------------------------------------------
    // XmlSerializable methods
    //-------------------------------------------------------------------------
    @Override
    public String toXml() throws XmlSerializationException {
        // JAXB failures are rethrown as XmlSerializationException, the exception type toXml
        // declares.
        try {
            return ModelUtility.getSharedInstance().getJaxbUtility().objectToXmlString(this);
        } catch (JAXBException ex) {
            throw new XmlSerializationException(ex);
        }
    }

    public void writeAsXmlTo(Writer writer) throws JAXBException {
        // Unlike toXml, JAXB errors here propagate unwrapped.
        ModelUtility.getSharedInstance().getJaxbUtility().writeObjectAsXmlTo(writer, this, null);
    }
}
