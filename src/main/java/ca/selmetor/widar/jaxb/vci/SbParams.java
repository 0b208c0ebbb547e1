package ca.selmetor.widar.jaxb.vci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}radarMode" minOccurs="0"/>
 *         &lt;element ref="{}toneExtraction" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="filter" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sbid" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "radarMode", "toneExtraction" })
@XmlRootElement(name = "sbParams")
public class SbParams {
	// Optional child elements; null means the element was absent, and a null value is not written
	// on output.
	protected RadarMode radarMode;
	protected ToneExtraction toneExtraction;
	// filter is optional and held as an Integer, so an absent attribute reads back as null.
	@XmlAttribute(name = "filter")
	protected Integer filter;
	@XmlAttribute(name = "name")
	protected String name;
	// sbid is required and primitive; an unset object reports 0, which is written out as sbid="0".
	@XmlAttribute(name = "sbid", required = true)
	protected int sbid;

	/**
	 * Gets the value of the radarMode property.
	 * 
	 * @return possible object is {@link RadarMode }
	 * 
	 */
	public RadarMode getRadarMode() {
		// Returns null when no radarMode element was present.
		return this.radarMode;
	}

	/**
	 * Sets the value of the radarMode property.
	 * 
	 * @param value
	 *            allowed object is {@link RadarMode }
	 * 
	 */
	public void setRadarMode(RadarMode value) {
		this.radarMode = value;
	}

	/**
	 * Gets the value of the toneExtraction property.
	 * 
	 * @return possible object is {@link ToneExtraction }
	 * 
	 */
	public ToneExtraction getToneExtraction() {
		return this.toneExtraction;
	}

	/**
	 * Sets the value of the toneExtraction property.
	 * 
	 * @param value
	 *            allowed object is {@link ToneExtraction }
	 * 
	 */
	public void setToneExtraction(ToneExtraction value) {
		this.toneExtraction = value;
	}

	/**
	 * Gets the value of the filter property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getFilter() {
		// Callers must check for null before unboxing.
		return this.filter;
	}

	/**
	 * Sets the value of the filter property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setFilter(Integer value) {
		this.filter = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the sbid property.
	 * 
	 */
	public int getSbid() {
		// Cannot tell an explicit 0 from an unset value, because the field is a primitive int.
		return this.sbid;
	}

	/**
	 * Sets the value of the sbid property.
	 * 
	 */
	public void setSbid(int value) {
		this.sbid = value;
	}

}
