/*
 * Binds the queryCfgStatus element with three optional attributes. Each reads as null when absent,
 * with no defaults.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "queryCfgStatus")
public class QueryCfgStatus {

    /**
     * XMLGregorianCalendar is the JAXB mapping for XML date-time values. The getter returns the
     * stored object itself, so changing it changes this query.
     */
    @XmlAttribute
    protected XMLGregorianCalendar actTime;
    @XmlAttribute
    protected CfgStringType cfg;
    /**
     * Boxed Double; null when the attribute is absent.
     */
    @XmlAttribute
    protected Double corrModelId;


    public XMLGregorianCalendar getActTime() {
        return actTime;
    }


    public void setActTime(XMLGregorianCalendar value) {
        this.actTime = value;
    }


    public CfgStringType getCfg() {
        return cfg;
    }


    public void setCfg(CfgStringType value) {
        this.cfg = value;
    }


    public Double getCorrModelId() {
        return corrModelId;
    }


    public void setCorrModelId(Double value) {
        this.corrModelId = value;
    }

}
