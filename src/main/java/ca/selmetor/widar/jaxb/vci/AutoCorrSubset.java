package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "autoCorrSubset")
public class AutoCorrSubset {

    /**
     * algorithm has no default, so getAlgorithm returns null if the attribute was absent.
     */
    @XmlAttribute(required = true)
    protected AutoCorrAlgorithmType algorithm;
    @XmlAttribute
    protected Integer dwellTime;
    @XmlAttribute
    protected StartFromType startFrom;

    /**
     * Gets the value of the algorithm property.
     *
     * @return possible object is
     * {@link AutoCorrAlgorithmType }
     */
    public AutoCorrAlgorithmType getAlgorithm() {
        return algorithm;
    }

    /**
     * Sets the value of the algorithm property.
     *
     * @param value allowed object is
     *              {@link AutoCorrAlgorithmType }
     */
    public void setAlgorithm(AutoCorrAlgorithmType value) {
        this.algorithm = value;
    }

    /**
     * Gets the value of the dwellTime property.
     */
    public int getDwellTime() {
        // Absent dwellTime reads as 10. The field stays null, so the attribute is omitted on
        // output until it is set.
        if (dwellTime == null) {
            return 10;
        } else {
            return dwellTime;
        }
    }

    /**
     * Sets the value of the dwellTime property.
     */
    public void setDwellTime(Integer value) {
        this.dwellTime = value;
    }

    /**
     * Gets the value of the startFrom property.
     *
     * @return possible object is
     * {@link StartFromType }
     */
    public StartFromType getStartFrom() {
        // Absent startFrom reads as LOWEST_ST_ID without being stored.
        if (startFrom == null) {
            return StartFromType.LOWEST_ST_ID;
        } else {
            return startFrom;
        }
    }

    /**
     * Sets the value of the startFrom property.
     *
     * @param value allowed object is
     *              {@link StartFromType }
     */
    public void setStartFrom(StartFromType value) {
        this.startFrom = value;
    }

}
