package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Three of the four attributes are required. bbid and dataPath are primitives, so missing values
 * read as 0 and are always written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "baseBandHw")
public class BaseBandHw {

    @XmlAttribute(required = true)
    protected int bbid;
    @XmlAttribute(required = true)
    protected int dataPath;
    /**
     * name is the only optional attribute and may be null.
     */
    @XmlAttribute
    protected String name;
    /**
     * stationBoardMlid is required, but it unmarshals as null when absent; nothing here rejects
     * it.
     */
    @XmlAttribute(required = true)
    protected String stationBoardMlid;

    /**
     * Gets the value of the bbid property.
     */
    public int getBbid() {
        return bbid;
    }

    /**
     * Sets the value of the bbid property.
     */
    public void setBbid(int value) {
        this.bbid = value;
    }

    /**
     * Gets the value of the dataPath property.
     */
    public int getDataPath() {
        return dataPath;
    }

    /**
     * Sets the value of the dataPath property.
     */
    public void setDataPath(int value) {
        this.dataPath = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the stationBoardMlid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getStationBoardMlid() {
        return stationBoardMlid;
    }

    /**
     * Sets the value of the stationBoardMlid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setStationBoardMlid(String value) {
        this.stationBoardMlid = value;
    }

}
