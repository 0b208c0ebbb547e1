package ca.selmetor.widar.jaxb.vci;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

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
 *         &lt;element ref="{}polProducts"/>
 *         &lt;element ref="{}summedArray" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}radarMode" minOccurs="0"/>
 *         &lt;element ref="{}toneExtraction" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="binningOffset" type="{http://www.w3.org/2001/XMLSchema}double" />
 *       &lt;attribute name="bw" use="required" type="{http://www.w3.org/2001/XMLSchema}token" />
 *       &lt;attribute name="centralFreq" use="required" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="frameSchedulingAlgorithm" type="{}interFrameDelayAlgType" />
 *       &lt;attribute name="gatingPhase" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="interFrameDelay" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="mixerPhaseErrorCorr" type="{}yesNoType" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="phaseBinning" type="{}onOffType" />
 *       &lt;attribute name="pulsarGatingPhase" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="randomizeDelay" type="{}onOffType" />
 *       &lt;attribute name="rfiBlankingDuration" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="rfiDetectionLevel" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="rqNumBits" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="sbid" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="signalToNoise" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="swIndex" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="useMixer" type="{}yesNoType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "polProducts",
    "summedArray",
    "radarMode",
    "toneExtraction"
})
@XmlRootElement(name = "subBand")
public class SubBand {

    // The four child elements are bound by field, so JAXB writes them in the propOrder sequence:
    // polProducts, summedArray, radarMode, then toneExtraction. Reordering propOrder changes the
    // element order in the output XML.
    protected PolProducts polProducts;
    protected List<SummedArray> summedArray;
    protected RadarMode radarMode;
    protected ToneExtraction toneExtraction;
    // Optional attributes use wrapper types so that null means the attribute is absent. A null
    // value is left out when marshalling, not written as zero.
    @XmlAttribute
    protected Double binningOffset;
    // bw is a schema token. CollapsedStringAdapter trims it and folds internal whitespace runs to
    // single spaces on unmarshal, so " 128  MHz " is read as "128 MHz".
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String bw;
    // Although centralFreq is required, JAXB does not stop a null from being set here. Schema
    // validation or the consumer has to catch a missing value.
    @XmlAttribute(required = true)
    protected BigDecimal centralFreq;
    @XmlAttribute
    protected InterFrameDelayAlgType frameSchedulingAlgorithm;
    @XmlAttribute
    protected Integer gatingPhase;
    @XmlAttribute
    protected Integer interFrameDelay;
    @XmlAttribute
    protected YesNoType mixerPhaseErrorCorr;
    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected OnOffType phaseBinning;
    @XmlAttribute
    protected BigDecimal pulsarGatingPhase;
    @XmlAttribute
    protected OnOffType randomizeDelay;
    @XmlAttribute
    protected BigDecimal rfiBlankingDuration;
    @XmlAttribute
    protected BigDecimal rfiDetectionLevel;
    // Required int attributes use primitives. If the attribute is missing and no schema validation
    // runs, the field silently reads as 0.
    @XmlAttribute(required = true)
    protected int rqNumBits;
    @XmlAttribute(required = true)
    protected int sbid;
    // signalToNoise is optional and stays null when absent. Callers must check for null before
    // unboxing.
    @XmlAttribute
    protected Integer signalToNoise;
    @XmlAttribute(required = true)
    protected int swIndex;
    @XmlAttribute
    protected YesNoType useMixer;

    /**
     * Gets the value of the polProducts property.
     * 
     * @return
     *     possible object is
     *     {@link PolProducts }
     *     
     */
    public PolProducts getPolProducts() {
        return polProducts;
    }

    /**
     * Sets the value of the polProducts property.
     * 
     * @param value
     *     allowed object is
     *     {@link PolProducts }
     *     
     */
    public void setPolProducts(PolProducts value) {
        this.polProducts = value;
    }

    /**
     * Gets the value of the summedArray property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the summedArray property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSummedArray().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link SummedArray }
     * 
     * 
     * @return
     *     The value of the summedArray property.
     */
    public List<SummedArray> getSummedArray() {
        // The list is created lazily, so this getter never returns null. Callers add to it
        // directly because there is no setter.
        if (summedArray == null) {
            summedArray = new ArrayList<SummedArray>();
        }
        return summedArray;
    }

    /**
     * Gets the value of the radarMode property.
     * 
     * @return
     *     possible object is
     *     {@link RadarMode }
     *     
     */
    public RadarMode getRadarMode() {
        return radarMode;
    }

    /**
     * Sets the value of the radarMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link RadarMode }
     *     
     */
    public void setRadarMode(RadarMode value) {
        this.radarMode = value;
    }

    /**
     * Gets the value of the toneExtraction property.
     * 
     * @return
     *     possible object is
     *     {@link ToneExtraction }
     *     
     */
    public ToneExtraction getToneExtraction() {
        return toneExtraction;
    }

    /**
     * Sets the value of the toneExtraction property.
     * 
     * @param value
     *     allowed object is
     *     {@link ToneExtraction }
     *     
     */
    public void setToneExtraction(ToneExtraction value) {
        this.toneExtraction = value;
    }

