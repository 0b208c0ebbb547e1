package ca.selmetor.widar.jaxb.vci;

import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element ref="{}station" maxOccurs="unbounded"/>
 *         &lt;element ref="{}bbParams" maxOccurs="unbounded"/>
 *         &lt;element ref="{}baseBand" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sid" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "station", "bbParams", "baseBand" })
@XmlRootElement(name = "stationInputOutput")
public class StationInputOutput {
	// The three lists are lazily created; each maps to a repeated child element in the propOrder
	// sequence station, bbParams, baseBand.
	protected List<Station> station;
	protected List<BbParams> bbParams;
	protected List<BaseBand> baseBand;
	@XmlAttribute(name = "name")
	protected String name;
	// sid is a string here, not an int as on Station, because it can hold the word "all" as well
	// as a station id.
	@XmlAttribute(name = "sid")
	protected String sid;

	/**
	 * Gets the value of the station property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the station property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getStation().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Station }
	 * 
	 * 
	 */
	public List<Station> getStation() {
		// The getter never returns null; the returned list is live.
		if (this.station == null) {
			this.station = new ArrayList<Station>();
		}
		return this.station;
	}

	/**
	 * Gets the value of the bbParams property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the bbParams property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getBbParams().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link BbParams }
	 * 
	 * 
	 */
	public List<BbParams> getBbParams() {
		// Same lazy, live-list rule as getStation.
		if (this.bbParams == null) {
			this.bbParams = new ArrayList<BbParams>();
		}
		return this.bbParams;
	}

	/**
	 * Gets the value of the baseBand property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the baseBand property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getBaseBand().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link BaseBand }
	 * 
	 * 
	 */
	public List<BaseBand> getBaseBand() {
		// Same lazy, live-list rule as getStation.
		if (this.baseBand == null) {
			this.baseBand = new ArrayList<BaseBand>();
		}
		return this.baseBand;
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
	 * Gets the value of the sid property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSid() {
		// An absent sid reads back as "all"; the field itself stays null, so marshalling an unset
		// sid omits the attribute rather than writing "all".
		if (this.sid == null) {
			return "all";
		} else {
			return this.sid;
		}
	}

	/**
	 * Sets the value of the sid property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSid(String value) {
		// Setting null restores the "all" default on read.
		this.sid = value;
	}

}
