package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "bbDelayModel"
})
@XmlRootElement(name = "vciStbDelayModel", namespace = "")
public class VciStbDelayModel {

    // The empty namespace keeps this element and its children out of any package-level namespace,
    // so they appear unqualified in the XML.
    @XmlElement(namespace = "", required = true)
    protected List<VciStbDelayModel.BbDelayModel> bbDelayModel;
    // epoch is the only required attribute; the rest are boxed types so that absent values stay
    // null.
    @XmlAttribute(name = "epoch", required = true)
    protected XMLGregorianCalendar epoch;
    @XmlAttribute(name = "fShift")
    protected Double fShift;
    @XmlAttribute(name = "idString")
    protected String idString;
    // Integer rather than int, so a missing sequenceNum is null and not 0.
    @XmlAttribute(name = "sequenceNum")
    protected Integer sequenceNum;
    @XmlAttribute(name = "sslo")
    protected Double sslo;
    @XmlAttribute(name = "t0")
    protected Double t0;

    /**
     * Gets the value of the bbDelayModel property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the bbDelayModel property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getBbDelayModel().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link VciStbDelayModel.BbDelayModel }
     * 
     * 
     */
    public List<VciStbDelayModel.BbDelayModel> getBbDelayModel() {
        // The element is marked required, but an empty list still marshals to no elements; only
        // schema validation would catch that.
        if (bbDelayModel == null) {
            bbDelayModel = new ArrayList<VciStbDelayModel.BbDelayModel>();
        }
        return this.bbDelayModel;
    }

    /**
     * Gets the value of the epoch property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getEpoch() {
        return epoch;
    }

    /**
     * Sets the value of the epoch property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setEpoch(XMLGregorianCalendar value) {
        this.epoch = value;
    }

    /**
     * Gets the value of the fShift property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getFShift() {
        return fShift;
    }

    /**
     * Sets the value of the fShift property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setFShift(Double value) {
        this.fShift = value;
    }

    /**
     * Gets the value of the idString property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdString() {
        return idString;
    }

    /**
     * Sets the value of the idString property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdString(String value) {
        this.idString = value;
    }

    /**
     * Gets the value of the sequenceNum property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getSequenceNum() {
        return sequenceNum;
    }

    /**
     * Sets the value of the sequenceNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setSequenceNum(Integer value) {
        this.sequenceNum = value;
    }

    /**
     * Gets the value of the sslo property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getSslo() {
        return sslo;
    }

    /**
     * Sets the value of the sslo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setSslo(Double value) {
        this.sslo = value;
    }

    /**
     * Gets the value of the t0 property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getT0() {
        return t0;
    }

    /**
     * Sets the value of the t0 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setT0(Double value) {
        this.t0 = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "modelCff",
        "sbDelayModel"
    })
    public static class BbDelayModel {

        // Each baseband model needs at least one modelCff element by the schema; the empty
        // namespace keeps it unqualified.
        @XmlElement(namespace = "", required = true)
        protected List<ModelCff> modelCff;
        // Sub-band models are optional, so an empty list is valid here.
        @XmlElement(namespace = "")
        protected List<VciStbDelayModel.BbDelayModel.SbDelayModel> sbDelayModel;
        // Primitive int, so a missing bbId reads as 0; duplicate bbId values among siblings are
        // not checked.
        @XmlAttribute(name = "bbId", required = true)
        protected int bbId;

        /**
         * Gets the value of the modelCff property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the modelCff property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getModelCff().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link ModelCff }
         * 
         * 
         */
        public List<ModelCff> getModelCff() {
            // Lazy creation keeps the getter from returning null.
            if (modelCff == null) {
                modelCff = new ArrayList<ModelCff>();
            }
            return this.modelCff;
        }

        /**
         * Gets the value of the sbDelayModel property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the sbDelayModel property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getSbDelayModel().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link VciStbDelayModel.BbDelayModel.SbDelayModel }
         * 
         * 
         */
        public List<VciStbDelayModel.BbDelayModel.SbDelayModel> getSbDelayModel() {
            // The sub-band list is created on first access and returned live.
            if (sbDelayModel == null) {
                sbDelayModel = new ArrayList<VciStbDelayModel.BbDelayModel.SbDelayModel>();
            }
            return this.sbDelayModel;
        }

        /**
         * Gets the value of the bbId property.
         * 
         */
        public int getBbId() {
            return bbId;
        }

        /**
         * Sets the value of the bbId property.
         * 
         */
        public void setBbId(int value) {
            this.bbId = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "modelCff"
        })
        public static class SbDelayModel {

            // Each sub-band model repeats the modelCff list at its own level; it is marked
            // required but is not enforced without validation.
            @XmlElement(namespace = "", required = true)
            protected List<ModelCff> modelCff;
            // Primitive int, so a missing sbId reads as 0; no uniqueness check is made within a
            // baseband.
            @XmlAttribute(name = "sbId", required = true)
            protected int sbId;

            /**
             * Gets the value of the modelCff property.
             * 
             * <p>This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the modelCff property.
             * 
             * <p>For example, to add a new item, do as follows:
             * <pre>
             *    getModelCff().add(newItem);
             * </pre>
             * 
             * 
             * <p>Objects of the following type(s) are allowed in the list
             * {@link ModelCff }
             * 
             * 
             */
            public List<ModelCff> getModelCff() {
                // Lazy creation keeps the getter from returning null.
                if (modelCff == null) {
                    modelCff = new ArrayList<ModelCff>();
                }
                return this.modelCff;
            }

            /**
             * Gets the value of the sbId property.
             * 
             */
            public int getSbId() {
                return sbId;
            }

            /**
             * Sets the value of the sbId property.
             * 
             */
            public void setSbId(int value) {
                this.sbId = value;
            }

        }

    }

}
