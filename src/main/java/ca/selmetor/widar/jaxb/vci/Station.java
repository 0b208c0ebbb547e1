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
 *         &lt;element ref="{}bb" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="action" type="{}stationListActionType" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sid" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "bb" })
@XmlRootElement(name = "station")
public class Station {
	// Lazily created list of bb children; null until first access or unmarshalling.
	protected List<Bb> bb;
	// Optional; null when the station element has no action attribute.
	@XmlAttribute(name = "action")
	protected StationListActionType action;
	@XmlAttribute(name = "name")
	protected String name;
	// Required primitive id; an unset object reports 0.
	@XmlAttribute(name = "sid", required = true)
	protected int sid;

	/**
	 * Gets the value of the bb property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the bb property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getBb().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Bb }
	 * 
	 * 
	 */
	public List<Bb> getBb() {
		// The getter never returns null and hands back the live list, so there is no setter.
		if (this.bb == null) {
			this.bb = new ArrayList<Bb>();
		}
		return this.bb;
	}

	/**
	 * Gets the value of the action property.
	 * 
	 * @return possible object is {@link StationListActionType }
	 * 
	 */
	public StationListActionType getAction() {
		// Returns null when the attribute is absent; it is not defaulted to ADD.
		return this.action;
	}

	/**
	 * Sets the value of the action property.
	 * 
	 * @param value
	 *            allowed object is {@link StationListActionType }
	 * 
	 */
	public void setAction(StationListActionType value) {
		this.action = value;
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
	 */
	public int getSid() {
		return this.sid;
	}

	/**
	 * Sets the value of the sid property.
	 * 
	 */
	public void setSid(int value) {
		this.sid = value;
	}

}
