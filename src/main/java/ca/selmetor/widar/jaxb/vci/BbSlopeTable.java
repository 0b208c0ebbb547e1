/*
 * Holds a table of rows for JAXB binding: the root element contains any number of bbSlope child
 * elements. Each child is unmarshalled into a nested BbSlope whose values are all attributes.
 * Callers reach the rows only through the lazily created list returned by getBbSlope, which they
 * read, or fill before marshalling.
 */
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "bbSlope"
})
@XmlRootElement(name = "bbSlopeTable", namespace = "")
public class BbSlopeTable {

    @XmlElement(namespace = "")
    protected List<BbSlope> bbSlope;

    // Never returns null, and the returned list is the field itself, so edits to it change what is
    // marshalled.
    public List<BbSlope> getBbSlope() {
        if (bbSlope == null) {
            bbSlope = new ArrayList<BbSlope>();
        }
        return this.bbSlope;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class BbSlope {

        @XmlAttribute(required = true)
        protected int basebandId;
        @XmlAttribute(required = true)
        protected double lag0;
        @XmlAttribute(required = true)
        protected double slope;
        @XmlAttribute(required = true)
        protected int stationId;
        @XmlAttribute(required = true)
        protected String swbbName;
        @XmlAttribute
        protected XMLGregorianCalendar time;

        public int getBasebandId() {
            return basebandId;
        }

        public void setBasebandId(int value) {
            this.basebandId = value;
        }

        public double getLag0() {
            return lag0;
        }

        public void setLag0(double value) {
            this.lag0 = value;
        }

        public double getSlope() {
            return slope;
        }

        public void setSlope(double value) {
            this.slope = value;
        }

        public int getStationId() {
            return stationId;
        }

        public void setStationId(int value) {
            this.stationId = value;
        }

        public String getSwbbName() {
            return swbbName;
        }

        public void setSwbbName(String value) {
            this.swbbName = value;
        }

        public XMLGregorianCalendar getTime() {
            return time;
        }

        public void setTime(XMLGregorianCalendar value) {
            this.time = value;
        }

    }

}
