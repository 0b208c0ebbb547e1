/*
 * Binds the bbParams XML element to a Java object through JAXB. Because the accessor type is
 * FIELD, each field maps directly to an attribute or child element, and the getters and setters
 * only read and write those fields. Nested SbParams elements go into a lazily created list, and
 * the remaining values are attributes. Of those attributes, bbid is a primitive and all the others
 * are nullable references.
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
@XmlType(name = "", propOrder = {
    "sbParams"
})
@XmlRootElement(name = "bbParams")
public class BbParams {

    // Stays null until it is first read; unmarshalled sbParams children are appended here in
    // document order.
    protected List<SbParams> sbParams;
    @XmlAttribute(required = true)
    protected int bbid;
    @XmlAttribute
    protected EarlyLateType phaseModelInsertion;
    @XmlAttribute
    protected PolarizationType polarization;
    @XmlAttribute
    protected UpperLowerType sideband;
    @XmlAttribute
    protected Integer sourceId;
    @XmlAttribute
    protected StbSourceType sourceType;

    // Returns the field itself rather than a copy, so callers add or remove entries through it,
    // since there is no setter. The list is created on the first call, so this never returns null.
    public List<SbParams> getSbParams() {
        if (sbParams == null) {
            sbParams = new ArrayList<SbParams>();
        }
        return this.sbParams;
    }

    public int getBbid() {
        return bbid;
    }

    public void setBbid(int value) {
        this.bbid = value;
    }

    public EarlyLateType getPhaseModelInsertion() {
        return phaseModelInsertion;
    }

    public void setPhaseModelInsertion(EarlyLateType value) {
        this.phaseModelInsertion = value;
    }

    public PolarizationType getPolarization() {
        return polarization;
    }

    public void setPolarization(PolarizationType value) {
        this.polarization = value;
    }

    public UpperLowerType getSideband() {
        return sideband;
    }

    public void setSideband(UpperLowerType value) {
        this.sideband = value;
    }

    public Integer getSourceId() {
        return sourceId;
    }

    public void setSourceId(Integer value) {
        this.sourceId = value;
    }

    public StbSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(StbSourceType value) {
        this.sourceType = value;
    }

}
