package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Child elements marshal in propOrder order: all phaseBinning, an optional phaseBinModel, all
 * subBand, all wpp, then an optional gating. Every other field maps to an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "phaseBinning",
        "phaseBinModel",
        "subBand",
        "wpp",
        "gating"
})
@XmlRootElement(name = "baseBand")
public class BaseBand {

    // List fields are created lazily by their getters. The single children phaseBinModel and
    // gating have setters and may stay null.
    protected List<PhaseBinning> phaseBinning;
    protected PhaseBinModel phaseBinModel;
    protected List<SubBand> subBand;
    protected List<Wpp> wpp;
    protected Gating gating;
    // bbA is a required primitive: when it is absent from the input it reads as 0, and it is
    // always written. bbB is an Integer and stays null when absent.
    @XmlAttribute(required = true)
    protected int bbA;
    @XmlAttribute
    protected Integer bbB;
    // Wrapper types let each optional numeric attribute be null when absent. Getters for
    // binMaxHwIntegTime, binningPeriod, requantRms and the stage RMS values can return null, so
    // check for null before unboxing.
    @XmlAttribute
    protected Float binMaxHwIntegTime;
    @XmlAttribute
    protected Double binningPeriod;
    // CollapsedStringAdapter trims bw and collapses inner whitespace runs to single spaces on
    // read.
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String bw;
    // defaultFilterGain and noWbcProducts are kept as raw strings; no numeric parsing happens
    // here.
    @XmlAttribute
    protected String defaultFilterGain;
    @XmlAttribute
    protected Integer delayModelsValid;
    @XmlAttribute
    protected Integer inQuant;
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String noWbcProducts;
    @XmlAttribute
    protected Double requantRms;
    @XmlAttribute
    protected Integer sid;
    @XmlAttribute
    protected YesNoType singlePhaseCenter;
    @XmlAttribute
    protected Double stage1Rms;
    @XmlAttribute
    protected Double stage2Rms;
    @XmlAttribute
    protected Double stage3Rms;
    @XmlAttribute
    protected Double stage4Rms;
    // swPwrEpoch and swPwrInteg have no defaults and return null when absent.
    @XmlAttribute
    protected XMLGregorianCalendar swPwrEpoch;
    @XmlAttribute
    protected Integer swPwrInteg;
    @XmlAttribute
    protected SwBbType swbbName;

    // Returns the stored list, never null, creating it on first call. There is no setter, so add
    // entries to this list directly.
    public List<PhaseBinning> getPhaseBinning() {
        if (phaseBinning == null) {
            phaseBinning = new ArrayList<>();
        }
        return phaseBinning;
    }

    /**
     * Gets the value of the phaseBinModel property.
     *
     * @return possible object is
     * {@link PhaseBinModel }
     */
    public PhaseBinModel getPhaseBinModel() {
        return phaseBinModel;
    }

    /**
     * Sets the value of the phaseBinModel property.
     *
     * @param value allowed object is
     *              {@link PhaseBinModel }
     */
    public void setPhaseBinModel(PhaseBinModel value) {
        this.phaseBinModel = value;
    }

    // Same lazy creation as getPhaseBinning. Changes to the returned list are changes to the
    // element's content.
    public List<SubBand> getSubBand() {
        if (subBand == null) {
            subBand = new ArrayList<>();
        }
        return subBand;
    }

    public List<Wpp> getWpp() {
        if (wpp == null) {
            wpp = new ArrayList<>();
        }
        return wpp;
    }

    /**
     * Gets the value of the gating property.
     *
     * @return possible object is
     * {@link Gating }
     */
    public Gating getGating() {
        return gating;
    }

    /**
     * Sets the value of the gating property.
     *
     * @param value allowed object is
     *              {@link Gating }
     */
    public void setGating(Gating value) {
        this.gating = value;
    }

    /**
     * Gets the value of the bbA property.
     */
    public int getBbA() {
        return bbA;
    }

    /**
     * Sets the value of the bbA property.
     */
    public void setBbA(int value) {
        this.bbA = value;
    }

    /**
     * Gets the value of the bbB property.
     */
    public Integer getBbB() {
        return bbB;
    }

    /**
     * Sets the value of the bbB property.
     */
    public void setBbB(Integer value) {
        this.bbB = value;
    }

    /**
     * Gets the value of the binMaxHwIntegTime property.
     *
     * @return possible object is
     * {@link Float }
     */
    public Float getBinMaxHwIntegTime() {
        return binMaxHwIntegTime;
    }

    /**
     * Sets the value of the binMaxHwIntegTime property.
     *
     * @param value allowed object is
     *              {@link Float }
     */
    public void setBinMaxHwIntegTime(Float value) {
        this.binMaxHwIntegTime = value;
    }

