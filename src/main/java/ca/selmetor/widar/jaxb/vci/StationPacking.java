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
 *       &lt;attribute name="algorithm" use="required" type="{}stationPackType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "stationPacking")
public class StationPacking {
	/**
	 * Required by the schema, but null on a hand-built object until set; no default is applied in
	 * the getter.
	 */
	@XmlAttribute(name = "algorithm", required = true)
	protected StationPackType algorithm;

	/**
	 * Gets the value of the algorithm property.
	 * 
	 * @return possible object is {@link StationPackType }
	 * 
	 */
	public StationPackType getAlgorithm() {
		// Returns null if the algorithm attribute was never set.
		return this.algorithm;
	}

	/**
	 * Sets the value of the algorithm property.
	 * 
	 * @param value
	 *            allowed object is {@link StationPackType }
	 * 
	 */
	public void setAlgorithm(StationPackType value) {
		this.algorithm = value;
	}

}