    /**
     * Gets the value of the binningOffset property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getBinningOffset() {
        return binningOffset;
    }

    /**
     * Sets the value of the binningOffset property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setBinningOffset(Double value) {
        this.binningOffset = value;
    }

    /**
     * Gets the value of the bw property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBw() {
        return bw;
    }

    /**
     * Sets the value of the bw property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBw(String value) {
        this.bw = value;
    }

    /**
     * Gets the value of the centralFreq property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getCentralFreq() {
        return centralFreq;
    }

    /**
     * Sets the value of the centralFreq property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setCentralFreq(BigDecimal value) {
        this.centralFreq = value;
    }

    /**
     * Gets the value of the frameSchedulingAlgorithm property.
     * 
     * @return
     *     possible object is
     *     {@link InterFrameDelayAlgType }
     *     
     */
    public InterFrameDelayAlgType getFrameSchedulingAlgorithm() {
        return frameSchedulingAlgorithm;
    }

    /**
     * Sets the value of the frameSchedulingAlgorithm property.
     * 
     * @param value
     *     allowed object is
     *     {@link InterFrameDelayAlgType }
     *     
     */
    public void setFrameSchedulingAlgorithm(InterFrameDelayAlgType value) {
        this.frameSchedulingAlgorithm = value;
    }

    /**
     * Gets the value of the gatingPhase property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getGatingPhase() {
        return gatingPhase;
    }

    /**
     * Sets the value of the gatingPhase property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setGatingPhase(Integer value) {
        this.gatingPhase = value;
    }

    /**
     * Gets the value of the interFrameDelay property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getInterFrameDelay() {
        return interFrameDelay;
    }

    /**
     * Sets the value of the interFrameDelay property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setInterFrameDelay(Integer value) {
        this.interFrameDelay = value;
    }

    /**
     * Gets the value of the mixerPhaseErrorCorr property.
     * 
     * @return
     *     possible object is
     *     {@link YesNoType }
     *     
     */
    public YesNoType getMixerPhaseErrorCorr() {
        // A null field reads as NO. The field stays null, so an unset value is still omitted when
        // marshalled, even though the getter reports NO.
        if (mixerPhaseErrorCorr == null) {
            return YesNoType.NO;
        } else {
            return mixerPhaseErrorCorr;
        }
    }

    /**
     * Sets the value of the mixerPhaseErrorCorr property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesNoType }
     *     
     */
    public void setMixerPhaseErrorCorr(YesNoType value) {
        this.mixerPhaseErrorCorr = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the phaseBinning property.
     * 
     * @return
     *     possible object is
     *     {@link OnOffType }
     *     
     */
    public OnOffType getPhaseBinning() {
        return phaseBinning;
    }

    /**
     * Sets the value of the phaseBinning property.
     * 
     * @param value
     *     allowed object is
     *     {@link OnOffType }
     *     
     */
    public void setPhaseBinning(OnOffType value) {
        this.phaseBinning = value;
    }

    /**
     * Gets the value of the pulsarGatingPhase property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getPulsarGatingPhase() {
        return pulsarGatingPhase;
    }

    /**
     * Sets the value of the pulsarGatingPhase property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setPulsarGatingPhase(BigDecimal value) {
        this.pulsarGatingPhase = value;
    }

    /**
     * Gets the value of the randomizeDelay property.
     * 
     * @return
     *     possible object is
     *     {@link OnOffType }
     *     
     */
    public OnOffType getRandomizeDelay() {
        return randomizeDelay;
    }

    /**
     * Sets the value of the randomizeDelay property.
     * 
     * @param value
     *     allowed object is
     *     {@link OnOffType }
     *     
     */
    public void setRandomizeDelay(OnOffType value) {
        this.randomizeDelay = value;
    }

    /**
     * Gets the value of the rfiBlankingDuration property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getRfiBlankingDuration() {
        return rfiBlankingDuration;
    }

    /**
     * Sets the value of the rfiBlankingDuration property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setRfiBlankingDuration(BigDecimal value) {
        this.rfiBlankingDuration = value;
    }

    /**
     * Gets the value of the rfiDetectionLevel property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getRfiDetectionLevel() {
        return rfiDetectionLevel;
    }

    /**
     * Sets the value of the rfiDetectionLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setRfiDetectionLevel(BigDecimal value) {
        this.rfiDetectionLevel = value;
    }

    /**
     * Gets the value of the rqNumBits property.
     * 
     */
    public int getRqNumBits() {
        return rqNumBits;
    }

    /**
     * Sets the value of the rqNumBits property.
     * 
     */
    public void setRqNumBits(int value) {
        this.rqNumBits = value;
    }

    /**
     * Gets the value of the sbid property.
     * 
     */
    public int getSbid() {
        return sbid;
    }

    /**
     * Sets the value of the sbid property.
     * 
     */
    public void setSbid(int value) {
        this.sbid = value;
    }

    /**
     * Gets the value of the signalToNoise property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getSignalToNoise() {
        return signalToNoise;
    }

    /**
     * Sets the value of the signalToNoise property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setSignalToNoise(Integer value) {
        this.signalToNoise = value;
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

    /**
     * Gets the value of the useMixer property.
     * 
     * @return
     *     possible object is
     *     {@link YesNoType }
     *     
     */
    public YesNoType getUseMixer() {
        // An absent useMixer reads as NO, the same as mixerPhaseErrorCorr. Setting null restores
        // this default.
        if (useMixer == null) {
            return YesNoType.NO;
        } else {
            return useMixer;
        }
    }

    /**
     * Sets the value of the useMixer property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesNoType }
     *     
     */
    public void setUseMixer(YesNoType value) {
        this.useMixer = value;
    }

}