    /**
     * Gets the value of the binningPeriod property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getBinningPeriod() {
        return binningPeriod;
    }

    /**
     * Sets the value of the binningPeriod property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setBinningPeriod(Double value) {
        this.binningPeriod = value;
    }

    /**
     * Gets the value of the bw property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBw() {
        return bw;
    }

    /**
     * Sets the value of the bw property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBw(String value) {
        this.bw = value;
    }

    /**
     * Gets the value of the defaultFilterGain property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDefaultFilterGain() {
        return defaultFilterGain;
    }

    /**
     * Sets the value of the defaultFilterGain property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDefaultFilterGain(String value) {
        this.defaultFilterGain = value;
    }

    /**
     * Gets the value of the delayModelsValid property.
     */
    public int getDelayModelsValid() {
        // Absent delayModelsValid reads as 1, not 0. The field stays null, so marshalling omits
        // the attribute until it is set.
        if (delayModelsValid == null) {
            return 1;
        } else {
            return delayModelsValid;
        }
    }

    /**
     * Sets the value of the delayModelsValid property.
     */
    public void setDelayModelsValid(Integer value) {
        // Passing null restores the default of 1 reported by the getter.
        this.delayModelsValid = value;
    }

    /**
     * Gets the value of the inQuant property.
     */
    public Integer getInQuant() {
        return inQuant;
    }

    /**
     * Sets the value of the inQuant property.
     */
    public void setInQuant(Integer value) {
        this.inQuant = value;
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
     * Gets the value of the noWbcProducts property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNoWbcProducts() {
        return noWbcProducts;
    }

    /**
     * Sets the value of the noWbcProducts property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNoWbcProducts(String value) {
        this.noWbcProducts = value;
    }

    /**
     * Gets the value of the requantRms property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getRequantRms() {
        return requantRms;
    }

    /**
     * Sets the value of the requantRms property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setRequantRms(Double value) {
        this.requantRms = value;
    }

    /**
     * Gets the value of the sid property.
     */
    public Integer getSid() {
        return sid;
    }

    /**
     * Sets the value of the sid property.
     */
    public void setSid(Integer value) {
        this.sid = value;
    }

    /**
     * Gets the value of the singlePhaseCenter property.
     *
     * @return possible object is
     * {@link YesNoType }
     */
    public YesNoType getSinglePhaseCenter() {
        // Absent singlePhaseCenter reads as YES without being stored, so the attribute stays
        // omitted on output.
        if (singlePhaseCenter == null) {
            return YesNoType.YES;
        } else {
            return singlePhaseCenter;
        }
    }

    /**
     * Sets the value of the singlePhaseCenter property.
     *
     * @param value allowed object is
     *              {@link YesNoType }
     */
    public void setSinglePhaseCenter(YesNoType value) {
        // Passing null restores the YES default.
        this.singlePhaseCenter = value;
    }

    /**
     * Gets the value of the stage1Rms property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getStage1Rms() {
        return stage1Rms;
    }

    /**
     * Sets the value of the stage1Rms property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setStage1Rms(Double value) {
        this.stage1Rms = value;
    }

    /**
     * Gets the value of the stage2Rms property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getStage2Rms() {
        return stage2Rms;
    }

    /**
     * Sets the value of the stage2Rms property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setStage2Rms(Double value) {
        this.stage2Rms = value;
    }

    /**
     * Gets the value of the stage3Rms property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getStage3Rms() {
        return stage3Rms;
    }

    /**
     * Sets the value of the stage3Rms property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setStage3Rms(Double value) {
        this.stage3Rms = value;
    }

    /**
     * Gets the value of the stage4Rms property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getStage4Rms() {
        return stage4Rms;
    }

    /**
     * Sets the value of the stage4Rms property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setStage4Rms(Double value) {
        this.stage4Rms = value;
    }

    /**
     * Gets the value of the swPwrEpoch property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getSwPwrEpoch() {
        return swPwrEpoch;
    }

    /**
     * Sets the value of the swPwrEpoch property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setSwPwrEpoch(XMLGregorianCalendar value) {
        this.swPwrEpoch = value;
    }

    /**
     * Gets the value of the swPwrInteg property.
     */
    public Integer getSwPwrInteg() {
        return swPwrInteg;
    }

    /**
     * Sets the value of the swPwrInteg property.
     */
    public void setSwPwrInteg(Integer value) {
        this.swPwrInteg = value;
    }

    /**
     * Gets the value of the swbbName property.
     *
     * @return possible object is
     * {@link SwBbType }
     */
    public SwBbType getSwbbName() {
        return swbbName;
    }

    /**
     * Sets the value of the swbbName property.
     *
     * @param value allowed object is
     *              {@link SwBbType }
     */
    public void setSwbbName(SwBbType value) {
        this.swbbName = value;
    }

}
