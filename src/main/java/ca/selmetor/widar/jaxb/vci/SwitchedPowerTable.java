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
 * This information is used to display switched power information on the IFM web
 *                 interface.  It is never used in VCI messages.
 * 
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}swBaseband" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "swBaseband"
})
@XmlRootElement(name = "switchedPowerTable", namespace = "")
public class SwitchedPowerTable {

    // namespace = "" places swBaseband elements in no namespace, matching the root element's own
    // empty namespace.
    @XmlElement(namespace = "")
    protected List<SwitchedPowerTable.SwBaseband> swBaseband;

    /**
     * Gets the value of the swBaseband property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the swBaseband property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSwBaseband().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link SwitchedPowerTable.SwBaseband }
     * 
     * 
     * @return
     *     The value of the swBaseband property.
     */
    public List<SwitchedPowerTable.SwBaseband> getSwBaseband() {
        // The list is created lazily and never returned as null. An empty list yields a
        // switchedPowerTable element with no children.
        if (swBaseband == null) {
            swBaseband = new ArrayList<SwitchedPowerTable.SwBaseband>();
        }
        return swBaseband;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}swPower" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *       &lt;attribute name="duration" use="required" type="{http://www.w3.org/2001/XMLSchema}float" />
     *       &lt;attribute name="polarization" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
     *       &lt;attribute name="startTime" use="required" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
     *       &lt;attribute name="stationId" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedShort" />
     *       &lt;attribute name="swbbName" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "swPower"
    })
    public static class SwBaseband {

        // The schema requires at least one swPower child, but that is not enforced in Java. An
        // empty list will marshal without error and only fails schema validation.
        @XmlElement(namespace = "", required = true)
        protected List<SwitchedPowerTable.SwBaseband.SwPower> swPower;
        // duration is a primitive float, so a missing attribute reads as 0.0 when validation is
        // off.
        @XmlAttribute(required = true)
        protected float duration;
        @XmlAttribute(required = true)
        protected String polarization;
        // startTime is a schema dateTime. Its text form, including any timezone offset, comes from
        // the XMLGregorianCalendar as it was set.
        @XmlAttribute(required = true)
        protected XMLGregorianCalendar startTime;
        // stationId is an unsignedShort held in an int, with a range of 0 to 65535.
        @XmlAttribute(required = true)
        protected int stationId;
        @XmlAttribute(required = true)
        protected String swbbName;

        /**
         * Gets the value of the swPower property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the swPower property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getSwPower().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link SwitchedPowerTable.SwBaseband.SwPower }
         * 
         * 
         * @return
         *     The value of the swPower property.
         */
        public List<SwitchedPowerTable.SwBaseband.SwPower> getSwPower() {
            // swPower is created on first access, so callers can always add to the result without
            // a null check.
            if (swPower == null) {
                swPower = new ArrayList<SwitchedPowerTable.SwBaseband.SwPower>();
            }
            return swPower;
        }

        /**
         * Gets the value of the duration property.
         * 
         */
        public float getDuration() {
            return duration;
        }

        /**
         * Sets the value of the duration property.
         * 
         */
        public void setDuration(float value) {
            this.duration = value;
        }

        /**
         * Gets the value of the polarization property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getPolarization() {
            return polarization;
        }

        /**
         * Sets the value of the polarization property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setPolarization(String value) {
            this.polarization = value;
        }

        /**
         * Gets the value of the startTime property.
         * 
         * @return
         *     possible object is
         *     {@link XMLGregorianCalendar }
         *     
         */
        public XMLGregorianCalendar getStartTime() {
            return startTime;
        }

        /**
         * Sets the value of the startTime property.
         * 
         * @param value
         *     allowed object is
         *     {@link XMLGregorianCalendar }
         *     
         */
        public void setStartTime(XMLGregorianCalendar value) {
            this.startTime = value;
        }

        /**
         * Gets the value of the stationId property.
         * 
         */
        public int getStationId() {
            return stationId;
        }

        /**
         * Sets the value of the stationId property.
         * 
         */
        public void setStationId(int value) {
            this.stationId = value;
        }

        /**
         * Gets the value of the swbbName property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSwbbName() {
            return swbbName;
        }

        /**
         * Sets the value of the swbbName property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSwbbName(String value) {
            this.swbbName = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *       &lt;/sequence>
         *       &lt;attribute name="gain" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
         *       &lt;attribute name="pDiff" use="required" type="{http://www.w3.org/2001/XMLSchema}float" />
         *       &lt;attribute name="pSum" use="required" type="{http://www.w3.org/2001/XMLSchema}float" />
         *       &lt;attribute name="swIndex" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class SwPower {

            /**
             * All four SwPower attributes are required primitives. Each one defaults to 0 if
             * absent and validation is not applied.
             */
            @XmlAttribute(required = true)
            protected int gain;
            /**
             * The XML attribute names are pDiff and pSum, taken from the field names. The
             * accessors are getPDiff and getPSum, so renaming the fields would change the
             * attribute names.
             */
            @XmlAttribute(required = true)
            protected float pDiff;
            @XmlAttribute(required = true)
            protected float pSum;
            @XmlAttribute(required = true)
            protected int swIndex;

            /**
             * Gets the value of the gain property.
             * 
             */
            public int getGain() {
                return gain;
            }

            /**
             * Sets the value of the gain property.
             * 
             */
            public void setGain(int value) {
                this.gain = value;
            }

            /**
             * Gets the value of the pDiff property.
             * 
             */
            public float getPDiff() {
                return pDiff;
            }

            /**
             * Sets the value of the pDiff property.
             * 
             */
            public void setPDiff(float value) {
                this.pDiff = value;
            }

            /**
             * Gets the value of the pSum property.
             * 
             */
            public float getPSum() {
                return pSum;
            }

            /**
             * Sets the value of the pSum property.
             * 
             */
            public void setPSum(float value) {
                this.pSum = value;
            }

            /**
             * Gets the value of the swIndex property.
             * 
             */
            public int getSwIndex() {
                return swIndex;
            }

            /**
             * Sets the value of the swIndex property.
             * 
             */
            public void setSwIndex(int value) {
                this.swIndex = value;
            }

        }

    }

}
