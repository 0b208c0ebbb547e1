package ca.selmetor.widar.jaxb.vci;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Declared in the empty namespace, so the element and its modelCff children stay unqualified even
 * if the package sets a default namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "modelCff"
})
@XmlRootElement(name = "bbDelayModel", namespace = "")
public class BbDelayModel {

    @XmlElement(namespace = "", required = true)
    protected List<ModelCff> modelCff;
    // bbId is a BigInteger, so values beyond the int range fit; it is null when missing.
    @XmlAttribute(required = true)
    protected BigInteger bbId;
    // numCff is stored separately from modelCff; nothing here keeps it equal to the list size.
    @XmlAttribute(required = true)
    protected int numCff;

    /**
     * Gets the value of the modelCff property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModelCff().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ModelCff }
     */
    public List<ModelCff> getModelCff() {
        if (modelCff == null) {
            modelCff = new ArrayList<ModelCff>();
        }
        return this.modelCff;
    }

    /**
     * Gets the value of the bbId property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getBbId() {
        return bbId;
    }

    /**
     * Sets the value of the bbId property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setBbId(BigInteger value) {
        this.bbId = value;
    }

    /**
     * Gets the value of the numCff property.
     */
    public int getNumCff() {
        return numCff;
    }

    /**
     * Sets the value of the numCff property.
     */
    public void setNumCff(int value) {
        this.numCff = value;
    }

}
