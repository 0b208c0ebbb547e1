/*
 * Binds the blbProdIntegration element, which has attributes only. Every attribute but
 * recirculation is an optional wrapper that stays null when absent. Three of them, cbeIntegFactor,
 * ccIntegFactor and ltaIntegFactor, have getters that substitute 1 for null and return a primitive
 * int. The rest return the raw nullable value, so callers must check for null.
 */
package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "blbProdIntegration")
public class BlbProdIntegration {

    @XmlAttribute
    protected Integer burstBlankDuration;
    @XmlAttribute
    protected Integer burstDuration;
    @XmlAttribute
    protected Integer cbeIntegFactor;
    @XmlAttribute
    protected Integer ccIntegFactor;
    @XmlAttribute
    protected Integer firstBurstOffset;
    @XmlAttribute
    protected Integer ltaIntegFactor;
    @XmlAttribute
    protected Double minIntegTime;
    @XmlAttribute
    protected Integer numRollingBursts;
    @XmlAttribute
    protected Integer pauseBetweenBursts;
    @XmlAttribute
    protected RecPhaseType recPhase;
    @XmlAttribute(required = true)
    protected int recirculation;

    public Integer getBurstBlankDuration() {
        return burstBlankDuration;
    }

    public void setBurstBlankDuration(Integer value) {
        this.burstBlankDuration = value;
    }

    public Integer getBurstDuration() {
        return burstDuration;
    }

    public void setBurstDuration(Integer value) {
        this.burstDuration = value;
    }

    /**
     * Falls back to 1 when the attribute was not set, so callers get a usable factor without a
     * null check. For example, an element with no cbeIntegFactor yields 1, and one with
     * cbeIntegFactor="4" yields 4. The field itself stays null, so marshalling still omits the
     * attribute.
     */
    public int getCbeIntegFactor() {
        if (cbeIntegFactor == null) {
            return  1;
        } else {
            return cbeIntegFactor;
        }
    }

    /**
     * Passing null restores the default of 1 that the getter reports and drops the attribute from
     * output.
     */
    public void setCbeIntegFactor(Integer value) {
        this.cbeIntegFactor = value;
    }

    /**
     * Same fallback to 1 as getCbeIntegFactor; the getter returns int while the setter takes
     * Integer.
     */
    public int getCcIntegFactor() {
        if (ccIntegFactor == null) {
            return  1;
        } else {
            return ccIntegFactor;
        }
    }

    public void setCcIntegFactor(Integer value) {
        this.ccIntegFactor = value;
    }

    public Integer getFirstBurstOffset() {
        return firstBurstOffset;
    }

    public void setFirstBurstOffset(Integer value) {
        this.firstBurstOffset = value;
    }

    /**
     * Same fallback to 1: an absent ltaIntegFactor reads as 1, never as null.
     */
    public int getLtaIntegFactor() {
        if (ltaIntegFactor == null) {
            return  1;
        } else {
            return ltaIntegFactor;
        }
    }

    public void setLtaIntegFactor(Integer value) {
        this.ltaIntegFactor = value;
    }

    /**
     * No default is applied here, so this can return null.
     */
    public Double getMinIntegTime() {
        return minIntegTime;
    }

    public void setMinIntegTime(Double value) {
        this.minIntegTime = value;
    }

    public Integer getNumRollingBursts() {
        return numRollingBursts;
    }

    public void setNumRollingBursts(Integer value) {
        this.numRollingBursts = value;
    }

    public Integer getPauseBetweenBursts() {
        return pauseBetweenBursts;
    }

    public void setPauseBetweenBursts(Integer value) {
        this.pauseBetweenBursts = value;
    }

    public RecPhaseType getRecPhase() {
        return recPhase;
    }

    public void setRecPhase(RecPhaseType value) {
        this.recPhase = value;
    }

    public int getRecirculation() {
        return recirculation;
    }

    public void setRecirculation(int value) {
        this.recirculation = value;
    }

}
